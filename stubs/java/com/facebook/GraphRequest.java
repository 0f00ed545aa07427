/*
 * Stand-in for the Facebook SDK's GraphRequest: a Graph API request answered by the Facebook stand-in
 * (FacebookActivity.graph) on a worker thread, with the callback run on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    /**
     * Returns nothing here, whereas the Facebook SDK's executeAsync returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final GraphResponse response = new GraphResponse(FacebookActivity.graph(token, method, path, parameters));
                main.post(new Runnable() {
                    public void run() {
                        if (null != callback) callback.onCompleted(response);
                    }
                });
            }
        }.start();
    }
}
