package com.gm.castle;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.BillingServiceStandIn;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.manager.GmHttpManager;
import com.gm.castle.server.AccountServer;

import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a run, as the device and Play would do it: the server replacement on a free
 * port, an Android ID, GL ES 2.0 and the Play billing stand-in bound for the billing intent.
 */
public final class TestHost {
    public static final String HOST_PROPERTY = "gm88.http.host";
    public static AccountServer server;
    public static BillingServiceStandIn billing;

    private TestHost() {
    }

    public static void start() throws Exception {
        server = new AccountServer();
        server.start();
        System.setProperty(HOST_PROPERTY, server.host());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        setGlEsVersion(0x20000);
        billing = new BillingServiceStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        // State kept in static fields from an earlier run in this process.
        Config.getInstance().setmUser(null);
        Config.getInstance().setmPurchase(null);
    }

    public static void stop() {
        System.clearProperty(HOST_PROPERTY);
        server.stop();
    }

    public static void setGlEsVersion(int version) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    /**
     * Runs the main looper until condition holds: answers come from the HTTP and billing threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The last request the server received with that action, or null.
     */
    public static Map<String, String> lastRequest(String action) {
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (action.equals(server.requests.get(i).get("action"))) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }

    /** The first request the server received with that action and that parameter value, or null. */
    public static Map<String, String> find(String action, String key, String value) {
        synchronized (server.requests) {
            for (Map<String, String> request : server.requests) {
                if (action.equals(request.get("action")) && value.equals(request.get(key))) {
                    return request;
                }
            }
        }
        return null;
    }

    public static Map<String, String> waitForRequest(String action, String key, String value) throws Exception {
        waitFor(() -> find(action, key, value) != null);
        return find(action, key, value);
    }

    /** How many android.util.Log lines of that tag contain text. */
    public static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** Logs the player in through the program's guest login. */
    public static void guestLogin() throws Exception {
        GmHttpManager.doFastLogin(RuntimeEnvironment.getApplication(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
            }
        });
        waitFor(() -> Config.getInstance().isLogin());
    }
}
