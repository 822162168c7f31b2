/*
 * Builds the settings screen from an XML preference resource, shows each stored value from
 * AppPreferenceManager as its entry's summary, and opens a small dialog fragment when an entry is
 * clicked so the value can be changed. The dialogs are static nested classes, so they reach the
 * screen through the static preference fields that onCreate assigns. Each dialog saves the new
 * choice, rewrites the matching summary and, for choices that change the card list, sends the
 * app's update broadcast. onCreate must therefore run before any dialog opens, and the tag passed
 * to show() selects the variant that some dialogs build. The activation dialog sends the serial
 * and account to a license server on a worker thread and reports the result code back to the UI
 * thread through a Handler.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.activities.WebActivity;
import com.zenvetia.bcr.worldcard.defs.CardDefs;
import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.services.NotifyService;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;

import java.util.ArrayList;

/**
 * Preference screen fragment; the real work happens in its click listeners and in the nested
 * dialog fragments they open.
 */
public class SettingFragment extends PreferenceFragment {
	/**
	 * Local result codes posted to the activation Handler when the hardware id or the account is
	 * empty, before any server call. They differ from every other case label in that switch, as
	 * Java requires case labels to be distinct.
	 */
	private static final int REGISTER_EMAIL_ERROR = -101;
	private static final int REGISTER_HWID_ERROR = -100;
	/**
	 * Static so the static nested dialog fragments can update these entries. Each is assigned by
	 * onCreate from the current screen and stays null until then or when its key is missing, which
	 * is why several dialogs check for null before use.
	 */
	private static Preference mActiveCodePreference = null;
	private static Preference mExportAccountPreference = null;
	private static Preference mPasswordPreference = null;
	private static Preference mIndexPreference = null;
	private static Preference mSortFieldPreference = null;
	private static Preference mEasternNameOrderPreference = null;
	private static Preference mWesternNameOrderPreference = null;
	private static Preference mExportLangPreference = null;
	private static Preference mNearbyContactsDistanceUnitPreference = null;
	private static Preference mBackupNotifyPreference = null;
	private static Preference mContactNotifyPreference = null;
	private static Preference mDateNotifyPreference = null;
	/**
	 * Typed as a CheckBoxPreference so the phone format listener can both enable it and clear its
	 * check.
	 */
	private static CheckBoxPreference mPhoneCountryCodePreference = null;

