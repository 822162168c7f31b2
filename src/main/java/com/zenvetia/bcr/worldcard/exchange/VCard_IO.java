/*
 * Converts between vCard text and the app's CardModel records in both directions. On import,
 * importVCard (or parserVCard(Context, String) for text already in memory) runs the text through
 * VCardParser and VDataBuilder. parserVCard(Context, List, boolean) then turns each parsed VNode
 * into one CardModel, and importVCard stores each model through DBManager while reporting progress
 * to an optional Handler. On export, exportVCard loads one stored card and writes vCard 3.0
 * properties in a fixed order, ending with the profile photo. Both directions share the
 * mNormalizedFields slot indices, the numeric subtype codes and the per-card photo path from
 * ImageManager.getProfileImagePath, and export writes name, address and organization parts in the
 * order import reads them.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.vcard.syncml.pim.PropertyNode;
import com.google.vcard.syncml.pim.VDataBuilder;
import com.google.vcard.syncml.pim.VNode;
import com.google.vcard.syncml.pim.vcard.VCardException;
import com.google.vcard.syncml.pim.vcard.VCardParser;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.iap.Base64;
import com.zenvetia.iap.Base64DecoderException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static; the private constructor and getInstance give a lazily created single
 * instance that holds no state of its own.
 */
public class VCard_IO {

    /**
     * Value placed in Message.what for every progress message importVCard sends, with arg1
     * carrying the progress figure from 10 to 100. It is public and not final, so a caller can
     * change the what code before an import.
     */
    public static int MESSAGE_VCARD_STEP_COUNT = 3000;
    /**
     * CRLF terminator after every exported property line, while the import side joins file lines
     * with a bare "\n".
     */
    private static final String NL = "\r\n";
    /**
     * Parameter name written as LABEL=Unknow for e-mail, phone and address subtypes that get no
     * standard TYPE value on export.
     */
    private static final String LABEL_PARAM = "LABEL";
    private static final String IMPROP = "X-IM-NICK";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static VCard_IO mInstance = null;

    private VCard_IO() {
    }

    /**
     * Returns the shared instance, building it on the first call.
     */
    public static VCard_IO getInstance() {
        if (mInstance == null) {
            mInstance = new VCard_IO();
        }
        return mInstance;
    }

