package com.gm.castle;

import static com.gm.castle.TestHost.billing;
import static com.gm.castle.TestHost.logged;
import static com.gm.castle.TestHost.server;
import static com.gm.castle.TestHost.waitFor;
import static com.gm.castle.TestHost.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.model.PayNotify;
import com.gm.castle.sdk.util.PayFailedService;
import com.gm.castle.sdk.util.PayInfoOrder;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OverSeaGameActivity activity;
    private EgretNativeAndroid engine;
    /**
     * The purchase request seen last, so that purchaseScreen waits for a newer one; without it a
     * second recharge in the same test would return the first request again.
     */
    private ShadowActivity.IntentSenderRequest lastScreen;
    /**
     * Captured once by payWhileServerUnreachable. getNextStartedService removes each intent from
     * Robolectric's queue, so the intent must be kept here to build the service later.
     */
    private Intent payFailedService;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.guestLogin();
        activity = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        // The engine field is set, and its URL loaded, after setup returns; reading it earlier
        // would leave engine null for the recharge calls.
        waitFor(() -> engine() != null && engine().getUrl() != null);
        engine = engine();
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    private EgretNativeAndroid engine() {
        // Read by reflection from the activity's private field "nativeAndroid".
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    /** The game asks for a recharge of productId. */
    private void recharge(int productId) {
        // productId is spliced in unquoted, so the JSON carries it as a number; the other fields
        // stay fixed.
        engine.callNativeInterface("doRecharge", "{\"productName\":\"Gems\",\"price\":\"0.99\",\"extra\":\"role-1\","
                + "\"productId\":" + productId + ",\"payStage\":1}");
    }

    private ShadowActivity.IntentSenderRequest purchaseScreen() throws Exception {
        // Compared by reference: the wait ends only when a request object other than the last one
        // seen appears.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != lastScreen);
        lastScreen = shadowOf(activity).getLastIntentSenderRequest();
        return lastScreen;
    }

    /** Answers the purchase screen as Play does: paid with its purchase, unpaid cancelled with no data. */
    private void answer(ShadowActivity.IntentSenderRequest request) throws Exception {
        request.send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        boolean paid = screen.hasExtra("INAPP_PURCHASE_DATA");
        activity.onActivityResult(request.requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                paid ? screen : null);
    }

    /** The intent that started PayFailedService, or null; other started services are passed over. */
    private Intent startedPayFailedService() {
        // Each call takes an intent off the queue, so services passed over here are gone for any
        // later look.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (new ComponentName(app, PayFailedService.class).equals(started.getComponent())) {
                return started;
            }
        }
        return null;
    }

    private boolean owned(String sku) throws Exception {
        return billing.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(sku);
    }

    /** A paid recharge whose notice cannot reach the server: it stays pending and the item owned. */
    private String payWhileServerUnreachable(int productId) throws Exception {
        billing.setPaid(true);
        recharge(productId);
        ShadowActivity.IntentSenderRequest screen = purchaseScreen();
        // The developer payload of the current pay info; the test server's isPaid is keyed by it.
        String order = Config.getInstance().getmPayInfo().getDeveloperPayload();
        // A socket bound to a free port and then closed leaves a port where nothing listens, so
        // the payment notice fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(TestHost.HOST_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        answer(screen);
        // Polls until the activity starts PayFailedService after the failed notice; once the field
        // is set, the check no longer touches the queue.
        waitFor(() -> payFailedService != null || (payFailedService = startedPayFailedService()) != null);
        // Points requests back at the test server, so that later resends can succeed.
        System.setProperty(TestHost.HOST_PROPERTY, server.host());
        // Exactly one notice is stored as failed, the item is not consumed, and the server has not
        // marked the order paid.
        assertEquals(1, PayInfoOrder.doGetNotifyFailed().size());
        assertTrue(owned("castle.item." + productId));
        assertFalse(server.isPaid(order));
        return order;
    }

    @Test
    public void paidRechargeNotifiesTheServerThenConsumes() throws Exception {
        billing.setPaid(true);
        recharge(1001);
        answer(purchaseScreen());
        String order = Config.getInstance().getmPayInfo().getDeveloperPayload();
        // The order request carries the product id as item_id, in string form.
        assertEquals("1001", TestHost.lastRequest("order.create").get("item_id"));
        // Waits for both the server's paid mark and exactly one consume log line for this SKU.
        waitFor(() -> server.isPaid(order) && logged("BillingServiceStandIn", "consumePurchase castle.item.1001") == 1);
        assertFalse(owned("castle.item.1001"));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
        waitForRequest("system.user_log_page", "page_name", "af_paystage_gift_two");
    }

    @Test
    public void unpaidRechargeShowsCannotPay() throws Exception {
        recharge(1001);
        answer(purchaseScreen());
        // The toast text is the cannot-pay title and the info string joined with no separator.
        assertEquals(app.getString(R.string.gm_cant_pay_title) + app.getString(R.string.gm_cant_pay_info),
                ShadowToast.getTextOfLatestToast());
        assertFalse(owned("castle.item.1001"));
    }

    @Test
    public void unavailableBillingStopsBeforeThePurchaseScreen() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(null, null);
        recharge(1001);
        // The order is still created on the server before the billing failure stops the purchase.
        waitForRequest("order.create", "item_id", "1001");
        waitFor(() -> logged("OverSeaGameActivity", "Problem setting up in-app billing") == 1);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void refusedOrderShowsTheServerErrortext() throws Exception {
        // The test server does not know this token, so it refuses the order, and the toast is
        // expected to show the server's error text.
        Config.getInstance().getmUser().setToken("unknown-token");
        engine.callNativeInterface("doRecharge", "{\"productName\":\"Gems\",\"price\":\"0.99\",\"extra\":\"x\","
                + "\"productId\":1001,\"payStage\":1}");
        waitFor(() -> "invalid token".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyOrderAnswerShowsOrderFailed() throws Exception {
        // An HTTP server on a free port that answers every path with 200 and, because the length
        // is -1, no body at all.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(200, -1); exchange.close(); });
        empty.start();
        System.setProperty(TestHost.HOST_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            recharge(1001);
            waitFor(() -> app.getString(R.string.gm_order_creat_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally, so that the port and thread are released even when the wait
            // times out.
            empty.stop(0);
        }
    }

    @Test
    public void refusedNoticeIsResentByPayFailedServiceUntilAccepted() throws Exception {
        String order = payWhileServerUnreachable(5001);
        // Built from the captured intent, because Robolectric only records started services;
        // startCommand uses flags 0 and startId 1.
        ServiceController<PayFailedService> service = Robolectric.buildService(PayFailedService.class, payFailedService)
                .create().startCommand(0, 1);
        // The service stops itself once the notice is accepted, so this wait covers the resend
        // loop.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(server.isPaid(order));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void ownedItemWithPendingNoticeIsRenotifiedThenConsumed() throws Exception {
        String firstOrder = payWhileServerUnreachable(6001);
        recharge(6001);
        waitFor(() -> app.getString(R.string.gm_pay_coming).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !owned("castle.item.6001"));
        assertTrue(server.isPaid(firstOrder));
        assertTrue(PayInfoOrder.doGetNotifyFailed().isEmpty());
    }

    @Test
    public void ownedItemWithNothingPendingIsConsumed() throws Exception {
        String firstOrder = payWhileServerUnreachable(12001);
        // Marking the stored notice as succeeded leaves nothing pending. The second recharge then
        // finds the item owned and consumes it without a notice, so the server stays unpaid for
        // the first order.
        PayNotify pending = PayInfoOrder.doGetNotifyFailed().get(0);
        PayInfoOrder.doNotifySucc(pending.getPurchaseData(), pending.getDataSignature());
        recharge(12001);
        waitFor(() -> !owned("castle.item.12001"));
        assertFalse(server.isPaid(firstOrder));
    }

    @Test
    public void needDeleteListsTheItemsMissingFromTheOtherList() {
        List<String> google = Arrays.asList("a", "b", "c");
        List<String> file = Arrays.asList("b", "d");
        // With google a,b,c and file b,d: the first call gives a and c, which are in google only,
        // and the second gives d, which is in file only.
        assertEquals(Arrays.asList("a", "c"), OverSeaGameActivity.needDeleteInGoogle(google, file));
        assertEquals(Arrays.asList("d"), OverSeaGameActivity.needDeleteInFile(google, file));
    }
}
