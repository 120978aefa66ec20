// Stand-in for the AppsFlyer SDK's AppsFlyerLib: only logs the calls.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d("AppsFlyerLib", "trackEvent " + eventName + " " + values);
    }

    /**
     * The id is only logged, not kept; the SDK stores it and attaches it to later events.
     */
    public void setCustomerUserId(String id) {
        Log.d("AppsFlyerLib", "setCustomerUserId " + id);
    }
}
