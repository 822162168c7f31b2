/*
 * Static helpers for business-card data: they build display names and addresses, label field types
 * and parts, sort fields into sixteen typed buckets, test cards and fields for emptiness and
 * duplicates, pick recognition and sort languages from the locale, derive kana and phonetic sort
 * keys, and export cards to WCXF, XLSX, CSV and vCard files. The bucket order made by
 * createNormalizedFields is the index that every bucket-walking method reads through
 * getFieldTypeByNormalizedFieldsOrdinal, so the two must change together. Address and phonetic
 * work goes through native calls that take char buffers sized here. The only shared state is two
 * static recognition-language lists, which are rebuilt together.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.defs.UIDefs;
import com.zenvetia.bcr.worldcard.exchange.CSV_IO;
import com.zenvetia.bcr.worldcard.exchange.Excel_IO;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides methods related to Card Object
 */
public class CardModelManager {

	/**
	 * Recognition kernel IDs, appended group by group in the order that initKernelSupportLanguage
	 * walks the regions. It starts empty, so the first getter call fills it.
	 */
	private static List<Integer> mSupportRecogLangTable = new ArrayList<Integer>();

	/**
	 * Display names read from the region string arrays, appended in the same region order as the
	 * ID table. A rebuild clears the list and fills it again in place.
	 */
	private static List<String> mSupportRecogLangName = new ArrayList<String>();

	/**
	 * Fills both lists on first use, when the ID table is empty. Later calls return the same
	 * shared list instance, so a caller that modifies it changes what every other caller sees.
	 */
	public static List<Integer> getSupportRecogLangTable(Context aContext) {
		if (mSupportRecogLangTable==null || mSupportRecogLangTable.size() <= 0)
			CardModelManager.initKernelSupportLanguage(aContext);

		return mSupportRecogLangTable;
	}

	/**
	 * Uses the same lazy fill as the ID getter, but aToRegenerate forces a rebuild. The rebuild
	 * clears both lists and refills them in place, re-reading the names from the resources of the
	 * Context passed now.
	 */
	public static List<String> getSupportRecogLangName(Context aContext, boolean aToRegenerate) {
		if (mSupportRecogLangName ==null || mSupportRecogLangName.size() <= 0 || aToRegenerate)
			CardModelManager.initKernelSupportLanguage(aContext);

		return mSupportRecogLangName;
	}

	/**
	 * Clears existing lists instead of replacing them, so references already handed out by the
	 * getters see the new contents. The ID table and the name list are always rebuilt together, so
	 * they stay in the same region order.
	 */
	private static void initKernelSupportLanguage(Context aContext) {
		if (mSupportRecogLangTable == null)
			mSupportRecogLangTable = new ArrayList<Integer>();
		else
			mSupportRecogLangTable.clear();

		if (mSupportRecogLangName == null)
			mSupportRecogLangName = new ArrayList<String>();
		else
			mSupportRecogLangName.clear();

		// The call order below sets the order of both lists: the resource groups ENGLISH,
		// TRADCHINESE, JAPAN, KOREAN, WESTEUP, EASTEUP, NORTHEUP, AME, RUSSIA, GREEK and TURKEY,
		// each passed with its own aLang number.
		CardModelManager.getSupportLangTable(aContext, 0, R.array.ENGLISH_LANGUAGE_ARRAY);

		VersionManager.getAppVersion(aContext);
		CardModelManager.getSupportLangTable(aContext, 1, R.array.TRADCHINESE_LANGUAGE_ARRAY);

		CardModelManager.getSupportLangTable(aContext, 9, R.array.JAPAN_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 10, R.array.KOREAN_LANGUAGE_ARRAY);

		CardModelManager.getSupportLangTable(aContext, 3, R.array.WESTEUP_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 4, R.array.EASTEUP_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 5, R.array.NORTHEUP_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 6, R.array.AME_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 7, R.array.RUSSIA_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 8, R.array.GREEK_LANGUAGE_ARRAY);
		CardModelManager.getSupportLangTable(aContext, 11, R.array.TURKEY_LANGUAGE_ARRAY);
	}

	/**
	 * Appends every string of the resource array to the name list, then appends the kernel IDs
	 * tied to aLang to the ID table. The two lists grow independently. Entry i of one matches
	 * entry i of the other only when each array has exactly as many strings as its case adds IDs.
	 * An aLang outside the switch adds names but no IDs.
	 */
	private static void getSupportLangTable(Context aContext, int aLang, int aResourceID) {
		String[] supportLangStrings = aContext.getResources().getStringArray(aResourceID);
		int Count = supportLangStrings.length;

		for (int i = 0; i < Count; i++) {
			mSupportRecogLangName.add(supportLangStrings[i]);
		}

		// Worked example: after the English (3), traditional Chinese (0, 2), Japanese (15) and
		// Korean (16) groups, the table is [3, 0, 2, 15, 16]. aLang 3 then appends 4, 5, 6, 7, 12
		// and 19 at positions 5 to 10.
		switch (aLang) {
			case 0:
				mSupportRecogLangTable.add(3);
				break;
			case 1:
				mSupportRecogLangTable.add(0);
				mSupportRecogLangTable.add(2);
				break;
			case 3:
				mSupportRecogLangTable.add(4);
				mSupportRecogLangTable.add(5);
				mSupportRecogLangTable.add(6);
				mSupportRecogLangTable.add(7);
				mSupportRecogLangTable.add(12);
				mSupportRecogLangTable.add(19);
				break;
			case 4:
				mSupportRecogLangTable.add(9);
				mSupportRecogLangTable.add(10);
				mSupportRecogLangTable.add(23);
				mSupportRecogLangTable.add(24);
				break;
			case 5:
				mSupportRecogLangTable.add(8);
				mSupportRecogLangTable.add(11);
				mSupportRecogLangTable.add(17);
				mSupportRecogLangTable.add(18);
				break;
			case 6:
				mSupportRecogLangTable.add(21);
				mSupportRecogLangTable.add(22);
				break;
			case 7:
				mSupportRecogLangTable.add(14);
				break;
			case 8:
				mSupportRecogLangTable.add(20);
				break;
			case 9:
				mSupportRecogLangTable.add(15);
				break;
			case 10:
				mSupportRecogLangTable.add(16);
				break;
			case 11:
				mSupportRecogLangTable.add(13);
				break;
			case 12:
				mSupportRecogLangTable.add(25);
				break;
		}
	}

	/*************************************************************
	 * CardModel
	 * **********************************************************/
	public static boolean isCJKString(String aString) {
		// Tests only the first character against the listed CJK, kana, bopomofo and Hangul ranges,
		// so "Aさん" gives false and "さんA" gives true. Strings that fail StringUtil.isValid give
		// false. Characters are single UTF-16 units, so an ideograph stored as a surrogate pair
		// never matches.
		boolean resultValue = false;

		if (StringUtil.isValid(aString)) {
			char tmpChar = aString.charAt(0);

			if ((tmpChar >= 0x3400) && (tmpChar <= 0x4DB5)			// CJK Unified Ideographs Extension A
					|| (tmpChar >= 0x4E00) && (tmpChar <= 0x9FBB)	// CJK Unified Ideographs
					|| (tmpChar >= 0xF900) && (tmpChar <= 0xFA2D)	// CJK Compatibility Ideographs
					|| (tmpChar >= 0xFA30) && (tmpChar <= 0xFA6A)	// CJK Compatibility Ideographs
					|| (tmpChar >= 0xFA70) && (tmpChar <= 0xFAD9)	// CJK Compatibility Ideographs
					|| (tmpChar >= 0xFF66) && (tmpChar <= 0xFF9D)	// Halfwidth Katakana
					|| (tmpChar >= 0xFFA1) && (tmpChar <= 0xFFDC)	// Hangul
					|| (tmpChar >= 0x3100) && (tmpChar <= 0x312F) 	// bopomofo
					|| (tmpChar >= 0x3040) && (tmpChar <= 0x30FF) 	// Hiragana/Katakana
					|| (tmpChar >= 0x31F0) && (tmpChar <= 0x31FF) 	// Japanese Kana Phonetic Extensions
					|| (tmpChar >= 0xAC00) && (tmpChar <= 0xD7AF) 	// Korean
					|| (tmpChar >= 0x1100) && (tmpChar <= 0x11FF)	// Korean
					|| (tmpChar >= 0x3130) && (tmpChar <= 0x318F))	// Korean
				resultValue = true;
		}

		return resultValue;
	}

	/**
	 * A name counts as Western unless one of its three parts starts with a CJK character. Null or
	 * empty parts count as non-CJK, so three empty parts count as Western. The result decides both
	 * the separator space and which name-order preference applies.
	 */
	public static boolean isWesternName(Context aContext, String aFirstName, String aMiddleName, String aLastName) {
		if (isCJKString(aFirstName) || isCJKString(aMiddleName) || isCJKString(aLastName))
			return false;
		else
			return true;
	}

	/**
	 * For a CJK first name, the middle name goes in front with no space: first "明" and middle "小"
	 * give "小明". For any other first name the middle name is dropped, so "John" with "Paul" gives
	 * "John". With no first name, the middle name stands alone, and with neither the result is "".
	 */
	public static String getCombinedFirstName(String aFirstName, String aMiddleName) {
		// Combined Name to display
		String combinedFirstName = "";
		if (aFirstName!=null && aFirstName.length()>0) {
			if (CardModelManager.isCJKString(aFirstName)) {
				if (StringUtil.isValid(aMiddleName))
					combinedFirstName = aMiddleName;
				if (StringUtil.isValid(aFirstName))
					combinedFirstName += aFirstName;
			} else {
				if (StringUtil.isValid(aFirstName))
					combinedFirstName = aFirstName;
			}
		} else {
			if (aMiddleName!=null && aMiddleName.length()>0)
				combinedFirstName = aMiddleName;
		}
		return combinedFirstName;
	}

	/**
	 * Combine and get full name to display
	 *
	 * @param aContext
	 * @param aFirstName
	 * @param aMiddleName
	 * @param aLastName
	 * @return String of full name
	 */
	public static String getCombinedFullName(Context aContext, String aFirstName, String aMiddleName, String aLastName) {
		// Reads the preferred order from AppPreferenceManager, choosing the Western or the Eastern
		// setting by the same CJK test, then delegates to the five-argument overload, which
		// repeats that test to decide on spacing.
		int nameOrder;
		if (isWesternName(aContext, aFirstName, aMiddleName, aLastName))
			nameOrder = AppPreferenceManager.getInstance().getWesternNameOrder(aContext);
		else
			nameOrder = AppPreferenceManager.getInstance().getEasternNameOrder(aContext);

		return getCombinedFullName(aContext, aFirstName, aMiddleName, aLastName, nameOrder);
	}

	/**
	 * Combine and get full name to display
	 *
	 * @param aContext
	 * @param aFirstName
	 * @param aMiddleName
	 * @param aLastName
	 * @param aNameOrder
	 * @return String of full name
	 */
	public static String getCombinedFullName(Context aContext, String aFirstName, String aMiddleName, String aLastName, int aNameOrder) {
		// aNameOrder 0 puts the combined first name before the last name, and any other value puts
		// the last name first. A space goes between the parts only for Western names, and only
		// when both sides are present. "John", "", "Smith" gives "John Smith" with order 0 and
		// "Smith John" with order 1. "明", "", "王" with order 1 gives "王明".
		String combinedFirstName, combinedFullName;
		boolean isWesternName;

		combinedFullName = "";

		isWesternName = CardModelManager.isWesternName(aContext, aFirstName, aMiddleName, aLastName);

		combinedFirstName = CardModelManager.getCombinedFirstName(aFirstName, aMiddleName);

		if (aNameOrder==0) {
			if (StringUtil.isValid(combinedFirstName)) {
				// | First Middle Last |
				combinedFullName += combinedFirstName;
			}
			if (StringUtil.isValid(aLastName)) {
				if (StringUtil.isValid(combinedFullName) && isWesternName)
					combinedFullName += " ";
				combinedFullName += aLastName;
			}
		} else {
			if (StringUtil.isValid(aLastName)) {
				combinedFullName += aLastName;
			}
			if (StringUtil.isValid(combinedFirstName)) {
				if (StringUtil.isValid(combinedFullName) && isWesternName)
					combinedFullName += " ";
				combinedFullName += combinedFirstName;
			}
		}
		return combinedFullName;
	}

	/**
	 * Get the maximum field size of CardFieldModel
	 *
	 * @param aFieldType CardFieldModel field type
	 * @return the maximum field size of CardFieldModel
	 */
	public static int getMaxNumberOfCardField(int aFieldType) {
		// Gives the maximum count of fields of one type. Any type not listed, such as 13 or 102,
		// yields 0. Types 6 and 101 allow 16 fields, type 9 allows 10, and types 11, 12, 14, 104
		// and 105 allow a single field.
		int maxNumberOfField = 0;
		switch (aFieldType) {
			case 1:
			case 10:
				maxNumberOfField = 4;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 100:
				maxNumberOfField = 6;
				break;
			case 6:
			case 101:
				maxNumberOfField = 16;
				break;
			case 9:
				maxNumberOfField = 10;
				break;
			case 11:
			case 12:
			case 14:
			case 104:
			case 105:
				maxNumberOfField = 1;
				break;
		}
		return maxNumberOfField;
	}

