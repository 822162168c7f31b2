/*
 * Holds one contact's display name, two ID strings and a mutable selection flag that the list
 * adapter reads and toggles. The fields start as empty strings and false until the constructor
 * sets them.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

public class ContactItem {
    private String mDisplayName = "";
    private String mRawContactID = "";
    private String mContactID = "";
    private boolean mHasSelected = false;

    public ContactItem(String aDisplayName, String aRawContactID, String aContactID) {
        mDisplayName = aDisplayName;
        mRawContactID = aRawContactID;
        mContactID = aContactID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getRawContactID() {
        return mRawContactID;
    }

    public String getContactID() {
        return mContactID;
    }

    public boolean isSelected() {
        return mHasSelected;
    }

    public void setSelected(boolean aHasSelected) {
        mHasSelected = aHasSelected;
    }
}
