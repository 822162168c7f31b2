/*
 * Plain data holder for one sync record, with fields for a contact and for a card's Picasa images.
 * Every instance starts with status and action 0, both flags false and empty image links.
 */
package com.google.api.services.model;

public final class SyncEntry {
    public int mStatus;
    public int mAction;
    public String mModifiedTime;

    // contacts
    public String mName;
    public String mLocalID;
    public String mGoogleID;
    public String mETag;
    public boolean mIsSystem = false;
    public String mOrgTime;

    // picasa
    public boolean mIsFound = false;
    public String mFrontETag;
    public String mRearETag;
    public String mPhotoETag;
    /**
     * Image links start as empty strings, not null, both here and in the constructor.
     */
    public String mFrontImageLink = "";
    public String mRearImageLink = "";

    public SyncEntry() {
        mStatus = 0;
        mAction = 0;
        mIsSystem = false;
        mIsFound = false;
        mFrontImageLink = "";
        mRearImageLink = "";
    }
}
