/*
 * Holds one address as a single string plus a status code that starts at 0. The string is either
 * taken as given or built from parts by MapManager.normalizeAddressString.
 */
package com.zenvetia.mapmanager.model;

import com.zenvetia.mapmanager.MapManager;

public class MapAddress {
    public String mFullAddress;
    public int mStatus;

    public MapAddress(String aFullAddress) {
        this.mStatus = 0;
        this.mFullAddress = aFullAddress;
    }

    public MapAddress(String aStreet, String aCity, String aState, String aZip, String aCountryCode) {
        this.mStatus = 0;
        this.mFullAddress = MapManager.normalizeAddressString(aStreet, aCity, aState, aZip, aCountryCode);
    }
}
