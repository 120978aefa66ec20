package com.gm.castle.sdk;

import android.app.Activity;

/**
 * Keeps the activity in front, which OverSeaApplication sets from the activity lifecycle.
 */
public class GMSDK {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        GMSDK.activity = activity;
    }
}
