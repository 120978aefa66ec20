package com.gm.castle;

import static com.gm.castle.TestHost.lastRequest;
import static com.gm.castle.TestHost.waitFor;
import static com.gm.castle.TestHost.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.manager.FileUserInfoManager;
import com.gm.castle.sdk.ui.LoginActivity;
import com.gm.wzsgdcz.sdk.model.User;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        waitForRequest("system.user_log_page", "page_name", "NORMAL_LOGIN_WHOLE");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Answers the screen a login button started, as the provider's app would. */
    private void answer(String action, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadow.receiveResult(started.intent, resultCode, data);
    }

    private void assertGameOpened() throws Exception {
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OverSeaGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("test", next.getStringExtra("game_url"));
    }

    @Test
    public void startShowsTheFourLoginChoicesAndLogsThePage() throws Exception {
        launch();
        assertEquals("Facebook", ((TextView) activity.findViewById(R.id.tv_login_by_facebook)).getText().toString());
        assertEquals("Guest", ((TextView) activity.findViewById(R.id.tv_login_by_fast)).getText().toString());
        assertEquals("Google", ((TextView) activity.findViewById(R.id.tv_login_by_google)).getText().toString());
        assertEquals("LINE", ((TextView) activity.findViewById(R.id.tv_login_by_line)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gm_show_email).getVisibility());
        assertEquals("", lastRequest("system.user_log_page").get("token"));
    }

    @Test
    public void guestLoginOpensTheGameAndSavesTheUser() throws Exception {
        launch();
        click(R.id.tv_login_by_fast);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(R.id.tv_fast_login_start);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertGameOpened();
        assertEquals("android-id-1", lastRequest("user.fastlogin").get("device_no"));
        User saved = FileUserInfoManager.getInstance().getUser();
        assertEquals(Config.getInstance().getmUser().getToken(), saved.getToken());
        waitForRequest("user.get_login_type", "token", saved.getToken());
    }
}
