/*
 * Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu Map SDK (not served): a new
 * centre or a new zoom for the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng mTarget;
    final Float mZoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
