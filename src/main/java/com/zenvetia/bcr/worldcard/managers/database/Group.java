/*
 * Reads and writes the WCGroup table through the shared mSQL handle inherited from DatabaseBase,
 * turning each row into a GroupModel (ID, GroupName, GroupNameExt, order) and counting distinct
 * cards per group from WCCard. Each method checks mSQL first and returns null, 0, false or an
 * empty list when it is null. The query and resort methods build display lists: the fixed groups
 * with IDs 1, 4, 5, 6, 7 and 100 (plus a starred group) go first in a set order, followed by user
 * groups sorted by name. initGroupToDatabase seeds the fixed rows on an empty table, and
 * updateGroupToDatabase adds any missing IDs 4 to 7 and registers sync entries through
 * DBManager.mSync.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.util.Log;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods, so all callers share the one mSQL connection and see each other's
 * writes at once.
 */
public class Group extends DatabaseBase
{
	//===== Query Function =====
	public static GroupModel queryGroup(int aGroupID)
	{
		// Stays null when mSQL is null or no row matches, so callers must null-check the result;
		// only the first matching row is read.
		GroupModel mCategory = null;
		if (mSQL != null)
		{
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID='" + aGroupID + "'", null);
			if (getCursor != null)
			{
				if (getCursor.moveToFirst())
				{
					mCategory = new GroupModel();
					mCategory.mID = aGroupID;
					mCategory.mName = getCursor.getString(getCursor.getColumnIndex("GroupName"));
					mCategory.mNameExt = getCursor.getString(getCursor.getColumnIndex("GroupNameExt"));
				}
				getCursor.close();
			}
		}
		return (mCategory);
	}

