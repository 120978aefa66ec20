/*
 * Builds a non-cancellable, title-less dialog from gm_progress_dialog that shows the given image.
 * setContent writes the number into the gm_progress_percent format string, and the count starts at
 * 0.
 */
package com.gm.castle.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.castle.R;

/**
 * The loading dialog of the game screen: an image and the percentage loaded.
 */
public class CustomProgressDialog extends Dialog {
    private final TextView mContent;

    public CustomProgressDialog(Context context, int drawableId) {
        super(context);
        // Must come before setContentView, because the window feature cannot be requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gm_progress_dialog);
        setCancelable(false);
        ((ImageView) findViewById(R.id.gm_progress_image)).setImageResource(drawableId);
        mContent = findViewById(R.id.gm_progress_text);
        setContent(0);
    }

    public void setContent(int progress) {
        mContent.setText(getContext().getString(R.string.gm_progress_percent, progress));
    }
}
