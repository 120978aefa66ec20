// Stand-in for the Facebook SDK's ShareDialog: starts an Intent "com.facebook.stub.SHARE" for
// result carrying the link content; the answer comes back through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    public static final int SHARE_REQUEST_CODE = 5102;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        CallbackManager.Impl.register(manager, SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                Log.d("ShareDialog", "share result " + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    // Any code but RESULT_OK, failures included, counts as a cancel here; the
                    // Facebook SDK reports errors through onError.
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent c) {
        Log.d("ShareDialog", "show " + c.getContentTitle() + " " + c.getContentUrl());
        Intent intent = new Intent(ACTION_SHARE)
                .putExtra(EXTRA_TITLE, c.getContentTitle())
                .putExtra(EXTRA_DESCRIPTION, c.getContentDescription())
                .putExtra(EXTRA_IMAGE_URL, c.getImageUrl() == null ? null : c.getImageUrl().toString())
                .putExtra(EXTRA_CONTENT_URL, c.getContentUrl() == null ? null : c.getContentUrl().toString());
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
