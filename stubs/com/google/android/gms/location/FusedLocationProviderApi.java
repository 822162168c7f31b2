/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services
 * (the fused location of the device program, which this host lacks). Fixes come from the device's
 * LocationManager, as the Baidu location stand-in reads them: the newest last known fix (if any)
 * at once, then each update of the network provider and, for high accuracy, the GPS provider.
 * Listeners are called on the main thread. Without location permission no fix is delivered.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public class FusedLocationProviderApi {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<LocationListener, android.location.LocationListener> mUpdates =
            new HashMap<LocationListener, android.location.LocationListener>();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        final android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        mUpdates.put(listener, updates);

        LocationManager manager = locationManager(client);
        ArrayList<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.retainAll(manager.getAllProviders());
        try {
            Location last = null;
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                final Location fix = last;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpdates.get(listener) == updates) {
                            listener.onLocationChanged(fix);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener updates = mUpdates.remove(listener);
        if (updates != null) {
            locationManager(client).removeUpdates(updates);
        }
    }
}
