/*
 * Keeps the app's user settings in the default SharedPreferences and mirrors them in static
 * fields. init must run first: it loads every key through readAllConfig and fills a locale-based
 * interface language when none is stored. It also resets the export language when the kernel
 * version string from resources differs from the saved one, clears the first-run flag and turns
 * the stored recognition position into a language code. Later, most read methods query the
 * preferences directly, while most write methods update the matching field and commit one key. The
 * recognition language is stored as a list position, converted by transPos2RecogLang and
 * transRecogLang2Pos on the way in and out.
 */
package com.zenvetia.bcr.worldcard.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.CardDefs;

import java.util.Locale;

/**
 * All state is static, so every caller sees the same values; the instance exists only to reach the
 * non-static read and write methods.
 */
public class PreferenceInfo {
    /**
     * Created on demand by getInstance or init and never reset, so at most one instance exists.
     */
    private static PreferenceInfo mInstance = null;
    /**
     * Fetched by whichever method first runs with a Context; every storage method checks it for
     * null first, and once set it is shared by all later calls.
     */
    private static SharedPreferences mPreferences = null;

    /**
     * Cached copies of stored keys, overwritten by readAllConfig during init; the initial values
     * here only matter before init runs.
     */
    private static boolean mIsFileCopy = false;
    private static boolean mSaveLocal = true;
    private static boolean mSaveJpg = false;
    private static boolean mSaveDate = false;
    private static boolean mFirstRun = true;
    /**
     * After init, mUiLang and mRecogLang both hold codes like those getDefaultUiLang returns,
     * while storage keeps the recognition value as a list position; -1 from storage means unset.
     */
    private static int mUiLang = 0;
    private static int mRecogLang = 0;
    private static int mExportLanguage = 0;
    private static String mRegCode = "";
    private static String mTargetAccountName = "";
    private static String mTargetAccountType = "";
    private static String mTargetAccountCategory = "";
    private static String mUpdateKernel = "";
    private static int mMotoBlur = 2;

    private PreferenceInfo() {
    }

