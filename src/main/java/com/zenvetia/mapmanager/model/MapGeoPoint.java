/*
 * Holds a latitude/longitude pair and a status code. The coordinates are nullable Doubles, so the
 * no-argument constructor can leave both null to mean no position is known.
 */
package com.zenvetia.mapmanager.model;

public class MapGeoPoint {
    public Double mLatitude;
    public Double mLongitude;
    public int mStatus;

    public MapGeoPoint() {
        this.mStatus = 0;
        this.mLatitude = null;
        this.mLongitude = null;
    }

    public MapGeoPoint(double aLatitude, double aLongitude) {
        this.mStatus = 0;
        this.mLatitude = Double.valueOf(aLatitude);
        this.mLongitude = Double.valueOf(aLongitude);
    }
}