	/**
	 * Get the string of field type
	 *
	 * @param aContext
	 * @param aFieldType
	 * @return the string of field type
	 */
	public static String getCardFieldTypeString(Context aContext, int aFieldType) {
		// Maps a field type to its localized label. Types 2 and 100 share the company label. Any
		// type without a case, such as 4, 5, 12 or 101, returns "" rather than failing.
		String outputString = "";
		switch (aFieldType) {
			case 1:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Name);
				break;
			case 2:
			case 100:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Company);
				break;
			case 3:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Address);
				break;
			case 6:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Phone);
				break;
			case 7:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Email);
				break;
			case 8:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Web);
				break;
			case 9:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_InstantMessage);
				break;
			case 10:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Date);
				break;
			case 11:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Note);
				break;
			case 14:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_CompanyRegistrationNumber);
				break;
			case 104:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Birthday);
				break;
			case 105:
				outputString = aContext.getResources().getString(R.string.Com_FieldType_Nickname);
				break;
		}
		return outputString;
	}

	/**
	 * Get the string of field subtype
	 *
	 * @param aContext
	 * @param aFieldType
	 * @param aSubType
	 * @return the string of subtype
	 */
	public static String getCardFieldSubTypeString(Context aContext, int aFieldType, int aSubType) {
		// Subtype labels are looked up only inside their owning type, so a subtype from another
		// type, such as 701 under type 6, returns "". Several subtypes reuse the shared Work, Home
		// and Other strings, and type 10 has labels only for 1002 and 1003.
		String outputString = "";
		switch (aFieldType) {
			case 6:
				switch (aSubType) {
					case 601:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
						break;
					case 602:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
						break;
					case 604:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Main);
						break;
					case 603:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Mobile);
						break;
					case 605:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_IPhone);
						break;
					case 606:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Pager);
						break;
					case 607:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_WorkFax);
						break;
					case 608:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_HomeFax);
						break;
					case 609:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
						break;
					case 611:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_GoogleVoice);
						break;
				}
				break;
			case 7:
				switch (aSubType) {
					case 701:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
						break;
					case 702:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
						break;
					case 703:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
						break;
				}
				break;
			case 3:
				switch (aSubType) {
					case 301:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
						break;
					case 302:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
						break;
					case 303:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
						break;
				}
				break;
			case 8:
				switch (aSubType) {
					case 801:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Homepage);
						break;
					case 802:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Work);
						break;
					case 803:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Home);
						break;
					case 804:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
						break;
					case 809:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Blog);
						break;
					case 810:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Profile);
						break;
				}
				break;
			case 9:
				switch (aSubType) {
					case 901:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Skype);
						break;
					case 902:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_MSN);
						break;
					case 903:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Yahoo);
						break;
					case 904:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_ICQ);
						break;
					case 905:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_QQ);
						break;
					case 906:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Jabber);
						break;
					case 907:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_GoogleTalk);
						break;
					case 908:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_AIM);
						break;
					case 909:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
						break;
				}
				break;
			case 10:
				switch (aSubType) {
					case 1002:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Anniversary);
						break;
					case 1003:
						outputString = aContext.getResources().getString(R.string.Com_FieldSubType_Other);
						break;
				}
				break;
		}
		return outputString;
	}

	/**
	 * Get the string of field data
	 *
	 * @param aContext
	 * @param aFieldType
	 * @param aDataIndex
	 * @return the string of field data
	 */
	public static String getCardFieldDataString(Context aContext, int aFieldType, int aDataIndex, String aCountryCode) {
		// Labels the parts of name (1), company (100) and address (3) fields by data index.
		// Address indexes 1 and 2 depend on aCountryCode, compared without regard to case against
		// the Taiwan and Japan country codes from Locale. Any other or invalid code falls back to
		// the generic city and province-or-state labels. Indexes with no case, such as name index
		// 6, return "".
		String outputString = "";
		switch (aFieldType) {
			case 1:
				switch (aDataIndex) {
					case 1:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_FirstName);
						break;
					case 2:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_MiddleName);
						break;
					case 3:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_LastName);
						break;
					case 0:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_PrefixName);
						break;
					case 4:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_SuffixName);
						break;
					case 5:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_FirstPhoneticName);
						break;
					case 7:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_LastPhoneticName);
						break;
				}
				break;
			case 100:
				switch (aDataIndex) {
					case 1:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_CompanyName);
						break;
					case 2:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_CompanyPhoneticName);
						break;
					case 4:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_Department);
						break;
					case 6:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_JobTitle);
						break;
				}
				break;
			case 3:
				switch (aDataIndex) {
					case 0:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_Street);
						break;
					case 1:
						if (StringUtil.isValid(aCountryCode) &&
								aCountryCode.equalsIgnoreCase(Locale.TAIWAN.getCountry()))
							outputString = aContext.getResources().getString(R.string.Com_FieldData_TownshipOrDistrict_Taiwan);
						else if (StringUtil.isValid(aCountryCode) &&
								aCountryCode.equalsIgnoreCase(Locale.JAPAN.getCountry()))
							outputString = aContext.getResources().getString(R.string.Com_FieldData_CountyOrCity_Japan);
						else
							outputString = aContext.getResources().getString(R.string.Com_FieldData_City);
						break;
					case 2:
						if (StringUtil.isValid(aCountryCode) &&
								aCountryCode.equalsIgnoreCase(Locale.TAIWAN.getCountry()))
							outputString = aContext.getResources().getString(R.string.Com_FieldData_CountyOrCity_Taiwan);
						else if (StringUtil.isValid(aCountryCode) &&
								aCountryCode.equalsIgnoreCase(Locale.JAPAN.getCountry()))
							outputString = aContext.getResources().getString(R.string.Com_FieldData_Prefecture_Japan);
						else
							outputString = aContext.getResources().getString(R.string.Com_FieldData_ProvinceOrState);
						break;
					case 3:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_PostalCode);
						break;
					case 4:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_Country);
						break;
					case 5:
						outputString = aContext.getResources().getString(R.string.Com_FieldData_CountryCode);
						break;
				}
				break;
		}
		return outputString;
	}

	/**
	 * Check whether the field type is supported to do actions.
	 *
	 * @param aFieldType
	 * @param aFieldSubType
	 * @return the action ID, or 0 if none
	 */
	public static int getActionByFieldType(int aFieldType, int aFieldSubType) {
		// Returns the preferred action for a field. Instant-message fields get an action only for
		// the Skype subtype, and every other type or subtype returns 0.
		int actionID = 0;

		switch (aFieldType) {
			case CardFieldDefs.TYPE.WEB:
				actionID = CardFieldDefs.PREF_ACTION.WEBSITE;
				break;
			case CardFieldDefs.TYPE.PHONE:
				actionID = CardFieldDefs.PREF_ACTION.PHONE_CALL;
				break;
			case CardFieldDefs.TYPE.EMAIL:
				actionID = CardFieldDefs.PREF_ACTION.EMAIL;
				break;
			case CardFieldDefs.TYPE.ADDRESS:
				actionID = CardFieldDefs.PREF_ACTION.MAP;
				break;
			case CardFieldDefs.TYPE.INSTANT_MESSAGE:
				switch (aFieldSubType) {
					case CardFieldDefs.SUBTYPE.INSTANT_MESSAGE.SKYPE:
						actionID = CardFieldDefs.PREF_ACTION.SKYPE;
						break;
				}
				break;
		}

		return actionID;
	}

	public static int getActionResourceID(int aActionID)
	{
		// An action ID that matches none of the listed constants, 0 included, falls through to the
		// phone selector, so callers always receive a drawable ID.
		int resourceID;

		switch (aActionID) {
			case CardFieldDefs.PREF_ACTION.PHONE_CALL:
				resourceID = R.drawable.selector_action_phone;
				break;
			case CardFieldDefs.PREF_ACTION.SMS:
				resourceID = R.drawable.selector_action_sms;
				break;
			case CardFieldDefs.PREF_ACTION.EMAIL:
				resourceID = R.drawable.selector_action_email;
				break;
			case CardFieldDefs.PREF_ACTION.MAP:
				resourceID = R.drawable.selector_action_map;
				break;
			case CardFieldDefs.PREF_ACTION.FACE_TIME:
				resourceID = R.drawable.selector_action_facetime;
				break;
			case CardFieldDefs.PREF_ACTION.HANGOUTS:
				resourceID = R.drawable.selector_action_hangouts;
				break;
			case CardFieldDefs.PREF_ACTION.SKYPE:
				resourceID = R.drawable.selector_action_skype;
				break;
			default:
				resourceID = R.drawable.selector_action_phone;
				break;
		}

		return resourceID;
	}

	/**************************************************************
	 * NormalizedField
	 * ***********************************************************/
	/**
	 * Get the field type corresponding to normalized field.
	 *
	 * @param aTypeIndex
	 * @return the field type, or 0 if unknown
	 */
	public static int getFieldTypeByNormalizedFieldsOrdinal(int aTypeIndex) {
		// Works as the inverse of the bucket order in createNormalizedFields: ordinal i here must
		// name the type collected into bucket i there. isEmptyCard and
		// filterEmptyOrDuplicateFields rely on this to know how to read each bucket. For example,
		// ordinal 3 is type 100 and ordinal 12 is type 101. Ordinals outside 0 to 15 give 0, which
		// isEmptyField treats as a type with no rule.
		int fieldType = 0;

		switch (aTypeIndex) {
			case 0:
				fieldType = 1;
				break;
			case 1:
				fieldType = 6;
				break;
			case 2:
				fieldType = 7;
				break;
			case 3:
				fieldType = 100;
				break;
			case 4:
				fieldType = 3;
				break;
			case 5:
				fieldType = 8;
				break;
			case 6:
				fieldType = 9;
				break;
			case 7:
				fieldType = 104;
				break;
			case 8:
				fieldType = 10;
				break;
			case 9:
				fieldType = 105;
				break;
			case 10:
				fieldType = 14;
				break;
			case 11:
				fieldType = 11;
				break;
			case 12:
				fieldType = 101;
				break;
			case 13:
				fieldType = 103;
				break;
			case 14:
				fieldType = 12;
				break;
			case 15:
				fieldType = 102;
				break;
			default:
				break;
		}
		return fieldType;
	}

	/**
	 * Create the default normalized field corresponding to attribute types of given normalized field index.
	 *
	 * @param aTypeIndex
	 */
	public static CardFieldModel createDefaultNormalizedField(int aTypeIndex) {
		CardFieldModel field = new CardFieldModel();

		// Uses the same ordinal order as getFieldTypeByNormalizedFieldsOrdinal. Types 1, 100 and 3
		// get value type 4, the date types 104 and 10 get 3, and the rest get 1. Subtyped fields
		// start on 601, 701, 301, 802, 901 or 1002. An ordinal outside 0 to 15 returns the field
		// as the CardFieldModel constructor left it.
		switch (aTypeIndex) {
			case 0:
				field.mType = 1;
				field.mValueType = 4;
				break;
			case 1:
				field.mType = 6;
				field.mSubtype = 601;
				field.mValueType = 1;
				break;
			case 2:
				field.mType = 7;
				field.mSubtype = 701;
				field.mValueType = 1;
				break;
			case 3:
				field.mType = 100;
				field.mValueType = 4;
				break;
			case 4:
				field.mType = 3;
				field.mSubtype = 301;
				field.mValueType = 4;
				break;
			case 5:
				field.mType = 8;
				field.mSubtype = 802;
				field.mValueType = 1;
				break;
			case 6:
				field.mType = 9;
				field.mSubtype = 901;
				field.mValueType = 1;
				break;
			case 7:
				field.mType = 104;
				field.mValueType = 3;
				break;
			case 8:
				field.mType = 10;
				field.mSubtype = 1002;
				field.mValueType = 3;
				break;
			case 9:
				field.mType = 105;
				field.mValueType = 1;
				break;
			case 10:
				field.mType = 14;
				field.mValueType = 1;
				break;
			case 11:
				field.mType = 11;
				field.mValueType = 1;
				break;
			case 12:
				field.mType = 101;
				field.mValueType = 1;
				break;
			case 13:
				field.mType = 103;
				field.mValueType = 1;
				break;
			case 14:
				field.mType = 12;
				field.mValueType = 1;
				break;
			case 15:
				field.mType = 102;
				field.mValueType = 1;
				break;
		}

		return field;
	}

	/**
	 * Change normal card fields to card fields with normalized field index.
	 *
	 * @param aFields
	 */
	public static ArrayList<ArrayList<CardFieldModel>> createNormalizedFields(ArrayList<CardFieldModel> aFields) {
		// Splits a flat field list into exactly sixteen buckets, returned in the fixed order added
		// at the end. Fields whose type has no case here, such as 2, 4 or 5, are dropped. Non-main
		// fields keep their input order, and each main field is inserted at index 0. So inputs A
		// (main), B and C (main) give the bucket C, A, B.
		ArrayList<ArrayList<CardFieldModel>> normalizedFields = new ArrayList<ArrayList<CardFieldModel>>();
		ArrayList<CardFieldModel> nameFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> phoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> emailFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> organizationFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> addressFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> webFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> imFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> birthdayFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> dateFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> nicknameFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> companynumFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> noteFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> customizeFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> ppAccountFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> sexFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> hideFields = new ArrayList<CardFieldModel>();

		// Main fields are placed first in their list
		for (CardFieldModel field : aFields) {
			switch (field.mType) {
				case 1:
					if (field.mIsMain) {
						nameFields.add(0, field);
					} else {
						nameFields.add(field);
					}
					break;
				case 6:
					if (field.mIsMain) {
						phoneFields.add(0, field);
					} else {
						phoneFields.add(field);
					}
					break;
				case 7:
					if (field.mIsMain) {
						emailFields.add(0, field);
					} else {
						emailFields.add(field);
					}
					break;
				case 100:
					if (field.mIsMain) {
						organizationFields.add(0, field);
					} else {
						organizationFields.add(field);
					}
					break;
				case 3:
					if (field.mIsMain) {
						addressFields.add(0, field);
					} else {
						addressFields.add(field);
					}
					break;
				case 8:
					if (field.mIsMain) {
						webFields.add(0, field);
					} else {
						webFields.add(field);
					}
					break;
				case 9:
					if (field.mIsMain) {
						imFields.add(0, field);
					} else {
						imFields.add(field);
					}
					break;
				case 104:
					if (field.mIsMain) {
						birthdayFields.add(0, field);
					} else {
						birthdayFields.add(field);
					}
					break;
				case 10:
					if (field.mIsMain) {
						dateFields.add(0, field);
					} else {
						dateFields.add(field);
					}
					break;
				case 105:
					if (field.mIsMain) {
						nicknameFields.add(0, field);
					} else {
						nicknameFields.add(field);
					}
					break;
				case 14:
					if (field.mIsMain) {
						companynumFields.add(0, field);
					} else {
						companynumFields.add(field);
					}
					break;
				case 11:
					if (field.mIsMain) {
						noteFields.add(0, field);
					} else {
						noteFields.add(field);
					}
					break;
				case 101:
					if (field.mIsMain) {
						customizeFields.add(0, field);
					} else {
						customizeFields.add(field);
					}
					break;
				case 103:
					if (field.mIsMain) {
						ppAccountFields.add(0, field);
					} else {
						ppAccountFields.add(field);
					}
					break;
				case 12:
					if (field.mIsMain) {
						sexFields.add(0, field);
					} else {
						sexFields.add(field);
					}
					break;
				case 102:
					if (field.mIsMain) {
						hideFields.add(0, field);
					} else {
						hideFields.add(field);
					}
					break;
			}
		}

		// Sort the field type order

		normalizedFields.add(nameFields);
		// This add order must match the ordinal mapping in getFieldTypeByNormalizedFieldsOrdinal
		// and createDefaultNormalizedField. Inserting or moving a bucket here shifts the type that
		// every later reader assumes for each index.
		normalizedFields.add(phoneFields);
		normalizedFields.add(emailFields);
		normalizedFields.add(organizationFields);
		normalizedFields.add(addressFields);
		normalizedFields.add(webFields);
		normalizedFields.add(imFields);
		normalizedFields.add(birthdayFields);
		normalizedFields.add(dateFields);
		normalizedFields.add(nicknameFields);
		normalizedFields.add(companynumFields);
		normalizedFields.add(noteFields);
		normalizedFields.add(customizeFields);
		normalizedFields.add(ppAccountFields);
		normalizedFields.add(sexFields);
		normalizedFields.add(hideFields);

		return normalizedFields;
	}

	/**
	 * Builds an ID of aLength bytes, printed as 2*aLength lowercase hex characters. The buffer
	 * holds 10 bytes, so aLength must not exceed 10. Bytes 0 and 1 come from the current time,
	 * bytes 2 to 7 from a SecureRandom seeded with that time, and bytes 8 and 9 from a sum over
	 * the first aLength-2 bytes.
	 */
	public static String createUniqueID(int aLength) {
		String  getUUID = "";
		byte[]  tmpUUID = new byte[10];
		long    getTimeSeed;
		int     getCheckSum = 0;

		Date getDate = new Date();
		getTimeSeed = getDate.getTime();

		SecureRandom random = new SecureRandom();
		random.setSeed(getTimeSeed);

		// Worked example: a time of 1000 ms gives (1000 >> 8) % 255 = 3 and 1000 % 255 = 235. The
		// byte cast stores 235 as -21, which convertByteToHex prints as "eb". random.nextLong()
		// can be negative, so its remainder, and the stored byte, can be negative too.
		tmpUUID[0] = (byte)((getTimeSeed >> 8) % 255L);
		tmpUUID[1] = (byte)(getTimeSeed % 255L);
		tmpUUID[2] = (byte)(random.nextLong() % 255L);
		tmpUUID[3] = (byte)(random.nextLong() % 255L);
		tmpUUID[4] = (byte)(random.nextLong() % 255L);
		tmpUUID[5] = (byte)(random.nextLong() % 255L);
		tmpUUID[6] = (byte)(random.nextLong() % 255L);
		tmpUUID[7] = (byte)(random.nextLong() % 255L);

		// For aLength 10 the sum covers exactly bytes 0 to 7. For shorter lengths, bytes 8 and 9
		// are still computed but are not printed. Bytes are signed, so the sum can be negative.
		// For example, a sum of 300 gives byte 8 = (300 >> 8) % 255 = 1 and byte 9 = 300 % 255 =
		// 45.
		for (int i = 0; i < aLength-2; i++)
			getCheckSum += tmpUUID[i];

		tmpUUID[8] = (byte)((getCheckSum >> 8) % 255);
		tmpUUID[9] = (byte)(getCheckSum % 255);
		for (int i = 0; i < aLength; i++)
			getUUID += convertByteToHex(tmpUUID[i]);

		return getUUID;
	}

	/**
	 * Prints one byte as two lowercase hex digits, high nibble first. The byte is sign-extended
	 * before the shift, and the & 0x0F mask keeps only the wanted nibble: -21 (0xEB) gives "e" and
	 * then "b".
	 */
	private static String convertByteToHex(byte data) {
		StringBuffer buf = new StringBuffer();
		buf.append(toHexChar((data >>> 4) & 0x0F));
		buf.append(toHexChar(data & 0x0F));
		return buf.toString();
	}

	/**
	 * Maps 0 to 9 to the characters '0' to '9' and 10 to 15 to 'a' to 'f'. The only caller passes
	 * masked nibbles, so no other values arrive.
	 */
	private static char toHexChar(int i) {
		if ((0 <= i) && (i <= 9))
			return (char) ('0' + i);
		else
			return (char) ('a' + (i - 10));
	}

	/**
	 * Orders the recognition kernel IDs for the current locale: the ID from
	 * getLocalLanguageKernelID comes first when it has its own case, and the rest follow in a
	 * fixed preference. Every case lists the 26 IDs 0 to 25 once each. Local IDs without a case,
	 * such as 3, 8, 11 or 25, use the default list, which starts with 3. For Swedish, 11 falls to
	 * the default and sits near the end.
	 */
	public static ArrayList<Byte> getRecognitionLanguageKernelIDsFromAppVersion(Context aContext) {
		ArrayList<Byte> outputIDs = new ArrayList<Byte>();

		int localKernelID = CardModelManager.getLocalLanguageKernelID(aContext);

		switch (localKernelID) {
			case 0:
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			// Differs from case 0 only in its first three entries: 2, 0, 1 instead of 0, 1, 2.
			case 2:
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			// Cases 4, 5, 6, 7, 12 and 19 each begin with their own ID and then follow the default
			// order with that ID taken out.
			case 4:
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			case 5:
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			case 6:
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			case 7:
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			case 12:
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			// Cases 15 and 16 put their own ID first, then 3 and the three IDs 0, 1, 2, then the
			// other East Asian ID, then the same tail as case 0.
			case 15:
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			case 16:
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			case 19:
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
			// Used for every local ID without a case of its own. It starts with 3, which
			// getLocalLanguageKernelID also returns for unlisted languages.
			default:
				outputIDs.add((byte) 3);
				outputIDs.add((byte) 5);
				outputIDs.add((byte) 4);
				outputIDs.add((byte) 6);
				outputIDs.add((byte) 7);
				outputIDs.add((byte) 22);
				outputIDs.add((byte) 19);
				outputIDs.add((byte) 21);
				outputIDs.add((byte) 12);
				outputIDs.add((byte) 0);
				outputIDs.add((byte) 1);
				outputIDs.add((byte) 2);
				outputIDs.add((byte) 15);
				outputIDs.add((byte) 16);
				outputIDs.add((byte) 10);
				outputIDs.add((byte) 9);
				outputIDs.add((byte) 23);
				outputIDs.add((byte) 24);
				outputIDs.add((byte) 14);
				outputIDs.add((byte) 13);
				outputIDs.add((byte) 17);
				outputIDs.add((byte) 18);
				outputIDs.add((byte) 20);
				outputIDs.add((byte) 11);
				outputIDs.add((byte) 8);
				outputIDs.add((byte) 25);
				break;
		}

		return outputIDs;
	}

	/**
	 * Maps each kernel ID to its language-name string resource in the same order. An ID with no
	 * resource becomes a 0 entry instead of being skipped, so the output is always the same size
	 * as the input.
	 */
	public static ArrayList<Integer> getRecognitionLanguageResIDsFromLanguageKernelIDs(ArrayList<Byte> aKernelIDs) {
		ArrayList<Integer> outputResIDs = new ArrayList<Integer>();

		for (byte tmpID : aKernelIDs)
			outputResIDs.add(getResIDFromKernelID(tmpID));

		return outputResIDs;
	}

	/**
	 * The Byte parameter is unboxed for the switch, so a null argument throws
	 * NullPointerException. Each ID from 0 to 25 has a string, and any other value returns 0.
	 */
	public static int getResIDFromKernelID(Byte aKernelID) {
		int outputResID = 0;

		switch (aKernelID) {
			case 3:
				outputResID = R.string.Lang_EN;
				break;
			case 2:
				outputResID = R.string.Lang_GB;
				break;
			case 0:
				outputResID = R.string.Lang_B5;
				break;
			case 1:
				outputResID = R.string.Lang_HK;
				break;
			case 15:
				outputResID = R.string.Lang_JP;
				break;
			case 16:
				outputResID = R.string.Lang_KS;
				break;
			case 4:
				outputResID = R.string.Lang_DE;
				break;
			case 5:
				outputResID = R.string.Lang_FR;
				break;
			case 6:
				outputResID = R.string.Lang_IT;
				break;
			case 7:
				outputResID = R.string.Lang_ES;
				break;
			case 19:
				outputResID = R.string.Lang_PT;
				break;
			case 12:
				outputResID = R.string.Lang_NL;
				break;
			case 14:
				outputResID = R.string.Lang_RU;
				break;
			case 13:
				outputResID = R.string.Lang_TR;
				break;
			case 11:
				outputResID = R.string.Lang_SE;
				break;
			case 8:
				outputResID = R.string.Lang_NO;
				break;
			case 17:
				outputResID = R.string.Lang_DK;
				break;
			case 18:
				outputResID = R.string.Lang_FI;
				break;
			case 22:
				outputResID = R.string.Lang_MX;
				break;
			case 21:
				outputResID = R.string.Lang_BR;
				break;
			case 20:
				outputResID = R.string.Lang_GR;
				break;
			case 9:
				outputResID = R.string.Lang_HU;
				break;
			case 10:
				outputResID = R.string.Lang_PL;
				break;
			case 23:
				outputResID = R.string.Lang_CZ;
				break;
			case 24:
				outputResID = R.string.Lang_SK;
				break;
			case 25:
				outputResID = R.string.Lang_AR;
				break;
		}

		return outputResID;
	}

	/**
	 * Get local kernel language ID
	 *
	 * @return the kernel language ID matching the current locale
	 */
	public static int getLocalLanguageKernelID(Context aContext) {
		// Reads the language and country from the Context's resource configuration, whereas
		// getSystemLanguageID uses Locale.getDefault(), so the two can disagree. Chinese maps to 2
		// only for the PRC country code, and to 0 for any other country, such as zh-TW or zh-HK.
		// Ukrainian ("uk") and every unlisted language fall back to 3. For example, "sv" gives 11
		// and "pt" gives 19.
		int langID;

		String systemLanguageCountry = aContext.getResources().getConfiguration().locale.getCountry();
		String systemLanguage = aContext.getResources().getConfiguration().locale.getLanguage();

		if (systemLanguage.compareToIgnoreCase (Locale.CHINESE.getLanguage()) == 0) {
			if (systemLanguageCountry.compareToIgnoreCase(Locale.PRC.getCountry()) == 0)
				langID = 2;
			else
				langID = 0;
		} else if (systemLanguage.compareToIgnoreCase(Locale.ENGLISH.getLanguage()) == 0) {
			langID = 3;
		} else if (systemLanguage.compareToIgnoreCase(Locale.FRENCH.getLanguage()) == 0) {
			langID = 5;
		} else if (systemLanguage.compareToIgnoreCase(Locale.GERMAN.getLanguage()) == 0) {
			langID = 4;
		} else if (systemLanguage.compareToIgnoreCase(Locale.JAPANESE.getLanguage()) == 0) {
			langID = 15;
		} else if (systemLanguage.compareToIgnoreCase(Locale.KOREAN.getLanguage()) == 0) {
			langID = 16;
		} else if (systemLanguage.compareToIgnoreCase(Locale.ITALIAN.getLanguage()) == 0) {
			langID = 6;
		} else if (systemLanguage.compareToIgnoreCase("pt") == 0) {
			langID = 19;
		} else if (systemLanguage.compareToIgnoreCase("ru") == 0) {
			langID = 14;
		} else if (systemLanguage.compareToIgnoreCase("es") == 0) {
			langID = 7;
		} else if (systemLanguage.compareToIgnoreCase("sv") == 0) {
			langID = 11;
		} else if (systemLanguage.compareToIgnoreCase("nl") == 0) {
			langID = 12;
		} else if (systemLanguage.compareToIgnoreCase("da") == 0) {
			langID = 17;
		} else if (systemLanguage.compareToIgnoreCase("fi") == 0) {
			langID = 18;
		} else if (systemLanguage.compareToIgnoreCase("no") == 0) {
			langID = 8;
		} else if (systemLanguage.compareToIgnoreCase("pl") == 0) {
			langID = 10;
		} else if (systemLanguage.compareToIgnoreCase("tr") == 0) {
			langID = 13;
		} else if (systemLanguage.compareToIgnoreCase("uk") == 0) {
			langID = 3;
		} else if (systemLanguage.compareToIgnoreCase("ar") == 0) {
			langID = 25;
		} else {
			langID = 3;
		}

		return langID;
	}

	/**
	 * Picks the localized country-name array for a kernel ID. IDs 0 and 1 share one table, and 25
	 * and every unlisted ID use the US table. The returned list must stay index-parallel to
	 * ADDRESS_COUNTRY_CODE_TABLE, because getCountryNameByCode reads it with an index found in the
	 * code table.
	 */
	private static ArrayList<String> getAllCountryNameTable(Context aContext, int aKernelID) {
		ArrayList<String> countryNameTable = new ArrayList<String>();

		switch (aKernelID) {
			case 0:
			case 1:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.TRADITIONAL_CHINESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 2:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.SIMPLIFIED_CHINESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 4:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.GERMAN_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 5:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.FRANCE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 6:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.ITALY_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 7:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.SPANISH_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 12:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.DUTCH_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 15:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.JAPANESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 16:
				Collections.addAll(countryNameTable,
					aContext.getResources().getStringArray(R.array.KOREAN_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 19:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.PORTUGUESE_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			case 25:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE));
				break;
			default:
				Collections.addAll(countryNameTable,
						aContext.getResources().getStringArray(R.array.UNITED_STATES_ADDRESS_COUNTRY_STRING_TABLE));
		}

		return countryNameTable;
	}

	/**
	 * Matching in getCountryNameByCode only succeeds for lowercase entries in this table, because
	 * the input code is lowercased before indexOf.
	 */
	private static ArrayList<String> getAllCountryCodeTable(Context aContext) {
		ArrayList<String> countryCodeTable = new ArrayList<String>();

		Collections.addAll(countryCodeTable,
				aContext.getResources().getStringArray(R.array.ADDRESS_COUNTRY_CODE_TABLE));

		return countryCodeTable;
	}

	/**
	 * A negative aKernelID means the locale's kernel ID is used. The index found in the code table
	 * selects the name, so "TW" found at position k returns name-table entry k. An unknown code,
	 * an index past the end of the name table, or an invalid code all return entry 0 of the name
	 * table.
	 */
	public static String getCountryNameByCode(Context aContext, String aCountryCode, int aKernelID) {
		String countryName = null;
		ArrayList<String> countryNameTable;
		ArrayList<String> countryCodeTable;
		int tmpIndex;

		if (aKernelID<0)
			aKernelID = CardModelManager.getLocalLanguageKernelID(aContext);

		countryNameTable = getAllCountryNameTable(aContext, aKernelID);
		countryCodeTable = getAllCountryCodeTable(aContext);

		// Null comes back only when one of the resource tables is empty. In every other case some
		// name is returned, even for an unmatched code.
		if (countryNameTable==null || countryNameTable.size()==0 || countryCodeTable==null || countryCodeTable.size()==0 )
			return countryName;

		tmpIndex = 0;
		if (StringUtil.isValid(aCountryCode)) {
			// Lowercasing with Locale.US keeps the result the same on devices whose locale has
			// special case rules, such as Turkish dotted and dotless i.
			tmpIndex = countryCodeTable.indexOf(aCountryCode.toLowerCase(Locale.US));
			if (tmpIndex==-1 || tmpIndex>=countryNameTable.size())
				tmpIndex = 0;
		}

		countryName = countryNameTable.get(tmpIndex);

		return countryName;
	}

	public static short getSystemLanguageID() {
		// Returns a 16-bit language identifier from the JVM default locale, comparing the language
		// code without regard to case. Unmatched languages keep the starting value 0x0409, which
		// is also what the English branch sets. Chinese and Portuguese also check the country.
		// zh-CN, zh-TW or zh-HK, and other Chinese each give a different value, and pt-BR differs
		// from every other Portuguese.
		int resultLangID = 0x0409;
		String aLangString = Locale.getDefault().getLanguage();
		String aLocaleCountry = Locale.getDefault().getCountry();

		if (aLangString.compareToIgnoreCase("AF")==0) resultLangID = 0x0436;		// Afrikaans
		else if (aLangString.compareToIgnoreCase("SQ")==0) resultLangID = 0x041C;	// Albanian
		else if (aLangString.compareToIgnoreCase("AR")==0) resultLangID = 0x0401;	// Arabic
		else if (aLangString.compareToIgnoreCase("HY")==0) resultLangID = 0x042B;	// Armenian
		else if (aLangString.compareToIgnoreCase("AZ")==0) resultLangID = 0x042C;	// Azeri (Latin)
		else if (aLangString.compareToIgnoreCase("EU")==0) resultLangID = 0x042D;	// Basque
		else if (aLangString.compareToIgnoreCase("BE")==0) resultLangID = 0x0423;	// Belarusian
		else if (aLangString.compareToIgnoreCase("BG")==0) resultLangID = 0x0402;	// Bulgarian
		else if (aLangString.compareToIgnoreCase("CA")==0) resultLangID = 0x0403;	// Catalan
		else if (aLangString.compareToIgnoreCase("ZH")==0) {						// Chinese
			if (aLocaleCountry.compareToIgnoreCase("CN")==0)
				resultLangID = 0x0804;
			else if (aLocaleCountry.compareToIgnoreCase("TW")==0 || aLocaleCountry.compareToIgnoreCase("HK")==0)
				resultLangID = 0x0404;
			else
				resultLangID = 0x0004;
		} else if (aLangString.compareToIgnoreCase("HR")==0) resultLangID = 0x041A;	// Croatian
		else if (aLangString.compareToIgnoreCase("CS")==0) resultLangID = 0x0405;	// Czech
		else if (aLangString.compareToIgnoreCase("DA")==0) resultLangID = 0x0406;	// Danish
		else if (aLangString.compareToIgnoreCase("NL")==0) resultLangID = 0x0413;	// Dutch
		else if (aLangString.compareToIgnoreCase("EN")==0) resultLangID = 0x0409;	// English
		else if (aLangString.compareToIgnoreCase("ET")==0) resultLangID = 0x0425;	// Estonian
		else if (aLangString.compareToIgnoreCase("FO")==0) resultLangID = 0x0438;	// Faeroese
		else if (aLangString.compareToIgnoreCase("FA")==0) resultLangID = 0x0429;	// Farsi
		else if (aLangString.compareToIgnoreCase("FI")==0) resultLangID = 0x040B;	// Finnish
		else if (aLangString.compareToIgnoreCase("FR")==0) resultLangID = 0x040C;	// French
		else if (aLangString.compareToIgnoreCase("KA")==0) resultLangID = 0x0437;	// Georgian
		else if (aLangString.compareToIgnoreCase("DE")==0) resultLangID = 0x0407;	// German
		else if (aLangString.compareToIgnoreCase("EL")==0) resultLangID = 0x0408;	// Greek
		else if (aLangString.compareToIgnoreCase("IW")==0) resultLangID = 0x040D;	// Hebrew
		else if (aLangString.compareToIgnoreCase("HI")==0) resultLangID = 0x0439;	// Hindi
		else if (aLangString.compareToIgnoreCase("HU")==0) resultLangID = 0x040E;	// Hungarian
		else if (aLangString.compareToIgnoreCase("IS")==0) resultLangID = 0x040F;	// Icelandic
		else if (aLangString.compareToIgnoreCase("IN")==0) resultLangID = 0x0421;	// Indonesian
		else if (aLangString.compareToIgnoreCase("IT")==0) resultLangID = 0x0410;	// Italian
		else if (aLangString.compareToIgnoreCase("JA")==0) resultLangID = 0x0411;	// Japanese
		else if (aLangString.compareToIgnoreCase("KK")==0) resultLangID = 0x043F;	// Kazakh
		else if (aLangString.compareToIgnoreCase("KY")==0) resultLangID = 0x0457;	// Kyrgyz
		else if (aLangString.compareToIgnoreCase("KO")==0) resultLangID = 0x0412;	// Korean
		else if (aLangString.compareToIgnoreCase("LV")==0) resultLangID = 0x0426;	// Latvian
		else if (aLangString.compareToIgnoreCase("LT")==0) resultLangID = 0x0427;	// Lithuanian
		else if (aLangString.compareToIgnoreCase("MK")==0) resultLangID = 0x042F;	// FYRO Macedonian
		else if (aLangString.compareToIgnoreCase("ML")==0) resultLangID = 0x043E;	// Malayalam
		else if (aLangString.compareToIgnoreCase("MR")==0) resultLangID = 0x044E;	// Marathi
		else if (aLangString.compareToIgnoreCase("NO")==0) resultLangID = 0x0414;	// Norwegian
		else if (aLangString.compareToIgnoreCase("PL")==0) resultLangID = 0x0415;	// Polish
		else if (aLangString.compareToIgnoreCase("PT")==0) {						// Portuguese
			if (aLocaleCountry.compareToIgnoreCase("BR")==0)
				resultLangID = 0x0416;
			else
				resultLangID = 0x0816;
		} else if (aLangString.compareToIgnoreCase("RO")==0) resultLangID = 0x0418;	// Romanian
		else if (aLangString.compareToIgnoreCase("RU")==0) resultLangID = 0x0419;	// Russian
		else if (aLangString.compareToIgnoreCase("SA")==0) resultLangID = 0x044F;	// Sanskrit
		else if (aLangString.compareToIgnoreCase("SR")==0) resultLangID = 0x081A;	// Serbian (Latin)
		else if (aLangString.compareToIgnoreCase("SK")==0) resultLangID = 0x041B;	// Slovak
		else if (aLangString.compareToIgnoreCase("SL")==0) resultLangID = 0x0424;	// Slovenian
		else if (aLangString.compareToIgnoreCase("ES")==0) resultLangID = 0x040A;	// Spanish
		else if (aLangString.compareToIgnoreCase("SW")==0) resultLangID = 0x0441;	// Swahili
		else if (aLangString.compareToIgnoreCase("SV")==0) resultLangID = 0x041D;	// Swedish
		else if (aLangString.compareToIgnoreCase("TA")==0) resultLangID = 0x0449;	// Tamil
		else if (aLangString.compareToIgnoreCase("TT")==0) resultLangID = 0x0444;	// Tatar
		else if (aLangString.compareToIgnoreCase("TH")==0) resultLangID = 0x041E;	// Thai
		else if (aLangString.compareToIgnoreCase("TR")==0) resultLangID = 0x041F;	// Turkish
		else if (aLangString.compareToIgnoreCase("UK")==0) resultLangID = 0x0422;	// Ukrainian
		else if (aLangString.compareToIgnoreCase("UR")==0) resultLangID = 0x0420;	// Urdu
		else if (aLangString.compareToIgnoreCase("UZ")==0) resultLangID = 0x0443;	// Uzbek (Latin)
		else if (aLangString.compareToIgnoreCase("VI")==0) resultLangID = 0x042A;	// Vietnamese

		return (short)resultLangID;
	}

	/**
	 * Prepares the address parts for the native format detector. Each part is trimmed and passed
	 * as a char array, or as null when invalid. The country is the exception: when it is missing,
	 * a 128-character zeroed array is passed instead. aFormatID, aRecogLangID and aSystemLangID
	 * pass straight through, and the callers shown here pass -1 when a format or recognition
	 * language is unknown.
	 */
	public static int getAddressFormatID(String aStreet, String aCity, String aState, String aZipCode, String aCountry,
								String aCountryCode, int aFormatID, int aRecogLangID, int aSystemLangID) {
		char[] getStreetPtr;
		char[] getCityPtr;
		char[] getStatePtr;
		char[] getZipPtr;
		char[] getCountryPtr;
		char[] getCountryCodePtr;
		char[] countryEmpty = new char[128];
		int getFormatID;

		if (StringUtil.isValid(aStreet))
			getStreetPtr = aStreet.trim().toCharArray();
		else
			getStreetPtr = null;

		if (StringUtil.isValid(aCity))
			getCityPtr = aCity.trim().toCharArray();
		else
			getCityPtr = null;

		if (StringUtil.isValid(aState))
			getStatePtr = aState.trim().toCharArray();
		else
			getStatePtr = null;

		if (StringUtil.isValid(aZipCode))
			getZipPtr = aZipCode.trim().toCharArray();
		else
			getZipPtr = null;

		Arrays.fill(countryEmpty, (char)0x0000);

		if (StringUtil.isValid(aCountry))
			getCountryPtr = aCountry.trim().toCharArray();
		else
			getCountryPtr = countryEmpty;

		// Only the first two characters of the code are sent, with a NUL terminator, so "USA" goes
		// out as 'U', 'S', NUL. A code shorter than two characters is sent as null.
		if (StringUtil.isValid(aCountryCode) && aCountryCode.length() >= 2) {
			getCountryCodePtr = new char[3];
			getCountryCodePtr[0] = aCountryCode.charAt(0);
			getCountryCodePtr[1] = aCountryCode.charAt(1);
			getCountryCodePtr[2] = 0x0000;
		} else
			getCountryCodePtr = null;

		getFormatID = JNISDK_ADDR.AddressFormatID(getStreetPtr, getCityPtr, getStatePtr, getZipPtr, getCountryPtr,
				aFormatID, getCountryCodePtr, aRecogLangID, aSystemLangID);

		return getFormatID;
	}

	/**
	 * Get and combine full address to display
	 *
	 * @param aStreet
	 * @param aCity
	 * @param aState
	 * @param aZip
	 * @param aCountry
	 * @param aCountryCode
	 * @param aAddressFormat
	 * @param aIsShowCountry
	 * @return the combined full address
	 */
	public static String getCombinedFullAddress(String aStreet, String aCity, String aState, String aZip, String aCountry, String aCountryCode,
									   int aAddressFormat, boolean aIsShowCountry) {
		// When aAddressFormat is -1, the format is detected with an unknown recognition language
		// and the system language ID. Otherwise the given ID is used as is. Hiding the country
		// changes only the country array handed to FullAddress; the format and the other parts
		// stay the same.
		String combinedFullAddress;
		char[] getStreetPtr;
		char[] getCityPtr;
		char[] getStatePtr;
		char[] getZipPtr;
		char[] getCountryPtr;
		char[] getFullAddressArray;
		int fullAddressArraySize;
		int formatID;

		if (aAddressFormat==-1)
			formatID = CardModelManager.getAddressFormatID(aStreet, aCity, aState, aZip, aCountry, aCountryCode,
					aAddressFormat, -1, CardModelManager.getSystemLanguageID());
		else
			formatID = aAddressFormat;

		// The output buffer gets 16 spare characters plus the trimmed length of every valid part,
		// counting the country even when it will be hidden. For street "1 Main St" and city
		// "Springfield" alone, that is 16 + 9 + 11 = 36 characters.
		fullAddressArraySize = 16;
		getStreetPtr = null;
		getCityPtr = null;
		getStatePtr = null;
		getZipPtr = null;
		getCountryPtr = null;
		if (StringUtil.isValid(aStreet)) {
			fullAddressArraySize += aStreet.trim().length();
			getStreetPtr = aStreet.trim().toCharArray();
		}
		if (StringUtil.isValid(aCity)) {
			fullAddressArraySize += aCity.trim().length();
			getCityPtr = aCity.trim().toCharArray();
		}
		if (StringUtil.isValid(aState)) {
			fullAddressArraySize += aState.trim().length();
			getStatePtr = aState.trim().toCharArray();
		}
		if (StringUtil.isValid(aZip)) {
			fullAddressArraySize += aZip.trim().length();
			getZipPtr = aZip.trim().toCharArray();
		}
		if (StringUtil.isValid(aCountry)) {
			fullAddressArraySize += aCountry.trim().length();
			getCountryPtr = aCountry.trim().toCharArray();
		}

		getFullAddressArray = new char[fullAddressArraySize];

		if (aIsShowCountry)
			JNISDK_ADDR.FullAddress(getStreetPtr, getCityPtr, getStatePtr, getZipPtr, getCountryPtr,
					formatID, getFullAddressArray);
		else {
			char[] getCountryNullPtr = "".toCharArray();
			JNISDK_ADDR.FullAddress(getStreetPtr, getCityPtr, getStatePtr, getZipPtr, getCountryNullPtr,
					formatID, getFullAddressArray);
		}

		// The native call writes into the fixed-size buffer. trim removes every character at or
		// below a space, so it strips the unused NUL padding as well as any surrounding
		// whitespace.
		combinedFullAddress = String.valueOf(getFullAddressArray).trim();

		return combinedFullAddress;
	}

	/**
	 * Get and combine full address to display
	 *
	 * @param aAddressFieldData address field data
	 * @return the combined full address
	 */
	public static String getCombinedFullAddress(String[] aAddressFieldData) {
		// Expects the address layout 0 street, 1 city, 2 state, 3 zip, 4 country, 5 country code,
		// so the array needs at least eight entries; index 6 is not read. A stored format must
		// parse as an integer, or Integer.valueOf throws NumberFormatException. The country is
		// always shown.
		String   combinedFullAddress = "";
		String[] getAddressFieldData = aAddressFieldData;

		String   getStreetString;
		String   getCityString;
		String   getStateString;
		String   getZipString;
		String   getCountryString;
		String   getCountryCodeString;
		int      getAddressFormat;

		getStreetString = getAddressFieldData[0];
		getCityString = getAddressFieldData[1];
		getStateString = getAddressFieldData[2];
		getZipString = getAddressFieldData[3];
		getCountryString = getAddressFieldData[4];
		getCountryCodeString = getAddressFieldData[5];

		// Index 7 holds the stored address format ID
		if (StringUtil.isValid(getAddressFieldData[7]))
			getAddressFormat = Integer.valueOf(getAddressFieldData[7].trim());
		else
			getAddressFormat = CardModelManager.getAddressFormatID(getStreetString, getCityString, getStateString,
					getZipString, getCountryString, getCountryCodeString, -1, -1,
					CardModelManager.getSystemLanguageID());

		combinedFullAddress = CardModelManager.getCombinedFullAddress(getStreetString, getCityString,
				getStateString, getZipString, getCountryString, getCountryCodeString, getAddressFormat, true);

		return combinedFullAddress;
	}

	/**
	 * Normalize address for Google's Map API for searching the corresponding address
	 *
	 * @param aStreet
	 * @param aCity
	 * @param aState
	 * @param aZipCode
	 * @param aCountryCode
	 * @return the normalized address, or an empty string on failure
	 */
	public static String getMapSearchableAddress(String aStreet, String aCity, String aState,
												 String aZipCode, String aCountryCode) {
		// Unlike the display formatter, this does not trim the parts, and only null or zero length
		// counts as missing. Parts are sent as they are, except the zip for Taiwan, which may be
		// shortened.
		int lengthOfAddressString = 0;

		char[] charArrayStreet = null;
		if (aStreet != null && aStreet.length() > 0) {
			lengthOfAddressString += aStreet.length();
			charArrayStreet = aStreet.toCharArray();
		}

		char[] charArrayCity = null;
		if (aCity != null && aCity.length() > 0) {
			lengthOfAddressString += aCity.length();
			charArrayCity = aCity.toCharArray();
		}

		char[] charArrayState = null;
		if (aState != null && aState.length() > 0) {
			lengthOfAddressString += aState.length();
			charArrayState = aState.toCharArray();
		}

		char[] charArrayZip = null;
		if (aZipCode != null && aZipCode.length() > 0) {
			String zipString = aZipCode;
			// For "TW" in any case, only the first three characters of the zip are kept, so
			// "10617" becomes "106". Other countries keep the whole zip.
			if (aCountryCode !=null && aCountryCode.equalsIgnoreCase("TW") && aZipCode.length() > 3) {
				zipString = aZipCode.substring(0,3);
			}
			lengthOfAddressString += zipString.length();
			charArrayZip = zipString.toCharArray();
		}

		// The country-code array stays three NUL characters when the code is null or shorter than
		// two characters; otherwise it holds the first two characters and a terminator.
		char[] charArrayCountryCode = new char[3];
		if (aCountryCode != null && aCountryCode.length() >= 2) {
			charArrayCountryCode[0] = aCountryCode.charAt(0);
			charArrayCountryCode[1] = aCountryCode.charAt(1);
			charArrayCountryCode[2] = '\0';
		}

		// The output buffer is twice the summed part lengths, so, for example, parts totalling 30
		// characters give a 60-character buffer. If every part is missing, the buffer has length
		// zero.
		char[] charArrayAddress = new char[lengthOfAddressString * 2];

		int rtn = JNISDK_ADDR.GoogleMapAddress(charArrayStreet, charArrayCity, charArrayState, charArrayZip, charArrayCountryCode, charArrayAddress);

		String normalizedAddressString = "";
		// A negative native return gives "". On success, trim removes the NUL padding left after
		// the written address.
		if (rtn >= 0) {
			normalizedAddressString = String.valueOf(charArrayAddress).trim();
		}

		return normalizedAddressString;
	}

	/**
	 * Get the map searchable address from address field data
	 *
	 * @param aAddressFieldData address field data
	 * @return the normalized address, or an empty string on failure
	 */
	public static String getMapSearchableAddress(String[] aAddressFieldData) {
		// Index 4, the country name, is not passed; the native call gets the country code from
		// index 5 instead. The array needs at least six entries.
		return CardModelManager.getMapSearchableAddress(
				aAddressFieldData[0],
				aAddressFieldData[1],
				aAddressFieldData[2],
				aAddressFieldData[3],
				aAddressFieldData[5]
		);
	}

	/**
	 * Add the favorite group into the group list.
	 *
	 * @param aGroups
	 */
	public static void addFavorite(ArrayList<GroupModel> aGroups) {
		// Group ID 2 marks favorites, matching the value that isFavorite and removeFavorite test.
		// No check is made for an existing favorite, so two calls add two entries. A null list is
		// ignored.
		if (aGroups != null) {
			GroupModel favoriteGroup = new GroupModel();
			favoriteGroup.mID = 2;
			aGroups.add(favoriteGroup);
		}
	}

	/**
	 * Remove the favorite group from the group list.
	 *
	 * @param aGroups
	 */
	public static void removeFavorite(ArrayList<GroupModel> aGroups) {
		// Removes only the first group with ID 2. index counts loop steps, and the loop breaks on
		// the match, so index is the match's position. Removing after the loop avoids the
		// ConcurrentModificationException that removing inside the for-each would raise.
		if (aGroups != null) {
			boolean isExist = false;
			int index = -1;
			for (GroupModel group : aGroups) {
				index++;
				if (group.mID == 2) {
					isExist = true;
					break;
				}
			}

			if (isExist) {
				aGroups.remove(index);
			}
		}
	}

	/**
	 * If the group list includes the favorite group, must return true.
	 *
	 * @param aGroups
	 * @return whether the favorite group is included
	 */
	public static boolean isFavorite(ArrayList<GroupModel> aGroups) {
		// Returns true at the first group with ID 2; a null or empty list gives false.
		if (aGroups != null) {
			for (GroupModel group : aGroups) {
				if (group.mID == 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If the group list includes the unverified group, must return true.
	 *
	 * @param aGroups
	 * @return whether the unverified group is included
	 */
	public static boolean isUnverified(ArrayList<GroupModel> aGroups) {
		// ID 3 plays the same role for the unverified group as ID 2 does for favorites.
		if (aGroups != null) {
			for (GroupModel group : aGroups) {
				if (group.mID == 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Loads the front and rear image bytes into aCardModel.mImage, which must be non-null, from
	 * paths built from the card ID. The return value is false in every case, even after a
	 * successful load, so it carries no result.
	 */
	public static boolean setCardImageInfo(CardModel aCardModel) {
		// Set Card Image
		if (aCardModel!=null) {
			aCardModel.mImage.mFrontImageBytes = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(aCardModel.mID, true));
			aCardModel.mImage.mRearImageBytes = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(aCardModel.mID, false));
		}
		return false;
	}

	/**
	 * A card is not empty when its profile image file or its front card image file exists.
	 * Otherwise every bucket is scanned using the type from getFieldTypeByNormalizedFieldsOrdinal,
	 * so aFieldsList must follow the createNormalizedFields order. The first non-empty field ends
	 * both loops. An empty list, or buckets that hold only types 102 and 103, count as empty.
	 */
	public static boolean isEmptyCard(String aCardID, ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		boolean isEmpty = true;

		if ( FileUtil.isFileExists(ImageManager.getProfileImagePath(aCardID))
				|| FileUtil.isFileExists(ImageManager.getCardImagePath(aCardID, true)) ) {
			isEmpty = false;
		} else {
			for (int i=0; i<aFieldsList.size(); i++) {
				ArrayList<CardFieldModel> fields = aFieldsList.get(i);
				int fieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);

				for (CardFieldModel field : fields) {
					if (isEmptyField(fieldsType, field) == false) {
						isEmpty = false;
						break;
					}
				}

				if (!isEmpty)
					break;
			}
		}
		return isEmpty;
	}

	/**
	 * Runs the same scan as isEmptyCard, except that a profile image alone does not make the card
	 * non-empty; only the front card image or a non-empty field does.
	 */
	public static boolean isEmptyCardText(String aCardID, ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		boolean isEmpty = true;

		if ( FileUtil.isFileExists(ImageManager.getCardImagePath(aCardID, true)) ) {
			isEmpty = false;
		} else {
			for (int i=0; i<aFieldsList.size(); i++) {
				ArrayList<CardFieldModel> fields = aFieldsList.get(i);
				int fieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);

				for (CardFieldModel field : fields) {
					if (isEmptyField(fieldsType, field) == false) {
						isEmpty = false;
						break;
					}
				}

				if (!isEmpty)
					break;
			}
		}
		return isEmpty;
	}

	/**
	 * Decides emptiness per type, using the parts that carry content: name parts 0 to 5 and 7,
	 * company parts 1, 2, 4 and 6, address parts 0 to 4 (the country code at 5 is ignored), and
	 * mValue for single-value types. Type 101 is never empty, and 102 and 103 always are. A type
	 * with no case, such as 12, or the 0 from an unknown ordinal, returns false, meaning not
	 * empty.
	 */
	private static boolean isEmptyField (int aFieldsType, CardFieldModel aField) {
		boolean isEmpty = false;

		switch (aFieldsType) {
			case 1:
				// Empty field condition for name
				if (!StringUtil.isValid(aField.mData[1]) && !StringUtil.isValid(aField.mData[2])
						&& !StringUtil.isValid(aField.mData[3]) && !StringUtil.isValid(aField.mData[0])
						&& !StringUtil.isValid(aField.mData[4]) && !StringUtil.isValid(aField.mData[5])
						&& !StringUtil.isValid(aField.mData[7])) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
				break;
			case 100:
				// Empty field condition for organization
				if (!StringUtil.isValid(aField.mData[2]) && !StringUtil.isValid(aField.mData[6])
						&& !StringUtil.isValid(aField.mData[1]) && !StringUtil.isValid(aField.mData[4])) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
				break;
			case 3:
				// Empty field condition for address
				if (!StringUtil.isValid(aField.mData[0]) && !StringUtil.isValid(aField.mData[1])
						&& !StringUtil.isValid(aField.mData[2]) && !StringUtil.isValid(aField.mData[4])
						&& !StringUtil.isValid(aField.mData[3])) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 14:
			case 105:
			case 104:
				// Empty field condition for phone/email/website/social/date/companynum/nickname/birthday
				if (!StringUtil.isValid(aField.mValue)) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
				break;
			case 11:
				// Empty field condition for note
				if (!StringUtil.isNotEmpty(aField.mValue)) {
					isEmpty = true;
				} else {
					isEmpty = false;
				}
				break;
			case 101:
				isEmpty = false;
				break;
			case 102:
			case 103:
				isEmpty = true;
				break;
		}
		return isEmpty;
	}

	/**
	 * Filter the corrupted fields which might be empty or duplicated
	 *
	 * @param aFieldsList
	 */
	public static void filterEmptyOrDuplicateFields(ArrayList<ArrayList<CardFieldModel>> aFieldsList) {
		// Rebuilds each bucket in place. A shallow clone keeps the original order, the bucket is
		// cleared, and each field is added back only if it is not empty and matches no field
		// already kept, so the first of a set of duplicates survives. Buckets of types 102 and 103
		// always end up empty. Types 12 and 101 have no duplicate rule, so all their fields are
		// kept.
		for (int i=0; i<aFieldsList.size(); i++) {
			ArrayList<CardFieldModel> fields = aFieldsList.get(i);
			int fieldsType = getFieldTypeByNormalizedFieldsOrdinal(i);

			ArrayList<CardFieldModel> onceFields = (ArrayList<CardFieldModel>)fields.clone();
			fields.clear();

			for (CardFieldModel onceField : onceFields) {
				boolean isDuplicateField = false;

				// Empty field condition
				isDuplicateField = isEmptyField(fieldsType, onceField);

				// Compares only against fields already kept, so a dropped empty field can never
				// suppress a later one. The flag is set on each comparison and the loop breaks on
				// the first match, so after the loop the flag tells whether any kept field
				// matched.
				if (!isDuplicateField) { // Duplicated field condition
					for (CardFieldModel field : fields) {
						switch (fieldsType) {
							case 1:
								// Names match only when all seven content parts match (0 to 5 and
								// 7). Subtype is not compared.
								if (StringUtil.isEqualString(onceField.mData[1], field.mData[1])
										&& StringUtil.isEqualString(onceField.mData[2], field.mData[2])
										&& StringUtil.isEqualString(onceField.mData[3], field.mData[3])
										&& StringUtil.isEqualString(onceField.mData[0], field.mData[0])
										&& StringUtil.isEqualString(onceField.mData[4], field.mData[4])
										&& StringUtil.isEqualString(onceField.mData[5], field.mData[5])
										&& StringUtil.isEqualString(onceField.mData[7], field.mData[7])) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 8:
								// Phone (6), email (7), web (8), instant message (9) and date (10)
								// fields are duplicates only when both the subtype and mValue
								// match. For example, "123" as 601 twice collapses to one field,
								// while "123" as 601 and as 603 are both kept.
								if (onceField.mSubtype==field.mSubtype && StringUtil.isEqualString(onceField.mValue, field.mValue)) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 9:
								if (onceField.mSubtype==field.mSubtype && StringUtil.isEqualString(onceField.mValue, field.mValue)) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 104:
							case 105:
							case 14:
							case 11:
								// These types compare mValue alone and ignore subtype, so two
								// notes with the same text collapse even if their subtypes differ.
								isDuplicateField = StringUtil.isEqualString(onceField.mValue, field.mValue);
								break;
							case 6:
								if (onceField.mSubtype==field.mSubtype && StringUtil.isEqualString(onceField.mValue, field.mValue)) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 7:
								if (onceField.mSubtype==field.mSubtype && StringUtil.isEqualString(onceField.mValue, field.mValue)) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 10:
								if (onceField.mSubtype==field.mSubtype && StringUtil.isEqualString(onceField.mValue, field.mValue)) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 3:
								// Addresses need the same subtype and the same street, city,
								// state, zip and country. The country code and format entries are
								// not compared.
								if (onceField.mSubtype==field.mSubtype
									&& StringUtil.isEqualString(onceField.mData[0], field.mData[0])
									&& StringUtil.isEqualString(onceField.mData[1], field.mData[1])
									&& StringUtil.isEqualString(onceField.mData[2], field.mData[2])
									&& StringUtil.isEqualString(onceField.mData[4], field.mData[4])
									&& StringUtil.isEqualString(onceField.mData[3], field.mData[3])) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
							case 100:
								// Companies compare parts 1, 2, 4 and 6 and ignore subtype, the
								// same parts isEmptyField checks.
								if (StringUtil.isEqualString(onceField.mData[2], field.mData[2])
										&& StringUtil.isEqualString(onceField.mData[1], field.mData[1])
										&& StringUtil.isEqualString(onceField.mData[6], field.mData[6])
										&& StringUtil.isEqualString(onceField.mData[4], field.mData[4])) {
									isDuplicateField = true;
								} else {
									isDuplicateField = false;
								}
								break;
						}

						if (isDuplicateField) {
							break;
						}
					}
				}

				if (isDuplicateField == false) {
					fields.add(onceField);
				}
			}
		}
	}


	/**
	 * Remove the text areas which were not confirmed by user.
	 *
	 * @param aContext
	 * @param aCardID
	 * @param aIsFront
	 */
	public static void removeRectFields(Context aContext, String aCardID, boolean aIsFront) {
		// Loads the stored card, then deletes from the batch store the rows of every field whose
		// mSource matches the chosen side: 1 for front and 2 for rear. Rows are keyed by the first
		// entry of mSyncData and, when present, of the department and job-title sync data.
		// queryCompletedCard must return a card, and each matching field must have at least one
		// mSyncData entry. The loaded model is not changed.
		CardModel cardModel = DBManager.mCard.queryCompletedCard(aContext, aCardID);

		for (int i=0; i<cardModel.mNormalizedFields.size(); i++) {
			ArrayList<CardFieldModel> fields = cardModel.mNormalizedFields.get(i);

			for (CardFieldModel onceField : fields) {
				if (aIsFront && onceField.mSource == 1) {
					DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mSyncData[0]);

					// The department and job-title sync arrays can be null or empty. Only their
					// first entry is used, and only when it exists.
					if (onceField.mDepartmentSyncData != null && onceField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mDepartmentSyncData[0]);
					}
					if (onceField.mJobTitleSyncData != null && onceField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mJobTitleSyncData[0]);
					}
				} else if (!aIsFront && onceField.mSource == 2) {
					DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mSyncData[0]);

					if (onceField.mDepartmentSyncData != null && onceField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mDepartmentSyncData[0]);
					}
					if (onceField.mJobTitleSyncData != null && onceField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mJobTitleSyncData[0]);
					}
				}
			}
		}
	}

	/**
	 * Remove the text areas which were not confirmed by user.
	 *
	 * @param aFieldsList
	 * @param aIsFront
	 */
	public static void removeRectFields(ArrayList<ArrayList<CardFieldModel>> aFieldsList, boolean aIsFront) {
		// Makes the same deletions as the Context overload, applied to the caller's bucket list.
		// It also sets the three rectangles of each matching field to null, so the in-memory
		// fields no longer refer to areas on that side. Fields from the other side, or with any
		// other source, are not touched.
		for (int i=0; i<aFieldsList.size(); i++) {
			ArrayList<CardFieldModel> fields = aFieldsList.get(i);

			for (CardFieldModel onceField : fields) {
				if (aIsFront && onceField.mSource == 1) {
					onceField.mRect = null;
					onceField.mDepartmentRect = null;
					onceField.mJobTitleRect = null;

					DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mSyncData[0]);

					if (onceField.mDepartmentSyncData != null && onceField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mDepartmentSyncData[0]);
					}
					if (onceField.mJobTitleSyncData != null && onceField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mJobTitleSyncData[0]);
					}
				} else if (!aIsFront && onceField.mSource == 2) {
					onceField.mRect = null;
					onceField.mDepartmentRect = null;
					onceField.mJobTitleRect = null;

					DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mSyncData[0]);

					if (onceField.mDepartmentSyncData != null && onceField.mDepartmentSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mDepartmentSyncData[0]);
					}
					if (onceField.mJobTitleSyncData != null && onceField.mJobTitleSyncData.length > 0) {
						DBManager.mBatch.deleteBatchCardField(onceField.mCardID, onceField.mJobTitleSyncData[0]);
					}
				}
			}
		}
	}

	public static String exportWCXFAndGetPath(Context aContext, ArrayList<String> aCardIDs, Handler aHandler) {
		String outputFilePath;
		String outputFileName;

		// The name is "android_" plus the current time in yyyyMMdd_HHmmss form, in the default
		// time zone. The path is built before WCXF_IO.exportWCXF runs and is returned without
		// checking the outcome of the export; aHandler is passed on to the exporter.
		String fileDate = DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault());

		outputFileName = "android_" + fileDate + ".wcxf";

		outputFilePath = FileManager.WCXF_PATH + outputFileName;

		WCXF_IO.exportWCXF(aContext, aCardIDs, false, aHandler, outputFilePath);
		return outputFilePath;
	}

	public static String exportWCXFAndGetPath(Context aContext, String aCardID, Handler aHandler) {
		// Wraps the single ID in a list, so single-card and batch exports share one naming and
		// export path. The XLSX and CSV single-card overloads do the same.
		ArrayList<String> cardIDs = new ArrayList<String>();
		cardIDs.add(aCardID);
		return exportWCXFAndGetPath(aContext, cardIDs, aHandler);
	}

	/**
	 * XLSX files go to FileManager.CSV_PATH, the same folder as CSV exports, with the same
	 * timestamp naming. The value 0 is passed as the third argument to Excel_IO.exportExcel.
	 */
	public static String exportXLSXAndGetPath(Context aContext, ArrayList<String> aCardIDs, Handler aHandler) {
		String outputFilePath;
		String outputFileName;

		String fileDate = DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault());

		outputFileName = "android_" + fileDate + ".xlsx";

		outputFilePath = FileManager.CSV_PATH + outputFileName;

		Excel_IO.exportExcel(aContext, aCardIDs, 0, aHandler, outputFilePath);
		return outputFilePath;
	}

	public static String exportXLSXAndGetPath(Context aContext, String aCardID, Handler aHandler) {
		ArrayList<String> cardIDs = new ArrayList<String>();
		cardIDs.add(aCardID);
		return exportXLSXAndGetPath(aContext, cardIDs, aHandler);
	}

	public static String exportCSVAndGetPath(Context aContext, ArrayList<String> aCardIDs, int aCSVFormat, Handler aHandler) {
		String outputFilePath;
		String outputFileName;

		String fileDate = DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault());

		outputFileName = "android_" + fileDate;

		// Format 0 adds "_Gmail" and format 4 adds "_Outlook" before ".csv". Other formats get no
		// suffix, so format 1 gives android_ plus the timestamp plus ".csv". aCSVFormat is also
		// passed on to CSV_IO.exportCSV.
		switch (aCSVFormat) {
			case 0:
				outputFileName += "_Gmail";
				break;
			case 4:
				outputFileName += "_Outlook";
				break;
		}

		outputFileName += ".csv";

		outputFilePath = FileManager.CSV_PATH + outputFileName;

		CSV_IO.exportCSV(aContext, aCardIDs, aCSVFormat, aHandler, outputFilePath);
		return outputFilePath;
	}

	public static String exportCSVAndGetPath(Context aContext, String aCardID, int aCSVFormat, Handler aHandler) {
		ArrayList<String> cardIDs = new ArrayList<String>();
		cardIDs.add(aCardID);
		return exportCSVAndGetPath(aContext, cardIDs, aCSVFormat, aHandler);
	}

	/**
	 * Exports only when queryCardExist(aCardID, 1) is true; otherwise it writes nothing and
	 * returns "". The file name is the timestamp, then the display name or the no-name string,
	 * then aIndex+1 padded to two digits, so display name "John Smith" with aIndex 0 gives a name
	 * ending "_John_Smith_01.vcf". aIndex 99 gives "_100".
	 */
	public static String exportVCardAndGetPath(Context aContext, String aCardID, int aIndex) {
		String outputFilePath = "";
		String outputFileName;
		CardModel cardModel;

		if (DBManager.mCard.queryCardExist(aCardID, 1)) {
			cardModel = DBManager.mCard.querySimpleCard(aContext, aCardID);

			String fileDate = DateTimeUtil.getCurrentDate("yyyyMMdd_HHmmss", TimeZone.getDefault());

			String tmpName = cardModel.mDisplayName;

			if (!StringUtil.isValid(tmpName))
				tmpName = aContext.getResources().getString(R.string.Com_NoName);

			// Spaces and path separators are replaced. An invalid display name is first swapped for the
			// Com_NoName string.
			tmpName = tmpName.replace(" ", "_").replace("/", "_").replace("\\", "_");

			outputFileName = fileDate + "_" + tmpName + String.format("_%02d", aIndex+1) + ".vcf";

			outputFilePath = FileManager.V_CARD_PATH + outputFileName;

			VCard_IO.exportVCard(aContext, aCardID, outputFilePath);
		}
		return outputFilePath;
	}

	/**
	 * True only for U+3131 to U+314E, the Hangul compatibility consonant letters.
	 * getPhoneticSection uses it to keep a supplied Korean initial unchanged.
	 */
	private static boolean isKoreanPhonetic(char aPhonetic) {
		if ( aPhonetic >= 0x3131 && aPhonetic <= 0x314E )
			return true;
		else
			return false;
	}

	/**
	 * Folds a kana to the plain hiragana of its cell: small, voiced and semi-voiced forms,
	 * full-width katakana and half-width katakana all map to it. So 'ガ' and 'ｶ' give 'か', 'ぱ'
	 * gives 'は', and 'っ' gives 'つ'. A character that appears in none of the lists, such as 'A' or
	 * a kanji, is returned unchanged.
	 */
	public static char getHiraganaIndex(char aPhonetic) {
		String tmpPhonetic = String.valueOf(aPhonetic);

		if ("ぁ|あ|ァ|ア|ｧ|ｱ".contains(tmpPhonetic))
			aPhonetic = 'あ';
		else if ("ぃ|い|ィ|イ|ｨ|ｲ".contains(tmpPhonetic))
			aPhonetic = 'い';
		else if ("ぅ|う|ゔ|ゥ|ウ|ｩ|ｳ".contains(tmpPhonetic))
			aPhonetic = 'う';
		else if ("ぇ|え|ェ|エ|ｪ|ｴ".contains(tmpPhonetic))
			aPhonetic = 'え';
		else if ("ぉ|お|ォ|オ|ｫ|ｵ".contains(tmpPhonetic))
			aPhonetic = 'お';
		else if ("か|が|カ|ガ|ｶ".contains(tmpPhonetic))
			aPhonetic = 'か';
		else if ("き|ぎ|キ|ギ|ｷ".contains(tmpPhonetic))
			aPhonetic = 'き';
		else if ("く|ぐ|ク|グ|ｸ".contains(tmpPhonetic))
			aPhonetic = 'く';
		else if ("け|げ|ケ|ゲ|ｹ".contains(tmpPhonetic))
			aPhonetic = 'け';
		else if ("こ|ご|コ|ゴ|ｺ".contains(tmpPhonetic))
			aPhonetic = 'こ';
		else if ("さ|ざ|サ|ザ|ｻ".contains(tmpPhonetic))
			aPhonetic = 'さ';
		else if ("し|じ|シ|ジ|ｼ".contains(tmpPhonetic))
			aPhonetic = 'し';
		else if ("す|ず|ス|ズ|ｽ".contains(tmpPhonetic))
			aPhonetic = 'す';
		else if ("せ|ぜ|セ|ゼ|ｾ".contains(tmpPhonetic))
			aPhonetic = 'せ';
		else if ("そ|ぞ|ソ|ゾ|ｿ".contains(tmpPhonetic))
			aPhonetic = 'そ';
		else if ("た|だ|タ|ダ|ﾀ".contains(tmpPhonetic))
			aPhonetic = 'た';
		else if ("ち|ぢ|チ|ヂ|ﾁ".contains(tmpPhonetic))
			aPhonetic = 'ち';
		else if ("っ|つ|づ|ッ|ツ|ヅ|ｯ|ﾂ".contains(tmpPhonetic))
			aPhonetic = 'つ';
		else if ("て|で|テ|デ|ﾃ".contains(tmpPhonetic))
			aPhonetic = 'て';
		else if ("と|ど|ト|ド|ﾄ".contains(tmpPhonetic))
			aPhonetic = 'と';
		else if ("な|ナ|ﾅ".contains(tmpPhonetic))
			aPhonetic = 'な';
		else if ("に|ニ|ﾆ".contains(tmpPhonetic))
			aPhonetic = 'に';
		else if ("ぬ|ヌ|ﾇ".contains(tmpPhonetic))
			aPhonetic = 'ぬ';
		else if ("ね|ネ|ﾈ".contains(tmpPhonetic))
			aPhonetic = 'ね';
		else if ("の|ノ|ﾉ".contains(tmpPhonetic))
			aPhonetic = 'の';
		else if ("は|ば|ぱ|ハ|バ|パ|ﾊ".contains(tmpPhonetic))
			aPhonetic = 'は';
		else if ("ひ|び|ぴ|ヒ|ビ|ピ|ﾋ".contains(tmpPhonetic))
			aPhonetic = 'ひ';
		else if ("ふ|ぶ|ぷ|フ|ブ|プ|ﾌ".contains(tmpPhonetic))
			aPhonetic = 'ふ';
		else if ("へ|べ|ぺ|ヘ|ベ|ペ|ﾍ".contains(tmpPhonetic))
			aPhonetic = 'へ';
		else if ("ほ|ぼ|ぽ|ホ|ボ|ポ|ﾎ".contains(tmpPhonetic))
			aPhonetic = 'ほ';
		else if ("ま|マ|ﾏ".contains(tmpPhonetic))
			aPhonetic = 'ま';
		else if ("み|ミ|ﾐ".contains(tmpPhonetic))
			aPhonetic = 'み';
		else if ("む|ム|ﾑ".contains(tmpPhonetic))
			aPhonetic = 'む';
		else if ("め|メ|ﾒ".contains(tmpPhonetic))
			aPhonetic = 'め';
		else if ("も|モ|ﾓ".contains(tmpPhonetic))
			aPhonetic = 'も';
		else if ("ゃ|や|ャ|ヤ|ﾔ".contains(tmpPhonetic))
			aPhonetic = 'や';
		else if ("ゅ|ゆ|ュ|ユ|ｭ".contains(tmpPhonetic))
			aPhonetic = 'ゆ';
		else if ("ょ|よ|ョ|ヨ|ｮ".contains(tmpPhonetic))
			aPhonetic = 'よ';
		else if ("ら|ラ|ﾗ".contains(tmpPhonetic))
			aPhonetic = 'ら';
		else if ("り|リ|ﾘ".contains(tmpPhonetic))
			aPhonetic = 'り';
		else if ("る|ル|ﾙ".contains(tmpPhonetic))
			aPhonetic = 'る';
		else if ("れ|レ|ﾚ".contains(tmpPhonetic))
			aPhonetic = 'れ';
		else if ("ろ|ロ|ﾛ".contains(tmpPhonetic))
			aPhonetic = 'ろ';
		else if ("ゎ|わ|ヮ|ワ|ﾜ".contains(tmpPhonetic))
			aPhonetic = 'わ';
		else if ("ゐ|ヰ".contains(tmpPhonetic))
			aPhonetic = 'ゐ';
		else if ("ゑ|ヱ".contains(tmpPhonetic))
			aPhonetic = 'ゑ';
		else if ("を|ヲ|ｦ".contains(tmpPhonetic))
			aPhonetic = 'を';
		else if ("ん|ン|ﾝ".contains(tmpPhonetic))
			aPhonetic = 'ん';

		return aPhonetic;
	}

	/**
	 * Builds a six-character sort key for one character: the character itself (a to z
	 * upper-cased), a Korean reading, a Japanese row hiragana, and three readings from CHFindVoice
	 * modes 1, 2 and 3. aFirstPhonetic 65535 (0xFFFF) means no reading was supplied. Each native
	 * lookup reports failure with 0xFFFF, or with a return other than 1, and every slot has a
	 * fallback, so the key is always six characters long.
	 */
	public static String getPhoneticSection(Context aContext, char aChar, char aFirstPhonetic) {
		String sortKey = "";
		char   getChar;

		if (aChar>='a' && aChar<='z')
			sortKey += Character.toUpperCase(aChar);
		else
			sortKey += aChar;

		// Get Phonetic of first letter
		if (aFirstPhonetic==65535) {
			// With no supplied reading, the Korean slot uses KSFindVoice in mode 0, and falls back
			// to aChar when the lookup returns 0xFFFF.
			getChar = JNISDK_PHONETIC.KSFindVoice(aChar, 0);
			if (getChar!=0xFFFF) {
				sortKey += getChar;
			} else
				sortKey += aChar;
		} else {
			// A supplied Korean consonant is used directly. Any other supplied reading is used
			// only when the KSFindVoice lookup fails.
			if (CardModelManager.isKoreanPhonetic(aFirstPhonetic)) {
				sortKey += aFirstPhonetic;
			} else {
				getChar = JNISDK_PHONETIC.KSFindVoice(aChar, 0);
				if (getChar!=0xFFFF) {
					sortKey += getChar;
				} else
					sortKey += aFirstPhonetic;
			}
		}

		// getPhonetic is a 1025-character output buffer for JPFindVoice. The app data directory,
		// with a trailing separator, is passed as bytes in the platform default charset.
		char[] getPhonetic = new char[1025];
		char[] ptrChar = new char[1];
		String getAppPath = aContext.getApplicationInfo().dataDir + File.separator;
		int ret;
		String getJPPhonetic;

		// With no supplied reading, only the first character of the Japanese reading, folded by
		// getHiraganaIndex, fills the slot. aChar is used when the lookup fails or yields nothing
		// after the trim.
		if (aFirstPhonetic==65535) {
			ptrChar[0] = aChar;
			ret = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), (byte) 0);
			if (ret == 1) {
				getJPPhonetic = String.valueOf(getPhonetic).trim();
				if (getJPPhonetic!=null && getJPPhonetic.length() > 0) {
					sortKey += getHiraganaIndex(getJPPhonetic.charAt(0));
				} else
					sortKey += aChar;
			} else {
				sortKey += aChar;
			}
		} else {
			// A supplied reading that folds into the range 'ぁ' to 'ん' is used directly, so 'カ'
			// gives 'か'. Otherwise aChar is looked up, and the supplied reading is the fallback.
			char tmpHiraganaIndex = getHiraganaIndex(aFirstPhonetic);
			if (tmpHiraganaIndex>='ぁ' && tmpHiraganaIndex<='ん') {
				sortKey += tmpHiraganaIndex;
			} else {
				ptrChar[0] = aChar;
				ret = JNISDK_PHONETIC.JPFindVoice(ptrChar, getPhonetic, getAppPath.getBytes(), (byte) 0);
				if (ret == 1) {
					getJPPhonetic = String.valueOf(getPhonetic).trim();
					if (getJPPhonetic!=null && getJPPhonetic.length() > 0) {
						sortKey += getHiraganaIndex(getJPPhonetic.charAt(0));
					} else
						sortKey += aFirstPhonetic;
				} else {
					sortKey += aFirstPhonetic;
				}
			}
		}

		// Get letter grouping for modes 1 to 3
		getChar = JNISDK_PHONETIC.CHFindVoice(aChar, 1);
		// Each of the three modes adds exactly one character, either the lookup result or aChar
		// when the lookup returns 0xFFFF.
		if (getChar!=0xFFFF) {
			sortKey += getChar;
		} else
			sortKey += aChar;

		getChar = JNISDK_PHONETIC.CHFindVoice(aChar, 2);
		if (getChar!=0xFFFF) {
			sortKey += getChar;
		} else
			sortKey += aChar;

		getChar = JNISDK_PHONETIC.CHFindVoice(aChar, 3);
		if (getChar!=0xFFFF) {
			sortKey += getChar;
		} else
			sortKey += aChar;

		return sortKey;
	}

	/**
	 * Searches UIDefs.JAPAN_KATAKANA linearly, and the index of the match selects the character
	 * from UIDefs.JAPAN_HIRAGANA. The two arrays must therefore be index-parallel, with the
	 * hiragana array at least as long. A character not in the katakana table is returned
	 * unchanged.
	 */
	public static char getHiragana(char aChar) {
		int i, getIndex;
		char getChar;

		getChar = aChar;
		getIndex = -1;
		for (i = 0; i < UIDefs.JAPAN_KATAKANA.length; i++) {
			if ( aChar == UIDefs.JAPAN_KATAKANA[i] ) {
				getIndex = i;
				break;
			}
		}

		if (getIndex != -1) {
			getChar = UIDefs.JAPAN_HIRAGANA[getIndex];
		}

		return getChar;
	}

	/**
	 * Turns the stored index mode, read for the current app version, into a sort language number.
	 * Modes 0 to 4 map to 4, 3, 5, 2 and 1, and any other mode maps to 0.
	 */
	public static int getSortLangFromIndexMode(Context aContext) {
		int appVersion = VersionManager.getAppVersion(aContext);
		int indexMode = AppPreferenceManager.getIndexMode(aContext, appVersion);

		int i;
		switch (indexMode) {
			case 0:
				i = 4;
				break;
			case 1:
				i = 3;
				break;
			case 2:
				i = 5;
				break;
			case 3:
				i = 2;
				break;
			case 4:
				i = 1;
				break;
			default:
				i = 0;
				break;
		}

		return i;
	}

	/**
	 * Returns a reading only for UI language 3, via kernel 16, or UI language 2, via kernel 15;
	 * any other UI language gives null. aData must be non-null, because getDoPhonetic reads its
	 * length. On the kernel 15 path, "abc|def" becomes "abc", and a result without '|' is kept
	 * whole.
	 */
	public static String getPhonetic(Context aContext, String aData) {
		String getPhonetic = null;
		int    getVersion;

		getVersion = VersionManager.getUILanguage(aContext);

		if (getVersion == 3) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator;
			getPhonetic = getDoPhonetic(aData, 16, 1, getAppPath);
			if (getPhonetic != null)
				getPhonetic = getPhonetic.trim();
		} else if (getVersion == 2) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator;
			getPhonetic = getDoPhonetic(aData, 15, 1, getAppPath);
			if (getPhonetic != null) {
				getPhonetic = getPhonetic.trim();
				// Keep only the first reading, up to the '|' separator
				String firstPhonetic = "";

				int i = 0;

				// Copies one character at a time until the first '|' or the end of the string. A
				// string that starts with '|' therefore becomes "".
				while (i < getPhonetic.length()) {
					char aChar = getPhonetic.charAt(i);
					if (aChar == '|')
						break;
					else
						firstPhonetic += aChar;
					i++;
				}

				getPhonetic = firstPhonetic;
			}
		}

		return getPhonetic;
	}

	/**
	 * Makes the same language choice as getPhonetic, but keeps every '|'-separated alternative.
	 * Unlike the kernel 16 result, the kernel 15 result is returned exactly as getDoPhonetic
	 * produced it, without a trim.
	 */
	public static String getPhoneticList(Context aContext, String aData) {
		String getPhonetic = null;
		int    getVersion;

		getVersion = VersionManager.getUILanguage(aContext);

		if (getVersion == 3) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator;
			getPhonetic = getDoPhonetic(aData, 16, 1, getAppPath);
			if (getPhonetic != null)
				getPhonetic = getPhonetic.trim();
		} else if (getVersion == 2) {
			String getAppPath = aContext.getApplicationInfo().dataDir + File.separator;
			getPhonetic = getDoPhonetic(aData, 15, 1, getAppPath);
		}

		return getPhonetic;
	}

	/**
	 * An empty name returns null. aLang 15 sends the whole name to JPFindVoice and returns the
	 * full 1025-character buffer when the call reports 1, or null otherwise. aLang 16 looks up
	 * each ideograph from U+4E00 to U+9FA5 with KSFindVoice and writes the reading at the same
	 * index, leaving other positions NUL. Names longer than 1025 characters do not fit the buffer.
	 */
	private static String getDoPhonetic(String aName, int aLang, int aMode, String aPath) {
		String getPhonetic = null;

		int length = aName.length();

		if (length > 0) {
			char[] phonetic = new char[1025];
			char[] data;
			char   getChar;

			data = aName.toCharArray();

			if (aLang == 15) {
				int ret = JNISDK_PHONETIC.JPFindVoice(data, phonetic, aPath.getBytes(), (byte) 0);
				if (ret == 1) {
					getPhonetic = String.valueOf(phonetic);
				}
			} else if (aLang == 16) {
				for (int i = 0; i < length; i++) {
					if ( (aName.charAt(i) >= (char)0x4E00) && (aName.charAt(i) <= (char)0x9FA5) ) {
						getChar = JNISDK_PHONETIC.KSFindVoice(aName.charAt(i), aMode);
						// A single failed lookup returns null straight away, discarding any
						// readings already found.
						if(getChar == 0xFFFF) {
							return getPhonetic;
						}
						else
							phonetic[i] = getChar;
					}
				}
				// trim removes only the NULs at the ends, so "A金" yields a single character, while
				// in "金A金" the NUL between the two readings stays.
				getPhonetic = String.valueOf(phonetic).trim();
			}
		}

		return getPhonetic;
	}

	/**
	 * Removes the listed Japanese company-form markers, in kanji, ASCII-bracket,
	 * full-width-bracket and escaped-character forms, from both ends. It loops until no marker
	 * starts the name, then until none ends it. "株式会社ABC" and "ABC(株)" both give "ABC". Once a
	 * marker matches, replace removes every occurrence of it, so "株式会社A株式会社B" gives "AB". Null or
	 * empty input is returned unchanged.
	 */
	public static String getTrimCompany(String aFieldValue) {
		String  getCompany;
		boolean getFound;

		String[] allTitles = { "株式会社", "有限会社", "財団法人", "社団法人", "学校法人", "宗教法人", "合資会社", "合名会社",
    			"相互会社", "医療法人", "独立行政法人", "社団法人", "農業協同組合", "農事組合法人",
				"(株)", "(有)", "(財)", "(資)", "(名)", "(社)", "(協)", "(農)",
				"（株）", "（有）", "（財）", "（資）", "（名）", "（社）", "（協）", "（農）",
				"\u3231", "\u3232", "\u3236", "\u323e", "\u3234", "\u3233", "\u323f"};

		getCompany = aFieldValue;

		if (getCompany == null || getCompany.length() == 0)
			return getCompany;

		getFound = true;
		// Repeats the scan until a full pass finds nothing, so stacked markers such as
		// "(株)株式会社ABC" are all removed.
		while (getFound) {
			getFound = false;
			for (String ptrTitle : allTitles) {
				if (getCompany.startsWith(ptrTitle)) {
					getCompany = getCompany.replace(ptrTitle, "");
					getFound = true;
				}
			}
		}

		getFound = true;
		while (getFound) {
			getFound = false;
			for (String ptrTitle : allTitles) {
				if (getCompany.endsWith(ptrTitle)) {
					getCompany = getCompany.replace(ptrTitle, "");
					getFound = true;
				}
			}
		}

		return getCompany;
	}

	/**
	 * Returns true when any character is katakana (U+30A1 to U+30F6) or hiragana (U+3041 to
	 * U+3096). Kanji alone do not count, so "山田" gives false and "山田さん" gives true. Invalid input
	 * gives false.
	 */
	public static boolean containsJapaneseWord(String input) {
  		boolean foundEn = false;
		if (!StringUtil.isValid(input)) {
			return foundEn;
		}

		char[] inputChars = input.toCharArray();

		for (char inputChar : inputChars) {
			if ((inputChar >= 0x30A1) && (inputChar <= 0x30F6)) {
				foundEn=true;
				break;
			}
			else if ((inputChar >= 0x3041) && (inputChar <= 0x3096)) {
				foundEn=true;
				break;
			}
		}

		return foundEn;
	}

	/**
	 * Shifts each hiragana in U+3041 to U+3096 up by 0x60 to the matching katakana, so 'あ'
	 * (U+3042) becomes 'ア' (U+30A2). Other characters pass through unchanged. Invalid input
	 * returns "" rather than null.
	 */
	public static String covertHiragana2Katakana(String input) {
		String output = "";

		if (!StringUtil.isValid(input)) {
			return output;
		}

		char[] inputChars = input.toCharArray();

		for (char inputChar : inputChars) {
			if ((inputChar >= 0x3041) && (inputChar <= 0x3096)) {
				output += (char)(inputChar - 0x3041 + 0x30A1);
			}
			else {
				output += inputChar;
			}
		}

		return output;
	}

	/**
	 * Applies the reverse shift of 0x60 over U+30A1 to U+30F6. Katakana outside that range, such
	 * as 'ヷ' (U+30F7) or the long-vowel mark 'ー', are copied unchanged. Invalid input returns "".
	 */
	public static String covertKatakana2Hiragana(String input) {
		String output = "";

		if (!StringUtil.isValid(input)) {
			return output;
		}

		char[] inputChars = input.toCharArray();

		for (char inputChar : inputChars) {
			if ((inputChar >= 0x30A1) && (inputChar <= 0x30F6)) {
				output += (char)(inputChar - 0x30A1 + 0x3041);
			}
			else {
				output += inputChar;
			}
		}

		return output;
	}

	/**
	 * Appends aPhoneFields to aTargetList grouped by subtype, in the order mobile, work, home,
	 * main, iPhone, work fax, home fax, pager, other, Google Voice, keeping input order within
	 * each group. aTargetList is not cleared first, and fields whose subtype has no case are left
	 * out. For example, work A, mobile B and work C are appended as B, A, C.
	 */
	public static void addPhoneFieldsInOrder(ArrayList<CardFieldModel> aPhoneFields, ArrayList<CardFieldModel> aTargetList) {
		ArrayList<CardFieldModel> mobilePhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> workPhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> homePhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> mainPhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> iPhonePhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> workFaxPhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> homeFaxPhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> pagerPhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> otherPhoneFields = new ArrayList<CardFieldModel>();
		ArrayList<CardFieldModel> googleVoicePhoneFields = new ArrayList<CardFieldModel>();

		for (CardFieldModel onceField : aPhoneFields) {
			switch (onceField.mSubtype) {
				case CardFieldDefs.SUBTYPE.PHONE.WORK:
					workPhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.HOME:
					homePhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.MOBILE:
					mobilePhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.MAIN:
					mainPhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.IPHONE:
					iPhonePhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.PAGER:
					pagerPhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.WORK_FAX:
					workFaxPhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.HOME_FAX:
					homeFaxPhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.OTHER:
					otherPhoneFields.add(onceField);
					break;
				case CardFieldDefs.SUBTYPE.PHONE.GOOGLE_VOICE:
					googleVoicePhoneFields.add(onceField);
					break;
			}
		}

		aTargetList.addAll(mobilePhoneFields);
		aTargetList.addAll(workPhoneFields);
		aTargetList.addAll(homePhoneFields);
		aTargetList.addAll(mainPhoneFields);
		aTargetList.addAll(iPhonePhoneFields);
		aTargetList.addAll(workFaxPhoneFields);
		aTargetList.addAll(homeFaxPhoneFields);
		aTargetList.addAll(pagerPhoneFields);
		aTargetList.addAll(otherPhoneFields);
		aTargetList.addAll(googleVoicePhoneFields);
	}
}
