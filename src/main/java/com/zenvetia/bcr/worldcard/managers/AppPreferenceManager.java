/*
 * Wraps the app's default SharedPreferences in typed getter and setter pairs, one pair per
 * preference key, and each getter supplies the fallback returned while its key has never been
 * written. Every accessor, static or instance, reads and writes through one lazily cached
 * SharedPreferences held in a static field. The Context passed on the first call that fills that
 * field decides which store is cached, and later Contexts are ignored. Setters write through an
 * Editor and commit synchronously. A few getters choose their fallback from version or device
 * checks, or store a seed value on first read, and the account-slot methods map an index from 1 to
 * 8 onto numbered keys.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;

/**
 * Instances carry no state of their own. getInstance only gives callers of the instance methods a
 * receiver, and every read or write goes through the static mPreferences field, so static and
 * instance accessors always see the same values.
 */
public class AppPreferenceManager {

	/**
	 * Created by the first getInstance call and kept for the life of the process. The private
	 * constructor leaves getInstance as the only way to obtain it from outside the class.
	 */
	private static AppPreferenceManager mInstance = null;
	/**
	 * Shared cache behind every accessor. It is filled either by getPreferences or by the null
	 * checks repeated inline further down. Nothing in this class resets it once it is set, so the
	 * store stays the one obtained from whichever Context arrived first.
	 */
	private static SharedPreferences mPreferences = null;

	private AppPreferenceManager() {
	}

	/**
	 * After the first call this returns the same object each time. Because the instance methods
	 * touch only static state, the returned object is just a handle and holds nothing that could
	 * go stale.
	 */
	public static AppPreferenceManager getInstance() {
		if (mInstance == null) {
			mInstance = new AppPreferenceManager();
		}
		return mInstance;
	}

	/**
	 * Central lazy lookup used by most accessors. aContext is consulted only while mPreferences is
	 * still null, so after the first successful call the argument has no effect on this method.
	 * Later methods repeat the same null check inline instead of calling this one, and end up
	 * using the same cached store.
	 */
	private static SharedPreferences getPreferences(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		return mPreferences;
	}

	public static boolean getHasMoveImagePath(final Context aContext) {
		// Falls back to false, so callers see that the move has not happened until
		// setHasMoveImagePath commits true.
		return getPreferences(aContext).getBoolean("has_move_image_path_key", false);
	}

	public static boolean setHasMoveImagePath(final Context aContext, final boolean aHasMove) {
		// commit() writes synchronously and returns whether the write succeeded, and that result
		// is handed straight back. The calling thread therefore waits for the disk write, as it
		// does with every commit-based setter below.
		return getPreferences(aContext).edit().putBoolean("has_move_image_path_key", aHasMove).commit();
	}

	public static String getCardDataPathValue(final Context aContext) {
		// The fallback is computed on every call from Environment.getExternalStorageDirectory().
		// With nothing stored, the result follows the current external storage root rather than a
		// saved path, and it becomes fixed only once setCardDataPathValue stores a value.
		return getPreferences(aContext).getString("card_data_path_key", Environment.getExternalStorageDirectory().toString());
	}

	/**
	 * This setter returns nothing and drops commit's result, so a caller cannot learn whether the
	 * path was written. The other setters in this block return that result instead.
	 */
	public static void setCardDataPathValue(final Context aContext, final String aCardDataPath) {
		final SharedPreferences.Editor editor = getPreferences(aContext).edit();
		editor.putString("card_data_path_key", aCardDataPath);
		editor.commit();
	}

	public String getLastBackupTime(final Context aContext) {
		// Empty string is the fallback and means no backup time has been recorded. The value is
		// stored and returned as an opaque string and is never parsed here.
		return getPreferences(aContext).getString("last_backup_time", "");
	}

	public boolean setLastBackupTime(final Context aContext, final String aLastBackupTime) {
		return getPreferences(aContext).edit().putString("last_backup_time", aLastBackupTime).commit();
	}

	public long getLastBackupFileSize(final Context aContext) {
		// 0 is both the fallback and a possible real size. Taken alone, this value cannot
		// distinguish a backup that never ran from a zero-byte one, so an empty getLastBackupTime
		// is the other signal callers can check.
		return getPreferences(aContext).getLong("last_backup_file_size", 0);
	}

	public boolean setLastBackupFileSize(final Context aContext, final long aLastBackupFileSize) {
		return getPreferences(aContext).edit().putLong("last_backup_file_size", aLastBackupFileSize).commit();
	}

	public long getLastBackupStorage(final Context aContext) {
		// The backup storage choice is kept as a long code with fallback 0. The code is stored
		// exactly as passed, and no range check is made.
		return getPreferences(aContext).getLong("last_backup_storage", 0);
	}

	public boolean setLastBackupStorage(final Context aContext, final long aLastBackupStorage) {
		return getPreferences(aContext).edit().putLong("last_backup_storage", aLastBackupStorage).commit();
	}

	public String getLastBackupStorageUsername(final Context aContext) {
		// Username for the storage used by the last backup, with an empty string as the fallback.
		// It is kept under its own key, separate from the restore username below.
		return getPreferences(aContext).getString("last_backup_storage_username", "");
	}

	public boolean setLastBackupStorageUsername(final Context aContext, final String aUsername) {
		return getPreferences(aContext).edit().putString("last_backup_storage_username", aUsername).commit();
	}

	public String getLastRestoreTime(final Context aContext) {
		// The restore entries mirror the backup entries. Strings fall back to empty, the storage
		// code falls back to 0, and each setter returns commit's result.
		return getPreferences(aContext).getString("last_restore_time", "");
	}

	public boolean setLastRestoreTime(final Context aContext, final String aLastRestoreTime) {
		return getPreferences(aContext).edit().putString("last_restore_time", aLastRestoreTime).commit();
	}

	public String getLastRestoreFileName(final Context aContext) {
		return getPreferences(aContext).getString("last_restore_file_name", "");
	}

	public boolean setLastRestoreFileName(final Context aContext, final String aLastRestoreFileName) {
		return getPreferences(aContext).edit().putString("last_restore_file_name", aLastRestoreFileName).commit();
	}

