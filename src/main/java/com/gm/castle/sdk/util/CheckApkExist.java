/*
 * Reports whether the com.facebook.katana package is installed: getPackageInfo throws
 * NameNotFoundException for an absent package, which becomes false.
 */
package com.gm.castle.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckApkExist {

    public static boolean checkFacebookExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
