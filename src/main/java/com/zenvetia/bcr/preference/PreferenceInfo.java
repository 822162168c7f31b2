/*
 * Keeps app settings from the default SharedPreferences in static fields and writes changes back
 * with synchronous commits. init loads every stored value through readAllConfig and then fills in
 * defaults. The UI language comes from the system when unset. Export language and index mode are
 * reset when the stored kernel version string differs from the resource string. A Google account
 * becomes the target on first run, and unset recognition languages are derived from the UI
 * language. Every accessor except getLinkFocusPoint creates the preferences handle from its
 * Context on demand, so they can be called before init.
 */
package com.zenvetia.bcr.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;

import java.util.Locale;

public class PreferenceInfo {
  private static PreferenceInfo mInstance = null;
  private static SharedPreferences mPreferences = null;
  /**
   * Starts true and is replaced by "first_run_key" in readAllConfig; init flips it to false and
   * persists that.
   */
  private static boolean mIsFirstRun = true;

  /**
   * Cached copies of stored ints; -1 in mRecognizeLanguage or mUiLanguage means nothing was
   * stored, and init replaces it.
   */
  private static int mExportLanguage = 0;
  private static int mIndexMode = 0;
  private static int mRecognizeLanguage = 0;
  private static int mBackRecognizeLanguage = 0;
  private static int mUiLanguage = 0;

  /**
   * Holds (-1,-1) after readAllConfig when no focus coordinates are stored.
   */
  private static Point mFocusPoint = new Point(0,0);
  
  /**
   * Chosen when the app version is 1, 2 or 3, with EUROPE_COUNTRY_CODE for any other version; both
   * hold 20 codes, so the 24-entry cap in getCustomCountryCodeValue never trims them.
   */
  private String[] ASIA_COUNTRY_CODE = {
		  "tw","cn","jp","kr","hk","sg","my","id","in","us","ca","au","uk","fr","de","ch","it","es","pt","nl"
  };
  private String[] EUROPE_COUNTRY_CODE = {
		  "us","uk","fr","de","ch","it","es","pt","nl","ca","tw","cn","jp","kr","hk","sg","my","id","au","in"
  };

  

  private PreferenceInfo() {
  }

  /**
   * All settings are static, so the instance only exists to reach the non-static members.
   */
  public static PreferenceInfo getInstance() {
    if (mInstance == null) mInstance = new PreferenceInfo();
    return mInstance;
  }
  
  public static void init(Context aContext){
	  if (mInstance == null) mInstance = new PreferenceInfo();
	  // Nothing below runs when the preferences handle could not be obtained.
	  if (readAllConfig(aContext) == true){ //load the new value
		  
		  if(mUiLanguage == -1 ){
			  mUiLanguage = VersionManager.getSystemLang(aContext);
		  }

		  int appVersion = VersionManager.getAppVersion(aContext);
		  // getKernelVersion falls back to a fixed string when nothing is stored, so the reset
		  // below also runs whenever the key is absent and that fallback differs from the
		  // resource.
		  String oldKernelVersion = PreferenceInfo.getInstance().getKernelVersion(aContext); 
		  String newKernelVersion = aContext.getResources().getString(R.string.info_KernelVersion);
		  if(newKernelVersion.compareTo(oldKernelVersion) != 0){
			  if(appVersion==1||appVersion==2||appVersion==3){
				  AppPreferenceManager.getInstance().setEasternNameOrder(aContext, 1);
			  }

			  mExportLanguage = 0;
			  // Index mode becomes 0 for version 1, or 1 when the device locale's country is
			  // Taiwan; version 2 gives 3 and version 3 gives 4; other versions keep the stored
			  // value.
			  if(appVersion==1){
				  mIndexMode = 0;
				  Locale locale = aContext.getResources().getConfiguration().locale;
				  String country = locale.getCountry();
				  if(country.compareToIgnoreCase(Locale.TAIWAN.getCountry())==0){
					  mIndexMode = 1;
				  }
			  }else if(appVersion==2){
				  mIndexMode = 3;
			  }else if(appVersion==3){
				  mIndexMode = 4;
			  }

			  AppPreferenceManager.getInstance().setExportLang(aContext, mExportLanguage);
			  AppPreferenceManager.getInstance().setIndexMode(aContext, mIndexMode);
		  }

		  // The false flag is committed before the account lookup, so the default account is
		  // chosen at most once per stored first-run state.
		  if(mIsFirstRun){
			  mIsFirstRun = false;
			  
			  PreferenceInfo.getInstance().setFirstRun(aContext, mIsFirstRun);
			  
			  setDefaultAccount(aContext);
		  }

		  // The UI language has already been resolved above, so recognition inherits it rather
		  // than -1.
		  if(mRecognizeLanguage==-1){
			  mRecognizeLanguage = mUiLanguage;
			  setRecognizeLanguage(aContext, mRecognizeLanguage);
		  }
		  // readAllConfig defaults this key to 3, so the branch runs only when -1 was stored
		  // explicitly; versions 1 to 3 then force 3 instead of the UI language.
		  if(mBackRecognizeLanguage==-1){
			  mBackRecognizeLanguage = mUiLanguage;
			  if(appVersion==1||appVersion==2||appVersion==3){
				  mBackRecognizeLanguage = 3;
			  }
			  setRearRecognizeLanguage(aContext, mBackRecognizeLanguage);
		  }
	  }
  }
  
