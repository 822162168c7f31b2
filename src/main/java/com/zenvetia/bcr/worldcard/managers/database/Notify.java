/*
 * Stores and reads notification rows in the Notify table through the database handle mSQL
 * inherited from DatabaseBase; when that handle is null, every method does nothing or returns its
 * empty, zero or false default. insertNotify treats rows in two ways: a row with the backup ID is
 * replaced, and any other row is skipped when a row with the same card, value and type already
 * exists. It uses hasNotifyByID and hasNotifyByCardID to make that choice. queryNotify turns each
 * row into a NotifyModel and attaches the card through Card.querySimpleCard. The delete helpers
 * remove rows by ID, by type, by a date cutoff, or all at once.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;

import java.util.ArrayList;

public class Notify extends DatabaseBase {

	/**
	 * A notify ID that insertNotify matches ignoring case; a row with this ID is deleted and
	 * inserted again instead of being skipped as a duplicate.
	 */
	public static final String BACKUP_NOTIFY_ID = "BACKUP_NOTIFY_ID";

	/**
	 * A null or empty aNotifyID makes the call do nothing.
	 */
	public static void insertNotify(String aNotifyID, String aCardID, String aFieldValue, String aCreateDate, int aType) {

		if ((mSQL != null) && (aNotifyID != null) && (aNotifyID.length() > 0)) {

			ContentValues lContentValue = new ContentValues();
			lContentValue.put("NotifyID", aNotifyID);
			lContentValue.put("CardID", aCardID);
			lContentValue.put("FieldValue", aFieldValue);
			lContentValue.put("CreateDate", aCreateDate);
			lContentValue.put("Type", aType);

			// A case-insensitive match also lets "backup_notify_id" take this branch, but the
			// existence check and the delete then use the exact ID that was passed in.
			if (aNotifyID.compareToIgnoreCase(BACKUP_NOTIFY_ID) == 0) {
				if (hasNotifyByID(aNotifyID)) {
					deleteNotifyByNotifyID(aNotifyID);
				}
				mSQL.insert("Notify", null, lContentValue);
			}
			else {
				// Duplicates are found by CardID, FieldValue and Type, not by NotifyID, so a
				// second ID for the same card, value and type is not stored.
				if (!hasNotifyByCardID(aCardID, aType, aFieldValue)) {
					mSQL.insert("Notify", null, lContentValue);
				}
			}

		}
	}

	/**
	 * Counts the rows by running a full select and reading the cursor's row count.
	 */
	public static int queryNotifyCount() {
		int lCount = 0;
		String lSQLCommand;

		if (mSQL != null) {
			lSQLCommand = "SELECT * FROM Notify";

			Cursor lCur = mSQL.rawQuery(lSQLCommand, null);
			if (lCur != null) {
				lCount = lCur.getCount();
				lCur.close();
			}
		}
		return lCount;
	}

	public static ArrayList<NotifyModel> queryNotify(Context aContext) {
		ArrayList<NotifyModel> lNotifyList = new ArrayList<NotifyModel>();

		String lSQLCommand;
		if (mSQL != null) {
			lSQLCommand = "SELECT * FROM Notify";

			Cursor lCur = mSQL.rawQuery(lSQLCommand, null);
			if (lCur != null) {
				while (lCur.moveToNext()) {
					NotifyModel lNotifyVO = new NotifyModel();

					lNotifyVO.mNotifyCardID = getStringByColumnName(lCur, "CardID");
					lNotifyVO.mNotifyID = getStringByColumnName(lCur, "NotifyID");
					lNotifyVO.mNotifyValue = getStringByColumnName(lCur, "FieldValue");
					lNotifyVO.mCreateDate = getStringByColumnName(lCur, "CreateDate");
					lNotifyVO.mNotifyType = getIntByColumnName(lCur, "Type");

					// This runs one card lookup for each notification row while the Notify cursor
					// is still open.
					lNotifyVO.mCardModel = Card.querySimpleCard(aContext, lNotifyVO.mNotifyCardID);

					lNotifyList.add(lNotifyVO);
				}
				lCur.close();
			}
		}

		return lNotifyList;
	}

	public static boolean hasNotifyByID(String aNotifyID) {
		boolean lExist = false;
		String lSQLCommand;

		if (mSQL != null) {
			lSQLCommand = "SELECT * FROM Notify";
			lSQLCommand += " WHERE NotifyID=?";

			// String.valueOf turns a null ID into the text "null", so a null argument searches for
			// that literal text rather than for SQL NULL.
			Cursor lCur = mSQL.rawQuery(lSQLCommand, new String[] { String.valueOf(aNotifyID) });
			if (lCur != null) {
				if (lCur.getCount() > 0) {
					lExist = true;
				}
				lCur.close();
			}
		}

		return lExist;
	}

	public static boolean hasNotifyByCardID(String aCardID, int aType, String aValue) {
		boolean lExist = false;
		String lSQLCommand;

		if (mSQL != null) {
			lSQLCommand = "SELECT * FROM Notify";
			lSQLCommand += " WHERE CardID=?";
			lSQLCommand += " AND FieldValue=?";
			// Type is written into the SQL as an integer literal; only CardID and FieldValue are
			// bound as arguments.
			lSQLCommand += " AND Type=" + aType;

			Cursor lCur = mSQL.rawQuery(lSQLCommand, new String[] { String.valueOf(aCardID), String.valueOf(aValue) });
			if (lCur != null) {
				if (lCur.getCount() > 0) {
					lExist = true;
				}
				lCur.close();
			}
		}

		return lExist;
	}

	public static void deleteNotifyByNotifyID(String aNotifyID) {
		if (mSQL != null) {
			String lWhereClause = "NotifyID=?";
			mSQL.delete("Notify", lWhereClause, new String[] { String.valueOf(aNotifyID) });
		}
	}

	public static void deleteNotifyByType(int aType) {
		if (mSQL != null) {
			// The type is inlined in quotes, so an aType of 3 gives the clause Type='3'.
			String lWhereClause = "Type='" + aType + "'";
			mSQL.delete("Notify", lWhereClause, null);
		}
	}

	public static void deleteNotifyByCreateDate(String aNowDate) {
		if (mSQL != null) {
			// CreateDate and aNowDate are compared as text, so rows are ordered by date only when
			// both use the same sortable string format.
			String lWhereClause = "CreateDate<?";
			mSQL.delete("Notify", lWhereClause, new String[] { String.valueOf(aNowDate) });
		}
	}

	public static void deleteAllNotify() {
		if (mSQL != null) {
			mSQL.delete("Notify", null, null);
		}
	}

}
