// Stand-in for the Facebook SDK's CallbackManager (not served here): the fragment hands it each
// activity result, and it passes the one of a log-in on to the callback that LoginManager
// registered for that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class CallbackManager {

    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, BiConsumer<Integer, Intent> callback) {
        callbacks.put(requestCode, callback);
    }

    /** False for a result that no callback was registered for. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.accept(resultCode, data);
        return true;
    }

    public static final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
