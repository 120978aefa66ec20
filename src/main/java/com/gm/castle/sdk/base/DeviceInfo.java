/*
 * Static accessors for the device model and maker as android.os.Build reports them.
 */
package com.gm.castle.sdk.base;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturerName() {
        return Build.MANUFACTURER;
    }
}
