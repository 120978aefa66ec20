/*
 * Inflates the guest screen. Its start button shows the host activity's loading and calls
 * doFastLogin. On success it opens the game screen with "test", removes itself and finishes the
 * host. On failure it only hides the loading, so the button can be pressed again.
 */
package com.gm.castle.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm.castle.OverSeaGameActivity;
import com.gm.castle.R;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.manager.GmHttpManager;

/**
 * Guest login: one button that logs the device in with doFastLogin.
 */
public class FastLoginFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.gm_fast_login_view, container, false);
        mContentView.findViewById(R.id.tv_fast_login_start).setOnClickListener(this);
        return mContentView;
    }

    @Override
    public void onClick(View v) {
        baseActivity.showLoading();
        GmHttpManager.doFastLogin(getActivity(), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                baseActivity.goToActivity(OverSeaGameActivity.class, "test");
                // The fragment is removed before the host finishes. dofinish commits with state
                // loss allowed, because the answer may arrive after the activity has saved its
                // state.
                dofinish();
                baseActivity.finish();
            }

            @Override
            public void onFail(String result) {
                baseActivity.dismissLoading();
            }
        });
    }
}
