package com.norsafen.displaycalibration.utils;

import android.os.Build;

import java.lang.reflect.Field;

/**
 * Describes the device for the calibration summary.
 */
public class Utility {

    /**
     * The manufacturer and model, with the manufacturer given once when the model already starts
     * with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Compared ignoring case, so manufacturer "Acme" with model "ACME Phone 2" gives just the
        // model.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The Android version with the name of its API level, for example "15 VANILLA_ICE_CREAM".
     */
    public static String getAndroidVersionAndName() {
        String version = Build.VERSION.RELEASE;
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // The type check keeps getInt off non-int fields; the first field with this level
                // gives the name.
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    return version + " " + field.getName();
                }
            } catch (IllegalAccessException e) {
            }
        }
        return version;
    }
}