	public long getLastRestoreStorage(final Context aContext) {
		// Restore storage code, falling back to 0 like its backup counterpart. The two are
		// separate keys, so a restore does not overwrite what was recorded for the last backup.
		return getPreferences(aContext).getLong("last_restore_storage", 0);
	}

	public boolean setLastRestoreStorage(final Context aContext, final long aLastRestoreStorage) {
		return getPreferences(aContext).edit().putLong("last_restore_storage", aLastRestoreStorage).commit();
	}

	public String getLastRestoreStorageUsername(final Context aContext) {
		return getPreferences(aContext).getString("last_restore_storage_username", "");
	}

	public boolean setLastRestoreStorageUsername(final Context aContext, final String aUsername) {
		return getPreferences(aContext).edit().putString("last_restore_storage_username", aUsername).commit();
	}

	public int getWesternNameOrder(final Context aContext) {
		// The western order key falls back to 0 and the eastern order key to 1. On a fresh install
		// the two settings therefore start with different values, even though both are plain ints.
		return getPreferences(aContext).getInt("cardholder_indexby_name_key", 0);
	}

	public boolean setWesternNameOrder(final Context aContext, final int aWesternNameOrder) {
		return getPreferences(aContext).edit().putInt("cardholder_indexby_name_key", aWesternNameOrder).commit();
	}

	public int getEasternNameOrder(final Context aContext) {
		// The eastern order is independent of the western one. Writing either leaves the other key
		// untouched.
		return getPreferences(aContext).getInt("cardholder_indexby_east_name_key", 1);
	}

	public boolean setEasternNameOrder(final Context aContext, final int aEasternNameOrder) {
		return getPreferences(aContext).edit().putInt("cardholder_indexby_east_name_key", aEasternNameOrder).commit();
	}

	public String getKernelVersion(final Context aContext) {
		// Stored as a string, and the fallback is a fixed eight-digit string. That fallback is
		// returned until setKernelVersion writes another value, and no numeric comparison happens
		// here.
		return getPreferences(aContext).getString("kernel_version_key", "20100000");
	}

	public boolean setKernelVersion(final Context aContext, final String aVersion) {
		return getPreferences(aContext).edit().putString("kernel_version_key", aVersion).commit();
	}

	public int getSharedFileFormat(final Context aContext) {
		// Share format and export format use separate keys, and both fall back to 0. Changing one
		// through its setter does not affect the other.
		return getPreferences(aContext).getInt("shared_file_format_key", 0);
	}

	public boolean setSharedFileFormat(final Context aContext, final int aSharedFileFormat) {
		return getPreferences(aContext).edit().putInt("shared_file_format_key", aSharedFileFormat).commit();
	}

	public int getExportedFileFormat(final Context aContext) {
		return getPreferences(aContext).getInt("exported_file_format_key", 0);
	}

	public boolean setExportedFileFormat(final Context aContext, final int aExportedFileFormat) {
		return getPreferences(aContext).edit().putInt("exported_file_format_key", aExportedFileFormat).commit();
	}
	public boolean getSharedTextFromName(final Context aContext){
		// The seven shared-text flags (name, company, phone, address, email, web, IM) each fall
		// back to true. With nothing stored every flag reads true, and each setter changes only
		// its own key.
		return getPreferences(aContext).getBoolean("shared_text_from_name", true);
	}
	public boolean setSharedTextFromName(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_name", aSharedTextFrom).commit();
	}
	public boolean getSharedTextFromCompany(final Context aContext){
		return getPreferences(aContext).getBoolean("shared_text_from_company", true);
	}
	public boolean setSharedTextFromCompany(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_company", aSharedTextFrom).commit();
	}
	public boolean getSharedTextFromPhone(final Context aContext){
		return getPreferences(aContext).getBoolean("shared_text_from_phone", true);
	}
	public boolean setSharedTextFromPhone(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_phone", aSharedTextFrom).commit();
	}
	public boolean getSharedTextFromAddress(final Context aContext){
		return getPreferences(aContext).getBoolean("shared_text_from_address", true);
	}
	public boolean setSharedTextFromAddress(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_address", aSharedTextFrom).commit();
	}
	public boolean getSharedTextFromEmail(final Context aContext){
		return getPreferences(aContext).getBoolean("shared_text_from_email", true);
	}
	public boolean setSharedTextFromEmail(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_email", aSharedTextFrom).commit();
	}
	public boolean getSharedTextFromWeb(final Context aContext){
		return getPreferences(aContext).getBoolean("shared_text_from_web", true);
	}
	public boolean setSharedTextFromWeb(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_web", aSharedTextFrom).commit();
	}
	public boolean getSharedTextFromIM(final Context aContext){
		return getPreferences(aContext).getBoolean("shared_text_from_im", true);
	}
	public boolean setSharedTextFromIM(final Context aContext, final boolean aSharedTextFrom){
		return getPreferences(aContext).edit().putBoolean("shared_text_from_im", aSharedTextFrom).commit();
	}
	/**
	 * Maps aIndex 1 to 8 onto eight numbered name keys. A slot that was never written, or was
	 * blanked by setEASAccountName, returns an empty string. Any other index takes the default
	 * branch and returns null, so callers must handle both null and empty. For example, aIndex 3
	 * reads slot 3, while aIndex 0 or 9 returns null.
	 */
	public String getEASAccountName(final Context aContext, final int aIndex) {
		String aEasName = null;
		switch(aIndex) {
		case 1:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_1", "");
			break;
		case 2:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_2", "");
			break;
		case 3:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_3", "");
			break;
		case 4:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_4", "");
			break;
		case 5:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_5", "");
			break;
		case 6:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_6", "");
			break;
		case 7:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_7", "");
			break;
		case 8:
			aEasName = getPreferences(aContext).getString("motorola_blur_name_8", "");
			break;
		default:
			break;
		}
		return aEasName;
	}

