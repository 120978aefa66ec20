/*
 * Stores the pending notices as one JSON array string under a single key in a private
 * SharedPreferences file. The file is reached through Config's Context, so Config must hold a
 * Context before any call. Every public method is static synchronized on the class and works as a
 * whole-list read, change and rewrite: doPaySucc appends, doNotifySucc drops matches, and
 * doGetNotifyFailed parses a fresh list on each call.
 */
package com.gm.castle.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.googleutil.Purchase;
import com.gm.castle.sdk.model.PayNotify;
import com.gm88.gmutils.SDKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persisted list of Google purchases whose notice to the server is still pending.
 */
public class PayInfoOrder {
    private static final String TAG = PayInfoOrder.class.getName();
    private static final String PREFS = "gm_pay_notify";
    private static final String KEY = "notify_failed";

    /**
     * Records a purchase that Google reported paid, before the server is notified.
     */
    public static synchronized void doPaySucc(int responseCode, String purchaseData, String dataSignature,
                                              String purchaseId, Purchase purchase) {
        SDKLog.d(TAG, "doPaySucc " + purchaseId + " " + purchase);
        // Nothing checks for an existing entry, so recording the same purchase twice stores two
        // entries.
        List<PayNotify> list = doGetNotifyFailed();
        PayNotify payNotify = new PayNotify();
        payNotify.setResponseCode(responseCode);
        payNotify.setPurchaseData(purchaseData);
        payNotify.setDataSignature(dataSignature);
        // Only purchaseId is kept from the purchase; the Purchase object is logged, not stored.
        payNotify.setPurchaseId(purchaseId);
        list.add(payNotify);
        save(list);
    }

    /**
     * A missing key reads as "[]" and gives an empty list. A parse error stops the loop, so
     * entries before the bad item are returned and the rest are dropped; for example, a bad second
     * item out of three yields a list of one.
     */
    public static synchronized List<PayNotify> doGetNotifyFailed() {
        List<PayNotify> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PayNotify payNotify = new PayNotify();
                payNotify.setPurchaseId(item.getString("purchaseId"));
                payNotify.setResponseCode(item.getInt("responseCode"));
                payNotify.setPurchaseData(item.getString("purchaseData"));
                payNotify.setDataSignature(item.getString("dataSignature"));
                list.add(payNotify);
            }
        } catch (JSONException e) {
            SDKLog.e(TAG, "doGetNotifyFailed error...", e);
        }
        return list;
    }

    /**
     * The position of the first pending notice of purchaseId, or -1 when there is none.
     */
    public static synchronized int dogetNotifyFailedPosition(String purchaseId) {
        List<PayNotify> list = doGetNotifyFailed();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPurchaseId().equals(purchaseId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the notice that the server has accepted.
     */
    public static synchronized void doNotifySucc(String purchaseData, String dataSignature) {
        List<PayNotify> list = doGetNotifyFailed();
        // Walking backward means remove(i) only shifts entries already checked. Every match is
        // removed, so [A, B, A] minus A leaves [B].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getPurchaseData().equals(purchaseData)
                    && list.get(i).getDataSignature().equals(dataSignature)) {
                list.remove(i);
            }
        }
        // Rewritten even when nothing matched.
        save(list);
    }

    private static SharedPreferences prefs() {
        return Config.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(List<PayNotify> list) {
        JSONArray array = new JSONArray();
        try {
            for (PayNotify payNotify : list) {
                JSONObject item = new JSONObject();
                item.put("purchaseId", payNotify.getPurchaseId());
                item.put("responseCode", payNotify.getResponseCode());
                item.put("purchaseData", payNotify.getPurchaseData());
                item.put("dataSignature", payNotify.getDataSignature());
                array.put(item);
            }
        } catch (JSONException e) {
            // After a put failure, the items added so far are still saved below.
            SDKLog.e(TAG, "save error...", e);
        }
        // commit() writes before returning and runs inside the caller's class lock, so the next
        // read sees the new array.
        prefs().edit().putString(KEY, array.toString()).commit();
    }
}