	/**
	 * Loads the XML preferences, then for each known key finds the preference, shows the stored
	 * value as its summary, attaches its click listener and removes entries that do not apply to
	 * the running app version. A key that is not found leaves its field null and that entry is
	 * skipped.
	 */
	@Override public void onCreate(Bundle aSaveInstanceState) {
		super.onCreate(aSaveInstanceState);
		// Load the preference from an XML resource
		addPreferencesFromResource(R.xml.settings);
		// Set name order preference.
		mWesternNameOrderPreference = findPreference("operating_index_name_key");
		if (mWesternNameOrderPreference != null) {
			int order = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());

			if(order == 0) {
				mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
			} else {
				mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);
			}
			mWesternNameOrderPreference.setOnPreferenceClickListener(new OrderWestNameOnPreferenceClickListener());
		}
		
		// Same rule for eastern names, read from their own stored value.
		mEasternNameOrderPreference = findPreference("operating_index_east_name_key");
		if (mEasternNameOrderPreference != null) {
			if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity()) == 0) {
				mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
			} else {
				mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);
			}
			mEasternNameOrderPreference.setOnPreferenceClickListener(new OrderEastNameOnPreferenceClickListener());
		}
		
		// Set the sort list field and index preference.
		mSortFieldPreference = findPreference("operating_sortby_key");
		if (mSortFieldPreference != null) {
			// Stored values 2, 3 and 4 all show the create-time summary and 5 shows modify time.
			// SortFieldFragment only writes 0, 1, 4 and 5, so 2 and 3 are only handled when read
			// here.
			switch (AppPreferenceManager.getInstance().getSortField(getActivity()))
			{
			case 0:
				mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
				break;
			case 1:
				mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
				break;
			case 2:
			case 3:
			case 4:
				mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
				break;
			case 5:
				mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
				break;
			}
			mSortFieldPreference.setOnPreferenceClickListener(new SortFieldOnPreferenceClickListener());
		}
		
		mIndexPreference = findPreference("operating_index_key");
		if (mIndexPreference != null) {
			// App version 0 has no index choice, so the entry is removed from the contact display
			// group and gets no listener. Other versions show the stored mode, where any value
			// outside 0 to 4, such as 5 from transOrder2Index for the English choice, shows the
			// English summary.
			int ver = VersionManager.getAppVersion(getActivity());
			if (ver == 0) {
				PreferenceGroup preferenceGroup = (PreferenceGroup) getPreferenceScreen().findPreference("contact_display_key");
				preferenceGroup.removePreference(mIndexPreference);
			} else {
				switch (AppPreferenceManager.getInstance().getIndexMode(getActivity(), ver))
				{
				default:
					mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
					break;
				case 0:
					mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
					break;
				case 2:
					mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
					break;
				case 1:
					mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
					break;
				case 3:
					mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
					break;
				case 4:
					mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
					break;
				}
				mIndexPreference.setOnPreferenceClickListener(new IndexOnPreferenceClickListener());
			}
		}
		// Time based sorting has no index.
		switch (AppPreferenceManager.getInstance().getSortField(getActivity()))
		{
		case 2:
		case 3:
		case 4:
			mIndexPreference.setEnabled(false);
			break;
		case 5:
			mIndexPreference.setEnabled(false);
			break;
		}
		
		// Once ProtectionUtil reports a valid license the activation entry stays visible but
		// cannot be opened; a successful activation disables it the same way from
		// ActiveCodeFragment.
		mActiveCodePreference = (Preference)findPreference("main_setting_accode_key");
		if (mActiveCodePreference != null) {
			mActiveCodePreference.setOnPreferenceClickListener( new ActiveCodePreferenceClickListener() );
			if(ProtectionUtil.checkLicense(getActivity()) == true) {
				mActiveCodePreference.setEnabled(false);
			}
		}
		// When isKddiVersion is true the activation entry is removed from the other-settings
		// group.
		if (VersionManager.isKddiVersion(getActivity())) {
			PreferenceGroup preferenceGroup = (PreferenceGroup) getPreferenceScreen().findPreference("other_settings_key");
			preferenceGroup.removePreference(mActiveCodePreference);
		}
		
		// Set export translate language preference.
		mExportLangPreference = findPreference("export_chinese_as_key");
		if (mExportLangPreference != null) {
			// Version 0 removes the entry. Otherwise stored values 0, 1 and 2 select the both, GB
			// and Big5 summaries, the same order as the radio list in ExportLangFragment.
			if (VersionManager.getAppVersion(getActivity()) == 0) {
				PreferenceGroup preferenceGroup = (PreferenceGroup) getPreferenceScreen().findPreference("contact_display_key");
				preferenceGroup.removePreference(mExportLangPreference);
			} else {
				switch (AppPreferenceManager.getInstance().getExportLang(getActivity()))
				{
				case 0:
					mExportLangPreference.setSummary(R.string.Menu_translate_lang_both_summary);
					break;
				case 1:
					mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
					break;
				case 2:
					mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
					break;
				}
				mExportLangPreference.setOnPreferenceClickListener(new ExportLangOnPreferenceClickListener());
			}
		}
		// A second removal for every non-CJK build, independent of the version check above.
		if (!VersionManager.isCJKVersion(getActivity())) {
			PreferenceGroup preferenceGroup = (PreferenceGroup) getPreferenceScreen().findPreference("contact_display_key");
			preferenceGroup.removePreference(mExportLangPreference);	
		}
		
		// Set distance unit.
		mNearbyContactsDistanceUnitPreference = findPreference("nearby_contacts_distance_unit");
		if (mNearbyContactsDistanceUnitPreference != null) {
			// 0 means miles and 1 kilometres, the same positions
			// NearbyContactsDistanceUnitFragment offers.
			switch (AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(getActivity())) {
				case 0:
					mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_mi);
					break;
				case 1:
					mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_km);
					break;
			}
			mNearbyContactsDistanceUnitPreference.setOnPreferenceClickListener(new NearbyContactsDistanceUnitOnPreferenceClickListener());
		}
		
		// Set export business card to contacts preference.
		CheckBoxPreference saveContactPreference = (CheckBoxPreference) findPreference("export_contact_check_key");
		if (saveContactPreference != null) {
			saveContactPreference.setOnPreferenceClickListener( new SaveContactOnPreferenceClickListener() );
			// The checkbox starts from the stored value, and its listener writes the checked state
			// back after each click.
			saveContactPreference.setChecked(AppPreferenceManager.getExportToContact(getActivity()));
		}
		// Set the target account preference.
		mExportAccountPreference = findPreference("export_contact_category_key");
		if (mExportAccountPreference != null) {
			mExportAccountPreference.setOnPreferenceClickListener( new ExportAccountOnPreferenceClickListener() );
			// The target account can only be chosen while exporting to contacts is on;
			// SaveContactOnPreferenceClickListener keeps the two in step.
			mExportAccountPreference.setEnabled(AppPreferenceManager.getExportToContact(getActivity()));
			String titleStr = AppPreferenceManager.getInstance().getTargetAccountName(getActivity());
			// An empty stored account name stands for the phone's own contacts and the local
			// category id stands for all contacts, so both get readable labels instead of the raw
			// stored text.
			if (titleStr.length() == 0) {
				titleStr = getResources().getString(R.string.Com_PhoneContacts);
			}
			String summaryStr = AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity());
			if (AppPreferenceManager.getInstance().getTargetAccountCategoryID(getActivity()).longValue() == GroupDefs.LOCAL_CATEGORY_INDEX) {
				summaryStr = getResources().getString(R.string.Com_AllContacts);
			}
			mExportAccountPreference.setTitle(titleStr);
			mExportAccountPreference.setSummary(summaryStr);
		}

		CheckBoxPreference phoneNumberFormatPreference = (CheckBoxPreference) findPreference("phone_format_key");
		if (phoneNumberFormatPreference != null) {
			phoneNumberFormatPreference.setOnPreferenceClickListener( new PhoneNumberFormatOnPreferenceClickListener() );
			phoneNumberFormatPreference.setChecked(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
		}

		mPhoneCountryCodePreference = (CheckBoxPreference) findPreference("phone_country_code_key");
		if (mPhoneCountryCodePreference != null) {
			mPhoneCountryCodePreference.setOnPreferenceClickListener(
					new PhoneCountryCodeOnPreferenceClickListener());
			mPhoneCountryCodePreference.setChecked(AppPreferenceManager.getAutoPhoneCountryCodeValue(getActivity()));
			// Adding the country code depends on phone formatting, so this entry is only editable
			// while auto formatting is on.
			mPhoneCountryCodePreference.setEnabled(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
		}

		// Set phone kit mode preference.
		CheckBoxPreference phonekitModePreference = (CheckBoxPreference) findPreference("main_setting_dock_mode_key");
		if (phonekitModePreference != null) {
			phonekitModePreference.setOnPreferenceClickListener( new PhonekitModeOnPreferenceClickListener() );
			// Checked state comes from storage; the listener saves changes and resets the hint
			// skip value when the mode is turned on.
			phonekitModePreference.setChecked(AppPreferenceManager.getPhonekitModeValue(getActivity()));
		}
		
		mBackupNotifyPreference = findPreference("operating_backup_notify_key");
		if (mBackupNotifyPreference != null) {
			// Stored modes 0 to 3 equal the radio positions in NotifyFragment: never, then the
			// seven, fourteen and thirty day backup summaries.
			switch (AppPreferenceManager.getInstance().getBackupNotifyMode(getActivity()))
			{
			case 0:
				mBackupNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
				break;
			case 1:
				mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_seven_days_summary);
				break;
			case 2:
				mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_fourteen_days_summary);
				break;
			case 3:
				mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_thirty_days_summary);
				break;
			}
			mBackupNotifyPreference.setOnPreferenceClickListener(new BackupNotifyOnPreferenceClickListener());
		}
		
		mContactNotifyPreference = findPreference("operating_contact_notify_key");
		if (mContactNotifyPreference != null) {
			// Contact reminders use 0 for never and 1, 2 and 3 for the one, two and seven day
			// summaries.
			switch (AppPreferenceManager.getInstance().getContactNotifyMode(getActivity()))
			{
			case 0:
				mContactNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
				break;
			case 1:
				mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_one_day_summary);
				break;
			case 2:
				mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_two_days_summary);
				break;
			case 3:
				mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_seven_days_summary);
				break;
			}
			mContactNotifyPreference.setOnPreferenceClickListener(new ContactNotifyOnPreferenceClickListener());
		}
		
		mDateNotifyPreference = findPreference("operating_date_notify_key");
		if (mDateNotifyPreference != null) {
			// Date reminders use the same 0 to 3 scale with their own one, two and seven day
			// summaries.
			switch (AppPreferenceManager.getInstance().getDateNotifyMode(getActivity()))
			{
			case 0:
				mDateNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
				break;
			case 1:
				mDateNotifyPreference.setSummary(R.string.Menu_notify_date_one_day_summary);
				break;
			case 2:
				mDateNotifyPreference.setSummary(R.string.Menu_notify_date_two_days_summary);
				break;
			case 3:
				mDateNotifyPreference.setSummary(R.string.Menu_notify_date_seven_days_summary);
				break;
			}
			mDateNotifyPreference.setOnPreferenceClickListener(new DateNotifyOnPreferenceClickListener());
		}
		
		// Set the password of app.
		mPasswordPreference = findPreference("app_password_key");
		// Only the listener is set here; the title depends on whether a password is stored and is
		// set in onResume.
		if (mPasswordPreference != null) {
			mPasswordPreference.setOnPreferenceClickListener( new setPasswordOnPreferenceClickListener() );
		}
		
		Preference promotionPreference = findPreference("app_promotion_key");
		if (promotionPreference != null) {
			promotionPreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Opens the promotion activity with the manual and more-apps flags only when a
					// network is connected, otherwise shows a toast. Returning false leaves the
					// click to the default preference handling.
					if (NetworkUtil.isConnected(getActivity())) {
						Intent promotionIntent = new Intent(getActivity(), PromotionAdActivity.class);
						promotionIntent.putExtra("manually_key", true);
						promotionIntent.putExtra("more_app_key", true);

						getActivity().startActivity(promotionIntent);
					} else {
						Toast.makeText(getActivity(), R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
					}

				    return false;
				}

			});
		}
		// isKddiVersion builds also drop the promotion entry from the other-settings group.
		if (VersionManager.isKddiVersion(getActivity()))
		{
			PreferenceGroup preferenceGroup = (PreferenceGroup) getPreferenceScreen().findPreference("other_settings_key");
			preferenceGroup.removePreference(promotionPreference);	
		}		
		
		Preference helpPreference = findPreference("app_help_key");
		if (helpPreference != null) {
			helpPreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Help opens WebActivity with USE_TYPE 1, again only when a network is
					// connected.
					if (NetworkUtil.isConnected(getActivity())) {
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("USE_TYPE", 1);
						getActivity().startActivity(intent);
					} else {
						Toast.makeText(getActivity(), R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
					}

				    return false;
				}

			});
		}
		
		Preference aboutPreference = findPreference("app_about_key");
		if (aboutPreference != null) {
			aboutPreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// Builds detected by isPlayMarket get the variant with rate, more-apps and
					// share buttons; other builds get the plain dialog. The two tags keep the
					// fragments apart in the fragment manager.
					if (VersionManager.isPlayMarket(getActivity())) {
						AboutPlayFragment aboutDialog = new AboutPlayFragment();
						aboutDialog.show(getFragmentManager(), "play");
					} else {
						AboutFragment aboutDialog = new AboutFragment();
						aboutDialog.show(getFragmentManager(), "general");
					}
				    return false;
				}

			});
		}
		 
		// The dock settings group is removed from the top-level screen for isKddiVersion builds
		// and for tablets.
		if (VersionManager.isKddiVersion(getActivity()) || VersionManager.isTablet(getActivity())) {
			Preference groupPreference = getPreferenceScreen().findPreference("dock_settings_key");
			if (groupPreference != null) {
				getPreferenceScreen().removePreference(groupPreference);
			}
		}
	}
	
	@Override
	public void onResume() {
		// Refreshes the password entry's title each time the screen returns, so it offers clearing
		// while a password is stored and setting while the stored value is empty.
		super.onResume();
		if (mPasswordPreference != null) {
			String passwordStr = AppPreferenceManager.getPasswordContent(getActivity());
			if (passwordStr.length() > 0) {
				mPasswordPreference.setTitle(R.string.Menu_setting_app_clear_password_title);
			} else {
				mPasswordPreference.setTitle(R.string.Menu_app_setting_password_title);
			}
		}
	}

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Restyles the list the base class builds: no padding and a one-pixel divider in a fixed
	    // opaque colour. The list is found by the platform list id that PreferenceFragment's own
	    // layout uses.
	    View root = super.onCreateView(inflater, container, savedInstanceState);
	    if (root != null) {
	    	ListView lv = (ListView) root.findViewById(android.R.id.list);
	    	lv.setPadding(0, 0, 0, 0);
	    	lv.setDivider(new ColorDrawable(0xFF9CBFF3));
	    	lv.setDividerHeight(1);
	    }
	    return root;
	  }
	// Get the corresponding index mode labels.
	private static String[] getItemLabels(Context aContext) {
		// Labels are ordered by radio position, and transIndex2Order and transOrder2Index must
		// agree with that order. Version 1 has four positions: the English, zhuyin, stroke and
		// hanpin labels. Versions 2 and 3 offer English plus Japanese or Korean. Any other
		// version, including 0, returns null.
		String strLabels[] = null;
		int nItemSize = 0;
		int ver = VersionManager.getAppVersion(aContext);
		if (ver == 1) {
			nItemSize = 4;
			strLabels = new String[nItemSize];
			strLabels[0] = aContext.getResources().getString(R.string.Menu_index_mode_english_summary);			
			strLabels[1] = aContext.getResources().getString(R.string.Menu_index_mode_zhuyin_summary);
			strLabels[2] = aContext.getResources().getString(R.string.Menu_index_mode_stroke_summary);
			strLabels[3] = aContext.getResources().getString(R.string.Menu_index_mode_hanpin_summary);
		} else if (ver == 2) {
			nItemSize = 2;
			strLabels = new String[nItemSize];
			strLabels[0] = aContext.getResources().getString(R.string.Menu_index_mode_english_summary);
			strLabels[1] = aContext.getResources().getString(R.string.Menu_setting_index_mode_japanese_summary);
		} else if (ver == 3) {
			nItemSize = 2;
			strLabels = new String[nItemSize];
			strLabels[0] = aContext.getResources().getString(R.string.Menu_index_mode_english_summary);
			strLabels[1] = aContext.getResources().getString(R.string.Menu_setting_index_mode_korean_summary);
		}
		return strLabels;
	}
	
	// Translate the index mode to order mode.
	private static int transIndex2Order(int aAppVersion, int aIndexMode) {
		// Maps a stored index mode to its radio position in getItemLabels. Example: version 1 with
		// mode 0 gives position 3, the hanpin label; version 2 with mode 3 gives position 1,
		// Japanese. Any unmatched mode, such as 5, falls back to position 0, the English label.
		int result = 0;
		if (aAppVersion == 1) {
			switch (aIndexMode) {
			case 0:
				result = 3;
				break;
			case 2:
				result = 2;
				break;
			case 1:
				result = 1;
				break;
			}
		} else if (aAppVersion == 2) {
			if (aIndexMode == 3) {
				result = 1;
			}
		} else if (aAppVersion == 3) {
			if (aIndexMode == 4) {
				result = 1;
			}
		}
		return result;
	}
	
	// Translate the order mode to index mode.
	private static int transOrder2Index(int aAppVersion, int aOrder) {
		// Inverse of transIndex2Order. The English position and any unmatched position become mode
		// 5, which every summary switch shows as English. Example: version 1 with position 3 gives
		// mode 0; version 3 with position 1 gives mode 4.
		int result = 5;
		if (aAppVersion == 1) {
			switch (aOrder) {
			case 3:
				result = 0;
				break;
			case 2:
				result = 2;
				break;
			case 1:
				result = 1;
				break;
			}
		} else if (aAppVersion == 2) {
			if (aOrder == 1) {
				result = 3;
			}
		} else if (aAppVersion == 3) {
			if (aOrder == 1) {
				result = 4;
			}
		}
		return result;
	}
	
	/**
	 * One single-choice dialog for all three reminder kinds. The fragment tag picks the kind, its
	 * item array, its title and its current mode; any tag other than the backup or date tag gives
	 * the contact variant.
	 */
	public static class NotifyFragment extends DialogFragment {
		// 0: backup, 1: contact, 2: date.
		private int mMode = CardDefs.NOTIFY_MODE.CONTACT;
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			String[] ptrItems = getResources().getStringArray(R.array.CONTACT_NOTIFY_ARRAY);
			int titleId = R.string.Menu_notify_contact_title;
			int order =  AppPreferenceManager.getInstance().getContactNotifyMode(getActivity());
			
			// Tags are matched ignoring case and must equal those passed by the notify click
			// listeners at the end of the outer class.
			if(getTag().equalsIgnoreCase("backup_notify")) {
				mMode = CardDefs.NOTIFY_MODE.BACKUP;
				ptrItems = getResources().getStringArray(R.array.BACKUP_NOTIFY_ARRAY);
				titleId = R.string.Menu_notify_backup_title;
				order =  AppPreferenceManager.getInstance().getBackupNotifyMode(getActivity());
			} else if(getTag().equalsIgnoreCase("date_notify")) {
				mMode = CardDefs.NOTIFY_MODE.DATE;
				ptrItems = getResources().getStringArray(R.array.DATE_NOTIFY_ARRAY);
				titleId = R.string.Menu_notify_date_title;
				order =  AppPreferenceManager.getInstance().getDateNotifyMode(getActivity());
			}
			
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())   
				.setTitle(titleId)
				.setSingleChoiceItems(ptrItems, order, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Every branch follows the same order: broadcast only if the choice
						// differs from the stored mode, save the new mode, start or stop the
						// notify service, then rewrite the summary.
						if (mMode == CardDefs.NOTIFY_MODE.BACKUP) {
							if (mBackupNotifyPreference != null) {
								int order = AppPreferenceManager.getInstance().getBackupNotifyMode(getActivity());
								// The comparison must come before the save below; after it the
								// stored value would already equal the choice and no update would
								// be sent.
								if(order != aWhich) {
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									intent.putExtra("notify_update", true);
									getActivity().sendBroadcast(intent);
								}
								
								AppPreferenceManager.getInstance().setBackupNotifyMode(getActivity(), aWhich);
								// A nonzero mode starts the service only when isNotifyService,
								// queried after the save, returns true and
								// NotifyService.mServiceID is -1. Choosing never stops the service
								// only when isNotifyService returns false.
								if (aWhich != 0) {
									if (AppPreferenceManager.getInstance().isNotifyService(getActivity()) && (NotifyService.mServiceID == -1)) {
										getActivity().startService(new Intent(getActivity(), NotifyService.class));
									}
								} else {
									if (!AppPreferenceManager.getInstance().isNotifyService(getActivity())) {
										getActivity().stopService(new Intent(getActivity(), NotifyService.class));
									}
								}
								switch (aWhich)
								{
								case 0:
									mBackupNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
									break;
								case 1:
									mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_seven_days_summary);
									break;
								case 2:
									mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_fourteen_days_summary);
									break;
								case 3:
									mBackupNotifyPreference.setSummary(R.string.Menu_notify_backup_thirty_days_summary);
									break;
								}
							}
						} else  if (mMode == CardDefs.NOTIFY_MODE.DATE) {
							if (mDateNotifyPreference != null) {
								int order = AppPreferenceManager.getInstance().getDateNotifyMode(getActivity());
								if(order != aWhich) {
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									intent.putExtra("notify_update", true);
									getActivity().sendBroadcast(intent);
								}
								
								AppPreferenceManager.getInstance().setDateNotifyMode(getActivity(), aWhich);
								if (aWhich != 0) {
									if (AppPreferenceManager.getInstance().isNotifyService(getActivity()) && (NotifyService.mServiceID == -1)) {
										getActivity().startService(new Intent(getActivity(), NotifyService.class));
									}
								} else {
									if (!AppPreferenceManager.getInstance().isNotifyService(getActivity())) {
										getActivity().stopService(new Intent(getActivity(), NotifyService.class));
									}
								}
								switch (aWhich)
								{
								case 0:
									mDateNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
									break;
								case 1:
									mDateNotifyPreference.setSummary(R.string.Menu_notify_date_one_day_summary);
									break;
								case 2:
									mDateNotifyPreference.setSummary(R.string.Menu_notify_date_two_days_summary);
									break;
								case 3:
									mDateNotifyPreference.setSummary(R.string.Menu_notify_date_seven_days_summary);
									break;
								}
							}
						} else {
							if (mContactNotifyPreference != null) {
								int order = AppPreferenceManager.getInstance().getContactNotifyMode(getActivity());
								if(order != aWhich) {
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									// Contact reminders also set the setting_update extra in their
									// broadcast, unlike the backup and date branches.
									intent.putExtra("setting_update", true);
									intent.putExtra("notify_update", true);
									getActivity().sendBroadcast(intent);
								}
								
								AppPreferenceManager.getInstance().setContactNotifyMode(getActivity(), aWhich);
								if (aWhich != 0) {
									if (AppPreferenceManager.getInstance().isNotifyService(getActivity()) && (NotifyService.mServiceID == -1)) {
										getActivity().startService(new Intent(getActivity(), NotifyService.class));
									}
								} else {
									if (!AppPreferenceManager.getInstance().isNotifyService(getActivity())) {
										getActivity().stopService(new Intent(getActivity(), NotifyService.class));
									}
								}
								switch (aWhich)
								{
								case 0:
									mContactNotifyPreference.setSummary(R.string.Menu_notify_never_summary);
									break;
								case 1:
									mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_one_day_summary);
									break;
								case 2:
									mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_two_days_summary);
									break;
								case 3:
									mContactNotifyPreference.setSummary(R.string.Menu_notify_contact_seven_days_summary);
									break;
								}
							}
						}
						// Dismissed here because clicking a single-choice item does not close an
						// AlertDialog by itself.
						aDialog.dismiss();
					}
				} )
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						// Back closes the dialog, and menu and search are consumed and ignored.
						// Returning true for these three keys stops the dialog's default handling;
						// every other key is passed on.
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}
	
	// Show the distance unit's dialog.
	public static class NearbyContactsDistanceUnitFragment extends DialogFragment {
		/**
		 * Two items, miles at position 0 and kilometres at 1, match the stored unit, so the stored
		 * value preselects its item directly.
		 */
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			int distanceUnit = AppPreferenceManager.getInstance().getNearbyContactsDistanceUnit(getActivity());
            String[] ptrItems = new String[]{
                    getActivity().getString(R.string.Menu_nearby_contacts_distance_unit_summary_mi),
                    getActivity().getString(R.string.Menu_nearby_contacts_distance_unit_summary_km)
            };

			AlertDialog adDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Menu_nearby_contacts_distance_unit_title)
				.setSingleChoiceItems(ptrItems, distanceUnit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								// Saved with no update broadcast, unlike the sort, index, name
								// order and notify dialogs.
								AppPreferenceManager.getInstance().setNearbyContactsDistanceUnit(getActivity(), aWhich);

								switch (aWhich) {
									case 0:
										mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_mi);
										break;
									case 1:
										mNearbyContactsDistanceUnitPreference.setSummary(R.string.Menu_nearby_contacts_distance_unit_summary_km);
										break;
								}
								aDialog.dismiss();
							}
						}
				).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}

	// Show the software version info.
	public static class AboutFragment extends DialogFragment {
		/**
		 * Builds the about view from the shared about layout. The version label is chosen by app
		 * version, with English for any value other than 1, 2 or 3, and the build version is
		 * appended after an underscore.
		 */
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			ScrollView aboutLayout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.about, null);
			String strVersion;
			switch (VersionManager.getAppVersion(getActivity()))
			{
			case 1:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_CHT);
				if (VersionManager.isChinaVersion(getActivity())) {
					strVersion = getResources().getString(R.string.Com_About_AppVersion_CHT);
				}
				break;
			case 2:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_JAP);
				break;
			case 3:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_KSC);
				break;
			default:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_ENG);
			}
			TextView textView = (TextView)aboutLayout.findViewById(R.id.about_version);
			if (textView != null) {
				// Show the build version.
				String text = DateTimeUtil.getBuildVersion(getActivity());
				// Example: with version label V and build string B the text is a newline followed
				// by V_B.
				textView.setText("\n" + strVersion + "_" + text);
			}
			
			textView = (TextView)aboutLayout.findViewById(R.id.kernel_version);
			textView.setText("Kernel_" + getResources().getString(R.string.info_KernelVersion));
			
			// isKddiVersion builds hide the contact email line.
			if (VersionManager.isKddiVersion(getActivity())) {
				TextView headEmailView = (TextView)aboutLayout.findViewById(R.id.about_email);
				if (headEmailView != null) {
					headEmailView.setVisibility(TextView.GONE);
				}
			}

			AlertDialog adDialog = new AlertDialog.Builder(getActivity())   
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(R.string.Com_AppName_WorldCardMobile)
				.setView(aboutLayout)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}
	public static class AboutPlayFragment extends DialogFragment 
	{
	
		/**
		 * Same content as AboutFragment without hiding the email line, plus three buttons; each
		 * starts its activity from this fragment and then dismisses the dialog.
		 */
		public Dialog onCreateDialog(Bundle saveInstanceState)
		{
			ScrollView aboutLayout = (ScrollView) getActivity().getLayoutInflater().inflate(R.layout.about, null);
			String  strVersion;
			switch (VersionManager.getAppVersion(getActivity()))
			{
			case 1:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_CHT);
				break;
			case 2:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_JAP);
				break;
			case 3:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_KSC);
				break;
			default:
				strVersion = getResources().getString(R.string.Com_About_AppVersion_ENG);
			}
			TextView textView = (TextView)aboutLayout.findViewById(R.id.about_version);
			if (textView != null) {
				// Show the build version.
				String text = DateTimeUtil.getBuildVersion(getActivity());
				textView.setText("\n" + strVersion + "_" + text);
			}
			
			textView = (TextView)aboutLayout.findViewById(R.id.kernel_version);
			textView.setText("Kernel_" + getResources().getString(R.string.info_KernelVersion));

			
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())   
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(R.string.Com_AppName_WorldCardMobile)
				.setView(aboutLayout)				
				.setPositiveButton(R.string.Tip_dialog_button_rating, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int which)
					{
						// Opens the store details page for this app's own package name.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=" + getActivity().getPackageName()));
						if (intent != null)
						{
							startActivity(intent);
						}
						aDialog.dismiss();
					}
				})
				.setNegativeButton(R.string.Ad_dialog_button_more, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int which)
					{
						// Opens a store search for the publisher's apps.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/search?q=pub:\"Example Publisher Inc.\"&c=apps"));
						if (intent != null)
						{
							startActivity(intent);
						}
						aDialog.dismiss();
					}
				})
				.setNeutralButton(R.string.Ad_dialog_button_share, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int which)
					{
						Intent intent = new Intent(Intent.ACTION_SEND);
						if (intent != null)
						{
							intent.setType("text/plain");
							// Lite builds get a suffix on the share subject; the share text ends
							// with this app's package name.
							if (VersionManager.isLiteVersion(getActivity()))
							{
								intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Com_About_Button_Share_Title) + " Lite");
							}
							else
							{
								intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Com_About_Button_Share_Title));
							}
							intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Com_About_Button_Share_Content) + getActivity().getPackageName());
							startActivity(Intent.createChooser(intent, getResources().getString(R.string.Ad_dialog_button_share)));
						}
						aDialog.dismiss();
					}
				}
				).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
					boolean isUsed = false;
					if (aKeyCode == KeyEvent.KEYCODE_BACK) {
						aDialog.dismiss();
						isUsed = true;
					} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
						isUsed = true;
					} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
						isUsed = true;
					}
					return isUsed;
				}
			} )
				.create();
			return adDialog;
		}
	
	}

	// Show the activation code dialog.
	public static class ActiveCodeFragment extends DialogFragment {
		/**
		 * Google account names shown in the spinner, cleared and refilled each time the dialog is
		 * created.
		 */
		private ArrayList<String> mRegAccountNameList = new ArrayList<String>();
		/**
		 * Four serial fields of four characters each; TextWatchers move focus between them and
		 * handleDialog joins them.
		 */
		private EditText mProduct_sn1 = null;
		private EditText mProduct_sn2 = null;
		private EditText mProduct_sn3 = null;
		private EditText mProduct_sn4 = null;
		/**
		 * Email field that exists only in the layout used when the device has no Google account.
		 */
		private EditText mEmailAccount = null;
		private TextView mErrorMessage = null;
		private LinearLayout mErrorMessageLayout = null;
		/**
		 * Account used for registration: the spinner selection when a Google account exists,
		 * otherwise the email typed, read in handleDialog.
		 */
		private String mSelectAccount = null;
		/**
		 * The 16-character serial joined in handleDialog and read by the worker thread.
		 */
		private String mProductSN = "";
		private ProgressDialog mProgressDialog = null;
		/**
		 * Optional view hidden after a successful activation; only set through setView.
		 */
		private View mView = null;
		
		/**
		 * Stores the view to hide on success; a null argument fails the instanceof test and is
		 * ignored.
		 */
		public void setView(View aView) {
			if (aView instanceof View) {
				this.mView = aView;
			}
		}

		@Override
		public void onStart() {
			// The positive button's click handling is replaced after the dialog is shown, because
			// a builder listener would close the dialog on every press; this way the dialog stays
			// open to show errors and closes only on success. The Handler is created here on the
			// main thread, so results posted by the worker thread in handleDialog are handled on
			// it.
			super.onStart();
			// safe to override button behavior
			final AlertDialog d = (AlertDialog) getDialog();
			if (d != null) {
				Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
				if (positiveButton != null) {
					final Handler handler = new Handler() {
						public void handleMessage(Message aMessage) {
							// Every result first makes the error area visible; success codes then
							// close the dialog, so this only matters for failures.
							mErrorMessageLayout.setVisibility(View.VISIBLE);	
							switch(aMessage.what) {
								// Results 1 and 3 are the codes that handleDialog treats as
								// success and saves; they disable the activation entry, hide the
								// optional view and close the dialog.
								case 1:
								case 3:
									if (mActiveCodePreference != null) {
										mActiveCodePreference.setEnabled(false);
									}
									if (mView != null) {
										mView.setVisibility(View.GONE);
									}
									d.dismiss();	
									break;
								// Other codes from the server check are mapped to message strings;
								// a code with no case leaves the previous message text in place.
								case -5005:
								case -5002:
								case -5001:
									mErrorMessage.setText(R.string.Menu_active_code_error_data_empty);
									break;
								case -5004:
									mErrorMessage.setText(R.string.Menu_active_code_error_revicer_data_empty);
									break;
								case -5003:
									mErrorMessage.setText(R.string.Menu_active_code_error_connect_timeout);
									break;
								case -5000:
								case -1:
									mErrorMessage.setText(R.string.Menu_active_code_error_unknow);
									break;
								
								// Local codes sent by handleDialog when the hardware id or the
								// account is empty.
								case REGISTER_EMAIL_ERROR:
									mErrorMessageLayout.setVisibility(View.VISIBLE);	
									mErrorMessage.setText(R.string.Menu_active_code_error_account);
									break;
								case REGISTER_HWID_ERROR:
									mErrorMessageLayout.setVisibility(View.VISIBLE);	
									mErrorMessage.setText(R.string.Menu_active_code_error_sn);
									break;
								case -2:
									mErrorMessage.setText(R.string.Menu_active_code_error_account);
									break;
								case -3:	
									mErrorMessage.setText(R.string.Menu_active_code_error_licence_code);
									break;
								case -4:
									mErrorMessage.setText(R.string.Menu_active_code_error_quota);
									break;
								case -30:
									mErrorMessage.setText(R.string.Menu_active_code_error_platform);
									break;
								case -21:
									mErrorMessage.setText(R.string.Menu_active_code_error_sn);
									break;	
								case -25:
									mErrorMessage.setText(R.string.Menu_active_code_error_device_not_found);
									break;							
								case -11:
									mErrorMessage.setText(R.string.Menu_active_code_error_sn_not_found);
									break;
								case -24:
									mErrorMessage.setText(R.string.Menu_active_code_error_server);
									break;
							}
						}
					};
					
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleDialog(handler);
						}
					});	
				}
			}
		}
		
		/**
		 * Validates the input on the UI thread and, when it passes, starts a worker thread for the
		 * server call. Problems found here are shown at once in the error area. It returns false
		 * on every path, and the button listener ignores the result.
		 */
		private boolean handleDialog(final Handler aHandler) {
			if (!NetworkUtil.isConnected(getActivity())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.Net_network_error_unavailable), Toast.LENGTH_LONG).show();
				return false;
			}		
			
			boolean isRegister = true;
			
			// Without a Google account the account comes from the typed email, which must not be
			// empty; with one, the spinner selection from onCreateDialog is used.
			if (!AccountUtil.isExistGoogleAccount(getActivity())) {
				if (mEmailAccount != null) {
					mSelectAccount = mEmailAccount.getText().toString();
				}
				
				if (mSelectAccount == null || mSelectAccount.length() == 0) {
					mErrorMessageLayout.setVisibility(View.VISIBLE);	
					mErrorMessage.setText(R.string.Menu_active_code_error_account);
					isRegister = false;
				}
			}
			
			if(isRegister && mProduct_sn1 != null && mProduct_sn2 != null && mProduct_sn3 != null && mProduct_sn4 != null ) {
				String strProduct_sn1 = mProduct_sn1.getText().toString();
				String strProduct_sn2 = mProduct_sn2.getText().toString();
				String strProduct_sn3 = mProduct_sn3.getText().toString();
				String strProduct_sn4 = mProduct_sn4.getText().toString();
				
				// Each of the four fields must hold exactly four characters. Example: ABCD, EFGH,
				// IJKL and MNOP join into the 16-character serial ABCDEFGHIJKLMNOP.
				if (strProduct_sn1.length() == 4 && strProduct_sn2.length() == 4 && strProduct_sn3.length() == 4 && strProduct_sn4.length() == 4) {
					mProductSN = strProduct_sn1 + strProduct_sn2 + strProduct_sn3 + strProduct_sn4;
					
					// Indeterminate progress dialog shown while the thread runs; the thread
					// dismisses it after posting its result.
					mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.Tip_setting_active_code_message_activating), true);
					new Thread() {
						public void run() {
							// The app's private data directory, passed to the checker as a file
							// path.
							String filePath = getActivity().getApplicationInfo().dataDir + "/";
							// Hardware id: the upper-cased Wi-Fi MAC address when no Google
							// account exists, otherwise the upper-cased selected account. A null
							// MAC leaves it empty, which leads to the hardware id error code
							// below.
							String HWID = "";
							if (!AccountUtil.isExistGoogleAccount(getActivity())) {
								String macAddress = PPLicenseChecker.getWifiMacAddress(getActivity()); 
								if(macAddress != null) {
									HWID = macAddress.toUpperCase();
								}					
							} else {
								HWID = mSelectAccount.toUpperCase();
							}
							String strAccount = mSelectAccount;
							String strProductSN = mProductSN;
							int deviceType = 2; 
							String strActionKey = "register";

							if (strAccount.length() > 0 && strProductSN.length() > 0 && HWID.length() > 0) {
								String strURL = PPLicenseChecker.getUrlData(strActionKey, strProductSN, HWID, deviceType, strAccount);
								PPLicenseChecker PPLicense = new PPLicenseChecker();
								// The server address is read from the
								// PPLicenseChecker.PROPERTY_LICENSE_URL system property, falling
								// back to the built-in address when the property is unset.
								int ret = PPLicense.doServerChecker(getActivity(), System.getProperty(PPLicenseChecker.PROPERTY_LICENSE_URL, "http://license-server.example/Register/PPRManage.dll?v=100&dt=YOUR_LICENSE_TOKEN"), strURL, HWID, filePath);
								// On results 1 or 3 the activation date, the serial, the hardware
								// id as the account and mode 1 are stored and
								// MainActivity.mIsLitePurchased is set, all before the result is
								// posted to the Handler.
								if (ret == 1 || ret == 3) {
									String dateInfo = DateTimeUtil.getActivationDateInfo();
									AppPreferenceManager.getInstance().setActivationDate(getActivity(), dateInfo);
									AppPreferenceManager.getInstance().setActivationCode(getActivity(), strProductSN);
									AppPreferenceManager.getInstance().setActivationAccount(getActivity(), HWID);
									AppPreferenceManager.getInstance().setActivationMode(getActivity(), 1);
									MainActivity.mIsLitePurchased = true;
								}
								
								// The raw server result becomes the message code that the Handler
								// from onStart maps to a message.
								Message msg = new Message();
								msg.what = ret;
								aHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								// The hardware id is checked first, so when both values are empty
								// the hardware id error is reported.
								if (HWID == null || HWID.length() == 0) {
									msg.what = REGISTER_HWID_ERROR;
								} else if (strAccount == null || strAccount.length() == 0) {
									msg.what = REGISTER_EMAIL_ERROR;
								}
								aHandler.sendMessage(msg);
							}
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}
					}.start();
				} else {
					// All four fields empty gives the no-serial message; any other wrong length
					// gives the serial error.
					if (strProduct_sn1.length() == 0 && strProduct_sn2.length() == 0 && strProduct_sn3.length() == 0 && strProduct_sn4.length() == 0) {
						mErrorMessageLayout.setVisibility(View.VISIBLE);	
						mErrorMessage.setText(R.string.Menu_active_code_error_no_sn);
					} else {
						mErrorMessageLayout.setVisibility(View.VISIBLE);	
						mErrorMessage.setText(R.string.Menu_active_code_error_sn);
					}
				}
			}
			return false;
		}			
		
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// Chooses between two layouts: without a Google account, the layout with an email
			// field; otherwise the default layout with a spinner of Google accounts. The lookups
			// below for the serial fields, error views and link text run on whichever layout was
			// chosen.
			LinearLayout registerLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register, null);
			if (!AccountUtil.isExistGoogleAccount(getActivity())) {
				registerLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register_cn, null);
				mEmailAccount = (EditText)registerLayout.findViewById(R.id.product_account);
			} else {
				mRegAccountNameList.clear();
				AccountUtil.getGoogleAccounts(getActivity(), mRegAccountNameList);
				
				Spinner spinner = (Spinner) registerLayout.findViewById(R.id.account_spinner);
				if (spinner != null) {	
					spinner.setFocusable(false);	
					if (spinner != null && mRegAccountNameList.size() > 0) {
						// The first account is preselected so mSelectAccount is set even if the
						// spinner is never touched.
						mSelectAccount = mRegAccountNameList.get(0);
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mRegAccountNameList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {	
							public void onItemSelected(AdapterView<?> aAdapterView, View aView, int aPosition, long aID) {
								mSelectAccount = aAdapterView.getSelectedItem().toString();
							}	
							public void onNothingSelected(AdapterView<?> aAdapterView) {
								
							}
						});
					}
				}
			}
			
			if (registerLayout != null) {
				TextView textView = (TextView)registerLayout.findViewById(R.id.get_activation_code);
				if (textView != null) {
					String strUrl = AccountUtil.getActiveCodeUrl(getActivity());
					String strHyperLink = getActivity().getResources().getString(R.string.Menu_active_code_hint);
					// The hint is shown as an HTML link for styling, and the explicit click
					// listener opens the activation code address from AccountUtil in a browser.
					String strStyleText = "<a href=\"" + strUrl +"\">"+ strHyperLink + "</a>";		
					textView.setText(Html.fromHtml(strStyleText));
					textView.setClickable(true);
					textView.setOnClickListener( new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							String strUrl = AccountUtil.getActiveCodeUrl(getActivity());
							Intent intent = new Intent(Intent.ACTION_VIEW);	
							intent.setData(Uri.parse(strUrl));
							startActivity(intent);
						}
					});
				}
			}
			
			mErrorMessageLayout = (LinearLayout) registerLayout.findViewById(R.id.active_code_error_layout);
			mErrorMessage = (TextView) registerLayout.findViewById(R.id.active_code_error_message);
			
			mProduct_sn1 = (EditText) registerLayout.findViewById(R.id.product_sn1);
			if (mProduct_sn1 != null) {
				// Focus starts in the first field. Typing the fourth character of a field moves
				// focus to the next one, and emptying a later field moves it back, so a serial can
				// be typed or erased in one pass. Example: typing ABCD into the first field moves
				// focus to the second.
				mProduct_sn1.requestFocus();
				mProduct_sn1.addTextChangedListener( new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {	
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn2.requestFocus();
						}
					}
				});
			}
			
			mProduct_sn2 = (EditText) registerLayout.findViewById(R.id.product_sn2);
			if (mProduct_sn2 != null) {
				mProduct_sn2.addTextChangedListener( new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {	
						// Emptying the second field returns focus to the first.
						if (s.toString().length() == 0) {
							mProduct_sn1.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn3.requestFocus();
						}
					}
				});
			}
			
			mProduct_sn3 = (EditText) registerLayout.findViewById(R.id.product_sn3);
			if (mProduct_sn3 != null) {
				mProduct_sn3.addTextChangedListener( new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {	
						if (s.toString().length() == 0) {
							mProduct_sn2.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().length() == 4) {
							mProduct_sn4.requestFocus();
						}
					}
				});
			}
			
			mProduct_sn4 = (EditText) registerLayout.findViewById(R.id.product_sn4);
			if (mProduct_sn4 != null) {
				mProduct_sn4.addTextChangedListener( new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						// The last field only moves focus backwards, when emptied.
						if (s.toString().length() == 0) {
							mProduct_sn3.requestFocus();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
			}
			
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Menu_active_code_title)
				.setView(registerLayout)				
				.setPositiveButton(R.string.Menu_active_code_button_send, null)
				.setNegativeButton (R.string.Menu_active_code_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int which) {
						aDialog.dismiss();
					}					
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}

	// Show the index dialog.
	public static class IndexFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// Converts the stored index mode to a radio position with transIndex2Order, and a
			// clicked position back to a mode with transOrder2Index. Example: version 1 with
			// stored mode 2 preselects position 2, the stroke label.
			int ver = VersionManager.getAppVersion(getActivity());
			int mode = AppPreferenceManager.getInstance().getIndexMode(getActivity(), ver);
			int checkItem = transIndex2Order(ver, mode);
			String[] ptrItems = getItemLabels(getActivity());
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Menu_index_mode_title)
				.setSingleChoiceItems(ptrItems, checkItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int which) {
						int appVersion = VersionManager.getAppVersion(getActivity());
						int indexOrder = transOrder2Index(appVersion, which);
						int indexMode = AppPreferenceManager.getInstance().getIndexMode(getActivity(), appVersion);
						// Broadcast only when the mode changes; the comparison uses the value read
						// before setIndexMode runs.
						if(indexMode != indexOrder) {
							Intent intent = new Intent();
							intent.setAction("com.zenvetia.update");
							intent.putExtra("setting_update", true);
							getActivity().sendBroadcast(intent);
						}
						
						AppPreferenceManager.getInstance().setIndexMode(getActivity(), indexOrder);
						// Same mapping as onCreate: 5 and any other unlisted mode show the English
						// summary.
						switch (indexOrder)
						{
						default:
							mIndexPreference.setSummary(R.string.Menu_index_mode_english_summary);
							break;
						case 0:
							mIndexPreference.setSummary(R.string.Menu_index_mode_hanpin_summary);
							break;
						case 2:
							mIndexPreference.setSummary(R.string.Menu_index_mode_stroke_summary);
							break;
						case 1:
							mIndexPreference.setSummary(R.string.Menu_index_mode_zhuyin_summary);
							break;
						case 3:
							mIndexPreference.setSummary(R.string.Menu_setting_index_mode_japanese_summary);
							break;
						case 4:
							mIndexPreference.setSummary(R.string.Menu_setting_index_mode_korean_summary);
							break;
						}
						aDialog.dismiss();
					}
				} )
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}
	
	public static class SortFieldFragment extends DialogFragment {
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// The dialog has four positions but storage uses six values, so they are folded:
			// stored 2, 3 and 4 select position 3, create time, and 5 selects position 2, modify
			// time; 0 and 1 map straight through.
			int order = AppPreferenceManager.getInstance().getSortField(getActivity());
			if (order == 3 || order == 4 || order == 2) {
				order = 3;
			} else if (order == 5) {
				order = 2;
			}
			String[] ptrItems = {
					getActivity().getResources().getString(R.string.Menu_sort_field_name), 
					getActivity().getResources().getString(R.string.Menu_sort_field_company),
					getActivity().getResources().getString(R.string.Menu_sort_field_modify_time),
					getActivity().getResources().getString(R.string.Menu_sort_field_create_time)
					};
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Menu_sort_field_title)
				.setSingleChoiceItems(ptrItems, order, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface aDialog, int aWhich) {
								// The stored value is folded the same way before the comparison,
								// so picking create time while 2 is stored counts as no change and
								// sends nothing.
								int sortField = AppPreferenceManager.getInstance().getSortField(getActivity());
								if (sortField == 3 || sortField == 4 || sortField == 2) {
									sortField = 3;
								} else if (sortField == 5) {
									sortField = 2;
								}
								if (sortField != aWhich) {	
									// A changed sort clears MainActivity.mSelectedGroupCardID
									// before the update broadcast is sent.
									MainActivity.mSelectedGroupCardID = null;
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									intent.putExtra("setting_update", true);
									getActivity().sendBroadcast(intent);
								}
								
								// Positions map back to stored values 0, 1, 5 and 4. Name and
								// company sorting enable the index entry; the time orders disable
								// it. Example: position 2 stores 5 and shows the modify-time
								// summary.
								switch (aWhich)
								{
								case 0:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_name);
									mIndexPreference.setEnabled(true);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 0);
									break;
								case 1: 
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_company);
									mIndexPreference.setEnabled(true);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 1);
									break;
								case 2:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_modify_time);
									mIndexPreference.setEnabled(false);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 5);
									break;
								case 3:
									mSortFieldPreference.setSummary(R.string.Menu_sort_field_create_time);
									mIndexPreference.setEnabled(false);
									AppPreferenceManager.getInstance().setSortField(getActivity(), 4);
									break;
								default:
									break;
								}
								aDialog.dismiss();
							}
						}
				).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}

	// Show the target account dialog.
	public static class ExportAccountFragment extends DialogFragment {
		private ExpandableListView mExpandList;
		private InfoDetailsAdapter mAdapter;
		
		/**
		 * Parallel lists filled by AccountUtil.getAccountExpandList: for account index i, its
		 * name, type, group names and group ids all sit at index i, and each group's name and id
		 * share the inner index.
		 */
		private ArrayList<String> mAccountNameList;
		private ArrayList<String> mAccountTypeList;
		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<ArrayList<Long>> mGroupIDList;

		/**
		 * Group currently expanded; the expand listener keeps only this one open.
		 */
		private int mExpandID = 0;

		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// When AccountUtil.updateAccountData returns true, the preference title and summary
			// are first refreshed from storage, using the same phone-contacts and all-contacts
			// labels as onCreate for an empty name and the local category id.
			if (AccountUtil.updateAccountData(getActivity())) {
				String strAccountName = AppPreferenceManager.getInstance().getTargetAccountName(getActivity());
				if (strAccountName.length() == 0) {
					strAccountName = getResources().getString(R.string.Com_PhoneContacts);
					
					String strCategory = getResources().getString(R.string.Com_AllContacts);
					Long tempID = AppPreferenceManager.getInstance().getTargetAccountCategoryID(getActivity());
					if(tempID.longValue() != GroupDefs.LOCAL_CATEGORY_INDEX) {
						strCategory = AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity());
					}
					
					mExportAccountPreference.setTitle(strAccountName);
					mExportAccountPreference.setSummary(strCategory);
				} else {
					mExportAccountPreference.setTitle(AppPreferenceManager.getInstance().getTargetAccountName(getActivity()));
					mExportAccountPreference.setSummary(AppPreferenceManager.getInstance().getTargetAccountCategory(getActivity()));
				}
			}

			mAccountNameList = new ArrayList<String>();
			mAccountTypeList = new ArrayList<String>();
			mGroupList = new ArrayList<ArrayList<String>>();
			mGroupIDList = new ArrayList<ArrayList<Long>>();
			
			String syncAccount = "";
			syncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
			// Returns the group to expand first; an empty string and the stored Google account
			// from MySetting are passed to the helper.
			mExpandID = AccountUtil.getAccountExpandList(getActivity(), "", mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, syncAccount);	
			
			LinearLayout layout = null;
			LayoutInflater layoutinflater = getActivity().getLayoutInflater();
			if(layoutinflater != null) {
				layout = (LinearLayout) layoutinflater.inflate(R.layout.account_expand_list, null);
				if(layout != null) {
					layout.setBackgroundResource(R.color.white);
					final float density = this.getResources().getDisplayMetrics().density;	
					mExpandList = (ExpandableListView)layout.findViewById(R.id.accountexpand);
					mExpandList.setBackgroundResource(R.color.white);
					mAdapter = new InfoDetailsAdapter(getActivity(), mAccountNameList, mAccountTypeList, mGroupList, density);
					if (mExpandList != null && mAdapter != null) {
						mExpandList.setAdapter(mAdapter);
						mExpandList.expandGroup(mExpandID);
			    	
						mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
							@Override
							public void onGroupExpand(int groupPosition) {	
								// Expanding another group collapses the previous one, so at most
								// one account is open at a time.
								if (mExpandID != groupPosition) {
									mExpandList.collapseGroup(mExpandID);
									mExpandID = groupPosition;
								}
							}	
						});
			    	
						mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex, long aRowID) {
								// Returning false lets the list expand or collapse the group as
								// usual.
								return false;
							}				
						});

						mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID) {	
								mExportAccountPreference.setTitle(mAccountNameList.get(aAccountIndex));
								mExportAccountPreference.setSummary(mGroupList.get(aAccountIndex).get(aGroupIndex));
								
								// Account index 0 is stored with an empty name and type, the same
								// empty name onCreate shows as the phone's own contacts; other
								// accounts store their name and type. Both store the chosen
								// group's name and id.
								if(aAccountIndex == 0) {
									AppPreferenceManager.getInstance().setTargetAccountName(getActivity(), "");
									AppPreferenceManager.getInstance().setTargetAccountType(getActivity(), "");
									AppPreferenceManager.getInstance().setTargetAccountCategory(getActivity(), mGroupList.get(aAccountIndex).get(aGroupIndex));
									AppPreferenceManager.getInstance().setTargetAccountCategoryID(getActivity(), mGroupIDList.get(aAccountIndex).get(aGroupIndex));
								} else {
									AppPreferenceManager.getInstance().setTargetAccountName(getActivity(), mAccountNameList.get(aAccountIndex));
									AppPreferenceManager.getInstance().setTargetAccountType(getActivity(), mAccountTypeList.get(aAccountIndex));
									AppPreferenceManager.getInstance().setTargetAccountCategory(getActivity(), mGroupList.get(aAccountIndex).get(aGroupIndex));
									AppPreferenceManager.getInstance().setTargetAccountCategoryID(getActivity(), mGroupIDList.get(aAccountIndex).get(aGroupIndex));
								}
								// Closes from inside the child click; the preference already shows
								// the new choice.
								dismiss();
								return false;
							}
						});
					}
				}
			}
			
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Menu_export_contact_title)
				.setView(layout)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}
	
	// Show the translation dialog.
	public static class ExportLangFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// Stored value and radio position are the same number, 0 to 2.
			int order = AppPreferenceManager.getInstance().getExportLang(getActivity());
			String[] ptrItems = getResources().getStringArray(R.array.EXPORT_LANGUAGE_ARRAY);
			AlertDialog adDialog = new AlertDialog.Builder( getActivity() )
				.setTitle( R.string.Menu_translate_lang_title )
				.setSingleChoiceItems(ptrItems, order, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// Saved with no broadcast; the summary follows the choice.
						AppPreferenceManager.getInstance().setExportLang(getActivity(), aWhich);
						switch (aWhich)
						{
						case 0:
							mExportLangPreference.setSummary(R.string.Menu_translate_lang_both_summary);
							break;
						case 1:
							mExportLangPreference.setSummary(R.string.Menu_translate_lang_gb_summary);
							break;
						case 2:
							mExportLangPreference.setSummary(R.string.Menu_translate_lang_big5_summary);
							break;
						default:
							break;
						}
						aDialog.dismiss();
					}
				}
			).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
					boolean isUsed = false;
					if (aKeyCode == KeyEvent.KEYCODE_BACK) {
						aDialog.dismiss();
						isUsed = true;
					} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
						isUsed = true;
					} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
						isUsed = true;
					}
					return isUsed;
				}
			} )
			.create();
			return adDialog;
		}
	}
	
	// Show the name order dialog.
	public static class NameOrderFragment extends DialogFragment {
		private boolean mIsWesternName = false;

		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// The tag decides which name order is edited; any tag other than the western one edits
			// the eastern order.
			int titleId = R.string.Menu_contact_east_name_order_title;
			int order = AppPreferenceManager.getInstance().getEasternNameOrder(getActivity());
			
			mIsWesternName = false;
			if(getTag().equalsIgnoreCase("western_name_order")) {
				mIsWesternName = true;
				titleId = R.string.Menu_contact_west_name_order_title;
				order = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());
			}
			
			String[] ptrItems = getResources().getStringArray(R.array.NAME_ORDER_ARRAY);
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())   
				.setTitle(titleId)
				.setSingleChoiceItems(ptrItems, order, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						if (mIsWesternName) {
							if (mWesternNameOrderPreference != null) {
								int order = AppPreferenceManager.getInstance().getWesternNameOrder(getActivity());
								if(order != aWhich) {
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									intent.putExtra("setting_update", true);
									getActivity().sendBroadcast(intent);
								}
								
								// Any nonzero choice is stored as 1, and the summary is then read
								// back from storage instead of from the choice.
								if (aWhich == 0) {
									AppPreferenceManager.getInstance().setWesternNameOrder(getActivity(), 0);
								} else {
									AppPreferenceManager.getInstance().setWesternNameOrder(getActivity(), 1);
								}

								if (AppPreferenceManager.getInstance().getWesternNameOrder(getActivity()) == 0) {
									mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
								} else {
									mWesternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);
								}
							}
						} else {
							if (mEasternNameOrderPreference != null) {
								int order = AppPreferenceManager.getInstance().getEasternNameOrder(getActivity());
								if(order != aWhich) {
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									intent.putExtra("setting_update", true);
									getActivity().sendBroadcast(intent);
								}
								
								// Same normalising save and read-back for the eastern order.
								if (aWhich == 0) {
									AppPreferenceManager.getInstance().setEasternNameOrder(getActivity(), 0);
								} else {
									AppPreferenceManager.getInstance().setEasternNameOrder(getActivity(), 1);
								}
								
								if (AppPreferenceManager.getInstance().getEasternNameOrder(getActivity()) == 0) {
									mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_west_summary);
								} else {
									mEasternNameOrderPreference.setSummary(R.string.Menu_contact_name_order_east_summary);
								}
							}
						}
						aDialog.dismiss();
					}
				} )
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}

	// Show the password setting dialog.
	public static class PasswordFragment extends DialogFragment {
		private boolean mIsClearPassword = false;
		
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// The clear_password tag opens the clear variant, which shows only the first field and
			// checks it against the stored password; any other tag sets a new password from two
			// fields.
			int titleId = R.string.Menu_app_setting_password_title;
			mIsClearPassword = false;
			if(getTag().equalsIgnoreCase("clear_password")) {
				mIsClearPassword = true;
				titleId = R.string.Menu_setting_app_clear_password_title;
			}
			
			LinearLayout passwordLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.password, null);
			final EditText stepOneEdit = (EditText) passwordLayout.findViewById(R.id.password_step_one_value);
			final EditText stepTwoEdit = (EditText) passwordLayout.findViewById(R.id.password_step_two_value);
			
			if(mIsClearPassword) {
				// Only removed from the layout; the reference stays valid, so its text can still
				// be read in the click listener below.
				passwordLayout.removeView(stepTwoEdit);
			}
			
			AlertDialog adDialog = new AlertDialog.Builder(getActivity())   
				.setTitle(titleId)
				.setView(passwordLayout)
				.setPositiveButton(R.string.Menu_password_button_change, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int which) {
						String stepOneStr = stepOneEdit.getText().toString();
						String stepTwoStr = stepTwoEdit.getText().toString();
						
						if(mIsClearPassword) {
							String passwordStr = AppPreferenceManager.getInstance().getPasswordContent(getActivity());
							// Clearing needs the typed text to equal the stored password exactly;
							// a wrong non-empty entry and an empty entry get different toasts.
							if (stepOneStr.equals(passwordStr)) {
								AppPreferenceManager.getInstance().setPasswordContent(getActivity(), "");
							} else if(stepOneStr.length() > 0) {
								Toast.makeText(getActivity(), R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), R.string.Menu_setting_password_empty, Toast.LENGTH_LONG).show();
							}
						} else {
							// The password must be exactly 4 characters long.
							if(stepOneStr.length() == 4 && 
									stepTwoStr.length() == 4) {
								if(stepOneStr.length() > 0  && stepTwoStr.length() > 0) {
									// Both entries must match before the password is stored.
									// Example: 1234 and 1234 are saved, while 1234 and 1243 show
									// the error toast.
									if (stepOneStr.equals(stepTwoStr)) {
										AppPreferenceManager.getInstance().setPasswordContent(getActivity(), stepOneStr);
									} else {
										Toast.makeText(getActivity(), R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
									}
								} else if((stepOneStr.length() > 0 && stepTwoStr.length() == 0) || (stepOneStr.length() == 0 && stepTwoStr.length() > 0)) {
									Toast.makeText(getActivity(), R.string.Menu_setting_password_error, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), R.string.Menu_setting_password_empty, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(), R.string.Menu_setting_password_error_length, Toast.LENGTH_LONG).show();
							}
						} 
						// Whatever happened above, the preference title is refreshed from storage;
						// the positive button then closes the dialog, as AlertDialog buttons do by
						// default.
						if (mPasswordPreference != null) {
							String passwordStr = AppPreferenceManager.getInstance().getPasswordContent(getActivity());
							if (passwordStr.length() > 0) {
								mPasswordPreference.setTitle(R.string.Menu_setting_app_clear_password_title);
							} else {
								mPasswordPreference.setTitle(R.string.Menu_app_setting_password_title);
							}
						}
					}					
				})
				.setNegativeButton(R.string.Menu_password_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int which) {
						aDialog.dismiss();
					}					
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
						boolean isUsed = false;
						if (aKeyCode == KeyEvent.KEYCODE_BACK) {
							aDialog.dismiss();
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_MENU) {
							isUsed = true;
						} else if (aKeyCode == KeyEvent.KEYCODE_SEARCH) {
							isUsed = true;
						}
						return isUsed;
					}
				} )
				.create();
			return adDialog;
		}
	}
	
	// Distance unit's click actions.
	private final class NearbyContactsDistanceUnitOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Opens the distance unit dialog; returning true marks the click as handled.
			NearbyContactsDistanceUnitFragment distanceUnitDialog = new NearbyContactsDistanceUnitFragment();
			distanceUnitDialog.show(getFragmentManager(), "distance_unit");
			return true;
		}
	}
	
	// Password's click actions.
	private final class setPasswordOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Re-reads the stored password to choose the tag: a stored password opens the clear
			// variant, an empty one the set variant. PasswordFragment matches the clear_password
			// tag, so the two must stay in step.
			Preference password = findPreference("app_password_key");
			if (password != null) {
				String passwordStr = AppPreferenceManager.getInstance().getPasswordContent(getActivity());
				if (passwordStr.length() > 0) {
					PasswordFragment passwordDialog = new PasswordFragment();
					passwordDialog.show(getFragmentManager(), "clear_password");
				} else {
					PasswordFragment passwordDialog = new PasswordFragment();
					passwordDialog.show(getFragmentManager(), "set_password");				
				}
			}
			return true;
		}
	}
	
	// Export business card to contact click actions.
	private final class SaveContactOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			CheckBoxPreference preference = (CheckBoxPreference) aPreference;
			// The checkbox has already toggled when this runs, so isChecked is the new state; it
			// is saved and enables or disables the target account entry.
			AppPreferenceManager.getInstance().setExportToContact(getActivity(), preference.isChecked());
			mExportAccountPreference.setEnabled(preference.isChecked());

			return true;
		}
	}
	
	// Phone kit mode click actions.
	private final class PhonekitModeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			CheckBoxPreference preference = (CheckBoxPreference) aPreference;
			// Turning the mode on resets the hint skip value to 0 before the new state is saved.
			if (preference.isChecked()) {
				AppPreferenceManager.getInstance().setHintSkipValue(getActivity(), 0);
			}
			AppPreferenceManager.getInstance().setPhonekitModeValue(getActivity(), preference.isChecked());
			return true;
		}
	}

	private final class PhoneCountryCodeOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			CheckBoxPreference preference = (CheckBoxPreference) aPreference;
			// Saves the new checked state as the country code setting.
			AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), preference.isChecked());
			return true;
		}
	}

	// Phone number format click actions.
	private final class PhoneNumberFormatOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			CheckBoxPreference preference = (CheckBoxPreference) aPreference;
			// Saves the format setting, then enables or disables the country code entry from the
			// stored value. Turning formatting off also unchecks the country code entry and clears
			// its saved setting, since it depends on formatting.
			AppPreferenceManager.setPhoneFormatValue(getActivity(), preference.isChecked());

			if (mPhoneCountryCodePreference != null) {
				mPhoneCountryCodePreference.setEnabled(AppPreferenceManager.getAutoPhoneFormatValue(getActivity()));
			}
			if (!preference.isChecked()) {
				mPhoneCountryCodePreference.setChecked(false);
				AppPreferenceManager.setPhoneCountryCodeValue(getActivity(), false);
			}
			return true;
		}
	}
	
	// Active code click actions.
	private final class ActiveCodePreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Opens the activation dialog, which stays open until activation succeeds or it is
			// cancelled.
			ActiveCodeFragment activeCodeDialog = new ActiveCodeFragment();
			activeCodeDialog.show(getFragmentManager(), "active_code");
			return true;
		}
	}
	
	// Sort field click actions.
	private final class SortFieldOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Opens the sort field dialog, which folds the stored sort value into four positions.
			SortFieldFragment sortFieldDialog = new SortFieldFragment();
			sortFieldDialog.show(getFragmentManager(), "sort_field");
			return true;
		}
	}
	
	// Index mode click actions.
	private final class IndexOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Opens the index mode dialog for the current app version.
			IndexFragment indexDialog = new IndexFragment();
			indexDialog.show(getFragmentManager(), "index_mode");
			return true;
		}
	}
	
	// Target account click actions.
	private final class ExportAccountOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Opens the target account dialog, which saves its choice on a child click.
			ExportAccountFragment exportAccountDialog = new ExportAccountFragment();
			exportAccountDialog.show(getFragmentManager(), "export_account");
			return true;
		}
	}
	
	// Translate click actions.
	private final class ExportLangOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			// Opens the export language dialog.
			ExportLangFragment exportLangDialog = new ExportLangFragment();
			exportLangDialog.show(getFragmentManager(), "export_lang");
			return true;
		}
	}
	
	// Name order click actions.
	private final class OrderEastNameOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			NameOrderFragment nameOrderDialog = new NameOrderFragment();
			// This tag makes NameOrderFragment edit the eastern order, the same order it uses for
			// any unknown tag.
			nameOrderDialog.show(getFragmentManager(), "eastern_name_order");
			return true;
		}
	}
	
	private final class OrderWestNameOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			NameOrderFragment nameOrderDialog = new NameOrderFragment();
			// Must match the western tag that NameOrderFragment checks.
			nameOrderDialog.show(getFragmentManager(), "western_name_order");
			return true;
		}
	}
	
	private final class DateNotifyOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			NotifyFragment notifyDialog = new NotifyFragment();
			// Tag selects the date variant of NotifyFragment.
			notifyDialog.show(getFragmentManager(), "date_notify");
			return true;
		}
	}
	
	private final class ContactNotifyOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			NotifyFragment notifyDialog = new NotifyFragment();
			// This tag is not matched explicitly; NotifyFragment reaches the contact variant
			// through its default.
			notifyDialog.show(getFragmentManager(), "contact_notify");
			return true;
		}
	}
	
	private final class BackupNotifyOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference aPreference) {
			NotifyFragment notifyDialog = new NotifyFragment();
			// Tag selects the backup variant of NotifyFragment.
			notifyDialog.show(getFragmentManager(), "backup_notify");
			return true;
		}
	}
}
