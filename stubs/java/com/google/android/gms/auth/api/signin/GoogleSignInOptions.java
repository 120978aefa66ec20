// Stand-in for Google Sign-In's GoogleSignInOptions: remembers the requested client id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);
    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) { this.serverClientId = serverClientId; }

    public static class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions base) { if (base != null) serverClientId = base.serverClientId; }
        public Builder requestIdToken(String clientId) { serverClientId = clientId; return this; }
        /**
         * A no-op here; Google Sign-In adds the email scope.
         */
        public Builder requestEmail() { return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(serverClientId); }
    }
}
