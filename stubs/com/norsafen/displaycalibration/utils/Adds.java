/*
 * Stand-in for the app's ad network door: no ad network or ad SDK can be had here, so this only
 * logs where an interstitial ad would show.
 */
package com.norsafen.displaycalibration.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class Adds {
    private final Activity activity;

    public Adds(Activity activity) {
        this.activity = activity;
    }

    /**
     * After delayMs, logs that an interstitial ad would show now, if the activity is still running.
     */
    public void showAdd(int delayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    Log.i("Adds", "An interstitial ad would show now");
                }
            }
        }, delayMs);
    }
}
