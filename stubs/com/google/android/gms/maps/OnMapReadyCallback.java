/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps Android API
 * (play-services-maps is built on AndroidX).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
