// Stand-in for the maker's utility toast helper: shows a short Toast on the main thread.
package com.gm88.gmutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public final class ToastHelper {
    private ToastHelper() {}

    public static void toast(final Context context, final String text) {
        Log.d("ToastHelper", "toast " + text);
        if (context == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
