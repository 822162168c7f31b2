package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.api.services.model.PicasaInfo;
import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;

public class Sync extends DatabaseBase {

	/**
	 * Column positions in SELECT * results for the sync tables. Index 0 is never read. Reads are
	 * by position, so these must follow the tables' column order; adding or reordering a column
	 * shifts every read below.
	 */
	private static final int SYNC_LOCAL_ID = 1;
	private static final int SYNC_GOOGLE_ID = 2;
	private static final int SYNC_ETAG = 3;
	private static final int SYNC_MODIFIED_TIME = 4;
	private static final int SYNC_STATUS = 5;
	private static final int SYNC_ACTION = 6;
	private static final int SYNC_EXT1 = 7;
	private static final int SYNC_EXT2 = 8;
	private static final int SYNC_PHOTO_ETAG = 9;
	private static final int SYNC_FRONT_ETAG = 10;
	private static final int SYNC_REAR_ETAG = 11;

	/**
	 * Column positions in SELECT * results for PicasaSync, with the same ordering rule as the sync
	 * columns above.
	 */
	private static final int PICASA_CARD_ID = 1;
	private static final int PICASA_ALBUM_ID = 2;
	private static final int PICASA_PHOTO_ID = 3;
	private static final int PICASA_SELF_LINK = 4;
	private static final int PICASA_SIDE = 5;
	private static final int PICASA_EXT1 = 6;

