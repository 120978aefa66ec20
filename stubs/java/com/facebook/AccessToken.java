// Stand-in for the Facebook SDK's AccessToken: a plain holder plus the "current" token.
package com.facebook;

import android.util.Log;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        Log.d("AccessToken", "setCurrentAccessToken " + token);
        current = token;
    }

    /**
     * Always false here; the SDK compares the token's expiry date with the current time.
     */
    public boolean isExpired() { return false; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getApplicationId() { return applicationId; }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", applicationId=" + applicationId + "}";
    }
}
