/*
 * Sets Build fields through ReflectionHelpers to check both branches of getDeviceName, and checks
 * the version string for the SDK level the runner emulates.
 */
package com.norsafen.displaycalibration.utils;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void deviceNameGivesTheManufacturerOnce() {
        // The prefix check ignores case, so "Acme" counts as the start of "ACME Phone 2", and the
        // model is returned unchanged.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Acme");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "ACME Phone 2");
        assertEquals("ACME Phone 2", Utility.getDeviceName());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Phone 2");
        assertEquals("Acme Phone 2", Utility.getDeviceName());
    }

    @Test
    public void versionIsNamedAfterItsApiLevel() {
        assertEquals("15 VANILLA_ICE_CREAM", Utility.getAndroidVersionAndName());
    }
}
