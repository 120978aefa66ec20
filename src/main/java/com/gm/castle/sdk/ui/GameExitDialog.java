/*
 * Builds a two-button AlertDialog over the given activity, taking its message and button labels
 * from string resources.
 */
package com.gm.castle.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gm.castle.R;

/**
 * Asks whether to leave the game: exit finishes the game screen, cancel closes the dialog.
 */
public class GameExitDialog extends AlertDialog {

    public GameExitDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.gm_exit_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.gm_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // The cast picks the listener overload of setButton over the Message one. With no
        // listener, AlertDialog's default click handling just closes the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.gm_cancel), (DialogInterface.OnClickListener) null);
    }
}
