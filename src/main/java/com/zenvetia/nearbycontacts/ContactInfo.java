/*
 * A serializable record for one contact in the nearby list: its ID, a provider code, optional
 * coordinates with their status, address and country text, three display lines and an image path.
 */
package com.zenvetia.nearbycontacts;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    public String mAddressString;
    public String mCountryCode;
    /**
     * ContactInfoAdapter reads this as kilometres and converts it to miles when needed. The
     * constructor does not set it, so it stays 0.0 until something assigns it.
     */
    protected double mDistance;
    public int mGeoPointStatus;
    public String mID;
    /**
     * Boxed, like mLongitude, so a contact without a position can carry null.
     */
    public Double mLatitude;
    public Double mLongitude;
    public int mServiceProvider;
    protected String mPrimaryText;
    protected String mSecondaryText;
    protected String mTertiaryText;
    protected String mImagePath;

    public ContactInfo(String aID, int aServiceProvider, Double aLatitude, Double aLongitude, int aGeoPointStatus, String aAddressString, String aCountryCode, String aPrimaryText, String aSecondaryText, String aTertiaryText, String aImagePath) {
        this.mID = aID;
        this.mServiceProvider = aServiceProvider;
        this.mLatitude = aLatitude;
        this.mLongitude = aLongitude;
        this.mGeoPointStatus = aGeoPointStatus;
        this.mAddressString = aAddressString;
        this.mCountryCode = aCountryCode;
        this.mPrimaryText = aPrimaryText;
        this.mSecondaryText = aSecondaryText;
        this.mTertiaryText = aTertiaryText;
        this.mImagePath = aImagePath;
    }
}
