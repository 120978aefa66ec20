// Stand-in for the Egret native runtime: no engine, it keeps the game URL and the registered
// interfaces and logs what the host sends. callNativeInterface lets a run or test act as the game.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces =
            new HashMap<String, INativePlayer.INativeInterface>();
    private String url;
    private FrameLayout root;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean ok = am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        Log.d(TAG, "checkGlEsVersion " + ok);
        return ok;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            Log.d(TAG, "initialize failed: empty url");
            return false;
        }
        Log.d(TAG, "initialize " + url);
        this.url = url;
        return true;
    }

    public String getUrl() { return url; }

    public FrameLayout getRootFrameLayout() {
        if (root == null) {
            // The Egret runtime's root layout holds the game's render view; here it holds only a
            // text view with the URL, which is taken once on the first call and stays empty if
            // initialize has not yet succeeded.
            root = new FrameLayout(context);
            TextView text = new TextView(context);
            text.setText(url == null ? "" : url);
            root.addView(text);
        }
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        Log.d(TAG, "setExternalInterface " + name);
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.d(TAG, "callExternalInterface " + name + " " + message);
    }

    /** Host-side hook: acts as the game calling the interface registered under name. */
    public void callNativeInterface(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        Log.d(TAG, "callNativeInterface " + name + " " + message + (callback == null ? " (none)" : ""));
        if (callback != null) callback.callback(message);
    }

    public void pause() { Log.d(TAG, "pause"); }
    public void resume() { Log.d(TAG, "resume"); }
}
