/*
 * Imports card records parsed from the WCXF model into the local card database, and decides how an
 * incoming card relates to cards already stored there. The duplicate finders match by card ID,
 * either through a query or against an in-memory list, or by name and then by e-mail or company.
 * Each returns a DUPLICATE_STATUS code by comparing normalized modified-time strings.
 * saveWCXFModel writes one WCCard row per target group, then WCCardField rows through the insert
 * helpers. Unless the license check passes, each value goes through the native Protection routine
 * first. doPhoneticSection and its helpers build the index strings stored in the section-title
 * columns.
 */
package com.zenvetia.bcr.worldcard.managers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * All members are static and work on the shared mSQL handle, so it must be open before any call;
 * only the first findDuplicateCardByCardID overload checks it for null.
 */
public class WCXF extends DatabaseBase {

	/**
	 * Result codes shared by every duplicate finder here and by compareModifiedTime; callers
	 * branch on these values.
	 */
	public static final class DUPLICATE_STATUS {
		public static final int ERROR				   = -1;	// Internal error
		/**
		 * Returned by findDuplicateCardByInfo when no stored card matched the incoming one by
		 * name.
		 */
		public static final int NONE                   = 0;
		/**
		 * Same card and identical normalized modified time, so nothing needs to change.
		 */
		public static final int DUPLICATE_SAME         = 1;
		public static final int DUPLICATE_REPLACE      = 2;	// The new card is later than the original card
		/**
		 * The stored card's modified time sorts after the incoming one, so the stored copy is
		 * kept.
		 */
		public static final int DUPLICATE_CANCEL       = 3;
		/**
		 * Returned by both findDuplicateCardByCardID overloads when no stored card has the
		 * requested CardID.
		 */
		public static final int NOT_FOUND		       = 4;
	}
	
	
	/**
	 * find if there are duplicate cards by CardID
	 */
	public static int findDuplicateCardByCardID(String aCardID, String aModifiedTime, ArrayList<GroupModel> aDBGroups) {

		// Stays NOT_FOUND when mSQL is null, when the query returns no rows, or when every
		// matching row has a null ModifiedTime.
		int rtn_code = DUPLICATE_STATUS.NOT_FOUND;

		if (mSQL != null) {
			// A CardID can appear in several WCCard rows, one per group, so the loop below visits
			// each of them.
			Cursor getCursor = mSQL.rawQuery("SELECT * FROM WCCard WHERE CardID=?", new String[]{String.valueOf(aCardID)});
			if(getCursor != null && getCursor.getCount() > 0){ 
				String getDBModifiedTime = "";
				String getWcxfModifiedTime = "";
				int result = 0;

				// Replacing "T" with a space and dropping "Z" lets a stamp like "…T10:00:00Z"
				// compare equal to a stored "… 10:00:00".
				getWcxfModifiedTime = aModifiedTime.replace("T", " ").replace("Z", "");	// normalize ISO 8601 time format (yyyy-MM-ddTHH:mm:ssZ)
				while (getCursor.moveToNext()) {
					getDBModifiedTime = getCursor.getString(getCursor.getColumnIndex("ModifiedTime"));				
					if (getDBModifiedTime != null) {
						getDBModifiedTime = getDBModifiedTime.replace("T", " ").replace("Z", "");	// normalize ISO 8601 time format (yyyy-MM-ddTHH:mm:ssZ)
						// A plain string comparison orders the stamps chronologically only because
						// both sides share the fixed-width year-month-day hour:minute:second
						// layout; for example "09:00:00" sorts before "10:00:00".
						result = getDBModifiedTime.compareToIgnoreCase(getWcxfModifiedTime);

						// just care about the same card(CardID, Modified time are the same)
						if (result == 0) {
							rtn_code = DUPLICATE_STATUS.DUPLICATE_SAME;
							break;
						}
					} else {
						// A row with no ModifiedTime is skipped completely: its group is not
						// collected and result keeps the previous row's value.
						continue;
					}

					// This point is reached only for rows whose time differs from the incoming
					// one, so aDBGroups collects the groups the stored card belongs to, for the
					// caller to use when replacing or cancelling.
					String getGroupID = getCursor.getString(getCursor.getColumnIndex("GroupID"));
					if (getGroupID != null && getGroupID.length() > 0) {
						GroupModel group = new GroupModel();
						group.mID = Integer.valueOf(getGroupID);
						aDBGroups.add(group);
					}
				} 

				// The status comes from the last row that was compared. After a DUPLICATE_SAME
				// break, result is 0, so neither branch overrides it.
				if( result > 0) {
					// The original card is later than the new card
					rtn_code = DUPLICATE_STATUS.DUPLICATE_CANCEL;
				} else if( result < 0) {
					// The new card is later than the original card
					rtn_code = DUPLICATE_STATUS.DUPLICATE_REPLACE;
				}
			}

			// The cursor is closed whether or not it held rows, including the early break path.
			if(getCursor != null) {
				getCursor.close();
			}
		}		
		
		return rtn_code;	
	}
	
