/*
 * Static window helpers for an activity: dropping the title bar and setting full screen.
 */
package com.gm.castle.sdk.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class CommonUtil {

    /**
     * Must run before the activity sets its content view.
     */
    public static void setNoTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void setFullScreen(Activity activity) {
        // Passing FLAG_FULLSCREEN as both the value and the mask sets that one flag and leaves the
        // other window flags unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
