/*
 * Base activity that gives subclasses one reused loading dialog and a helper to open another
 * activity with a game URL. The dialog is made on the first showLoading; dismissLoading does
 * nothing if it never appeared.
 */
package com.gm.castle.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.gm.castle.R;

public class BaseActivity extends Activity {
    private ProgressDialog loading;

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.gm_loading));
            // Not cancelable, so the back key cannot hide it; only dismissLoading does.
            loading.setCancelable(false);
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Starts cls with gameUrl as the extra "game_url".
     */
    public void goToActivity(Class<?> cls, String gameUrl) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("game_url", gameUrl);
        startActivity(intent);
    }
}
