/*
 * Drives OverSeaGameActivity under Robolectric against TestHost, which is started before and
 * stopped after each test. Most tests log in as a guest, launch the game screen and wait for the
 * engine to get its URL. They then call the engine's native interfaces and check the outcome
 * through the requests TestHost records (lastRequest, waitForRequest), the calls it counts with
 * logged, and Robolectric's shadows for toasts, dialogs and started activities.
 */
package com.gm.castle;

import static com.gm.castle.TestHost.lastRequest;
import static com.gm.castle.TestHost.logged;
import static com.gm.castle.TestHost.waitFor;
import static com.gm.castle.TestHost.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.ui.GameExitDialog;
import com.gm.castle.sdk.widget.CustomProgressDialog;
import com.gm.wzsgdcz.sdk.model.User;

import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Kept so tests can drive the lifecycle (pause, resume) and fetch the new activity after a
     * recreate.
     */
    private ActivityController<OverSeaGameActivity> controller;
    private OverSeaGameActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    private void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("game_url", "test");
        // setup() takes the activity through create, start and resume before returning.
        controller = Robolectric.buildActivity(OverSeaGameActivity.class, intent).setup();
        activity = controller.get();
    }

    private EgretNativeAndroid engine() {
        // Read from the private nativeAndroid field on every call, so after doRecreate it returns
        // the new activity's engine once activity is refreshed.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** Logs in, opens the game screen and waits until the engine shows the game. */
    private EgretNativeAndroid startGame() throws Exception {
        TestHost.guestLogin();
        launch();
        // Waits until the engine is given a URL; refusedGameInfoShowsAToast shows none is set when
        // game.info is refused.
        waitFor(() -> engine().getUrl() != null);
        return engine();
    }

    @Test
    public void gameStartLoadsTheDownUrlWhileTheDialogCounts() throws Exception {
        EgretNativeAndroid engine = startGame();
        // The game is loaded from TestHost's server, under the path of game 1675.
        assertEquals(TestHost.server.host() + "/games/1675/index.html", engine.getUrl());
        assertEquals(Config.getInstance().getmUser().getToken(), lastRequest("game.info").get("token"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout sits as the first child of the content view.
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));
        CustomProgressDialog dialog = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        TextView percent = dialog.findViewById(R.id.gm_progress_text);
        // The pattern accepts 1% to 99%, so "7%" or "42%" match but "0%" and "100%" do not: the
        // count has started and the dialog is still up.
        waitFor(() -> percent.getText().toString().matches("[1-9][0-9]?%"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void refusedGameInfoShowsAToast() throws Exception {
        User user = new User();
        user.setToken("unknown-token");
        // A token the server refuses, set directly instead of logging in.
        Config.getInstance().setmUser(user);
        launch();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertNull(engine().getUrl());
        // game.info was sent, so the toast comes from the refused answer rather than from a
        // skipped request.
        assertTrue(lastRequest("game.info") != null);
    }

    @Test
    public void deviceWithoutGlEs2StopsBeforeAnyRequest() throws Exception {
        // A GL ES version the activity turns away, as the toast below shows.
        TestHost.setGlEsVersion(0x10001);
        TestHost.guestLogin();
        launch();
        // Runs pending main-thread work so the toast has been posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // Gives any stray background request time to reach TestHost before checking that none was
        // made.
        Thread.sleep(300);
        assertNull(lastRequest("game.info"));
        // No setExternalInterface call was logged, so the game's callbacks were never registered.
        assertEquals(0, logged("EgretNativeAndroid", "setExternalInterface"));
    }

    @Test
    public void doReadyLogsThePageAndInitializesTheGame() throws Exception {
        startGame().callNativeInterface("doReady", "");
        Map<String, String> page = waitForRequest("system.user_log_page", "page_name", "Game_doReady");
        assertEquals(Config.getInstance().getmUser().getToken(), page.get("token"));
        // The exact doInit payload, logged once.
        assertEquals(1, logged("EgretNativeAndroid",
                "callExternalInterface doInit {\"version\":1,\"language\":\"en-US\",\"resize\":\"0:0\"}"));
    }

    @Test
    public void doCancelLoadingClosesTheDialogAndStopsTheTimer() throws Exception {
        startGame().callNativeInterface("doCancelLoading", "");
        // Runs queued main-thread work before checking the dialog and the timer field.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ReflectionHelpers.getField(activity, "timer"));
    }

    @Test
    public void pageCallsLogTheirPages() throws Exception {
        EgretNativeAndroid engine = startGame();
        engine.callNativeInterface("doSelectsuits", "");
        engine.callNativeInterface("doCreateRolePage", "");
        engine.callNativeInterface("doGamePage", "");
        // Each page call has its own page name, and each wait looks for its request by that value.
        waitForRequest("system.user_log_page", "page_name", "GAME_DOREADY_WHOLE");
        waitForRequest("system.user_log_page", "page_name", "CREATA_CHARACTER_WHOLE");
        waitForRequest("system.user_log_page", "page_name", "GAME_MAIN_INTERFACE_WHOLE");
    }

    @Test
    public void doSpotSendsItsEventsAndUpdatesTheRole() throws Exception {
        EgretNativeAndroid engine = startGame();
        // Message template in which extra holds a JSON string inside the outer JSON and %s is the
        // role level; String.format(extra, "1") gives roleLevel "1".
        String extra = "\"extra\":\"{\\\"roleName\\\":\\\"Ann\\\",\\\"roleServer\\\":\\\"s2\\\",\\\"roleLevel\\\":\\\"%s\\\"}\"}";
        engine.callNativeInterface("doSpot", "{\"spotType\":\"1\"," + String.format(extra, "1"));
        assertEquals(1, logged("AppsFlyerLib", "trackEvent af_create_role"));
        engine.callNativeInterface("doSpot", "{\"spotType\":\"2\"," + String.format(extra, "5"));
        assertEquals(1, logged("AppEventsLogger", "logEvent fb_mobile_tutorial_completion"));
        engine.callNativeInterface("doSpot", "{\"spotType\":\"3\"," + String.format(extra, "11"));
        // Level 11 sends no level event, while level 12 sends one.
        assertEquals(0, logged("AppEventsLogger", "logEvent fb_mobile_level_achieved"));
        engine.callNativeInterface("doSpot", "{\"spotType\":\"3\"," + String.format(extra, "12"));
        assertEquals(1, logged("AppEventsLogger", "logEvent fb_mobile_level_achieved"));
        // Each checked spot also sends system.update_role with a status equal to its spotType; the
        // request is found here by game_level.
        Map<String, String> role = waitForRequest("system.update_role", "game_level", "12");
        assertEquals("3", role.get("status"));
        assertEquals("Ann", role.get("role_name"));
        assertEquals("s2", role.get("server_id"));
        assertEquals("1", waitForRequest("system.update_role", "game_level", "1").get("status"));
        assertEquals("2", waitForRequest("system.update_role", "game_level", "5").get("status"));
    }

    @Test
    public void doShareShowsTheShareDialogAndReportsCompletion() throws Exception {
        String message = "{\"id\":\"s9\",\"name\":\"Ann\"}";
        startGame().callNativeInterface("doShare", message);
        ShadowActivity shadow = shadowOf(activity);
        // Waits until the share screen has been started for a result.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
        // The title is the message's name followed by " invites you".
        assertEquals("Ann invites you", share.intent.getStringExtra(ShareDialog.EXTRA_TITLE));
        assertEquals(Config.getInstance().getmGame().getPlay_link(), share.intent.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        // The share is also reported to the server, with the message's id as share_id.
        assertEquals("s9", lastRequest("game.share").get("share_id"));
        // An OK result from the share screen hands the original message back to the game through
        // doShareComplete.
        shadow.receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, logged("EgretNativeAndroid", "callExternalInterface doShareComplete " + message));
    }

    @Test
    public void onErrorSendsATrackerEventOnlyForJson() throws Exception {
        EgretNativeAndroid engine = startGame();
        // Non-JSON error text sends no tracker event.
        engine.callNativeInterface("@onError", "not json");
        assertEquals(0, logged("Tracker", "send"));
        engine.callNativeInterface("@onError", "{\"error\":\"load\"}");
        assertEquals(1, logged("Tracker", "Native get onError message: {\"error\":\"load\"}"));
    }

    @Test
    public void doRecreateRebuildsTheGameScreen() throws Exception {
        EgretNativeAndroid first = startGame();
        first.callNativeInterface("doRecreate", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now holds the recreated activity, so activity is refreshed before
        // engine() reads it.
        activity = controller.get();
        // Passes once the new activity has a different engine that has been given its URL.
        waitFor(() -> engine() != first && engine().getUrl() != null);
    }

    @Test
    public void backOpensTheExitDialogWhoseExitEndsTheGame() throws Exception {
        startGame();
        activity.onBackPressed();
        GameExitDialog exit = (GameExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Cancel closes the dialog and leaves the game running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((GameExitDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheEngine() throws Exception {
        startGame();
        controller.pause();
        assertEquals(1, logged("EgretNativeAndroid", "pause"));
        controller.resume();
        // Two resumes are counted: one from setup() at launch and one from this call.
        assertEquals(2, logged("EgretNativeAndroid", "resume"));
    }
}
