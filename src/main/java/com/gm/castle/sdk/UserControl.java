package com.gm.castle.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gm.castle.R;
import com.gm.castle.sdk.base.Config;
import com.gm88.gmutils.SDKLog;

public class UserControl {
    private static final String TAG = UserControl.class.getName();

    /**
     * Tells the player that the login failed. Callers run on any thread, so the toast is posted to
     * the main thread.
     */
    public static void sendMsg(final int code, final String action) {
        SDKLog.d(TAG, "sendMsg code:" + code + " action:" + action);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Config.getInstance().getContext(), R.string.gm_login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
