/*
 * Stand-in for com.baidu.mapapi.map.Marker of the Baidu Map SDK (not served).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final MarkerOptions mOptions;

    Marker(MarkerOptions options) {
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public int getZIndex() {
        return mOptions.mZIndex;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }
}
