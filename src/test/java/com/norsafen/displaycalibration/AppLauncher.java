/*
 * Runs the run test through JUnitCore from main, so the walkthrough can be started as a program.
 * The test grants the write-settings app op only after the activity has asked for it. It then
 * steps the main looper clock in 50 ms slices, printing brightness and background only when they
 * change, and printing each newly shown dialog once. BrightnessChangerActivityTest also uses
 * allowWriteSettings and both describe methods, so changing their output changes what its
 * assertions compare against.
 */
package com.norsafen.displaycalibration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: does the host's part for the app in Robolectric, Android's stand-in here. It
 * starts BrightnessChangerActivity as the launcher would, with writing system settings not yet
 * allowed, allows it on the settings screen and returns, then lets the clock run and taps Ok on
 * each dialog, printing what the user sees and what the app sets. The summary's Ok ends the run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Failure traces are printed first; any return from runClasses is then reported as a run
        // that never reached the summary's Ok, and the process exits with status 1.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("The run ended without the summary's Ok");
        System.exit(1);
    }

    @Test
    public void run() {
        // Routes android.util.Log output to the console, so the app's log lines interleave with
        // the printed steps.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so starting the activity takes the path that opens the settings screen for
        // a result.
        allowWriteSettings(false);

        // setup() runs create, start, post-create and resume and makes the activity visible;
        // delayed work it posts runs only as the clock is idled below.
        Activity activity = Robolectric.buildActivity(BrightnessChangerActivity.class).setup().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("Opened: " + settings.intent.getAction() + " " + settings.intent.getData() + ", request code " + settings.requestCode);

        System.out.println("The user allows writing system settings and goes back");
        allowWriteSettings(true);
        // The result arrives after the app op is granted, so a permission check the activity makes
        // on return sees writing allowed.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        Dialog seen = null;
        String brightness = null;
        String background = null;
        // At most 2400 slices of 50 ms, two minutes of clock time; the 3 s idled for each alert
        // comes on top of that bound.
        for (long ms = 0; ms < 120_000; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String nowBrightness = Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // Null means the setting was never written, so nothing prints until the app sets it,
            // and after that only changes print.
            if (nowBrightness != null && !nowBrightness.equals(brightness)) {
                System.out.println("  brightness " + nowBrightness + ", mode " + Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
            }
            brightness = nowBrightness;
            String nowBackground = describe(activity.findViewById(R.id.main_layout).getBackground());
            if (!nowBackground.equals(background)) {
                System.out.println("  background " + nowBackground);
            }
            background = nowBackground;
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Keeping the seen reference handles each dialog once, however many slices it stays
            // up; a latest dialog that is already dismissed is skipped.
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                System.out.println("Dialog " + describe(dialog));
                // Only AppCompat alerts have an Ok to tap; any other dialog is printed and waited
                // out.
                if (dialog instanceof AlertDialog) {
                    System.out.println("Saved NORSAFEN_DCF: " + app.getSharedPreferences("NORSAFEN_DCF", 0).getAll());
                    System.out.println("The user reads it for 3 s and taps Ok");
                    // Advances the clock 3 s before the tap, so the app's timed work keeps running
                    // while the alert is open.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
        }
    }

    /** Whether the app may write system settings: Settings.System.canWrite follows this app op. */
    static void allowWriteSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the op for this process's uid and the app's package name, with MODE_ERRORED for a
        // denial.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** A shown dialog's title and message, as the user reads them. */
    static String describe(Dialog dialog) {
        // AppCompat dialogs are read from their title and message views, which are what the screen
        // shows.
        if (dialog instanceof AlertDialog) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            TextView message = dialog.findViewById(android.R.id.message);
            return "\"" + title.getText() + "\": " + message.getText();
        }
        // Any other dialog is cast to the framework AlertDialog, whose shadow keeps the title and
        // message it was given; a dialog of another type throws ClassCastException here.
        ShadowAlertDialog progress = shadowOf((android.app.AlertDialog) dialog);
        return "\"" + progress.getTitle() + "\": " + progress.getMessage();
    }

    /** The name of the colour or drawable resource that a background was made from. */
    static String describe(Drawable background) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        if (background instanceof ColorDrawable) {
            // Colours are checked in this order and the first equal value wins, so two resources
            // with the same colour always report the earlier name.
            for (int id : new int[]{R.color.RED, R.color.GREEN, R.color.BLUE, R.color.black, R.color.white, R.color.cement, R.color.colorAccent, R.color.colorPrimary}) {
                if (resources.getColor(id) == ((ColorDrawable) background).getColor()) {
                    return resources.getResourceEntryName(id);
                }
            }
        }
        // Non-colour drawables, and colours matching none of the eight, are named by the resource
        // id Robolectric recorded when the drawable was created; an unknown id makes
        // getResourceEntryName throw Resources.NotFoundException.
        return resources.getResourceEntryName(shadowOf(background).getCreatedFromResId());
    }
}
