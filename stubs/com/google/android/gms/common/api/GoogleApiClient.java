/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services (the
 * connection to the device program, which this host lacks). The stand-in services are part of the
 * app, so connect() always succeeds: the callbacks' onConnected runs next on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * Only the connection flags and the added callbacks are kept here; onConnectionSuspended is never
 * called, whereas the real client calls it when its Play services connection drops.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final ArrayList<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        // The connection never fails, so the listener is never called.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The Api is ignored here; the real builder records it, and its build() fails when none
         * was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final ArrayList<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsConnecting = false;
    private boolean mIsConnected = false;

    private GoogleApiClient(Context context, ArrayList<ConnectionCallbacks> callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mIsConnecting || mIsConnected) {
            return;
        }
        mIsConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsConnecting) {
                    return;
                }
                mIsConnecting = false;
                mIsConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mIsConnecting = false;
        mIsConnected = false;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
