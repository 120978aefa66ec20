// Stand-in for the Facebook SDK's CallbackManager: routes activity results by request code.
package com.facebook;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }

    /** Result handler the login / share stand-ins register under their request code. */
    interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

        public static void register(CallbackManager m, int requestCode, ResultHandler h) {
            if (m instanceof Impl) ((Impl) m).handlers.put(requestCode, h);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only this instance's handlers are tried; the Facebook SDK also falls back to
            // callbacks registered statically for the request code.
            ResultHandler h = handlers.get(requestCode);
            Log.d("CallbackManager", "onActivityResult " + requestCode + " " + resultCode + " handled=" + (h != null));
            if (h != null) h.onResult(resultCode, data);
            return h != null;
        }
    }
}