	/**
	 * ID 1 stands for every card, so it counts distinct CardIDs over all of WCCard; any other ID
	 * counts only cards whose GroupID matches, and the long count is narrowed to int.
	 */
	public static int queryGroupSize(int aGroupID)
	{
		if (mSQL != null)
		{
			if (aGroupID == 1)
				return ((int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null));
			else
				return ((int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE GroupID='" + aGroupID + "'", null));
		}
		return (0);
	}

	/**
	 * Returns groups in stored GroupOrder and sets each mOrder to its position in the returned
	 * list. When aIsShowDefault is false, IDs 4 to 7 are left out. Example: stored rows with IDs
	 * 1, 5 and 12 give [1 (order 0), 12 (order 1)], because a skipped row does not advance index.
	 */
	public static ArrayList<GroupModel> queryGroups(boolean aIsShowDefault)
	{
		ArrayList<GroupModel> categories = new ArrayList<GroupModel>();
		if (mSQL != null)
		{
			// allCategoryIndex records where ID 1 landed, so its all-cards total can be filled in
			// once after the loop instead of per row; the size check before that write covers an
			// empty result.
			int allCategoryIndex = 0;
			int index = 0;
			Cursor mCursor = mSQL.rawQuery("SELECT * FROM WCGroup ORDER BY GroupOrder ASC", null);
			if (mCursor != null)
			{
				while (mCursor.moveToNext())
				{
					int categoryID = mCursor.getInt(mCursor.getColumnIndex("GroupID"));
					GroupModel ptuNewCategory = new GroupModel();
					ptuNewCategory.mID = categoryID;
					ptuNewCategory.mName = mCursor.getString(mCursor.getColumnIndex("GroupName"));
					ptuNewCategory.mNameExt = mCursor.getString(mCursor.getColumnIndex("GroupNameExt"));
					// ID 1 gets no per-group count here; its total is written after the cursor is
					// closed.
					if (categoryID == 1)
					{
						allCategoryIndex = index;
					}
					else
					{
						//Query the group's cards number.
						ptuNewCategory.mNumberOfCards = (int)DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE GroupID='" + ptuNewCategory.mID + "'" , null);
					}
					// mOrder is set before the keep-or-skip test, but index only advances for kept
					// rows, so the next kept row reuses the value of a skipped one.
					ptuNewCategory.mOrder = index;
					if (aIsShowDefault)
					{
						categories.add(ptuNewCategory);
						index++;
					}
					else
					{
						// These four IDs are the ones updateGroupToDatabase inserts for My
						// Contacts, Friends, Family and Coworkers.
						if (ptuNewCategory.mID != 7 && ptuNewCategory.mID != 6 && ptuNewCategory.mID != 5 && ptuNewCategory.mID != 4)
						{
							categories.add(ptuNewCategory);
							index++;
						}
					}
				}
				mCursor.close();
			}
			// Update all group's cards number
			if (allCategoryIndex < categories.size())
				categories.get(allCategoryIndex).mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
		}
		return (categories);
	}

	//===== Insert Function =====
	public static boolean insertGroup(GroupModel aGroup)
	{
		// The new row's GroupOrder is one past the current highest, so it sorts after every
		// existing group; for example, stored orders 0 to 4 give it 5.
		if (mSQL != null)
		{
			boolean isSuccessful = true;
			ContentValues mValues = new ContentValues();
			mValues.put("GroupID", aGroup.mID);
			mValues.put("GroupName", aGroup.mName);
			mValues.put("GroupNameExt", aGroup.mNameExt);
			mValues.put("GroupOrder", getMaxGroupOrder() + 1);

			try
			{
				// A returned row ID of 0 or less counts as failure, as does a thrown SQLException.
				if (mSQL.insertOrThrow("WCGroup", null, mValues) <= 0)
					isSuccessful = false;
			}
			catch(SQLException ex)
			{
				Log.d("DBManager", "SQLException: " + ex.getMessage());
				isSuccessful = false;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Log.d("DBManager", "Exception: " + ex.getMessage());
			}

			return (isSuccessful);
		}
		else
			return (false);
	}

	/**
	 * Unlike insertGroup, GroupOrder here is the list index, so the batch is numbered from 0
	 * whatever rows already exist. The loop keeps going after a failed row and reports false if
	 * any row failed; rows already inserted stay in the table.
	 */
	public static boolean insertGroups(ArrayList<GroupModel> aGroups)
	{
		if (mSQL != null)
		{
			boolean isSuccessful = true;
			for (int index = 0; index < aGroups.size(); index++)
			{
				GroupModel ptGroup = aGroups.get(index);
				ContentValues mValues = new ContentValues();
				mValues.put("GroupID", ptGroup.mID);
				mValues.put("GroupName", ptGroup.mName);
				mValues.put("GroupNameExt", ptGroup.mNameExt);
				mValues.put("GroupOrder", index);

				try
				{
					if (mSQL.insertOrThrow("WCGroup", null, mValues) <= 0)
						isSuccessful = false;
				}
				catch(SQLException ex)
				{
					Log.d("DBManager", "SQLException: " + ex.getMessage());
					isSuccessful = false;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					Log.d("DBManager", "Exception: " + ex.getMessage());
				}
			}
			return (isSuccessful);
		}
		else
			return (false);
	}

	//===== Delete Function =====
	public static boolean deleteGroup(int aGroupID)
	{
		// delete returns the number of rows removed, so a GroupID with no row gives false.
		if (mSQL != null)
		{
			boolean IsSuccessful = false;
			if (mSQL.delete("WCGroup", "GroupID='" + aGroupID + "'", null) > 0)
				IsSuccessful = true;
			return (IsSuccessful);
		}
		else
			return (false);
	}

	public static boolean deleteGroups()
	{
		if (mSQL != null)
		{
			// Also false when the table was already empty, because zero rows were deleted.
			boolean IsSuccessful = false;
			// "1" deletes all rows and returns their count
			if (mSQL.delete("WCGroup", "1", null) > 0)
				IsSuccessful = true;
			return (IsSuccessful);
		}
		else
			return (false);
	}

	//===== Update Function =====
	public static boolean initGroupsOrder()
	{
		// Renumbers GroupOrder as 0, 1, 2, and so on, in whatever order the unordered SELECT
		// returns rows. For example, three rows get 0, 1 and 2. The result is false if the cursor
		// is null or any update matched no row.
		if (mSQL != null)
		{
			boolean isSuccessful = true;
			int index = 0;
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				while (getCursor.moveToNext())
				{
					int ptID = getCursor.getInt(getCursor.getColumnIndex("GroupID"));

					ContentValues mValues = new ContentValues();
					mValues.put("GroupOrder", index);
					if (mSQL.update("WCGroup", mValues, "GroupID='" + ptID + "'", null) <= 0)
						isSuccessful = false;
					index++;
				}
				getCursor.close();
			}
			else
				isSuccessful = false;
			return (isSuccessful);
		}
		else
			return (false);
	}

	/**
	 * Each group's list index becomes its stored GroupOrder, and rows not in the list keep their
	 * previous value. The result is false if any ID matched no row, but the remaining updates
	 * still run.
	 */
	public static boolean updateGroupsOrder(ArrayList<GroupModel> aGroups)
	{
		if (mSQL != null)
		{
			boolean isSuccessful = true;
			for (int index = 0; index < aGroups.size(); index++)
			{
				GroupModel ptGroup = aGroups.get(index);

				ContentValues mValues = new ContentValues();
				mValues.put("GroupOrder", index);
				if (mSQL.update("WCGroup", mValues, "GroupID='" + ptGroup.mID + "'", null) <= 0)
					isSuccessful = false;
			}
			return (isSuccessful);
		}
		else
			return (false);
	}

	/**
	 * Only update group name
	 */
	public static boolean updateGroupName(GroupModel aGroup)
	{
		// Writes both GroupName and GroupNameExt as given, with no timestamp suffix; the result is
		// false when mSQL is null or no row has that ID.
		boolean isSuccessful = false;
		if (mSQL != null)
		{
			ContentValues mValues = new ContentValues();
			mValues.put("GroupName", aGroup.mName);
			mValues.put("GroupNameExt", aGroup.mNameExt);
			if (mSQL.update("WCGroup", mValues, "GroupID='" + aGroup.mID + "'", null) > 0)
				isSuccessful = true;
		}
		return (isSuccessful);
	}

	/**
	 * Only update groups name
	 */
	public static boolean updateGroupsName(ArrayList<GroupModel> aGroups)
	{
		// An empty list with a live mSQL returns true. A missing ID makes the result false, but
		// the loop still updates the rest.
		boolean isSuccessful = true;
		if (mSQL != null)
		{
			for (int index = 0; index < aGroups.size(); index++)
			{
				GroupModel ptGroup = aGroups.get(index);

				ContentValues mValues = new ContentValues();
				mValues.put("GroupName", ptGroup.mName);
				mValues.put("GroupNameExt", ptGroup.mNameExt);
				if (mSQL.update("WCGroup", mValues, "GroupID='" + ptGroup.mID + "'", null) <= 0)
					isSuccessful = false;
			}
		}
		else
			isSuccessful = false;
		return (isSuccessful);
	}

	/**
	 * GroupName is rebuilt as mNameExt plus the current time in milliseconds, the same pattern
	 * used when seeding rows; for example, "Team" at time 123 becomes "Team123". The returned
	 * value is the count of updated rows, not a row ID, and is 0 when aObject or mSQL is null.
	 */
	public static long updateGroupRecord(GroupModel aObject)
	{
		long rowID = 0;
		if (aObject != null && mSQL != null)
		{
			ContentValues values = new ContentValues();
			String getUnique = aObject.mNameExt + new Date().getTime();
			values.put("GroupName", getUnique);
			values.put("GroupNameExt", aObject.mNameExt);
			rowID = mSQL.update("WCGroup", values, "GroupID=" + String.valueOf(aObject.mID), null);
		}
		return rowID;
	}
	
	public static int getMaxGroupID()
	{
		// 101 is returned only when mSQL is null or no result row can be read; otherwise the value
		// is the column's MAX.
		int returnValue = 101;
		if (mSQL != null)
		{
			String getQuery = "SELECT MAX(GroupID) FROM WCGroup";
			Cursor getCursor = mSQL.rawQuery(getQuery, null);
			if (getCursor != null)
			{
				if (getCursor.moveToFirst())
				{
					returnValue = getCursor.getInt(0);
					getCursor.close();
				}
				else
					getCursor.close();
			}
		}
		return returnValue;
	}

	public static int getMaxGroupOrder()
	{
		// Gives insertGroup its base for appending; 0 is returned only when mSQL is null or no
		// result row is read.
		int returnValue = 0;
		if (mSQL != null)
		{
			String getQuery = "SELECT MAX(GroupOrder) FROM WCGroup";
			Cursor getCursor = mSQL.rawQuery(getQuery, null);
			if (getCursor != null)
			{
				if (getCursor.moveToFirst())
				{
					returnValue = getCursor.getInt(0);
					getCursor.close();
				}
				else
					getCursor.close();
			}
		}
		return returnValue;
	}

	// Is Group exist ?
	public static boolean queryGroupExist(int aGroupID)
	{
		// The ID is compared unquoted here, and any number of matching rows counts as existing.
		boolean isExist = false;
		if (mSQL != null)
		{
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID = " + aGroupID , null);
			if (getCursor != null)
			{
				if (getCursor.getCount() > 0)
					isExist = true;
				getCursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Builds the display order 1, 4, starred, 7, 5, 6, 100, then all other groups in stored order;
	 * any fixed group that is absent is simply missing from the result. IDs 2 and 3 are read but
	 * dropped. mOrder reflects the reading position, not the final one. Example: stored order 1,
	 * 12, 4, 100 returns 1 (0), 4 (2), 100 (3), 12 (1).
	 */
	public static ArrayList<GroupModel> resortDefaultGroups()
	{
		ArrayList<GroupModel> categories = new ArrayList<GroupModel>();
		if (mSQL != null)
		{
			ArrayList<GroupModel> otherCategories = new ArrayList<GroupModel>();
			ArrayList<GroupModel> defaultCategories = new ArrayList<GroupModel>();
			int index = 0;
			Cursor mCursor = mSQL.rawQuery("SELECT * FROM WCGroup ORDER BY GroupOrder ASC", null);
			if (mCursor != null)
			{
				while (mCursor.moveToNext())
				{
					int categoryID = mCursor.getInt(mCursor.getColumnIndex("GroupID"));
					GroupModel ptuNewCategory = new GroupModel();
					ptuNewCategory.mID = categoryID;
					ptuNewCategory.mName = mCursor.getString(mCursor.getColumnIndex("GroupName"));
					ptuNewCategory.mNameExt = mCursor.getString(mCursor.getColumnIndex("GroupNameExt"));
					if (categoryID == 1)
					{
						// The all-cards total is computed inline here, since ID 1 is not deferred
						// as it is in queryGroups.
						ptuNewCategory.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
					}
					else
					{
						//Query the group's cards number.
						ptuNewCategory.mNumberOfCards = (int)DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE GroupID='" + ptuNewCategory.mID + "'", null);
					}
					ptuNewCategory.mOrder = index;
					//Add default groups.
					if (ptuNewCategory.mID == 7 || ptuNewCategory.mID == 6 || ptuNewCategory.mID == 5 || ptuNewCategory.mID == 4 || ptuNewCategory.mID == 2 || ptuNewCategory.mID == 1 || ptuNewCategory.mID == 3 || ptuNewCategory.mID == 100 || (ptuNewCategory.mNameExt != null && ptuNewCategory.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID)))
					{
						// IDs 2 and 3 fall into the fixed branch but are discarded, and index does
						// not advance for them.
						if (ptuNewCategory.mID != 2 && ptuNewCategory.mID != 3)
						{
							defaultCategories.add(ptuNewCategory);
							index++;
						}
					}
					//Add other groups.
					else
					{
						otherCategories.add(ptuNewCategory);
						index++;
					}
				}
				mCursor.close();
			}
			//All group.
			for (GroupModel ptCategory : defaultCategories)
			{
				// Each fixed slot takes only the first match in defaultCategories and then stops,
				// so that slot adds at most one group.
				if (ptCategory.mID == 1)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//My Contacts group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 4)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Starred group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mNameExt != null && ptCategory.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Coworkers group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 7)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Friends group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 5)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Family group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 6)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Unfiled group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 100)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Other groups.
			for (GroupModel ptCategory : otherCategories)
			{
				categories.add(ptCategory);
			}
		}
		return (categories);
	}


	/**
	 * Same fixed-group placement as resortDefaultGroups, but any group with a null mNameExt also
	 * goes to the fixed list. This keeps null values out of the charAt(0) test below. The other
	 * groups are split into two name-sorted blocks.
	 */
	public static ArrayList<GroupModel> resortGroups(boolean aIsEastVersion)
	{
		ArrayList<GroupModel> categories = new ArrayList<GroupModel>();
		if (mSQL != null)
		{
			ArrayList<GroupModel> eastCategories = new ArrayList<GroupModel>();
			ArrayList<GroupModel> westCategories = new ArrayList<GroupModel>();
			ArrayList<GroupModel> defaultCategories = new ArrayList<GroupModel>();
			int index = 0;
			Cursor mCursor = mSQL.rawQuery("SELECT * FROM WCGroup ORDER BY GroupOrder ASC", null);
			if (mCursor != null)
			{
				while (mCursor.moveToNext())
				{
					int categoryID = mCursor.getInt(mCursor.getColumnIndex("GroupID"));
					GroupModel ptuNewCategory = new GroupModel();
					ptuNewCategory.mID = categoryID;
					ptuNewCategory.mName = mCursor.getString(mCursor.getColumnIndex("GroupName"));
					ptuNewCategory.mNameExt = mCursor.getString(mCursor.getColumnIndex("GroupNameExt"));
					// ID 1 counts every distinct card in WCCard, and the others count only their
					// own.
					if (categoryID == 1)
					{
						ptuNewCategory.mNumberOfCards = (int) DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard", null);
					}
					else
					{
						//Query the group's cards number.
						ptuNewCategory.mNumberOfCards = (int)DatabaseUtils.longForQuery(mSQL, "SELECT COUNT(DISTINCT CardID) FROM WCCard WHERE GroupID='" + ptuNewCategory.mID + "'", null);
					}
					ptuNewCategory.mOrder = index;
					//Add default groups.
					if (ptuNewCategory.mID == 7 || ptuNewCategory.mID == 6 || ptuNewCategory.mID == 5 || ptuNewCategory.mID == 4 || ptuNewCategory.mID == 2 || ptuNewCategory.mID == 1 || ptuNewCategory.mID == 3 || ptuNewCategory.mID == 100 || ptuNewCategory.mNameExt == null || ptuNewCategory.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))
					{
						if (ptuNewCategory.mID != 2 && ptuNewCategory.mID != 3)
						{
							defaultCategories.add(ptuNewCategory);
							index++;
						}
					}
					else
					{
						//Add East groups.
						if (ptuNewCategory.mNameExt != null && ptuNewCategory.mNameExt.charAt(0) >= 0x3000)
							eastCategories.add(ptuNewCategory);
						//Add Other groups.
						else
							westCategories.add(ptuNewCategory);
						index++;
					}
				}
				mCursor.close();
			}
			//All group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 1)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//My Contacts group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 4)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Starred group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mNameExt != null && ptCategory.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Coworkers group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 7)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Friends group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 5)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Family group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 6)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Unfiled group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 100)
				{
					categories.add(ptCategory);
					break;
				}
			}

			// The east list holds non-fixed groups whose first mNameExt character has a code at or
			// above 0x3000, and the west list holds the rest. Each list is sorted on its own with
			// the same comparator.
			Collections.sort(eastCategories, new CategoryNameComparator());
			Collections.sort(westCategories, new CategoryNameComparator());			
			// aIsEastVersion only chooses which of the two sorted blocks follows the fixed groups;
			// both are always included.
			if (aIsEastVersion)
			{
				for (GroupModel ptCategory : eastCategories)
					categories.add(ptCategory);
				for (GroupModel ptCategory : westCategories)
					categories.add(ptCategory);
			}
			else
			{
				for (GroupModel ptCategory : westCategories)
					categories.add(ptCategory);
				for (GroupModel ptCategory : eastCategories)
					categories.add(ptCategory);
			}
		}
		return (categories);
	}


	/**
	 * Sorts caller-supplied models rather than table rows and overwrites their mOrder fields in
	 * place. It reads no table, but still returns an empty list when mSQL is null. West names get
	 * a second pass that reorders names by first-letter case within each same-letter run.
	 */
	public static ArrayList<GroupModel> resortGroups(ArrayList<GroupModel> aUnsortGroupModels, boolean aIsEastVersion)
	{
		ArrayList<GroupModel> categories = new ArrayList<GroupModel>();
		if (mSQL != null)
		{
			ArrayList<GroupModel> eastCategories = new ArrayList<GroupModel>();
			ArrayList<GroupModel> westCategories = new ArrayList<GroupModel>();
			ArrayList<GroupModel> defaultCategories = new ArrayList<GroupModel>();

			int index = 0;
			for (GroupModel ptGroupModel : aUnsortGroupModels)
			{
				// index advances only for kept groups, so a dropped ID 2 or 3 shares its mOrder
				// with the next group.
				ptGroupModel.mOrder = index;
				//Add default groups.
				if (ptGroupModel.mID == 7 || ptGroupModel.mID == 6 || ptGroupModel.mID == 5 || ptGroupModel.mID == 4 || ptGroupModel.mID == 2 || ptGroupModel.mID == 1 || ptGroupModel.mID == 3 || ptGroupModel.mID == 100 || ptGroupModel.mNameExt == null || ptGroupModel.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))
				{
					if (ptGroupModel.mID != 2 && ptGroupModel.mID != 3)
					{
						defaultCategories.add(ptGroupModel);
						index++;
					}
				}
				else
				{
					//Add East groups.
					if (ptGroupModel.mNameExt != null && ptGroupModel.mNameExt.charAt(0) >= 0x3000)
					{
						eastCategories.add(ptGroupModel);
					}
					//Add Other groups.
					else
					{
						westCategories.add(ptGroupModel);
					}
					index++;
				}
			}

			//All group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 1)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//My Contacts group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 4)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Starred group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mNameExt != null && ptCategory.mNameExt.equalsIgnoreCase(GroupDefs.STARRED_IN_ANDROID))
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Coworkers group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 7)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Friends group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 5)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Family group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 6)
				{
					categories.add(ptCategory);
					break;
				}
			}
			//Unfiled group.
			for (GroupModel ptCategory : defaultCategories)
			{
				if (ptCategory.mID == 100)
				{
					categories.add(ptCategory);
					break;
				}
			}

			Collections.sort(eastCategories, new CategoryNameComparator());
			// The case-insensitive sort puts names sharing a first letter, such as "a" and "A",
			// next to each other. The do-while below depends on that to find each run as one
			// contiguous range.
			Collections.sort(westCategories, new CategoryNameComparatorNoCase());
			/**
			 * Special case
			 Z
			 z
			 a
			 A
			 R
			 r
			 a
			 b
			 ABC
			 Abcd
			 Ed
			 */
			int head = 0;
			// head and foot bound the current run of west names whose first letters are equal
			// ignoring case, as the half-open range [head, foot). Each pass starts where the last
			// one ended, and the loop ends when foot reaches the list size.
			int foot = 0;
			do
			{
				head = foot;
				// For an empty west list this loop does not run, foot stays 0, and the do-while
				// exits at once because 0 equals the size.
				for (int i = head; i < westCategories.size(); i++)
				{
					// When only one element is left, it forms a run by itself and foot jumps to
					// the end. Example: first letters a, A, b give [0, 2) on the first pass; on
					// the second, i = 2 exceeds 3 - 2, so foot becomes 3 and the loop ends.
					if (i > westCategories.size() - 2)
					{
						foot = westCategories.size();
						head = i;
						break;
					}
					GroupModel ptGroupModelNow = westCategories.get(i);
					GroupModel ptGroupModelNext = westCategories.get(i+1);
					// The run stops at the first neighbour whose first letter differs when case is
					// ignored.
					if (String.valueOf(ptGroupModelNow.mNameExt.charAt(0)).compareToIgnoreCase(String.valueOf(ptGroupModelNext.mNameExt.charAt(0))) != 0)
					{
						foot = i + 1;
						break;
					}
					// On reaching the last pair without a change, the run takes the rest of the
					// list. Here foot is i + 1, which counts the last pair as one index short.
					if (i == westCategories.size() - 2)
					{
						foot = i + 1;
						break;
					}
				}

				// Sorting the run and then reversing it decides which case of the shared letter
				// comes first. Because subList is a view, both calls change westCategories
				// directly.
				Collections.sort(westCategories.subList(head, foot), new CategoryFirstCharComparator());
				Collections.reverse(westCategories.subList(head, foot));

				// sub_foot marks where the exact, case-sensitive first character changes inside
				// the run, splitting it into two case groups. sub_head stays 0 throughout.
				int sub_head = 0;
				int sub_foot = 0;
				for (int i = 0; i < westCategories.subList(head, foot).size(); i++)
				{
					// For a run of one element, the split point is the run's end, so the whole run
					// is sorted as one piece below.
					if (i > westCategories.subList(head, foot).size() - 2)
					{
						sub_foot = westCategories.subList(head, foot).size();
						continue;
					}
					GroupModel ptGroupModelNow = westCategories.get(head + i);
					GroupModel ptGroupModelNext = westCategories.get(head + i + 1);
					if (String.valueOf(ptGroupModelNow.mNameExt.charAt(0)).compareTo(String.valueOf(ptGroupModelNext.mNameExt.charAt(0))) != 0)
					{
						sub_foot = i + 1;
						break;
					}
					if (i == westCategories.subList(head, foot).size() - 2)
					{
						sub_foot = i + 1;
						break;
					}
				}
				// If the run had no split point, it is sorted whole. Otherwise the two case groups
				// are name-sorted separately, which keeps the case order set by the reverse step.
				if (sub_foot == westCategories.subList(head, foot).size())
					Collections.sort(westCategories.subList(head, foot), new CategoryNameComparator());
				else
				{
					Collections.sort(westCategories.subList(head, foot).subList(sub_head, sub_foot), new CategoryNameComparator());
					Collections.sort(westCategories.subList(head, foot).subList(sub_foot, westCategories.subList(head, foot).size()), new CategoryNameComparator());
				}

			} while (foot != westCategories.size());

			// The block order follows aIsEastVersion, exactly as in the other resortGroups.
			if (aIsEastVersion)
			{
				for (GroupModel ptCategory : eastCategories)
					categories.add(ptCategory);
				for (GroupModel ptCategory : westCategories)
					categories.add(ptCategory);
			}
			else
			{
				for (GroupModel ptCategory : westCategories)
					categories.add(ptCategory);
				for (GroupModel ptCategory : eastCategories)
					categories.add(ptCategory);
			}
		}
		return (categories);
	}

	public static void initGroupToDatabase(Context aContext)
	{
		// Set from a separate lookup first, so that a non-empty table missing ID 3 can get only
		// that row added.
		boolean isHaveUnverified = false;
		if (mSQL != null)
		{
			//==== Check Unverified category exists ====
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM WCGroup WHERE GroupID=3", null);
			if (getCursor != null)
			{
				if (getCursor.getCount() > 0)
					isHaveUnverified = true;
			}
			if (getCursor != null)
				getCursor.close();

			//Insert category when category do not exist.
			getCursor = mSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				String getACFavorites = aContext.getResources().getString(R.string.Com_DefaultGroup_Favorites);
				String getACUnverification = aContext.getResources().getString(R.string.Com_DefaultGroup_UnVerified);
				// A table with no rows is seeded with IDs 1, 100, 2 and 3. Each GroupName is the
				// label plus the current milliseconds, while GroupNameExt holds the plain label.
				// No GroupOrder is set for these rows.
				if (getCursor.getCount() == 0) // First time use initialize default value
				{
					ContentValues values = new ContentValues();
					// The label "All" is a literal string, while the labels for IDs 2 and 3 come
					// from localized string resources.
					String getUnique = "All" + new Date().getTime();
					values.put("GroupName", getUnique);
					values.put("GroupNameExt", "All");
					values.put("GroupID", 1);
					mSQL.insert("WCGroup", null, values);
					values.clear();

					getUnique = "Unfiled" + new Date().getTime();
					values.put("GroupName", getUnique);
					values.put("GroupNameExt", "Unfiled");
					values.put("GroupID", 100);
					mSQL.insert("WCGroup", null, values);
					values.clear();

					getUnique = getACFavorites + new Date().getTime();
					values.put("GroupName", getUnique);
					values.put("GroupNameExt", getACFavorites);
					values.put("GroupID", 2);
					mSQL.insert("WCGroup", null, values);
					values.clear();

					getUnique = getACUnverification + new Date().getTime();
					values.put("GroupName", getUnique);
					values.put("GroupNameExt", getACUnverification);
					values.put("GroupID", 3);
					mSQL.insert("WCGroup", null, values);
					values.clear();
				}
				else if (isHaveUnverified == false)
				{
					// Runs only when the table already has rows but lacks ID 3, so an existing
					// table gains that one row and nothing else.
					ContentValues values = new ContentValues();
					String getUnique = getACUnverification + new Date().getTime();
					values.put("GroupName", getUnique);
					values.put("GroupNameExt", getACUnverification);
					values.put("GroupID", 3);
					mSQL.insert("WCGroup", null, values);
					values.clear();
				}
				getCursor.close();
			}
		}
	}

	public static void updateGroupToDatabase(Context aContext)
	{
		if (mSQL != null)
		{
			//========= Fill an empty group name ext with the group name
			List<SyncEntry> getEntries = DBManager.mSync.querySyncGroup();
			// Collects every GroupID string, plus the IDs 4 to 7 inserted below, so that the sync
			// pass sees the newly added rows too.
			ArrayList<String> getGroupIDTable = new ArrayList<String>();

			Cursor getCursor = mSQL.rawQuery("SELECT * FROM WCGroup", null);
			if (getCursor != null)
			{
				while (getCursor.moveToNext())
				{
					// Column 0 is taken as the ID string, so this list relies on GroupID being the
					// first column of WCGroup.
					String getGroupID = getCursor.getString(0);
					getGroupIDTable.add(getGroupID);

					int categoryID = getCursor.getInt(getCursor.getColumnIndex("GroupID"));
					String groupName = getCursor.getString(getCursor.getColumnIndex("GroupName"));
					String groupNameExt = getCursor.getString(getCursor.getColumnIndex("GroupNameExt"));

					// An empty or null GroupNameExt is filled from GroupName, timestamp suffix
					// included if the name has one; GroupName is rewritten unchanged.
					if (groupNameExt == null || groupNameExt.length() == 0)
					{
						ContentValues values = new ContentValues();
						values.put("GroupName", groupName);
						values.put("GroupNameExt", groupName);
						mSQL.update("WCGroup", values, "GroupID=" + categoryID + "", null);
						values.clear();
					}
				}

				boolean isMyContactsInTable = false;
				boolean isFriendsInTable = false;
				boolean isFamilyInTable = false;
				boolean isColleagueInTable = false;
				for (String ptGroupID : getGroupIDTable)
				{
					if (ptGroupID.compareTo(String.valueOf(4)) == 0)
						isMyContactsInTable = true;
					else if (ptGroupID.compareTo(String.valueOf(5)) == 0)
						isFriendsInTable = true;
					else if (ptGroupID.compareTo(String.valueOf(6)) == 0)
						isFamilyInTable = true;
					else if (ptGroupID.compareTo(String.valueOf(7)) == 0)
						isColleagueInTable = true;
				}

				// Each missing default among IDs 4 to 7 is inserted with a localized label as
				// GroupNameExt and that label plus the current milliseconds as GroupName.
				if (isMyContactsInTable == false)
				{
					getGroupIDTable.add(String.valueOf(4));

					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(4));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_MyContacts));
					String getUnique = aContext.getResources().getString(R.string.Com_DefaultGroup_MyContacts) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					mSQL.insert("WCGroup", null, getValues);
				}
				if (isFriendsInTable == false)
				{
					getGroupIDTable.add(String.valueOf(5));

					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(5));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Friends));
					String getUnique = aContext.getResources().getString(R.string.Com_DefaultGroup_Friends) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					mSQL.insert("WCGroup", null, getValues);
				}
				if (isFamilyInTable == false)
				{
					getGroupIDTable.add(String.valueOf(6));

					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(6));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Family));
					String getUnique = aContext.getResources().getString(R.string.Com_DefaultGroup_Family) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					mSQL.insert("WCGroup", null, getValues);
				}
				if (isColleagueInTable == false)
				{
					getGroupIDTable.add(String.valueOf(7));

					ContentValues getValues = new ContentValues();
					getValues.put("GroupID", String.valueOf(7));
					getValues.put("GroupNameExt", aContext.getResources().getString(R.string.Com_DefaultGroup_Coworkers));
					String getUnique = aContext.getResources().getString(R.string.Com_DefaultGroup_Coworkers) + new Date().getTime();
					getValues.put("GroupName", getUnique);
					mSQL.insert("WCGroup", null, getValues);
				}

				//Insert groups missing from the sync table
				for (String ptGroupID : getGroupIDTable)
				{
					// getEntries was read before any insert, so each ID is checked against the
					// sync entries that existed at the start of the call.
					if (ptGroupID.compareTo(String.valueOf(4)) == 0)
					{
						boolean isFound = false;
						for (SyncEntry getSync : getEntries)
						{
							if (getSync.mLocalID != null && getSync.mLocalID.equals(String.valueOf(4)))
							{
								isFound = true;
								break;
							}
						}
						// IDs 4 to 7 without a sync entry are registered with the arguments 0, 0.
						if (isFound == false)
							DBManager.mSync.insertGroupSync(ptGroupID, 0, 0); 
					}
					else if (ptGroupID.compareTo(String.valueOf(5)) == 0)
					{
						boolean isFound = false;
						for (SyncEntry getSync : getEntries)
						{
							if (getSync.mLocalID != null && getSync.mLocalID.equals(String.valueOf(5)))
							{
								isFound = true;
								break;
							}
						}
						if (isFound == false)
							DBManager.mSync.insertGroupSync(ptGroupID, 0, 0); 
					}
					else if (ptGroupID.compareTo(String.valueOf(6)) == 0)
					{
						boolean isFound = false;
						for (SyncEntry getSync : getEntries)
						{
							if (getSync.mLocalID != null && getSync.mLocalID.equals(String.valueOf(6)))
							{
								isFound = true;
								break;
							}
						}
						if (isFound == false)
							DBManager.mSync.insertGroupSync(ptGroupID, 0, 0); 
					}
					else if (ptGroupID.compareTo(String.valueOf(7)) == 0)
					{
						boolean isFound = false;
						for (SyncEntry getSync : getEntries)
						{
							if (getSync.mLocalID != null && getSync.mLocalID.equals(String.valueOf(7)))
							{
								isFound = true;
								break;
							}
						}
						if (isFound == false)
							DBManager.mSync.insertGroupSync(ptGroupID, 0, 0); 
					}
					else if (ptGroupID.compareTo(String.valueOf(1)) != 0 && ptGroupID.compareTo(String.valueOf(2)) != 0 && ptGroupID.compareTo(String.valueOf(3)) != 0 && ptGroupID.compareTo(String.valueOf(100)) != 0)
					{
						// IDs 1, 2, 3 and 100 never get a sync entry. Every other group lacking
						// one is registered with the arguments 1, 2.
						boolean isFound = false;
						for (SyncEntry getSync : getEntries)
						{
							if (getSync.mLocalID != null && getSync.mLocalID.equals(ptGroupID))
							{
								isFound = true;
								break;
							}
						}
						if (isFound == false)
							DBManager.mSync.insertGroupSync(ptGroupID, 1, 2);
					}
				}

				getCursor.close();				
			}
		}
	}
}
