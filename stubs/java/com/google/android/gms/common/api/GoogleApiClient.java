/*
 * Stand-in for Google Play services' GoogleApiClient with the calls the Google plugin makes. A
 * client built with enableAutoManage connects itself at build(); it keeps the options each API
 * was added with.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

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

    public static final class Builder {
        private final Map<Api<?>, Object> mApis = new HashMap<>();
        private boolean mAutoManage;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mAutoManage = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis, mAutoManage);
        }
    }
}
