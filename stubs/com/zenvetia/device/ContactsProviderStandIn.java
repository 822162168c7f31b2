/*
 * Stand-in for the device's contacts provider (android.provider.ContactsContract, authority
 * "com.android.contacts"), which Robolectric does not have. A plain working ContentProvider over
 * its own SQLite database (contacts2.db), holding only what the app uses: the RawContacts, Data and
 * Groups directories, which it queries and inserts into (the app updates and deletes nothing).
 * Inserts hand back the row's URI, so ContentProviderOperation back references work in applyBatch
 * (one transaction per batch). Queries honour projection, selection, selectionArgs and sortOrder.
 * Each raw contact is its own contact (CONTACT_ID = its _ID); the Data URI reads data rows together
 * with their raw contact's CONTACT_ID. A StructuredName row gets its DISPLAY_NAME made from the
 * name parts when none is given, and the raw contact's DISPLAY_NAME_PRIMARY follows it.
 * Registered by the start: Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY)
 */
package com.zenvetia.device;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class ContactsProviderStandIn extends ContentProvider {

    private static final int RAW_CONTACTS = 0;
    private static final int DATA = 1;
    private static final int GROUPS = 2;

    private static final String[] TABLES = { "raw_contacts", "data", "groups" };

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        sMatcher.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
    }

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context aContext) {
            super(aContext, "contacts2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase aDb) {
            aDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " starred INTEGER NOT NULL DEFAULT 0, display_name TEXT, sync1 TEXT, sync3 TEXT)");
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0");
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i).append(" TEXT");
            }
            aDb.execSQL(data.append(")").toString());
            aDb.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id"
                    + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
            aDb.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                    + " account_type TEXT, title TEXT, deleted INTEGER NOT NULL DEFAULT 0, sync1 TEXT, sync3 TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    // The app asks for no MIME types.
    @Override
    public String getType(Uri aUri) {
        return null;
    }

    @Override
    public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aSelectionArgs, String aSortOrder) {
        int code = match(aUri);
        return mHelper.getReadableDatabase().query(code == DATA ? "view_data" : TABLES[code], aProjection, aSelection,
                aSelectionArgs, null, null, aSortOrder);
    }

    @Override
    public Uri insert(Uri aUri, ContentValues aValues) {
        int code = match(aUri);
        ContentValues values = new ContentValues(aValues);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (code == DATA && StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))
                && isEmpty(values.getAsString(StructuredName.DISPLAY_NAME))) {
            values.put(StructuredName.DISPLAY_NAME, joinName(values));
        }
        long id = db.insertOrThrow(TABLES[code], null, values);
        if (code == RAW_CONTACTS) {
            ContentValues contact = new ContentValues();
            contact.put(RawContacts.CONTACT_ID, id);
            db.update("raw_contacts", contact, "_id=" + id, null);
        } else if (code == DATA) {
            refreshDisplayNames(db);
        }
        return ContentUris.withAppendedId(aUri, id);
    }

    @Override
    public int update(Uri aUri, ContentValues aValues, String aSelection, String[] aSelectionArgs) {
        throw new UnsupportedOperationException("The app updates no contacts");
    }

    @Override
    public int delete(Uri aUri, String aSelection, String[] aSelectionArgs) {
        throw new UnsupportedOperationException("The app deletes no contacts");
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> aOperations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(aOperations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private static int match(Uri aUri) {
        int code = sMatcher.match(aUri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + aUri);
        }
        return code;
    }

    // A raw contact's display name is the DISPLAY_NAME of its first StructuredName row.
    private static void refreshDisplayNames(SQLiteDatabase aDb) {
        aDb.execSQL("UPDATE raw_contacts SET display_name = (SELECT data1 FROM data"
                + " WHERE data.raw_contact_id = raw_contacts._id AND mimetype = ? ORDER BY data._id LIMIT 1)",
                new Object[] { StructuredName.CONTENT_ITEM_TYPE });
    }

    // "Prefix Given Middle Family, Suffix", skipping empty parts.
    private static String joinName(ContentValues aValues) {
        StringBuilder name = new StringBuilder();
        String[] parts = { StructuredName.PREFIX, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
                StructuredName.FAMILY_NAME };
        for (String part : parts) {
            String value = aValues.getAsString(part);
            if (!isEmpty(value)) {
                name.append(name.length() > 0 ? " " : "").append(value.trim());
            }
        }
        String suffix = aValues.getAsString(StructuredName.SUFFIX);
        if (!isEmpty(suffix)) {
            name.append(name.length() > 0 ? ", " : "").append(suffix.trim());
        }
        return name.length() > 0 ? name.toString() : null;
    }

    private static boolean isEmpty(String aValue) {
        return aValue == null || aValue.trim().length() == 0;
    }
}
