/*
 * Adds the login fragment on a fresh start and relies on the fragment manager to restore it after
 * recreation. It then asks FileUserInfoManager for a saved user; if there is one, it shows loading
 * over the login screen and tries doTokenLogin.
 */
package com.gm.castle.sdk.ui;

import android.os.Bundle;

import com.gm.castle.OverSeaGameActivity;
import com.gm.castle.R;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.manager.FileUserInfoManager;
import com.gm.castle.sdk.manager.GmHttpManager;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

/**
 * The launcher: shows the login screen and logs a saved user in with its token.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_login_activity);
        // Skipped when restoring, so a second LoginFragment is not stacked on the one the fragment
        // manager brings back.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.gm_fragment_container, BaseFragment.getFragmentByName(this, LoginFragment.class),
                            LoginFragment.class.getName())
                    .commit();
        }

        User user = FileUserInfoManager.getInstance().getUser();
        if (user != null) {
            SDKLog.d(TAG, "auto login: " + user);
            showLoading();
            GmHttpManager.doTokenLogin(user.getToken(), new HttpRequestCallback() {
                @Override
                public void onSuccess(String result) {
                    goToActivity(OverSeaGameActivity.class, "test");
                    // Finishing removes the login screen, so Back from the game does not return
                    // here.
                    finish();
                }

                @Override
                public void onFail(String result) {
                    // On refusal the login fragment stays usable underneath.
                    dismissLoading();
                }
            });
        }
    }
}
