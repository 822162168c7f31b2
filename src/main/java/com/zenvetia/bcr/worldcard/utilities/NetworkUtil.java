package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvetia.mapmanager.MapUtil;

/**
 * Connectivity checks on the active network.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context aContext) {
        NetworkInfo info = getActiveNetworkInfo(aContext);
        return info != null && info.isConnected();
    }

    /**
     * True when there is an active network that is available (it may still be connecting).
     */
    public static boolean isAvailable(Context aContext) {
        NetworkInfo info = getActiveNetworkInfo(aContext);
        return info != null && info.isAvailable();
    }

    /**
     * The type name of the active network, such as "WIFI" or "MOBILE", or "NONE" without one.
     */
    public static String getNetworkTypeName(Context aContext) {
        NetworkInfo info = getActiveNetworkInfo(aContext);
        return info != null ? info.getTypeName() : "NONE";
    }

    /**
     * True if Wi-Fi, mobile or Ethernet is connected.
     */
    public static boolean isWifiOrMobileConnected(Context aContext) {
        return MapUtil.isWifiOrMobileConnected(aContext);
    }
}
