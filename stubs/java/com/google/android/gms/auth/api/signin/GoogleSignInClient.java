// Stand-in for Google Sign-In's GoogleSignInClient: builds the "com.google.stub.SIGN_IN" Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
    private final String clientId;

    GoogleSignInClient(GoogleSignInOptions options) { clientId = options.serverClientId; }

    public Intent getSignInIntent() {
        Log.d("GoogleSignInClient", "getSignInIntent " + clientId);
        // This intent names no Google sign-in screen, unlike the one Play services returns.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_CLIENT_ID, clientId);
    }
}
