/*
 * Declares, as protected abstract methods, what each map service backend must supply. These are
 * key setup, initialising with a listener for the result, uninitialising against the Application,
 * geocoding one address given as text or as a MapAddress, geocoding a list under a query count
 * limit, and looking up a country code for coordinates.
 */
package com.zenvetia.mapmanager;

import android.app.Application;
import android.content.Context;

import com.zenvetia.mapmanager.model.MapAddress;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.util.ArrayList;

/**
 * A map service (Google Maps or Baidu Maps) as MapManager uses it.
 */
public abstract class MapBase {

    protected abstract boolean setKey(String... aKeys);

    protected abstract boolean initialize(Application aApplication, MapInitListener aListener);

    protected abstract boolean uninitialize(Application aApplication);

    protected abstract MapGeoPoint getGeoPoint(String aAddressString);

    protected abstract MapGeoPoint getGeoPoint(MapAddress aAddress);

    protected abstract ArrayList<MapGeoPoint> getGeoPointList(ArrayList<MapAddress> aAddressList, int aQueryCountLimit);

    protected abstract String getCountryCode(Context aContext, double aLatitude, double aLongitude);
}