  /**
   * Stores the first account whose type matches "com.google" ignoring case as the target, with the
   * all-contacts category name and the local category index; with no such account the target
   * settings are left unchanged.
   */
  private static void setDefaultAccount(Context aContext){
	  AccountManager accountManager = AccountManager.get(aContext);
	  if(accountManager != null){
		  Account[] accounts = accountManager.getAccounts();
		  for (Account account : accounts) {
			if(account.type.compareToIgnoreCase("com.google") == 0){
				AppPreferenceManager.getInstance().setTargetAccountName(aContext, account.name);
				AppPreferenceManager.getInstance().setTargetAccountType(aContext, account.type);
				AppPreferenceManager.getInstance().setTargetAccountCategory(aContext, aContext.getResources().getString(R.string.Com_AllContacts));
				AppPreferenceManager.getInstance().setTargetAccountCategoryID(aContext, GroupDefs.LOCAL_CATEGORY_INDEX);
				break;
			}
		  }
	  }
  }
  
  /**
   * Returns false only when no preferences handle is available; each missing key falls back to the
   * default passed to its getter.
   */
  private static boolean readAllConfig(Context aContext){
	    boolean bOK = true; 
		
		if (mPreferences == null) {
		      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
		if (mPreferences != null) {
		   mIsFirstRun = mPreferences.getBoolean("first_run_key",true);

		   mExportLanguage = mPreferences.getInt("export_language_key",0);

		   mRecognizeLanguage = mPreferences.getInt("recognize_language_key",-1);
		   mBackRecognizeLanguage = mPreferences.getInt("back_recognize_language_key",3);

		   mUiLanguage = mPreferences.getInt("ui_language_key",-1);

		   mIndexMode = mPreferences.getInt("operating_index_mode_key",0);
		   int xpoint = mPreferences.getInt("link_focus_xpoint",-1);
		   int ypoint = mPreferences.getInt("link_focus_ypoint",-1);
		   mFocusPoint.set(xpoint, ypoint);
		} else bOK = false;
		
		return bOK;
  }
  
  /**
   * Returns the cached Point itself, so callers see later updates made by setLinkFocusPoint and
   * share any changes they make to it.
   */
  public static Point getLinkFocusPoint(){
	  return mFocusPoint;
  }
  
  /**
   * Both coordinates are committed first and then copied into the cached Point in place, keeping
   * references returned by getLinkFocusPoint current.
   */
  public static boolean setLinkFocusPoint(Context aContext, Point aFocusPoint){
	    boolean bOK = true;
	    if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
	    if (mPreferences != null) {
	      Editor editor = mPreferences.edit();
	      editor.putInt("link_focus_xpoint", aFocusPoint.x);
	      editor.putInt("link_focus_ypoint", aFocusPoint.y);
	      editor.commit();
	      mFocusPoint.x = aFocusPoint.x;
	      mFocusPoint.y = aFocusPoint.y;
	    } else bOK = false;
	    return bOK;
  }
  
  /**
   * An empty stored value triggers a default list that is built, committed and then read back; for
   * app version 2 the result is "tw,cn,jp,...,nl," with a trailing comma.
   */
  public String getCustomCountryCodeValue(Context aContext){
	  String ret = "";
	  if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	  }
	  ret = mPreferences.getString("custom_country_code_key", "");
	  if(ret.length()==0){
		    int appVersion = VersionManager.getAppVersion(aContext);
		    String [] countryCodes = EUROPE_COUNTRY_CODE;
		    if(appVersion==1 || appVersion==2 ||appVersion==3){
		    	countryCodes = ASIA_COUNTRY_CODE;
		    }
		    
		    //----join at most the first 24 country codes, comma terminated
		    for(int i=0;i<countryCodes.length;i++){
		    	if(i<24){
		    		ret+=countryCodes[i]+",";
		    	}
		    }

		    Editor editor = mPreferences.edit();
		    editor.putString("custom_country_code_key", ret);
		    editor.commit();
	  }
	  // Reads the stored value again, with the built string only as the fallback.
	  return mPreferences.getString("custom_country_code_key", ret);
  }
  