	/**
	 * Keeps a non-empty name in at most one slot. Every slot whose committed name matches
	 * aEasName, ignoring case, is blanked first, and then aEasName is written to slot aIndex. All
	 * the puts share one editor, so the blanking and the write land in a single commit, and where
	 * the same key is put twice the later put wins.
	 */
	public boolean setEASAccountName(final Context aContext, final int aIndex, final String aEasName) {
		final SharedPreferences.Editor editor = getPreferences(aContext).edit();
		// These comparisons read committed values, not the editor's pending puts, so all eight
		// checks see the state from before this call. aEasName must not be null, or
		// compareToIgnoreCase throws a NullPointerException before anything is written.
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_1", "")) == 0) {
			editor.putString("motorola_blur_name_1", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_2", "")) == 0) {
			editor.putString("motorola_blur_name_2", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_3", "")) == 0) {
			editor.putString("motorola_blur_name_3", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_4", "")) == 0) {
			editor.putString("motorola_blur_name_4", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_5", "")) == 0) {
			editor.putString("motorola_blur_name_5", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_6", "")) == 0) {
			editor.putString("motorola_blur_name_6", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_7", "")) == 0) {
			editor.putString("motorola_blur_name_7", "");
		}
		if (aEasName.compareToIgnoreCase(getPreferences(aContext).getString("motorola_blur_name_8", "")) == 0) {
			editor.putString("motorola_blur_name_8", "");
		}
		// Example: slot 3 holds "Work" and the call passes aIndex 5 with "WORK". Slot 3 becomes
		// empty and slot 5 becomes "WORK". If slot 5 itself held "Work", it is blanked above and
		// then rewritten here with the new spelling. With aIndex outside 1 to 8 no case matches,
		// so the call only removes the name from every slot.
		switch(aIndex) {
		case 1:
			editor.putString("motorola_blur_name_1", aEasName);
			break;
		case 2:
			editor.putString("motorola_blur_name_2", aEasName);
			break;
		case 3:
			editor.putString("motorola_blur_name_3", aEasName);
			break;
		case 4:
			editor.putString("motorola_blur_name_4", aEasName);
			break;
		case 5:
			editor.putString("motorola_blur_name_5", aEasName);
			break;
		case 6:
			editor.putString("motorola_blur_name_6", aEasName);
			break;
		case 7:
			editor.putString("motorola_blur_name_7", aEasName);
			break;
		case 8:
			editor.putString("motorola_blur_name_8", aEasName);
			break;
		}
		// Returns commit's result for the combined edit. The blanking and the new write either
		// land together or not at all.
		return editor.commit();
	}

	/**
	 * Returns a boxed Long. -1 is both the per-key fallback and the initial value kept when aIndex
	 * is outside 1 to 8, so -1 means no stored ID in every case.
	 */
	public Long getEASAccountID(final Context aContext, final int aIndex) {
		Long aEasID = -1L;
		switch(aIndex) {
		case 1:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_1", -1);
			break;
		case 2:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_2", -1);
			break;
		case 3:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_3", -1);
			break;
		case 4:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_4", -1);
			break;
		case 5:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_5", -1);
			break;
		case 6:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_6", -1);
			break;
		case 7:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_7", -1);
			break;
		case 8:
			aEasID = getPreferences(aContext).getLong("motorola_blur_id_8", -1);
			break;
		default:
			break;
		}
		return aEasID;
	}

	/**
	 * Writes only slot aIndex. Unlike setEASAccountName, it does not clear an equal ID held in
	 * another slot. putLong unboxes aEasID, so passing null throws a NullPointerException. An
	 * index outside 1 to 8 commits an editor with no changes.
	 */
	public boolean setEASAccountID(final Context aContext, final int aIndex, final Long aEasID) {
		final SharedPreferences.Editor editor = getPreferences(aContext).edit();
		switch(aIndex) {
		case 1:
			editor.putLong("motorola_blur_id_1", aEasID);
			break;
		case 2:
			editor.putLong("motorola_blur_id_2", aEasID);
			break;
		case 3:
			editor.putLong("motorola_blur_id_3", aEasID);
			break;
		case 4:
			editor.putLong("motorola_blur_id_4", aEasID);
			break;
		case 5:
			editor.putLong("motorola_blur_id_5", aEasID);
			break;
		case 6:
			editor.putLong("motorola_blur_id_6", aEasID);
			break;
		case 7:
			editor.putLong("motorola_blur_id_7", aEasID);
			break;
		case 8:
			editor.putLong("motorola_blur_id_8", aEasID);
			break;
		}
		return editor.commit();
	}

	public String getTargetAccountType(final Context aContext) {
		// The target account type, category and name fall back to empty strings, while the
		// category ID falls back to GroupDefs.LOCAL_CATEGORY_INDEX.
		return getPreferences(aContext).getString("account_type_key", "");
	}

	public boolean setTargetAccountType(final Context aContext, final String aType) {
		return getPreferences(aContext).edit().putString("account_type_key", aType).commit();
	}
	
	public String getTargetAccountCategory(final Context aContext) {
		return getPreferences(aContext).getString("account_category_key", "");
	}
	
	public boolean setTargetAccountCategory(final Context aContext, final String aCategory) {
		return getPreferences(aContext).edit().putString("account_category_key", aCategory).commit();
	}
	
	public Long getTargetAccountCategoryID(final Context aContext) {
		// Returned boxed, with the GroupDefs constant as the long fallback.
		// setTargetAccountCategoryID unboxes its argument for putLong, so passing it null throws
		// instead of storing anything.
		return getPreferences(aContext).getLong("account_category_id_key", GroupDefs.LOCAL_CATEGORY_INDEX);
	}
	
	public boolean setTargetAccountCategoryID(final Context aContext, final Long aCategoryID) {
		return getPreferences(aContext).edit().putLong("account_category_id_key", aCategoryID).commit();
	}
	
	public String getCardholderCategoryID(final Context aContext) {
		// Kept as a string, with the fallback "1" built by String.valueOf(1). Callers receive text
		// and must parse it themselves. Since the key holds a String, reading it elsewhere with
		// getInt would throw ClassCastException.
		return getPreferences(aContext).getString("cardholder_category_id_key", String.valueOf(1));
	}
	
	public boolean setCardholderCategoryID(final Context aContext, final String aCategoryID) {
		return getPreferences(aContext).edit().putString("cardholder_category_id_key", aCategoryID).commit();
	}
	
	public String getTargetAccountName(final Context aContext) {
		// Fallback empty string. This key is separate from the type and category keys above, so
		// they can be set in any order.
		return getPreferences(aContext).getString("account_mail_key", "");
	}

	public boolean setTargetAccountName(final Context aContext, final String aAccount) {
		return getPreferences(aContext).edit().putString("account_mail_key", aAccount).commit();
	}

	public static boolean getPhonekitModeValue(final Context aContext) {
		// Falls back to true, so this mode reads as on until the setter stores false.
		return getPreferences(aContext).getBoolean("dock_auto_mode_key", true);
	}

	public static boolean setPhonekitModeValue(final Context aContext, final boolean aIsAutoDock) {
		return getPreferences(aContext).edit().putBoolean("dock_auto_mode_key", aIsAutoDock).commit();
	}

	public int getHintSkipValue(final Context aContext) {
		// Stored as an int rather than a boolean, with fallback 0. setHintSkipValue stores
		// whatever int it is given.
		return getPreferences(aContext).getInt("dock_hint_skip_key", 0);
	}

	public boolean setHintSkipValue(final Context aContext, final int aIsSkip) {
		return getPreferences(aContext).edit().putInt("dock_hint_skip_key", aIsSkip).commit();
	}

	public static boolean getAutoPhoneFormatValue(final Context aContext) {
		// The getter and setter names differ (getAutoPhoneFormatValue and setPhoneFormatValue) but
		// use the same key. The phone format and country code options both fall back to false.
		return getPreferences(aContext).getBoolean("phone_format_key", false);
	}

	public static boolean setPhoneFormatValue(final Context aContext, final boolean aIsPhoneFormat) {
		return getPreferences(aContext).edit().putBoolean("phone_format_key", aIsPhoneFormat).commit();
	}

	public static boolean getAutoPhoneCountryCodeValue(final Context aContext) {
		// Country code option, read from a key separate from the format key above and also falling
		// back to false. As with the format pair, the getter and setter names differ but share one
		// key.
		return getPreferences(aContext).getBoolean("phone_country_code_key", false);
	}

	public static boolean setPhoneCountryCodeValue(final Context aContext, final boolean aIsPhoneCountryCode) {
		return getPreferences(aContext).edit().putBoolean("phone_country_code_key", aIsPhoneCountryCode).commit();
	}

	public static String getPasswordContent(final Context aContext) {
		return getPreferences(aContext).getString("password_content_key", "");
	}

	public static boolean setPasswordContent(final Context aContext, final String aPassword) {
		return getPreferences(aContext).edit().putString("password_content_key", aPassword).commit();
	}

	public static boolean getExportToContact(final Context aContext) {
		// Falls back to true, so with nothing stored the export-to-contacts option reads as
		// checked.
		return getPreferences(aContext).getBoolean("export_contact_check_key", true);
	}

	public static boolean setExportToContact(final Context aContext, final boolean aIsExportToSystem) {
		return getPreferences(aContext).edit().putBoolean("export_contact_check_key", aIsExportToSystem).commit();
	}

	public static int getSortField(final Context aContext) {
		// Sort field code with fallback 0. The stored int is returned as is, with no range check.
		return getPreferences(aContext).getInt("cardholder_sortby_id_key", 0);
	}

	public static boolean setSortField(final Context aContext, final int aSortField) {
		return getPreferences(aContext).edit().putInt("cardholder_sortby_id_key", aSortField).commit();
	}

	/**
	 * Only the fallback depends on aAppVersion. Once setIndexMode stores a value, that value is
	 * returned for every version. Fallbacks: version 1 gives 1 when VersionManager.getSystemLang
	 * returns 0 and 0 otherwise, version 2 gives 3, version 3 gives 4, and any other version,
	 * including 0 or a negative value, gives 5. For example, aAppVersion 3 on a fresh install
	 * returns 4.
	 */
	public static int getIndexMode(final Context aContext, final int aAppVersion) {
		int aIndexMode = 0;
		if (aAppVersion == 1) {
			// The system language is looked up only for version 1, so the other versions never
			// call VersionManager here.
			int systemLang = VersionManager.getSystemLang(aContext);
			if (systemLang == 0) {
				aIndexMode = getPreferences(aContext).getInt("operating_index_mode_key", 1);
			} else {
				aIndexMode = getPreferences(aContext).getInt("operating_index_mode_key", 0);
			}
		} else if (aAppVersion == 2) {
			aIndexMode = getPreferences(aContext).getInt("operating_index_mode_key", 3);
		} else if (aAppVersion == 3) {
			aIndexMode = getPreferences(aContext).getInt("operating_index_mode_key", 4);
		} else {
			aIndexMode = getPreferences(aContext).getInt("operating_index_mode_key", 5);
		}
		return aIndexMode;
	}

	public static boolean setIndexMode(final Context aContext, final int aIndexMode) {
		return getPreferences(aContext).edit().putInt("operating_index_mode_key", aIndexMode).commit();
	}
	
	public int getExportLang(final Context aContext) {
		// Export language code with fallback 0. It is kept separate from the recognition language
		// keys further down.
		return getPreferences(aContext).getInt("export_language_key", 0);
	}
	
	public boolean setExportLang(final Context aContext, final int aExportLang) {
		return getPreferences(aContext).edit().putInt("export_language_key", aExportLang).commit();
	}
	
	public int getActivationMode(final Context aContext) {
		// Activation values: the mode falls back to 0, the date and code fall back to empty
		// strings, and the account falls back to a fixed placeholder word.
		return getPreferences(aContext).getInt("activation_mode_key", 0);
	}
	
	public boolean setActivationMode(final Context aContext, final int aActivationMode) {
		return getPreferences(aContext).edit().putInt("activation_mode_key", aActivationMode).commit();
	}
	
	public String getActivationDate(final Context aContext) {
		return getPreferences(aContext).getString("activation_date_key", "");
	}

	public boolean setActivationDate(final Context aContext, final String aDate) {
		return getPreferences(aContext).edit().putString("activation_date_key", aDate).commit();
	}
	
	public String getActivationCode(final Context aContext) {
		return getPreferences(aContext).getString("activation_code_key", "");
	}

	public boolean setActivationCode(final Context aContext, final String aCode) {
		return getPreferences(aContext).edit().putString("activation_code_key", aCode).commit();
	}
	
	public String getActivationAccount(final Context aContext) {
		// Unlike the other string fallbacks in this class, this one is not empty. Callers cannot
		// test isEmpty() to detect an unset activation account and must compare against the
		// placeholder instead.
		return getPreferences(aContext).getString("activation_account_key", "sampleaccount");
	}

	public boolean setActivationAccount(final Context aContext, final String aAccount) {
		return getPreferences(aContext).edit().putString("activation_account_key", aAccount).commit();
	}
	
	public int getSyncMethod(final Context aContext) {
		// The sync method falls back to 1, not 0, so a fresh install already reports a non-zero
		// method.
		return getPreferences(aContext).getInt("sync_method_key", 1);
	}
	
	public boolean setSyncMethod(final Context aContext, final int aMethod) {
		return getPreferences(aContext).edit().putInt("sync_method_key", aMethod).commit();
	}
	
	public String getUsernameDropbox(final Context aContext) {
		// Each cloud storage entry (usernames, account, token) is its own string key falling back
		// to empty. Clearing one entry does not clear the others, so signing out of one service
		// means writing each of its keys.
		return getPreferences(aContext).getString("cloud_storage_username_dropbox", "");
	}

	public boolean setUsernameDropbox(final Context aContext, final String aUsername) {
		return getPreferences(aContext).edit().putString("cloud_storage_username_dropbox", aUsername).commit();
	}
	
	public String getUsernameGoogleDrive(final Context aContext) {
		return getPreferences(aContext).getString("cloud_storage_username_google_drive", "");
	}

	public boolean setUsernameGoogleDrive(final Context aContext, final String aUsername) {
		return getPreferences(aContext).edit().putString("cloud_storage_username_google_drive", aUsername).commit();
	}

	public String getAccountGoogleDrive(final Context aContext) {
		return getPreferences(aContext).getString("cloud_storage_account_google_drive", "");
	}

	public boolean setAccountGoogleDrive(final Context aContext, final String aAccount) {
		return getPreferences(aContext).edit().putString("cloud_storage_account_google_drive", aAccount).commit();
	}

	public String getTokenGoogleDrive(final Context aContext) {
		// Empty string when no token is stored. The value is returned exactly as last written.
		return getPreferences(aContext).getString("cloud_storage_token_google_drive", "");
	}

	public boolean setTokenGoogleDrive(final Context aContext, final String aToken) {
		return getPreferences(aContext).edit().putString("cloud_storage_token_google_drive", aToken).commit();
	}

	public String getUsernameHuaweiDbank(final Context aContext) {
		return getPreferences(aContext).getString("cloud_storage_username_huawei_dbank", "");
	}

	public boolean setUsernameHuaweiDbank(final Context aContext, final String aUsername) {
		return getPreferences(aContext).edit().putString("cloud_storage_username_huawei_dbank", aUsername).commit();
	}
	
	//用来记录用户第几次使用软件
	public int getGuideValue(final Context aContext) {
		// From here on, many accessors repeat getPreferences' null check inline instead of calling
		// it. The effect is the same cached store filled from the first Context seen.
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Falls back to 0 until setGuideValue stores a count. The count is stored as given;
		// nothing here increments it.
		return mPreferences.getInt("first_guide_key", 0);
	}
	
	public boolean setGuideValue(final Context aContext, final int aGuideValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// commit's return value is not used here. isSuccess becomes true whenever mPreferences is
		// non-null, and the other setters written in this inline style below report success the
		// same way.
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("first_guide_key", aGuideValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	//用来标识主功能界面是否显示phonekit游说广告
	public boolean getPhoneKitADValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Falls back to true, so the flag reads as on until the setter stores false.
		return mPreferences.getBoolean("main_setting_phonekit_ad_key", true);
	}
	
	public boolean setPhoneKitADValue(final Context aContext, final boolean aIsPhoneKitAD) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("main_setting_phonekit_ad_key", aIsPhoneKitAD);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	//用来标识Moto 用户，是否启用BlurAgent 做connector 通讯的判断
	/**<ul>
	 * <li> 0：false
	 * <li> 1：true
	 * <li> 2：default value
	 * </ul>
	 */
	public int getIsMotoBlur(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Nothing here checks that the stored value stays within the three documented codes.
		// setIsMotoBlur writes any int exactly as given.
		return mPreferences.getInt("motorola_blur_key", 2);
	}
	
	public boolean setIsMotoBlur(final Context aContext, final int aIsMotoBlur) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("motorola_blur_key", aIsMotoBlur);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public long getCheckTime(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Check time, double-check time and cache count are three separate long keys, each falling
		// back to 0. Their setters store whatever long is passed, with no ordering enforced
		// between the two times.
		return mPreferences.getLong("chunghwa_check_time", 0);
	}
	
	public boolean setCheckTime(final Context aContext, final long aTime) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("chunghwa_check_time", aTime);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}	
	
	public long getDoubleCheckTime(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		return mPreferences.getLong("chunghwa_double_check_time", 0);
	}
	
	public boolean setDoubleCheckTime(final Context aContext, final long aTime) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("chunghwa_double_check_time", aTime);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}			
	
	public long getCacheTimes(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		return mPreferences.getLong("chunghwa_cache_times", 0);
	}
	
	public boolean setCacheTimes(final Context aContext, final long aTimes) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("chunghwa_cache_times", aTimes);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public boolean getDisableButton(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		return mPreferences.getBoolean("chunghwa_disable_button", false);
	}
	
	/**
	 * aIsDisable is a boxed Boolean. putBoolean unboxes it, so passing null throws a
	 * NullPointerException before commit runs.
	 */
	public boolean setDisableButton(final Context aContext, final Boolean aIsDisable) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("chunghwa_disable_button", aIsDisable);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	//openin 使用到的Preference
	public boolean getImportValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Falls back to false, so the flag reads as off until setImportValue stores true.
		return mPreferences.getBoolean("openin", false);
	}
	
	public boolean setImportValue(final Context aContext, final boolean aIsImportValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("openin", aIsImportValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public String getIAPAccount(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// The fallback comes from PPLicenseChecker.getWifiMacAddress, and it is fetched on every
		// call, even when a stored account exists and the fallback goes unused.
		String getAccountName = PPLicenseChecker.getWifiMacAddress(aContext);
		return mPreferences.getString("iap_account_key", getAccountName);
	}
	
	public boolean setIAPAccount(final Context aContext, final String Account) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("iap_account_key", Account);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
			
	public static boolean getImageProcessLightValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		
		// The light and twist image options both fall back to true. The camera flash and card side
		// options further down fall back to false.
		return mPreferences.getBoolean("image_process_light", true);
	}

	public static boolean setImageProcessLightValue(final Context aContext, final boolean aIsLightValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("image_process_light", aIsLightValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public static boolean getImageProcessTwistValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		return mPreferences.getBoolean("image_process_twist", true);
	}

	public static boolean setImageProcessTwistValue(final Context aContext, final boolean aIsTwistValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("image_process_twist", aIsTwistValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public static boolean getCameraFlashValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Card camera flash, falling back to false. It is stored under a key separate from the QR
		// code flash below, so the two toggles are independent.
		return mPreferences.getBoolean("camera_flash", false);
	}

	public static boolean setCameraFlashValue(final Context aContext, final boolean aIsFlashValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("camera_flash", aIsFlashValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public static boolean getCardSideValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Card side mode falls back to false. It is a boolean key, so only two states can be
		// stored.
		return mPreferences.getBoolean("card_side_mode", false);
	}

	public static boolean setCardSideValue(final Context aContext, final boolean aIsCardSideValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("card_side_mode", aIsCardSideValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * The back side simply falls back to 3. The front side uses -1 as an unset marker. On the
	 * first read it seeds the key with VersionManager.getSystemLang through setRecognizeLanguage,
	 * then reads again, so it returns the stored system language and later reads skip the seeding.
	 * Example: on a fresh install with system language 2, the first call stores 2 and returns 2.
	 */
	public static int getRecognizeLanguage(final Context aContext, final boolean aIsBackSide) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (aIsBackSide) {			
			return mPreferences.getInt("back_recognize_language_key", 3);
		} else {
			int aRecogLang = mPreferences.getInt("recognize_language_key", -1);
			if(aRecogLang == -1){
				setRecognizeLanguage(aContext, false, VersionManager.getSystemLang(aContext));
			}
			// The fallback 3 applies only if the key is still missing after the seeding write. If
			// getSystemLang itself returns -1, that -1 is stored and returned, and the seeding
			// repeats on every call.
			return mPreferences.getInt("recognize_language_key", 3);
		}
	}

	/**
	 * Front and back languages use separate keys, chosen by aIsBackSide. The editor commits only
	 * the selected key, so setting one side never changes the other.
	 */
	public static boolean setRecognizeLanguage(final Context aContext, final boolean aIsBackSide, final int aRecogLang) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			if (!aIsBackSide) {
				editor.putInt("recognize_language_key", aRecogLang);
			} else {
				editor.putInt("back_recognize_language_key", aRecogLang);
			}
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public static int getCameraMode(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// The fallback is 0 when either VersionManager check on this line is true and 1 otherwise.
		// A stored value overrides both fallbacks.
		if(VersionManager.isKddiVersion(aContext) || VersionManager.isTablet(aContext)){
			return mPreferences.getInt("camera_mode_key", 0);
		}else{
			return mPreferences.getInt("camera_mode_key", 1);
		}
	}

	public static boolean setCameraMode(final Context aContext, final int aCameraMode) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("camera_mode_key", aCameraMode);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public static boolean getQRCodeCameraFlashValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// QR code flash falls back to false and is independent of the card camera flash key.
		return mPreferences.getBoolean("qrcode_camera_flash", false);
	}

	public static boolean setQRCodeCameraFlashValue(final Context aContext, final boolean aIsFlashValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("qrcode_camera_flash", aIsFlashValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public boolean getSyncNetworkTypeValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// The network type option falls back to true and the auto-sync account option to false.
		// Both are read from the shared cached store.
		return mPreferences.getBoolean("sync_network_type_key", true);
	}
	
	public boolean getAutoSyncAccountValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		return mPreferences.getBoolean("auto_sync_account_key", false);
	}

	public static boolean getLoginSyncValue(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// Falls back to false. setLoginSyncValue reports success the same way as the other inline
		// setters above.
		return mPreferences.getBoolean("login_sync_status", false);
	}

	public static boolean setLoginSyncValue(final Context aContext, final boolean aIsLoginValue) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("login_sync_status", aIsLoginValue);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public boolean getIsFirstOpenESignature(final Context aContext) {
		// Each is_first_open flag falls back to true, meaning a first visit, until its setter
		// stores false. Every flag has its own key, so marking one screen as seen leaves the
		// others untouched.
		return getPreferences(aContext).getBoolean("is_first_open_e_signature", true);
	}

	public boolean setIsFirstOpenESignature(final Context aContext, final boolean aIsFirstOpenESignature) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_e_signature", aIsFirstOpenESignature).commit();
	}
	
	public boolean getIsFirstOpenCategory(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_category", true);
	}

	public boolean setIsFirstOpenCategory(final Context aContext, final boolean aIsFirstCategoryEditor) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_category", aIsFirstCategoryEditor).commit();
	}
		
	public boolean getIsFirstLoginGmail(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_login_gmail", true);
	}

	public boolean setIsFirstLoginGmail(final Context aContext, final boolean aIsFirstLoginGmail) {
		return getPreferences(aContext).edit().putBoolean("is_first_login_gmail", aIsFirstLoginGmail).commit();
	}
	
	public boolean getIsFirstOpenCategoryEditor(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_category_editor", true);
	}

	public boolean setIsFirstOpenCategoryEditor(final Context aContext, final boolean aIsFirstCategoryEditor) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_category_editor", aIsFirstCategoryEditor).commit();
	}
	
	public boolean getIsFirstOpenSelecting(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_selecting", true);
	}

	public boolean setIsFirstOpenSelecting(final Context aContext, final boolean aIsFirstOpenSelecting) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_selecting", aIsFirstOpenSelecting).commit();
	}
	
	public boolean getIsFirstOpenCardEditor(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_editor", true);
	}

	public boolean setIsFirstOpenCardEditor(final Context aContext, final boolean aIsFirstOpenCardEditor) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_editor", aIsFirstOpenCardEditor).commit();
	}
	
	public boolean getIsFirstOpenCardEditorWithAddFrontImage(final Context aContext) {
		// The front image, rear image and turnover button flags for the card editor are separate
		// from the plain card editor flag above, so each hint can be marked as seen on its own.
		return getPreferences(aContext).getBoolean("is_first_open_card_editor_with_add_front_image", true);
	}

	public boolean setIsFirstOpenCardEditorWithAddFrontImage(final Context aContext, final boolean aIsFirstOpenCardEditorWithAddFrontImage) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_editor_with_add_front_image", aIsFirstOpenCardEditorWithAddFrontImage).commit();
	}

	public boolean getIsFirstOpenCardEditorWithAddRearImage(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_editor_with_add_rear_image", true);
	}

	public boolean setIsFirstOpenCardEditorWithAddRearImage(final Context aContext, final boolean aIsFirstOpenCardEditorWithAddRearImage) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_editor_with_add_rear_image", aIsFirstOpenCardEditorWithAddRearImage).commit();
	}

