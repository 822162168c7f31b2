/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android API
 * (play-services-maps 17 is built on AndroidX, older ones are not served; no map tiles are
 * reachable anyway). It keeps the markers, the camera position and the open info window as data;
 * the stand-in MapView draws them plainly.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    CameraPosition mCameraPosition = new CameraPosition.Builder().build();
    Marker mInfoWindowMarker = null;
    OnMarkerClickListener mOnMarkerClickListener;
    OnInfoWindowClickListener mOnInfoWindowClickListener;
    InfoWindowAdapter mInfoWindowAdapter;
    private int mNextMarkerId = 0;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Moves the camera at once (there is no animation).
     */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
        mMapView.refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + (mNextMarkerId++), options);
        mMarkers.add(marker);
        mMapView.refresh();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mMapView.refresh();
    }

    /**
     * Stand-in only: called by Marker.showInfoWindow.
     */
    public void showInfoWindow(Marker marker) {
        if (mMarkers.contains(marker)) {
            mInfoWindowMarker = marker;
            mMapView.refresh();
        }
    }
}