	/**
	 * find if there are duplicate cards by CardID
	 */
	public static int findDuplicateCardByCardID(String aCardID, String aModifiedTime, LinkedList<CardModel> aDBCardModels, ArrayList<GroupModel> aDBGroups) {

		// Works on cards already loaded in memory instead of querying WCCard. It returns the same
		// codes as the query-based overload.
		int rtn_code = DUPLICATE_STATUS.NOT_FOUND;
		String getDBModifiedTime = "";
		String getWcxfModifiedTime = aModifiedTime.replace("T", " ").replace("Z", "");	// normalize ISO 8601 time format (yyyy-MM-ddTHH:mm:ssZ)
		int result = 0;
		
		Iterator<CardModel> ptr = aDBCardModels.iterator();
		
		while(ptr.hasNext()){
			CardModel item = ptr.next();
			// compareTo equal to 0 means an exact, case-sensitive CardID match; only the first
			// matching card in the list is examined.
			if (item.mID.compareTo(aCardID) == 0) {
				
				// Expects mModifiedTime to be set on the matched card; it is normalized the same
				// way as the incoming stamp before the lexical comparison.
				getDBModifiedTime = item.mModifiedTime.replace("T", " ").replace("Z", "");	// normalize ISO 8601 time format (yyyy-MM-ddTHH:mm:ssZ)
				result = getDBModifiedTime.compareToIgnoreCase(getWcxfModifiedTime);

				// just care about the same card(CardID, Modified time are the same)
				if (result == 0) {
					rtn_code = DUPLICATE_STATUS.DUPLICATE_SAME;
				} else {
					if( result > 0) {
						// The original card is later than the new card
						rtn_code = DUPLICATE_STATUS.DUPLICATE_CANCEL;
					} else if( result < 0) {
						// The new card is later than the original card
						rtn_code = DUPLICATE_STATUS.DUPLICATE_REPLACE;
					}
					
					// Groups are copied only when the times differ, and only entries with a
					// positive mID; new GroupModel objects hold just the ID.
					for(GroupModel ptrGroupModel : item.mGroups){
						if(ptrGroupModel != null && ptrGroupModel.mID > 0){
							GroupModel group = new GroupModel();
							group.mID = ptrGroupModel.mID;
							aDBGroups.add(group);
						}						
					}
				}
				// Stops after the first card with the requested ID, whatever its status.
				break;
			}
		}
		
		return rtn_code;	
	}

	
	/**
	 * find if there are duplicate cards by card info
	 */
	public static int findDuplicateCardByInfo(Context aContext, WCXFModel aWCXFModel, LinkedList<CardModel> aDBCardModels) {

		// NONE is kept if name candidates exist but none of the e-mail or company checks below
		// finds a match.
		int rtn_code = DUPLICATE_STATUS.NONE;
		WCXFModel.WCCardRecord cardRecord = aWCXFModel.mWCCardRecord;

		ArrayList<String> cardIDs = new ArrayList<String>();

		// based on name
		if(cardRecord.mNameArray.size() <= 0){
			// no name: take the first DB card without a name
			Iterator<CardModel> ptr = aDBCardModels.iterator();

			// With no incoming name, the candidate is the first stored card that has neither a
			// valid first nor a valid last name, so at most one candidate is found.
			while(ptr.hasNext()){
				CardModel item = ptr.next();

				if(cardIDs.contains(item.mID)){
					continue;	//	found already
				}

				if(!StringUtil.isValid(item.mFirstName) && !StringUtil.isValid(item.mLastName)){
					cardIDs.add(item.mID);
					break;
				}
			}
		}else{
			for(WCXFModel.WCCardName ptrCardName : cardRecord.mNameArray){
				// filterNull lets a missing incoming part compare against the stored value with
				// equals, which is case-sensitive; stored names are used as they are.
				String getFirstName = StringUtil.filterNull(ptrCardName.mFirst);
				String getLastName = StringUtil.filterNull(ptrCardName.mLast);

				Iterator<CardModel> ptr = aDBCardModels.iterator();

				while(ptr.hasNext()){
					CardModel item = ptr.next();

					if(cardIDs.contains(item.mID)){
						continue;	//	found already
					}

					// Each incoming name claims at most one stored card not already claimed. For
					// example, two identical incoming names can pick two different stored cards
					// with that name.
					if (getFirstName.equals(item.mFirstName) && getLastName.equals(item.mLastName)) {
						cardIDs.add(item.mID);
						break;
					}
				}
			}
		}

		// no dup
		if(cardIDs.size() == 0)
			return DUPLICATE_STATUS.NONE;


		// get DB cards 
		ArrayList<CardModel> cardModels = new ArrayList<CardModel>();
		// Candidates are reloaded in full through Card.queryCompletedCard so that their normalized
		// field lists are available to the checks below.
		for(String ptrCardID : cardIDs){
			CardModel getCardModel = Card.queryCompletedCard(aContext, ptrCardID);
			cardModels.add(getCardModel);
		}

		/* Note: only duplicate items will be compare in WCXF SPEC
		* 1. Name: First Name, Last Name
		* 2. Email: Work, Home, Other
		* 3. Workplace 
		*/

		// 2. ----- Work email -----
		if(cardRecord.mEmail.mWorkArray.size() > 0){
			// The stages run in order (work, home and other e-mail, then company). Each later
			// stage runs only while rtn_code is still NONE, so the first stage that matches
			// decides the result.
			ArrayList<CardFieldModel> dbEmailField = null;

			Iterator<CardModel> ptrCard = cardModels.iterator();

			while (ptrCard.hasNext()) {
				CardModel item = ptrCard.next();

				// Index 2 of mNormalizedFields is read here as the stored card's e-mail values;
				// the same index is used for home and other e-mails.
				dbEmailField = item.mNormalizedFields.get(2);

				Iterator<CardFieldModel> ptr = dbEmailField.iterator();

				while (ptr.hasNext()) {
					CardFieldModel fieldItem = ptr.next();

					final String emailDBtemp = fieldItem.mValue;			

					if (emailDBtemp != null && emailDBtemp.length() > 0) {
						for(String ptrEmail : cardRecord.mEmail.mWorkArray){
							// Matching ignores case. The break leaves only the loop over incoming
							// addresses, so a later match on another stored field or card within
							// this stage overwrites rtn_code.
							if(ptrEmail != null && ptrEmail.equalsIgnoreCase(emailDBtemp)){
								rtn_code = compareModifiedTime(item.mModifiedTime, cardRecord.mModifiedTime.getDateString());
								break;
							}
						}
					}
				}
			}
		}

		// 2. ----- Home email -----
		if(rtn_code == DUPLICATE_STATUS.NONE && cardRecord.mEmail.mHomeArray.size() > 0){
			// Same scan as the work stage, against the home e-mail list.
			ArrayList<CardFieldModel> dbEmailField = null;
			
			Iterator<CardModel> ptrCard = cardModels.iterator();
			
			while (ptrCard.hasNext()) {
				CardModel item = ptrCard.next();
				
				dbEmailField = item.mNormalizedFields.get(2);
				
				Iterator<CardFieldModel> ptr = dbEmailField.iterator();

				while (ptr.hasNext()) {
					CardFieldModel fieldItem = ptr.next();

					final String emailDBtemp = fieldItem.mValue;			

					if (emailDBtemp != null && emailDBtemp.length() > 0) {
						for(String ptrEmail : cardRecord.mEmail.mHomeArray){
							if(ptrEmail != null && ptrEmail.equalsIgnoreCase(emailDBtemp)){
								rtn_code = compareModifiedTime(item.mModifiedTime, cardRecord.mModifiedTime.getDateString());
								break;
							}
						}
					}
				}
			}
		}

		// 2. ----- Other email -----
		if(rtn_code == DUPLICATE_STATUS.NONE && cardRecord.mEmail.mOtherArray.size() > 0){
			// Same scan as the work stage, against the other e-mail list.
			ArrayList<CardFieldModel> dbEmailField = null;
			
			Iterator<CardModel> ptrCard = cardModels.iterator();
			
			while (ptrCard.hasNext()) {
				CardModel item = ptrCard.next();
				
				dbEmailField = item.mNormalizedFields.get(2);
				
				Iterator<CardFieldModel> ptr = dbEmailField.iterator();

				while (ptr.hasNext()) {
					CardFieldModel fieldItem = ptr.next();

					final String emailDBtemp = fieldItem.mValue;			

					if (emailDBtemp != null && emailDBtemp.length() > 0) {
						for(String ptrEmail : cardRecord.mEmail.mOtherArray){
							if(ptrEmail != null && ptrEmail.equalsIgnoreCase(emailDBtemp)){
								rtn_code = compareModifiedTime(item.mModifiedTime, cardRecord.mModifiedTime.getDateString());
								break;
							}
						}
					}
				}
			}
		}
		
		// 3. Company
		if(rtn_code == DUPLICATE_STATUS.NONE && cardRecord.mCompanyArray.size() > 0){
			ArrayList<CardFieldModel> dbCompanyeField = null;

			Iterator<CardModel> ptrCard = cardModels.iterator();
			
			while (ptrCard.hasNext()) {
				CardModel item = ptrCard.next();
				
				// for display company
				dbCompanyeField = item.mNormalizedFields.get(3);

				Iterator<CardFieldModel> ptr = dbCompanyeField.iterator();

				while (ptr.hasNext()) {
					CardFieldModel item_ = ptr.next();
					final String dbCompanytemp = item_.mValue;

					if (dbCompanytemp != null && dbCompanytemp.length() > 0) {
						for(WCXFModel.WCCardCompany ptrCompany : cardRecord.mCompanyArray){
							if(ptrCompany.mName != null && ptrCompany.mName.equalsIgnoreCase(dbCompanytemp)){
								// As in the e-mail stages, the last match found in this stage sets
								// the status.
								rtn_code = compareModifiedTime(item.mModifiedTime, cardRecord.mModifiedTime.getDateString());
								break;
							}
						}
					}
				}
			}
		}
		
		// Any value other than NONE means at least one candidate shared an e-mail or company, with
		// the time comparison choosing SAME, REPLACE or CANCEL.
		return rtn_code;
	}

	/**
	* compare modified time of a DB card and a WCXF card
	*/
	private static int compareModifiedTime(String aDBModifiedTime, String aWcxfModifiedTime){
		// Both stamps are normalized the same way as in findDuplicateCardByCardID, so an ISO form
		// and a space-separated form of the same instant compare as 0.
		String getDBModifiedTime = aDBModifiedTime;
		if (getDBModifiedTime != null) {
			getDBModifiedTime = getDBModifiedTime.replace("T", " ").replace("Z", "");	// normalize ISO 8601 time format (yyyy-MM-ddTHH:mm:ssZ)
		}
		
		String getWcxfModifiedTime = aWcxfModifiedTime;
		if (getWcxfModifiedTime != null) {
			getWcxfModifiedTime = getWcxfModifiedTime.replace("T", " ").replace("Z", "");	// normalize ISO 8601 time format (yyyy-MM-ddTHH:mm:ssZ)
		}

		// The DB value must be non-null here; only the replacements are guarded, not the
		// comparison itself.
		int result = getDBModifiedTime.compareToIgnoreCase(getWcxfModifiedTime);

		int rtn_code;

		// An equal stamp gives SAME, an earlier DB stamp gives REPLACE, and any later DB stamp
		// gives CANCEL.
		if( result == 0) {
			rtn_code = DUPLICATE_STATUS.DUPLICATE_SAME;
		} else if( result < 0) {
			// The new card is later than the original card
			rtn_code = DUPLICATE_STATUS.DUPLICATE_REPLACE;
		} else {
			rtn_code = DUPLICATE_STATUS.DUPLICATE_CANCEL;
		}

		return rtn_code;
	}
	
	/**
	 * query card ids by first name and last name
	 */
	private static ArrayList<String> queryCardIDbyName(String aFirstName, String aLastName)
	{
		ArrayList<String> content = new ArrayList<String>();

		String firstname = aFirstName;
		if (aFirstName != null)
			firstname = aFirstName.replace("'","''");

		String lastname = aLastName;
		if (aLastName != null)
			lastname = aLastName.replace("'","''");

		Cursor cursorOfName = mSQL.rawQuery("SELECT DISTINCT CardID FROM WCCardField WHERE (Data2='"+firstname+"' OR Data2 IS NULL) AND (Data4='"+lastname+"' OR Data4 IS NULL) AND FieldType='1'", null);

		if(cursorOfName != null) {
			while (cursorOfName.moveToNext()) {
				String getCardID = cursorOfName.getString(cursorOfName.getColumnIndex("CardID"));
				if (getCardID != null && getCardID.length() > 0) {
					content.add(getCardID);
				}
			}
			cursorOfName.close();
		}

		return content;
	}

