/*
 * Drives a display calibration screen that, once the app may write system settings, sweeps screen
 * brightness up and down while swapping the layout's colour or drawable background, framed by
 * progress and alert dialogs. The flow is: permission check, progressDialog1, dialog 1,
 * progressDialog2, then the sweep stages manipulateBrightness, manipulateBrightnessWithColor,
 * changeBackgrounds, changeBackgroundsAgain, changeBackgrounds_c_c and manipulateBrightnessAgain,
 * then dialog 2, progressDialog3 and showSuccessDialog. All timing runs through the shared
 * handler. Every sweep step calls setBrightness, which both writes the setting and, on a zero
 * value, reads status_code to start the next stage. The last dialog stores a timestamp and a count
 * in private shared preferences before the process exits.
 */
package com.norsafen.displaycalibration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norsafen.displaycalibration.utils.Adds;
import com.norsafen.displaycalibration.utils.Utility;

import java.text.DateFormat;
import java.util.Date;

/**
 * Runs a timed chain of brightness and background sweeps through posted Handler callbacks. Each
 * stage hands off to the next through status_code when a sweep writes brightness 0.
 */
public class BrightnessChangerActivity extends Activity {
    /**
     * Per instance, so a code left by an earlier, interrupted instance picks no stage. Each stage
     * resets it to 0 and sets its own code before its final zero step runs. setBrightness uses it
     * to pick the next stage.
     */
    private int status_code = 0;
    /**
     * Indexed by the dialogIndex argument of showCalibrationDialog. Index 0 is an empty
     * placeholder, so real entries start at 1.
     */
    String dialogTitles[] ={"","Display Calibration","Display calibration successful","Display Calibration"};
    /**
     * Kept index-aligned with dialogTitles. Both arrays must grow together.
     */
    String dialogDescriptions[] ={"","Calibration will now try to maximize the display performance by uniformly calibrating the display resolution. Please dont close the application.","Calibrated display resolution successfully!!", "Will try to fix and calibrate dead pixels"};
    /**
     * Request code for two different paths: the system write-settings screen on API 23 and up, and
     * the runtime permission request below it. onActivityResult and onRequestPermissionsResult
     * each check for it.
     */
    private static final int CODE_WRITE_SETTINGS_PERMISSION = 100;

