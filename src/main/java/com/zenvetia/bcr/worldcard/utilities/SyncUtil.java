/*
 * Converts contacts between the app's CardModel and the Google contact ContactInfo objects, and
 * decides how each sync entry should be handled. doSyncStatus and isModifyContact compare a local
 * SyncEntry with its Google counterpart by ETag and modified time, and set status, action or a
 * modified flag. convertToCardModel and convertToContactInfo are mirror mappings: each field kind
 * lives in a fixed slot of mNormalizedFields, and each CardFieldModel.mData position holds the
 * same part in both directions. Custom field names travel with a "[udN]" suffix, and hidden fields
 * carry a '*'-separated "&KEY=value" string that getHideField builds and parserHideFieldInfo
 * reads. saveUrl and the two parseLink overloads download card images and pull album, photo and
 * user IDs out of a link.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.util.Log;

import com.google.api.services.contact.ContactAddressInfo;
import com.google.api.services.contact.ContactCustom;
import com.google.api.services.contact.ContactDateTimeInfo;
import com.google.api.services.contact.ContactEmailInfo;
import com.google.api.services.contact.ContactHideField;
import com.google.api.services.contact.ContactImInfo;
import com.google.api.services.contact.ContactInfo;
import com.google.api.services.contact.ContactNameInfo;
import com.google.api.services.contact.ContactOrganizationInfo;
import com.google.api.services.contact.ContactPhoneInfo;
import com.google.api.services.contact.ContactUrlInfo;
import com.google.api.services.model.SyncEntry;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.gdata.data.DateTime;
import com.google.gdata.util.ServiceException;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.WCXF;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Holds no fields, so calls share no state; every method except getCustomFieldOrder is static.
 */
public class SyncUtil {
    /**
     * Updates aLocalEntry.mStatus from the ETags and modified times of both entries, then derives
     * aLocalEntry.mAction from the new status; aGoogleEntry is only read.
     */
    public static void doSyncStatus(SyncEntry aLocalEntry, SyncEntry aGoogleEntry) {
        // A local entry whose status is not 1 and that has no ETag always gets status 2, whatever
        // the times say.
        if (aLocalEntry.mStatus != 1 && (aLocalEntry.mETag == null || aLocalEntry.mETag.length() == 0)) {
            aLocalEntry.mStatus = 2;
        } else if (aLocalEntry.mStatus != 1 && aLocalEntry.mETag.compareTo(aGoogleEntry.mETag) == 0) {
            aLocalEntry.mStatus = 0;
        } else if (aLocalEntry.mStatus == 1) {
            if (aLocalEntry.mModifiedTime == null || aLocalEntry.mModifiedTime.length() == 0) {
                aLocalEntry.mStatus = 2;
            } else if (aGoogleEntry.mModifiedTime == null || aGoogleEntry.mModifiedTime.length() == 0) {
                aLocalEntry.mStatus = 1;
            } else {
                long getLocalModifiedTime = DateTimeUtil.convertDateToLong(aLocalEntry.mModifiedTime);
                long getGoogleModifiedTime = DateTimeUtil.convertDateToLong(aGoogleEntry.mModifiedTime);

                // The helper returns only 2 or 0, and 0 leaves the status unchanged, so status 1
                // becomes 2 only when the Google time is later.
                int getStatus = doSyncStatus(getLocalModifiedTime, getGoogleModifiedTime);

                if (getStatus != 0)
                    aLocalEntry.mStatus = getStatus;
            }
        } else {
            // Reached when the status is not 1 and the ETags differ; the status moves to 2 only if
            // the Google time is later, otherwise it keeps its current value.
            long getLocalModifiedTime = DateTimeUtil.convertDateToLong(aLocalEntry.mModifiedTime);
            long getGoogleModifiedTime = DateTimeUtil.convertDateToLong(aGoogleEntry.mModifiedTime);

            int getStatus = doSyncStatus(getLocalModifiedTime, getGoogleModifiedTime);

            if (getStatus != 0)
                aLocalEntry.mStatus = getStatus;
        }

        // Action is set after the status is final. Status 2 takes action 3 when the Google entry's
        // action is 3 and action 1 otherwise. Status 1 takes action 1 unless its action is already
        // 3. Any other status leaves the action as it was.
        if (aLocalEntry.mStatus == 2) {
            if (aGoogleEntry.mAction != 3) {
                aLocalEntry.mAction = 1;
            } else {
                aLocalEntry.mAction = 3;
            }
        } else if (aLocalEntry.mStatus == 1) {
            if (aLocalEntry.mAction != 3) {
                aLocalEntry.mAction = 1;
            }
        }
    }