	/**
	 * Writes one incoming card. It inserts a WCCard row for each entry of aGroupIDs, then
	 * WCCardField rows for names, addresses, workplace, phones, URLs, e-mails, IMs, notes, dates,
	 * sex and a hidden field. It returns false on a failed WCCard or inline field insert, on any
	 * exception, or when neither the license nor the remaining import count allows it. Rows
	 * already inserted are not removed here.
	 */
	public static boolean saveWCXFModel(final Context aContext, WCXFModel aWCXFModel, ArrayList<GroupModel> aGroupIDs)
	{
		boolean rtn = true;

		int languageLite = VersionManager.getLiteLanguage(aContext);
		String buyAccount = "";
		// The account string used as Protection input comes from the in-app purchase preference on
		// one market and from VersionManager on others.
		if (VersionManager.isAmazonMarket(aContext)){
			buyAccount = AppPreferenceManager.getInstance().getIAPAccount(aContext);
		} else {
			buyAccount = VersionManager.getBuyAccount(aContext);
		}

		byte[] path = FileManager.PRIVATE_ROOT_PATH.getBytes();
		byte[] account = buyAccount.getBytes();
		// Import is allowed when the license check passes or when the native count read from the
		// private root path is above zero; otherwise the method returns false without writing
		// anything.
		int countImportLimit = JNISDK_LITE.GetCount(path, 2);
		if ((ProtectionUtil.checkLicense(aContext) || countImportLimit > 0))
		{
			try
			{
				String getPPAccount = "";
				boolean mAddFavoriteFlag = false;
				boolean mAddUnverifiedFlag = false;

				// Only the first account in mPPAccountArray is used. It is pushed to MySetting and
				// kept for the hidden field built at the end.
				for(String ptrPPAccount : aWCXFModel.mWCCardRecord.mPPAccountArray){
					getPPAccount = ptrPPAccount;
					// Note: set card data from backup to db
					MySetting.updateData(102, ptrPPAccount); // reset "ppx accounts" to "the update data"

					break;	// only support one ppx account
				}

				WCXFModel.WCCardRecord ptrCardRecord = aWCXFModel.mWCCardRecord;

				//===== for protected =======================
				char[] ch_myid = new char[22];
				String Myid = ptrCardRecord.mUniqueID;
				// The trimmed unique ID becomes the CardID of every row written below.
				Myid = Myid.trim();
				String encrypt_myid = Myid;

				if (ProtectionUtil.checkLicense(aContext)){
					JNISDK_LITE.EncodeID(Myid.toCharArray(),Myid.length(),ch_myid);
					String TempMyid = String.valueOf(ch_myid);
					encrypt_myid = TempMyid;
				}
				//===========================================

				//=== Group =================
				for (GroupModel ptrGroupModel : aGroupIDs)
				{
					// Each group produces its own WCCard row with the same CardID and display
					// values. When aGroupIDs is empty, no WCCard row is written but the field rows
					// below still are.
					ContentValues initialValues = new ContentValues();
					initialValues.put("GroupID", ptrGroupModel.mID);
					// Group 2 also records a favorite preference for this card, and groups 2 and 3
					// set the flags that become the TAG bits in the hidden field.
					if (ptrGroupModel.mID == 2)
					{
						Card.insertFavoritePrefIfNotExist(Myid);
						mAddFavoriteFlag = true;
					}
					else if (ptrGroupModel.mID == 3)
					{
						mAddUnverifiedFlag = true;
					}

					//  ---- for name --------
					if (ptrCardRecord.mNameArray.size() > 0){
						// Display columns use only the first name entry; all name entries are
						// written as fields later.
						String mFirstName =  ptrCardRecord.mNameArray.get(0).mFirst;
						String mLastName =  ptrCardRecord.mNameArray.get(0).mLast;
						String mMiddleName =  ptrCardRecord.mNameArray.get(0).mMiddle;
						String mFullName =  ptrCardRecord.mNameArray.get(0).mFull;

						// FirstName is built from the first and middle parts combined by
						// CardModelManager.
						String getFirstName = CardModelManager.getCombinedFirstName(mFirstName, mMiddleName);

						String temp = StringUtil.filterNull(getFirstName);
						String encrypted_data = mFirstName;

						if(ProtectionUtil.checkLicense(aContext)){
							encrypted_data = temp;
						}else{
							// The output buffer is one char longer than the input, and the
							// protected text is read from offset 1 for the input's length. For
							// example, a 3-char name uses a 4-char buffer and chars 1 to 3.
							char[] ch_data = new char[temp.length() + 1];
							JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
									encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
							// In this branch getFirstName is replaced by the protected text, and
							// that text is what the CJK check and section-title code below
							// inspect.
							String TempStr = String.valueOf(ch_data, 1, temp.length());
							getFirstName = TempStr;
							encrypted_data = TempStr;
						}
						initialValues.put("FirstName", encrypted_data);

						temp = StringUtil.filterNull(mLastName);
						encrypted_data = mLastName;
						if(ProtectionUtil.checkLicense(aContext)){
							encrypted_data = temp;
						} else {
							char[] ch_data = new char[temp.length() + 1];
							JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
									encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
							String TempStr = String.valueOf(ch_data, 1, temp.length());
							encrypted_data = TempStr;
						}
						initialValues.put("LastName", encrypted_data);

						temp = StringUtil.filterNull(mFullName);
						encrypted_data = mFullName;
						if(ProtectionUtil.checkLicense(aContext)){
							encrypted_data = temp;
						} else {
							char[] ch_data = new char[temp.length() + 1];
							JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
									encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
							String TempStr = String.valueOf(ch_data, 1, temp.length());
							encrypted_data = TempStr;
						}
						initialValues.put("DisplayName", encrypted_data);

						//===== for Phonetic ======================
						char cPhonetic = (char) 0xffff;
						String mPhoneticSectionTitle;
						// For a CJK first name the phonetic hint comes from the phonetic middle
						// name first, then the phonetic first name; 0xffff marks that no hint was
						// found.
						if (CardModelManager.isCJKString(getFirstName)){
							if (getFirstName != null && getFirstName.length() > 0){
								if (ptrCardRecord.mNameArray.get(0).mPhoneticMiddle != null &&  ptrCardRecord.mNameArray.get(0).mPhoneticMiddle.length() > 0)
									cPhonetic =  ptrCardRecord.mNameArray.get(0).mPhoneticMiddle.charAt(0); // middle

								else if(ptrCardRecord.mNameArray.get(0).mPhoneticFirst != null && ptrCardRecord.mNameArray.get(0).mPhoneticFirst.length() > 0)
									cPhonetic =  ptrCardRecord.mNameArray.get(0).mPhoneticFirst.charAt(0); // first

								// The first character of getFirstName, which may be protected
								// text, is passed together with the hint.
								mPhoneticSectionTitle = doPhoneticSection(aContext, getFirstName.charAt(0), cPhonetic);
							}else
								mPhoneticSectionTitle = doPhoneticSection(aContext, cPhonetic, cPhonetic);
						}
						else if (ptrCardRecord.mNameArray.get(0).mFirst != null && ptrCardRecord.mNameArray.get(0).mFirst.length() > 0){

							if(ptrCardRecord.mNameArray.get(0).mPhoneticFirst != null && ptrCardRecord.mNameArray.get(0).mPhoneticFirst.length() > 0)
								cPhonetic = ptrCardRecord.mNameArray.get(0).mPhoneticFirst.charAt(0);

							// Non-CJK names use the first char of the raw mFirst value, not the
							// combined or protected form.
							mPhoneticSectionTitle = doPhoneticSection(aContext, ptrCardRecord.mNameArray.get(0).mFirst.charAt(0), cPhonetic);
						}
						else
							mPhoneticSectionTitle = doPhoneticSection(aContext, cPhonetic, cPhonetic);

						initialValues.put("FirstNameSectionTitle", mPhoneticSectionTitle);


						// The hint is reset so that a first-name hint never leaks into the
						// last-name title.
						cPhonetic = (char) 0xffff;
						// The last-name title uses the raw mLast value and, if present, the first
						// char of the phonetic last name.
						if(ptrCardRecord.mNameArray.get(0).mLast != null && ptrCardRecord.mNameArray.get(0).mLast.length() > 0){
							if(ptrCardRecord.mNameArray.get(0).mPhoneticLast != null && ptrCardRecord.mNameArray.get(0).mPhoneticLast.length() > 0)
								cPhonetic = ptrCardRecord.mNameArray.get(0).mPhoneticLast.charAt(0);

							mPhoneticSectionTitle = doPhoneticSection(aContext, ptrCardRecord.mNameArray.get(0).mLast.charAt(0), cPhonetic);
						}else
							mPhoneticSectionTitle = doPhoneticSection(aContext, cPhonetic, cPhonetic);

						initialValues.put("LastNameSectionTitle", mPhoneticSectionTitle);
					}

					//  ---- for Workplace --------
					if (ptrCardRecord.mCompanyArray.size() > 0){
						char cPhoneticCompany = (char) 0xffff;
						String mCompanySectionTitle;

						String mName = ptrCardRecord.mCompanyArray.get(0).mName;
						String mPhonetic = ptrCardRecord.mCompanyArray.get(0).mPhonetic;
						// DisplayCompany and its section title are set only for a non-empty first
						// company name; otherwise only a title built from the 0xffff placeholder
						// is stored.
						if (mName != null && mName.length() > 0){
							String temp = StringUtil.filterNull(mName);
							String encrypted_data = mName;
							if(ProtectionUtil.checkLicense(aContext)){
								encrypted_data = temp;
							} else {
								char[] ch_data = new char[temp.length() + 1];
								JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
										encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
								String TempStr = String.valueOf(ch_data, 1, temp.length());
								mName = TempStr;
								encrypted_data = TempStr;
							}
							initialValues.put("DisplayCompany", encrypted_data);

							if (mPhonetic != null && mPhonetic.length() > 0)
								cPhoneticCompany = mPhonetic.charAt(0);

							// In the unlicensed branch mName now holds the protected text, so the
							// title starts from its first char.
							mCompanySectionTitle = doPhoneticSection(aContext, mName.charAt(0), cPhoneticCompany);
						} else{
							mCompanySectionTitle = doPhoneticSection(aContext, cPhoneticCompany, cPhoneticCompany);
						}
						initialValues.put("CompanySectionTitle", mCompanySectionTitle);
					}

					//  ---- for Job Title --------
					if (ptrCardRecord.mPositionArray.size() > 0){
						// DisplayJobTitle takes the first position as it is, without the
						// Protection step used for the other display columns.
						String mJobTitle = ptrCardRecord.mPositionArray.get(0);
						initialValues.put("DisplayJobTitle", mJobTitle);
					}

					//  ---- for Display Address (work address only) --------
					WCXFModel.WCCardAddressDetail mAddressDetail = null;
					// The display address comes only from the first work address; home and other
					// addresses never fill it.
					if (ptrCardRecord.mAddress.mWorkArray.size() > 0){
						mAddressDetail = ptrCardRecord.mAddress.mWorkArray.get(0);
					}

					if(mAddressDetail != null){
						// The display string is built by CardModelManager from street, city,
						// state, ZIP and country code; the column is written only when the result
						// is non-empty.
						String mDisplayAddress = CardModelManager.getMapSearchableAddress(
								mAddressDetail.mStreet, mAddressDetail.mCity, mAddressDetail.mState, mAddressDetail.mZIP, mAddressDetail.mCountryCode);

						if (mDisplayAddress != null && mDisplayAddress.length() > 0)
						{
							String temp = StringUtil.filterNull(mDisplayAddress);
							String encrypted_data = mDisplayAddress;
							if(ProtectionUtil.checkLicense(aContext)){
								encrypted_data = temp;
							} else {
								char[] ch_data = new char[temp.length() + 1];
								JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
										encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
								String TempStr = String.valueOf(ch_data, 1, temp.length());
								encrypted_data = TempStr;
							}
							initialValues.put("DisplayAddress", encrypted_data);
							// The country code and the two zeroed columns are set only together
							// with DisplayAddress.
							initialValues.put("Reserved2", mAddressDetail.mCountryCode);
							initialValues.put("DisplayGPS", 0);
							initialValues.put("Reserved1", 0);
						}
					}


					//------ for Datetime -----------
					 {
						//yyyy-MM-dd'T'HH:mm:ss             ISO 8601
						String mCreateTime;
						String mModifiedTime;
						String mRecognizedTime;

						// The current time in the same ISO layout is the fallback for any missing
						// stamp.
						String today = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'");
						mCreateTime = ptrCardRecord.mCreateTime.getDateString();
						mModifiedTime = ptrCardRecord.mModifiedTime != null ? ptrCardRecord.mModifiedTime.getDateString() : "";
						mRecognizedTime = ptrCardRecord.mRecognizedTime.getDateString();

						// A missing create time resets all three stamps to now, so a card never
						// gets a modified time earlier than its creation time from this path.
						if (!StringUtil.isValid(mCreateTime)) {
							mCreateTime = today;
							mModifiedTime = today;
							mRecognizedTime = today;
						}
						// Otherwise the modified and recognized times fall back to now one by one.
						if (!StringUtil.isValid(mModifiedTime))
							mModifiedTime = today;
						if (!StringUtil.isValid(mRecognizedTime))
							mRecognizedTime = today;

						initialValues.put("CardID", Myid); 
						initialValues.put("CreateTime", mCreateTime);
						initialValues.put("ModifiedTime", mModifiedTime);						
						initialValues.put("RecognizedTime", mRecognizedTime);

						//Recognized language
						initialValues.put("FrontRecogLang", ptrCardRecord.mFrontRecogLang);
						initialValues.put("RearRecogLang", ptrCardRecord.mBackRecogLang);
					}

					// insert returns -1 on failure, and this stops the import before any field
					// rows are written.
					rtn = (mSQL.insert("WCCard", null, initialValues) != -1);
					if (!rtn){
						return false;
					}
			
				}

				// Field IDs continue from the current maximum in the table, so the user-defined
				// and name rows below get consecutive IDs.
				int nFieldID = Card.getMaxFieldID();
				nFieldID++;

				// for user define items
				ContentValues itemData = new ContentValues();
				// User-defined rows number their FieldOrder from 1, while the other field lists
				// here start from 0.
				int uFieldOrder = 1;
				for (WCXFModel.WCCardUserDefine userItem : ptrCardRecord.mUserDefineArray) {
					String temp = StringUtil.filterNull(userItem.mContent);
					String encrypted_data = temp;

					if(ProtectionUtil.checkLicense(aContext)){
						// The protected or filtered content is written back into the model's item,
						// so the caller's WCXFModel is changed.
						userItem.mContent = encrypted_data;
					}else{
						char[] ch_data = new char[temp.length() + 1];
						JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
								encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
						String TempStr = String.valueOf(ch_data, 1, temp.length());

						encrypted_data = TempStr;
						userItem.mContent = encrypted_data;
					}


					itemData.clear();
					itemData.put("CardID", Myid); 
					itemData.put("FieldID", nFieldID++);
					itemData.put("FieldSource", 0);
					itemData.put("FieldType", 101);					
					itemData.put("FieldOrder", uFieldOrder++);

					itemData.put("FieldValue", userItem.mContent);
					itemData.put("Data1", userItem.mLabel);	

					rtn = (mSQL.insert("WCCardField", null, itemData) != -1);
					if (!rtn){
						return false;
					}
				}

				// nameOrder is both the FieldOrder and the index used to pair each name with a
				// nickname.
				int nameOrder = 0;
				for (WCXFModel.WCCardName item : ptrCardRecord.mNameArray) {
					itemData.clear();
					itemData.put("CardID", Myid);
					itemData.put("FieldID", nFieldID++);
					itemData.put("FieldSource", 0);
					itemData.put("FieldType", 1);
					itemData.put("ValueType", 4);
					itemData.put("FieldOrder", nameOrder);

					// FieldValue joins the two combined forms with "|", for example "<order 0
					// form>|<order 1 form>". An empty first form leaves FieldValue empty after
					// filterNull.
					String getValue = CardModelManager.getCombinedFullName(aContext, item.mFirst, item.mMiddle, item.mLast, 0);

					if (getValue != null && getValue.length() > 0) {
						getValue += "|";
						getValue += CardModelManager.getCombinedFullName(aContext, item.mFirst,
								item.mMiddle, item.mLast, 1);
					}
					String temp = StringUtil.filterNull(getValue);
					String encrypted_data = temp;

					if(ProtectionUtil.checkLicense(aContext)){
						// Do not need encrypte data
					}else{
						char[] ch_data = new char[temp.length() + 1];
						JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
								encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
						String TempStr = String.valueOf(ch_data, 1, temp.length());
						encrypted_data = TempStr;
					}
					itemData.put("FieldValue", encrypted_data);

					itemData.put("Data1", item.mPrefix);
					itemData.put("Data2", item.mFirst);
					itemData.put("Data3", item.mMiddle);
					itemData.put("Data4", item.mLast);
					itemData.put("Data5", item.mSuffix);
					itemData.put("Data6", item.mPhoneticFirst);
					itemData.put("Data7", item.mPhoneticMiddle);
					itemData.put("Data8", item.mPhoneticLast);
					// Nicknames pair with names by position. With two names and one nickname, only
					// the first name row gets Data9.
					if(ptrCardRecord.mNickNameArray.size() > 0 && nameOrder < ptrCardRecord.mNickNameArray.size())
						itemData.put("Data9", ptrCardRecord.mNickNameArray.get(nameOrder));
					itemData.put("Data10", item.mFull);
					itemData.put("Data11", item.mPhoneticFull);
					

					rtn = (mSQL.insert("WCCardField", null, itemData) != -1);
					if (!rtn){
						return false;
					}
					nameOrder++;
				}

				// WCXF_ADDRESS_WORK
				{
					// The helpers increment their own copy of the field ID, so the caller re-reads
					// the table maximum before each call to get the next free ID.
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertAddress(aContext, path,account,languageLite,encrypt_myid,Myid, 
							ptrCardRecord.mAddress.mWorkArray, 301,nFieldID);					
				}

				// WCXF_ADDRESS_HOME
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertAddress(aContext, path,account,languageLite,encrypt_myid,Myid, 
							ptrCardRecord.mAddress.mHomeArray, 302, nFieldID);			
				}

				// WCXF_ADDRESS_OTHER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertAddress(aContext, path,account,languageLite,encrypt_myid,Myid, 
							ptrCardRecord.mAddress.mOtherArray, 303, nFieldID);	
				}

