// Stand-in for the maker's utility helpers: logs request parameters and builds query URLs.
package com.gm88.gmutils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class UCommUtil {
    private static final String TAG = "UCommUtil";

    private UCommUtil() {}

    public static void testMapInfo(Map<String, String> params) {
        Log.d(TAG, "params " + params);
    }

    public static String buildUrl(String url, Map<String, String> params) {
        return url + "?" + encode(params);
    }

    /** k=v&k2=v2, URL-encoded in UTF-8; null values become empty. */
    public static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=');
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
        return sb.toString();
    }
}
