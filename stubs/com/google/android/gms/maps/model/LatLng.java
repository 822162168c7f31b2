/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of the Google Maps Android API
 * (play-services-maps, which is built on AndroidX and so cannot be used with the support library).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = longitude;
    }
}
