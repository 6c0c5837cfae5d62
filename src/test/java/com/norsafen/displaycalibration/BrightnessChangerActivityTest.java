/*
 * Checks BrightnessChangerActivity against the main looper clock. Each test grants or denies the
 * write-settings app op through AppLauncher.allowWriteSettings, starts the activity, then idles
 * time and reads the top dialog, the brightness setting and the layout background. Dialogs and
 * backgrounds go through AppLauncher.describe, so assertions compare title and message text and
 * colour or drawable resource names. runUntil samples every 50 ms and appends to two lists that
 * keep their contents across calls within one test, and ok taps the top alert's positive button
 * and then drains tasks already due.
 */
package com.norsafen.displaycalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.norsafen.displaycalibration.utils.Utility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrightnessChangerActivityTest {
    /**
     * Background names in the order seen, with consecutive repeats dropped: black, black, RED is
     * stored as black, RED.
     */
    private final List<String> backgrounds = new ArrayList<>();
    /**
     * Brightness values kept on the same rule; -1 means the setting was never written.
     */
    private final List<Integer> brightnesses = new ArrayList<>();

    private static Activity start(boolean allowed) {
        AppLauncher.allowWriteSettings(allowed);
        return Robolectric.buildActivity(BrightnessChangerActivity.class).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, so an older dialog still up beneath a dismissed
        // one is reported as null.
        return dialog != null && dialog.isShowing() ? AppLauncher.describe(dialog) : null;
    }

    private static int brightness() {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** Lets the clock run until a dialog with this title shows, noting each background and brightness. */
    private String runUntil(Activity activity, String title) {
        // Up to 1200 samples, 60 s of clock time; a background or brightness that comes and goes
        // between two sample points may never be recorded.
        for (int ms = 0; ms < 60_000; ms += 50) {
            idle(50);
            String background = AppLauncher.describe(activity.findViewById(R.id.main_layout).getBackground());
            if (backgrounds.isEmpty() || !background.equals(backgrounds.get(backgrounds.size() - 1))) {
                backgrounds.add(background);
            }
            int value = brightness();
            if (brightnesses.isEmpty() || value != brightnesses.get(brightnesses.size() - 1)) {
                brightnesses.add(value);
            }
            String dialog = shownDialog();
            // Matching the quoted title at the start keeps a title that merely appears inside a
            // message from ending the wait.
            if (dialog != null && dialog.startsWith("\"" + title + "\"")) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs only tasks already due without moving the clock, so a dialog asserted right
        // after ok must come from the click itself or from work posted with no delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startAllowedSetsManualBrightnessAndStartsCalibration() {
        // Automatic mode is set first, so the assertion shows that starting the activity switched
        // it to manual.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        start(true);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // 150 is already written when setup returns, before any clock time passes.
        assertEquals(150, brightness());
        idle(250);
        assertNull(shownDialog());
        // Not up at 250 ms but up by 300 ms, so the first dialog is posted with a delay in (250,
        // 300] ms.
        idle(50);
        assertEquals("\"Performing display calibration\": Getting current display resolution statistics...", shownDialog());
    }

    @Test
    public void startNotAllowedAsksInSettings() {
        Activity activity = start(false);
        assertEquals("Please enable this option to perform display calibration", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.norsafen.displaycalibration", settings.intent.getDataString());
        assertEquals(100, settings.requestCode);
        // Ten seconds passes the 9.3 s mark where an allowed start already shows its second
        // dialog, so no calibration work was queued.
        idle(10_000);
        assertNull(shownDialog());
        // -1 shows the brightness setting was never written.
        assertEquals(-1, brightness());
    }

    @Test
    public void backFromSettingsStartsCalibrationOnlyOnceAllowed() {
        Activity activity = start(false);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // A result that arrives while writing is still denied must start nothing, even with
        // RESULT_OK.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(1000);
        assertNull(shownDialog());

        AppLauncher.allowWriteSettings(true);
        // Once writing is allowed, even RESULT_CANCELED starts calibration within 100 ms, so the
        // permission decides and the result code does not.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle(100);
        assertEquals("\"Performing display calibration\": Getting current display resolution statistics...", shownDialog());
    }

    @Test
    public void permissionResultStartsCalibrationOnlyWhenGranted() {
        Activity activity = start(false);
        // Empty arrays, as when a request is cancelled, must start nothing.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        idle(1000);
        assertNull(shownDialog());

        // Request code 100 with WRITE_SETTINGS granted puts up the same first dialog within 300
        // ms.
        activity.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.WRITE_SETTINGS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(300);
        assertEquals("\"Performing display calibration\": Getting current display resolution statistics...", shownDialog());
    }

    @Test
    public void calibrationRunsEveryStageInOrder() {
        Activity activity = start(true);
        // At 9.2 s the first progress dialog is still up, and by 9.3 s the intro alert has
        // replaced it.
        idle(9200);
        assertTrue(shownDialog().startsWith("\"Performing display calibration\""));
        idle(100);
        assertEquals("\"Display Calibration\": Calibration will now try to maximize the display performance by uniformly calibrating the display resolution. Please dont close the application.", shownDialog());
        // The tap alone puts the next progress dialog up, since ok advances no time.
        ok();
        assertEquals("\"Performing display calibration\": Performing calibration to enhance display...", shownDialog());
        // runUntil returns the success dialog's text and records every background and brightness
        // sampled since the tap.
        assertEquals("\"Display calibration successful\": Calibrated display resolution successfully!!", runUntil(activity, "Display calibration successful"));

        // Recording starts only after the tap: a black, red, green, blue, black pass; four
        // drawables, then their _c versions, then the two sets interleaved; then black, white,
        // black and three theme colours.
        assertEquals(Arrays.asList("black", "RED", "GREEN", "BLUE", "black",
                "first", "second", "third", "fourth", "first_c", "second_c", "third_c", "fourth_c",
                "first", "first_c", "second", "second_c", "third", "third_c", "fourth", "fourth_c", "black", "white",
                "black", "cement", "colorAccent", "colorPrimary"), backgrounds);
        // Brightness is never set to 0 during the sweep, and the last value sampled before the
        // success dialog is 25.
        assertFalse(brightnesses.contains(0));
        assertEquals(Integer.valueOf(25), brightnesses.get(brightnesses.size() - 1));
        ok();
        assertEquals("\"Performing display calibration\": Re-calibrating display color values...", shownDialog());
    }

    @Test
    public void stageDialogOnFinishingActivityIsNotShown() {
        Activity activity = start(true);
        idle(300);
        // Finishing at 300 ms, when the first progress dialog is already up, leaves nothing
        // showing at 9.3 s, where an allowed run shows the intro alert.
        activity.finish();
        idle(9000);
        assertNull(shownDialog());
    }

    @Test
    public void leavingMidSweepStopsItAndTheNextStartBeginsAfresh() {
        AppLauncher.allowWriteSettings(true);
        ActivityController<BrightnessChangerActivity> left = Robolectric.buildActivity(BrightnessChangerActivity.class).setup();
        runUntil(left.get(), "Display Calibration");
        ok();
        // At 3.5 s into the sweep the activity goes through pause, stop and destroy; a brightness
        // unchanged over the next 10 s shows that the sweep's timed work stopped.
        idle(3500);
        left.pause().stop().destroy();
        int brightness = brightness();
        idle(10_000);
        assertEquals(brightness, brightness());

        // Brightness 0 and automatic mode give the next start something to change; only the switch
        // back to manual mode is asserted.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        start(true);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void summaryNamesDeviceRestoresBrightnessAndSavesRun() {
        Activity activity = start(true);
        runUntil(activity, "Display Calibration");
        ok();
        runUntil(activity, "Display calibration successful");
        ok();
        // After the second tap the re-calibrating dialog is still up at 15.8 s, and the summary
        // shows by 16 s.
        idle(15_800);
        assertTrue(shownDialog().contains("Re-calibrating display color values..."));
        idle(200);
        String summary = shownDialog();
        // The summary's title is the device name and its message starts with the version line from
        // Utility, so both are computed here the same way.
        assertTrue(summary.startsWith("\"" + Utility.getDeviceName() + "\": Success calibrating your device with android version:\n" + Utility.getAndroidVersionAndName()));
        // Brightness is back at 150 after the sweep ended on 25.
        assertEquals(150, brightness());
        SharedPreferences preferences = activity.getSharedPreferences("NORSAFEN_DCF", 0);
        // One completed run stores update_Count as the string "1" and a non-empty last_Update.
        assertEquals("1", preferences.getString("update_Count", null));
        assertTrue(preferences.getString("last_Update", "").length() > 0);
    }
}