    // Returns 2 when the Google copy is newer than the local one, otherwise 0.
    private static int doSyncStatus(long aLocalDate, long aGoogleDate) {
        // A zero on either side makes the helper return 0, so the caller keeps its status when a
        // time could not be turned into a number.
        if (aLocalDate != 0 && aGoogleDate != 0) {
            if (aLocalDate < aGoogleDate) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Returns true when at least ten whole days lie between the two dates, treating the converted
     * values as milliseconds.
     */
    public static boolean isCalculateMaxDays(String aLastDate, String aNowDate) {
        long getLastDate = DateTimeUtil.convertDateToLong(aLastDate);
        long getNowDate = DateTimeUtil.convertDateToLong(aNowDate);

        // Integer division drops part days: a gap of 9.9 days gives 9 and returns false, while
        // exactly 10 days gives 10 and returns true. If the last date is later than now, the
        // result is negative and the method returns false.
        long getDate = (getNowDate - getLastDate) / 86400000L;

        return (getDate >= 10) ? true : false;
    }

    /**
     * Builds a new CardModel from a Google ContactInfo. It fills the display fields first, then
     * group memberships, then one CardFieldModel per value in fixed mNormalizedFields slots: 0
     * names, 1 phones, 2 emails, 3 organizations, 4 addresses, 5 URLs, 6 IMs, 7 birthday, 8 other
     * dates, 9 nickname, 10 company SN, 11 note, 12 custom, 15 hidden. Each field's mCardID is the
     * model's mID, so the ID has to be fixed before any field is made.
     */
    public static CardModel convertToCardModel(Context aContext, ContactInfo aContactInfo, ArrayList<SyncEntry> aGroupTable) {
        CardModel getModel = new CardModel();
        // Reuses the card ID stored in the contact so a synced card keeps its identity, and
        // creates a fresh 10-character unique ID only when none is stored.
        if ((aContactInfo.getCardID() != null) && (aContactInfo.getCardID().length() > 0)) {
            getModel.mID = aContactInfo.getCardID();
        } else {
            getModel.mID = CardModelManager.createUniqueID(10);
        }

        // The two recognition languages are stored as strings; getHideField writes these same
        // strings back out as FLANG and RLANG.
        getModel.mFrontRecognizedLang = String.valueOf(aContactInfo.getRecogLang(true));
        getModel.mRearRecognizedLang = String.valueOf(aContactInfo.getRecogLang(false));

        if (aContactInfo.getCreateTime() != null)
            getModel.mCreatedTime = aContactInfo.getCreateTime().toString();

        if (aContactInfo.getModifiedTime() != null)
            getModel.mModifiedTime = aContactInfo.getModifiedTime().toString();

        // The display name, first and last name come from the first name entry only; any later
        // name entries appear only in slot 0 below.
        if (!aContactInfo.getNameFields().isEmpty()) {
            getModel.mFirstName = aContactInfo.getNameFields().get(0).mFirst;
            getModel.mLastName = aContactInfo.getNameFields().get(0).mLast;
            getModel.mDisplayName = aContactInfo.getNameFields().get(0).getFullName(0);

            if ((getModel.mFirstName != null) && (getModel.mFirstName.length() > 0)) {
                // 65535 is passed as the phonetic character when the first phonetic reading is
                // missing or empty, and the section title comes from WCXF.doPhoneticSection with
                // the name's first character.
                char getPhonetic = 65535;

                if ((aContactInfo.getNameFields().get(0).mFirstPhonetic != null )
                        && (aContactInfo.getNameFields().get(0).mFirstPhonetic.length() > 0))
                    getPhonetic = aContactInfo.getNameFields().get(0).mFirstPhonetic.charAt(0);

                getModel.mFirstNameSectionTitle = WCXF.doPhoneticSection(aContext, getModel.mFirstName.charAt(0), getPhonetic);
            }

            if ((getModel.mLastName != null) && (getModel.mLastName.length() > 0)) {
                char getPhonetic = 65535;

                if ((aContactInfo.getNameFields().get(0).mLastPhonetic != null )
                        && (aContactInfo.getNameFields().get(0).mLastPhonetic.length() > 0))
                    getPhonetic = aContactInfo.getNameFields().get(0).mLastPhonetic.charAt(0);

                getModel.mLastNameSectionTitle = WCXF.doPhoneticSection(aContext, getModel.mLastName.charAt(0), getPhonetic);
            }
        }

        if (!aContactInfo.getContactOrganizationInfo().isEmpty()) {
            getModel.mDisplayCompany = aContactInfo.getContactOrganizationInfo().get(0).mCompany;

            if ((getModel.mDisplayCompany != null) && (getModel.mDisplayCompany.length() > 0)) {
                char getPhonetic = 65535;

                if ((aContactInfo.getContactOrganizationInfo().get(0).mCompanyPhonetic != null )
                        && (aContactInfo.getContactOrganizationInfo().get(0).mCompanyPhonetic.length() > 0))
                    getPhonetic = aContactInfo.getContactOrganizationInfo().get(0).mCompanyPhonetic.charAt(0);

                getModel.mCompanySectionTitle = WCXF.doPhoneticSection(aContext, getModel.mDisplayCompany.charAt(0), getPhonetic);
            }
        }

        // Each Google group ID on the contact is looked up in aGroupTable by mGoogleID. IDs with
        // no match are dropped, and a null table skips groups altogether.
        if ((aContactInfo.getGroupMembership() != null) && (aGroupTable != null) && (!aContactInfo.getGroupMembership().isEmpty())) {
            for (String ptrInfo : aContactInfo.getGroupMembership()) {
                for (SyncEntry ptrGroup : aGroupTable) {
                    if ((ptrGroup.mGoogleID != null) && (ptrGroup.mGoogleID.equals(ptrInfo))) {
                        GroupModel object = new GroupModel();
                        // mLocalID must hold a decimal integer; any other text makes
                        // Integer.valueOf throw NumberFormatException and aborts the whole
                        // conversion.
                        object.mID = Integer.valueOf(ptrGroup.mLocalID);
                        object.mNameExt = ptrGroup.mName;

                        getModel.mGroups.add(object);
                        // Stops at the first matching table row, so duplicate Google IDs in the
                        // table yield one group per membership.
                        break;
                    }
                }
            }
        }

        // Slot 0 uses mData positions 0 prefix, 1 first, 2 middle, 3 last, 4 suffix, 5 first
        // phonetic and 7 last phonetic; position 6 is left unset. convertToContactInfo reads the
        // same positions back.
        if (!aContactInfo.getNameFields().isEmpty()) {
            for (ContactNameInfo ptrInfo : aContactInfo.getNameFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 4;
                object.mType = 1;

                object.mData[0] = ptrInfo.mPrefix;
                object.mData[1] = ptrInfo.mFirst;
                object.mData[2] = ptrInfo.mMiddle;
                object.mData[3] = ptrInfo.mLast;
                object.mData[4] = ptrInfo.mSuffix;
                object.mData[5] = ptrInfo.mFirstPhonetic;
                object.mData[7] = ptrInfo.mLastPhonetic;

                // The field's display value is the combined first, middle and last name from
                // CardModelManager; prefix, suffix and phonetics are kept only in mData.
                object.mValue = CardModelManager.getCombinedFullName(aContext, ptrInfo.mFirst, ptrInfo.mMiddle, ptrInfo.mLast);

                getModel.mNormalizedFields.get(0).add(object);
            }
        }

        // Only one nickname field is made, in slot 9, and getNickName is expected to return a
        // non-null string because isEmpty is called on it directly.
        if (!aContactInfo.getNickName().isEmpty()) {
            CardFieldModel object = new CardFieldModel();
            object.mCardID = getModel.mID;
            object.mValueType = 1;
            object.mType = 105;

            object.mValue = aContactInfo.getNickName();

            getModel.mNormalizedFields.get(9).add(object);
        }

        // Organization mData uses positions 1 company, 2 company phonetic, 4 department and 6 job
        // title, and each is filled only when non-empty, so a blank part stays at its default.
        if (!aContactInfo.getContactOrganizationInfo().isEmpty()) {
            for (ContactOrganizationInfo ptrInfo : aContactInfo.getContactOrganizationInfo()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 4;
                object.mType = 100;

                if ((ptrInfo.mCompany != null) && (ptrInfo.mCompany.length() > 0))
                    object.mData[1] = ptrInfo.mCompany;

                if ((ptrInfo.mCompanyPhonetic != null) && (ptrInfo.mCompanyPhonetic.length() > 0))
                    object.mData[2] = ptrInfo.mCompanyPhonetic;

                if ((ptrInfo.mDepartment != null) && (ptrInfo.mDepartment.length() > 0))
                    object.mData[4] = ptrInfo.mDepartment;

                if ((ptrInfo.mJobTitle != null) && (ptrInfo.mJobTitle.length() > 0))
                    object.mData[6] = ptrInfo.mJobTitle;

                getModel.mNormalizedFields.get(3).add(object);
            }
        }

        // Address mData holds street, city, region, post code, country name, country code, GPS and
        // format in positions 0 to 7, and the address type goes into mSubtype.
        if (!aContactInfo.getAddressFields().isEmpty()) {
            for (ContactAddressInfo ptrInfo : aContactInfo.getAddressFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 4;
                object.mType = 3;
                object.mSubtype = ptrInfo.mType;

                object.mData[0] = ptrInfo.mStreet;
                object.mData[1] = ptrInfo.mCity;
                object.mData[2] = ptrInfo.mRegion;
                object.mData[3] = ptrInfo.mPostCode;
                object.mData[4] = ptrInfo.mCountryName;
                object.mData[5] = ptrInfo.mCountryCode;
                object.mData[6] = ptrInfo.mGPS;
                object.mData[7] = ptrInfo.mFormat;

                // The format string is parsed to pass an int to getCombinedFullAddress, with -1
                // when it is absent. For example "2" becomes 2, and non-numeric text makes
                // Integer.valueOf throw.
                int getFormat = -1;
                if ((ptrInfo.mFormat != null) && (ptrInfo.mFormat.length() > 0))
                    getFormat = Integer.valueOf(ptrInfo.mFormat);

                object.mValue = CardModelManager.getCombinedFullAddress(ptrInfo.mStreet, ptrInfo.mCity, ptrInfo.mRegion, ptrInfo.mPostCode,
                        ptrInfo.mCountryName, ptrInfo.mCountryCode, getFormat, true);

                getModel.mNormalizedFields.get(4).add(object);
            }
        }

        // Emails, phones, IMs and URLs share one pattern: the raw value goes into mValue and the
        // Google type into mSubtype, with no mData, in slots 2, 1, 6 and 5.
        if (!aContactInfo.getEmailFields().isEmpty()) {
            for (ContactEmailInfo ptrInfo : aContactInfo.getEmailFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 7;
                object.mSubtype = ptrInfo.mType;

                object.mValue = ptrInfo.mValue;

                getModel.mNormalizedFields.get(2).add(object);
            }
        }

        if (!aContactInfo.getPhoneFields().isEmpty()) {
            for (ContactPhoneInfo ptrInfo : aContactInfo.getPhoneFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 6;
                object.mSubtype = ptrInfo.mType;

                object.mValue = ptrInfo.mValue;

                getModel.mNormalizedFields.get(1).add(object);
            }
        }

        if (!aContactInfo.getIMFields().isEmpty()) {
            for (ContactImInfo ptrInfo : aContactInfo.getIMFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 9;
                object.mSubtype = ptrInfo.mType;

                object.mValue = ptrInfo.mValue;

                getModel.mNormalizedFields.get(6).add(object);
            }
        }

        if (!aContactInfo.getUrlFields().isEmpty()) {
            for (ContactUrlInfo ptrInfo : aContactInfo.getUrlFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 8;
                object.mSubtype = ptrInfo.mType;

                object.mValue = ptrInfo.mValue;

                getModel.mNormalizedFields.get(5).add(object);
            }
        }

        // Dates other than the birthday go to slot 8 as the DateTime's toString text;
        // convertToContactInfo parses that text back with DateTimeUtil.
        if (!aContactInfo.getDateTimeFields().isEmpty()) {
            for (ContactDateTimeInfo ptrInfo : aContactInfo.getDateTimeFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 10;
                object.mSubtype = ptrInfo.mType;

                object.mValue = ptrInfo.mValue.toString();

                getModel.mNormalizedFields.get(8).add(object);
            }
        }

        // The birthday is added to slot 7 only when its DateTime value is nonzero. getBirthday and
        // its mValue are dereferenced without a null check, so the contact must always supply
        // both.
        ContactDateTimeInfo getBirthday = aContactInfo.getBirthday();
        if (getBirthday.mValue.getValue() != 0) {
            CardFieldModel object = new CardFieldModel();
            object.mCardID = getModel.mID;
            object.mValueType = 1;
            object.mType = 104;

            object.mValue = getBirthday.mValue.toString();

            getModel.mNormalizedFields.get(7).add(object);
        }

        // The company SN and the note each produce at most one field, and only when non-empty, in
        // slots 10 and 11.
        if ((aContactInfo.getCompanySN() != null) && (aContactInfo.getCompanySN().length() > 0)) {
            CardFieldModel object = new CardFieldModel();
            object.mCardID = getModel.mID;
            object.mValueType = 1;
            object.mType = 14;

            object.mValue = aContactInfo.getCompanySN();

            getModel.mNormalizedFields.get(10).add(object);
        }

        if ((aContactInfo.getNote() != null) && (aContactInfo.getNote().length() > 0)) {
            CardFieldModel object = new CardFieldModel();
            object.mCardID = getModel.mID;
            object.mValueType = 1;
            object.mType = 11;

            object.mValue = aContactInfo.getNote();

            getModel.mNormalizedFields.get(11).add(object);
        }

        // Custom fields go to slot 12. The stored label is the Google name with its "[udN]" marker
        // and everything after it removed.
        if ((aContactInfo.getCustomFields() != null) && (aContactInfo.getCustomFields().size() > 0)) {
            for (ContactCustom ptr : aContactInfo.getCustomFields()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 101;

                object.mValue = ptr.mValue;

                // For example the name "Hobby[ud3]" gives the label "Hobby", while a name with no
                // marker gives an empty label.
                object.mData[0] = getCustomFieldLabel(ptr.mName);
                getModel.mNormalizedFields.get(12).add(object);
            }
        }

        // Hidden fields go to slot 15 with the raw name as label, so "[ppext1]" and "[ppext2]"
        // names survive the round trip unchanged.
        if ((aContactInfo.getHideField() != null) && (aContactInfo.getHideField().size() > 0)) {
            for (ContactHideField ptr : aContactInfo.getHideField()) {
                CardFieldModel object = new CardFieldModel();
                object.mCardID = getModel.mID;
                object.mValueType = 1;
                object.mType = 102;

                object.mValue = ptr.mValue;

                object.mData[0] = ptr.mName;
                Log.d("ZenveTia", "getHideField label= " + object.mData[0]);
                Log.d("ZenveTia", "getHideField object.mValue= " + object.mValue);
                Log.d("ZenveTia", "getHideField ptr.mName= " + ptr.mName);
                // Only a "[ppext1]" field, in any letter case, is passed to the contact's
                // parserHideFieldInfo during this conversion; other hidden fields are only copied.
                if (object.mData[0].equalsIgnoreCase("[ppext1]")) {
                    aContactInfo.parserHideFieldInfo(object.mValue);
                }

                getModel.mNormalizedFields.get(15).add(object);
            }
        }

        return getModel;
    }

    /**
     * Maps the first "[udN]" marker found in the text to N from 1 to 16, and returns -1 for null,
     * empty or unmarked text.
     */
    private int getCustomFieldOrder(String aValue) {
        int index = -1;

        if (aValue == null || aValue.length() == 0)
            return index;

        // Markers are tried from 1 to 16, so text holding both "[ud2]" and "[ud1]" yields 1. The
        // closing bracket keeps "[ud1]" from matching inside "[ud10]".
        if (aValue.contains("[ud1]")) {
            index = 1;
        } else if (aValue.contains("[ud2]")) {
            index = 2;
        } else if (aValue.contains("[ud3]")) {
            index = 3;
        } else if (aValue.contains("[ud4]")) {
            index = 4;
        } else if (aValue.contains("[ud5]")) {
            index = 5;
        } else if (aValue.contains("[ud6]")) {
            index = 6;
        } else if (aValue.contains("[ud7]")) {
            index = 7;
        } else if (aValue.contains("[ud8]")) {
            index = 8;
        } else if (aValue.contains("[ud9]")) {
            index = 9;
        } else if (aValue.contains("[ud10]")) {
            index = 10;
        } else if (aValue.contains("[ud11]")) {
            index = 11;
        } else if (aValue.contains("[ud12]")) {
            index = 12;
        } else if (aValue.contains("[ud13]")) {
            index = 13;
        } else if (aValue.contains("[ud14]")) {
            index = 14;
        } else if (aValue.contains("[ud15]")) {
            index = 15;
        } else if (aValue.contains("[ud16]")) {
            index = 16;
        }

        return index;
    }

    /**
     * Returns the text in front of the first "[udN]" marker found, trying N from 1 to 16 in order.
     * It returns an empty string for null, empty or unmarked input.
     */
    private static String getCustomFieldLabel(String aValue) {
        String getLabel = "";

        if (aValue == null || aValue.length() == 0)
            return getLabel;

        // Example: "Pet[ud12]" fails the checks for 1 through 11, matches "[ud12]" at index 3, and
        // returns "Pet".
        int index = aValue.indexOf("[ud1]");
        if (index != -1) {
            getLabel = aValue.substring(0, index);
            return getLabel;
        } else {
            index = aValue.indexOf("[ud2]");

            if (index != -1) {
                getLabel = aValue.substring(0, index);
                return getLabel;
            } else {
                index = aValue.indexOf("[ud3]");

                if (index != -1) {
                    getLabel = aValue.substring(0, index);
                    return getLabel;
                } else {
                    index = aValue.indexOf("[ud4]");

                    if (index != -1) {
                        getLabel = aValue.substring(0, index);
                        return getLabel;
                    } else {
                        index = aValue.indexOf("[ud5]");

                        if (index != -1) {
                            getLabel = aValue.substring(0, index);
                            return getLabel;
                        } else {
                            index = aValue.indexOf("[ud6]");

                            if (index != -1) {
                                getLabel = aValue.substring(0, index);
                                return getLabel;
                            } else {
                                index = aValue.indexOf("[ud7]");

                                if (index != -1) {
                                    getLabel = aValue.substring(0, index);
                                    return getLabel;
                                } else {
                                    index = aValue.indexOf("[ud8]");

                                    if (index != -1) {
                                        getLabel = aValue.substring(0, index);
                                        return getLabel;
                                    } else {
                                        index = aValue.indexOf("[ud9]");

                                        if (index != -1) {
                                            getLabel = aValue.substring(0, index);
                                            return getLabel;
                                        } else {
                                            index = aValue.indexOf("[ud10]");

                                            if (index != -1) {
                                                getLabel = aValue.substring(0, index);
                                                return getLabel;
                                            } else {
                                                index = aValue.indexOf("[ud11]");

                                                if (index != -1) {
                                                    getLabel = aValue.substring(0, index);
                                                    return getLabel;
                                                } else {
                                                    index = aValue.indexOf("[ud12]");

                                                    if (index != -1) {
                                                        getLabel = aValue.substring(0, index);
                                                        return getLabel;
                                                    } else {
                                                        index = aValue.indexOf("[ud13]");

                                                        if (index != -1) {
                                                            getLabel = aValue.substring(0, index);
                                                            return getLabel;
                                                        } else {
                                                            index = aValue.indexOf("[ud14]");

                                                            if (index != -1) {
                                                                getLabel = aValue.substring(0, index);
                                                                return getLabel;
                                                            } else {
                                                                index = aValue.indexOf("[ud15]");

                                                                if (index != -1) {
                                                                    getLabel = aValue.substring(0, index);
                                                                    return getLabel;
                                                                } else {
                                                                    index = aValue.indexOf("[ud16]");

                                                                    if (index != -1) {
                                                                        getLabel = aValue.substring(0, index);
                                                                        return getLabel;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no marker is present, so an unmarked custom name turns into an empty
        // label.
        return getLabel;
    }

    /**
     * Downloads aURL into the file aFileName and returns whether the whole copy finished. Failures
     * are logged and reported as false, not thrown.
     */
    public static boolean saveUrl(final String aFileName, final String aURL)
            throws ServiceException, IOException {
        BufferedInputStream input = null;
        FileOutputStream output = null;

        try {
            URLConnection getConnection = new URL(aURL).openConnection();

            // A 30-second connect timeout and a 120-second read timeout keep a stalled download
            // from blocking the sync indefinitely; a timeout counts as failure.
            getConnection.setConnectTimeout(30000);
            getConnection.setReadTimeout(120000);

            input = new BufferedInputStream(getConnection.getInputStream());
        } catch (Exception e) {
            Log.i("ZenveTia", "saveUrl Exception = " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        // Any failure while opening the connection has already returned false, so both streams are
        // opened only after the source is reachable.
        if (input == null)
            return false;

        boolean isSuccess = false;

        try {
            output = new FileOutputStream(aFileName);

            byte data[] = new byte[4096];
            int count;
            // Copies in 4096-byte chunks until read returns -1 at end of stream, and sets
            // isSuccess only after the last chunk is written.
            while ((count = input.read(data, 0, 4096)) > 0) {
                output.write(data, 0, count);
            }

            isSuccess = true;
        } catch (Exception e) {
            Log.i("ZenveTia", "saveUrl Exception = " + e.getMessage());
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // Each stream is closed in its own try so that a failure closing the input still lets
            // the output be closed.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Splits the photo entry's self link and records the album and photo IDs as the front or rear
     * card image, plus a photo page link built from the photo and user IDs. A null entry leaves
     * aInfo untouched.
     */
    public static void parseLink(PhotoEntry aEntry, ContactInfo aInfo, boolean aIsFront) {
        if (aEntry != null) {
            String getPhotoID = null;
            String getAlbumID = null;
            String getUserID = null;
            String getLink = aEntry.getSelfLink();

            // Splitting on '/' and '?' makes each ID the token after its keyword. For example
            // "user/U/albumid/A/photoid/P" gives user U, album A and photo P.
            String pattern = "[/?]";
            Pattern splitter = Pattern.compile(pattern);
            String[] tokens = splitter.split(getLink);
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].equals("user"))
                    getUserID = tokens[i + 1];
                else if (tokens[i].equals("albumid"))
                    getAlbumID = tokens[i + 1];
                else if (tokens[i].equals("photoid"))
                    getPhotoID = tokens[i + 1];
            }

            // IDs are stored even when a keyword was absent, in which case that ID is null.
            if (aIsFront)
                aInfo.setFrontCardImageID(getAlbumID, getPhotoID);
            else
                aInfo.setRearCardImageID(getAlbumID, getPhotoID);

            String getImageLink = "https://plus.google.com/photos?pid=" + getPhotoID + "&oid=" + getUserID;
            aInfo.setImageLink(getImageLink, aIsFront);
        }
    }

    /**
     * Same token scan as the PhotoEntry overload, but taking a raw link string. The image IDs and
     * the photo page link are set only when at least one keyword was found.
     */
    public static void parseLink(String aSelfLink, ContactInfo aInfo, boolean aIsFront) {
        if (aSelfLink != null) {
            String getPhotoID = null;
            String getAlbumID = null;
            String getUserID = null;

            String pattern = "[/?]";
            Pattern splitter = Pattern.compile(pattern);
            String[] tokens = splitter.split(aSelfLink);

            boolean isFound = false;
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].equals("user")) {
                    getUserID = tokens[i + 1];
                    isFound = true;
                } else if (tokens[i].equals("albumid")) {
                    getAlbumID = tokens[i + 1];
                    isFound = true;
                } else if (tokens[i].equals("photoid")) {
                    getPhotoID = tokens[i + 1];
                    isFound = true;
                }
            }

            // isFound becomes true if any of the three keywords appears, so a link with only
            // "user" still sets the IDs, with null album and photo values.
            if (isFound) {
                if (aIsFront)
                    aInfo.setFrontCardImageID(getAlbumID, getPhotoID);
                else
                    aInfo.setRearCardImageID(getAlbumID, getPhotoID);

                String getImageLink = "https://plus.google.com/photos?pid=" + getPhotoID + "&oid=" + getUserID;
                aInfo.setImageLink(getImageLink, aIsFront);
            } else if ((aSelfLink != null) && (aSelfLink.length() > 0) && (aSelfLink.contains("drive.google.com"))) {
                aInfo.setImageLink(aSelfLink, aIsFront);
            }
        }
    }

    /**
     * Decides whether the local contact counts as modified against the Google entry's mOrgTime
     * rather than its mModifiedTime.
     */
    public static boolean isModifyContact(SyncEntry aLocalEntry, SyncEntry aGoogleEntry) {
        boolean isModified = false;

        if (aLocalEntry.mModifiedTime == null || aLocalEntry.mModifiedTime.length() == 0) {
            isModified = true;

        } else {
            long getLocalModifiedTime = DateTimeUtil.convertDateToLong(aLocalEntry.mModifiedTime);

            // With a local time present but no Google mOrgTime, the contact is treated as
            // unmodified.
            if (aGoogleEntry.mOrgTime == null || aGoogleEntry.mOrgTime.length() == 0) {
                isModified = false;

            } else {
                long getGoogleModifiedTime = DateTimeUtil.convertDateToLong(aGoogleEntry.mOrgTime);

                // Only a strictly later local time gives false: equal times, or a local time
                // earlier than the Google one, give true.
                if (getLocalModifiedTime > getGoogleModifiedTime)
                    isModified = false;
                else
                    isModified = true;
            }
        }

        return isModified;
    }

    /**
     * Builds a ContactInfo from a CardModel, the reverse of convertToCardModel. It reads each
     * mNormalizedFields slot back with the same mData positions and caps how many values of each
     * kind are sent. Group IDs are mapped through aGroupTable, and image files on disk decide the
     * logo and whether the image links are cleared.
     */
    public static ContactInfo convertToContactInfo(Context aContext, CardModel aCardModel, ArrayList<SyncEntry> aGroupTable) {
        ContactInfo getContactInfo = new ContactInfo();
        getContactInfo.setCardID(aCardModel.mID);

        // The first pattern sets no time zone, so its time is read in the device's default zone.
        // The quoted 'Z' in the fallback is matched as a literal letter, and its time is read as
        // UTC. If both patterns fail, no modified time is sent.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date getModifiedDate = null;
        try {
            getModifiedDate = sdf.parse(aCardModel.mModifiedTime);
        } catch (ParseException e) {
            e.printStackTrace();

            // Fall back to the UTC format, e.g. 2012-09-11T21:04:54Z
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                getModifiedDate = sdf.parse(aCardModel.mModifiedTime);
            } catch (ParseException e2) {
                e2.printStackTrace();

                Log.i("ZenveTia", "e2.getMessage()=" + e2.getMessage());
            }
        }
        Log.i("ZenveTia", "getModifiedDate=" + getModifiedDate);
        if (getModifiedDate != null) {
            DateTime getModifiedDateTime = new DateTime(getModifiedDate);
            getContactInfo.setModifiedTime(getModifiedDateTime);
        }

        Log.i("ZenveTia", "aCardModel.mGroups=" + aCardModel.mGroups);
        Log.i("ZenveTia", "aGroupTable=" + aGroupTable);

        // Local group IDs become Google group IDs through the first matching row of aGroupTable;
        // groups with no row are not sent.
        for (GroupModel ptrGroup : aCardModel.mGroups) {
            Log.i("ZenveTia", "ptrGroup.mID=" + ptrGroup.mID);

            // Built-in groups are not synced as memberships
            if ((ptrGroup.mID == 100) || (ptrGroup.mID == 3) || (ptrGroup.mID == 2))
                continue;

            for (SyncEntry ptrEntry : aGroupTable) {
                Log.i("ZenveTia", "ptrEntry.mLocalID=" + ptrEntry.mLocalID);

                // Every table row's mLocalID is parsed while scanning, so a non-numeric ID throws
                // even when an earlier row would have matched a later group.
                int getEntryGroupID = Integer.valueOf(ptrEntry.mLocalID);
                Log.i("ZenveTia", "getEntryGroupID=" + getEntryGroupID);
                if (ptrGroup.mID == getEntryGroupID) {
                    getContactInfo.addGroupMembership(ptrEntry.mGoogleID);
                    break;
                }
            }
        }

        // The profile image is sent as the contact logo only when the file exists. An IOException
        // from setLogo is logged and the conversion goes on without a logo.
        String getFileName = ImageManager.getProfileImagePath(aCardModel.mID);

        File ptrFile = new File(getFileName);
        if ((ptrFile != null) && (ptrFile.exists())) {
            try {
                getContactInfo.setLogo(aContext, getFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // When the local front or rear card image file is missing, its image link is set to an
        // empty string, so a removed image does not keep an old link.
        String getFrontImagePath = ImageManager.getCardImagePath(aCardModel.mID, true);
        File ptrFile1 = new File(getFrontImagePath);

        if ((ptrFile1 != null) && (!ptrFile1.exists()))
            getContactInfo.setImageLink("", true);

        String getRearImagePath = ImageManager.getCardImagePath(aCardModel.mID, false);
        File ptrFile2 = new File(getRearImagePath);

        if ((ptrFile2 != null) && (!ptrFile2.exists()))
            getContactInfo.setImageLink("", false);

        // The counters cap each kind: 6 organizations, 4 names, 6 addresses, 16 phones, 6 emails,
        // 6 URLs, 10 IMs, 4 dates, 1 birthday, 1 note, 1 company SN and 16 custom fields. Values
        // beyond a cap are skipped without notice, in list order.
        int nOrganizationCount = 0;
        int nNameCount = 0;
        int nAddressCount = 0;
        int nPhoneCount = 0;
        int nEmailCount = 0;
        int nWebCount = 0;
        int nIMCount = 0;
        int nDateCount = 0;
        int nBirthdayCount = 0;
        int nNoteCount = 0;
        int nUnifiedBusinessNumber = 0;
        int nUserDefineNumber = 0;

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(3)) {
            if (nOrganizationCount < 6) {
                ContactOrganizationInfo getOrg = new ContactOrganizationInfo();
                getOrg.mCompany = ptrField.mData[1];
                getOrg.mCompanyPhonetic = ptrField.mData[2];
                getOrg.mDepartment = ptrField.mData[4];
                getOrg.mJobTitle = ptrField.mData[6];

                getContactInfo.addOrganizationFields(getOrg);

                nOrganizationCount++;
            }
        }

        // These flags let only the first "[ppext1]" and the first "[ppext2]" hidden field through
        // in the slot 15 loop.
        boolean hasHideField1 = false;
        boolean hasHideField2 = false;
        // Reads the same mData positions that convertToCardModel writes, so a name survives the
        // round trip, with position 6 ignored.
        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(0)) {
            if (nNameCount < 4) {
                ContactNameInfo getName = new ContactNameInfo();
                getName.mFirst = ptrField.mData[1];
                getName.mFirstPhonetic = ptrField.mData[5];
                getName.mLast = ptrField.mData[3];
                getName.mLastPhonetic = ptrField.mData[7];
                getName.mMiddle = ptrField.mData[2];
                getName.mPrefix = ptrField.mData[0];
                getName.mSuffix = ptrField.mData[4];

                getContactInfo.addNameFields(getName);

                nNameCount++;
            }
        }

        // setNickName is called once for each non-empty value in slot 9, in list order; no counter
        // limits it.
        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(9)) {
            if ((ptrField.mValue != null) && (ptrField.mValue.length() > 0))
                getContactInfo.setNickName(ptrField.mValue);
        }

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(4)) {
            if (nAddressCount < 6) {
                ContactAddressInfo getAddress = new ContactAddressInfo();
                getAddress.mStreet = ptrField.mData[0];
                getAddress.mCity = ptrField.mData[1];
                getAddress.mRegion = ptrField.mData[2];
                getAddress.mPostCode = ptrField.mData[3];
                getAddress.mCountryName = ptrField.mData[4];
                getAddress.mCountryCode = ptrField.mData[5];
                getAddress.mGPS = ptrField.mData[6];
                getAddress.mFormat = ptrField.mData[7];
                getAddress.mType = ptrField.mSubtype;

                getContactInfo.addAddressFields(getAddress);

                nAddressCount++;
            }
        }

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(1)) {
            if (nPhoneCount < 16) {
                ContactPhoneInfo getPhone = new ContactPhoneInfo();
                getPhone.mValue = ptrField.mValue;
                getPhone.mType = ptrField.mSubtype;

                getContactInfo.addPhoneFields(getPhone);

                nPhoneCount++;
            }
        }

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(2)) {
            if (nEmailCount < 6) {
                ContactEmailInfo getEmail = new ContactEmailInfo();
                getEmail.mValue = ptrField.mValue;
                getEmail.mType = ptrField.mSubtype;

                getContactInfo.addEmailFields(getEmail);

                nEmailCount++;
            }
        }

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(5)) {
            if (nWebCount < 6) {
                ContactUrlInfo getWebsite = new ContactUrlInfo();
                getWebsite.mValue = ptrField.mValue;
                getWebsite.mType = ptrField.mSubtype;

                getContactInfo.addUrlFields(getWebsite);

                nWebCount++;
            }
        }

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(6)) {
            if (nIMCount < 10) {
                ContactImInfo getIM = new ContactImInfo();
                getIM.mValue = ptrField.mValue;
                getIM.mType = ptrField.mSubtype;

                getContactInfo.addIMFields(getIM);

                nIMCount++;
            }
        }

        java.util.Date getDate = null;
        DateTime getCurrentDate = null;

        // Date text is normalised with convertDateFormat, turned into a Date with
        // convertTZStringToDate, and wrapped in a DateTime; the type comes from mSubtype.
        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(8)) {
            if (nDateCount < 4) {
                getDate = DateTimeUtil.convertTZStringToDate(DateTimeUtil.convertDateFormat(ptrField.mValue));
                getCurrentDate = new DateTime(getDate);

                ContactDateTimeInfo getDateInfo = new ContactDateTimeInfo();
                getDateInfo.mValue = getCurrentDate;
                getDateInfo.mType = ptrField.mSubtype;

                getContactInfo.addDateTimeFields(getDateInfo);

                nDateCount++;
            }
        }

        // Only the first slot 7 entry becomes the birthday; its mSubtype is copied as the type
        // even though convertToCardModel never sets one for it.
        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(7)) {
            if (nBirthdayCount < 1) {
                getDate = DateTimeUtil.convertTZStringToDate(DateTimeUtil.convertDateFormat(ptrField.mValue));
                getCurrentDate = new DateTime(getDate);

                ContactDateTimeInfo getDateInfo = new ContactDateTimeInfo();
                getDateInfo.mValue = getCurrentDate;
                getDateInfo.mType = ptrField.mSubtype;

                getContactInfo.setBirthday(getDateInfo);

                nBirthdayCount++;
            }
        }

        // Only the first note and the first company SN are sent; later entries in slots 11 and 10
        // are ignored.
        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(11)) {
            if (nNoteCount < 1) {
                getContactInfo.setNote(ptrField.mValue);

                nNoteCount++;
            }
        }

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(10)) {
            if (nUnifiedBusinessNumber < 1) {
                getContactInfo.setCompanySN(ptrField.mValue);

                nUnifiedBusinessNumber++;
            }
        }

        // labelIndex counts custom fields sent, starting at 1, so the Nth field gets the "[udN]"
        // marker that getCustomFieldLabel strips on the way back.
        int labelIndex = 1;

        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(12)) {
            if (nUserDefineNumber < 16) {
                String getName = ptrField.mData[0];

                // Example: slot 12 labels "Hobby" then "Pet" are sent as "Hobby[ud1]" and
                // "Pet[ud2]". The cap of 16 keeps labelIndex within the cases.
                switch (labelIndex) {
                    case 1:
                        getName += "[ud1]";
                        break;
                    case 2:
                        getName += "[ud2]";
                        break;
                    case 3:
                        getName += "[ud3]";
                        break;
                    case 4:
                        getName += "[ud4]";
                        break;
                    case 5:
                        getName += "[ud5]";
                        break;
                    case 6:
                        getName += "[ud6]";
                        break;
                    case 7:
                        getName += "[ud7]";
                        break;
                    case 8:
                        getName += "[ud8]";
                        break;
                    case 9:
                        getName += "[ud9]";
                        break;
                    case 10:
                        getName += "[ud10]";
                        break;
                    case 11:
                        getName += "[ud11]";
                        break;
                    case 12:
                        getName += "[ud12]";
                        break;
                    case 13:
                        getName += "[ud13]";
                        break;
                    case 14:
                        getName += "[ud14]";
                        break;
                    case 15:
                        getName += "[ud15]";
                        break;
                    case 16:
                        getName += "[ud16]";
                        break;
                }
                labelIndex++;

                ContactCustom obj = new ContactCustom();
                obj.mName = getName;
                obj.mValue = ptrField.mValue;

                getContactInfo.addCustomField(obj);

                nUserDefineNumber++;
            }
        }


        // Hidden fields from slot 15 are copied with their label as the name. Fields with a null
        // label are dropped.
        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(15)) {
            Log.i("ZenveTia", "hasHideField1=" + hasHideField1);
            Log.i("ZenveTia", "ptrField.mData=" + ptrField.mData[0]);
            Log.i("ZenveTia", "ptrField.mFieldValue=" + ptrField.mValue);
            String getLabel = ptrField.mData[0];
            // Labels are compared ignoring case, so "[PPEXT1]" counts as the "[ppext1]" field. Any
            // later "[ppext1]" falls through every branch and is dropped.
            if (!hasHideField1 && (getLabel != null && getLabel.equalsIgnoreCase("[ppext1]"))) {
                ContactHideField getFieldValue = new ContactHideField();
                getFieldValue.mName = ptrField.mData[0];
                getFieldValue.mValue = ptrField.mValue;
                hasHideField1 = true;
                getContactInfo.addHideField(getFieldValue);
            } else if (!hasHideField2 && (getLabel != null && getLabel.equalsIgnoreCase("[ppext2]"))) {
                ContactHideField getFieldValue = new ContactHideField();
                getFieldValue.mName = ptrField.mData[0];
                getFieldValue.mValue = ptrField.mValue;
                hasHideField2 = true;
                getContactInfo.parserHideFieldInfo(ptrField.mValue);
                getContactInfo.addHideField(getFieldValue);
            } else if (getLabel != null && !getLabel.equalsIgnoreCase("[ppext1]") && !getLabel.equalsIgnoreCase("[ppext2]")) {
                ContactHideField getFieldValue = new ContactHideField();
                getFieldValue.mName = ptrField.mData[0];
                getFieldValue.mValue = ptrField.mValue;
                getContactInfo.addHideField(getFieldValue);
            }

        }

        return getContactInfo;
    }

    /**
     * Returns the PPID value from a hidden field string, or an empty string for null input or when
     * no token starts with "&PPID=".
     */
    public static String parserHideFieldInfo(String aValue) {

        String delims = "[*]";

        if (aValue != null) {
            // "[*]" is a regex character class, so the split is on each literal '*', the
            // terminator getHideField puts after every entry.
            String[] tokens = aValue.split(delims);
            for (String ptrToken : tokens) {
                if (ptrToken.startsWith("&PPID=")) {
                    int index = ptrToken.indexOf("&PPID=");
                    // startsWith already puts the key at index 0, and 6 is the length of "&PPID=".
                    // For example "&TAG=00000010*&PPID=abc*&FLANG=1*" yields "abc".
                    return ptrToken.substring(index + 6);
                }
            }

        }
        return "";
    }

    /**
     * Builds the '*'-terminated "&KEY=value" string stored in a hidden field, in the order TAG,
     * PPID, FLANG, RLANG, then UDID1 to UDID3; parserHideFieldInfo reads PPID back from it.
     */
    public static String getHideField(CardModel aCardModel, boolean aHasFavorite, boolean aHasUnverified, String aPPAcount) {
        String getTagValue = "";

        // Tag bits: favorite = 0000 0010, unverified = 0000 0001
        int getTag = 0;
        if (aHasFavorite) {
            getTag = getTag + 2;
        }

        if (aHasUnverified) {
            getTag = getTag + 1;
        }
        Log.i("ZenveTia", "getTag=" + getTag);
        // The tag is written as 8 binary digits padded with leading zeros: favorite only gives 2,
        // "10", "00000010"; both flags give 3, "11", "00000011". With neither flag, the tag value
        // stays an empty string.
        if (getTag > 0) {
            String binary = Integer.toBinaryString(getTag);
            getTagValue = "00000000".substring(0, 8 - binary.length()) + binary;
        }

        String getValue = "";
        // getTagValue is never null, so a TAG entry is always written, even when neither flag is
        // set.
        if (getTagValue != null) {
            getValue = getValue + "&TAG=" + getTagValue + "*";
        }

        //PPID
        if (aPPAcount != null && aPPAcount.length() > 0) {
            // PPID is added only for a non-empty account, while both language entries are always
            // written, even when the language fields are null.
            getValue = getValue + "&PPID=" + aPPAcount + "*";
        }


        //Language
        getValue = getValue + "&FLANG=" + aCardModel.mFrontRecognizedLang + "*";
        getValue = getValue + "&RLANG=" + aCardModel.mRearRecognizedLang + "*";

        //User-Defined ID
        if (aCardModel.mUDID1 != null) {
            // Each UDID entry is added only when its field is non-null, and an empty string still
            // produces an entry.
            getValue = getValue + "&UDID1=" + aCardModel.mUDID1 + "*";
        }
        if (aCardModel.mUDID2 != null) {
            getValue = getValue + "&UDID2=" + aCardModel.mUDID2 + "*";
        }
        if (aCardModel.mUDID3 != null) {
            getValue = getValue + "&UDID3=" + aCardModel.mUDID3 + "*";
        }

        // Example: favorite set, account "abc", languages "1" and "2", no UDIDs gives
        // "&TAG=00000010*&PPID=abc*&FLANG=1*&RLANG=2*".
        return getValue;
    }

}
