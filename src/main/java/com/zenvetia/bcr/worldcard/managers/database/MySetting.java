/*
 * Keeps settings in a Setting table, one row per key given by the constants below, with the value
 * in the Name column. init seeds key rows into an empty table, queryData reads a value by DataID,
 * updateData overwrites it, and deleteData removes rows by DataType. All methods do nothing when
 * the shared mSQL from DatabaseBase is null, returning 0 or an empty string.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.database.Cursor;

public class MySetting extends DatabaseBase {
    public static final int GOOGLE_ACCOUNT = 100;
    public static final int SYNC_FINISH_TIME = 101;
    public static final int PP_ACCOUNT = 102;
    public static final int DATABASE = 103;
    public static final int SYNC_START_TIME = 104;

    public static long init() {
        long rtn_code = 0;
        // Seeds rows only when SELECT DISTINCT Name finds none, as on an empty table. One row each
        // is added for GOOGLE_ACCOUNT, SYNC_FINISH_TIME, PP_ACCOUNT and SYNC_START_TIME, with
        // DataID equal to DataType and no Name. The return value stays 0.
        if (mSQL != null && queryDataCount() == 0) {
            ContentValues values = new ContentValues();
            values.put("DataID", GOOGLE_ACCOUNT);
            values.put("DataType", GOOGLE_ACCOUNT);
            mSQL.insert("Setting", null, values);
            // clear() empties values so each insert carries only its own pair.
            values.clear();

            values.put("DataID", SYNC_FINISH_TIME);
            values.put("DataType", SYNC_FINISH_TIME);
            mSQL.insert("Setting", null, values);
            values.clear();

            values.put("DataID", PP_ACCOUNT);
            values.put("DataType", PP_ACCOUNT);
            mSQL.insert("Setting", null, values);
            values.clear();

            values.put("DataID", SYNC_START_TIME);
            values.put("DataType", SYNC_START_TIME);
            mSQL.insert("Setting", null, values);
            values.clear();
        }

        return rtn_code;
    }

    public static int queryDataCount() {
        int count = 0;
        if (mSQL != null) {
            Cursor getCursor = mSQL.rawQuery("SELECT DISTINCT Name FROM Setting", null);
            if (getCursor != null) {
                count = getCursor.getCount();
                getCursor.close();
            }
        }

        return count;
    }

    public static String queryData(int aDataType) {
        String getData = "";
        if (mSQL != null) {
            // The key is concatenated into the SQL as an integer; only the first matching row is
            // read, and "" is returned when none matches.
            Cursor getCursor = mSQL.rawQuery("SELECT * FROM Setting WHERE DataID=" + aDataType, null);
            if (getCursor != null) {
                if (getCursor.getCount() > 0) {
                    if (getCursor.moveToNext()) {
                        getData = getCursor.getString(getCursor.getColumnIndex("Name"));
                    }
                }

                getCursor.close();
            }
        }

        return getData;
    }

    public static long updateData(int aDataType, String aDataName) {
        long rtn_code = 0;
        if (mSQL != null) {
            ContentValues values = new ContentValues();
            values.put("DataType", aDataType);
            values.put("Name", aDataName);
            // Matches on DataID and writes aDataType into DataType too, keeping both equal as init
            // set them. Returns the number of rows changed, which is 0 when the key row is absent
            // since nothing is inserted.
            rtn_code = mSQL.update("Setting", values, "DataID=" + aDataType, null);
        }

        return rtn_code;
    }

    public static long deleteData(int aDataType) {
        long rtn_code = 0;
        if (mSQL != null) {
            // Matches rows on DataType and returns the number of rows deleted.
            rtn_code = mSQL.delete("Setting", "DataType=" + aDataType, null);
        }

        return rtn_code;
    }
}