    /**
     * Parses vCard text held in a string without touching the database. It returns null when the
     * string is empty, when the parser reports failure, or when parsing throws IOException or
     * VCardException. Otherwise it returns one CardModel per vCard in the text, in order.
     */
    public static ArrayList<CardModel> parserVCard(Context aContext, String aRecogResult) {
        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();
        ArrayList<CardModel> getModels = null;

        // An empty string skips parsing and leaves the result null rather than an empty list.
        if (aRecogResult.length() > 0) {
            try {
                boolean parsed = parser.parse(aRecogResult, "UTF-8", builder);

                if (parsed) {
                    // Passes true as aIsImport, so phone numbers are kept exactly as parsed
                    // instead of going through the native reformatting step.
                    getModels = parserVCard(aContext, builder.vNodeList, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (VCardException e) {
                e.printStackTrace();
            }

        }

        return getModels;
    }


    /**
     * Imports every vCard in a UTF-8 file, stores each one as a completed card and records it for
     * sync, then returns whether the parser accepted the text. When aHandler is given, progress
     * goes to it as Message.what = MESSAGE_VCARD_STEP_COUNT. arg1 is 10 after reading, 30 after
     * parsing, then rises toward 100 as cards are stored. IOException and VCardException are
     * printed and turn into a false result.
     */
    public static boolean importVCard(Context aContext,
                                      Handler aHandler,
                                      String aImportFilePath,
                                      int aTargetGroupID,
                                      boolean aIsSync) {

        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();

        try {
            // The whole file is read into memory before parsing, because VCardParser.parse takes
            // the full text as one string.
            BufferedReader ptrFileReader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(aImportFilePath), "UTF-8"));
            String vcardString = "";
            String line;
            while ((line = ptrFileReader.readLine()) != null) {
                // readLine drops the line terminator, so CRLF and LF files both come out joined
                // with "\n" only.
                vcardString += line + "\n";
            }
            ptrFileReader.close();
            if (aHandler != null) {
                // First progress step, sent once the file text is in memory and before parsing
                // starts.
                aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, 10, 0).sendToTarget();
            }

            boolean parsed = parser.parse(vcardString, "UTF-8", builder);

            if (parsed) {
                if (aHandler != null) {
                    aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, 30, 0).sendToTarget();
                }

                // The models are built with aIsImport true. The list may be empty but is never
                // null here; when it is empty, no per-card progress is sent.
                ArrayList<CardModel> getModels = parserVCard(aContext, builder.vNodeList, true);

                // nSize is the divisor for the progress figure; when it is zero the loop body
                // never runs, so no division by zero happens.
                int nSize = getModels.size();
                int nIndex = 1;
                for (CardModel ptrModel : getModels) {
                    // Group placement: any target other than 1 gets a membership in that group,
                    // and target 2 also gets membership in group 100. Worked cases: target 1 adds
                    // nothing, target 5 adds group 5, target 2 adds groups 2 and 100, and target
                    // 100 adds only group 100.
                    if (aTargetGroupID != 1) {
                        GroupModel groupModel = new GroupModel();
                        groupModel.mID = aTargetGroupID;
                        ptrModel.mGroups.add(groupModel);
                    }
                    if (aTargetGroupID != 100) {
                        if (aTargetGroupID == 2) {
                            GroupModel groupModel = new GroupModel();
                            groupModel.mID = 100;
                            ptrModel.mGroups.add(groupModel);
                        }

                    }
                    // The card is inserted first, then its sync entry is recorded with the same
                    // mID that parserVCard generated for it.
                    DBManager.mCard.insertCompletedCard(aContext, ptrModel, true, true, false);
                    DBManager.mSync.insertSyncContact(ptrModel.mID);

                    if (aHandler != null) {
                        // Maps the count of stored cards onto 30–100: nIndex/nSize is scaled to
                        // 70, truncated, and added to the 30 already reported. With 4 cards, card
                        // 1 gives 17.5 → 17 + 30 = 47, card 2 gives 65, card 3 gives 82 and card 4
                        // gives 100.
                        int nCount = (int) ((float) nIndex / nSize * 70) + 30;
                        aHandler.obtainMessage(MESSAGE_VCARD_STEP_COUNT, nCount, 0).sendToTarget();
                    }
                    nIndex++;
                }

            }

            // A false parse result skips storing entirely and is returned as is.
            return parsed;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (VCardException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the card with ID aCardID to aVCardFilePath as a single vCard 3.0 entry, replacing any
     * existing file. Nothing is written when queryCardExist(aCardID, 1) is false. Properties come
     * out in this order: FN, N, NICKNAME, EMAIL, TEL, ORG, TITLE, ADR with optional GEO, IM
     * properties, URL, NOTE, BDAY and PHOTO.
     */
    public static void exportVCard(Context aContext, String aCardID, String aVCardFilePath) {

        if (DBManager.mCard.queryCardExist(aCardID, 1)) {
            BufferedWriter ptrCardBuffer;
            try {
                ptrCardBuffer = new BufferedWriter(new FileWriter(aVCardFilePath));
                if (ptrCardBuffer != null) {
                    // BEGIN and VERSION are written before the full card is loaded, so if
                    // queryCompletedCard returns null the file still gets a BEGIN/VERSION/END
                    // shell with no properties.
                    ptrCardBuffer.append("BEGIN:VCARD").append(NL);
                    ptrCardBuffer.append("VERSION:3.0").append(NL);

                    CardModel cardmodel = DBManager.mCard.queryCompletedCard(aContext, aCardID);
                    if (cardmodel != null) {
                        // getNickname stays empty when no nickname field has a value, and
                        // appendField then writes no NICKNAME line.
                        String getNickname = "";

                        // Nickname
                        if (cardmodel.mNormalizedFields.get(9).size() > 0) {
                            // Later non-empty values overwrite earlier ones, so the last nickname
                            // field with a value is the one exported.
                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(9)) {
                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                                    getNickname = ptrField.mValue;
                                }
                            }
                        }

                        // Name
                        if (cardmodel.mNormalizedFields.get(0).size() > 0) {
                            // Only the first entry in the name list is exported. NICKNAME is
                            // written only inside this block, so a card with no name field exports
                            // no nickname.
                            boolean isFirstField = true;

                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(0)) {

                                if (isFirstField) {
                                    isFirstField = false;

                                    // mData slots for a name are 0 prefix, 1 first, 2 middle, 3
                                    // last and 4 suffix, the same slots parserVCard fills from the
                                    // N components.
                                    String prefixName = ptrField.mData[0];
                                    String firstName = ptrField.mData[1];
                                    String middleName = ptrField.mData[2];
                                    String lastName = ptrField.mData[3];
                                    String suffixName = ptrField.mData[4];

                                    // IsUTF8 is decided once for FN and reused for N, since both
                                    // lines are built from the same five parts.
                                    boolean IsUTF8 = false;
                                    ptrCardBuffer.append("FN");
                                    if (!StringUtil.isASCII(lastName) ||
                                            !StringUtil.isASCII(firstName) ||
                                            !StringUtil.isASCII(middleName) ||
                                            !StringUtil.isASCII(prefixName) ||
                                            !StringUtil.isASCII(suffixName)) {

                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                        IsUTF8 = true;
                                    }

                                    // String concatenation turns any null part into the text
                                    // "null", which is plain ASCII letters and so does not by
                                    // itself make the name count as CJK.
                                    boolean isCJK = isCJKString(prefixName + firstName + middleName + lastName + suffixName);

                                    // CJK names are written family name first with no spaces:
                                    // prefix, last, middle, first and suffix run together. Other
                                    // names use prefix, first, middle, last and suffix with one
                                    // space between each, so empty parts still leave their
                                    // separators. For example, first "A" and last "B" alone give "
                                    // A  B " after the colon.
                                    if (isCJK) {
                                        ptrCardBuffer.append(":")
                                                .append(prefixName != null ? prefixName.trim() : "")
                                                .append(lastName != null ? lastName.trim() : "")
                                                .append(middleName != null ? middleName.trim() : "")
                                                .append(firstName != null ? firstName.trim() : "")
                                                .append(suffixName != null ? suffixName.trim() : "")
                                                .append(NL);
                                    } else {
                                        ptrCardBuffer.append(":")
                                                .append(prefixName != null ? prefixName.trim() : "").append(" ")
                                                .append(firstName != null ? firstName.trim() : "").append(" ")
                                                .append(middleName != null ? middleName.trim() : "").append(" ")
                                                .append(lastName != null ? lastName.trim() : "").append(" ")
                                                .append(suffixName != null ? suffixName.trim() : "")
                                                .append(NL);
                                    }

                                    // N lists the structured parts as
                                    // last;first;middle;prefix;suffix, the same order parserVCard
                                    // reads back into mData 3, 1, 2, 0 and 4.
                                    ptrCardBuffer.append("N");
                                    if (IsUTF8) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                    }
                                    ptrCardBuffer.append(":")
                                            .append(lastName != null ? lastName.trim() : "").append(";")
                                            .append(firstName != null ? firstName.trim() : "").append(";")
                                            .append(middleName != null ? middleName.trim() : "").append(";")
                                            .append(prefixName != null ? prefixName.trim() : "").append(";")
                                            .append(suffixName != null ? suffixName.trim() : "")
                                            .append(NL);

                                    appendField(ptrCardBuffer, "NICKNAME", getNickname);

                                }
                            }
                        }

                        // E-mail
                        if (cardmodel.mNormalizedFields.get(2).size() > 0) {
                            // isFirstField flips on the first e-mail that has a value, so only
                            // that one gets TYPE=PREF; empty entries before it do not use up the
                            // flag.
                            boolean isFirstField = true;

                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(2)) {

                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                                    ptrCardBuffer.append("EMAIL;TYPE=INTERNET");
                                    if (isFirstField) {
                                        isFirstField = false;
                                        ptrCardBuffer.append(";TYPE=PREF");
                                    }

                                    // Subtype 701 writes WORK, 702 writes HOME and 703 writes the
                                    // LABEL parameter; any other code adds no type beyond
                                    // INTERNET. On import, WORK and HOME map back to 701 and 702,
                                    // and anything else maps to 703.
                                    switch (ptrField.mSubtype) {
                                        case 701:
                                            ptrCardBuffer.append(";TYPE=WORK");
                                            break;
                                        case 702:
                                            ptrCardBuffer.append(";TYPE=HOME");
                                            break;
                                        case 703:
                                            ptrCardBuffer.append(";").append(LABEL_PARAM).append("=");
                                            ptrCardBuffer.append("Unknow");
                                            break;
                                    }

                                    // The charset parameter is decided per value, so one non-ASCII
                                    // address marks only its own line.
                                    if (!StringUtil.isASCII(ptrField.mValue)) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                    }

                                    ptrCardBuffer.append(":").append(ptrField.mValue.trim()).append(NL);
                                }

                            }
                        }

