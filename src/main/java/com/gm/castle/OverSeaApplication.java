/*
 * Application entry that first gives the SDK's shared Config the app context, then follows the
 * activity lifecycle. GMSDK holds the activity last resumed until that same activity is destroyed.
 * A Google Analytics tracker is also kept here and made on first request.
 */
package com.gm.castle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gm.castle.sdk.GMSDK;
import com.gm.castle.sdk.base.Config;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class OverSeaApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so SDK code reading Config's context from an activity
        // finds it set.
        Config.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                GMSDK.setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity, so if another activity resumed since, that one stays in
                // GMSDK.
                if (GMSDK.getActivity() == activity) {
                    GMSDK.setActivity(null);
                }
            }
        });
    }

    /**
     * The analytics tracker of the app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // The method is synchronized and the tracker is made only while the field is null, so
        // concurrent callers share one tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return mTracker;
    }
}