  public boolean setCustomCountryCodeValue(Context aContext,String aCustomCountryCode ){
	    boolean bOK = true;
	    if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
	    if (mPreferences != null) {
	      Editor editor = mPreferences.edit();
	      editor.putString("custom_country_code_key", aCustomCountryCode);
	      editor.commit();
	    } else bOK = false;
	    return bOK;
  }
  
  public boolean setFirstRun(Context aContext, boolean aIsFirstRun){
	    boolean bOK = true;
	    if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
	    if (mPreferences != null) {
	      Editor editor = mPreferences.edit();
	      editor.putBoolean("first_run_key", aIsFirstRun);
	      editor.commit();
	    } else bOK = false;
	    return bOK;
  }
  
  public String getKernelVersion(Context aContext){
	  String ret = "20100000";
	  
	  if (mPreferences == null) {
	    mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	  }
	  ret = mPreferences.getString("kernel_version_key", ret);
	  
	  return ret;
  }
  
  public static boolean setRecognizeLanguage(Context aContext, int aRecogLang){
	    boolean bOK = true;
	    if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
	    if (mPreferences != null) {
	      // The cache is updated before the commit, so it matches what was requested even if the
	      // write is not persisted.
	      mRecognizeLanguage = aRecogLang;
	      Editor editor = mPreferences.edit();
	      editor.putInt("recognize_language_key", mRecognizeLanguage);
	      editor.commit();
	    } else bOK = false;
	    return bOK;
  }

  public static boolean setRearRecognizeLanguage(Context aContext, int aRecogLang){
	    boolean bOK = true;
	    if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
	    if (mPreferences != null) {
	      mBackRecognizeLanguage = aRecogLang;
	      Editor editor = mPreferences.edit();
	      editor.putInt("back_recognize_language_key", mBackRecognizeLanguage);
	      editor.commit();
	    } else bOK = false;
	    return bOK;
}

  
  /**
   * Writes the value back on every call, so the first call with no stored language persists the
   * system language.
   */
  public static int getUiLanguage(Context aContext){
	  int ret = -1;
	  
	  if (mPreferences == null) {
		    mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	  }
	  ret = mPreferences.getInt("ui_language_key", -1);
	  
	  if(ret==-1){
		  mUiLanguage = VersionManager.getSystemLang(aContext);
		  ret = mUiLanguage;
	  }

	  setUiLanguage(aContext,ret);
	  
	  return ret;
  }
  
  public static boolean setUiLanguage(Context aContext, int aUILanguage){
	    boolean bOK = true;
	    if (mPreferences == null) {
	      mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	    }
	    if (mPreferences != null) {
	      mUiLanguage = aUILanguage;
	      Editor editor = mPreferences.edit();
	      editor.putInt("ui_language_key", mUiLanguage);
	      editor.commit();
	    } else bOK = false;
	    return bOK;
  }

  public int getCloudDriveType(Context aContext){
	  int ret = -1;
	  
	  if (mPreferences == null) {
		    mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
	  }
	  // Gives -1 when no cloud drive type has been stored.
	  ret = mPreferences.getInt("cloud_drive_type_id_key", -1);
	  return ret;
  }

}
