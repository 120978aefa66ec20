// Stand-in for the Facebook SDK's AppEventsLogger: only logs the events.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        // Ignores context, which the Facebook SDK uses to find the app id.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder("{");
        if (parameters != null) {
            for (String k : parameters.keySet()) {
                if (sb.length() > 1) sb.append(", ");
                sb.append(k).append('=').append(parameters.get(k));
            }
        }
        Log.d("AppEventsLogger", "logEvent " + eventName + " " + sb.append('}'));
    }
}