				// WCXF_WORKPLACE
				nFieldID = Card.getMaxFieldID();
				nFieldID++;
				// Workplace, department and position share one running nFieldID, while FieldOrder
				// restarts at 0 for each list.
				int orderCount = 0;
				for (WCXFModel.WCCardCompany ptrCompany : ptrCardRecord.mCompanyArray) {
					itemData.clear();
					itemData.put("CardID", Myid);
					itemData.put("FieldID", nFieldID++);
					itemData.put("FieldSource", 0);			
					itemData.put("FieldType", 2);
					itemData.put("FieldSubtype", 0);
					itemData.put("ValueType", 4);
					itemData.put("FieldOrder", orderCount++);

					if(ptrCompany.mName != null && ptrCompany.mName.length() > 0){
						String temp = StringUtil.filterNull(ptrCompany.mName);
						String encrypted_data = temp;
						if(ProtectionUtil.checkLicense(aContext)){
							// Like user-defined items, the company name in the model is
							// overwritten with the value that is stored.
							ptrCompany.mName = encrypted_data;
						} else {
							char[] ch_data = new char[temp.length() + 1];
							JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
									encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
							String TempStr = String.valueOf(ch_data, 1, temp.length());
							encrypted_data = TempStr;
							ptrCompany.mName = encrypted_data;
						}
					}

					itemData.put("FieldValue", ptrCompany.mName);
					itemData.put("Data1", ptrCompany.mPhonetic);
					// Data11 joins the CardID and the zero-based index. For example, a CardID
					// "abc" and the first company give "abc0"; department and position rows use
					// the same scheme.
					itemData.put("Data11", Myid + (orderCount-1));

					rtn = (mSQL.insert("WCCardField", null, itemData) != -1);
					if (!rtn){
						return false;
					}
				}

