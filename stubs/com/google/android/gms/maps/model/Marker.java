/*
 * Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps Android API
 * (play-services-maps is built on AndroidX): a marker kept as data by the stand-in GoogleMap.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final String mId;
    private final MarkerOptions mOptions;

    /**
     * Stand-in only: made by GoogleMap.addMarker.
     */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        mMap = map;
        mId = id;
        mOptions = options;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    /**
     * Stand-in only: the marker's image, for the stand-in MapView.
     */
    public BitmapDescriptor getIcon() {
        return mOptions.mIcon;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
