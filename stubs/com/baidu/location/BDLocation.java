/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not served): a fix made
 * from an android.location.Location. Coordinates are the device's own (WGS-84, not converted to
 * BD-09); there is no address, description or POI list.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location mLocation;

    BDLocation(Location location) {
        mLocation = location;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mLocation.getTime()));
    }

    /**
     * Only 61 (GPS provider) or 161 comes back in this stub, unlike the Baidu SDK, which also
     * reports failures such as 62, 63 or 167.
     */
    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(mLocation.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public float getRadius() {
        return mLocation.getAccuracy();
    }

    public float getSpeed() {
        return mLocation.getSpeed();
    }

    public int getSatelliteNumber() {
        return (mLocation.getExtras() != null) ? mLocation.getExtras().getInt("satellites", 0) : 0;
    }

    public double getAltitude() {
        return mLocation.getAltitude();
    }

    public float getDirection() {
        return mLocation.getBearing();
    }

    /**
     * Always null in this stub, even where the Baidu SDK would give an address.
     */
    public String getAddrStr() {
        return null;
    }

    public int getOperators() {
        return 0;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }
}
