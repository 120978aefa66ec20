/*
 * Runs the resend loop on the main looper. Each start cancels any queued run and posts one at
 * once. Each run sends every stored notice through doPostPaySucc to the notify_url of Config's
 * current pay info, then reposts itself after RESEND_PERIOD. The loop ends through stopSelf,
 * either when a run finds the list empty or when a success leaves nothing pending. onDestroy
 * cancels the queued run.
 */
package com.gm.castle.sdk.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.manager.GmHttpManager;
import com.gm.castle.sdk.model.PayNotify;
import com.gm88.gmutils.SDKLog;

import java.util.List;

/**
 * Resends the pending pay notices to the current order's notify_url on a timer, removes each one
 * the server accepts and stops itself when none is left.
 */
public class PayFailedService extends Service {
    private static final String TAG = PayFailedService.class.getName();
    /**
     * 30 seconds, in milliseconds.
     */
    private static final long RESEND_PERIOD = 30 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable resendTask = new Runnable() {
        @Override
        public void run() {
            resend();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first keeps repeated starts from running two loops side by side.
        handler.removeCallbacks(resendTask);
        handler.post(resendTask);
        // If the system kills and restarts the service, the intent here may be null, which does no
        // harm because it is never read.
        return START_STICKY;
    }

    private void resend() {
        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
        SDKLog.d(TAG, "resend pending notices: " + payNotifyList.size());
        if (payNotifyList.isEmpty()) {
            stopSelf();
            return;
        }
        for (final PayNotify payNotify : payNotifyList) {
            GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), payNotify.getResponseCode(),
                    payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                            // Re-reading the stored list works whatever order the answers come
                            // back in.
                            if (PayInfoOrder.doGetNotifyFailed().isEmpty()) {
                                stopSelf();
                            }
                        }

                        @Override
                        public void onFail(String result) {
                            SDKLog.e(TAG, "resend failed: " + result);
                        }
                    });
        }
        // Scheduled whatever the requests' outcome; a failed notice stays stored and goes out
        // again on the next run.
        handler.postDelayed(resendTask, RESEND_PERIOD);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(resendTask);
        super.onDestroy();
    }
}
