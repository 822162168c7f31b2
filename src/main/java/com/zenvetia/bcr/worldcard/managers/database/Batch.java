/*
 * Stores scan jobs and their field rectangles in two SQLite tables through the shared connection
 * mSQL inherited from DatabaseBase. WCCard_Batch holds one row per card side. Those rows are
 * written by insertBatchCard(BatchModel) or saveCardModelToBatchBySync and read back by
 * queryQueuedBatchCards, which regroups rows with Status 0 into one BatchModel per CardID;
 * updateBatchCard and deleteBatchCard act on every row of a card. WCCardField_Batch holds field
 * rectangles keyed by CardID and data_sync1, written by insertBatchCardField and matched back onto
 * a CardModel's fields by querytBatchCardField. Every method except queryQueuedBatchCards does
 * nothing and returns false or -1 when mSQL is null, so openDatabase must run first.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;

public class Batch extends DatabaseBase {
    // Inserts one WCCard_Batch row per card side described in aModel.mInfos
    public static boolean insertBatchCard(BatchModel aModel) {
        boolean isSuccess = false;

        // The card ID must be non-empty. isSuccess then starts true so that each insert can only
        // clear it; with null or empty mInfos nothing is inserted and the method still returns
        // true.
        if (mSQL != null && aModel.mCardID != null && aModel.mCardID.length() > 0) {
            isSuccess = true;
            // One ContentValues is reused for every side: card-level columns are set once here,
            // and the per-side columns below overwrite their previous values on each pass, so each
            // row gets the card fields plus only its own side's values.
            ContentValues values = new ContentValues();
            values.put("CardID", aModel.mCardID);
            values.put("Status", aModel.mStatus);
            values.put("GroupID", aModel.mGroupID);
            values.put("Data1", String.valueOf(aModel.mTransLang));
            // Data3 is stored as text "1", "2" or "0"; any other source value is saved as "0".
            // queryQueuedBatchCards maps the same strings back to mImageSource.
            if (aModel.mImageSource == 1) {
                values.put("Data3", "1");
            } else if (aModel.mImageSource == 2) {
                values.put("Data3", "2");
            } else {
                values.put("Data3", "0");
            }
            if (aModel.mInfos != null && aModel.mInfos.size() > 0) {
                for (ModelInfo info : aModel.mInfos) {
                    values.put("Data2", info.mCardSide);
                    values.put("Angle", info.mAngle);
                    values.put("ImageProcess", String.valueOf(info.mImageProcessType));
                    values.put("Language", info.mRecogLang);
                    values.put("ZoomSize", info.mZoomSize);

                    // SQLiteDatabase.insert returns the new row ID or -1 on error, so >= 0 counts
                    // any inserted row as success; one failing side makes the result false but
                    // later sides are still inserted.
                    isSuccess &= mSQL.insert("WCCard_Batch", null, values) >= 0;
                }
            }
        }

        return isSuccess;
    }

    public static long saveCardModelToBatchBySync(Context aContext, CardModel aCardModel,
                                                  int aGroupID, int aImageProcessStatus, int aStatus, boolean aIsFront) {
        // Returns the ID of the inserted row, or -1 when mSQL or aCardModel is null or the insert
        // fails.
        long rtn = -1;
        if (mSQL != null && aCardModel != null) {
            ContentValues setValues = new ContentValues();
            setValues.put("CardID", aCardModel.mID);
            setValues.put("Status", aStatus);
            // A card queued here gets no rotation (Angle 0) and a ZoomSize of 1.
            setValues.put("Angle", 0);
            setValues.put("ZoomSize", 1);
            // Data2 holds the card side, 1 with the front recognition language or 2 with the rear
            // one; queryQueuedBatchCards parses it back into ModelInfo.mCardSide.
            if (aIsFront) {
                setValues.put("Language", aCardModel.mFrontRecognizedLang);
                setValues.put("Data2", 1);
            } else {
                setValues.put("Language", aCardModel.mRearRecognizedLang);
                setValues.put("Data2", 2);
            }

            setValues.put("Data3", "0");// default: 0
            setValues.put("ImageProcess", aImageProcessStatus);

            int getDefaultGroupID = aGroupID;
            // Group IDs 3 and 1 are both stored as 100: aGroupID 3 saves GroupID 100, while
            // aGroupID 7 saves 7.
            if (aGroupID == 3 || aGroupID == 1) {
                getDefaultGroupID = 100;
            }

            setValues.put("GroupID", getDefaultGroupID);
            // Data1 takes the export language from the app preferences rather than from the card,
            // and queryQueuedBatchCards reads it back as mTransLang.
            setValues.put("Data1", AppPreferenceManager.getInstance().getExportLang(aContext));
            rtn = mSQL.insert("WCCard_Batch", null, setValues);
        }

        return rtn;
    }

    public static boolean deleteBatchCard(String aCardID) {
        // Returns true only when at least one row of the card was removed; String.valueOf turns a
        // null ID into the text "null".
        return mSQL != null &&
                mSQL.delete("WCCard_Batch", "CardID=?", new String[]{String.valueOf(aCardID)}) > 0;
    }

    public static boolean updateBatchCard(String aCardID, int aStatus) {
        boolean isUpdated = false;

        if (mSQL != null) {
            ContentValues value = new ContentValues();
            value.put("CardID", aCardID);
            value.put("Status", aStatus);

            // The update touches every row with this CardID, so both sides of a card change status
            // together; the result is true when at least one row matched.
            if (mSQL.update("WCCard_Batch", value, "CardID=?", new String[]{String.valueOf(aCardID)}) > 0) {
                isUpdated = true;
            }
        }

        return isUpdated;
    }

    public static ArrayList<BatchModel> queryQueuedBatchCards(Context aContext) {
        ArrayList<BatchModel> batchModels = new ArrayList<BatchModel>();
        BatchModel model = null;

        // This method opens the shared database itself when no connection exists; if opening
        // fails, mSQL stays null and an empty list is returned.
        if (mSQL == null) {
            openDatabase(aContext);
        }

        if (mSQL != null) {
            Cursor getCursor = mSQL.rawQuery(
                    "SELECT * FROM WCCard_Batch WHERE Status=0 ORDER BY RecordID COLLATE NOCASE ASC",
                    null);
            if (getCursor != null && getCursor.getCount() > 0) {
                while (getCursor.moveToNext()) {
                    // Columns are read by position, pairing with what insertBatchCard writes: 1
                    // CardID, 3 Angle, 4 ZoomSize, 5 Language, 6 ImageProcess, 7 GroupID, 8 Data1,
                    // 9 Data2, 10 Data3. These indexes assume that column order in WCCard_Batch.
                    // Rows with an empty CardID are skipped.
                    String getCardID = getCursor.getString(1);
                    if (getCardID != null && getCardID.length() > 0) {
                        boolean isFound = false;

                        // Rows of the same card are merged: a linear search over the models built
                        // so far finds an earlier BatchModel with this CardID, and the card-level
                        // fields read from its first row are kept.
                        for (BatchModel existing : batchModels) {
                            if (existing.mCardID.equals(getCardID)) {
                                isFound = true;
                                model = existing;
                                break;
                            }
                        }

                        if (!isFound) {
                            model = new BatchModel();
                            model.mCardID = getCursor.getString(1);
                            String getTransLang = getCursor.getString(8);
                            if (getTransLang != null && getTransLang.length() > 0) {
                                // A non-numeric Data1 throws NumberFormatException here; an empty
                                // one leaves mTransLang at its default.
                                model.mTransLang = Integer.valueOf(getCursor.getString(8));
                            }

                            String getDockMode = getCursor.getString(10);
                            if (getDockMode != null && getDockMode.length() > 0 && getDockMode.compareToIgnoreCase("1") == 0) {
                                model.mImageSource = 1;
                            } else if (getDockMode != null && getDockMode.length() > 0 && getDockMode.compareToIgnoreCase("2") == 0) {
                                model.mImageSource = 2;
                            } else {
                                model.mImageSource = 0;
                            }

                            model.mGroupID = getCursor.getInt(7);
                        }

                        // read the per-side info, card side comes from Data2
                        ModelInfo info = new ModelInfo();
                        info.mImageProcessType = getCursor.getInt(6);
                        info.mAngle = getCursor.getInt(3);
                        info.mZoomSize = getCursor.getInt(4);
                        info.mRecogLang = getCursor.getInt(5);
                        String getSourceType = getCursor.getString(9);
                        if (getSourceType != null && getSourceType.length() > 0) {
                            // An empty Data2 leaves mCardSide at its default, and non-numeric text
                            // throws.
                            info.mCardSide = Integer.parseInt(getSourceType);
                        }

                        // Example: rows (A, side 1), (B, side 1), (A, side 2) give two models in
                        // order of first appearance: A with infos for sides 1 and 2, and B with
                        // one.
                        model.mInfos.add(info);
                        if (!isFound) {
                            batchModels.add(model);
                        }
                    }
                }
            }

            if (getCursor != null) {
                getCursor.close();
            }
        }

        return batchModels;
    }

    public static boolean insertBatchCard(CardModel aCardModel) {
        boolean isSuccess = false;

        // mNormalizedFields must hold at least eleven lists, since indexes up to 10 are read, and
        // a null aCardModel throws.
        if (mSQL != null && aCardModel.mID != null && aCardModel.mID.length() > 0) {
            isSuccess = true;
            // Lists are written in the order 0, 1, 2, 4, 5, 6, 3, 10, and other indexes are not
            // stored. Each call runs even after an earlier failure, and any failure makes the
            // result false.
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(0));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(1));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(2));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(4));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(5));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(6));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(3));
            isSuccess &= insertBatchCardField(aCardModel.mNormalizedFields.get(10));
        }

        return isSuccess;
    }

    public static boolean insertBatchCardField(ArrayList<CardFieldModel> aFields) {
        boolean isSuccess = false;

        if (mSQL != null) {
            // Starts true, so an empty list returns true with no rows inserted.
            isSuccess = true;

            for (CardFieldModel field : aFields) {
                ContentValues values = new ContentValues();
                // A type 100 field can produce up to three rows, each with its own FieldID parsed
                // from mData and its own sync value. The main rect uses mData[0] and mSyncData[0],
                // the department rect mData[3] and mSyncData[1], and the job-title rect mData[5]
                // and mSyncData[2]. Each row is written only when both its rect and its mData
                // entry are non-null.
                if (field.mType == 100) {
                    if (field.mRect != null && field.mData[0] != null) {
                        // This also overwrites the in-memory field.mID with the parsed value; a
                        // non-numeric mData[0] throws NumberFormatException.
                        field.mID = Integer.valueOf(field.mData[0]);
                        values.put("FieldID", field.mID);
                        values.put("CardID", field.mCardID);
                        values.put("Left", field.mRect.left);
                        values.put("Top", field.mRect.top);
                        values.put("Right", field.mRect.right);
                        values.put("Bottom", field.mRect.bottom);
                        values.put("data_sync1", field.mSyncData[0]);
                        // insert returns -1 on failure, so > 0 counts only positive row IDs as
                        // success.
                        isSuccess &= mSQL.insert("WCCardField_Batch", null, values) > 0;
                    }

                    if (field.mDepartmentRect != null && field.mData[3] != null) {
                        int fieldID = Integer.valueOf(field.mData[3]);
                        ContentValues subValues = new ContentValues();
                        subValues.put("FieldID", fieldID);
                        subValues.put("CardID", field.mCardID);
                        subValues.put("Left", field.mDepartmentRect.left);
                        subValues.put("Top", field.mDepartmentRect.top);
                        subValues.put("Right", field.mDepartmentRect.right);
                        subValues.put("Bottom", field.mDepartmentRect.bottom);
                        subValues.put("data_sync1", field.mSyncData[1]);
                        isSuccess &= mSQL.insert("WCCardField_Batch", null, subValues) > 0;
                    }

                    if (field.mJobTitleRect != null && field.mData[5] != null) {
                        int fieldID = Integer.valueOf(field.mData[5]);
                        ContentValues subValues = new ContentValues();
                        subValues.put("FieldID", fieldID);
                        subValues.put("CardID", field.mCardID);
                        subValues.put("Left", field.mJobTitleRect.left);
                        subValues.put("Top", field.mJobTitleRect.top);
                        subValues.put("Right", field.mJobTitleRect.right);
                        subValues.put("Bottom", field.mJobTitleRect.bottom);
                        subValues.put("data_sync1", field.mSyncData[2]);
                        isSuccess &= mSQL.insert("WCCardField_Batch", null, subValues) > 0;
                    }
                } else {
                    // Other field types keep their own mID and are stored only when mRect is set;
                    // a field without a rect is skipped without affecting the result.
                    values.put("FieldID", field.mID);
                    values.put("CardID", field.mCardID);
                    if (field.mRect != null) {
                        values.put("Left", field.mRect.left);
                        values.put("Top", field.mRect.top);
                        values.put("Right", field.mRect.right);
                        values.put("Bottom", field.mRect.bottom);
                        values.put("data_sync1", field.mSyncData[0]);
                        isSuccess &= mSQL.insert("WCCardField_Batch", null, values) > 0;
                    }
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns true whenever mSQL is set, whether or not any row matched a field; a stored row
     * whose sync value matches no field is ignored.
     */
    public static boolean querytBatchCardField(CardModel aCardModel) {
        boolean isSuccess = false;
        if (mSQL != null) {
            isSuccess = true;
            Cursor cursor = mSQL.query("WCCardField_Batch", null, "CardID=?", new String[]{aCardModel.mID}, null, null, null);
            if (cursor != null) {
                String getSyncData;
                int getFieldLeft, getFieldTop, getFieldRight, getFieldBottom;
                boolean isFound;
                while (cursor.moveToNext()) {
                    // Columns are looked up by name here, unlike the positional reads in
                    // queryQueuedBatchCards.
                    getSyncData = cursor.getString(cursor.getColumnIndex("data_sync1"));
                    getFieldLeft = cursor.getInt(cursor.getColumnIndex("Left"));
                    getFieldTop = cursor.getInt(cursor.getColumnIndex("Top"));
                    getFieldRight = cursor.getInt(cursor.getColumnIndex("Right"));
                    getFieldBottom = cursor.getInt(cursor.getColumnIndex("Bottom"));

                    isFound = false;

                    // the first matching field takes the rect, then go on with the next row
                    for (int i = 0; i < aCardModel.mNormalizedFields.size(); i++) {
                        for (CardFieldModel ptrField : aCardModel.mNormalizedFields.get(i)) {
                            // For type 100 the main value mSyncData[0] is tried first, with the
                            // same check whether or not mData[0] is set. Next comes
                            // mDepartmentSyncData[0] when mData[3] is set, then
                            // mJobTitleSyncData[0] when mData[5] is set, all compared ignoring
                            // case.
                            if (ptrField.mType == 100) {
                                if (ptrField.mData[0] != null) {
                                    if (ptrField.mSyncData[0] != null && ptrField.mSyncData[0].equalsIgnoreCase(getSyncData)) {
                                        ptrField.mRect = new Rect(getFieldLeft, getFieldTop, getFieldRight, getFieldBottom);
                                        isFound = true;
                                        break;
                                    }
                                } else {
                                    if (ptrField.mSyncData[0] != null && ptrField.mSyncData[0].equalsIgnoreCase(getSyncData)) {
                                        ptrField.mRect = new Rect(getFieldLeft, getFieldTop, getFieldRight, getFieldBottom);
                                        isFound = true;
                                        break;
                                    }
                                }

                                if (ptrField.mData[3] != null && ptrField.mDepartmentSyncData[0] != null && ptrField.mDepartmentSyncData[0].equalsIgnoreCase(getSyncData)) {
                                    ptrField.mDepartmentRect = new Rect(getFieldLeft, getFieldTop, getFieldRight, getFieldBottom);
                                    isFound = true;
                                    break;
                                } else if (ptrField.mData[5] != null && ptrField.mJobTitleSyncData[0] != null && ptrField.mJobTitleSyncData[0].equalsIgnoreCase(getSyncData)) {
                                    ptrField.mJobTitleRect = new Rect(getFieldLeft, getFieldTop, getFieldRight, getFieldBottom);
                                    isFound = true;
                                    break;
                                }
                            } else {
                                if (ptrField.mSyncData[0] != null && ptrField.mSyncData[0].equalsIgnoreCase(getSyncData)) {
                                    ptrField.mRect = new Rect(getFieldLeft, getFieldTop, getFieldRight, getFieldBottom);
                                    isFound = true;
                                    break;
                                }
                            }
                        }

                        // The inner break only leaves one field list, so this check stops the
                        // outer scan too, giving each stored row to at most one field.
                        if (isFound)
                            break;
                    }
                }

                cursor.close();
            }
        }

        return isSuccess;
    }

    public static boolean deleteBatchCardField(String aCardID) {
        // Removes all field rows of the card; true only if at least one was deleted.
        return mSQL != null &&
                mSQL.delete("WCCardField_Batch", "CardID=?", new String[]{String.valueOf(aCardID)}) > 0;
    }

    public static boolean deleteBatchCardField(String aCardID, String aSyncID) {
        // Narrows the delete to the rows of this card with one data_sync1 value.
        return mSQL != null &&
                mSQL.delete("WCCardField_Batch", "CardID=? AND data_sync1=?",
                        new String[]{String.valueOf(aCardID), String.valueOf(aSyncID)}) > 0;
    }
}
