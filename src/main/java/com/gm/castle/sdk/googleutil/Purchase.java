/*
 * Parses Play's purchase data JSON once, in the constructor, and keeps the product id, developer
 * payload and purchase token alongside the raw text. A missing key becomes an empty string through
 * optString. Text that is not a JSON object throws JSONException, which IabHelper turns into a
 * bad-response result.
 */
package com.gm.castle.sdk.googleutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play returns it: the purchase data JSON.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