    /**
     * Assigned in onCreate after the permission check. That order is fine because every use
     * happens in posted callbacks or dialog handlers that run later.
     */
    Adds adds;
    /**
     * Posts every delayed step, so that onDestroy can cancel the ones still pending.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightness_changer);

        // Runs before adds is assigned. This works only because the permission path reaches
        // progressDialog1, the first user of adds, through a delayed post rather than a direct
        // call.
        youDesirePermissionCode(BrightnessChangerActivity.this);

        LinearLayout brightnessChangerLayout = findViewById(R.id.main_layout);
        // The layout starts black; manipulateBrightness later replaces this with red.
        brightnessChangerLayout.setBackgroundColor(getResources().getColor(R.color.black));
        adds = new Adds(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A left or recreated screen must not keep writing brightness or start stages.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Decides whether this app may write system settings, then either starts the flow or asks for
     * that right. On API 23 and above WRITE_SETTINGS is granted through a special system screen,
     * so Settings.System.canWrite is the check used. Below 23 it is an ordinary manifest
     * permission read with checkSelfPermission.
     */
    private void youDesirePermissionCode(Activity context) {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(context)) {
                permission = true;
            } else
                permission = false;
        } else {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS);
            if (result == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            } else {
                permission = false;
            }
        }
        // status_code is still 0 here, so writing the current value back takes the write branch of
        // setBrightness. Its real effect is to switch brightness mode to manual before any sweep
        // runs; progressDialog1 follows after 300 ms.
        if (permission) {
            setBrightness(getCurrentBrightness());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog1();
                }
            }, 300);
        } else {
            // Without permission the flow stops here. It resumes only from onActivityResult or
            // onRequestPermissionsResult.
            Toast.makeText(context, "Please enable this option to perform display calibration", Toast.LENGTH_LONG).show();
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: URI opens the write-settings page for this app itself, not the
                // general list.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, CODE_WRITE_SETTINGS_PERMISSION);
            }
        }
    }

    /**
     * NewApi is suppressed because canWrite needs API 23; the startActivityForResult call with
     * this request code sits on the API 23 branch.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION) {
            // Permission is read again from canWrite rather than taken from resultCode. If it is
            // still missing, nothing starts and the black screen stays.
            if (Settings.System.canWrite(this)) {
                Log.d("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
                setBrightness(getCurrentBrightness());
                // Same start as in youDesirePermissionCode, with a shorter 100 ms delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog1();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the pre-23 runtime request. A denied result, or an empty grantResults array,
        // starts nothing.
        if (requestCode == CODE_WRITE_SETTINGS_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setBrightness(getCurrentBrightness());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog1();
                }
            }, 300);
        }
    }

    /**
     * Returns the system brightness, normally in the range 0 to 255. It falls back to 150 when the
     * setting does not exist.
     */
    private Integer getCurrentBrightness() {
        try {
            return Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return 150;
    }

    /**
     * On a zero value the codes map as follows: 1 starts manipulateBrightnessWithColor, 2
     * changeBackgrounds, 3 changeBackgroundsAgain, 4 changeBackgrounds_c_c, 5
     * manipulateBrightnessAgain, and 6 shows dialog 2. Any other code, including 0, falls to the
     * write branch, so a zero step while status_code is 0 really sets brightness 0. The zero that
     * triggers a stage is never written itself.
     */
    private void setBrightness(int brightness) {
        // A zero brightness step ends the running sequence; status_code picks the next one
        if(brightness == 0 && status_code == 1){
            manipulateBrightnessWithColor();
        }else if(brightness == 0 && status_code == 2){
            changeBackgrounds();
        }else if(brightness == 0 && status_code == 3){
            changeBackgroundsAgain();
        }else if(brightness == 0 && status_code == 4){
            changeBackgrounds_c_c();
        }else if(brightness == 0 && status_code == 5){
            manipulateBrightnessAgain();
        }
        else if(brightness == 0 && status_code == 6){
            adds.showAdd(2000);
            // Dialog 2's Ok button leads on to progressDialog3.
            showCalibrationDialog(2);
        }
        else {
            // Brightness mode is forced to manual first, since in automatic mode the system
            // adjusts screen brightness on its own.
            Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
    }

    /**
     * First progress stage. After 9000 ms it dismisses itself and opens dialog 1, whose Ok button
     * calls progressDialog2. Any exception in that callback is dropped, and the chain then stops.
     */
    private void progressDialog1()
    {
        adds.showAdd(2000);
        final ProgressDialog dialog1 = ProgressDialog.show(BrightnessChangerActivity.this, Html.fromHtml("Performing display calibration"),Html.fromHtml("Getting current display resolution statistics..."), true);
        dialog1.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog1.dismiss();
                    showCalibrationDialog(1);
                } catch (Exception e) { }
            }
        }, 9000);
    }

    /**
     * Reached from dialog 1's Ok. After 3000 ms it dismisses itself and starts the first sweep,
     * manipulateBrightness.
     */
    private void progressDialog2()
    {
        final ProgressDialog dialog1 = ProgressDialog.show(BrightnessChangerActivity.this, Html.fromHtml("Performing display calibration"),Html.fromHtml("Performing calibration to enhance display..."), true);
        dialog1.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog1.dismiss();
                    manipulateBrightness();
                } catch (Exception e) { }
            }
        }, 3000);
    }

    /**
     * First sweep stage, on a red background, in four runs: up from 1 to 251 in steps of 25, down
     * from 254 to 4, up again, then down from 250 to 0. Steps are 150 ms apart, with an extra 300
     * ms between runs. Each run has 11 steps, so the final zero step is posted at 7500 ms. This
     * method only posts runnables; none of them run before it returns.
     */
    private void manipulateBrightness(){
        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);
        brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.RED));
        int i = 1;
        int timer = 0;
        // The last loop overwrites this 0 before any posted step runs, so every step of this stage
        // sees status_code 1.
        status_code = 0;
        for(; i < 255; i+=25) {
            timer += 150;
            final int iValue = i;
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBrightness(iValue);
                }
            }, timer);

        }

        timer += 300;
        // Counting down from 254 by 25 ends at 4, so this ramp never posts 0. A 0 here would start
        // the next stage early, because status_code is already 1 when these steps run.
        for (int j = 254; j > 0; j-=25) {
            timer += 150;
            final int iValue = j;
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=25) {
            timer += 150;
            final int iValue = j;
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        // Only this loop reaches 0 (250, 225, down to 25, then 0). status_code is assigned at
        // posting time, so it already holds 1 when the zero step fires and hands over to
        // manipulateBrightnessWithColor.
        for (int j = 250; j >= 0; j-=25) {
            status_code = 1;
            timer += 150;
            final int iValue = j;
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBrightness(iValue);
                }
            }, timer);

        }

    }

    /**
     * Second stage, using steps of 50 so each ramp has six values: red while rising from 1 to 251,
     * green while falling from 254 to 4, blue while rising, black while falling from 250 to 0.
     * Each ramp takes 900 ms plus a 300 ms gap, which puts the zero step at 4500 ms. Each runnable
     * sets its colour just before its brightness write.
     */
    private void manipulateBrightnessWithColor(){
        int i = 1;
        int timer = 0;
        status_code = 0;

        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);

        for(; i < 255; i+=50) {
            timer += 150;
            final int iValue = i;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.RED));
                    setBrightness(iValue);
                }
            }, timer);

        }

        timer += 300;
        for (int j = 254; j > 0; j-=50) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.GREEN));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=50) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.BLUE));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 250; j >= 0; j-=50) {
            // Set at posting time, so status_code is 2 for the whole stage. The only 0 is the last
            // value of this loop.
            status_code = 2;
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.black));
                    setBrightness(iValue);
                }
            }, timer);
        }

    }

    /**
     * Third stage, showing drawables first, second, third and fourth in turn. Steps of 150 give
     * two values per ramp (1 and 151, then 254 and 104). The closing ramp steps by 50 from 250 to
     * 0, six values, and its zero step lands at 2700 ms.
     */
    private void changeBackgrounds(){
        int i = 1;
        int timer = 0;
        status_code = 0;

        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);

        for(; i < 255; i+=150) {
            timer += 150;
            final int iValue = i;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.first));
                    setBrightness(iValue);
                }
            }, timer);

        }

        timer += 300;
        for (int j = 254; j > 0; j-=150) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.second));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=150) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.third));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 250 ; j >= 0; j-=50) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    // Here status_code is set to 3 inside each posted step, not at posting time.
                    // It therefore stays 0 from the reset above until this ramp's first step runs
                    // at 1950 ms; the earlier ramps never reach 0, so the chain is unaffected.
                    status_code = 3;
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.fourth));
                    setBrightness(iValue);
                }
            }, timer);
        }

    }
    /**
     * Fourth stage, with the same timing and structure as changeBackgrounds but using the _c
     * drawables. Its zero step at 2700 ms leads to changeBackgrounds_c_c through status_code 4.
     */
    private void changeBackgroundsAgain(){
        int i = 1;
        int timer = 0;
        status_code = 0;

        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);

        for(; i < 255; i+=150) {
            timer += 150;
            final int iValue = i;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.first_c));
                    setBrightness(iValue);
                }
            }, timer);

        }

        timer += 300;
        for (int j = 254; j > 0; j-=150) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.second_c));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=150) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.third_c));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 250 ; j >= 0; j-=50) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    // As in changeBackgrounds, the code is set per step, just before the write
                    // that may be the zero.
                    status_code = 4;
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.fourth_c));
                    setBrightness(iValue);
                }
            }, timer);
        }

    }

    /**
     * Fifth and longest stage. It runs nine two-value ramps, alternating up and down through
     * first, first_c, second, second_c, third, third_c, fourth, fourth_c and black, then a closing
     * white ramp from 250 to 0 in steps of 50. The nine ramps at 300 ms each plus nine 300 ms gaps
     * come to 5400 ms; the six closing steps put the zero at 6300 ms.
     */
    private void changeBackgrounds_c_c(){
        int i = 1;
        int timer = 0;
        status_code = 0;

        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);

        for(; i < 255; i+=150) {
            timer += 150;
            final int iValue = i;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.first));
                    setBrightness(iValue);
                }
            }, timer);

        }
        timer += 300;
        for (int j = 254; j > 0; j-=150) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.first_c));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=150) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.second));
                    setBrightness(iValue);
                }
            }, timer);
        }
        // change background
        timer += 300;
        // Subtracting 150 from 250 twice gives -50, so this ramp posts only 250 and 100. It must
        // not reach 0: status_code is already 5 when any step of this stage runs, so a 0 would
        // start manipulateBrightnessAgain early.
        for (int j = 250 ; j >= 0; j-=150) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.second_c));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 254; j > 0; j-=150) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.third));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=150) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.third_c));
                    setBrightness(iValue);
                }
            }, timer);
        }

        timer += 300;
        // Also stops at 100 rather than 0, for the same reason as the earlier ramp that falls from
        // 250.
        for (int j = 250 ; j >= 0; j-=150) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.fourth));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 254; j > 0; j-=150) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackground(getResources().getDrawable(R.drawable.fourth_c));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=150) {

            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.black));
                    setBrightness(iValue);
                }
            }, timer);
        }

        timer += 300;
        for (int j = 250; j >= 0; j-=50) {
            timer += 150;
            // Assigned at posting time, like codes 1, 2 and 6, so it holds 5 for every step of
            // this stage.
            status_code = 5;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.white));
                    setBrightness(iValue);
                }
            }, timer);
        }

    }

    /**
     * Sixth stage, with the same 25-step, 7500 ms layout as manipulateBrightness. The first ramp
     * keeps the black set here, then cement falls, colorAccent rises and colorPrimary falls to 0.
     * Its zero step, with status_code 6, shows dialog 2 instead of another sweep.
     */
    private void manipulateBrightnessAgain(){
        int i = 1;
        int timer = 0;
        status_code = 0;

        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);
        brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.black));

        for(; i < 255; i+=25) {
            timer += 150;
            final int iValue = i;
            handler.postDelayed(new Runnable() {
                public void run() {
                    setBrightness(iValue);
                }
            }, timer);

        }

        timer += 300;
        for (int j = 254; j > 0; j-=25) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.cement));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 1; j < 255; j+=25) {
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    setBrightness(iValue);
                }
            }, timer);
        }
        timer += 300;
        for (int j = 250; j >= 0; j-=25) {
            status_code = 6;
            timer += 150;
            final int iValue = j;

            handler.postDelayed(new Runnable() {
                public void run() {
                    brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    setBrightness(iValue);
                }
            }, timer);
        }

    }

    /**
     * Reached from dialog 2's Ok. It turns the layout black, shows a progress dialog for 16000 ms,
     * then opens showSuccessDialog.
     */
    private void progressDialog3()
    {
        final LinearLayout brightnessInfoView = findViewById(R.id.main_layout);
        brightnessInfoView.setBackgroundColor(getResources().getColor(R.color.black));

        final ProgressDialog dialog1 = ProgressDialog.show(BrightnessChangerActivity.this, Html.fromHtml("Performing display calibration"),Html.fromHtml("Re-calibrating display color values..."), true);
        dialog1.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog1.dismiss();
                    showSuccessDialog();
                } catch (Exception e) { }
            }
        }, 16000);
    }

    /**
     * Closing dialog. The title is the device name, and the message is HTML built from the Android
     * version plus fixed text, rendered through Html.fromHtml. Its Ok button finishes the activity
     * and then ends the whole process with System.exit(0).
     */
    private void showSuccessDialog(){
        adds.showAdd(2000);
        String title =  Utility.getDeviceName();

        String initialMessage = "<b>Success calibrating your device with android version:"+"<br>" + Utility.getAndroidVersionAndName()+"</b> ";

        String message = "<br><br>" +
                "" +
                "Your display has been calibrated!!" +
                "<br><br>" +
                "<b>What this means?</b><br>" +
                "-> Your display screen will look more beautiful <br>" +
                "-> Color pixels will look more attractive <br>" +
                "-> Videos and pictures will look more realistic" +
                "<br><br> Please restart the device for changes to take effect" +
                "<br><br> If you are satisfied with the performance of this applciation, please rate this app with 5 stars. Please let us know your feedback at feedback@support.example";

        initialMessage = initialMessage+message;



        AlertDialog.Builder builder1 = new AlertDialog.Builder(BrightnessChangerActivity.this);
        builder1.setTitle(Html.fromHtml(title));
        builder1.setMessage(Html.fromHtml(initialMessage));
        // Cancelling with back skips the Ok handler, so the activity and process stay alive.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        System.exit(0);
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
        // Brightness goes back to a fixed 150, not the value read at start. status_code is still 6
        // here, but a nonzero value always takes the write branch, which also leaves the mode
        // manual.
        setBrightness(150);
        // Records when this run ended, formatted for the device's default locale. update_Count is
        // written as the string 1 on every run.
        writeToSharedPreference("last_Update", DateFormat.getDateTimeInstance().format(new Date()));
        writeToSharedPreference("update_Count", "1");
    }


    /**
     * Stores one string under key in this app's private preferences file. commit writes
     * synchronously, and its boolean result is not checked.
     */
    private void writeToSharedPreference(String key, String value) {
        SharedPreferences pref = getSharedPreferences("NORSAFEN_DCF", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value); // Storing string
        editor.commit(); // commit changes
    }

    /**
     * Valid dialogIndex values are 1 to 3, matching the array entries. The Ok button continues the
     * flow only for 1 and 2.
     */
    private void showCalibrationDialog(final Integer dialogIndex){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(BrightnessChangerActivity.this);
        // dialogIndex indexes both arrays directly, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException here, before the dialog is built.
        builder1.setTitle(Html.fromHtml(dialogTitles[dialogIndex]));
        builder1.setMessage(Html.fromHtml(dialogDescriptions[dialogIndex]));
        // Cancelling with back skips the Ok handler, which ends the chain at this dialog.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ok on index 1 runs progressDialog2 and on index 2 runs progressDialog3;
                        // indexes 0, 3 and 4 do nothing.
                        if(dialogIndex == 0)
                        {

                        }else if(dialogIndex == 1)
                        {
                            progressDialog2();
                        }else if(dialogIndex == 2)
                        {
                            progressDialog3();
                        }else if(dialogIndex == 3) {

                        }else if(dialogIndex == 4) {

                        }
                        else
                        {
                            showSuccessDialog();
                        }
                    }
                });

        AlertDialog alert = builder1.create();
        // Showing a dialog for an activity that is already finishing can fail, so in that case the
        // activity finishes instead and the flow ends.
        if (!isFinishing()) {
            alert.show();
        } else {
            finish();
        }
    }


}
