/*
 * Stand-in for Google Play services' GoogleApiClient with the calls the Google plugin makes. A
 * client built with enableAutoManage connects itself at build(); it keeps the options each API
 * was added with. As in Play services, an activity manages one client (id 0) until stopAutoManage.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final Map<FragmentActivity, GoogleApiClient> sManaged = new WeakHashMap<>();
    private final Map<Api<?>, Object> mApis;
    private boolean mConnected;

    private GoogleApiClient(Map<Api<?>, Object> apis, boolean connected) {
        mApis = apis;
        mConnected = connected;
    }

    /** The options the API was added with, or null if it was not added. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (sManaged.get(activity) != this)
            throw new IllegalStateException("Called stopAutoManage but automatic lifecycle management is not enabled.");
        sManaged.remove(activity);
        mConnected = false;
    }

    public static final class Builder {
        private final Map<Api<?>, Object> mApis = new HashMap<>();
        private FragmentActivity mAutoManage;

        public Builder(Context context) {
        }

        /**
         * The listener is kept nowhere and never called, unlike Play services, which reports an
         * auto-connect failure to it.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mAutoManage = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            if (null != mAutoManage && sManaged.containsKey(mAutoManage))
                throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
            // An auto-managed client is connected at once here; Play services connects it when the
            // activity starts.
            GoogleApiClient client = new GoogleApiClient(mApis, null != mAutoManage);
            if (null != mAutoManage) sManaged.put(mAutoManage, client);
            return client;
        }
    }
}
