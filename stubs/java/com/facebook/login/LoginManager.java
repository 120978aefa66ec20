// Stand-in for the Facebook SDK's LoginManager: starts an Intent "com.facebook.stub.LOGIN" for
// result and reads the answer from the extras named by the EXTRA_ constants below.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String TAG = "LoginManager";
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 5101;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_APPLICATION_ID = "application_id";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        CallbackManager.Impl.register(manager, LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                Log.d(TAG, "login result " + resultCode + " token=" + (token != null));
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken at = new AccessToken(token, data.getStringExtra(EXTRA_APPLICATION_ID),
                            data.getStringExtra(EXTRA_USER_ID));
                    AccessToken.setCurrentAccessToken(at);
                    callback.onSuccess(new LoginResult(at));
                } else {
                    callback.onError(new FacebookException("login failed, resultCode=" + resultCode));
                }
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        ArrayList<String> list = new ArrayList<String>();
        if (permissions != null) list.addAll(permissions);
        fragment.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, list),
                LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        // Only the access token is cleared; the Facebook SDK's logOut also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