				orderCount = 0;
				for (String ptrDepartment : ptrCardRecord.mDepartmentArray) {
					itemData.clear();
					itemData.put("CardID", Myid);
					itemData.put("FieldID", nFieldID++);
					itemData.put("FieldSource", 0);
					itemData.put("FieldType", 4);
					itemData.put("FieldSubtype", 0);
					itemData.put("ValueType", 1);
					itemData.put("FieldOrder", orderCount++);

					// Only non-empty values go through Protection; a null or empty department is
					// stored as it is.
					if(ptrDepartment != null && ptrDepartment.length() > 0){
						String temp = StringUtil.filterNull(ptrDepartment);
						String encrypted_data = temp;
						if(ProtectionUtil.checkLicense(aContext)){
							ptrDepartment = encrypted_data;
						} else {
							char[] ch_data = new char[temp.length() + 1];
							JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
									encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
							String TempStr = String.valueOf(ch_data, 1, temp.length());
							encrypted_data = TempStr;
							ptrDepartment = encrypted_data;
						}
					}

					itemData.put("FieldValue", ptrDepartment);
					itemData.put("Data11", Myid + (orderCount-1));

					rtn = (mSQL.insert("WCCardField", null, itemData) != -1);
					if (!rtn){
						return false;
					}
				}

				orderCount = 0;
				// Positions follow the same pattern as departments, including the shared field-ID
				// counter.
				for (String ptrPosition : ptrCardRecord.mPositionArray) {
					itemData.clear();
					itemData.put("CardID", Myid);
					itemData.put("FieldID", nFieldID++);
					itemData.put("FieldSource", 0);
					itemData.put("FieldType", 5);
					itemData.put("FieldSubtype", 0);
					itemData.put("ValueType", 1);
					itemData.put("FieldOrder", orderCount++);

					if(ptrPosition != null && ptrPosition.length() > 0){
						String temp = StringUtil.filterNull(ptrPosition);
						String encrypted_data = temp;
						if(ProtectionUtil.checkLicense(aContext)){
							ptrPosition = encrypted_data;
						} else {
							char[] ch_data = new char[temp.length() + 1];
							JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
									encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
							String TempStr = String.valueOf(ch_data, 1, temp.length());
							encrypted_data = TempStr;
							ptrPosition = encrypted_data;
						}
					}

					itemData.put("FieldValue", ptrPosition);
					itemData.put("Data11", Myid + (orderCount-1));

					rtn = (mSQL.insert("WCCardField", null, itemData) != -1);
					if (!rtn){
						return false;
					}
				}