                        // Phone
                        if (cardmodel.mNormalizedFields.get(1).size() > 0) {

                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(1)) {

                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                                    // Phone lines get no PREF marker, unlike e-mail and address
                                    // lines.
                                    ptrCardBuffer.append("TEL");

                                    // The fax codes carry two TYPE values: 607 is fax plus work
                                    // and 608 is fax plus home. Codes 605 and 609 both fall back
                                    // to the LABEL parameter, and parserVCard reads such a line,
                                    // which has no TYPE, as 601.
                                    switch (ptrField.mSubtype) {
                                        case 601:
                                            ptrCardBuffer.append(";TYPE=WORK");
                                            break;
                                        case 602:
                                            ptrCardBuffer.append(";TYPE=HOME");
                                            break;
                                        case 603:
                                            ptrCardBuffer.append(";TYPE=CELL");
                                            break;
                                        case 604:
                                            ptrCardBuffer.append(";TYPE=MAIN");
                                            break;
                                        case 605:
                                            ptrCardBuffer.append(";").append(LABEL_PARAM).append("=");
                                            ptrCardBuffer.append("Unknow");
                                            break;
                                        case 606:
                                            ptrCardBuffer.append(";TYPE=PAGER");
                                            break;
                                        case 607:
                                            ptrCardBuffer.append(";TYPE=FAX;TYPE=WORK");
                                            break;
                                        case 608:
                                            ptrCardBuffer.append(";TYPE=FAX;TYPE=HOME");
                                            break;
                                        case 609:
                                            ptrCardBuffer.append(";").append(LABEL_PARAM).append("=");
                                            ptrCardBuffer.append("Unknow");
                                            break;
                                    }

                                    if (!StringUtil.isASCII(ptrField.mValue)) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                    }

