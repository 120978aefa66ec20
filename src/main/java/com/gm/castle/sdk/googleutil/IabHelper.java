/*
 * Wraps the Play in-app billing service, API version 3, for one-time in-app items. startSetup must
 * bind and report success before any other call, because the other methods use the bound service
 * directly. Setup checks, inventory queries and consumes run on one background thread and post
 * their results to the main thread. The purchase flow instead starts Play's screen from an
 * activity and ends only when the host forwards onActivityResult to handleActivityResult. One
 * flag, taken by flagStartAsync and released by flagEndAsync, lets a single operation run at a
 * time. dispose unbinds the service and stops the background thread.
 */
package com.gm.castle.sdk.googleutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.gm88.gmutils.SDKLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * In-app billing over the Play billing service (API version 3). The service calls of setup,
 * inventory and consume run on a background thread and their listeners are called on the main
 * thread. Purchases are not checked against the public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Play response codes used here; 0 is the only success value, as IabResult.isSuccess checks.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * These codes come from this helper itself rather than from Play; being negative keeps them
     * apart from Play's own codes in an IabResult.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Passed to every service call; ITEM_TYPE_INAPP restricts each call to one-time in-app items,
     * so subscriptions are never queried.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    /**
     * Carries results of the background work back to the main thread before listeners see them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so the blocking service calls of setup, inventory and consume run one after
     * another, never in parallel.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private boolean mDebugLog = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Name of the running operation, or null when idle; only the synchronized flag methods change
     * it.
     */
    private String mAsyncOperation;
    /**
     * Set only once a purchase screen has been launched, so handleActivityResult can match the
     * request code and deliver the result to this listener once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an operation starts while another one has not finished.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's key from the Play console; purchases are not verified with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the service binding is not tied to one
        // activity.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the Play billing service and checks that it sells in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Kept in a field so dispose can unbind this exact connection.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // With no usable service interface the listener is told at once on the
                // connection's thread, without going through the executor.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                final String packageName = mContext.getPackageName();
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        IabResult result;
                        try {
                            // A blocking call into Play's process, so it runs on the executor and
                            // not on the main thread.
                            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                            // Play's code is kept in the result, so a caller can tell 3 (billing
                            // unavailable) from other failures; only 0 is success.
                            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                    ? "Setup successful." : "Error checking for billing v3 support.");
                        } catch (RemoteException e) {
                            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                        }
                        postSetupResult(listener, result);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared when Play's process goes away; while still bound, a reconnection runs
                // onServiceConnected again, which repeats the support check and calls the listener
                // again.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, so it binds only the Play Store's billing
        // service, as Android requires for bindService.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // A failed bind leaves nothing to undo, so the field is cleared and dispose will not
            // try to unbind.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void postSetupResult(final OnIabSetupFinishedListener listener, final IabResult result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Lists the in-app items Play reports as owned into an Inventory keyed by SKU. The flag is
     * taken before the task is queued and released on the main thread just before the listener
     * runs.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final String packageName = mContext.getPackageName();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The null continuation token asks for the first page of results; no
                    // continuation token in the reply is read.
                    Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    if (response != BILLING_RESPONSE_RESULT_OK || dataList == null) {
                        // A reply of 0 with no data list becomes -1002, because a bare 0 would
                        // read as success; any other code, such as 3, is passed on unchanged.
                        result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                                "Error refreshing inventory (querying owned items).");
                    } else {
                        // One entry that is not valid JSON ends the loop and fails the whole
                        // query, while the inventory given to the listener keeps the entries
                        // parsed before it.
                        for (String data : dataList) {
                            inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data));
                        }
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is released before the callback, so the listener can start
                        // consumeAsync or another query from inside it.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        });
    }

    /**
     * Asks Play for the buy intent of sku and starts its purchase screen for result. A refused
     * buy, such as 7 for an item still owned, goes straight to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Unlike the other operations, the flag stays taken after a normal return;
        // handleActivityResult or one of the error paths below releases it.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            // Runs on the caller's thread, so this blocking service call happens there.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                SDKLog.e(TAG, "Unable to buy item, Error response: " + response);
                flagEndAsync();
                // A refused buy reaches the listener synchronously, before this method returns,
                // with a null purchase.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after a valid buy intent, so a refused buy leaves nothing for
            // handleActivityResult to match.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Play's answer comes back to act's onActivityResult under requestCode; the empty
            // fill-in intent and zero flags change nothing in the pending intent.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Each failure path releases the flag itself, since no result will reach
            // handleActivityResult.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the purchase screen's result. Returns false when the result is not for the purchase
     * flow this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one arriving after the listener was used or
        // disposed, is left for the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared before any callback, so a repeated result is ignored
        // and the listener may start a new purchase at once.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing code counts as 0, so resultCode and the purchase data alone then decide the
        // outcome.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        logDebug("Purchase result " + resultCode + " response " + responseCode);
        // Case order: RESULT_OK with code 0 and data is success; RESULT_OK with any other code,
        // say 1, passes that code on; RESULT_CANCELED becomes -1005 whatever its code; any other
        // resultCode becomes -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Asks Play to consume a purchase by its token so its SKU can be bought again; the flag is
     * released on the main thread before the listener runs.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final String packageName = mContext.getPackageName();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // Purchase reads the token with optString, which gives an empty string when the
                // key is absent, so this check reports it without calling the service.
                if (token.isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, packageName, token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }

    /**
     * Unbinds the service. The helper is not usable afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Unbinds only when a bind succeeded; shutting down the executor lets queued tasks finish
        // but accepts no new ones.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
        mExecutor.shutdown();
    }

    /**
     * Synchronized so two threads cannot both pass the check; a second start while one runs throws
     * instead of waiting.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears whatever operation is running, and does nothing harmful when none is.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            SDKLog.d(TAG, msg);
        }
    }
}
