/*
 * Launches whichever activity the manifest marks as the launcher, waits until the server has
 * received the NORMAL_LOGIN_WHOLE page log, then prints the visible texts of its window to
 * standard output.
 */
package com.gm.castle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (README): does the host's part, launches the manifest's launcher activity as
 * Android would, then prints what the screen shows and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no activity is a launcher, and the next line
        // would then throw a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Printing waits for this request, which the server receives only after the activity has
        // started running.
        TestHost.waitForRequest("system.user_log_page", "page_name", "NORMAL_LOGIN_WHOLE");
        System.out.println("Screen of " + launcherClass.getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
        TestHost.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children, because this return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView prints its text in brackets; any other view prints its content description in
        // parentheses, if it has one. Children are then visited depth-first, in child order.
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