	public boolean getIsFirstOpenCardEditorWithTurnOverButton(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_editor_with_turnover_button", true);
	}

	public boolean setIsFirstOpenCardEditorWithTurnOverButton(final Context aContext, final boolean aIsFirstOpenCardEditorWithTurnOverButton) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_editor_with_turnover_button", aIsFirstOpenCardEditorWithTurnOverButton).commit();
	}
	
	public boolean getIsFirstOpenCardViewer(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_viewer", true);
	}

	public boolean setIsFirstOpenCardViewer(final Context aContext, final boolean aIsFirstOpenCardViewer) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_viewer", aIsFirstOpenCardViewer).commit();
	}

	public boolean getIsFirstOpenCardViewerWithTurnOverButton(final Context aContext) {
		// The card viewer's turnover and long-click flags are independent of the card editor's
		// turnover flag, even though the names are alike.
		return getPreferences(aContext).getBoolean("is_first_open_card_viewer_with_turnover_button", true);
	}

	public boolean setIsFirstOpenCardViewerWithTurnOverButton(final Context aContext, final boolean aIsFirstOpenCardViewerWithTurnOverButton) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_viewer_with_turnover_button", aIsFirstOpenCardViewerWithTurnOverButton).commit();
	}
	
	public boolean getIsFirstOpenCardViewerWithLongClickItem(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_viewer_with_long_click_item", true);
	}

	public boolean setIsFirstOpenCardViewerWithLongClickItem(final Context aContext, final boolean aIsFirstOpenCardViewerWithLongClickItem) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_viewer_with_long_click_item", aIsFirstOpenCardViewerWithLongClickItem).commit();
	}
	
	public boolean getIsFirstOpenCardHolder(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_holder", true);
	}

	public boolean setIsFirstOpenCardHolder(final Context aContext, final boolean aIsFirstOpenCardHolder) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_holder", aIsFirstOpenCardHolder).commit();
	}
	
	public boolean getIsFirstOpenCardHolderHaveData(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_card_holder_have_data", true);
	}

	public boolean setIsFirstOpenCardHolderHaveData(final Context aContext, final boolean aIsFirstOpenCardHolderHaveData) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_card_holder_have_data", aIsFirstOpenCardHolderHaveData).commit();
	}
	
	public boolean getIsFirstOpenFavoritesHolder(final Context aContext){
		return getPreferences(aContext).getBoolean("is_first_open_favorites_holder", true);
	}
	
	public boolean setIsFirstOpenFavoritesHolder(final Context aContext, final boolean aIsFirstOpenFavoritesHolder){
		return getPreferences(aContext).edit().putBoolean("is_first_open_favorites_holder", aIsFirstOpenFavoritesHolder).commit();
	}
	
	public boolean getIsFirstOpenCamera(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_camera", true);
	}

	public boolean setIsFirstOpenCamera(final Context aContext, final boolean aIsFirstOpenCamera) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_camera", aIsFirstOpenCamera).commit();
	}
	
	/**
	 * Unlike the other first-open flags, this one falls back to false. On a fresh install it reads
	 * as already seen until its setter stores true.
	 */
	public boolean getIsFirstOpenCameraWithSlidingGesture(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_camera_with_sliding_gesture", false);
	}

	public boolean setIsFirstOpenCameraWithSlidingGesture(final Context aContext, final boolean aIsFirstOpenCameraWithSlidingGesture) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_camera_with_sliding_gesture", aIsFirstOpenCameraWithSlidingGesture).commit();
	}
	
	public boolean getIsFirstOpenCameraBase(final Context aContext) {
		return getPreferences(aContext).getBoolean("is_first_open_camera_base", true);
	}

	public boolean setIsFirstOpenCameraBase(final Context aContext, final boolean aIsFirstOpenCameraBase) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_camera_base", aIsFirstOpenCameraBase).commit();
	}

	public boolean getPromotionShowing(final Context aContext) {
		// Falls back to true, so the promotion reads as showing until the setter stores false.
		return getPreferences(aContext).getBoolean("operating_promotion_ad_key", true);
	}

	public boolean setPromotionShowing(final Context aContext, final boolean aIsPromotionShowing) {
		return getPreferences(aContext).edit().putBoolean("operating_promotion_ad_key", aIsPromotionShowing).commit();
	}
	
	public long getLicenseCheckTime(final Context aContext) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		// License check time falls back to 0, and is stored under a key separate from the three
		// check values above.
		return mPreferences.getLong("license_check_time", 0);
	}
	
	public boolean setLicenseCheckTime(final Context aContext, final long aTime) {
		boolean isSuccess = false;
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		}
		if (mPreferences != null) {
			final SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong("license_check_time", aTime);
			editor.commit();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public boolean getHasSortCategory(final Context aContext) {
		// Falls back to false until setHasSortCategory stores true.
		return getPreferences(aContext).getBoolean("sort_category_key", false);
	}

	public boolean setHasSortCategory(final Context aContext, final boolean aHasSortCategory) {
		return getPreferences(aContext).edit().putBoolean("sort_category_key", aHasSortCategory).commit();
	}
	
	public boolean hasLicenseKey(final Context aContext) {
		// hasLicenseKey and setLicenseKey share one boolean key that falls back to false. The
		// getter does not follow the get prefix used elsewhere.
		return getPreferences(aContext).getBoolean("has_license_check_key", false);
	}

	public boolean setLicenseKey(final Context aContext, final boolean aHasLicenseKey) {
		return getPreferences(aContext).edit().putBoolean("has_license_check_key", aHasLicenseKey).commit();
	}
	
	public int getNearbyContactsDistanceUnit(final Context aContext){
		// Distance unit code with fallback 1. The stored int is returned as is.
		return getPreferences(aContext).getInt("nearby_contacts_distance_unit", 1);
	}
	public boolean setNearbyContactsDistanceUnit(final Context aContext, final int aDistanceUnit){
		return getPreferences(aContext).edit().putInt("nearby_contacts_distance_unit", aDistanceUnit).commit();
	}
	
	public static boolean getIsBuyPhoneKit(final Context aContext){
		// The purchase flag and the thumbnail removal flag both fall back to false, and both are
		// static.
		return getPreferences(aContext).getBoolean("is_buy_phonekit", false);
	}
	
	public static boolean setIsBuyPhoneKit(final Context aContext, final boolean aIsBuyPhoneKit){
		return getPreferences(aContext).edit().putBoolean("is_buy_phonekit", aIsBuyPhoneKit).commit();
	}
	
	public static boolean getHasRemovedThumbnails(final Context aContext){
		return getPreferences(aContext).getBoolean("has_removed_thumbnails", false);
	}
	
	public static boolean setHasRemovedThumbnails(final Context aContext, final boolean aHasRemoved){
		return getPreferences(aContext).edit().putBoolean("has_removed_thumbnails", aHasRemoved).commit();
	}
	
	/**
	 * 备份通知
	 */
	public int getBackupNotifyMode(final Context aContext){
		// Defaults to 2, while the contact and date modes default to 0. isNotifyService returns
		// true on a nonzero mode from any of them.
		return getPreferences(aContext).getInt("backup_notify_key", 2);
	}
	
	public static boolean setBackupNotifyMode(final Context aContext, final int aMode){
		// The notify-mode setters are static while their getters are instance methods. Both forms
		// reach the same cached store, which is why isNotifyService calls the getters through
		// getInstance.
		return getPreferences(aContext).edit().putInt("backup_notify_key", aMode).commit();
	}
	
	public String getLastBackupNotifyDate(final Context aContext){
		// Last backup notify date, falling back to an empty string. It is stored as an opaque
		// string and never parsed here.
		return getPreferences(aContext).getString("last_backup_notify_date_key", "");
	}
	
	public static boolean setLastBackupNotifyDate(final Context aContext, final String aNotifyDate){
		return getPreferences(aContext).edit().putString("last_backup_notify_date_key", aNotifyDate).commit();
	}
	
	/**
	 * 联系人寿辰通知
	 */
	public int getContactNotifyMode(final Context aContext){
		// Defaults to 0 (never), as does the date mode.
		return getPreferences(aContext).getInt("contact_notify_key", 0);
	}
	
	public static boolean setContactNotifyMode(final Context aContext, final int aMode){
		return getPreferences(aContext).edit().putInt("contact_notify_key", aMode).commit();
	}
	
	/**
	 * 联系人出生日和纪念日通知
	 */
	public int getDateNotifyMode(final Context aContext){
		return getPreferences(aContext).getInt("date_notify_key", 0);
	}
	
	public static boolean setDateNotifyMode(final Context aContext, final int aMode){
		return getPreferences(aContext).edit().putInt("date_notify_key", aMode).commit();
	}
	
	/**
	 * 判断是否通知Service是否需要启动
	 * @param aContext
	 * @return true表示启动
	 */
	public static boolean isNotifyService(final Context aContext){
		// True when any of the three notify modes is on (nonzero). With nothing stored the modes
		// read 2, 0 and 0, so the result is true by default.
		boolean isOnOff = false;
		// The || short-circuits, so once the backup mode reads non-zero the contact and date keys
		// are not read at all.
		if(getInstance().getBackupNotifyMode(aContext) != 0 
				|| getInstance().getContactNotifyMode(aContext) != 0 
				|| getInstance().getDateNotifyMode(aContext) != 0){
			isOnOff = true;
		}
		return isOnOff;
	}
	
	public int getBackupFormat(final Context aContext) {
		// Backup format code with fallback 0. The setter is static while this getter is an
		// instance method, and both use the same key string.
		return getPreferences(aContext).getInt("bakcup_format_key", 0);
	}

	public static boolean setBackupFormat(final Context aContext, final int aFormat) {
		return getPreferences(aContext).edit().putInt("bakcup_format_key", aFormat).commit();
	}	
	
	public boolean getIsFirstOpenNotify(final Context aContext) {
		// Falls back to true like the other first-open flags. It has its own key.
		return getPreferences(aContext).getBoolean("is_first_open_notify", true);
	}

	public boolean setIsFirstOpenNotify(final Context aContext, final boolean aIsFirstOpenNotify) {
		return getPreferences(aContext).edit().putBoolean("is_first_open_notify", aIsFirstOpenNotify).commit();
	}
	
	//google alert dialog control setting
	public boolean getUpgradeGoogleDialog(final Context aContext) {
		// The dialog flag falls back to true and the stored version falls back to 0. They are
		// separate keys, so storing a version does not change whether the dialog flag is set.
		return getPreferences(aContext).getBoolean("upgrade_google_dialog_key", true);
	}

	public boolean setUpgradeGoogleDialog(final Context aContext, final boolean aIsShow) {
		return getPreferences(aContext).edit().putBoolean("upgrade_google_dialog_key", aIsShow).commit();
	}
	
	public int getUpgradeGoogleVersion(final Context aContext) {
		return getPreferences(aContext).getInt("upgrade_google_api_key", 0);
	}

	public boolean setUpgradeGoogleVersion(final Context aContext, final int aVersion) {
		return getPreferences(aContext).edit().putInt("upgrade_google_api_key", aVersion).commit();
	}

	public boolean getIsGoogleDrive(final Context aContext) {
		// Falls back to false until setIsGoogleDrive stores true. This key is separate from the
		// cloud storage username, account and token keys above.
		return getPreferences(aContext).getBoolean("is_google_drive", false);
	}

	public boolean setIsGoogleDrive(final Context aContext, final boolean aIsGoogleDrive) {
		return getPreferences(aContext).edit().putBoolean("is_google_drive", aIsGoogleDrive).commit();
	}
}
