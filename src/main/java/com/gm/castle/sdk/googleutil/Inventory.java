package com.gm.castle.sdk.googleutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases Play reports as owned, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
