/*
 * Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not served). Fixes
 * come from the device's LocationManager: on start the last known fix (if any) is delivered, then
 * each update from the network provider and, when the option opens GPS (or asks for device
 * sensors), the GPS provider, at the option's scan span. Listeners are called on the main thread.
 * Without location permission no fix is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mIsStarted = false;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    // The device's providers that the option asks for.
    private ArrayList<String> providers() {
        ArrayList<String> providers = new ArrayList<String>();
        if (mOption.mLocationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (mOption.mOpenGps || mOption.mLocationMode == LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.retainAll(mLocationManager.getAllProviders());
        return providers;
    }

    public void start() {
        if (mIsStarted || mLocationManager == null) {
            return;
        }
        mIsStarted = true;
        try {
            for (String provider : providers()) {
                mLocationManager.requestLocationUpdates(provider, Math.max(0, mOption.mScanSpan), 0, mLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
        requestLocation();
    }

    public void stop() {
        if (!mIsStarted) {
            return;
        }
        mIsStarted = false;
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Asks for a fix: the newest last known one is delivered if the client is started; later
     * fixes come with the updates.
     */
    public int requestLocation() {
        if (!mIsStarted) {
            return 1;
        }
        try {
            Location last = null;
            for (String provider : providers()) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
        return 0;
    }

    private void deliver(final Location location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsStarted) {
                    return;
                }
                BDLocation bdLocation = new BDLocation(location);
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
    }
}
