/*
 * Exports a list of cards to an XLSX spreadsheet through the native JNISDK_XLSX calls. exportExcel
 * opens the file, loads each existing card from DBManager, and hands it to doExportExcel with a
 * 1-based row number; the first card written also causes the header row 0 to be written.
 * doExportExcel writes 19 cells per row in the same order as FieldTitles, and before each write
 * measureFieldWidth widens the shared static mWidthOfFields entry for that column. After the last
 * row, exportExcel applies those widths, closes the file and deletes it if no card was written.
 * Both static fields are reset per export, so two exports running at once would share them.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.exchange.JNISDK_XLSX;

import java.io.File;
import java.util.ArrayList;

public class Excel_IO {
    /**
     * Smallest width measureFieldWidth stores, applied only at the moment it raises a column's
     * width.
     */
    public static final int BASE_COLUMN_WIDTH = 10;
    /**
     * Handler message code; arg1 carries the progress percentage.
     */
    public static final int MESSAGE_CSV_STEP_COUNT = 4000;
    /**
     * Header texts; each title's array index is its column index, and doExportExcel writes row
     * cells in exactly this order, so adding or moving a title needs a matching write there.
     */
    private final static String[] FieldTitles = new String[]{
            "Full Name", "Full Name 2",
            "Company", "Company 2",
            "Department", "Department 2",
            "Job Title", "Job Title 2",
            "Office TEL", "Office TEL 2",
            "Office FAX", "Office FAX 2",
            "Mobile TEL", "Mobile TEL 2",
            "Office Address", "Office Address 2",
            "Office Email", "Office Website", "Group",
    };

    /**
     * Widest text seen per column in density-independent units; must be allocated before
     * doExportExcel runs because measureFieldWidth indexes it directly.
     */
    private static int[] mWidthOfFields = null;
    /**
     * Display density used to turn measured pixel widths into the units stored in mWidthOfFields.
     */
    private static float mDensity = 0.0f;

    /**
     * Format codes matched by the switch in exportExcel; a card with an unmatched code still
     * advances nCount but writes no cells.
     */
    public static final class FORMAT {
        public static final int XLSX = 0;
    }

    /**
     * Always returns true in this code; an empty or null path returns at once without opening a
     * file, and aHandler may be null to skip progress messages.
     */
    public static boolean exportExcel(Context aContext, ArrayList<String> aCardIDs, int aExcelFormat, Handler aHandler, String aExcelFilePath) {
        boolean isSuccess = true;

        if (aExcelFilePath == null || aExcelFilePath.length() <= 0) {
            return isSuccess;
        }

        CardModel cardModel = null;

        // nExportCount counts processed IDs for progress, while nCount counts loaded cards, so
        // skipped IDs leave no gap between spreadsheet rows.
        int nExportCount = 1;
        int nCount = 0;

        // Fresh zeroed widths for this export, sized to one entry per title.
        mWidthOfFields = new int[FieldTitles.length];
        mDensity = aContext.getResources().getDisplayMetrics().density;

        // Paths are passed as bytes in the platform default charset; the file stays open until
        // CloseFile below.
        JNISDK_XLSX.OpenFile(aExcelFilePath.getBytes(),
                FileManager.ROOT_PATH.getBytes(),
                "".getBytes());

        for (String ptrCardID : aCardIDs) {
            // IDs that fail this check, or whose completed card comes back null, produce no row
            // but still count toward progress.
            if (DBManager.mCard.queryCardExist(ptrCardID, 1)) {
                cardModel = DBManager.mCard.queryCompletedCard(aContext, ptrCardID);

                if (cardModel != null) {
                    // nCount becomes the row index; row 0 is the header, so the first card goes to
                    // row 1, which is also what triggers the header write.
                    nCount++;
                    switch (aExcelFormat) {
                        case FORMAT.XLSX:
                            doExportExcel(aContext, cardModel, nCount);
                            break;
                        default:
                            break;
                    }
                }
            }

            if (aHandler != null) {
                // Integer percentage, e.g. 4 IDs give 25, 50, 75 and 100; the last step is always
                // 100, and an empty list never enters the loop, so there is no division by zero.
                int step = nExportCount * 100 / aCardIDs.size();
                aHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, step, 0).sendToTarget();
            }

            nExportCount++;
        }

        /* Adjust field width */
        for (int i = 0; i < FieldTitles.length; i++) {
            // Each column is set from itself to itself, using the widest measured text for it.
            JNISDK_XLSX.SettingColumnTextFormat(i, i, mWidthOfFields[i]);
        }

        JNISDK_XLSX.CloseFile();
        // With no card written, not even the header was written, so the file is removed.
        if (nCount == 0) {
            File deleteFile = new File(aExcelFilePath);

            if (deleteFile != null && deleteFile.exists()) {
                deleteFile.delete();
            }
        }
        return isSuccess;
    }

    /**
     * Measures the text's pixel bounds, divides by mDensity, and only ever raises the stored
     * width. Example at density 3: a 45 px text gives 15, replacing a stored 12; an 18 px text
     * gives 6, which beats a stored 0 and is then lifted to 10. Null or empty text changes
     * nothing.
     */
    private static void measureFieldWidth(Paint aPaint, int aIndex, String aText) {
        if (aPaint == null || aText == null || aText.length() <= 0) {
            return;
        }

        Rect bounds = new Rect();
        aPaint.getTextBounds(aText, 0, aText.length(), bounds);

        if (mWidthOfFields[aIndex] < (int) (bounds.width() / mDensity)) {
            mWidthOfFields[aIndex] = (int) (bounds.width() / mDensity);

            if (mWidthOfFields[aIndex] < BASE_COLUMN_WIDTH) {
                mWidthOfFields[aIndex] = BASE_COLUMN_WIDTH;
            }
        }
    }

    /**
     * Writes one card as row aCount, filling columns 0 to 18 through the running startIndex; each
     * call builds its own 8 px default-typeface Paint for measuring.
     */
    private static void doExportExcel(Context aContext, CardModel aCardModel, int aCount) {
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(8);

        // Header row and its widths are written only with the first card, so FieldTitles widths
        // count once.
        if (aCount == 1) {
            for (int i = 0; i < FieldTitles.length; i++) {
                JNISDK_XLSX.WriteRecordString(0, i, FieldTitles[i].getBytes());
                measureFieldWidth(textPaint, i, FieldTitles[i]);
            }
        }

        int startIndex = 0;
        int nameOrder;
        String first_name;
        String last_name;
        String middle_name;

        String full_name1 = "";
        String full_name2 = "";
        // List 0 holds name parts, with mData[1], [2] and [3] read as first, middle and last name.
        if (aCardModel.mNormalizedFields.get(0).size() > 0) {
            for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(0)) {
                first_name = ptrField.mData[1];
                last_name = ptrField.mData[3];
                middle_name = ptrField.mData[2];

                // The name order preference is chosen per field, depending on whether the parts
                // look western.
                if (CardModelManager.isWesternName(aContext, first_name, middle_name, last_name)) {
                    nameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
                } else {
                    nameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(aContext);
                }

                // The first field fills full_name1 and the second fills full_name2, then the loop
                // stops; if a combined name comes back empty, the next field retries the first
                // slot.
                if (full_name1 != null && full_name1.length() == 0) {
                    full_name1 = CardModelManager.getCombinedFullName(aContext, first_name, middle_name, last_name, nameOrder);
                } else if (full_name2 != null && full_name2.length() == 0) {
                    full_name2 = CardModelManager.getCombinedFullName(aContext, first_name, middle_name, last_name, nameOrder);
                    break;
                }
            }
        }

        // WriteRecordString needs getBytes, which would throw on null, so each cell value is
        // normalized to an empty string first.
        if (full_name1 == null) {
            full_name1 = "";
        }

        if (full_name2 == null) {
            full_name2 = "";
        }

        measureFieldWidth(textPaint, startIndex, full_name1);
        // Post-increment keeps startIndex on the column of the matching FieldTitles entry.
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, full_name1.getBytes());

        measureFieldWidth(textPaint, startIndex, full_name2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, full_name2.getBytes());

        String company1 = "";
        String department1 = "";
        String job_title1 = "";

        String company2 = "";
        String department2 = "";
        String job_title2 = "";
        // List 3 supplies company (mData[1]), department (mData[4]) and job title (mData[6]); the
        // slot is chosen by the company text alone, so a field with an empty company leaves slot 1
        // to be overwritten, department and title included.
        if (aCardModel.mNormalizedFields.get(3).size() > 0) {
            for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(3)) {
                if (company1 != null && company1.length() == 0) {
                    company1 = ptrField.mData[1];
                    job_title1 = ptrField.mData[6];
                    department1 = ptrField.mData[4];
                } else if (company2 != null && company2.length() == 0) {
                    company2 = ptrField.mData[1];
                    job_title2 = ptrField.mData[6];
                    department2 = ptrField.mData[4];
                    break;
                }
            }
        }

        if (company1 == null) {
            company1 = "";
        }
        if (company2 == null) {
            company2 = "";
        }
        if (department1 == null) {
            department1 = "";
        }
        if (department2 == null) {
            department2 = "";
        }
        if (job_title1 == null) {
            job_title1 = "";
        }
        if (job_title2 == null) {
            job_title2 = "";
        }

        /* 3,4 */
        measureFieldWidth(textPaint, startIndex, company1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, company1.getBytes());

        measureFieldWidth(textPaint, startIndex, company2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, company2.getBytes());

        /* 5,6 */
        measureFieldWidth(textPaint, startIndex, department1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, department1.getBytes());

        measureFieldWidth(textPaint, startIndex, department2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, department2.getBytes());

        /* 7,8 */
        measureFieldWidth(textPaint, startIndex, job_title1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, job_title1.getBytes());

        measureFieldWidth(textPaint, startIndex, job_title2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, job_title2.getBytes());

        String phone_work1 = "";
        String phone_work2 = "";

        String phone_work_fax1 = "";
        String phone_work_fax2 = "";

        String phone_mobile1 = "";
        String phone_mobile2 = "";

        // List 1 supplies phones: subtype 601 fills the Office TEL columns, 607 the Office FAX
        // columns and 603 the Mobile TEL columns; empty values are skipped, a third value of a
        // type is dropped and other subtypes are ignored.
        if (aCardModel.mNormalizedFields.get(1).size() > 0) {
            for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(1)) {
                if (ptrField.mValue == null || ptrField.mValue.length() <= 0) {
                    continue;
                }

                switch (ptrField.mSubtype) {
                    case 601:
                        if (phone_work1.length() == 0) {
                            phone_work1 = ptrField.mValue;
                        } else if (phone_work2.length() == 0) {
                            phone_work2 = ptrField.mValue;
                        }
                        break;
                    case 607:
                        if (phone_work_fax1.length() == 0) {
                            phone_work_fax1 = ptrField.mValue;
                        } else if (phone_work_fax2.length() == 0) {
                            phone_work_fax2 = ptrField.mValue;
                        }
                        break;
                    case 603:
                        if (phone_mobile1.length() == 0) {
                            phone_mobile1 = ptrField.mValue;
                        } else if (phone_mobile2.length() == 0) {
                            phone_mobile2 = ptrField.mValue;
                        }
                        break;
                }
            }
        }

        if (phone_work1 == null) {
            phone_work1 = "";
        }
        if (phone_work2 == null) {
            phone_work2 = "";
        }
        if (phone_work_fax1 == null) {
            phone_work_fax1 = "";
        }
        if (phone_work_fax2 == null) {
            phone_work_fax2 = "";
        }
        if (phone_mobile1 == null) {
            phone_mobile1 = "";
        }
        if (phone_mobile2 == null) {
            phone_mobile2 = "";
        }

        /* 9, 10 */
        measureFieldWidth(textPaint, startIndex, phone_work1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, phone_work1.getBytes());

        measureFieldWidth(textPaint, startIndex, phone_work2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, phone_work2.getBytes());

        /* 11, 12 */
        measureFieldWidth(textPaint, startIndex, phone_work_fax1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, phone_work_fax1.getBytes());

        measureFieldWidth(textPaint, startIndex, phone_work_fax2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, phone_work_fax2.getBytes());

        /* 13, 14 */
        measureFieldWidth(textPaint, startIndex, phone_mobile1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, phone_mobile1.getBytes());

        measureFieldWidth(textPaint, startIndex, phone_mobile2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, phone_mobile2.getBytes());

        /* Address */
        String address_work1 = "";
        String address_work2 = "";
        // List 4 supplies address parts; each field is formatted into one line and only subtype
        // 301 fills the two Office Address columns.
        if (aCardModel.mNormalizedFields.get(4).size() > 0) {
            for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(4)) {
                String street = ptrField.mData[0];
                String city = ptrField.mData[1];
                String state = ptrField.mData[2];
                String zip_code = ptrField.mData[3];
                String country = ptrField.mData[4];
                String country_code = ptrField.mData[5];

                int format_code = -1;
                /* Address format code, stored as text */
                String getFullAddress = ptrField.mData[7];
                if (getFullAddress.length() > 0) {
                    format_code = Integer.valueOf(getFullAddress);
                }

                // The result replaces the code text in the same variable and is formatted for the
                // system language.
                getFullAddress = AddressUtil.getFullAddress(street,
                        city,
                        state,
                        zip_code,
                        country,
                        country_code,
                        format_code,
                        -1,
                        AddressUtil.getSystemLanguage(),
                        true);

                // Addresses that format to nothing are skipped, so they do not take a slot.
                if (getFullAddress == null || getFullAddress.length() <= 0) {
                    continue;
                }

                switch (ptrField.mSubtype) {
                    case 301:
                        if (address_work1.length() == 0) {
                            address_work1 = getFullAddress;
                        } else if (address_work2.length() == 0) {
                            address_work2 = getFullAddress;
                        }
                        break;
                }
            }
        }

        if (address_work1 == null) {
            address_work1 = "";
        }
        if (address_work2 == null) {
            address_work2 = "";
        }

        measureFieldWidth(textPaint, startIndex, address_work1);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, address_work1.getBytes());

        measureFieldWidth(textPaint, startIndex, address_work2);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, address_work2.getBytes());

        /* Email */
        String email_work = "";
        // List 2 supplies emails; only the first non-empty subtype 701 value is kept.
        if (aCardModel.mNormalizedFields.get(2).size() > 0) {
            for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(2)) {
                if (ptrField.mValue == null || ptrField.mValue.length() <= 0) {
                    continue;
                }

                switch (ptrField.mSubtype) {
                    case 701:
                        if (email_work.length() == 0) {
                            email_work = ptrField.mValue;
                        }

                        break;
                }
            }
        }

        if (email_work == null) {
            email_work = "";
        }

        measureFieldWidth(textPaint, startIndex, email_work);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, email_work.getBytes());

        /* Web */
        String web_work = "";
        // List 5 supplies web addresses; only the first non-empty subtype 802 value is kept, since
        // appending to an empty string equals assignment.
        if (aCardModel.mNormalizedFields.get(5).size() > 0) {
            for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(5)) {
                if (ptrField.mValue == null || ptrField.mValue.length() <= 0) {
                    continue;
                }

                switch (ptrField.mSubtype) {
                    case 802:
                        if (web_work.length() == 0) {
                            web_work += ptrField.mValue;
                        }

                        break;
                }
            }
        }

        if (web_work == null) {
            web_work = "";
        }

        measureFieldWidth(textPaint, startIndex, web_work);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, web_work.getBytes());

        /* Group */
        String group = "";
        // Skips groups with IDs 100, 3, 2 and 1 or with no mName, then joins mNameExt of the rest
        // with commas, e.g. two groups give "A,B".
        for (GroupModel ptr : aCardModel.mGroups) {
            if (ptr.mID == 100 ||
                    ptr.mID == 3 ||
                    ptr.mID == 2 ||
                    ptr.mID == 1 ||
                    ptr.mName == null ||
                    ptr.mName.length() <= 0) {
                continue;
            }

            if (group.length() > 0) {
                group += ",";
            }

            group += ptr.mNameExt;
        }

        if (group == null) {
            group = "";
        }

        // Group is the last column, index 18, matching the final FieldTitles entry.
        measureFieldWidth(textPaint, startIndex, group);
        JNISDK_XLSX.WriteRecordString(aCount, startIndex++, group.getBytes());
    }
}
