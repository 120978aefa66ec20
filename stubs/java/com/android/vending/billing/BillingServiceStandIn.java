// Stand-in for Google Play's billing service (a billing service is not rebuilt). It answers
// unpaid: nothing is owned, and the buy intent carries no purchase, so the purchase screen comes
// back cancelled with no data. Only a test's own call to setPaid(true) makes it answer paid: the
// buy intent then carries RESPONSE_CODE 0, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, and the
// item stays owned until consumed. Buying an owned item answers 7; consuming an unknown token 8.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "BillingServiceStandIn";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private boolean paid;
    private int orderCount;
    /** Purchase data of the owned items, by SKU. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + type);
        // Only "inapp" is supported here; Play also answers OK for "subs" on API version 3.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku + " payload " + developerPayload + " paid " + paid);
        Bundle answer = new Bundle();
        if (owned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return answer;
        }
        int number = ++orderCount;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE");
        screen.putExtra("sku", sku);
        if (paid) {
            try {
                JSONObject data = new JSONObject();
                data.put("orderId", "GPA.STANDIN-" + number);
                data.put("packageName", packageName);
                data.put("productId", sku);
                data.put("developerPayload", developerPayload);
                data.put("purchaseToken", UUID.randomUUID().toString());
                data.put("purchaseState", 0);
                String json = data.toString();
                // The signature is a Base64 SHA-256 digest of the purchase JSON, not a signature
                // made with Play's private key, so checking it against a public key fails.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
                owned.put(sku, json);
                screen.putExtra("RESPONSE_CODE", OK);
                screen.putExtra("INAPP_PURCHASE_DATA", json);
                screen.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(digest, Base64.NO_WRAP));
            } catch (Exception e) {
                answer.putInt("RESPONSE_CODE", ERROR);
                return answer;
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, number, screen,
                PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Log.i(TAG, "getPurchases owned " + owned.keySet());
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        // Unlike Play, no INAPP_DATA_SIGNATURE_LIST or continuation token is returned, and type
        // and continuationToken are ignored, so every owned SKU comes back in one page.
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException {
        for (Map.Entry<String, String> item : owned.entrySet()) {
            String token;
            try {
                token = new JSONObject(item.getValue()).getString("purchaseToken");
            } catch (JSONException e) {
                throw new RemoteException(e.toString());
            }
            if (token.equals(purchaseToken)) {
                owned.remove(item.getKey());
                Log.i(TAG, "consumePurchase " + item.getKey());
                return OK;
            }
        }
        Log.i(TAG, "consumePurchase unknown token " + purchaseToken);
        return ITEM_NOT_OWNED;
    }
}
