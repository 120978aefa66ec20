package com.gm.castle.sdk.manager;

import com.gm88.gmutils.SDKLog;

/**
 * Reports the pay result. Nothing in this program registers a listener for it, so it is logged.
 */
public class CallBackManager {
    private static final String TAG = CallBackManager.class.getName();

    public static void makeCallBack(int code, String msg) {
        SDKLog.d(TAG, "makeCallBack code:" + code + " msg:" + msg);
    }
}
