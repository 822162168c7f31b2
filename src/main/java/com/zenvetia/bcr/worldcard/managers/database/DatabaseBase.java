/*
 * Holds one static SQLite connection and its DBHelper, shared by every subclass such as Batch and
 * MySetting. openDatabase creates the helper once and reopens mSQL when it is null or closed.
 * closeDatabase closes both and resets them to null, so the next openDatabase builds them afresh.
 * Exceptions in both are logged and swallowed, leaving callers to test mSQL for null.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zenvetia.bcr.worldcard.models.database.DBHelper;

public class DatabaseBase {
    protected static final String TAG = "DBManager";
    private static DBHelper mDBHelper = null;
    /**
     * Static and shared across subclasses; null means not yet opened or already closed.
     */
    protected static SQLiteDatabase mSQL = null;

    public static void closeDatabase() {
        Log.d(TAG, "closeDatabase");
        try {
            if (mSQL != null) {
                mSQL.close();
                mSQL = null;
            }

            if (mDBHelper != null) {
                mDBHelper.close();
                mDBHelper = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "IllegalStateException: " + e.getMessage());
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.d(TAG, "SQLiteException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
    }

    public static void openDatabase(Context aContext) {
        Log.d(TAG, "openDatabase");
        try {
            if (mDBHelper == null) {
                mDBHelper = new DBHelper(aContext);
            }

            // isOpen also catches a connection closed elsewhere without being set to null.
            if (mSQL == null || !mSQL.isOpen()) {
                mSQL = mDBHelper.getReadableDatabase();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "IllegalStateException: " + e.getMessage());
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.d(TAG, "SQLiteException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Exception: " + e.getMessage());
        }
    }

    public static String getStringByColumnName(Cursor aCursor, String aColumnName) {
        // getColumnIndex gives -1 for an unknown name, which becomes "" here instead of an
        // exception.
        int columnIndex = aCursor.getColumnIndex(aColumnName);
        if (columnIndex >= 0) {
            return aCursor.getString(columnIndex);
        } else {
            return "";
        }
    }

    public static int getIntByColumnName(Cursor aCursor, String aColumnName) {
        // A missing column returns 0, the same as a stored 0.
        int columnIndex = aCursor.getColumnIndex(aColumnName);
        if (columnIndex >= 0) {
            return aCursor.getInt(columnIndex);
        } else {
            return 0;
        }
    }
}
