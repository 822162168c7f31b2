/*
 * Opens worldcard.sqlite through SQLiteOpenHelper. Android calls onCreate for a new file, which
 * builds every table and both indexes at the current schema. Android calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onUpgrade applies each numbered step whose
 * threshold is above the old version, in ascending order, so a version 1 database runs all six
 * steps. Both paths use the same CREATE strings for the tables they create, while ALTER steps add
 * to older tables the columns that fresh installs already have.
 */
package com.zenvetia.bcr.worldcard.models.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	
	public static final String DATABASE_NAME = "worldcard.sqlite";
	public static final String DATABASE_NAME_TMP = "worldcard_tmp.sqlite";
	/**
	 * Raising this value makes existing installs run onUpgrade. Each new schema change needs both
	 * an "aOldVersion < N" block there and the same change in the onCreate schema.
	 */
	public static final int DATABASE_VERSION = 7;

	/**
	 * Already includes LastAction through Reserved2, the columns that the version 5 upgrade step
	 * appends in the same order.
	 */
	private static final String CREATE_CARD_TABLE = "CREATE TABLE WCCard (RecordID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,GroupID INTEGER,DisplayName TEXT,FirstName TEXT,LastName TEXT,DisplayCompany TEXT,DisplayAddress TEXT,DisplayGPS TEXT,FirstNameSectionTitle TEXT,LastNameSectionTitle TEXT,CompanySectionTitle TEXT,CreateTime TEXT,ModifiedTime TEXT,RecognizedTime TEXT,FrontRecogLang INTEGER,RearRecogLang INTEGER,LastAction INTEGER,LastActionTime TEXT,DisplayJobTitle TEXT,RawContactID TEXT,Reserved1 TEXT,Reserved2 TEXT);";
		
	private static final String CREATE_CARD_FIELD_TABLE = "CREATE TABLE WCCardField (CardID TEXT,FieldID INTEGER,FieldSource INTEGER,FieldType INTEGER,FieldSubtype INTEGER,FieldOrder INTEGER,MainField BOOLEAN ,FieldValue TEXT,Data1 TEXT,Data2 TEXT,Data3 TEXT,Data4 TEXT,Data5 TEXT,Data6 TEXT,Data7 TEXT,Data8 TEXT,Data9 TEXT,Data10 TEXT,Data11 TEXT,Data12 TEXT,Data13 TEXT,ValueType INTEGER,data_sync1 TEXT,data_sync2 TEXT,data_sync3 TEXT,data_sync4 TEXT);";
	
	/**
	 * Has the same 26 columns as CREATE_CARD_FIELD_TABLE under a different name. The version 6
	 * rebuild copies rows with SELECT *, which inserts by position, so the two definitions must
	 * stay aligned column for column.
	 */
	private static final String CREATE_CARD_FIELD_TMP_TABLE = "CREATE TABLE WCCardField_tmp (CardID TEXT,FieldID INTEGER,FieldSource INTEGER,FieldType INTEGER,FieldSubtype INTEGER,FieldOrder INTEGER,MainField BOOLEAN ,FieldValue TEXT,Data1 TEXT,Data2 TEXT,Data3 TEXT,Data4 TEXT,Data5 TEXT,Data6 TEXT,Data7 TEXT,Data8 TEXT,Data9 TEXT,Data10 TEXT,Data11 TEXT,Data12 TEXT,Data13 TEXT,ValueType INTEGER,data_sync1 TEXT,data_sync2 TEXT,data_sync3 TEXT,data_sync4 TEXT);";
	
	private static final String CREATE_GROUP_TABLE = "CREATE TABLE WCGroup (GroupID INTEGER UNIQUE PRIMARY KEY,GroupName TEXT UNIQUE,GroupNameExt TEXT,GroupOrder INTEGER);";
	
	private static final String CREATE_CARD_INDEX = "CREATE INDEX idx_WCCard ON WCCard(CardID, GroupID);";
	private static final String CREATE_CARD_FIELD_INDEX = "CREATE INDEX idx_WCCardField ON WCCardField(CardID, FieldID);";

	private static final String CREATE_BATCH_CARD_TABLE = "CREATE TABLE WCCard_Batch (RecordID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,Status INTEGER,Angle INTEGER, ZoomSize INTEGER,Language INTEGER,ImageProcess INTEGER,GroupID INTEGER,Data1 TEXT,Data2 TEXT,Data3 TEXT);";
	
	private static final String CREATE_BATCH_CARD_FIELD_TABLE = "CREATE TABLE WCCardField_Batch (FieldID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,data_sync1 TEXT,Left INTEGER,Top INTEGER,Right INTEGER,Bottom INTEGER,Data1 TEXT,Data2 TEXT,Data3 TEXT);";
	
	public static final String CREATE_CONTACT_SYNC_TABLE = "CREATE TABLE GoogleContactSync (RecordID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,GoogleID TEXT,ETag TEXT,ModifiedTime TEXT,Status INTEGER,Action INTEGER,Ext1 TEXT,Ext2 TEXT,ContactPhotoETag TEXT,FrontCardETag TEXT,RearCardETag TEXT);";
	public static final String CREATE_GROUP_SYNC_TABLE = "CREATE TABLE GoogleGroupSync (RecordID INTEGER UNIQUE PRIMARY KEY,GroupID TEXT,GoogleID TEXT,ETag TEXT,ModifiedTime TEXT,Status INTEGER,Action INTEGER,Ext1 TEXT,Ext2 TEXT);";
	public static final String CREATE_PICASA_SYNC_TABLE = "CREATE TABLE PicasaSync (RecordID INTEGER UNIQUE PRIMARY KEY,CardID TEXT,AlbumID TEXT,PhotoID TEXT,SelfLink TEXT,Side INTEGER,Ext1 TEXT,Ext2 TEXT);";
	public static final String CREATE_SETTING_TABLE = "CREATE TABLE Setting (DataID INTEGER UNIQUE PRIMARY KEY,DataType INTEGER,Name TEXT,Value INTEGER,EXT1 TEXT,EXT2 TEXT);";
	public static final String CREATE_FAVORITES_TABLE = "CREATE TABLE Favorites (CardID TEXT,FavoritesOrder INTEGER,PrefAction INTEGER,Ext1 TEXT,Ext2 TEXT);";
	public static final String CREATE_NOTIFY_TABLE = "CREATE TABLE Notify (NotifyID TEXT,CardID TEXT,Type INTEGER,FieldValue TEXT,CreateDate TEXT,Ext1 TEXT,Ext2 TEXT);";
	
	/**
	 * Passes a null cursor factory, so the default cursors are used.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase aDB) {
		// All statements share one try block, so one failing statement skips every statement after
		// it. The exception is only logged, which means onCreate still returns normally.
		try {
			// Create tables
			aDB.execSQL(CREATE_CARD_TABLE);
			aDB.execSQL(CREATE_CARD_FIELD_TABLE);
			aDB.execSQL(CREATE_GROUP_TABLE);
			aDB.execSQL(CREATE_CARD_INDEX);
			aDB.execSQL(CREATE_CARD_FIELD_INDEX);			
			aDB.execSQL(CREATE_BATCH_CARD_TABLE);
			aDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);
			aDB.execSQL(CREATE_CONTACT_SYNC_TABLE);
			aDB.execSQL(CREATE_GROUP_SYNC_TABLE);
			aDB.execSQL(CREATE_PICASA_SYNC_TABLE);
			aDB.execSQL(CREATE_SETTING_TABLE);
			aDB.execSQL(CREATE_FAVORITES_TABLE);
			aDB.execSQL(CREATE_NOTIFY_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: "+e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDB, int aOldVersion, int aNewVersion) {
		// Unlike onCreate, onUpgrade catches nothing, so a failing statement propagates out of it
		// and the helper's upgrade transaction is not committed.
		Log.i(TAG, String.format("onUpgrade [%d] [%d] [%s]",aOldVersion, aNewVersion, aDB));
				
		// The steps are separate ifs rather than else-ifs, so an old version falls through every
		// later step; for example, version 4 runs the <5, <6 and <7 blocks.
		if (aOldVersion < aNewVersion) {
			if (aOldVersion < 2) {					
				// Create tables
				aDB.execSQL(CREATE_BATCH_CARD_TABLE);
				aDB.execSQL(CREATE_BATCH_CARD_FIELD_TABLE);
			}

			if(aOldVersion < 3){
				aDB.execSQL(CREATE_CONTACT_SYNC_TABLE);
				aDB.execSQL(CREATE_GROUP_SYNC_TABLE);
				aDB.execSQL(CREATE_PICASA_SYNC_TABLE);
				aDB.execSQL(CREATE_SETTING_TABLE);
			}
			
			if(aOldVersion < 4){
				// ALTER TABLE ADD appends the column at the end, which matches GroupNameExt's
				// place in CREATE_GROUP_TABLE.
				final String ALTER_GROUP_TABLE_ADD_EXT = "ALTER TABLE WCGroup ADD GroupNameExt TEXT;";
				aDB.execSQL(ALTER_GROUP_TABLE_ADD_EXT);
			}
					
			if(aOldVersion < 5){
				final String ADD_LAST_ACTION_COLUMN = "ALTER TABLE WCCard ADD LastAction INTEGER;";
				aDB.execSQL(ADD_LAST_ACTION_COLUMN);
												
				final String ADD_LAST_ACTION_TIME_COLUMN = "ALTER TABLE WCCard ADD LastActionTime TEXT;";
				aDB.execSQL(ADD_LAST_ACTION_TIME_COLUMN);

								
				final String ADD_DISPLAY_JOB_TITLE_COLUMN = "ALTER TABLE WCCard ADD DisplayJobTitle TEXT;";
				aDB.execSQL(ADD_DISPLAY_JOB_TITLE_COLUMN);
				
				final String ADD_RAW_CONTACT_ID_COLUMN = "ALTER TABLE WCCard ADD RawContactID TEXT;";
				aDB.execSQL(ADD_RAW_CONTACT_ID_COLUMN);
				
				final String ADD_RESERVED1_COLUMN = "ALTER TABLE WCCard ADD Reserved1 TEXT;";
				aDB.execSQL(ADD_RESERVED1_COLUMN);
				
				final String ADD_RESERVED2_COLUMN = "ALTER TABLE WCCard ADD Reserved2 TEXT;";
				aDB.execSQL(ADD_RESERVED2_COLUMN);
				
				// Adds GroupOrder after GroupNameExt, giving the same column order as a fresh
				// WCGroup table.
				final String ADD_GROUP_ORDER_COLUMN = "ALTER TABLE WCGroup ADD GroupOrder INTEGER;";
				aDB.execSQL(ADD_GROUP_ORDER_COLUMN);				
				
				aDB.execSQL(CREATE_FAVORITES_TABLE);				
			}
			
			if(aOldVersion < 6){
				// Rebuild the card field table by copying it into a fresh table
				aDB.execSQL(CREATE_CARD_FIELD_TMP_TABLE);
				// The copy must happen before the drop below, or the field rows would be lost.
				aDB.execSQL("INSERT INTO WCCardField_tmp SELECT * FROM WCCardField;");
				aDB.execSQL("DROP TABLE WCCardField;");
				// The rename gives the rebuilt table the original name, so other queries keep
				// using WCCardField unchanged.
				aDB.execSQL("ALTER TABLE WCCardField_tmp RENAME TO WCCardField;");
			}
			if(aOldVersion < 7){
				// Databases older than version 7 get the Notify table here, with the same
				// definition that onCreate uses.
				aDB.execSQL(CREATE_NOTIFY_TABLE);				
			}
		}		
	}		
}
