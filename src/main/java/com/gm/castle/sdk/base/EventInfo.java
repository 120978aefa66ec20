package com.gm.castle.sdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer event names of the pay stages that have no event of their own in
 * OverSeaGameActivity, keyed by product id.
 */
public class EventInfo {

    public static Map<Integer, String> getMap() {
        Map<Integer, String> map = new HashMap<>();
        map.put(2001, "af_paystage_gift_five");
        map.put(3001, "af_paystage_gift_six");
        map.put(4001, "af_paystage_gift_seven");
        return map;
    }
}
