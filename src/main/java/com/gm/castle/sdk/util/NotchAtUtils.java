/*
 * Each check stands alone and reaches its class or feature by name at run time. The code therefore
 * loads on devices where those classes are absent, and a missing class simply lands in a catch
 * block.
 */
package com.gm.castle.sdk.util;

import android.content.Context;

import com.gm88.gmutils.SDKLog;

/**
 * Notch detection through each vendor's own API. Where the API is absent the answer is "no notch".
 */
public class NotchAtUtils {
    private static final String TAG = NotchAtUtils.class.getName();
    /**
     * Feature id handed to isFeatureSupport in hasNotchAtVivo.
     */
    private static final int VIVO_NOTCH = 0x00000020;

    /**
     * Reads an integer system property, 0 when it is absent or cannot be read.
     */
    public static int getInt(String key, Context context) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            // invoke receives null because getInt is static; the 0 passed is the default returned
            // for an unset key.
            return (Integer) systemProperties.getMethod("getInt", String.class, int.class).invoke(null, key, 0);
        } catch (Exception e) {
            SDKLog.e(TAG, "getInt error...", e);
            return 0;
        }
    }

    public static boolean hasNotchAtHuawei(Context context) {
        try {
            Class<?> notchUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // Unboxing a null result throws as well, so every failure, an absent class included,
            // yields false.
            return (Boolean) notchUtil.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotchAtOPPO(Context context) {
        // No reflection is needed here: hasSystemFeature returns false where the feature is not
        // declared.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchAtVivo(Context context) {
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) ftFeature.getMethod("isFeatureSupport", int.class).invoke(null, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
