// Stand-in for the AppsFlyer SDK's AFInAppEventType: the event names used here.
package com.appsflyer;

public final class AFInAppEventType {
    private AFInAppEventType() {}

    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String INITIATED_CHECKOUT = "af_initiated_checkout";
    public static final String LEVEL_ACHIEVED = "af_level_achieved";
    public static final String PURCHASE = "af_purchase";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