	/**
	 * Query all rows of the group sync table.
	 * 
	 * @return The group sync entries, with system groups flagged and names
	 *         filled in.
	 */
	public static ArrayList<SyncEntry> querySyncGroup() {

		ArrayList<SyncEntry> getLocalGroupEntries = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM GoogleGroupSync",
					null);
			if (getCursor != null) {
				while (getCursor.moveToNext()) {

					SyncEntry obj = new SyncEntry();
					obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
					obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
					obj.mETag = getCursor.getString(SYNC_ETAG);
					obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
					obj.mStatus = getCursor.getInt(SYNC_STATUS);
					obj.mAction = getCursor.getInt(SYNC_ACTION);

					// Local IDs 1 to 7 and 100 are flagged as system groups. The match is on the
					// exact string, so a value such as "04" is not flagged.
					if (obj.mLocalID != null
							&& (obj.mLocalID.compareTo(String.valueOf(1)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(2)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(3)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(4)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(5)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(6)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(7)) == 0
							|| obj.mLocalID.compareTo(String.valueOf(100)) == 0)) {
						obj.mIsSystem = true;
					}

					getLocalGroupEntries.add(obj);
				}

				getCursor.close();
			}
		}
		// Names are filled in a second pass after the cursor is closed, so queryGroup never runs
		// while this cursor is open. Integer.valueOf throws if a GroupID is null or not numeric.
		for (SyncEntry ptrEntry : getLocalGroupEntries) {
			GroupModel getGroupModel = DBManager.mGroup
					.queryGroup(Integer.valueOf(ptrEntry.mLocalID));
			if (getGroupModel != null) {
				ptrEntry.mName = getGroupModel.mNameExt;
			}
		}

		return getLocalGroupEntries;
	}

	/**
	 * Update an existing sync row of group table from sqlite.
	 * 
	 * @param aGroupID
	 *            Which row to update on database.
	 * @param aModifiedTime
	 *            The new modified time.
	 * @param aAction
	 *            0: Do nothing. 1:Update. 2:Insert. 3:Delete.
	 * @return The number of rows affected, -1 otherwise.
	 */
	public static long updateGroupSyncByLocal(int aGroupID,
			String aModifiedTime, int aAction) {

		long rtn = -1;

		if (mSQL != null) {

			// This returns an empty entry when no row exists. Its GoogleID is then null, so
			// control falls to the else branch.
			SyncEntry getLocalEntry = queryModifiedTimeByGroupID(aGroupID);

			if (getLocalEntry.mGoogleID != null
					&& getLocalEntry.mGoogleID.length() > 0) {

				ContentValues values = new ContentValues();

				if (getLocalEntry.mModifiedTime != null
						&& getLocalEntry.mModifiedTime.length() > 0) {
					// The ModifiedTime only moves forward or stays equal; an older time is
					// dropped. Strings compare character by character, so this matches time order
					// only when both values share one fixed-width format.
					if (aModifiedTime.compareTo(getLocalEntry.mModifiedTime) >= 0) {
						values.put("ModifiedTime", aModifiedTime);
					}
				} else {
					values.put("ModifiedTime", aModifiedTime);
				}
				values.put("Action", aAction);
				// The ETag is cleared and Status set to 1 so the row is treated as pending upload.
				values.put("ETag", "");
				values.put("Status", 1);

				rtn = mSQL.update("GoogleGroupSync", values, "GroupID=" + "'"
						+ aGroupID + "'", null);
			} else {
				// The group never reached Google, so a delete removes the row outright instead of
				// queuing a remote delete. rtn stays -1 in this case.
				if (aAction == 3) {
					deleteGroupSyncByLocal(String.valueOf(aGroupID));
				}
			}
		}

		return rtn;
	}

	/**
	 * Update an existing sync row of group table from sqlite.
	 * 
	 * @param aGroupID
	 *            Which row to update on database.
	 * @param aGoogleGroupID
	 *            Google ID of the group.
	 * @param aETag
	 *            ETag of entry.
	 * @param aModifiedTime
	 *            The time of entry was modified.
	 * @return The number of rows affected, -1 otherwise.
	 */
	public static long updateGroupSyncByLocal(String aGroupID,
			String aGoogleGroupID, String aETag, String aModifiedTime) {

		long rtn = -1;

		if (mSQL != null) {

			ContentValues values = new ContentValues();
			values.put("GoogleID", aGoogleGroupID);
			values.put("ETag", aETag);
			values.put("ModifiedTime", aModifiedTime);
			values.put("Status", 0);
			values.put("Action", 0);
			// This records a completed exchange with Google. Status 0 and Action 0 leave the row
			// with nothing pending.
			rtn = mSQL.update("GoogleGroupSync", values, "GroupID=?",
					new String[] { String.valueOf(aGroupID) });
		}

		return rtn;

	}

	/**
	 * Query the group row by GroupID.
	 * 
	 * @param aGroupID
	 * @return An entry with local ID, modified time and Google ID; empty if
	 *         no row was found.
	 */
	public static SyncEntry queryModifiedTimeByGroupID(int aGroupID) {

		SyncEntry getSyncEntry = new SyncEntry();

		if (mSQL != null) {

			Cursor getCursor = mSQL
					.rawQuery(
							"SELECT * FROM GoogleGroupSync WHERE GroupID="
									+ aGroupID, null);
			if (getCursor != null) {
				if (getCursor.getCount() > 0) {
					// Only the first matching row is read.
					getCursor.moveToNext();
					getSyncEntry.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
					getSyncEntry.mModifiedTime = getCursor
							.getString(SYNC_MODIFIED_TIME);
					getSyncEntry.mGoogleID = getCursor
							.getString(SYNC_GOOGLE_ID);
				}
			}

			if (getCursor != null) {
				getCursor.close();
			}
		}

		return getSyncEntry;
	}

	/**
	 * Delete the row by GroupID.
	 * 
	 * @param aGroupID
	 *            GroupID of the row to delete.
	 * @return Returns the number of rows affected if a whereClause is passed
	 *         in, 0 otherwise.
	 */
	public static long deleteGroupSyncByLocal(String aGroupID) {

		long rtn = -1;

		if (mSQL != null) {
			rtn = mSQL.delete("GoogleGroupSync", "GroupID=?",
					new String[] { String.valueOf(aGroupID) });
		}

		return rtn;
	}

	/**
	 * Insert a new sync row of group table from sqlite by Object.
	 * 
	 * @param aGroupID
	 *            GroupID of entry.
	 * @param aStatus
	 *            Sync status, 1 when the row awaits upload.
	 * @param aAction
	 *            0: Do nothing. 1:Update. 2:Insert. 3:Delete.
	 * @return The row ID of the inserted row, or -1 if an error occurred.
	 */
	public static long insertGroupSync(String aGroupID, int aStatus, int aAction) {

		long rtn = -1;

		if (mSQL != null) {

			ContentValues values = new ContentValues();
			values.put("GroupID", aGroupID);
			values.put("Status", aStatus);
			values.put("Action", aAction);
			rtn = mSQL.insert("GoogleGroupSync", null, values);
			values.clear();
		}

		return rtn;
	}

	/**
	 * Insert a new sync row of group table from sqlite by Object.
	 * 
	 * @param aGroupID
	 *            GroupID of row to insert.
	 * @param aGoogleGroupID
	 *            Google ID of the group.
	 * @param aETag
	 *            ETag of entry.
	 * @param aModifiedTime
	 *            The time of entry was modified.
	 * @return The row ID of the inserted row, or -1 if an error occurred.
	 */
	public static long insertGroupSync(String aGroupID, String aGoogleGroupID,
			String aETag, String aModifiedTime) {

		long rtn = -1;

		if (mSQL != null) {

			ContentValues values = new ContentValues();
			values.put("GroupID", aGroupID);
			values.put("GoogleID", aGoogleGroupID);
			values.put("ETag", aETag);
			values.put("ModifiedTime", aModifiedTime);
			values.put("Status", 0);
			values.put("Action", 0);
			rtn = mSQL.insert("GoogleGroupSync", null, values);
			values.clear();
		}

		return rtn;

	}

	/**
	 * Insert a new sync row of contact table from sqlite by Object.
	 * 
	 * @param aEntry
	 * @return The row ID of the inserted row, or -1 if an error occurred.
	 */
	public static long insertSyncContact(SyncEntry aEntry) {

		long rtn = -1;

		if (mSQL != null) {

			boolean isWrite = true;

			ContentValues values = new ContentValues();
			values.put("CardID", aEntry.mLocalID);
			values.put("GoogleID", aEntry.mGoogleID);
			values.put("ETag", aEntry.mETag);
			values.put("ModifiedTime", aEntry.mModifiedTime);
			values.put("Status", aEntry.mStatus);
			values.put("Action", aEntry.mAction);
			values.put("ContactPhotoETag", aEntry.mPhotoETag);
			values.put("FrontCardETag", aEntry.mFrontETag);
			values.put("RearCardETag", aEntry.mRearETag);

			// A pending non-delete action for a card that queryCardExist reports missing is not
			// written. deleteSyncContact either removes the row or turns it into a pending delete,
			// and the method returns -1.
			if (aEntry.mStatus == 1) {
				if (aEntry.mAction != 3) {
					if (!DBManager.mCard.queryCardExist(aEntry.mLocalID, 1)) {
						DBManager.mSync.deleteSyncContact(aEntry.mLocalID);

						isWrite = false;
					}
				}
			}

			if (isWrite) {
				rtn = mSQL.insert("GoogleContactSync", null, values);
			}
		}

		return rtn;

	}

	/**
	 * Update an existing sync row of contact table from sqlite.
	 * 
	 * @param aEntry
	 * @return The number of rows affected, -1 otherwise.
	 */
	public static long updateSyncContactByGoogle(SyncEntry aEntry) {

		long rtn = -1;

		if (mSQL != null) {

			boolean isWrite = true;

			ContentValues values = new ContentValues();
			values.put("CardID", aEntry.mLocalID);
			values.put("GoogleID", aEntry.mGoogleID);
			values.put("ETag", aEntry.mETag);
			values.put("ModifiedTime", aEntry.mModifiedTime);
			values.put("Status", aEntry.mStatus);
			values.put("Action", aEntry.mAction);
			values.put("ContactPhotoETag", aEntry.mPhotoETag);
			values.put("FrontCardETag", aEntry.mFrontETag);
			values.put("RearCardETag", aEntry.mRearETag);

			// This has the same missing-card guard as insertSyncContact(SyncEntry), so a stale
			// update is never written for an absent card.
			if (aEntry.mStatus == 1) {
				if (aEntry.mAction != 3) {
					if (!DBManager.mCard.queryCardExist(aEntry.mLocalID, 1)) {
						DBManager.mSync.deleteSyncContact(aEntry.mLocalID);

						isWrite = false;
					}
				}
			}

			if (isWrite) {
				rtn = mSQL.update("GoogleContactSync", values, "CardID=?",
						new String[] { String.valueOf(aEntry.mLocalID) });
			}
		}

		return rtn;

	}

	/**
	 * Update an existing sync row of contact table from sqlite.
	 * 
	 * @param aEntry
	 * @return The number of rows affected, -1 otherwise.
	 */
	public static long updateSyncContactByLocal(SyncEntry aEntry) {

		long rtn = -1;

		if (mSQL != null) {

			ContentValues values = new ContentValues();
			SyncEntry getLocalEntry = querySyncContact(aEntry.mLocalID);

			// If no row exists for the card, nothing is written and -1 is returned.
			if (getLocalEntry != null) {

				boolean isWrite = true;

				// The card already exists on Google, so ModifiedTime only advances; an equal or
				// older time leaves the stored value.
				if (getLocalEntry.mGoogleID != null
						&& getLocalEntry.mGoogleID.length() > 0) {

					if (getLocalEntry.mModifiedTime != null
							&& getLocalEntry.mModifiedTime.length() > 0) {
						if (getLocalEntry.mModifiedTime
								.compareTo(aEntry.mModifiedTime) < 0) {
							values.put("ModifiedTime", aEntry.mModifiedTime);
						}
					} else {
						values.put("ModifiedTime", aEntry.mModifiedTime);
					}
				} else {
					// Without a Google ID there is nothing remote to update, so Update (1) becomes
					// Insert (2). This changes the caller's aEntry.
					if (aEntry.mAction == 1) {
						aEntry.mAction = 2;
					}
					values.put("ModifiedTime", aEntry.mModifiedTime);
				}

				values.put("CardID", aEntry.mLocalID);
				values.put("GoogleID", aEntry.mGoogleID);
				values.put("ETag", aEntry.mETag);
				values.put("Status", aEntry.mStatus);
				values.put("Action", aEntry.mAction);
				values.put("ContactPhotoETag", aEntry.mPhotoETag);
				values.put("FrontCardETag", aEntry.mFrontETag);
				values.put("RearCardETag", aEntry.mRearETag);

				// The missing-card check runs after the Action rewrite, so a rewritten insert for
				// an absent card is also dropped.
				if (aEntry.mStatus == 1) {
					if (aEntry.mAction != 3) {
						if (!DBManager.mCard.queryCardExist(aEntry.mLocalID, 1)) {
							DBManager.mSync.deleteSyncContact(aEntry.mLocalID);

							isWrite = false;
						}
					}
				}

				if (isWrite) {
					rtn = mSQL.update("GoogleContactSync", values, "CardID=?",
							new String[] { String.valueOf(aEntry.mLocalID) });
				}
			}
		}

		return rtn;
	}

	/**
	 * Query all rows of the contact sync table.
	 * 
	 * @return The contact sync entries.
	 */
	public static ArrayList<SyncEntry> querySyncContacts() {

		ArrayList<SyncEntry> getLocalEntries = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			Cursor getCursor = mSQL.rawQuery(
					"SELECT * FROM GoogleContactSync", null);
			if (getCursor != null) {
				while (getCursor.moveToNext()) {

					SyncEntry obj = new SyncEntry();
					obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
					obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
					obj.mETag = getCursor.getString(SYNC_ETAG);
					obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
					obj.mStatus = getCursor.getInt(SYNC_STATUS);
					obj.mAction = getCursor.getInt(SYNC_ACTION);
					obj.mPhotoETag = getCursor.getString(SYNC_PHOTO_ETAG);
					obj.mFrontETag = getCursor.getString(SYNC_FRONT_ETAG);
					obj.mRearETag = getCursor.getString(SYNC_REAR_ETAG);
					getLocalEntries.add(obj);
				}
				getCursor.close();
			}
		}

		return getLocalEntries;
	}

	/**
	 * Count the contact sync rows waiting for upload (Status=1).
	 * 
	 * @return The number of pending rows.
	 */
	public static int querySyncUploadContact() {

		ArrayList<SyncEntry> getLocalEntries = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			// Full entries are built only to be counted; the result is the number of rows with
			// Status 1.
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM GoogleContactSync WHERE Status=1", null);
			if (getCursor != null) {
				while (getCursor.moveToNext()) {

					SyncEntry obj = new SyncEntry();
					obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
					obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
					obj.mETag = getCursor.getString(SYNC_ETAG);
					obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
					obj.mStatus = getCursor.getInt(SYNC_STATUS);
					obj.mAction = getCursor.getInt(SYNC_ACTION);
					obj.mPhotoETag = getCursor.getString(SYNC_PHOTO_ETAG);
					obj.mFrontETag = getCursor.getString(SYNC_FRONT_ETAG);
					obj.mRearETag = getCursor.getString(SYNC_REAR_ETAG);
					getLocalEntries.add(obj);
				}
				getCursor.close();
			}
		}

		return getLocalEntries.size();
	}

	/**
	 * Query all rows of the contact sync table.
	 * 
	 * @return The contact sync entries.
	 */
	public static ArrayList<SyncEntry> querySyncContact() {

		ArrayList<SyncEntry> getLocalEntries = new ArrayList<SyncEntry>();
		if (mSQL != null) {
			Cursor getCursor = mSQL.rawQuery(
					"SELECT * FROM GoogleContactSync", null);
			if (getCursor != null) {
				while (getCursor.moveToNext()) {

					SyncEntry obj = new SyncEntry();
					obj.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
					obj.mGoogleID = getCursor.getString(SYNC_GOOGLE_ID);
					obj.mETag = getCursor.getString(SYNC_ETAG);
					obj.mModifiedTime = getCursor.getString(SYNC_MODIFIED_TIME);
					obj.mStatus = getCursor.getInt(SYNC_STATUS);
					obj.mAction = getCursor.getInt(SYNC_ACTION);
					obj.mPhotoETag = getCursor.getString(SYNC_PHOTO_ETAG);
					obj.mFrontETag = getCursor.getString(SYNC_FRONT_ETAG);
					obj.mRearETag = getCursor.getString(SYNC_REAR_ETAG);
					getLocalEntries.add(obj);
				}
				getCursor.close();
			}
		}

		return getLocalEntries;
	}

	/**
	 * Query the sync contact by card id.
	 * 
	 * @param aCardID
	 * @return The first matching entry, or null if none.
	 */
	public static SyncEntry querySyncContact(String aCardID) {

		SyncEntry getLocalEntry = null;

		if (mSQL != null) {

			Cursor getCursor = mSQL.rawQuery(
					"SELECT * FROM GoogleContactSync WHERE CardID=?",
					new String[] { String.valueOf(aCardID) });

			if (getCursor != null) {

				if (getCursor.moveToNext()) {
					getLocalEntry = new SyncEntry();
					getLocalEntry.mLocalID = getCursor.getString(SYNC_LOCAL_ID);
					getLocalEntry.mGoogleID = getCursor
							.getString(SYNC_GOOGLE_ID);
					getLocalEntry.mETag = getCursor.getString(SYNC_ETAG);
					getLocalEntry.mModifiedTime = getCursor
							.getString(SYNC_MODIFIED_TIME);
					getLocalEntry.mStatus = getCursor.getInt(SYNC_STATUS);
					getLocalEntry.mAction = getCursor.getInt(SYNC_ACTION);
					getLocalEntry.mPhotoETag = getCursor
							.getString(SYNC_PHOTO_ETAG);
					getLocalEntry.mFrontETag = getCursor
							.getString(SYNC_FRONT_ETAG);
					getLocalEntry.mRearETag = getCursor
							.getString(SYNC_REAR_ETAG);
				}

				getCursor.close();

			}
		}

		return getLocalEntry;
	}

	/**
	 * Insert a sync contact row, or mark the existing one as modified.
	 * 
	 * @param aCardID
	 */
	public static void insertSyncContact(String aCardID) {

		// A card with no sync row gets a pending insert. Otherwise the row is marked pending.
		// Action 0 becomes Update when a Google ID exists, or Insert when none does. A nonzero
		// action is kept, so a pending insert stays an insert and a pending delete stays a delete.
		SyncEntry getSyncEntry = querySyncContact(aCardID);

		if (getSyncEntry == null) {

			SyncEntry getEntry = new SyncEntry();
			getEntry.mLocalID = aCardID;
			getEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			getEntry.mStatus = 1;
			getEntry.mAction = 2;

			insertSyncContact(getEntry);

		} else {

			getSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			getSyncEntry.mStatus = 1;
			if (getSyncEntry.mAction == 0) {
				if (getSyncEntry.mGoogleID != null
						&& getSyncEntry.mGoogleID.length() != 0) {
					getSyncEntry.mAction = 1;
				} else {
					getSyncEntry.mAction = 2;
				}
			}

			updateSyncContactByLocal(getSyncEntry);
		}
	}

	/**
	 * Update a sync contact row.
	 * 
	 * @param aCardID
	 * @param aIsChangeImage
	 *            Clears the contact photo ETag when true.
	 */
	public static void updateSyncContact(String aCardID, boolean aIsChangeImage) {

		SyncEntry getSyncEntry = querySyncContact(aCardID);

		if (getSyncEntry == null) {

			SyncEntry getEntry = new SyncEntry();
			getEntry.mLocalID = aCardID;
			getEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			getEntry.mStatus = 1;
			getEntry.mAction = 2;

			insertSyncContact(getEntry);

		} else {

			getSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			getSyncEntry.mStatus = 1;
			if (getSyncEntry.mAction == 0) {
				if (getSyncEntry.mGoogleID != null
						&& getSyncEntry.mGoogleID.length() != 0) {
					getSyncEntry.mAction = 1;
				} else {
					getSyncEntry.mAction = 2;
				}
			}
			// Only the photo ETag is cleared. The contact ETag and the card image ETags keep their
			// values.
			if (aIsChangeImage) {
				getSyncEntry.mPhotoETag = "";
			}
			updateSyncContactByLocal(getSyncEntry);
		}
	}

	/**
	 * Update a sync image row.
	 * 
	 * @param aCardID
	 * @param aIsFrontImage
	 *            Clears the front card ETag when true, the rear one otherwise.
	 */
	public static void updateSyncContactImage(String aCardID,
			boolean aIsFrontImage) {

		SyncEntry getSyncEntry = querySyncContact(aCardID);

		if (getSyncEntry == null) {

			SyncEntry getEntry = new SyncEntry();
			getEntry.mLocalID = aCardID;
			getEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			getEntry.mStatus = 1;
			getEntry.mAction = 2;

			insertSyncContact(getEntry);

		} else {

			getSyncEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
			getSyncEntry.mStatus = 1;
			if (getSyncEntry.mAction == 0) {
				if (getSyncEntry.mGoogleID != null
						&& getSyncEntry.mGoogleID.length() != 0) {
					getSyncEntry.mAction = 1;
				} else {
					getSyncEntry.mAction = 2;
				}
			}

			// Only the ETag of the changed side is cleared; the other side's ETag is left as
			// stored.
			if (aIsFrontImage) {
				getSyncEntry.mFrontETag = "";
			} else {
				getSyncEntry.mRearETag = "";
			}

			updateSyncContactByLocal(getSyncEntry);
		}
	}

	/**
	 * A common interface to save sync data from google account into database.
	 * 
	 * @param aContext
	 * @param aCardModel
	 * @param aCardSide
	 * @return -1 on failure, otherwise 0 or the result of saving to the batch.
	 */
	public static long saveSyncFieldToDatabase(Context aContext,
			CardModel aCardModel, int aCardSide) {

		long rtn = -1;

		if (mSQL != null) {

			// Batch rows are written only after the card is saved.
			boolean isSuccess = DBManager.mCard.insertCompletedCard(aContext,
					aCardModel, false, false, true);

			if (isSuccess) {

				rtn = 0;

				boolean isUnverified = false;

				for (GroupModel ptrGroup : aCardModel.mGroups) {

					// Group 3 membership alone decides whether the card goes to the batch.
					if (ptrGroup.mID == 3) {
						isUnverified = true;
						break;
					}
				}

				if (isUnverified) {

					// The front side (true) is always saved. The rear (false) is saved only when
					// aCardSide is 2. rtn holds just the last call's result, so a failed front
					// save is hidden when the rear is saved.
					rtn = DBManager.mBatch.saveCardModelToBatchBySync(aContext,
							aCardModel, 3, 0, 1, true);

					if (aCardSide == 2) {

						rtn = DBManager.mBatch.saveCardModelToBatchBySync(
								aContext, aCardModel, 3, 0, 1, false);
					}
				}
			}
		}

		return rtn;
	}

	/**
	 * Mark the row as deleted if it was synced to Google, otherwise delete it.
	 * 
	 * @param aCardID
	 *            CardID of the row to delete.
	 */
	public static long deleteSyncContact(String aCardID) {

		long rtn = -1;

		if (mSQL != null) {

			SyncEntry getSyncEntry = querySyncContact(aCardID);

			// A card known to Google becomes a pending delete (Status 1, Action 3) so the delete
			// can be sent. A card never uploaded has its row removed, since there is nothing
			// remote to delete.
			if (getSyncEntry != null && getSyncEntry.mGoogleID != null
					&& getSyncEntry.mGoogleID.length() != 0) {

				ContentValues values = new ContentValues();
				values.put("Status", 1);
				values.put("Action", 3);

				rtn = mSQL.update("GoogleContactSync", values, "CardID=?",
						new String[] { String.valueOf(aCardID) });

			} else {
				rtn = mSQL.delete("GoogleContactSync", "CardID=?",
						new String[] { String.valueOf(aCardID) });
			}
		}

		return rtn;
	}

	/**
	 * Delete the row by CardID, or mark it as deleted for a local delete of a
	 * synced card.
	 * 
	 * @param aCardID
	 *            CardID of the row to delete.
	 */
	public static long deleteSyncContact(String aCardID, String aSyncCardID,
			boolean aIsLocal) {

		long rtn = -1;

		if (mSQL != null) {

			if (aIsLocal) {

				// An empty aSyncCardID removes the row. One equal to aCardID turns the row into a
				// pending delete. A null or different value changes nothing and returns -1.
				if (aSyncCardID != null && aSyncCardID.length() == 0) {

					rtn = mSQL.delete("GoogleContactSync", "CardID=?",
							new String[] { String.valueOf(aCardID) });

				} else if (aSyncCardID != null
						&& aSyncCardID.compareTo(aCardID) == 0) {

					ContentValues values = new ContentValues();
					values.put("Status", 1);
					values.put("Action", 3);

					rtn = mSQL.update("GoogleContactSync", values, "CardID=?",
							new String[] { String.valueOf(aCardID) });

				}

			} else {

				rtn = mSQL.delete("GoogleContactSync", "CardID=?",
						new String[] { String.valueOf(aCardID) });
			}
		}

		return rtn;
	}

	/**
	 * Query the card ids of Picasa sync rows with Ext1 set to '1'.
	 * 
	 * @return The card ids.
	 */
	public static ArrayList<String> querySyncPicasaExt1() {

		// Only the CardID column of rows whose Ext1 is the string '1' is collected.
		ArrayList<String> getLocalEntries = new ArrayList<String>();

		if (mSQL != null) {

			Cursor getCursor = mSQL.rawQuery(
					"SELECT * FROM PicasaSync WHERE Ext1='1'", null);

			if (getCursor != null) {

				while (getCursor.moveToNext()) {
					getLocalEntries.add(getCursor.getString(PICASA_CARD_ID));
				}

				getCursor.close();

			}
		}

		return getLocalEntries;
	}

	/**
	 * Query the Picasa sync row by card id and side.
	 * 
	 * @param aCardID
	 * @param aSide
	 * @return The Picasa info, or null if none.
	 */
	public static PicasaInfo querySyncPicasa(String aCardID, int aSide) {

		PicasaInfo getPicasaInfo = null;

		if (mSQL != null) {

			Cursor getCursor = mSQL.rawQuery(
					"SELECT * FROM PicasaSync WHERE CardID=? AND Side=" + aSide,
					new String[] { String.valueOf(aCardID) });

			if (getCursor != null) {

				// Only the first row for this card and side is read.
				if (getCursor.getCount() > 0) {
					getCursor.moveToNext();

					getPicasaInfo = new PicasaInfo();
					getPicasaInfo.mCardID = getCursor.getString(PICASA_CARD_ID);
					getPicasaInfo.mAlbumID = getCursor
							.getString(PICASA_ALBUM_ID);
					getPicasaInfo.mPhotoID = getCursor
							.getString(PICASA_PHOTO_ID);
					getPicasaInfo.mSelfLink = getCursor
							.getString(PICASA_SELF_LINK);
					getPicasaInfo.mSide = getCursor.getInt(PICASA_SIDE);
					getPicasaInfo.mExt1 = getCursor.getString(PICASA_EXT1);
				}

				getCursor.close();
			}
		}

		return getPicasaInfo;
	}

	/**
	 * Insert a sync picasa row.
	 * 
	 * @param aPicasaInfo
	 * @return The row ID of the inserted row, or -1 if an error occurred.
	 */
	public static long insertSyncPicasa(PicasaInfo aPicasaInfo) {

		long rtn = -1;

		if (mSQL != null) {

			ContentValues values = new ContentValues();
			values.put("CardID", aPicasaInfo.mCardID);
			values.put("AlbumID", aPicasaInfo.mAlbumID);
			values.put("PhotoID", aPicasaInfo.mPhotoID);
			values.put("SelfLink", aPicasaInfo.mSelfLink);
			values.put("Side", aPicasaInfo.mSide);
			values.put("Ext1", aPicasaInfo.mExt1);
			rtn = mSQL.insert("PicasaSync", null, values);
			values.clear();
		}

		return rtn;
	}

	/**
	 * Delete the row by CardID and Side.
	 * 
	 * @param aCardID
	 *            CardID of the row to delete.
	 */
	public static long deleteSyncPicasa(String aCardID, int aSide) {

		long rtn = -1;

		if (mSQL != null) {

			rtn = mSQL.delete("PicasaSync", "CardID=? AND Side=" + aSide,
					new String[] { String.valueOf(aCardID) });
		}

		return rtn;
	}

	/**
	 * Update the Ext1 field of an existing Picasa sync row.
	 * 
	 * @param aPicasaInfo
	 * @return The number of rows affected, -1 otherwise.
	 */
	public static long updateSyncPicasa(PicasaInfo aPicasaInfo) {

		long rtn = -1;

		if (mSQL != null) {

			ContentValues values = new ContentValues();
			// Only Ext1 is changed; the other Picasa columns keep their values.
			values.put("Ext1", aPicasaInfo.mExt1);

			rtn = mSQL.update("PicasaSync", values, "CardID=? AND Side="
					+ aPicasaInfo.mSide,
					new String[] { String.valueOf(aPicasaInfo.mCardID) });
		}

		return rtn;
	}

	/**
	 * Reset contact sync rows, recreate the default groups and the group sync
	 * rows, and clear the Picasa sync table.
	 */
	public static void rebuildSyncTable(Context aContext) {
		if (mSQL != null) {
			// Pending deletes must be removed before the UPDATE below. Otherwise it would turn
			// them into Action=2 and re-insert deleted cards.
			mSQL.delete("GoogleContactSync", "Action=3", null);

			// Every remaining contact row becomes a pending insert with all Google-side fields
			// emptied, as if never uploaded.
			String where = "UPDATE GoogleContactSync SET "
					+ "Status=1, Action=2, GoogleID='', ETag='', "
					+ "ModifiedTime='', ContactPhotoETag='', FrontCardETag='', GoogleID='', "
					+ "RearCardETag=''";
			mSQL.execSQL(where);

			// Group
			ArrayList<String> getOrgGroupIDTable = new ArrayList<String>();
			Cursor getCursor = mSQL.rawQuery(
					"SELECT DISTINCT GroupID FROM WCGroup", null);
			// The group IDs are collected before GoogleGroupSync is emptied. The sync rows are
			// rebuilt from this list, not from the old sync table.
			while (getCursor != null && getCursor.moveToNext()) {
				String getGroupID = getCursor.getString(getCursor
						.getColumnIndex("GroupID"));
				if (getGroupID != null && getGroupID.length() > 0) {
					getOrgGroupIDTable.add(getGroupID);
				}
			}

			if (getCursor != null) {
				getCursor.close();
			}

			mSQL.delete("GoogleGroupSync", null, null);

			boolean hasMyContactGroup = false;
			boolean hasFriendsGroup = false;
			boolean hasFamilyGroup = false;
			boolean hasCoworkersGroup = false;
			for (String ptrOrg : getOrgGroupIDTable) {
				if (ptrOrg.equals(String.valueOf(4))) {
					hasMyContactGroup = true;
				} else if (ptrOrg.equals(String.valueOf(5))) {
					hasFriendsGroup = true;
				} else if (ptrOrg.equals(String.valueOf(6))) {
					hasFamilyGroup = true;
				} else if (ptrOrg.equals(String.valueOf(7))) {
					hasCoworkersGroup = true;
				}
			}

			// Missing default groups 4 to 7 are recreated in WCGroup. The millisecond time
			// appended to GroupName keeps it from repeating an existing name.
			if (!hasMyContactGroup) {
				ContentValues getValues = new ContentValues();
				getValues.put("GroupID", String.valueOf(4));
				getValues.put("GroupNameExt", aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_MyContacts));
				String getUnique = aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_MyContacts)
						+ new Date().getTime();
				getValues.put("GroupName", getUnique);
				mSQL.insert("WCGroup", null, getValues);
				// The new ID is added to the list so a sync row is also created for it below.
				getOrgGroupIDTable.add(String.valueOf(4));
			}

			if (!hasFriendsGroup) {
				ContentValues getValues = new ContentValues();
				getValues.put("GroupID", String.valueOf(5));
				getValues.put("GroupNameExt", aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_Friends));
				String getUnique = aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_Friends)
						+ new Date().getTime();
				getValues.put("GroupName", getUnique);
				mSQL.insert("WCGroup", null, getValues);
				getOrgGroupIDTable.add(String.valueOf(5));
			}

			if (!hasFamilyGroup) {
				ContentValues getValues = new ContentValues();
				getValues.put("GroupID", String.valueOf(6));
				getValues.put("GroupNameExt", aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_Family));
				String getUnique = aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_Family)
						+ new Date().getTime();
				getValues.put("GroupName", getUnique);
				mSQL.insert("WCGroup", null, getValues);
				getOrgGroupIDTable.add(String.valueOf(6));
			}

			if (!hasCoworkersGroup) {
				ContentValues getValues = new ContentValues();
				getValues.put("GroupID", String.valueOf(7));
				getValues.put("GroupNameExt", aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_Coworkers));
				String getUnique = aContext
						.getResources().getString(
								R.string.Com_DefaultGroup_Coworkers)
						+ new Date().getTime();
				getValues.put("GroupName", getUnique);
				mSQL.insert("WCGroup", null, getValues);
				getOrgGroupIDTable.add(String.valueOf(7));
			}

			for (String ptrNow : getOrgGroupIDTable) {
				// Groups 1, 2, 3 and 100 never get a sync row. Groups 4 to 7 get a row with
				// nothing pending, and every other group becomes a pending insert.
				if (ptrNow.compareTo(String.valueOf(1)) != 0
						&& ptrNow.compareTo(String.valueOf(2)) != 0
						&& ptrNow.compareTo(String.valueOf(3)) != 0
						&& ptrNow.compareTo(String.valueOf(100)) != 0) {

					// Default groups that also exist as Google contact groups
					if (ptrNow.compareTo(String.valueOf(4)) == 0
							|| ptrNow.compareTo(String.valueOf(5)) == 0
							|| ptrNow.compareTo(String.valueOf(6)) == 0
							|| ptrNow.compareTo(String.valueOf(7)) == 0) {
						ContentValues getValues = new ContentValues();
						getValues.put("GroupID", ptrNow);
						getValues.put("Status", 0);
						getValues.put("Action", 0);
						getValues.put("GoogleID", "");
						getValues.put("ETag", "");
						getValues.put("ModifiedTime", "");
						mSQL.insert("GoogleGroupSync", null, getValues);
					} else {
						ContentValues getValues = new ContentValues();
						getValues.put("GroupID", ptrNow);
						getValues.put("Status", 1);
						getValues.put("Action", 2);
						getValues.put("GoogleID", "");
						getValues.put("ETag", "");
						getValues.put("ModifiedTime", "");
						mSQL.insert("GoogleGroupSync", null, getValues);
					}
				}
			}

			// Picasa
			mSQL.delete("PicasaSync", null, null);
		}
	}

	/**
	 * Only rows queued for deletion are dropped from both sync tables. Every Picasa row is
	 * removed.
	 */
	public static void deleteSyncTable() {
		if (mSQL != null) {
			mSQL.delete("GoogleGroupSync", "Action=3", null);

			mSQL.delete("GoogleContactSync", "Action=3", null);

			// Picasa
			mSQL.delete("PicasaSync", null, null);
		}
	}
}