                                    ptrCardBuffer.append(":").append(ptrField.mValue.trim()).append(NL);
                                }

                            }
                        }

                        // Organization, only the first one is exported
                        if (cardmodel.mNormalizedFields.get(3).size() > 0) {
                            // The loop breaks after its first pass, so only the first organization
                            // field is read.
                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(3)) {

                                // The layout is ORG[;CHARSET=UTF-8]:company;department, and the
                                // charset test covers only the company part. For example, company
                                // "X" and department "Y" give ORG:X;Y.
                                ptrCardBuffer.append("ORG");
                                boolean hasData = false;
                                // mData slot 1 holds the company, 4 the department and 6 the
                                // title. parserVCard fills the same slots from ORG components 0
                                // and 1 and from TITLE.
                                String getCompnay = ptrField.mData[1];
                                if (getCompnay != null) {
                                    hasData = true;
                                    if (!StringUtil.isASCII(getCompnay)) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                        ptrCardBuffer.append(":").append(getCompnay.trim());
                                    } else {
                                        ptrCardBuffer.append(":").append(getCompnay.trim());
                                    }
                                }

                                String getDepartment = ptrField.mData[4];
                                if (getDepartment != null) {
                                    hasData = true;
                                    ptrCardBuffer.append(";").append(getDepartment.trim());
                                }
                                if (!hasData) {
                                    ptrCardBuffer.append(";");
                                }
                                ptrCardBuffer.append(NL);

                                // TITLE gets its own line after ORG, and only when the title slot
                                // is non-null; an empty string still produces a TITLE line with an
                                // empty value.
                                String getTitile = ptrField.mData[6];
                                if (getTitile != null) {
                                    ptrCardBuffer.append("TITLE");
                                    if (!StringUtil.isASCII(getTitile)) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                    }
                                    ptrCardBuffer.append(":").append(getTitile.trim()).append(NL);
                                }

                                break;
                            }
                        }

                        // Address
                        if (cardmodel.mNormalizedFields.get(4).size() > 0) {
                            // Every address is written, each followed by an optional GEO line;
                            // isFirstField controls only the PREF marker.
                            boolean isFirstField = true;

                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(4)) {
                                String street = ptrField.mData[0];
                                String city = ptrField.mData[1];
                                String region = ptrField.mData[2];
                                String zipcode = ptrField.mData[3];
                                String country = ptrField.mData[4];
                                String countrycode = ptrField.mData[5];
                                // A stored country code takes priority: the country text is
                                // replaced by the name that AddressUtil looks up for that code.
                                if (countrycode != null && countrycode.length() > 0) {
                                    country = AddressUtil.queryCountryNameByCode(aContext, countrycode, -1);
                                }
                                // mData slot 6 holds the GEO value, which is written verbatim on
                                // its own line after the address. parserVCard never fills this
                                // slot.
                                String gps = ptrField.mData[6];

                                // The first address is marked as preferred.
                                ptrCardBuffer.append("ADR");
                                if (isFirstField) {
                                    isFirstField = false;
                                    ptrCardBuffer.append(";TYPE=PREF");
                                }
                                // Subtype 301 writes WORK, 302 writes HOME and 303 writes the
                                // LABEL parameter. On import, HOME gives 302, OTHER gives 303, and
                                // anything else, including no type, gives 301.
                                switch (ptrField.mSubtype) {
                                    case 301:
                                        ptrCardBuffer.append(";TYPE=WORK");
                                        break;
                                    case 302:
                                        ptrCardBuffer.append(";TYPE=HOME");
                                        break;
                                    case 303:
                                        ptrCardBuffer.append(";").append(LABEL_PARAM).append("=");
                                        ptrCardBuffer.append("Unknow");
                                        break;
                                }

                                // One non-ASCII part marks the whole ADR line UTF-8. When a
                                // country code was stored, the looked-up country name is the value
                                // tested.
                                if (!StringUtil.isASCII(street) ||
                                        !StringUtil.isASCII(city) ||
                                        !StringUtil.isASCII(region) ||
                                        !StringUtil.isASCII(zipcode) ||
                                        !StringUtil.isASCII(country)) {
                                    ptrCardBuffer.append(";CHARSET=UTF-8");
                                }

                                // The value starts with two empty components, the post-office box
                                // and extended address slots, so the street lands in component 2
                                // and the country in 6. parserVCard reads those positions when a
                                // property has more than one component.
                                ptrCardBuffer.append(":")
                                        .append(";;")
                                        .append(street != null ? street.trim() : "").append(";")
                                        .append(city != null ? city.trim() : "").append(";")
                                        .append(region != null ? region.trim() : "").append(";")
                                        .append(zipcode != null ? zipcode.trim() : "").append(";")
                                        .append(country != null ? country.trim() : "")
                                        .append(NL);

                                if (gps != null && gps.length() > 0) {
                                    ptrCardBuffer.append("GEO");
                                    ptrCardBuffer.append(":").append(gps).append(NL);
                                }
                            }
                        }

                        // Instant messaging
                        if (cardmodel.mNormalizedFields.get(6).size() > 0) {
                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(6)) {

                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                                    // Each IM subtype code from 901 to 908 picks a property name,
                                    // from X-SKYPE through X-AIM; parserVCard maps these same
                                    // names back to the same codes.
                                    switch (ptrField.mSubtype) {
                                        case 901:
                                            ptrCardBuffer.append("X-SKYPE");
                                            break;
                                        case 902:
                                            ptrCardBuffer.append("X-MSN");
                                            break;
                                        case 903:
                                            ptrCardBuffer.append("X-YAHOO");
                                            break;
                                        case 904:
                                            ptrCardBuffer.append("X-ICQ");
                                            break;
                                        case 905:
                                            ptrCardBuffer.append("X-QQ");
                                            break;
                                        case 906:
                                            ptrCardBuffer.append("X-JABBER");
                                            break;
                                        case 907:
                                            ptrCardBuffer.append("X-GTALK");
                                            break;
                                        case 908:
                                            ptrCardBuffer.append("X-AIM");
                                            break;
                                    }

                                    if (!StringUtil.isASCII(ptrField.mValue)) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                    }

                                    ptrCardBuffer.append(":").append(ptrField.mValue.trim()).append(NL);
                                }

                            }
                        }

                        // Website
                        if (cardmodel.mNormalizedFields.get(5).size() > 0) {
                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(5)) {

                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                                    ptrCardBuffer.append("URL");
                                    if (!StringUtil.isASCII(ptrField.mValue)) {
                                        ptrCardBuffer.append(";CHARSET=UTF-8");
                                    }
                                    ptrCardBuffer.append(":").append(ptrField.mValue.trim()).append(NL);
                                }

                            }
                        }

                        // Note
                        if (cardmodel.mNormalizedFields.get(11).size() > 0) {
                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(11)) {

                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {
                                    // The note is folded onto one line by turning every CRLF, CR
                                    // or LF into a backslash followed by n. The replacement is
                                    // written as "\\\\n" because replaceAll gives a backslash
                                    // special meaning in the replacement text. A note "a", line
                                    // break, "b" is written as a\nb with a literal backslash. This
                                    // also changes the value held in the loaded model.
                                    ptrField.mValue = ptrField.mValue.replaceAll("\\r\\n|\\r|\\n", "\\\\n");
                                    appendField(ptrCardBuffer, "NOTE", ptrField.mValue);
                                }
                            }
                        }

                        // Birthday
                        if (cardmodel.mNormalizedFields.get(7).size() > 0) {

                            for (CardFieldModel ptrField :
                                    cardmodel.mNormalizedFields.get(7)) {

                                if (ptrField.mValue != null && ptrField.mValue.length() > 0) {

                                    // Turning a space into T lets both "yyyy-MM-dd HH:mm:ss" and
                                    // "yyyy-MM-ddTHH:mm:ss" split the same way, so only the
                                    // yyyy-MM-dd part is kept. A value without a time passes
                                    // through unchanged apart from trimming.
                                    String date_string = ptrField.mValue.replace(" ", "T");
                                    String getDate = date_string.split("T")[0].trim();
                                    appendField(ptrCardBuffer, "BDAY", getDate);
                                }
                            }
                        }

                        // The photo comes from the same per-card image path that parserVCard
                        // writes to on import. A missing or unreadable file makes
                        // readBytesFromFile return null, and no PHOTO property is written.
                        String getFilePath = ImageManager.getProfileImagePath(cardmodel.mID);
                        if (getFilePath != null) {
                            byte[] photo = readBytesFromFile(getFilePath);
                            if (photo != null) {
                                // A single space is passed as the value because appendField skips
                                // empty values; this way it writes the PHOTO header line, and the
                                // Base64 text follows on the next line.
                                appendField(ptrCardBuffer, "PHOTO;TYPE=JPEG;ENCODING=BASE64", " ");
                                String photoBase64 = Base64.encode(photo);
                                if (photoBase64 != null) {
                                    ptrCardBuffer.append(photoBase64);
                                    ptrCardBuffer.append(NL);
                                    // The extra CRLF leaves a blank line between the Base64 block
                                    // and END:VCARD.
                                    ptrCardBuffer.append(NL);
                                }
                            }
                        }
                    }

                    // END:VCARD is written even when the card could not be loaded, so the
                    // BEGIN/END pair stays balanced.
                    ptrCardBuffer.append("END:VCARD").append(NL);
                    ptrCardBuffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one "name[;CHARSET=UTF-8]:value" line ending in CRLF, or nothing when the value is
     * null or empty. The value is written as given, without trimming, and the name may already
     * carry parameters, as the PHOTO call shows.
     */
    public static void appendField(Appendable aOut,
                                   String aName,
                                   String aValue)
            throws IOException {
        if (aValue != null && aValue.length() > 0) {
            aOut.append(aName);
            if (!StringUtil.isASCII(aValue)) {
                aOut.append(";CHARSET=UTF-8");
            }

            aOut.append(":").append(aValue).append(NL);
        }
    }

    /**
     * Returns true as soon as one character falls in any of the listed ranges; null or empty input
     * gives false. Characters are tested one UTF-16 unit at a time, so characters outside the
     * Basic Multilingual Plane, stored as surrogate pairs, never match.
     */
    private static boolean isCJKString(String aFieldValue) {
        boolean result = false;
        if (aFieldValue == null || aFieldValue.length() == 0) {
            return result;
        }

        char[] ptrCharacters = aFieldValue.toCharArray();
        for (char ptrChar : ptrCharacters) {
            if (((ptrChar >= 0x3400 && ptrChar <= 0x4DB5) ||      //CJK Ext A
                    (ptrChar >= 0x4e00 && ptrChar <= 0x9FBB) ||  //CJK URO
                    (ptrChar >= 0xF900 && ptrChar <= 0xFA2D) ||   //CJK  Compatibility
                    (ptrChar >= 0xFA30 && ptrChar <= 0xFA6A) ||  //CJK Compatibility
                    (ptrChar >= 0xFA70 && ptrChar <= 0xFAD9) ||  //CJK Compatibility
                    (ptrChar >= 0xFF66 && ptrChar <= 0xFF9D) ||  //Half-Width Katakana
                    (ptrChar >= 0xFFA1 && ptrChar <= 0xFFDC) ||  // Half-Width Hangul Jamo
                    (ptrChar >= 0x3100 && ptrChar <= 0x312F) ||  // Bopomofo
                    (ptrChar >= 0x3040 && ptrChar <= 0x30FF) ||  //Japanese Hiragana and Katakana
                    (ptrChar >= 0x31F0 && ptrChar <= 0x31FF) ||  //Japanese Katakana
                    (ptrChar >= 0xAC00 && ptrChar <= 0xD7AF) ||  //Korean
                    (ptrChar >= 0x1100 && ptrChar <= 0x11FF) ||  //Korean
                    (ptrChar >= 0x3130 && ptrChar <= 0x318F)    //Korean
            )) {
                return true;
            }
        }

        return result;
    }

    /**
     * Builds one CardModel per VNode, in input order, each with a fresh ID from
     * CardModelManager.createUniqueID(10). Fields go into mNormalizedFields slots: 0 names, 1
     * phones, 2 e-mails, 3 organization, 4 addresses, 5 websites, 6 IM, 7 birthdays, 8
     * anniversaries, 9 nickname and 11 notes. When aIsImport is false, phone values are first
     * reformatted natively with a country code from AddressUtil. An empty list gives an empty
     * result.
     */
    public static ArrayList<CardModel> parserVCard(Context aContext, List<VNode> aContacts, boolean aIsImport) {
        ArrayList<CardModel> getModels = new ArrayList<CardModel>();


        CardModel object = null;
        // Each model is added to the result when the next VNode starts, and the last one after the
        // loop, so the result keeps the input order.
        for (VNode ptrContact : aContacts) {
            if (object != null) {
                getModels.add(object);
            }
            object = new CardModel();
            object.mID = CardModelManager.createUniqueID(10);

            // Per-card flags: hasName becomes true on the first N or through the FN fallback.
            // hasAddress lets only the first ADR become main. hasOrganization decides whether the
            // shared organization field is added at the end.
            boolean hasName = false;
            boolean hasAddress = false;
            boolean hasOrganization = false;

            ArrayList<PropertyNode> props = ptrContact.propList;
            String getNickName = "";
            // Holds FN and the SOUND phonetics. It is used only when the card has no N property,
            // in which case it becomes the main name.
            CardFieldModel getFullNameObject = new CardFieldModel();
            getFullNameObject.mCardID = object.mID;
            getFullNameObject.mSource = 0;
            getFullNameObject.mType = 1;

            // The first N fills this object, which is added to slot 0 only after all properties
            // are read. As a result, X-PHONETIC-FIRST-NAME and X-PHONETIC-LAST-NAME land on it
            // whether they come before or after N.
            CardFieldModel getMainNameObject = new CardFieldModel();
            getMainNameObject.mCardID = object.mID;
            getMainNameObject.mSource = 0;
            getMainNameObject.mType = 1;

            // There is one organization field per card: all ORG and TITLE properties write into
            // this object, so a later ORG overwrites earlier company or department values.
            CardFieldModel getOrgObject = new CardFieldModel();
            getOrgObject.mCardID = object.mID;
            getOrgObject.mSource = 0;
            getOrgObject.mType = 100;

            int indexNode = 0;
            int nNodeSize = props.size();
            for (PropertyNode prop : props) {
                if (prop.propValue == null && prop.propValue.length() == 0) {
                    continue;
                }

                if ("N".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getNameObject;
                    // Each later N property gets its own field, which is added to slot 0 right
                    // away, so it comes ahead of the main name added at the end.
                    if (!hasName) {
                        getNameObject = getMainNameObject;
                    } else {
                        getNameObject = new CardFieldModel();
                        getNameObject.mSource = 0;
                        getNameObject.mType = 1;
                    }


                    // With three or more components, positions map as 0 last, 1 first, 2 middle, 3
                    // prefix and 4 suffix; positions past 4 are ignored. Two components fill only
                    // last and first.
                    if (prop.propValue_vector.size() > 2) {
                        int index = 0;
                        for (String ptr : prop.propValue_vector) {
                            if (index == 0) {
                                getNameObject.mData[3] = ptr;
                            } else if (index == 1) {
                                getNameObject.mData[1] = ptr;
                            } else if (index == 2) {
                                getNameObject.mData[2] = ptr;
                            } else if (index == 3) {
                                getNameObject.mData[0] = ptr;
                            } else if (index == 4) {
                                getNameObject.mData[4] = ptr;
                            }
                            index++;
                        }
                    } else if (prop.propValue_vector.size() == 2) {
                        getNameObject.mData[3] = prop.propValue_vector.get(0);
                        getNameObject.mData[1] = prop.propValue_vector.get(1);
                    } else if (prop.propValue_vector.size() == 1) {
                        // A single component is split on comma, space or ideographic space and
                        // read first name first. "A B" gives first "A" and last "B", unlike the
                        // multi-component form, which starts with the last name. Pieces after the
                        // second are dropped.
                        String getName = prop.propValue_vector.get(0);
                        String[] getSplitNames = getName.split("[, \u3000]");
                        if (getSplitNames != null && getSplitNames.length > 1) {
                            getNameObject.mData[1] = getSplitNames[0];
                            getNameObject.mData[3] = getSplitNames[1];
                        } else if (getSplitNames != null && getSplitNames.length == 1) {
                            getNameObject.mData[1] = getSplitNames[0];
                        }
                    }

                    if (!hasName) {
                        hasName = true;
                        getMainNameObject = getNameObject;
                    } else {
                        // Extra name fields are added without mCardID, unlike the main name and FN
                        // objects, which get the card ID at construction.
                        object.mNormalizedFields.get(0).add(getNameObject);
                    }
                } else if ("FN".equalsIgnoreCase(prop.propName)) {
                    // A later FN replaces an earlier one.
                    getFullNameObject.mValue = prop.propValue;
                } else if ("ADR".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getAddrObject = new CardFieldModel();

                    getAddrObject.mSource = 0;
                    getAddrObject.mType = 3;
                    // The default 301 holds when no TYPE is HOME or OTHER; when several match, the
                    // last one in the list wins.
                    getAddrObject.mSubtype = 301;

                    for (String ptr : prop.paramMap_TYPE) {
                        if ("HOME".equalsIgnoreCase(ptr)) {
                            getAddrObject.mSubtype = 302;
                        } else if ("OTHER".equalsIgnoreCase(ptr)) {
                            getAddrObject.mSubtype = 303;
                        }
                    }

                    // With two or more components, positions 2 to 6 fill street, city, region,
                    // postal code and country, and positions 0 and 1 are dropped. A single
                    // component is taken whole as the street.
                    if (prop.propValue_vector.size() > 1) {
                        int index = 0;
                        for (String ptr : prop.propValue_vector) {
                            if (index == 2) {
                                getAddrObject.mData[0] = ptr;
                            } else if (index == 3) {
                                getAddrObject.mData[1] = ptr;
                            } else if (index == 4) {
                                getAddrObject.mData[2] = ptr;
                            } else if (index == 5) {
                                getAddrObject.mData[3] = ptr;
                            } else if (index == 6) {
                                getAddrObject.mData[4] = ptr;
                            }
                            index++;
                        }
                    } else {
                        getAddrObject.mData[0] = prop.propValue;
                    }

                    // Only the first ADR is flagged main, and its components also set the card's
                    // mDisplayAddress through CardModelManager.getMapSearchableAddress.
                    if (!hasAddress) {
                        getAddrObject.mIsMain = true;
                        hasAddress = true;
                        object.mDisplayAddress = CardModelManager.getMapSearchableAddress(getAddrObject.mData);
                    }

                    object.mNormalizedFields.get(4).add(getAddrObject);
                } else if ("NICKNAME".equalsIgnoreCase(prop.propName)) {
                    // Only the last NICKNAME is kept; it is turned into a field after all
                    // properties are read.
                    getNickName = prop.propValue;
                } else if ("NOTE".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getNoteObject = new CardFieldModel();
                    getNoteObject.mSource = 0;
                    getNoteObject.mType = 11;
                    getNoteObject.mValue = prop.propValue;
                    object.mNormalizedFields.get(11).add(getNoteObject);
                } else if ("TEL".equalsIgnoreCase(prop.propName)) {
                    boolean hasWork = false;
                    boolean hasHome = false;
                    boolean hasFax = false;

                    CardFieldModel getPhoneObject = new CardFieldModel();
                    getPhoneObject.mSource = 0;
                    getPhoneObject.mType = 6;

                    // Both callers in this class pass true, so neither reaches this native
                    // reformatting branch.
                    if (!aIsImport) {
                        int nLength = prop.propValue.length();
                        // The output buffer is the input length plus 16; any slots the native call
                        // leaves unwritten stay '\0'.
                        char[] ptrOutput = new char[nLength + 16];
                        String getCountryCode = AddressUtil.getDefaultCountryCode(aContext);
                        byte getSystemCode = AddressUtil.getSystemCountryCode(getCountryCode);

                        boolean isAddCountryCode = false;
                        if (AppPreferenceManager.getInstance().getAutoPhoneCountryCodeValue(aContext)) {
                            isAddCountryCode = true;
                        }


                        JNISDK_CPN.CutPhoneNumber(prop.propValue.toCharArray(), ptrOutput, getSystemCode, isAddCountryCode);
                        // trim removes the '\0' padding as well as spaces, since it strips every
                        // leading and trailing character at or below U+0020.
                        prop.propValue = String.valueOf(ptrOutput).trim();
                    }

                    getPhoneObject.mValue = prop.propValue;
                    // 601 is the default for a TEL with no recognized TYPE. Within the TYPE list
                    // the last recognized value wins, before the fax rule below applies.
                    getPhoneObject.mSubtype = 601;

                    for (String ptr : prop.paramMap_TYPE) {
                        if ("WORK".equalsIgnoreCase(ptr)) {
                            getPhoneObject.mSubtype = 601;
                            hasWork = true;
                        } else if ("HOME".equalsIgnoreCase(ptr)) {
                            getPhoneObject.mSubtype = 602;
                            hasHome = true;
                        } else if ("FAX".equalsIgnoreCase(ptr)) {
                            getPhoneObject.mSubtype = 607;
                            hasFax = true;
                        } else if ("CELL".equalsIgnoreCase(ptr)) {
                            getPhoneObject.mSubtype = 603;
                        } else if ("PAGER".equalsIgnoreCase(ptr)) {
                            getPhoneObject.mSubtype = 606;
                        } else if ("MAIN".equalsIgnoreCase(ptr)) {
                            getPhoneObject.mSubtype = 604;
                        }

                    }

                    // Fax is resolved after all TYPE values are seen: fax with work, or fax alone,
                    // gives 607, and fax with home but not work gives 608. For example,
                    // TYPE=HOME,FAX leaves 607 after the loop and becomes 608 here, while
                    // TYPE=WORK,HOME,FAX stays 607.
                    if (hasFax) {
                        if (hasWork) {
                            getPhoneObject.mSubtype = 607;
                        } else if (hasHome) {
                            getPhoneObject.mSubtype = 608;
                        } else {
                            getPhoneObject.mSubtype = 607;
                        }
                    }

                    object.mNormalizedFields.get(1).add(getPhoneObject);
                } else if ("EMAIL".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getEmailObject = new CardFieldModel();
                    getEmailObject.mSource = 0;
                    getEmailObject.mType = 7;
                    getEmailObject.mValue = prop.propValue;
                    // 703 is the default. A HOME type gives 702 and a WORK type gives 701,
                    // compared case-insensitively, with the last match winning; INTERNET and PREF
                    // change nothing.
                    getEmailObject.mSubtype = 703;
                    for (String ptr : prop.paramMap_TYPE) {
                        if ("Home".equalsIgnoreCase(ptr)) {
                            getEmailObject.mSubtype = 702;
                        } else if ("Work".equalsIgnoreCase(ptr)) {
                            getEmailObject.mSubtype = 701;
                        }
                    }
                    object.mNormalizedFields.get(2).add(getEmailObject);
                } else if ("URL".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getWebObject = new CardFieldModel();
                    getWebObject.mSource = 0;
                    getWebObject.mType = 8;
                    if (prop.propValue != null && prop.propValue.length() > 0) {
                        String getValue = prop.propValue.replaceAll("http\\\\://", "");
                        getValue = getValue.replaceAll("http://", "");
                        getValue = getValue.replaceAll("https://", "");
                        getWebObject.mValue = getValue;
                    }
                    // 802 is the default. If the very next property is X-ABLabel, 801 is used when
                    // its value equals the home-page label string, and 804 for any other label.
                    // The lookahead relies on indexNode tracking the current position in props.
                    getWebObject.mSubtype = 802;
                    if (indexNode < (nNodeSize - 1)) {
                        PropertyNode propNext = props.get(indexNode + 1);
                        if ("X-ABLabel".equalsIgnoreCase(propNext.propName)) {
                            if ("_$!<HomePage>!$_".equalsIgnoreCase(propNext.propValue)) {
                                getWebObject.mSubtype = 801;
                            } else {
                                getWebObject.mSubtype = 804;
                            }
                        }
                    }
                    object.mNormalizedFields.get(5).add(getWebObject);
                } else if ("ORG".equalsIgnoreCase(prop.propName)) {
                    // Only the first two ORG components are read: component 0 becomes both the
                    // field value and company slot 1, component 1 becomes department slot 4, and
                    // the loop stops there.
                    int index = 0;
                    for (String ptr : prop.propValue_vector) {
                        if (index == 0) {
                            getOrgObject.mValue = ptr;
                            getOrgObject.mData[1] = ptr;
                            hasOrganization = true;
                        } else if (index == 1) {
                            getOrgObject.mData[4] = ptr;
                            hasOrganization = true;
                            break;
                        }
                        index++;
                    }
                } else if ("TITLE".equalsIgnoreCase(prop.propName)) {
                    // TITLE may come before or after ORG, since both fill the same shared object.
                    getOrgObject.mData[6] = prop.propValue;
                    hasOrganization = true;
                } else if ("IM".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    // 908 is the default. For each TYPE value, the listed names set their own code
                    // and any other value sets 905, so the last TYPE decides. For example,
                    // TYPE=X-SKYPE,HOME ends as 905.
                    getIMObject.mSubtype = 908;
                    for (String ptr : prop.paramMap_TYPE) {
                        if ("X-AIM".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 908;
                        } else if ("X-GTALK".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 907;
                        } else if ("X-ICQ".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 904;
                        } else if ("X-JABBER".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 906;
                        } else if ("X-MSN".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 902;
                        } else if ("X-SKYPE".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 901;
                        } else if ("X-YAHOO".equalsIgnoreCase(ptr)) {
                            getIMObject.mSubtype = 903;
                        } else {
                            getIMObject.mSubtype = 905;
                        }
                    }
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("BDAY".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getBirthdayObject = new CardFieldModel();
                    getBirthdayObject.mSource = 0;
                    getBirthdayObject.mType = 104;
                    // BDAY and both anniversary forms go through DateTimeUtil.convertDayToDate, so
                    // the stored value is whatever that method returns, not the raw vCard text.
                    getBirthdayObject.mValue = DateTimeUtil.convertDayToDate(prop.propValue);
                    object.mNormalizedFields.get(7).add(getBirthdayObject);
                } else if ("ANNIVERSARY".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getAnniversaryObject = new CardFieldModel();
                    getAnniversaryObject.mSource = 0;
                    getAnniversaryObject.mType = 10;
                    getAnniversaryObject.mSubtype = 1002;
                    getAnniversaryObject.mValue = DateTimeUtil.convertDayToDate(prop.propValue);
                    object.mNormalizedFields.get(8).add(getAnniversaryObject);
                } else if ("X-ABDATE".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getAnniversaryObject = new CardFieldModel();
                    getAnniversaryObject.mSource = 0;
                    getAnniversaryObject.mType = 10;
                    getAnniversaryObject.mSubtype = 1002;
                    // Every X-ABDATE ends up as subtype 1002, whatever label follows it.
                    if (indexNode < (nNodeSize - 1)) {
                        PropertyNode propNext = props.get(indexNode + 1);
                        if ("X-ABLabel".equalsIgnoreCase(propNext.propName)) {
                            if ("_$!<Anniversary>!$_".equalsIgnoreCase(propNext.propValue)) {
                                getAnniversaryObject.mSubtype = 1002;
                            }
                        }
                    }
                    getAnniversaryObject.mValue = DateTimeUtil.convertDayToDate(prop.propValue);
                    object.mNormalizedFields.get(8).add(getAnniversaryObject);
                } else if ("X-GTALK".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 907;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-AIM".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 908;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-YAHOO".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 903;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-SKYPE".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 901;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-QQ".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 905;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-MSN".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 902;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-ICQ".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 904;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-JABBER".equalsIgnoreCase(prop.propName)) {
                    CardFieldModel getIMObject = new CardFieldModel();
                    getIMObject.mSource = 0;
                    getIMObject.mType = 9;
                    getIMObject.mValue = prop.propValue;
                    getIMObject.mSubtype = 906;
                    object.mNormalizedFields.get(6).add(getIMObject);
                } else if ("X-PHONETIC-FIRST-NAME".equalsIgnoreCase(prop.propName)) {
                    // Phonetic parts go to slots 5 and 7 of the main name object. If N comes later
                    // it fills this same object, so these values are kept. If no N is present, the
                    // FN fallback replaces this object and these values are not carried over.
                    getMainNameObject.mData[5] = prop.propValue;
                } else if ("X-PHONETIC-LAST-NAME".equalsIgnoreCase(prop.propName)) {
                    getMainNameObject.mData[7] = prop.propValue;
                } else if ("SOUND".equalsIgnoreCase(prop.propName)) {
                    // SOUND is split like a one-part N and fills phonetic slots 5 and 7 of the FN
                    // object, which reaches the card only when no N property exists.
                    String[] getSplitNames = prop.propValue.split("[, \u3000]");
                    if (getSplitNames != null && getSplitNames.length > 1) {
                        getFullNameObject.mData[5] = getSplitNames[0];
                        getFullNameObject.mData[7] = getSplitNames[1];
                    } else if (getSplitNames != null && getSplitNames.length == 1) {
                        getFullNameObject.mData[5] = getSplitNames[0];
                    }
                } else if ("PHOTO".equalsIgnoreCase(prop.propName)) {
                    // The decoded image is written under the newly generated card ID at parse
                    // time, even when the caller never stores the card. Decoding or write errors
                    // are printed, and the card is kept without a photo.
                    if (prop.propValue != null) {
                        try {
                            byte[] data = Base64.decode(prop.propValue);
                            if (data != null) {
                                String getFilePath = ImageManager.getProfileImagePath(object.mID);
                                writeBytesToFile(getFilePath, data);
                            }
                        } catch (Base64DecoderException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // indexNode is advanced at the end of each pass, so the URL and X-ABDATE
                // lookaheads read props.get(indexNode + 1) as the property after the current one.
                indexNode++;
            }

            // Without any N, the name is derived from FN. Text that StringUtil.isJKPhonetic
            // accepts is kept whole as the first name. CJK text is split by length or by
            // separators. Anything else is split on separators, with the first piece as the first
            // name.
            if (!hasName && getFullNameObject != null) {
                if (StringUtil.isJKPhonetic(getFullNameObject.mValue)) {
                    getFullNameObject.mData[1] = getFullNameObject.mValue;
                } else if (isCJKString(getFullNameObject.mValue)) {
                    if (!getFullNameObject.mValue.contains(",") &&
                            !getFullNameObject.mValue.contains("\u3000") &&
                            !getFullNameObject.mValue.contains(" ")) {

                        // CJK text with no separators is read family name first. More than three
                        // characters give a two-character last name, two or three characters give
                        // a one-character last name, and a single character becomes the last name
                        // alone. For a four-character value, characters 0–1 become the last name
                        // and 2–3 the first name.
                        if (getFullNameObject.mValue.length() > 3) {
                            getFullNameObject.mData[3] = getFullNameObject.mValue.substring(0, 2);
                            getFullNameObject.mData[1] = getFullNameObject.mValue.substring(2);
                        } else if (getFullNameObject.mValue.length() > 1) {
                            getFullNameObject.mData[3] = getFullNameObject.mValue.substring(0, 1);
                            getFullNameObject.mData[1] = getFullNameObject.mValue.substring(1);
                        } else {
                            getFullNameObject.mData[3] = getFullNameObject.mValue;
                        }
                    } else {
                        // With separators, CJK text is read first name first, like the one-part N
                        // case. split drops trailing empty strings, so a value made only of
                        // separators, such as ", ", gives a zero-length array and falls to the
                        // last branch, which keeps the whole value as the last name.
                        String[] getSplitNames = getFullNameObject.mValue.split("[, \u3000]");
                        if (getSplitNames != null && getSplitNames.length > 1) {
                            getFullNameObject.mData[1] = getSplitNames[0];
                            getFullNameObject.mData[3] = getSplitNames[1];
                        } else if (getSplitNames != null && getSplitNames.length == 1) {
                            getFullNameObject.mData[1] = getSplitNames[0];
                        } else {
                            getFullNameObject.mData[3] = getFullNameObject.mValue;
                        }
                    }
                } else {
                    // In this order, the first piece is the first name and the rest are joined
                    // with single spaces into the last name, so "Aa Bb Cc" gives first "Aa" and
                    // last "Bb Cc". An empty piece, as between a comma and a space, adds only its
                    // separator, so "Aa, Bb" gives last " Bb".
                    String[] getSplitNames = getFullNameObject.mValue.split("[, \u3000]");
                    if (getSplitNames != null && getSplitNames.length > 1) {
                        // All parts after the first form the last name.
                        getFullNameObject.mData[3] = "";
                        getFullNameObject.mData[1] = getSplitNames[0];
                        for (int i = 1; i < getSplitNames.length; i++) {
                            if (getSplitNames[i] != null && getSplitNames[i].length() > 0) {
                                getFullNameObject.mData[3] =
                                        getFullNameObject.mData[3] +
                                                getSplitNames[i];
                            }
                            if (i < getSplitNames.length - 1) {
                                getFullNameObject.mData[3] =
                                        getFullNameObject.mData[3] +
                                                " ";
                            }
                        }
                    } else if (getSplitNames != null && getSplitNames.length == 1) {
                        getFullNameObject.mData[1] = getSplitNames[0];
                    } else {
                        // Reached for a value made only of separators, which split turns into an
                        // empty array; the whole value is kept as the first name.
                        getFullNameObject.mData[1] = getFullNameObject.mValue;
                    }
                }
                // The FN object itself becomes the main name and is added to slot 0 below,
                // together with any SOUND phonetics it carries.
                getMainNameObject = getFullNameObject;
                getMainNameObject.mData[1] = getFullNameObject.mData[1];
                getMainNameObject.mData[3] = getFullNameObject.mData[3];
                hasName = true;
            }

            // The nickname field is added once per card, after all properties, using the last
            // NICKNAME seen.
            if (getNickName != null && getNickName.length() > 0) {
                // Nick name
                CardFieldModel getNickNameObject = new CardFieldModel();
                getNickNameObject.mType = 105;
                getNickNameObject.mSource = 0;
                getNickNameObject.mValue = getNickName;
                object.mNormalizedFields.get(9).add(getNickNameObject);
            }

            // The main name is added after any extra N fields, and its first and last parts become
            // the card's mFirstName and mLastName.
            if (hasName) {
                object.mNormalizedFields.get(0).add(getMainNameObject);
                object.mFirstName = getMainNameObject.mData[1];
                object.mLastName = getMainNameObject.mData[3];
            }

            // The field is added only when ORG or TITLE supplied something, and its company slot
            // becomes mDisplayCompany.
            if (hasOrganization) {
                getOrgObject.mType = 100;
                object.mNormalizedFields.get(3).add(getOrgObject);
                object.mDisplayCompany = getOrgObject.mData[1];
            }

            // Created and modified times are set to the same current-time string, with the pattern
            // producing a literal T and Z.
            object.mCreatedTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'");
            object.mModifiedTime = object.mCreatedTime;
        }

        // Adds the last card built; object stays null, and nothing is added, when aContacts is
        // empty.
        if (object != null) {
            getModels.add(object);
        }
        return getModels;
    }


    /**
     * Convenience overload that wraps the path in a File.
     */
    private static boolean writeBytesToFile(String aFilePath, byte[] bytes) throws IOException {
        return writeBytesToFile(new File(aFilePath), bytes);
    }

    /**
     * Creates or truncates the file and writes all bytes. A failure while opening or writing
     * propagates as IOException, while a failure during flush or close is only logged. Returns
     * true whenever no exception escapes.
     */
    private static boolean writeBytesToFile(File file, byte[] bytes) throws IOException {
        BufferedOutputStream bo = null;
        try {
            FileOutputStream fo = new FileOutputStream(file);
            bo = new BufferedOutputStream(fo);
            bo.write(bytes);
        } finally {
            // bo is null only when opening the file failed, in which case there is nothing to
            // flush or close.
            if (bo != null) {
                try {
                    bo.flush();
                    bo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("FileUtils", "Exception: " + e.getMessage());
                }
            }
        }

        return true;
    }

    private static byte[] readBytesFromFile(String aFilePath) {
        return readBytesFromFile(new File(aFilePath));
    }

    /**
     * Returns the whole file as a byte array, or null when the file is missing, longer than
     * Integer.MAX_VALUE, or cannot be fully read.
     */
    private static byte[] readBytesFromFile(File file) {
        byte[] bytes = null;

        // This check guards the int cast of file.length() used below to size the buffer.
        if (!isReadableFile(file)) {
            return null;
        }

        try {

            // Open file
            bytes = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);

            // Read in the bytes
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than asked for, so the loop keeps reading into the
            // remaining space until the buffer is full or read returns -1. For a 10-byte file
            // where read returns 6 and then 4, offset reaches 10 and the loop ends.
            while (offset < bytes.length
                    && (numRead = in.read(bytes, offset, bytes.length
                    - offset)) >= 0) {
                offset += numRead;
            }
            in.close();

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                // When the stream ends before the buffer is full, this exception is caught just
                // below and turned into a null result.
                throw new IOException("Could not completely read file "
                        + file.getName());
            }
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
            Log.d("FileUtils", "FileNotFoundException: " + fnfEx.getMessage());

            // Every failure yields null, so callers need only a null check.
            bytes = null;
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            Log.d("FileUtils", "IOException: " + ioEx.getMessage());

            bytes = null;
        }

        return bytes;
    }


    /**
     * Returns true when the file exists and its length fits in an int. The IOException for an
     * oversized file is printed and caught here, so the caller only sees false.
     */
    private static boolean isReadableFile(File aFile) {
        boolean result = false;
		/* check file exists */
        if (isFileExists(aFile)) {
            try {
				/* check file maximum length is exceeded */
                long fileLength = aFile.length();
                if (fileLength > Integer.MAX_VALUE) {
                    throw new IOException("Could not completely read file "
                            + aFile.getName() + " as it is too long "
                            + "(" + fileLength
                            + " bytes, max supported "
                            + Integer.MAX_VALUE + ").");
                }

                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Null-tolerant existence check; a null File counts as missing.
     */
    private static boolean isFileExists(File aFile) {
        return aFile != null && aFile.exists();
    }
}
