/*
 * Exercises LoginActivity under Robolectric against TestHost, which is started and stopped around
 * each test. launch waits for the login page log. The helpers click buttons, answer a provider's
 * started screen through the shadow activity as its app would, and confirm that the game screen
 * opened. Tests then check the recorded requests, the saved user, dialogs and toasts for guest
 * login, saved-token login, three provider logins, their cancellations and failures, the support
 * icon and the IMEI case.
 */
package com.gm.castle;

import static com.gm.castle.TestHost.lastRequest;
import static com.gm.castle.TestHost.waitFor;
import static com.gm.castle.TestHost.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.manager.FileUserInfoManager;
import com.gm.castle.sdk.ui.LoginActivity;
import com.gm.wzsgdcz.sdk.model.User;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Launch is not finished until the NORMAL_LOGIN_WHOLE page log has reached TestHost, so
        // later checks see it.
        waitForRequest("system.user_log_page", "page_name", "NORMAL_LOGIN_WHOLE");
    }

    private void click(int id) {
        // performClick runs the view's listener at once on the test thread.
        activity.findViewById(id).performClick();
    }

    /** Answers the screen a login button started, as the provider's app would. */
    private void answer(String action, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the next screen started for a result; if none was started, started is null and the
        // next line throws.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // receiveResult hands the answer to the activity's onActivityResult.
        shadow.receiveResult(started.intent, resultCode, data);
    }

    private void assertGameOpened() throws Exception {
        // Login ends by finishing LoginActivity, as the shown success paths do, so waiting for
        // that covers the whole network round trip.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OverSeaGameActivity.class.getName(), next.getComponent().getClassName());
        // The same "test" value that goToActivity is given in the login code.
        assertEquals("test", next.getStringExtra("game_url"));
    }

    /** The Guest button, then the guest screen's start button. */
    private void loginAsGuest() throws Exception {
        launch();
        click(R.id.tv_login_by_fast);
        // A fragment commit runs asynchronously, so the looper must run before the guest screen's
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.tv_fast_login_start);
        // The loading dialog is already up right after the click, because showLoading runs before
        // doFastLogin is called.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertGameOpened();
    }

    /** Logs in through a provider's button and its answer; returns the open_data sent with openCode. */
    private JSONObject connect(int button, String action, Intent answer, String openCode) throws Exception {
        launch();
        click(button);
        answer(action, Activity.RESULT_OK, answer);
        assertGameOpened();
        // open_code names the provider, and open_data carries its answer as a JSON string.
        Map<String, String> connect = lastRequest("user.connect");
        assertEquals(openCode, connect.get("open_code"));
        return new JSONObject(connect.get("open_data"));
    }

    @Test
    public void startShowsTheFourLoginChoicesAndLogsThePage() throws Exception {
        launch();
        assertEquals("Facebook", ((TextView) activity.findViewById(R.id.tv_login_by_facebook)).getText().toString());
        assertEquals("Guest", ((TextView) activity.findViewById(R.id.tv_login_by_fast)).getText().toString());
        assertEquals("Google", ((TextView) activity.findViewById(R.id.tv_login_by_google)).getText().toString());
        assertEquals("LINE", ((TextView) activity.findViewById(R.id.tv_login_by_line)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gm_show_email).getVisibility());
        // Before any login, the page log goes out with an empty token.
        assertEquals("", lastRequest("system.user_log_page").get("token"));
    }

    @Test
    public void guestLoginOpensTheGameAndSavesTheUser() throws Exception {
        loginAsGuest();
        // Compare guestLoginSendsTheImeiWhenTheDeviceHasOne, where a readable IMEI replaces this
        // value.
        assertEquals("android-id-1", lastRequest("user.fastlogin").get("device_no"));
        User saved = FileUserInfoManager.getInstance().getUser();
        assertEquals(Config.getInstance().getmUser().getToken(), saved.getToken());
        // After login, the saved token is also sent in a user.get_login_type request.
        waitForRequest("user.get_login_type", "token", saved.getToken());
    }

    @Test
    public void savedUserIsLoggedInByTokenAtStart() throws Exception {
        loginAsGuest();
        String token = FileUserInfoManager.getInstance().getUser().getToken();

        // A second launch in the same test finds the user saved by the guest login and logs in by
        // token at start.
        launch();
        // The dialog shows before the token answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertGameOpened();
        assertEquals(token, lastRequest("user.login_by_token").get("token"));
    }

    @Test
    public void refusedSavedTokenLeavesTheLoginScreen() throws Exception {
        User stale = new User();
        stale.setToken("unknown-token");
        stale.setUid("1");
        stale.setNickname("player1");
        // A saved user whose token the server refuses.
        FileUserInfoManager.getInstance().saveUser(stale);
        launch();
        // The failed token login hides the loading and leaves the login screen up, with no game
        // started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Login failed, please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLoginConnectsAndOpensTheGame() throws Exception {
        JSONObject openData = connect(R.id.tv_login_by_facebook, LoginManager.ACTION_LOGIN, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-user-7")
                .putExtra(LoginManager.EXTRA_APPLICATION_ID, "fb-app"), "facebook");
        // The answer's user id, access token and application id become id, access_token and app_id
        // in open_data.
        assertEquals("fb-user-7", openData.getString("id"));
        assertEquals("fb-token", openData.getString("access_token"));
        assertEquals("fb-app", openData.getString("app_id"));
        assertEquals(Config.getInstance().getmUser().getToken(), FileUserInfoManager.getInstance().getUser().getToken());
    }

    @Test
    public void googleLoginConnectsAndOpensTheGame() throws Exception {
        JSONObject openData = connect(R.id.tv_login_by_google, GoogleSignIn.ACTION_SIGN_IN, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-user-3")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-id-token"), "google");
        // The account id becomes userID and the id token becomes idToken.
        assertEquals("g-user-3", openData.getString("userID"));
        assertEquals("g-id-token", openData.getString("idToken"));
    }

    @Test
    public void lineLoginConnectsAndOpensTheGame() throws Exception {
        JSONObject openData = connect(R.id.tv_login_by_line, LineLoginApi.ACTION_LOGIN, new Intent()
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token")
                .putExtra(LineLoginApi.EXTRA_USER_ID, "line-user-5")
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Lin"), "line");
        // The user id becomes userID and the display name becomes displayName.
        assertEquals("line-user-5", openData.getString("userID"));
        assertEquals("Lin", openData.getString("displayName"));
    }

    @Test
    public void cancelledOrFailedProviderAnswersLeaveTheLoginScreen() throws Exception {
        launch();
        click(R.id.tv_login_by_facebook);
        // A cancel, an OK answer with no data, and an answer carrying an error message each end
        // the attempt before any server call.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        click(R.id.tv_login_by_facebook);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent());
        click(R.id.tv_login_by_google);
        answer(GoogleSignIn.ACTION_SIGN_IN, Activity.RESULT_CANCELED, null);
        click(R.id.tv_login_by_line);
        answer(LineLoginApi.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        click(R.id.tv_login_by_line);
        answer(LineLoginApi.ACTION_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_ERROR_MESSAGE, "network"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastRequest("user.connect"));
        // No loading dialog was ever shown and no user was set.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        assertNull(Config.getInstance().getmUser());
    }

    @Test
    public void serverRefusalHidesTheLoading() throws Exception {
        launch();
        click(R.id.tv_login_by_facebook);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "")
                .putExtra(LoginManager.EXTRA_APPLICATION_ID, "fb-app"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loading hides once the refusal arrives.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Login failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void supportIconOpensTheSupportPage() throws Exception {
        launch();
        click(R.id.gm_show_email);
        // The support icon opens a VIEW intent whose query carries the game id, os, promote and fb
        // values.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getData().toString();
        assertTrue(url, url.startsWith("https://support.example/kefu/?"));
        assertTrue(url, url.contains("game_id=1675&os=android&promote=17&fb=0"));
        // The click is also logged as the NORMAL_LOGIN_CS_BUTTON page.
        waitForRequest("system.user_log_page", "page_name", "NORMAL_LOGIN_CS_BUTTON");
    }

    @Test
    public void guestLoginSendsTheImeiWhenTheDeviceHasOne() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With the phone-state permission granted and a device id set, the fast login sends that
        // IMEI as device_no.
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setDeviceId("imei-42");
        TestHost.guestLogin();
        assertEquals("imei-42", lastRequest("user.fastlogin").get("device_no"));
    }
}
