package com.google.api.services.model;

import com.google.gdata.data.contacts.ContactEntry;

/**
 * The result of creating or updating one Google contact: the entry the server sent back and how
 * the contact and its photo went.
 */
public final class PPContactEntry {
    public ContactEntry mContactEntry;
    public boolean mIsEmpty;
    public boolean mIsSuccessContact;
    // 0 means the photo went through or there was none.
    public int mIsSuccessPhoto;

    public PPContactEntry() {
        mContactEntry = null;
        mIsEmpty = false;
        mIsSuccessContact = false;
        mIsSuccessPhoto = 0;
    }
}
