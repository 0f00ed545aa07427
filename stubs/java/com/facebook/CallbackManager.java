/*
 * Stand-in for the Facebook SDK's CallbackManager: routes the activity results of the Facebook
 * screens (FacebookActivity) to the callbacks registered for their request codes.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** True when a callback is registered for the request code (it has been told the result). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (null == callback) return false;
        callback.onActivityResult(resultCode, data);
        return true;
    }

    /** Tells the callback a Facebook answer: no OK answer is a cancel, "error" an error, else success. */
    public static <T> void deliver(FacebookCallback<T> callback, int resultCode, Intent data, Function<Intent, T> success) {
        if (resultCode != Activity.RESULT_OK || null == data) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            String message = data.getStringExtra("error");
            callback.onError(data.getBooleanExtra("authorization", false)
                    ? new FacebookAuthorizationException(message) : new FacebookException(message));
        } else {
            callback.onSuccess(success.apply(data));
        }
    }
}
