/*
 * Sends map operations to one of two provider singletons, chosen by a static provider code, so
 * callers have one entry point whichever provider is used. Call setServiceProvider first: until
 * the code is 1 or 2, getServiceInstance returns null, and every method that depends on a provider
 * returns false or null without calling one. The provider is looked up again on each call, so
 * changing the code switches all later calls. Navigation turns two points into a view intent.
 * normalizeAddressString passes address parts to a native routine and returns its output as text.
 */
package com.zenvetia.mapmanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.mapmanager.model.MapAddress;
import com.zenvetia.mapmanager.model.MapGeoPoint;
import com.zenvetia.mapmanager.model.MapInitListener;

import java.util.ArrayList;

public class MapManager {
    private static final String TAG = MapManager.class.getSimpleName();

    // 0: undefined, 1: Google Maps, 2: Baidu Maps
    protected static int mServiceProvider = 0;
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static MapManager mInstance = new MapManager();

    private MapManager() {
    }

    public static MapManager getInstance() {
        return mInstance;
    }

    public static void setServiceProvider(int serviceProvider) {
        mServiceProvider = serviceProvider;
    }

    public static int getServiceProvider() {
        return mServiceProvider;
    }

    /**
     * Resolves the provider from the current code each time it is called. It returns null for any
     * other code, and the callers below test for that before delegating.
     */
    protected MapBase getServiceInstance() {
        MapBase serviceInstance = null;

        switch (mServiceProvider) {
            case 1:
                serviceInstance = GoogleMaps.getInstance();
                break;
            case 2:
                serviceInstance = BaiduMaps.getInstance();
                break;
            default:
                serviceInstance = null;
                break;
        }
        return serviceInstance;
    }

    public boolean setKey(String... values) {
        // Short-circuit evaluation means the provider's setKey runs only when a provider exists.
        return getServiceInstance() != null && getServiceInstance().setKey(values);
    }

    public boolean initialize(Application aApplication, MapInitListener aListener) {
        // A null application or listener gives false without the provider being called.
        return getServiceInstance() != null && aApplication != null && aListener != null && getServiceInstance().initialize(aApplication, aListener);
    }

    public boolean uninitialize(Application aApplication) {
        return getServiceInstance() != null && aApplication != null && getServiceInstance().uninitialize(aApplication);
    }

    public MapGeoPoint getGeoPoint(String aAddressString) {
        // A null address string is turned into an empty string before delegation. The MapAddress
        // overload below instead returns null for null input.
        return getServiceInstance() != null ? getServiceInstance().getGeoPoint(MapUtil.filterNull(aAddressString)) : null;
    }

    public MapGeoPoint getGeoPoint(MapAddress aAddress) {
        return getServiceInstance() != null && aAddress != null ? getServiceInstance().getGeoPoint(aAddress) : null;
    }

    public ArrayList<MapGeoPoint> getGeoPointList(ArrayList<MapAddress> aAddressList, int aQueryCountLimit) {
        // Null or empty lists and limits below 1 return null, so the provider gets at least one
        // address and a positive limit.
        return getServiceInstance() != null && aAddressList != null && aAddressList.size() > 0 && aQueryCountLimit >= 1 ? getServiceInstance().getGeoPointList(aAddressList, aQueryCountLimit) : null;
    }

    public String getCountryCode(Context aContext, double aLatitude, double aLongitude) {
        return getServiceInstance() != null ? getServiceInstance().getCountryCode(aContext, aLatitude, aLongitude) : null;
    }

    public boolean startNavigation(Activity activity, MapGeoPoint originPoint, MapGeoPoint destinationPoint) {
        // Delegates with empty origin and destination names.
        return startNavigation(activity, originPoint, destinationPoint, "", "");
    }

    public boolean startNavigation(Activity activity, MapGeoPoint originPoint, MapGeoPoint destinationPoint, String strOriName, String strDesName) {
        boolean result = true;
        // A missing provider, activity or point makes the call return false without starting
        // anything.
        if (getServiceInstance() != null && activity != null && originPoint != null && destinationPoint != null) {
            switch (mServiceProvider) {
                case 1: {
                    // For provider 1 the points become the saddr and daddr query parameters. For
                    // example, an origin of 25.03, 121.56 gives saddr=25.03,121.56.
                    String strOri = "saddr=" + originPoint.mLatitude + "," + originPoint.mLongitude;
                    String strDes = "daddr=" + destinationPoint.mLatitude + "," + destinationPoint.mLongitude;
                    String strUrl = "http://maps.google.com/maps?" + strOri + "&" + strDes;
                    // ACTION_VIEW with the URL lets the system choose which app handles the route.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                    activity.startActivity(intent);
                    break;
                }

                case 2: {
                    Log.d(TAG, "openBaiduMapBikeNavi end");
                    break;
                }

                default:
                    // Provider codes other than 1 and 2 report failure.
                    result = false;
                    break;
            }
        } else
            result = false;
        return result;
    }

    // Normalizes the address parts through the native address converter.
    public static String normalizeAddressString(String aStreet, String aCity, String aState, String aZip, String aCountryCode) {
        // Adds up the lengths of the non-empty parts. Null or empty parts stay as null arrays and
        // add nothing.
        int lengthOfAddressString = 0;
        char[] charArrayStreet = null;

        if (aStreet != null && aStreet.length() > 0) {
            lengthOfAddressString += aStreet.length();
            charArrayStreet = aStreet.toCharArray();
        }

        char[] charArrayCity = null;

        if (aCity != null && aCity.length() > 0) {
            lengthOfAddressString += aCity.length();
            charArrayCity = aCity.toCharArray();
        }

        char[] charArrayState = null;

        if (aState != null && aState.length() > 0) {
            lengthOfAddressString += aState.length();
            charArrayState = aState.toCharArray();
        }

        char[] charArrayZip = null;

        if (aZip != null && aZip.length() > 0) {
            lengthOfAddressString += aZip.length();
            charArrayZip = aZip.toCharArray();
        }

        // Holds two code characters plus a zero terminator. With no country code it keeps the
        // default zero chars.
        char[] charArrayCountryCode = new char[3];

        if (aCountryCode != null && aCountryCode.length() > 0) {
            charArrayCountryCode[0] = aCountryCode.charAt(0);
            charArrayCountryCode[1] = aCountryCode.charAt(1);
            charArrayCountryCode[2] = 0;
        }

        // The output buffer is twice the combined input length. For example, street 10, city 5,
        // state 2 and zip 5 give 22 and a 44-char buffer. With every part empty, its length is
        // zero.
        char[] charArrayAddress = new char[lengthOfAddressString * 2];

        int returnCode = JNISDK_ADDR.GoogleMapAddress(charArrayStreet, charArrayCity, charArrayState, charArrayZip, charArrayCountryCode, charArrayAddress);
        String normalizedAddressString = "";

        // A negative return code gives an empty string. Otherwise trim strips the unused zero
        // chars at the ends, because trim removes every char at or below a space.
        if (returnCode >= 0) {
            normalizedAddressString = String.valueOf(charArrayAddress).trim();
        }
        return normalizedAddressString;
    }
}
