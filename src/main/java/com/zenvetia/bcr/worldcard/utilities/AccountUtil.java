/*
 * Reads device accounts from AccountManager and contact groups from the Contacts provider to
 * answer three questions: which Google accounts exist, whether the stored export target is still
 * valid, and which accounts and group categories to offer. getAccountExpandList fills four
 * caller-owned parallel lists, one entry per account, with a local phone entry first. It uses the
 * category helpers to add each account's group titles and group ids in matching order.
 * updateAccountData reads the target account name, type and category from AppPreferenceManager and
 * checks them against the group table and the account list. All methods are static and share only
 * the group projection below.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class AccountUtil {
	/**
	 * Column positions inside GROUP_PROJECTION, so this class and the projection must change
	 * together; the helpers that build their own three-column projection use plain 0, 1, 2
	 * instead.
	 */
	private static final class GROUP_INDEX {
		public static final int ACCOUNT_TYPE = 0;
		public static final int ACCOUNT_NAME = 1;
		public static final int DELETED = 2;
		public static final int TITLE = 3;
		public static final int _ID = 4;
		public static final int SYNC1 = 5;
		public static final int SYNC3 = 6;
	}
	
	/**
	 * Shared projection for every group query that reads through GROUP_INDEX.
	 */
	private final static String[] GROUP_PROJECTION = new String[] {
		Groups.ACCOUNT_TYPE,
		Groups.ACCOUNT_NAME,
		Groups.DELETED,
		Groups.TITLE,
		Groups._ID,
		Groups.SYNC1,
		Groups.SYNC3
	};
	
	public static boolean isExistGoogleAccount(Context aContext) {
		boolean answer = false;
		
		if(aContext != null) {
			AccountManager manager = AccountManager.get(aContext);
			if(manager != null) {
				Account[] accounts = manager.getAccounts();
				for(Account account : accounts) {
					// Only the exact type string "com.google" counts; the loop stops at the first
					// match.
					if(account.type.compareTo("com.google") == 0) {
						answer = true;
						break;
					}
				}
			}
		}
		
		return answer;
	}
	
	public static String getActiveCodeUrl(Context aContext) {
    	// Uses the default locale's country code, not its language, so a US locale sends "US".
    	String currentLang = Locale.getDefault().getCountry();
    	String appName = aContext.getPackageName();
    	
     	// The package name and country are appended without URL encoding; for package "a.b" and
     	// country "US" the query ends "Product=a.b&lang-ver=US".
     	String htmlPath = "http://mobile.vendor.example/activation.asp?";
        htmlPath += "Product=" + appName + "&";
        htmlPath += "lang-ver=" + currentLang;
        
        return htmlPath;
    }

	/**
	 * Get all names of gmail in mobile phone.
	 * @param aAccountNameList Receives the account names.
	 */
	public static void getGoogleAccounts(Context aContext, ArrayList<String> aAccountNameList) {
		if(aContext != null) {
			AccountManager manager = AccountManager.get(aContext);
			if(manager != null) {
				Account[] accounts = manager.getAccounts();
				if(accounts != null) {
					for(Account account : accounts) {
						if(account.type.compareTo("com.google") == 0) {
							// Appends to the caller's list without clearing it first, so repeated
							// calls add duplicate names.
							aAccountNameList.add(account.name);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when export is enabled and the stored target is neither found among
	 * contact group rows nor still present as a device account (or, for Google, the account exists
	 * but its category group does not); true therefore means the stored target needs to be chosen
	 * again.
	 */
	public static boolean updateAccountData(Activity aActivity) {
		/**
		 * Export to contact or not.
		 */
		if(!AppPreferenceManager.getInstance().getExportToContact(aActivity)) {
			return false;
		}
		
		/**
		 * Local/Phone
		 */
		if(checkLocalAccount(
					aActivity,
					AppPreferenceManager.getInstance().getTargetAccountName(aActivity),
					AppPreferenceManager.getInstance().getTargetAccountType(aActivity))) 
		{
			return false;
		} 
		
		/**
		 * Nothing to update if the target account still exists.
		 */
		if(checkAccountIsExist(
					aActivity,
					AppPreferenceManager.getInstance().getTargetAccountName(aActivity),
					AppPreferenceManager.getInstance().getTargetAccountType(aActivity),
					AppPreferenceManager.getInstance().getTargetAccountCategory(aActivity))) 
		{
			return false;
		}
		
		return true;
	}
	
	private static boolean checkLocalAccount(
								Activity aActivity,
								String aAccountName,
								String aAccountType) 
	{
		// Shadows the class projection with three columns, so index 0 is the account type and 1 is
		// the account name here.
		final String[] GROUP_PROJECTION = new String[] {
			Groups.ACCOUNT_TYPE,
			Groups.ACCOUNT_NAME,
			Groups.TITLE
		};
	
		Cursor cursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, 
											GROUP_PROJECTION, 
											null, 
											null, 
											Groups.ACCOUNT_TYPE	);
	
		if(cursor != null) {
			// True as soon as any group row has both the target type and the target name.
			while (cursor.moveToNext()) {
				if(cursor.getString(0) != null && 
					cursor.getString(0).compareTo(aAccountType) == 0) 
				{
					if(cursor.getString(1) != null && 
						cursor.getString(1).compareTo(aAccountName) == 0) 
					{
						cursor.close();
						return true;
					}
				}
			}

			cursor.close();
		}
			
		return false;
	}

	private static boolean checkAccountIsExist(
								Activity aActivity,
								String aAccountName,
								String aAccountType,
								String aAccountCategory) 
	{
		boolean answer = false;
		
		AccountManager manager = AccountManager.get(aActivity);
		if(manager != null) {
			Account[] accounts = manager.getAccountsByType(aAccountType);
			for(Account account : accounts) {
				// Only the first account with the same name decides the answer, because of the
				// break below.
				if(account.name.compareTo(aAccountName) == 0) 
				{
					// Google targets also need their category group to exist; any other account
					// type is valid once the name matches.
					if(aAccountType.compareTo("com.google") == 0) 
					{
						answer = checkCategoryIsExist(aActivity, aAccountName, aAccountCategory);
					}
					else 
					{
						answer = true;
					}
					break;
				}
			}
		}
			
		return answer;
	}

	private static boolean checkCategoryIsExist(
								Activity aActivity, 
								String aAccountName,
								String aAccountCategory) 
	{
		final String[] GROUP_PROJECTION = new String[] {
			Groups.ACCOUNT_TYPE,
			Groups.ACCOUNT_NAME,
			Groups.TITLE
		};
	
		Cursor cursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, 
											GROUP_PROJECTION, 
											null, 
											null, 
											Groups.ACCOUNT_TYPE	);
	
		if(cursor != null) {
			while (cursor.moveToNext()) {
				if(cursor.getString(0) != null && 
					cursor.getString(0).compareTo("com.google") == 0) 
				{
					if(cursor.getString(1) != null && 
						cursor.getString(1).compareTo(aAccountName) == 0) 
					{
						// Starred groups are never accepted as a category.
						if(cursor.getString(2) != null && 
							cursor.getString(2).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0)
						{
							// Removes "System Group:" without the following space, so a title
							// "System Group: Friends" is compared as " Friends".
							String category = cursor.getString(2).replace("System Group:", "");
							if(category.compareTo(aAccountCategory) == 0) {
								cursor.close();
								return true;
							}
						}
					}
				}
			}

			cursor.close();
		}
			
		return false;
	}

	/**
	 * @param aSyncAccount Information of account to sync. So remove the same group from list.
	 */
	public static int getAccountExpandList(
						Activity aActivity, 
						String aDefaultAccount,
						ArrayList<String> aAccountNameList,
						ArrayList<String> aAccountTypeList,
						ArrayList<ArrayList<String>> aCategoryList,
						ArrayList<ArrayList<Long>> aCategoryIDList,
						String aSyncAccount) 
	{
		// Position of the stored target among the appended device accounts, counted from zero and
		// not including the local entry; stays 0 when the target is not found.
		int answer = 0;

		if(aActivity == null) {
			return -1;
		}
		
		
		// The local entry uses localized labels for its name and type in the output lists, while
		// localName and localType may be replaced below for the category lookup only.
		String localName = aActivity.getResources().getString(R.string.Com_PhoneContacts);
		String localType = aActivity.getResources().getString(R.string.Com_AllContacts);
		
		ArrayList<String> myLocalCategory = new ArrayList<String>();
		ArrayList<Long> myLocalCategoryID = new ArrayList<Long>();
		
		/**
		 * Insert phone.
		 */
		aAccountNameList.add(localName);
		aAccountTypeList.add(localType);
		
		String[] localTypeArray = aActivity.getResources().getStringArray(R.array.LOCAL_TYPE_ARRAY);
		
		// First choice for the local category source is a device account whose type is in
		// LOCAL_TYPE_ARRAY; the group table is the fallback.
		int index = getLocalTypeIndexOnAccount(aActivity, localTypeArray);
		if(index != -1) {
			AccountManager manager = AccountManager.get(aActivity);
			if(manager != null) {
				Account[] accounts = manager.getAccounts();
				if(accounts != null) {
					// Relies on this second getAccounts call returning the accounts in the same
					// order as the call that produced index.
					localName = accounts[index].name;
					localType = accounts[index].type;
				}
			}
		} else {
			index = getLocalTypeIndexOnGroup(aActivity, localTypeArray);
			if(index != -1) {
				Cursor groupCursor = aActivity.getContentResolver().query(
						Groups.CONTENT_URI, 
						GROUP_PROJECTION, 
                        null, 
                        null, 
                        Groups._ID	);
				
				if(groupCursor != null) {
					// Index was counted over a cursor with the same projection and _ID sort, so it
					// points at the same group row.
					groupCursor.moveToPosition(index);
					
					localName = groupCursor.getString(GROUP_INDEX.ACCOUNT_NAME);
					localType = groupCursor.getString(GROUP_INDEX.ACCOUNT_TYPE);
					
					groupCursor.close();
				}
			}
		}

		// Passing true makes the local list start with the all-contacts entry and also pulls
		// groups whose account name is "pcsc".
		getCategory(aActivity, localName, localType, myLocalCategory, myLocalCategoryID, true);
		aCategoryList.add(myLocalCategory);
		aCategoryIDList.add(myLocalCategoryID);
		
		/**
		 * Gmail
		 */
		AccountManager manager = AccountManager.get(aActivity);
		if(manager != null) {
			String[] accountArray = aActivity.getResources().getStringArray(R.array.ACCOUNT_TYPE_ARRAY);
			
			// Counts only accounts actually appended, so skipped default or sync accounts do not
			// shift the returned position.
			int accountCounter = 0;	// Hold the counter of real gmail account list.
			
			if(accountArray != null) {
				if(accountArray.length > 0) {
					for(int i = 0; i < accountArray.length; i++) {
						// Each type in ACCOUNT_TYPE_ARRAY is handled in array order, so the output
						// groups accounts by type first.
						Account[] accounts = manager.getAccounts();
						for(Account account : accounts) {
							if(account.type.compareTo(accountArray[i]) == 0) {
								// Check if the group is the default group.
								if(aDefaultAccount != null && aDefaultAccount.length() > 0) {
									if(aDefaultAccount.equalsIgnoreCase(account.name)) {
										// Names are compared ignoring case, so "User@x" and
										// "user@x" are treated as the same account.
										continue;
									}
								}
								
								// Check if the group is the group to be synced.
								if(aSyncAccount != null && aSyncAccount.length() > 0) {
									if(aSyncAccount.equalsIgnoreCase(account.name)) {
										continue;
									}
								}
								
								aAccountNameList.add(account.name);
								aAccountTypeList.add(account.type);
								
								ArrayList<String> myCategory = new ArrayList<String>();
								ArrayList<Long> myCategoryID = new ArrayList<Long>();
								
								getGmailCategory(aActivity, account.name, myCategory, myCategoryID);

								String targetName = AppPreferenceManager.getInstance().getTargetAccountName(aActivity);
								String targetType = AppPreferenceManager.getInstance().getTargetAccountType(aActivity);
								// Checked only while answer is still 0; with accounts A, B and C
								// appended and target B this returns 1, and B then sits at
								// position 2 in aAccountNameList because of the local entry.
								if(answer == 0 && targetName != null && targetName.compareTo(account.name) == 0 && 
								   targetType != null && targetType.compareTo(account.type) == 0) {
									answer = accountCounter;
								}
								++accountCounter;
								
								// Added in the same step as the name and type, so all four lists
								// keep the same length and order.
								aCategoryList.add(myCategory);
								aCategoryIDList.add(myCategoryID);
							}
						}
					}
				}
			}
		}
		
		return answer;
	}
	
	
	/**
	 * Types are tried in array order, so with types {X, Y} and accounts [Y-account, X-account]
	 * this returns 1, because X is checked first.
	 */
	private static int getLocalTypeIndexOnAccount(Activity aActivity, String[] aLocalType) {
		AccountManager manager = AccountManager.get(aActivity);
		
		if(aLocalType != null && aLocalType.length > 0) {
			for(int i = 0; i < aLocalType.length; i ++) {
				Account[] accounts = manager.getAccounts();
				
				int j = 0;
				for(Account account : accounts) {
					if(account.type.compareTo(aLocalType[i]) == 0) {
						return j;
					}
					++j;
				}
			}
		}
		
		return -1;
	}
	
	
	private static int getLocalTypeIndexOnGroup(Activity aActivity, String[] aLocalType) {
		if(aLocalType != null && aLocalType.length > 0) {
			Cursor groupCursor = aActivity.getContentResolver().query(
					Groups.CONTENT_URI, 
					GROUP_PROJECTION, 
                    null, 
                    null, 
                    Groups._ID	);

			if(groupCursor != null) {
				for(int i = 0; i < aLocalType.length; i ++) {
					// Rewind before the first row so the index matches the cursor position.
					groupCursor.moveToPosition(-1);
					
					int groupIndex = 0;
					while(groupCursor.moveToNext()) {
						// Deleted group rows are skipped, so groupIndex can point past them but
						// never to one.
						if(groupCursor.getString(GROUP_INDEX.ACCOUNT_TYPE) != null && 
						   groupCursor.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(aLocalType[i]) == 0 	&&
						   groupCursor.getLong(GROUP_INDEX.DELETED) == 0L) 
						{
							groupCursor.close();

							return groupIndex;
						}						
						
						++groupIndex;
					}
				}

				groupCursor.close();
			}
		}
		
		return -1;
	}
	
	private static void getGmailCategory(
							Activity aActivity,
							String aAccountName,
							ArrayList<String> aCategory,
							ArrayList<Long> aCategoryIDList) 
	{
		// The first entry is always the all-contacts label with LOCAL_CATEGORY_INDEX as its id,
		// even when no group matches.
		aCategory.add(aActivity.getResources().getString(R.string.Com_AllContacts));
		Long index = new Long(GroupDefs.LOCAL_CATEGORY_INDEX);
		aCategoryIDList.add(index);
		
		Cursor cursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, 
								GROUP_PROJECTION, 
								null, 
								null, 
								Groups.ACCOUNT_TYPE		);

		if(cursor != null) {
			while (cursor.moveToNext()) {
				// Matches on account name only, not on account type.
				if(cursor.getString(GROUP_INDEX.ACCOUNT_NAME) != null && 
					cursor.getString(GROUP_INDEX.ACCOUNT_NAME).compareTo(aAccountName) == 0) 
				{
						if(cursor.getString(GROUP_INDEX.TITLE) != null && 
							cursor.getString(GROUP_INDEX.TITLE).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0) {
							aCategory.add(cursor.getString(GROUP_INDEX.TITLE).replace("System Group:", ""));
							aCategoryIDList.add(cursor.getLong(GROUP_INDEX._ID));
					}
				}
			}
			cursor.close();
		}
	}

	private static void getCategory(
							Activity aActivity,
							String aAccountName,
							String aAccountType,
							ArrayList<String> aCategory,
							ArrayList<Long> aCategoryIDList,
							boolean aLocal) 
	{
		// Add the default first.
		if(aLocal) {
			aCategory.add(aActivity.getResources().getString(R.string.Com_AllContacts));
			aCategoryIDList.add(Long.valueOf(GroupDefs.LOCAL_CATEGORY_INDEX));
		}
		
		if(aAccountName != null && aAccountType != null) {
			Cursor cursor = aActivity.getContentResolver().query(Groups.CONTENT_URI, GROUP_PROJECTION, 
	                null, null, Groups._ID);

			if(cursor != null) {
				while (cursor.moveToNext()) {
					// A row matches when both its name and its type equal the requested ones, or,
					// for the local list only, when its account name is "pcsc".
					if(((cursor.getString(GROUP_INDEX.ACCOUNT_NAME) != null && 
							(cursor.getString(GROUP_INDEX.ACCOUNT_NAME).compareTo(aAccountName) == 0 && 
							 cursor.getString(GROUP_INDEX.ACCOUNT_TYPE).compareTo(aAccountType) == 0)))	||	aLocal &&
						(cursor.getString(GROUP_INDEX.ACCOUNT_NAME) != null && 
						 cursor.getString(GROUP_INDEX.ACCOUNT_NAME).compareTo("pcsc") == 0)) 
					{
						if(cursor.getLong(GROUP_INDEX.DELETED) == 0L) {
							String title = cursor.getString(GROUP_INDEX.TITLE);
							
							if(title == null)
								continue;
							
							// Abstract title of the group.
							if(cursor.getString(GROUP_INDEX.TITLE).startsWith("System Group: ")) {
								// Only a leading "System Group: " including the space is removed;
								// other titles are kept as they are.
								title = cursor.getString(GROUP_INDEX.TITLE).replaceFirst("System Group: ", "");
							}
							
							// These exclusions test the raw title, before the prefix is stripped.
							if(cursor.getString(GROUP_INDEX.TITLE).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0 &&
							    cursor.getString(GROUP_INDEX.TITLE).compareToIgnoreCase("Frequent Contacts") != 0 &&
								cursor.getString(GROUP_INDEX.TITLE).startsWith("Favorite_") != true) {
								aCategory.add(title);
								aCategoryIDList.add(cursor.getLong(GROUP_INDEX._ID));
							}
						}
					}			
				}

				cursor.close();
			}
		}

		// Guarantees at least one category, using the same default label and id as the local
		// entry.
		if(aCategory.size() == 0) {
			aCategory.add(aActivity.getResources().getString(R.string.Com_AllContacts));
			aCategoryIDList.add(Long.valueOf(GroupDefs.LOCAL_CATEGORY_INDEX));
		}
}

	public static String[] getAccountNames(Context aContext) {
        String[] accountNames = null;
        Account[] accounts = AccountManager.get(aContext).getAccountsByType("com.google");
        // Returns null rather than an empty array when there is no Google account.
        if (accounts != null && accounts.length > 0) {
            accountNames = new String[accounts.length];
            for (int i = 0; i < accountNames.length; i++) {
                accountNames[i] = accounts[i].name;
            }
        }
        return accountNames;
    }
	
	/**
	 * Get the first account name in device.
	 * @return Gmail if the device has it, otherwise return wifi mac address.
	 */
	public static String getBuyAccount(Context aContext) {
    	String gmail = "";
    	
    	// Get the gmail accounts.
    	AccountManager manager = AccountManager.get(aContext);
    	if(manager != null) {
    		Account[] accounts = manager.getAccountsByType("com.google");
    		if(accounts != null) {
    			int i = 0;
    			for(Account account : accounts) {
    				// Takes only the first Google account name; the counter never moves past zero
    				// before the break.
    				if(i == 0) {
    					gmail += account.name;
    					break;
    				}
    				++i;
    			}
    		}
    	}
    	
		// If there has no gmail account name, use wifi mac address instead.
    	if(gmail.length() == 0) {
    		gmail = PPLicenseChecker.getWifiMacAddress(aContext);
		}
		
		return gmail;
	}
}
