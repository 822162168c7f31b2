/*
 * Carries the sync state of one contact: its ID, ETag, modified time and a delete flag. It also
 * holds album and photo IDs for a front and a rear image, which setImageInfo parses from a single
 * encoded string. Getters return whatever was last set, and mModifiedTime stays null until
 * setModifiedTime is called.
 */
package com.google.api.services.contact;

import com.google.gdata.data.DateTime;

public class ContactSyncInfo
{
    private String mContactID           = "" ;
    private String mContactETag         = "" ;
    private String mFrontAlbumID        = "" ;
    private String mFrontPhotoID        = "" ;
    private String mRearAlbumID         = "" ;
    private String mRearPhotoID         = "" ;
    private DateTime mModifiedTime      = null;
    private boolean mIsDelete           = false;

    public ContactSyncInfo() {
        mIsDelete = false;
    }

    public boolean getIsDelete() {
        return mIsDelete;
    }

    public void setIsDelete(boolean aIsDelete) {
        this.mIsDelete = aIsDelete;
    }

    public String getContactID() {
        return mContactID;
    }

    public String getContactETag() {
        return mContactETag;
    }

    /**
     * true selects the front ID, false the rear one; both are "" when no value has been parsed.
     */
    public String getAlbumID(boolean aIsFront) {
        return aIsFront? mFrontAlbumID : mRearAlbumID;
    }

    public String getPhotoID(boolean aIsFront) {
        return aIsFront? mFrontPhotoID : mRearPhotoID;
    }

    public DateTime getModifiedTime() {
        return mModifiedTime;
    }

    public void setContactID(String aContactID) {
        this.mContactID = aContactID;
    }

    public void setContactETag(String aETag) {
    	this.mContactETag = aETag;
    }

    /**
     * All four IDs are cleared first, so a null argument or a string with no known keys leaves
     * them all empty. For example, "&FAID=12*&FPID=34" sets front album "12" and front photo "34"
     * and leaves the rear IDs "".
     */
    public void setImageInfo(String aImageInfo) {
        this.mFrontAlbumID = "";
        this.mFrontPhotoID = "";
        this.mRearAlbumID = "";
        this.mRearPhotoID = "";

        if (aImageInfo == null) {
            return;
        }

        // The character class makes split treat '*' as a literal delimiter; a bare "*" would be an
        // invalid regex.
        String delims = "[*]";
        String[] tokens = aImageInfo.split(delims);

        for (String ptrToken : tokens) {
            if (ptrToken.startsWith("&FAID=" )) {
                // Because startsWith already matched, index is 0 and the value is everything after
                // the six-character key. If a key repeats, the later token overwrites the earlier
                // one.
                int index = ptrToken.indexOf("&FAID=");
                this.mFrontAlbumID = ptrToken.substring(index + 6);
            }
            else if (ptrToken.startsWith("&FPID=")) {
                int index = ptrToken.indexOf("&FPID=");
                this.mFrontPhotoID = ptrToken.substring(index + 6);
            }
            else if (ptrToken.startsWith("&BAID=")) {
                int index = ptrToken.indexOf("&BAID=");
                this.mRearAlbumID = ptrToken.substring(index + 6);
            }
            else if (ptrToken.startsWith("&BPID=")) {
                int index = ptrToken.indexOf("&BPID=");
                this.mRearPhotoID = ptrToken.substring(index + 6);
            }
        }
    }

    public void setModifiedTime(DateTime aDateTime) {
        this.mModifiedTime = aDateTime;
    }
};
