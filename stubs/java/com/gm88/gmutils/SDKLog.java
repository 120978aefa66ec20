// Stand-in for the maker's utility logger: forwards everything to android.util.Log.
package com.gm88.gmutils;

import android.util.Log;

public final class SDKLog {
    private SDKLog() {}
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
}
