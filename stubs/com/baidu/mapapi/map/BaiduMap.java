/*
 * Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu Map SDK (not served; native code).
 * It keeps the markers, the map's centre and zoom and the shown info window as data; the
 * stand-in MapView draws them plainly. Moves happen at once, without animation.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mMapView;
    final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    LatLng mTarget = new LatLng(39.915, 116.404);
    float mZoom = 12f;
    InfoWindow mInfoWindow = null;
    OnMapClickListener mOnMapClickListener;
    OnMarkerClickListener mOnMarkerClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.mTarget != null) {
            mTarget = update.mTarget;
        }
        if (update.mZoom != null) {
            mZoom = update.mZoom;
        }
        mMapView.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
        mMapView.invalidate();
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
        mMapView.invalidate();
    }

    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindow = null;
        mMapView.invalidate();
    }
}
