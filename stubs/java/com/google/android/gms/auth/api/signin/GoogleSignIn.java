// Stand-in for Google Sign-In's GoogleSignIn: makes clients and reads the sign-in answer from
// the result Intent's extras (EXTRA_ACCOUNT_ID / EXTRA_ID_TOKEN); otherwise ApiException(12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.stub.SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        Log.d("GoogleSignIn", "getSignedInAccountFromIntent id=" + id + " token=" + (token != null));
        if (id != null && token != null) {
            return Task.forResult(new GoogleSignInAccount(id, token));
        }
        // A missing extra or a null Intent always gives 12501 here; Google Sign-In reports the
        // status stored in the result instead.
        return Task.forException(new ApiException(SIGN_IN_CANCELLED));
    }
}
