/*
 * Stand-in for com.google.android.gms.location.LocationListener of Google Play services: receives
 * the fixes of FusedLocationProviderApi.requestLocationUpdates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