    /**
     * Returns the shared instance, creating it on first call; it loads no settings, so the fields
     * keep their declared values until init runs.
     */
    public static PreferenceInfo getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceInfo();
        }

        return mInstance;
    }

    /**
     * The steps are ordered: readAllConfig fills the fields first because every later check reads
     * them. The recognition conversion comes last so that an unset value can copy the interface
     * language just resolved.
     */
    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceInfo();
        }

        // The boolean result is not used; if no preferences object is available, the fields keep
        // their previous values.
        readAllConfig(context);
        // Only the cached field is filled here; the locale-derived code reaches storage only when
        // readUiLang or writeUiLang runs.
        if (mUiLang == -1) {
            getDefaultUiLang(context);
        }

        // When the bundled kernel version differs from the saved one, reset the export language from the locale
        String saveVersion = PreferenceInfo.getInstance().readKernelVersion();
        final Resources resource = context.getResources();
        String currentVersion = resource.getString(R.string.ids_kernel_version_label);
        // The comparison needs an exact match, so any difference from the saved string triggers
        // the reset. Example: a device whose country is TW gets TRADITIONAL_CHINESE, CN gets
        // SIMPLIFIED_CHINESE, and any other country gets SAME. The kernel_version key is not
        // written here, so the reset repeats on each init until writeKernelVersion stores the
        // current string.
        if (currentVersion.compareTo(saveVersion) != 0) {
            int language = CardDefs.EXPORT_LANG.SAME;
            // Uses the locale's country, not its language, so a Chinese-language locale with any
            // other country falls through to SAME.
            String uilang = context.getResources().getConfiguration().locale.getCountry();
            if (uilang.compareToIgnoreCase(Locale.TAIWAN.getCountry()) == 0) {
                language = CardDefs.EXPORT_LANG.TRADITIONAL_CHINESE;
            } else if (uilang.compareToIgnoreCase(Locale.CHINA.getCountry()) == 0) {
                language = CardDefs.EXPORT_LANG.SIMPLIFIED_CHINESE;
            }
            mExportLanguage = language;

            // The new value is kept in mExportLanguage as well as committed, so readers of the
            // field see it without reloading.
            if (mPreferences != null) {
                Editor editor = mPreferences.edit();
                editor.putInt("exportlanguage_2.4", language);
                editor.commit();
            }
        }

        // After the first init the flag is persisted as false, so readFirstRun returns false from
        // then on unless writeFirstRun sets it again.
        if (mFirstRun) {
            mFirstRun = false;
            if (mPreferences != null) {
                Editor editor = mPreferences.edit();
                editor.putBoolean("first_run", mFirstRun);
                editor.commit();
            }
        }

        // Storage holds a list position, so a stored 4 becomes code 12 here; an unset -1 copies
        // mUiLang, which is already a code and needs no conversion.
        if (mRecogLang == -1) {
            mRecogLang = mUiLang;
        } else {
            mRecogLang = transPos2RecogLang(mRecogLang);
        }
    }

    /**
     * Picks a code from the locale's language: German 4, French 5, Italian 6, es 7, nl 12, pt 19,
     * and 3 for any other language. It also overwrites mUiLang as a side effect, which init relies
     * on since it ignores the return value.
     */
    public static int getDefaultUiLang(Context context) {
        mUiLang = 3;

        // Only the language part is compared, so a German-language locale with any country still
        // yields 4.
        String uilang = context.getResources().getConfiguration().locale.getLanguage();
        if (uilang.compareToIgnoreCase(Locale.GERMANY.getLanguage()) == 0) {
            mUiLang = 4;
        } else if (uilang.compareToIgnoreCase(Locale.FRANCE.getLanguage()) == 0) {
            mUiLang = 5;
        } else if (uilang.compareToIgnoreCase(Locale.ITALY.getLanguage()) == 0) {
            mUiLang = 6;
        } else if (uilang.compareToIgnoreCase("es") == 0) {
            mUiLang = 7;
        } else if (uilang.compareToIgnoreCase("nl") == 0) {
            mUiLang = 12;
        } else if (uilang.compareToIgnoreCase("pt") == 0) {
            mUiLang = 19;
        }

        return mUiLang;
    }

    /**
     * Loads every known key into the static fields, using the same defaults as the individual read
     * methods; it returns false only when no preferences object could be obtained.
     */
    private static boolean readAllConfig(Context context) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mIsFileCopy = mPreferences.getBoolean("filecopy", false);
            mSaveLocal = mPreferences.getBoolean("savelocal", true);
            mSaveJpg = mPreferences.getBoolean("savejpg", false);
            mSaveDate = mPreferences.getBoolean("savedate", false);
            mFirstRun = mPreferences.getBoolean("first_run", true);
            mUiLang = mPreferences.getInt("uilang", -1);
            // Read raw: this is a list position, and init converts it to a code afterwards.
            mRecogLang = mPreferences.getInt("recoglang_2.4", -1);
            mExportLanguage = mPreferences.getInt("exportlanguage_2.4", 0);
            mRegCode = mPreferences.getString("regcode", "");
            mTargetAccountName = mPreferences.getString("account_mail", "");
            mTargetAccountType = mPreferences.getString("account_type", "");
            mTargetAccountCategory = mPreferences.getString("account_category", "");
            mUpdateKernel = mPreferences.getString("kernel_version", "20100000");
            mMotoBlur = mPreferences.getInt("motorola_blur", 2);
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Writes every field back in one commit. mRecogLang is converted from a code to a list
     * position so that readAllConfig and readRecogLang can convert it back.
     */
    private static boolean writeAllConfig(Context context) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            Editor editor = mPreferences.edit();
            editor.putBoolean("filecopy", mIsFileCopy);
            editor.putBoolean("savelocal", mSaveLocal);
            editor.putBoolean("savejpg", mSaveJpg);
            editor.putBoolean("savedate", mSaveDate);
            editor.putBoolean("first_run", mFirstRun);
            editor.putInt("uilang", mUiLang);
            // Example: a cached code of 12 is stored as position 4.
            editor.putInt("recoglang_2.4", transRecogLang2Pos(mRecogLang));
            editor.putInt("exportlanguage_2.4", mExportLanguage);
            editor.putString("regcode", mRegCode);
            editor.putString("account_mail", mTargetAccountName);
            editor.putString("account_type", mTargetAccountType);
            editor.putString("account_category", mTargetAccountCategory);
            editor.putString("kernel_version", mUpdateKernel);
            editor.putInt("motorola_blur", mMotoBlur);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Returns the cached flag, not storage: before init it is the declared true, and after init it
     * is false unless writeFirstRun changed it.
     */
    public boolean readFirstRun() {
        return mFirstRun;
    }

    /**
     * Updates the field and the key together, so readFirstRun reflects the change at once. Like
     * the other writers, it returns true whenever a preferences object exists; the boolean from
     * commit is not looked at.
     */
    public boolean writeFirstRun(Context context, boolean bFirstRun) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mFirstRun = bFirstRun;
            Editor editor = mPreferences.edit();
            editor.putBoolean("first_run", bFirstRun);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Returns the value readAllConfig loaded during init, not a fresh read of storage.
     */
    public String readKernelVersion() {
        return mUpdateKernel;
    }

    /**
     * Only the key changes; mUpdateKernel, and so readKernelVersion, keeps the old value until the
     * next init reloads it. Storing the resource string here stops init's export-language reset on
     * later starts.
     */
    public boolean writeKernelVersion(Context context, String version) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            Editor editor = mPreferences.edit();
            editor.putString("kernel_version", version);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Reads storage rather than mIsFileCopy, so a value committed by a writer is seen at once; the
     * other Context-taking read methods work the same way.
     */
    public boolean readIsCopyFile(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getBoolean("filecopy", false);
    }

    public boolean writeIsCopyFile(Context context, boolean bCopyFile) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mIsFileCopy = bCopyFile;
            Editor editor = mPreferences.edit();
            editor.putBoolean("filecopy", bCopyFile);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Defaults to true when the key is absent, matching both readAllConfig and the field's initial
     * value.
     */
    public boolean readIsSaveLocal(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getBoolean("savelocal", true);
    }

    public boolean writeIsSaveLocal(Context context, boolean bSaveLocal) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mSaveLocal = bSaveLocal;
            Editor editor = mPreferences.edit();
            editor.putBoolean("savelocal", bSaveLocal);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * The int is stored as given with no range check.
     */
    public boolean writeIsMotoBlur(Context context, int motoBlur) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mMotoBlur = motoBlur;
            Editor editor = mPreferences.edit();
            editor.putInt("motorola_blur", motoBlur);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * 2 is the default both here and in readAllConfig, and it matches the field's initial value.
     */
    public int readIsMotoBlur(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getInt("motorola_blur", 2);
    }

    public boolean readIsSaveJpg(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getBoolean("savejpg", false);
    }

    /**
     * Commits the key but leaves mSaveJpg as it was; readIsSaveJpg reads storage, so it still sees
     * the new value.
     */
    public boolean writeIsSaveJpg(Context context, boolean bSaveJpg) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            Editor editor = mPreferences.edit();
            editor.putBoolean("savejpg", bSaveJpg);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    public boolean readIsSaveDate(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getBoolean("savedate", false);
    }

    public boolean writeIsSaveDate(Context context, boolean bSaveDate) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mSaveDate = bSaveDate;
            Editor editor = mPreferences.edit();
            editor.putBoolean("savedate", bSaveDate);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Returns the stored code, or the locale default from getDefaultUiLang when the key is -1 or
     * absent.
     */
    public int readUiLang(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        int uilang = mPreferences.getInt("uilang", -1);
        if (uilang == -1) {
            uilang = getDefaultUiLang(context);
        }

        // The result is always written back, so the first call persists the locale default and
        // later calls return it even if the device locale changes.
        writeUiLang(context, uilang);
        return uilang;
    }
    
    public boolean writeUiLang(Context context, int uilang) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mUiLang = uilang;
            Editor editor = mPreferences.edit();
            editor.putInt("uilang", uilang);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Falls back to readUiLang when unset, which itself persists the interface language. Example:
     * stored position 2 becomes code 6, which writeRecogLang stores again as position 2, so for
     * the seven mapped codes the round trip leaves storage unchanged.
     */
    public int readRecogLang(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        int recoglang = mPreferences.getInt("recoglang_2.4", -1);
        if (recoglang == -1) {
            recoglang = readUiLang(context);
        } else {
            recoglang = transPos2RecogLang(recoglang);
        }

        writeRecogLang(context, recoglang);
        return recoglang;
    }

    /**
     * Takes a code, not a position: mRecogLang keeps the code while storage gets its position.
     * Example: code 19 is stored as 5, while an unmapped code such as 8 is stored as 6 and later
     * reads back as 3.
     */
    public static boolean writeRecogLang(Context context, int recoglang) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mRecogLang = recoglang;
            Editor editor = mPreferences.edit();
            editor.putInt("recoglang_2.4", transRecogLang2Pos(recoglang));
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Reads storage with 0 as the default; unlike readUiLang, it writes nothing back.
     */
    public int readExportLang(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getInt("exportlanguage_2.4", 0);
    }
    
    /**
     * Also updates mExportLanguage, so code reading the field after init sees the change without
     * reloading.
     */
    public boolean writeExportLang(Context context, int exportlang) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mExportLanguage = exportlang;
            Editor editor = mPreferences.edit();
            editor.putInt("exportlanguage_2.4", exportlang);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Returns an empty string when no code was ever written.
     */
    public String readRegCode(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getString("regcode", "");
    }
    
    public boolean writeRegCode(Context context, String regcode) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mRegCode = regcode;
            Editor editor = mPreferences.edit();
            editor.putString("regcode", regcode);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * The key is account_mail, the same key writeTargetAccountName writes and readAllConfig loads
     * into mTargetAccountName.
     */
    public String readTargetAccountName(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getString("account_mail", "");
    }

    public boolean writeTargetAccountName(Context context, String account) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mTargetAccountName = account;
            Editor editor = mPreferences.edit();
            editor.putString("account_mail", account);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Returns an empty string when unset, as readAllConfig does for mTargetAccountType.
     */
    public String readTargetAccountType(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getString("account_type", "");
    }

    public boolean writeTargetAccountType(Context context, String type) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mTargetAccountType = type;
            Editor editor = mPreferences.edit();
            editor.putString("account_type", type);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    public String readTargetAccountCategory(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getString("account_category", "");
    }
    
    /**
     * Stored as a long under its own key with no cached field; 0 is returned when the key is
     * absent.
     */
    public Long readTargetAccountCategoryID(Context context) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPreferences.getLong("account_categoryid", 0);
    }

    public boolean writeTargetAccountCategory(Context context, String aCategory) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            mTargetAccountCategory = aCategory;
            Editor editor = mPreferences.edit();
            editor.putString("account_category", aCategory);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }
    
    /**
     * putLong takes a primitive, so aCategoryID is unboxed and a null argument throws; no field is
     * updated.
     */
    public boolean writeTargetAccountCategoryID(Context context, Long aCategoryID) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            Editor editor = mPreferences.edit();
            editor.putLong("account_categoryid", aCategoryID);
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    // Maps a stored list position to a recognition language code
    public static int transPos2RecogLang(int pos) {	
        // Starts at 3, so any position outside 0 to 6 gives the same code as position 6; for
        // example, positions -1 and 9 both yield 3.
        int nResult = 3;
        switch (pos) {
        	case 0:
        		nResult = 4;
        		break;
        	case 1:
        		nResult = 5;
        		break;
        	case 2:
        		nResult = 6;
        		break;
        	case 3:
        		nResult = 7;
        		break;
        	case 4:
        		nResult = 12;
        		break;
        	case 5:
        		nResult = 19;
        		break;
        	case 6:
        		nResult = 3;
        		break;

        	default:

        		break;

        }        
        return nResult;
    }
    
    // Maps a recognition language code back to its stored list position
    public static int transRecogLang2Pos(int recogLang) {
    	// Starts at 6, so any code outside the seven mapped ones lands on position 6, which maps
    	// back to 3; code 3 and every unknown code therefore share one position.
    	int nResult = 6;    	    	
    	switch (recogLang) {
    		case 4:
    			nResult = 0;
    			break;
    		case 5:
    			nResult = 1;
    			break;
    		case 6:
    			nResult = 2;
    			break;
    		case 7:
    			nResult = 3;
    			break;
    		case 12:
    			nResult = 4;
    			break;
    		case 19:
    			nResult = 5;
    			break;
    		case 3:
    			nResult = 6;
    			break;
    		default:

    			break;	
    	}
        return nResult;
    }

    /**
     * Eight numbered slots hold names. Indexes 1 to 8 read the matching key with an empty default,
     * and any other index returns null without reading a key.
     */
    public String readEASAccountName(Context context, int index) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        String easAccountName = null;
        switch (index) {
            case 1:
                easAccountName = mPreferences.getString("motorola_blur_name_1", "");
                break;
            case 2:
                easAccountName = mPreferences.getString("motorola_blur_name_2", "");
                break;
            case 3:
                easAccountName = mPreferences.getString("motorola_blur_name_3", "");
                break;
            case 4:
                easAccountName = mPreferences.getString("motorola_blur_name_4", "");
                break;
            case 5:
                easAccountName = mPreferences.getString("motorola_blur_name_5", "");
                break;
            case 6:
                easAccountName = mPreferences.getString("motorola_blur_name_6", "");
                break;
            case 7:
                easAccountName = mPreferences.getString("motorola_blur_name_7", "");
                break;
            case 8:
                easAccountName = mPreferences.getString("motorola_blur_name_8", "");
                break;
        } 
        return easAccountName;
    }

    /**
     * Clears every slot whose name equals easName ignoring case, then stores easName at index, all
     * in one editor so that a single commit applies both. An index outside 1 to 8 only removes the
     * name. easName must not be null because each comparison calls a method on it. An empty
     * easName matches every empty slot, which are rewritten as empty.
     */
    public boolean writeEASAccountName(Context context, int index, String easName) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            Editor editor = mPreferences.edit();

            // Clear any slot already holding this name before storing it at the given index
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_1", "")) == 0 ) {
                editor.putString("motorola_blur_name_1", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_2", "")) == 0 ) {
                editor.putString("motorola_blur_name_2", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_3", "")) == 0 ) {
                editor.putString("motorola_blur_name_3", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_4", "")) == 0 ) {
                editor.putString("motorola_blur_name_4", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_5", "")) == 0 ) {
                editor.putString("motorola_blur_name_5", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_6", "")) == 0 ) {
                editor.putString("motorola_blur_name_6", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_7", "")) == 0 ) {
                editor.putString("motorola_blur_name_7", "");
            }
            if (easName.compareToIgnoreCase(mPreferences.getString("motorola_blur_name_8", "")) == 0 ) {
                editor.putString("motorola_blur_name_8", "");
            }

            // Runs after the clears, so when the name already sits in this slot the put replaces
            // the clear queued for the same key and the later value wins.
            switch (index) {
                case 1:
                    editor.putString("motorola_blur_name_1", easName);
                    break;
                case 2:
                    editor.putString("motorola_blur_name_2", easName);
                    break;
                case 3:
                    editor.putString("motorola_blur_name_3", easName);
                    break;
                case 4:
                    editor.putString("motorola_blur_name_4", easName);
                    break;
                case 5:
                    editor.putString("motorola_blur_name_5", easName);
                    break;
                case 6:
                    editor.putString("motorola_blur_name_6", easName);
                    break;
                case 7:
                    editor.putString("motorola_blur_name_7", easName);
                    break;
                case 8:
                    editor.putString("motorola_blur_name_8", easName);
                    break;
            }
            
            
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    /**
     * Returns -1 both for an index outside 1 to 8 and for a slot with no stored ID, so callers
     * cannot tell the two apart.
     */
    public Long readEASAccountID(Context context, int index) {
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        Long easAccountID = -1L;
        switch (index) {
            case 1:
                easAccountID = mPreferences.getLong("motorola_blur_id_1", -1);
                break;
            case 2:
                easAccountID = mPreferences.getLong("motorola_blur_id_2", -1);
                break;
            case 3:
                easAccountID = mPreferences.getLong("motorola_blur_id_3", -1);
                break;
            case 4:
                easAccountID = mPreferences.getLong("motorola_blur_id_4", -1);
                break;
            case 5:
                easAccountID = mPreferences.getLong("motorola_blur_id_5", -1);
                break;
            case 6:
                easAccountID = mPreferences.getLong("motorola_blur_id_6", -1);
                break;
            case 7:
                easAccountID = mPreferences.getLong("motorola_blur_id_7", -1);
                break;
            case 8:
                easAccountID = mPreferences.getLong("motorola_blur_id_8", -1);
                break;
        } 
        return easAccountID;
    }

    /**
     * Writes the ID for one slot without the duplicate clearing that names get. An index outside 1
     * to 8 commits an empty edit and still returns true. easID is unboxed by putLong, so null
     * throws.
     */
    public boolean writeEASAccountID(Context context, int index, Long easID) {
        boolean bIsSuccess = false;
        if (mPreferences == null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        if (mPreferences != null) {
            Editor editor = mPreferences.edit();
            
            switch (index) {
                case 1:
                    editor.putLong("motorola_blur_id_1", easID);
                    break;
                case 2:
                    editor.putLong("motorola_blur_id_2", easID);
                    break;
                case 3:
                    editor.putLong("motorola_blur_id_3", easID);
                    break;
                case 4:
                    editor.putLong("motorola_blur_id_4", easID);
                    break;
                case 5:
                    editor.putLong("motorola_blur_id_5", easID);
                    break;
                case 6:
                    editor.putLong("motorola_blur_id_6", easID);
                    break;
                case 7:
                    editor.putLong("motorola_blur_id_7", easID);
                    break;
                case 8:
                    editor.putLong("motorola_blur_id_8", easID);
                    break;
            }
            
            editor.commit();
            bIsSuccess = true;
        }

        return bIsSuccess;
    }
}
