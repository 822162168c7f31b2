/*
 * Registers the device for push notifications on the IntentService worker thread. onHandleIntent
 * gets a GCM token. If isRegister finds no stored registration, or a changed language or country,
 * it unregisters any earlier registration, registers the token with the tags from generateTags,
 * and stores the new registration ID, language and country in the default SharedPreferences. Those
 * stored values are what isRegister checks on the next run, so registration repeats only when a
 * value is missing or the device locale changes. Any exception ends the attempt and is logged, not
 * rethrown.
 */
package com.zenvetia.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.util.Locale;

public class RegistrationIntentService extends IntentService {

	/**
	 * Also names the service's worker thread through super(TAG).
	 */
	private static final String TAG = "RegIntentService";

	/**
	 * Preference keys for the last successful registration; isRegister requires all three to be
	 * present.
	 */
	private static final String REGISTER_ID = "REGISTER_ID";
	private static final String REGISTER_LANG = "REGISTER_LANG";
	private static final String REGISTER_LOCAL = "REGISTER_LOCAL";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String resultString = null;
        String regID = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // The token is fetched on every run, even when isRegister then skips registration.
            String token = instanceID.getToken(NotificationSettings.SenderId, "GCM");
			if (isRegister()) {
                NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                        NotificationSettings.HubListenConnectionString, this);
                Log.i(TAG, "Attempting to register with NH using token");

				// Check if regId is stored
				regID = sharedPreferences.getString(REGISTER_ID, null);
				// An earlier registration is removed first, so that only the new one, with the
				// current tags, stays registered.
				if (regID != null && regID.length() > 0) {
					hub.unregister();
				}

                String getTags = generateTags();
                Log.i(TAG, "getTags=" + getTags);

                // If register throws, nothing new is stored, so isRegister still sees the old or
                // missing values and the next run tries again.
                regID = hub.register(token, getTags).getRegistrationId();

                resultString = "Registered Successfully - RegId : " + regID;
                Log.i(TAG, resultString);

				// Storing the current language and country makes isRegister return false next
				// time, unless either of them changes.
				sharedPreferences.edit().putString(REGISTER_ID, regID).apply();
				sharedPreferences.edit().putString(REGISTER_LANG, getLanguage()).apply();
				sharedPreferences.edit().putString(REGISTER_LOCAL, getLocale()).apply();
			} else {
                resultString = "Previously Registered Successfully - RegId : " + regID;
                Log.i(TAG, "Got GCM Registration resultString: " + resultString);
            }
        } catch (Exception e) {
            resultString = "Failed to complete token refresh";
            Log.e(TAG, resultString, e);
            Log.i(TAG, "Exception resultString: " + resultString);
        }
    }

	/**
	 * Returns true when any stored value is missing, or when the stored language or country
	 * differs from the current one, ignoring case. An empty stored ID still counts as present.
	 */
	private boolean isRegister() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String regID = sharedPreferences.getString(REGISTER_ID, null);
		String regLang = sharedPreferences.getString(REGISTER_LANG, null);
		String regLocal = sharedPreferences.getString(REGISTER_LOCAL, null);

		if (regID == null ||
				regLang == null ||
				regLocal == null ||
				!regLang.equalsIgnoreCase(getLanguage()) ||
				!regLocal.equalsIgnoreCase(getLocale())) {
			return true;
		}

		return false;
	}

	// Tags are LANGUAGE_LOCALE_APP_VERSION, with ALL standing for any value
	private String generateTags() {
		// Builds all 16 combinations of the four parts, each part either its real value or ALL,
		// joined by commas. For example, language EN, country US, name WCM and version code EN
		// give tags from ALL_ALL_ALL_ALL to EN_US_WCM_EN. An empty country leaves an empty part,
		// as in ALL__ALL_ALL.
		String getTags = "ALL_ALL_ALL_ALL";

		getTags += ",ALL_ALL_ALL_" + getAppVersion();
		getTags += ",ALL_ALL_" + getAppName() + "_ALL";
		getTags += ",ALL_" + getLocale() + "_ALL_ALL";
		getTags += "," + getLanguage() + "_ALL_ALL_ALL";

		getTags += ",ALL_ALL_" + getAppName() + "_" + getAppVersion();
		getTags += ",ALL_" + getLocale() + "_ALL_" + getAppVersion();
		getTags += "," + getLanguage() + "_ALL_ALL_" + getAppVersion();

		getTags += ",ALL_" + getLocale() + "_" + getAppName() + "_ALL";
		getTags += "," + getLanguage() + "_ALL_" + getAppName() + "_ALL";
		getTags += "," + getLanguage() + "_" + getLocale() + "_ALL_ALL";

		getTags += "," + getLanguage() + "_" + getLocale() + "_" + getAppName() +"_ALL";
		getTags += "," + getLanguage() + "_" + getLocale() + "_ALL_" + getAppVersion();
		getTags += "," + getLanguage() + "_ALL_" + getAppName() + "_" + getAppVersion();
		getTags += ",ALL_" + getLocale() + "_" + getAppName() + "_" + getAppVersion();

		getTags += "," + getLanguage() + "_" + getLocale() + "_" + getAppName() + "_" + getAppVersion();

		return getTags;
	}

	private String getAppName() {
		return "WCM";
	}

	/**
	 * Returns a code chosen by package-name prefix, not a version number.
	 */
	private String getAppVersion() {
		try {
			PackageManager manager = this.getApplicationContext().getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(getPackageName(), 0);

			String packageName = info.packageName;

			// The longer package prefixes must be tested before "com.zenvetia.bcr.worldcard",
			// which matches all of them. An unknown package or a failure yields "ALL".
			if (packageName.startsWith("com.zenvetia.bcr.worldcard.chinese")) {
				return "CH";
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard.japanese")) {
				return "JP";
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard.korean")) {
				return "KO";
			} else if (packageName.startsWith("com.zenvetia.bcr.worldcard")) {
				return "EN";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "NameNotFoundException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Exception: " + e.getMessage());
		}

		return "ALL";
	}

	/**
	 * Returns the upper-case language code. Chinese becomes ZH-HANS with country CN, or ZH-HANT
	 * with country TW or HK; an empty language gives ALL. For example, zh with HK gives ZH-HANT,
	 * and en gives EN.
	 */
	private String getLanguage() {
		String getlang = "";
		String getcountry = "";

		getlang = getResources().getConfiguration().locale.getLanguage();
		if (getlang == null || getlang.length() == 0) {
			getlang = "ALL";
		} else {
			getcountry = getResources().getConfiguration().locale.getCountry();
			if (getlang.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage())
					&& getcountry.equalsIgnoreCase(Locale.PRC.getCountry())
					) {
				getlang = "ZH-HANS";     //简体中文
			} else if (getlang.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())
					&& (getcountry.equalsIgnoreCase(Locale.TAIWAN.getCountry())
					|| getcountry.equalsIgnoreCase("HK"))
					) {
				getlang = "ZH-HANT";     //繁体
			} else {
				getlang = getResources().getConfiguration().locale.getLanguage().toUpperCase();
			}
		}

		return getlang;
	}

	/**
	 * Returns the country code exactly as the configuration gives it, which may be empty.
	 * isRegister compares it ignoring case.
	 */
	private String getLocale() {
		return getResources().getConfiguration().locale.getCountry();
	}
}
