/*
 * Builds a two-level picker of contact sources: each top-level row is an account and each child
 * row is one of its contact groups, and tapping a child opens ContactListActivity for that account
 * and group. onCreateView fills four parallel lists through getAccountExpandList: account names,
 * account types, group titles per account and group IDs per account. It then hands the first three
 * lists to InfoDetailsAdapter, which reads the same list objects. A phone-local entry comes first
 * when the device holds phone-local raw contacts, followed by each account whose type appears in
 * EXCHANGE_ACCOUNT_TYPE_ARRAY, and the expand listener keeps one group open at a time.
 */
package com.zenvetia.bcr.worldcard.interfaces.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ContactListActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImportAccountFragment extends Fragment {

		/**
		 * Request code for launching ContactListActivity from the host activity, so the host's
		 * onActivityResult receives this value rather than the fragment.
		 */
		public static final int ACTIVITY_REQUSET_CODE = 100;
		private Activity mActivity;
		private ExpandableListView mExpandList;
		private InfoDetailsAdapter mAdapter;
		/**
		 * Index i of mAccountNameList, mAccountTypeList, mGroupList and mGroupIDList describes the
		 * same account, and entry j of mGroupList.get(i) is the title whose ID is
		 * mGroupIDList.get(i).get(j). getAccountExpandList appends to all four together to keep
		 * them aligned.
		 */
		private ArrayList<String> mAccountNameList;	
		private ArrayList<String> mAccountTypeList;
		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<ArrayList<Long>> mGroupIDList;
		/**
		 * ID given to the synthetic all-contacts child; on tap it is sent as the string "-1" in
		 * the ACCOUNT_CATEGORY extra in place of a real Groups._ID.
		 */
		private static final Long LOCAL_CATEGORY_INDEX = -1L;

		// Column indexes into GROUP_PROJECTION
		private static final int GROUP_ACCOUNT_TYPE_INDEX = 0;

		private static final int GROUP_ACCOUNT_NAME_INDEX = 1;

		private static final int GROUP_DELETED_INDEX = 2;

		private static final int GROUP_TITLE_INDEX = 3;

		private static final int GROUP_ID_INDEX = 4;

		/**
		 * The order must match the *_INDEX constants above.
		 */
		private String[] GROUP_PROJECTION = new String[] { Groups.ACCOUNT_TYPE, // 0
				Groups.ACCOUNT_NAME, // 1
				Groups.DELETED, // 2
				Groups.TITLE, // 3
				Groups._ID, // 4
		};

		/**
		 * Position of the currently expanded group; it starts at 0 because onCreateView expands
		 * the first group, and the expand listener updates it when another group opens.
		 */
		private int mExpandID = 0;
		
		public ImportAccountFragment() {
		}

		@Override
		public void onAttach(Activity aActivity) {
			super.onAttach(aActivity);
			// Kept as the Context for the provider and AccountManager queries in onCreateView,
			// which the fragment lifecycle runs after onAttach.
			mActivity = aActivity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.phone_account_expand_list, null);

			if (layoutView != null) {
				layoutView.setBackgroundColor(Color.WHITE);

				{ // [Prepare Data]
					mAccountNameList = new ArrayList<String>();
					mAccountTypeList = new ArrayList<String>();
					mGroupList = new ArrayList<ArrayList<String>>();
					mGroupIDList = new ArrayList<ArrayList<Long>>();
					// Must run before the adapter is built: the adapter keeps these list
					// references and reads its group and child counts from them.
					getAccountExpandList(mActivity, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);

				}

				// DENSITY
				float density = getResources().getDisplayMetrics().density;

				// INIT LIST
				mExpandList = (ExpandableListView) layoutView.findViewById(R.id.accountexpand);
				mAdapter = new InfoDetailsAdapter(mActivity, mAccountNameList, mAccountTypeList, mGroupList, density);
				if (mExpandList != null && mAdapter != null) {
					mExpandList.setBackgroundColor(Color.WHITE);
					mExpandList.setAdapter(mAdapter);
					mExpandList.expandGroup(mExpandID);
					mExpandList.setOnGroupExpandListener(new OnGroupExpandListener() {
						// 當group展開時觸發事件
						@Override
						public void onGroupExpand(int groupPosition) {
							// Collapses the previously expanded group so only the newest one stays
							// open; re-expanding the same position leaves the state unchanged.
							if (mExpandID != groupPosition) {
								mExpandList.collapseGroup(mExpandID);
								mExpandID = groupPosition;
							}

						}

					});

					mExpandList.setOnGroupClickListener(new OnGroupClickListener() {
						// 點擊group的action事件
						@Override
						public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
							return false; // 若false->表示還會將未點選的group展開，
											// 若為true->表示讓group保持原來狀態不動(不展開也不收縮，保持原來樣子)
						}
					});
					mExpandList.setOnChildClickListener(new OnChildClickListener() {
						// 點擊group中child的action事件
						@Override
						public boolean onChildClick(ExpandableListView parent, View view, int groupPos, int childPos,
								long id) {
							Intent intent = new Intent(ImportAccountFragment.this.getActivity(), ContactListActivity.class);
							// For the phone-local group this is the Com_PhoneContacts label,
							// because getAccountExpandList appends that label before it looks up
							// the real local account.
							intent.putExtra(ImportContactMain.ACCOUNT_NAME, mAccountNameList.get(groupPos));
							intent.putExtra(ImportContactMain.ACCOUNT_CATEGORY,
									String.valueOf(mGroupIDList.get(groupPos).get(childPos)));
							// Started from the activity rather than the fragment, so the result
							// goes to the host activity's onActivityResult with
							// ACTIVITY_REQUSET_CODE.
							ImportAccountFragment.this.getActivity().startActivityForResult(intent, ACTIVITY_REQUSET_CODE);
							return false;
						}
					});
				}
			}
			return layoutView;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();

		}

		// checks whether any raw contact belongs to a phone-local account type
		private boolean hasPhoneContact() {
			// Collects the distinct ACCOUNT_TYPE values of all raw contacts, then stops at the
			// first one that is null or matches a PHONE_ACCOUNT_TYPE_ARRAY entry ignoring case;
			// with no raw contacts the set is empty and the result is false.
			boolean isFound = false;
			HashSet<String> hashSet = new HashSet<String>();

			{
				Cursor rawContactCur = this.getActivity()
						.getContentResolver()
						.query(RawContacts.CONTENT_URI, null, null, null, null);
						
				if (rawContactCur != null) {
					while (rawContactCur.moveToNext()) {
						String ACCOUNT_TYPE = rawContactCur.getString(rawContactCur
								.getColumnIndex(RawContacts.ACCOUNT_TYPE));
						hashSet.add(ACCOUNT_TYPE);
					}
					rawContactCur.close();
				}
			}

			String[] localAccountArray = this.getActivity().getResources()
					.getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);

			// -- check user has phone contact
			for (String accountType : hashSet) {
				// Reset for each type, so the returned value reflects only the last type checked,
				// which is a match whenever the loop broke early.
				isFound = false;
				if (accountType != null) {
					for (int i = 0; i < localAccountArray.length; i++) {
						if (localAccountArray[i].equalsIgnoreCase(accountType)) {
							isFound = true;
							break;
						}

					}
				} else {
					// A raw contact with no account type counts as phone-local.
					isFound = true;
				}
				if (isFound)
					break;
			}

			return isFound;
		}
		
		/**
		 * Fills the four lists in display order. The local group's header is the Com_PhoneContacts
		 * label with an empty type. Its children are read using the name and type of a matching
		 * AccountManager account if one exists, otherwise of the first live group row with a local
		 * type, otherwise the two resource strings. Each Exchange-type account then gets its own
		 * header and categories from getGmailCategory.
		 */
		private void getAccountExpandList(Context aActivity, ArrayList<String> aAccountNameList,
				ArrayList<String> aAccountTypeList, ArrayList<ArrayList<String>> aCategoryList,
				ArrayList<ArrayList<Long>> aCategoryIDList) {
			
			String localName = aActivity.getResources().getString(R.string.Com_PhoneContacts);
			String localType = aActivity.getResources().getString(R.string.Com_AllContacts);

			if (hasPhoneContact()) {
				aAccountNameList.add(localName);
				aAccountTypeList.add("");
				String[] localTypeArray = aActivity.getResources().getStringArray(R.array.PHONE_ACCOUNT_TYPE_ARRAY);
				int index = this.getLocalTypeIndexOnAccount( aActivity, localTypeArray);
				// index is a position in getAccounts(), so this second getAccounts() call must
				// list accounts in the same order for accounts[index] to be the matched account.
				if (index != -1) {
					AccountManager accountManager = AccountManager.get(aActivity);
					if (accountManager != null) {
						Account[] accounts = accountManager.getAccounts();
						if (accounts != null) {
							localName = accounts[index].name;
							localType = accounts[index].type;
						}
					}
				} else {
					index = this.getLocalTypeIndexOnGroup(aActivity, localTypeArray);
					if (index != -1) {
						Cursor cursor = aActivity.getContentResolver().query(
								Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);
						if(cursor != null){
							// index is the row position that getLocalTypeIndexOnGroup found in an
							// identical query sorted by _ID, so the Groups rows must not change
							// between the two queries.
							cursor.moveToPosition(index);
							localName = cursor.getString(GROUP_ACCOUNT_NAME_INDEX);
							localType = cursor.getString(GROUP_ACCOUNT_TYPE_INDEX);
							cursor.close();
						}
					}
				}

				ArrayList<String> myLocalCategory = new ArrayList<String>();
				ArrayList<Long> myLocalCategoryID = new ArrayList<Long>();

				// Passing true puts the all-contacts child with ID -1 first, and also admits group
				// rows whose account name is "pcsc".
				getCategory(aActivity, localName, localType, myLocalCategory, myLocalCategoryID, true);

				aCategoryList.add(myLocalCategory);
				aCategoryIDList.add(myLocalCategoryID);
			}

			AccountManager accountManager = AccountManager.get(aActivity);
			if (accountManager != null) {
				String[] accountArray = aActivity.getResources().getStringArray(R.array.EXCHANGE_ACCOUNT_TYPE_ARRAY);
				if (accountArray == null || accountArray.length <= 0)
					return;
				// Accounts are appended type by type in array order, so accounts of the first
				// listed type appear first.
				for (String targetType : accountArray) {
					Account[] accounts = accountManager.getAccounts();
					for (Account account : accounts) {
						if (account.type.compareTo(targetType) == 0) {
							aAccountNameList.add(account.name);
							aAccountTypeList.add(account.type);

							ArrayList<String> myCategory = new ArrayList<String>();
							ArrayList<Long> myCategoryID = new ArrayList<Long>();

							getGmailCategory(aActivity, account.name, account.type, myCategory, myCategoryID);

							aCategoryList.add(myCategory);
							aCategoryIDList.add(myCategoryID);
						}

					}

				}
			}

		}

		/**
		 * Returns the position in AccountManager.getAccounts() of the first account whose type
		 * equals a local type, or -1 when none matches. aLocalType entries are tried in order, so
		 * an earlier entry wins even if a later one matches a lower position. Example: types {A,
		 * B} and accounts [B-acct, A-acct] give 1.
		 */
		private int getLocalTypeIndexOnAccount(Context aContext, String[] aLocalType) {
		
			AccountManager accountManager = AccountManager.get(aContext);
			
			if (aLocalType == null || aLocalType.length <= 0)
				return -1;

			for (int i = 0; i < aLocalType.length; i++) {
				int index =0;
				Account[] accounts = accountManager.getAccounts();
				for (Account account : accounts) {
					if (account.type.compareTo(aLocalType[i]) == 0) {
						return index;
					}
					index++;
				}
			}
			return -1;
		}

		/**
		 * Runs the same search over the Groups table sorted by _ID. Returns the cursor position of
		 * the first row whose account type equals a local type and whose DELETED flag is 0, with
		 * earlier aLocalType entries taking priority; returns -1 when nothing matches or the query
		 * yields no cursor.
		 */
		private int getLocalTypeIndexOnGroup(Context aContext, String[] aLocalType) {
			if (aLocalType == null || aLocalType.length <= 0)
				return -1;
			
			Cursor cursor = aContext.getContentResolver().query(Groups.CONTENT_URI,
					GROUP_PROJECTION, null, null, Groups._ID);
			
			if(cursor != null){
				for(int i = 0; i<aLocalType.length; i++){
					int index = 0;
					// The cursor is rewound to before the first row, so each local type scans all
					// rows from the start.
					for(cursor.moveToPosition(-1); cursor.moveToNext(); index++){
						//two condition, 1,account type,2,deleted=0
						if(cursor.getString(GROUP_ACCOUNT_TYPE_INDEX) != null && cursor.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aLocalType[i])==0){
							if(cursor.getLong(GROUP_DELETED_INDEX) == 0){
								cursor.close();
								return index;
							}
						}
					}
				}
				cursor.close();
			}
			return -1;
		}


		/**
		 * Appends display titles and Groups._ID values for one account's groups, in _ID order.
		 */
		private void getCategory(Context aContext, String aAccountName, String aAccountType, List<String> aCategory,
				List<Long> aCategoryIDList, boolean aLocal) {

			if (aLocal == true) {
				aCategory.add(aContext.getResources().getString(R.string.Com_AllContacts));
				aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
			}

			if (aAccountName != null && aAccountType != null) {
				Cursor cursor = aContext.getContentResolver().query(
						Groups.CONTENT_URI, GROUP_PROJECTION, null, null, Groups._ID);
				if (cursor != null) {
					while (cursor.moveToNext()) {	
						// A row qualifies when it is not deleted and either its account name and
						// type both equal the arguments, or aLocal is set and its account name is
						// "pcsc".
						if (((cursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null
								&& cursor.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName) == 0 && cursor
								.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aAccountType) == 0) || (aLocal == true
								&& cursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && cursor.getString(GROUP_ACCOUNT_NAME_INDEX)
								.compareTo("pcsc") == 0))
								&& (cursor.getLong(GROUP_DELETED_INDEX) == 0)) {
							String title = cursor.getString(GROUP_TITLE_INDEX);
							if (title != null) {
								// Example: "System Group: Coworkers" is shown as "Coworkers".
								if (cursor.getString(GROUP_TITLE_INDEX).startsWith("System Group: ")) {
									title = cursor.getString(GROUP_TITLE_INDEX).replaceFirst("System Group: ", "");
								}

								// The exclusions test the title as stored, before the prefix is
								// removed; starred titles, "Frequent Contacts" in any case, and
								// titles beginning with "Favorite_" are dropped.
								if (cursor.getString(GROUP_TITLE_INDEX).compareTo(GroupDefs.STARRED_IN_ANDROID) != 0
										&& cursor.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Frequent Contacts") != 0
										&& !cursor.getString(GROUP_TITLE_INDEX).startsWith("Favorite_")) {
									aCategory.add(title);
									aCategoryIDList.add(cursor.getLong(GROUP_ID_INDEX));
								}
							}
						}
					}
					cursor.close();
				}
			}
			// When aLocal is true the all-contacts entry is already present, so this fallback only
			// fills an empty list for non-local calls and gives the account at least one child.
			if (aCategory.size() == 0) {
				aCategory.add(aContext.getResources().getString(R.string.Com_AllContacts));
				aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
			}

		}

		/**
		 * Starts with the all-contacts child (ID -1), then adds the account's groups in
		 * ACCOUNT_TYPE order.
		 */
		private void getGmailCategory(Context aContext, String aAccountName, String aAccountType, List<String> aCategory,
				List<Long> aCategoryIDList) {
			aCategory.add(aContext.getResources().getString(R.string.Com_AllContacts));
			Long categoryId = new Long(LOCAL_CATEGORY_INDEX);
			aCategoryIDList.add(categoryId);

			Cursor cursor = aContext.getContentResolver()
					.query(Groups.CONTENT_URI,
							GROUP_PROJECTION, null, null,
							Groups.ACCOUNT_TYPE);
			if (cursor != null) {
				while (cursor.moveToNext()) {

					// A row is kept when its account name equals aAccountName and its title is
					// present and differs from GroupDefs.STARRED_IN_ANDROID.
					if ((cursor.getString(GROUP_ACCOUNT_NAME_INDEX) != null && cursor.getString(GROUP_ACCOUNT_NAME_INDEX)
							.compareTo(aAccountName) == 0)
							&& (cursor.getString(GROUP_TITLE_INDEX) != null && cursor.getString(GROUP_TITLE_INDEX).compareTo(
									GroupDefs.STARRED_IN_ANDROID) != 0)) {
						// replace removes every "System Group:" but not the space after it, so
						// "System Group: My Contacts" becomes " My Contacts".
						aCategory.add(cursor.getString(GROUP_TITLE_INDEX).replace(
								"System Group:", ""));
						aCategoryIDList.add(cursor.getLong(GROUP_ID_INDEX));
					}
				}
				cursor.close();
			}
		}
		
	
		}
