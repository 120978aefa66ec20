// Stand-in for Google Analytics' GoogleAnalytics: hands out logging trackers.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Trackers from this stub only log their hits, while Google Analytics' trackers send them.
     */
    public Tracker newTracker(String trackingId) {
        Log.d("GoogleAnalytics", "newTracker " + trackingId);
        return new Tracker(trackingId);
    }
}