				// WCXF_PHONE_WORK
				{
					// Each phone and fax list gets its own subtype code; the helper return values
					// are not checked, so a failed phone insert does not stop the import.
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mWorkArray, 601, nFieldID);				 
				}

				// WCXF_PHONE_HOME
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mHomeArray, 602, nFieldID);		
				}

				// WCXF_FAX_WORK
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mWorkFaxArray, 607, nFieldID);	
				}

				// WCXF_FAX_HOME
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mHomeFaxArray, 608, nFieldID);	
				}

				// WCXF_PHONE_OTHER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mOtherArray, 609, nFieldID);	
				}

				// WCXF_PHONE_IPHONE
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mIPhoneArray, 605, nFieldID);
				}

				// WCXF_PHONE_MOBILE
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mMobileArray, 603, nFieldID);
				}

				// WCXF_PHONE_MAIN
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mMainArray, 604, nFieldID);
				}

				// WCXF_PHONE_GOOGLEVOICE
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mGoogleVoiceArray, 611, nFieldID);
				}

				//WCXF_PHONE_PAGER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertPhone(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mPhone.mPagerArray, 606, nFieldID);
				}

				// WCXF_URL_HOME
				{
					// URL, e-mail and IM lists go through insertGeneral with their field type and
					// subtype, and a fresh field ID each time.
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mURL.mHomeArray, 8, 803, nFieldID);
				}
				// WCXF_URL_WORK
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mURL.mWorkArray, 8, 802, nFieldID);
				}
				// WCXF_URL_HOMEPAGE
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mURL.mHomePageArray, 8, 801, nFieldID);
				}
				// WCXF_URL_BLOG
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mURL.mBlogArray, 8, 809, nFieldID);
				}
				// WCXF_URL_PROFILE
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mURL.mProfileArray, 8, 810, nFieldID);
				}
				// WCXF_URL_OTHER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mURL.mOtherArray, 8, 804, nFieldID);
				}

				// WCXF_EMAIL_HOME
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mEmail.mHomeArray, 7, 702, nFieldID);
				}
				// WCXF_EMAIL_WORK
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mEmail.mWorkArray, 7, 701, nFieldID);
				}
				// WCXF_EMAIL_OTHER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mEmail.mOtherArray, 7, 703, nFieldID);
				}


				// WCXF_IM_WORK_AIM
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mAIMArray, 9, 908, nFieldID);
				}
				// WCXF_IM_WORK_GOOGLETALK
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mGoogleTalkArray, 9, 907, nFieldID);
				}
				// WCXF_IM_WORK_ICQ
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mICQArray, 9, 904, nFieldID);
				}
				// WCXF_IM_WORK_JABBER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mJabberArray, 9, 906, nFieldID);
				}
				// WCXF_IM_WORK_MSN
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mMSNArray, 9, 902, nFieldID);
				}
				// WCXF_IM_WORK_QQ
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mQQArray, 9, 905, nFieldID);
				}
				// WCXF_IM_WORK_YAHOOMESSENGER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mIM.mWork.mYahooMessengerArray, 9, 903, nFieldID);
				}
				// WCXF_SKYPE
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mSkypeArray, 9, 901, nFieldID);
				}
				// WCXF_UNIFIED_BUSINESS_NUMBER_ARRAY
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					// The business-number list is stored with subtype 0.
					insertGeneral(aContext, path, account, languageLite, encrypt_myid, Myid,
							ptrCardRecord.mUnifiedBusinessNumberArray, 14, 0, nFieldID);
				}
				// WCXF_NOTE
				if (ptrCardRecord.mNote != null && ptrCardRecord.mNote.length() > 0){
					// The single note string is wrapped in a one-element list so that it can reuse
					// insertGeneral.
					ArrayList<String> notes = new ArrayList<String>();
					notes.add(ptrCardRecord.mNote);

					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertGeneral(aContext, path ,account, languageLite, encrypt_myid, Myid,
							notes, 11, 0, nFieldID);
				}
				// WCXF_DATE_ANNIVERSARY
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					// Dates are stored unprotected, using each date's getDateString value.
					insertDate(Myid, ptrCardRecord.mDate.mAnniversaryArray,
							10, 1002, nFieldID);
				}
				// WCXF_DATE_OTHER
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertDate(Myid, ptrCardRecord.mDate.mOtherArray,
							10, 1003, nFieldID);
				}

				// WCXF_BIRTHDAY
				if (ptrCardRecord.mBirthday != null && ptrCardRecord.mBirthday.mMonth > 0){
					// A birthday is written only when its month is above zero, as a one-element
					// date list.
					ArrayList<WCXFModel.WCXFDate> birthdayArray = new ArrayList<WCXFModel.WCXFDate>();
					birthdayArray.add(ptrCardRecord.mBirthday);

					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertDate(Myid, birthdayArray,
							10, 1001, nFieldID);
				}

				// WCXF_SEX
				{
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					// Nothing is inserted unless mSex holds one of the two strings insertSex
					// recognizes.
					insertSex(Myid, ptrCardRecord.mSex, nFieldID);
				}

				// for Hide Field 
				String getHideFieldValue = combinedHideField(aWCXFModel, mAddFavoriteFlag, mAddUnverifiedFlag, getPPAccount);
				{
					// The hidden field is written last, so its field ID comes after every other
					// field of the card.
					nFieldID = Card.getMaxFieldID();
					nFieldID++;
					insertHideField(aContext, path,account,languageLite,encrypt_myid, Myid, 
							getHideFieldValue, nFieldID);
				} 
			}
			catch (Exception e)
			{
				// Any exception thrown inside the import, including from native calls, ends it
				// with false; earlier inserts remain.
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			// Reached when neither the license nor the import count permits saving.
			rtn = false;
		}

		return rtn;
	}
	
	/**
	 * Adds batch rows for a card, one per card side. Unlike saveWCXFModel, it applies no license
	 * or Protection step, and it ignores the insert results.
	 */
	public static void saveWCCardtoBatch(WCXFModel aWCXFModel, int aGroupID)
	{
		int nCardSideCount = 1;

		// number of card sides from the image flag
		int nFlag = aWCXFModel.mWCCardRecord.mImageFlag & 0x2;
		// Bit 0x2 of mImageFlag selects two sides; any other flag value gives one.
		if (nFlag != 0) {
			nCardSideCount = 2;
		}

		WCXFModel.WCCardRecord ptrCardRecord = aWCXFModel.mWCCardRecord;
		ContentValues itemData = new ContentValues();

		for(int n = 0; n < nCardSideCount; n++){
			itemData.clear();
			itemData.put("CardID", ptrCardRecord.mUniqueID);
			itemData.put("Status", 1);
			itemData.put("ImageProcess", 0);
			itemData.put("ZoomSize", 1);
			itemData.put("Angle", 0);

			// The second side takes the back recognition language and Data2 = 2; the first side
			// takes the front language and Data2 = 1.
			if(n == 1){
				itemData.put("Language", ptrCardRecord.mBackRecogLang);
				itemData.put("Data2", 2);

			}else{
				itemData.put("Language", ptrCardRecord.mFrontRecogLang);
				itemData.put("Data2", 1);
			}

			// Group IDs 1 and 3 are stored as 100 in the batch table; every other ID is stored
			// unchanged.
			if(aGroupID == 1 || aGroupID == 3) {
				itemData.put("GroupID", 100);
			} else {
				itemData.put("GroupID", aGroupID);
			}

			mSQL.insert("WCCard_Batch", null, itemData);
		}

	}

	/**
	 * Builds the hidden-field text as a series of "&KEY=value*" entries in a fixed order: TAG,
	 * PPID, FLANG, RLANG, then UDID1 to UDID3 with empty values.
	 */
	private static String combinedHideField(WCXFModel aWCXFModel, boolean aHasFavorites, boolean aHasUnverified, String aPPAccount){

		String getValue = "";

		// for WCXF_TAG 
		{
			// The favorite flag adds 2 and the unverified flag adds 1. Both set gives 3, which is
			// binary "11", padded to "00000011".
			int nDecimal = 0;
			String getTag = "";

			if(aHasFavorites){
				nDecimal+=2;
			}
			if(aHasUnverified){
				nDecimal+=1;
			}
			if(nDecimal > 0){
				// toBinaryString of a value up to 3 gives at most 2 digits, so the 8-char padding
				// substring never goes negative.
				getTag = Integer.toBinaryString(nDecimal);
				String strInitial = "00000000";
				getTag = strInitial.substring(0, 8-getTag.length()) + getTag;
			}

			// getTag starts as "" and is never null, so "&TAG=*" is written even when neither flag
			// is set.
			if(getTag != null){
				getValue += "&TAG="+ getTag+"*";
			}
		}

		// for WCXF_PPACCOUNT
		{
			// The account is concatenated directly, so a null account would appear as the text
			// "null".
			getValue += "&PPID="+ aPPAccount+"*";
		}

		// for WCXF_FLANG
		{
			getValue += "&FLANG="+ aWCXFModel.mWCCardRecord.mFrontRecogLang+"*";
		}

		// for WCXF_RLANG
		{
			getValue += "&RLANG="+ aWCXFModel.mWCCardRecord.mBackRecogLang+"*";
		}

		// for WCXF_UDID1
		{
			getValue += "&UDID1=*";
		}

		// for WCXF_UDID2
		{
			getValue += "&UDID2=*";
		}

		// for WCXF_UDID3
		{
			getValue += "&UDID3=*";
		}

		return getValue;
	}

	/**
	 * Writes the hidden-field text as a type 102 row labelled "[ppext1]", through Protection when
	 * unlicensed. It returns the insert result, -1 on failure.
	 */
	private static long insertHideField(Context aContext, byte[] path, byte[] account, int languageLite, String encrypt_myid, String aCaradID, String aValue, int aFieldID){
		ContentValues itemData = new ContentValues();
		itemData.put("CardID", aCaradID);
		itemData.put("FieldID", aFieldID++);
		itemData.put("FieldSource", 0);
		itemData.put("FieldType", 102);
		itemData.put("ValueType", 1);
		itemData.put("Data1", "[ppext1]");	

		String temp = StringUtil.filterNull(aValue);
		String encrypted_data = temp;
		// The licensed branch stores the filtered text; the other branch uses the same offset-1
		// buffer read as every Protection call here.
		if(ProtectionUtil.checkLicense(aContext)){
			encrypted_data = temp;
			itemData.put("FieldValue", encrypted_data);
		}else{
			char[] ch_data = new char[temp.length() + 1];
			JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
					encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
			String TempStr = String.valueOf(ch_data, 1, temp.length());
			encrypted_data = TempStr;
			itemData.put("FieldValue", encrypted_data);
		}

		return mSQL.insert("WCCardField", null, itemData);
	}

	/**
	 * Stores a sex row only for the two recognized values, compared ignoring case: "0" for male,
	 * "1" for female. Any other value inserts nothing and returns -1.
	 */
	private static long insertSex(String aCaradID, String aSex, int aFieldID){
		long rtn_code = -1;
		ContentValues itemData = new ContentValues();
		itemData.put("CardID", aCaradID);
		itemData.put("FieldID", aFieldID++);
		itemData.put("FieldSource", 0);
		itemData.put("FieldType", 12);
		itemData.put("ValueType", 1);

		if(aSex.equalsIgnoreCase("vWCXF_SEX_Male")){
			itemData.put("FieldValue", "0");
			rtn_code = mSQL.insert("WCCardField", null, itemData);
		}else if(aSex.equalsIgnoreCase("vWCXF_SEX_Female")){
			itemData.put("FieldValue", "1");
			rtn_code = mSQL.insert("WCCardField", null, itemData);
		}

		return rtn_code;
	}

	/**
	 * Writes one field row per date with FieldOrder 0, 1, 2 and consecutive field IDs starting at
	 * aFieldID. It stops at the first failed insert and returns -1.
	 */
	private static long insertDate(String aCaradID, ArrayList<WCXFModel.WCXFDate> aDateArray, int aType, int aSubType, int aFieldID){
		long rtn_code = -1;
		ContentValues itemData = new ContentValues();
		int dataOrder = 0;
		for (WCXFModel.WCXFDate date : aDateArray) {
			itemData.clear();
			itemData.put("CardID", aCaradID); 
			itemData.put("FieldID", aFieldID++);
			itemData.put("FieldSource", 0);
			itemData.put("FieldType", aType);			
			itemData.put("FieldSubtype", aSubType);
			itemData.put("ValueType", 3);
			itemData.put("FieldOrder", dataOrder);

			itemData.put("FieldValue", date.getDateString());	

			rtn_code = mSQL.insert("WCCardField", null, itemData);
			if(rtn_code == -1){
				return rtn_code;
			}

			dataOrder ++;
		}

		// For an empty list this is -1, since no insert ran; otherwise it is the last insert
		// result.
		return rtn_code;
	}

	/**
	 * Generic single-value field writer used for URLs, e-mails, IMs, business numbers and notes.
	 * Each item gets ValueType 1, consecutive field IDs and a zero-based FieldOrder.
	 */
	private static long insertGeneral(Context aContext, byte[] path, byte[] account, int languageLite, String encrypt_myid, String aCaradID, 
			ArrayList<String> aDataArray, int aType, int aSubType, int aFieldID){

		long rtn_code = -1;
		ContentValues itemData = new ContentValues();
		int dataOrder = 0;
		for (String item : aDataArray) {
			itemData.clear();
			itemData.put("CardID", aCaradID); 
			itemData.put("FieldID", aFieldID++);
			itemData.put("FieldSource", 0);
			itemData.put("FieldType", aType);			
			itemData.put("FieldSubtype", aSubType);
			itemData.put("ValueType", 1);
			itemData.put("FieldOrder", dataOrder);

			String temp = StringUtil.filterNull(item);
			String encrypted_data = temp;
			if(ProtectionUtil.checkLicense(aContext)){
				encrypted_data = temp;
				itemData.put("FieldValue", encrypted_data);
			}else{
				char[] ch_data = new char[temp.length() + 1];
				JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
						encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
				String TempStr = String.valueOf(ch_data, 1, temp.length());
				encrypted_data = TempStr;
				itemData.put("FieldValue", encrypted_data);
			}		
			// The return follows the same rule as insertDate: -1 on an empty list or on the first
			// failure, otherwise the last row result.
			rtn_code = mSQL.insert("WCCardField", null, itemData);
			if(rtn_code == -1){
				return rtn_code;
			}

			dataOrder ++;
		}

		return rtn_code;
	}

	/**
	 * Writes phone rows with field type 6 and the given subtype. Each value passes through
	 * Protection when unlicensed, and some subtypes are split into number and extension before
	 * storing.
	 */
	private static long insertPhone(Context aContext, byte[] path, byte[] account, int languageLite, String encrypt_myid, String aCaradID, 
			ArrayList<String> aPhones, int aSubType, int aFieldID){
		long rtn_code = -1;
		ContentValues itemData = new ContentValues();
		int mPhoneOrder = 0;
		for (String mphone : aPhones) {
			itemData.clear();

			String temp = StringUtil.filterNull(mphone);
			// The licensed branch stores filterNull of the input; only an unlicensed run keeps the
			// Protection output.
			String encrypted_data = mphone;
			if(ProtectionUtil.checkLicense(aContext)){
				encrypted_data = temp;
			} else {
				char[] ch_data = new char[temp.length() + 1];
				JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
						encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
				String TempStr = String.valueOf(ch_data, 1, temp.length());
				encrypted_data = TempStr;
			}

			itemData.put("CardID", aCaradID); 
			itemData.put("FieldID", aFieldID++);
			itemData.put("FieldSource", 0);
			itemData.put("FieldType", 6);
			itemData.put("FieldSubtype", aSubType);
			itemData.put("ValueType", 1);
			itemData.put("FieldOrder", mPhoneOrder);

			// work / home phones and faxes: split off the extension
			if(aSubType == 601 || aSubType == 602 ||
					aSubType == 607 || aSubType == 608 ||
					aSubType == 609){

				char[] getPhone = new char[encrypted_data.length()+1];
				char[] getExt = new char[encrypted_data.length()+1];
				// The native splitter fills two buffers one char longer than the input. It works
				// on the value after the Protection step, not on the raw phone string.
				JNISDK_CPN.CutExtension(encrypted_data.toCharArray(), getPhone, getExt);

				// String.trim drops leading and trailing chars up to U+0020, which removes the
				// unused NUL padding left in the buffers.
				String getPhoneNum = String.valueOf(getPhone).trim();
				String getPhoneExt = String.valueOf(getExt).trim();

				if(getPhoneExt != null && getPhoneExt.length() > 0){
					// A non-empty extension is appended after a comma. For example, a number part
					// "1234" and an extension "56" are stored as "1234,56".
					getPhoneNum += ","+getPhoneExt;
				}				
				itemData.put("FieldValue", getPhoneNum);				
			}else{
				itemData.put("FieldValue", encrypted_data);
			}
			rtn_code = mSQL.insert("WCCardField", null, itemData);
			if(rtn_code == -1){
				return rtn_code;
			}

			mPhoneOrder ++;
		}

		return rtn_code;
	}

	/**
	 * Writes address rows with field type 3 and the given subtype. FieldValue holds the formatted
	 * full address, and Data1 to Data8 hold the raw parts, GPS and format.
	 */
	private static long insertAddress(Context aContext, byte[] path, byte[] account, int languageLite, String encrypt_myid, String aCardID, 
			ArrayList<WCXFModel.WCCardAddressDetail> aAddress, int aSubType, int aFieldID){
		long rtn_code = -1;
		ContentValues itemData = new ContentValues();
		int mAddressOrder = 0;
		for (WCXFModel.WCCardAddressDetail mAddressDetail : aAddress) {
			itemData.clear();
			itemData.put("CardID", aCardID);
			itemData.put("FieldID", aFieldID++);
			itemData.put("FieldSource", 0);
			itemData.put("FieldType", 3);
			itemData.put("FieldSubtype", aSubType);
			itemData.put("ValueType", 4);
			itemData.put("FieldOrder", mAddressOrder);

			// The full address is built by AddressUtil from the parts, country, code and format,
			// with the fixed extra arguments shown.
			String fullAddress = AddressUtil.getFullAddress(mAddressDetail.mStreet, mAddressDetail.mCity, mAddressDetail.mState, mAddressDetail.mZIP, 
					mAddressDetail.mCountry, mAddressDetail.mCountryCode, mAddressDetail.mFormat, -1, (short) 1033, true);

			// When the formatted address is empty, FieldValue is left unset while the component
			// columns are still written.
			if(fullAddress != null && fullAddress.length() > 0){
				String temp = StringUtil.filterNull(fullAddress);
				String encrypted_data = temp;
				if(ProtectionUtil.checkLicense(aContext)){
					encrypted_data = temp;
					itemData.put("FieldValue", encrypted_data);
				}else{
					char[] ch_data = new char[temp.length() + 1];
					JNISDK_LITE.Protection(path, account, languageLite, temp.toCharArray(), temp.length(),
							encrypt_myid.toCharArray(),encrypt_myid.length(), ch_data, 2);
					String TempStr = String.valueOf(ch_data, 1, temp.length());
					encrypted_data = TempStr;
					itemData.put("FieldValue", encrypted_data);
				}				
			}

			itemData.put("Data1", mAddressDetail.mStreet);
			itemData.put("Data2", mAddressDetail.mCity);
			itemData.put("Data3", mAddressDetail.mState);
			itemData.put("Data4", mAddressDetail.mZIP);
			itemData.put("Data5", mAddressDetail.mCountry);
			itemData.put("Data6", mAddressDetail.mCountryCode);
			itemData.put("Data7", mAddressDetail.mGPS);
			itemData.put("Data8", mAddressDetail.mFormat);
			
			rtn_code = mSQL.insert("WCCardField", null, itemData);
			if(rtn_code == -1){
				return rtn_code;
			}

			mAddressOrder ++;
		}

		return rtn_code;
	}

	/**
	 * Do phonetic sectionTitle if the sectiontitle's phonetic exists
	 */
	public static String doPhoneticSection(Context aContext, char aChar, char aDefaultPhonetic)
	{
		// aChar is the first character of Last name or First name
		// aDefaultPhonetic is the first character of Phonetic Last name or First name

		String getSectionTitle = "";

		// Big character of English alphabet
		if(aChar >= 'a' && aChar <='z') {
			// Builds a six-char index string. Position 0 is aChar, with ASCII a to z upper-cased;
			// then come a Korean lookup, a Japanese lookup and three Chinese lookups. Each lookup
			// falls back to aChar or the hint. For example, 'j' with no hint where every lookup
			// fails gives "Jjjjjj".
			getSectionTitle += Character.toUpperCase(aChar);
		} else {
			getSectionTitle += aChar;
		}	

		// Get the Korean phonetic
		char getChar;
		// 0xffff is the no-hint value callers pass; the native lookups also return it when they
		// find nothing.
		if(aDefaultPhonetic == 0xffff) { // no default value
			getChar = JNISDK_PHONETIC.KSFindVoice(aChar, 0); // default Korean

			if (getChar != 0xffff) {
				getSectionTitle += getChar;
			} else {
				getSectionTitle += aChar;
			}

		} else {
			// A hint in the Hangul compatibility consonant range is used directly for the Korean
			// position; any other hint is used only when the native lookup fails.
			if (isKoreanPhonetic(aDefaultPhonetic)) { // Korean phonetic input
				getSectionTitle += aDefaultPhonetic;
			} else {
				getChar = JNISDK_PHONETIC.KSFindVoice(aChar, 0); // default Korean

				if (getChar != 0xffff) {
					getSectionTitle += getChar;
				} else {
					getSectionTitle += aDefaultPhonetic;
				}
			}			
		}

		// Get the Japanese phonetic (Hiragana)
		char[] getPhonetic = new char[1025];
		// JPFindVoice takes a one-char input array, a 1025-char output buffer and the app data
		// directory path with a trailing separator.
		char[] ptrChar = new char[1];
		String getAppPath = aContext.getApplicationInfo().dataDir + File.separator;
		String getJPPhonetic;
		if(aDefaultPhonetic == 0xffff) { // no default value
			ptrChar[0] = aChar;

			// Only a return code of 1 counts as success; the first char of the trimmed reading is
			// then reduced to its base hiragana by queryHiraganaIndex.
			int rtn_code = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), (byte) 0);

			if(rtn_code == 1){
				getJPPhonetic = String.valueOf(getPhonetic).trim();
				if(getJPPhonetic != null && getJPPhonetic.length() > 0){
					getSectionTitle += queryHiraganaIndex(getJPPhonetic.charAt(0));
				} else {
					getSectionTitle += aChar;
				}
			} else {
				getSectionTitle += aChar;
			}
		} else {
			// With a Korean hint the Japanese lookup still runs, but falls back to the hint
			// instead of aChar.
			if (isKoreanPhonetic(aDefaultPhonetic)) {// Korean phonetic input
				ptrChar[0] = aChar;

				int rtn_code = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), (byte) 0);

				if(rtn_code == 1){
					getJPPhonetic = String.valueOf(getPhonetic).trim();
					if(getJPPhonetic != null && getJPPhonetic.length() > 0){
						getSectionTitle += queryHiraganaIndex(getJPPhonetic.charAt(0));
					} else {
						getSectionTitle += aDefaultPhonetic;
					}
				} else {
					getSectionTitle += aDefaultPhonetic;
				}
			} else {// other phonetic input
				// Any other hint is used as it is for the Japanese position, without calling the
				// lookup.
				getSectionTitle += aDefaultPhonetic;
			}			
		}

		// Get the Chinese phonetic (table 1)
		getChar = JNISDK_PHONETIC.CHFindVoice(aChar, 1);
		// Each of the three Chinese tables adds one char, falling back to aChar, so the result is
		// always six chars long.
		if (getChar != 0xffff) {
			getSectionTitle += getChar;
		} else {
			getSectionTitle += aChar;
		}

		// Get the Chinese phonetic (table 2)
		getChar = JNISDK_PHONETIC.CHFindVoice(aChar, 2);
		if (getChar != 0xffff) {
			getSectionTitle += getChar;
		} else {
			getSectionTitle += aChar;
		}

		// Get the Chinese phonetic (table 3)
		getChar = JNISDK_PHONETIC.CHFindVoice(aChar, 3);
		if (getChar != 0xffff) {
			getSectionTitle += getChar;
		} else {
			getSectionTitle += aChar;
		}

		// The caller stores this string in the first name, last name or company section-title
		// column.
		return getSectionTitle;
	}

	/**
	 * The defaultPhonetic is Korean phonetic
	 */
	private static boolean isKoreanPhonetic(char aPhonetic) {

		// True only for U+3131 to U+314E, the Hangul compatibility consonants ㄱ to ㅎ, which is how
		// a Korean phonetic hint is recognized.
		return (aPhonetic >= 0x3131 && aPhonetic <= 0x314e);
	}

	/**
	 * Query Hiragana sectionTitle
	 */
	private static char queryHiraganaIndex(char aPhonetic) {

		// Maps a kana to the base hiragana of its row cell. Small, voiced, semi-voiced, katakana
		// and half-width forms all collapse to one char; for example 'ガ' gives 'か' and 'ｯ' gives
		// 'つ'.
		String getPhonetic = String.valueOf(aPhonetic);

		// For getting the Hiragana's index of title
		if("ぁ|あ|ァ|ア|ｧ|ｱ".contains(getPhonetic)) {
			aPhonetic = 'あ';

		} else if("ぃ|い|ィ|イ|ｨ|ｲ".contains(getPhonetic)) {
			aPhonetic = 'い';

		} else if("ぅ|う|ゔ|ゥ|ウ|ｩ|ｳ".contains(getPhonetic)) {
			aPhonetic = 'う';

		} else if("ぇ|え|ェ|エ|ｪ|ｴ".contains(getPhonetic)) {
			aPhonetic = 'え';

		} else if("ぉ|お|ォ|オ|ｫ|ｵ".contains(getPhonetic)) {
			aPhonetic = 'お';

		} else if("か|が|カ|ガ|ｶ".contains(getPhonetic)) {
			aPhonetic = 'か';

		} else if("き|ぎ|キ|ギ|ｷ".contains(getPhonetic)) {
			aPhonetic = 'き';

		} else if("く|ぐ|ク|グ|ｸ".contains(getPhonetic)) {
			aPhonetic = 'く';

		} else if("け|げ|ケ|ゲ|ｹ".contains(getPhonetic)) {
			aPhonetic = 'け';

		} else if("こ|ご|コ|ゴ|ｺ".contains(getPhonetic)) {
			aPhonetic = 'こ';

		} else if("さ|ざ|サ|ザ|ｻ".contains(getPhonetic)) {
			aPhonetic = 'さ';

		} else if("し|じ|シ|ジ|ｼ".contains(getPhonetic)) {
			aPhonetic = 'し';

		} else if("す|ず|ス|ズ|ｽ".contains(getPhonetic)) {
			aPhonetic = 'す';

		} else if("せ|ぜ|セ|ゼ|ｾ".contains(getPhonetic)) {
			aPhonetic = 'せ';

		} else if("そ|ぞ|ソ|ゾ|ｿ".contains(getPhonetic)) {
			aPhonetic = 'そ';

		} else if("た|だ|タ|ダ|ﾀ".contains(getPhonetic)) {
			aPhonetic = 'た';

		} else if("ち|ぢ|チ|ヂ|ﾁ".contains(getPhonetic)) {
			aPhonetic = 'ち';

		} else if("っ|つ|づ|ッ|ツ|ヅ|ｯ|ﾂ".contains(getPhonetic)) {
			aPhonetic = 'つ';

		} else if("て|で|テ|デ|ﾃ".contains(getPhonetic)) {
			aPhonetic = 'て';

		} else if("と|ど|ト|ド|ﾄ".contains(getPhonetic)) {
			aPhonetic = 'と';

		} else if("な|ナ|ﾅ".contains(getPhonetic)) {
			aPhonetic = 'な';

		} else if("に|ニ|ﾆ".contains(getPhonetic)) {
			aPhonetic = 'に';

		} else if("ぬ|ヌ|ﾇ".contains(getPhonetic)) {
			aPhonetic = 'ぬ';

		} else if("ね|ネ|ﾈ".contains(getPhonetic)) {
			aPhonetic = 'ね';

		} else if("の|ノ|ﾉ".contains(getPhonetic)) {
			aPhonetic = 'の';

		} else if("は|ば|ぱ|ハ|バ|パ|ﾊ".contains(getPhonetic)) {
			aPhonetic = 'は';

		} else if("ひ|び|ぴ|ヒ|ビ|ピ|ﾋ".contains(getPhonetic)) {
			aPhonetic = 'ひ';

		} else if("ふ|ぶ|ぷ|フ|ブ|プ|ﾌ".contains(getPhonetic)) {
			aPhonetic = 'ふ';

		} else if("へ|べ|ぺ|ヘ|ベ|ペ|ﾍ".contains(getPhonetic)) {
			aPhonetic = 'へ';

		} else if("ほ|ぼ|ぽ|ホ|ボ|ポ|ﾎ".contains(getPhonetic)) {
			aPhonetic = 'ほ';

		} else if("ま|マ|ﾏ".contains(getPhonetic)) {
			aPhonetic = 'ま';

		} else if("み|ミ|ﾐ".contains(getPhonetic)) {
			aPhonetic = 'み';

		} else if("む|ム|ﾑ".contains(getPhonetic)) {
			aPhonetic = 'む';

		} else if("め|メ|ﾒ".contains(getPhonetic)) {
			aPhonetic = 'め';

		} else if("も|モ|ﾓ".contains(getPhonetic)) {
			aPhonetic = 'も';

		} else if("ゃ|や|ャ|ヤ|ﾔ".contains(getPhonetic)) {
			aPhonetic = 'や';

		} else if("ゅ|ゆ|ュ|ユ|ｭ".contains(getPhonetic)) {
			aPhonetic = 'ゆ';

		} else if("ょ|よ|ョ|ヨ|ｮ".contains(getPhonetic)) {
			aPhonetic = 'よ';

		} else if("ら|ラ|ﾗ".contains(getPhonetic)) {
			aPhonetic = 'ら';

		} else if("り|リ|ﾘ".contains(getPhonetic)) {
			aPhonetic = 'り';

		} else if("る|ル|ﾙ".contains(getPhonetic)) {
			aPhonetic = 'る';

		} else if("れ|レ|ﾚ".contains(getPhonetic)) {
			aPhonetic = 'れ';

		} else if("ろ|ロ|ﾛ".contains(getPhonetic)) {
			aPhonetic = 'ろ';

		} else if("ゎ|わ|ヮ|ワ|ﾜ".contains(getPhonetic)) {
			aPhonetic = 'わ';

		} else if("ゐ|ヰ".contains(getPhonetic)) {
			aPhonetic = 'ゐ';

		} else if("ゑ|ヱ".contains(getPhonetic)) {
			aPhonetic = 'ゑ';

		} else if("を|ヲ|ｦ".contains(getPhonetic)) {
			aPhonetic = 'を';

		} else if("ん|ン|ﾝ".contains(getPhonetic)) {
			aPhonetic = 'ん';
		}

		// A char not listed in any group is returned unchanged.
		return aPhonetic;
	}

	public static String doProtected(Context aContext, String aCardID, String aValue) {
		return aValue;
	}

}
