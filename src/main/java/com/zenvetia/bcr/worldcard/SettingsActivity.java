package com.zenvetia.bcr.worldcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for export options: saving the scanned JPG, stamping the date, and the target
 * account and category for new contacts. When readIsMotoBlur returns 1 it also offers a menu item
 * that opens an Exchange account picker.
 */
public class SettingsActivity extends PreferenceActivity {
   private CheckBoxPreference mSaveJpgPref                  = null;
   private CheckBoxPreference mSaveDatePref                 = null;
   private ListPreference     mExportLanguagePref           = null;
   private Preference         mExportCategoryPref           = null;

   private ArrayList<String>                mAccountNameList = null;
   private ArrayList<String>                mAccountTypeList = null;
   private ArrayList<List<String>>          mGroupList       = null;
   private ArrayList<List<Long>>            mGroupIDList     = null;
   private ExpandableListAdapter            mAdapter         = null;
   private ExpandableListView               mExpandList      = null;
   private int                              mExpandID        = 0;
   private Dialog                           mDialog          = null;

   private final static int DLG_CATEGORY = 1001;
   private final static int DLG_DROIDX   = 1002;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      addPreferencesFromResource(R.xml.export_settings);
      
      PreferenceScreen prefSet = getPreferenceScreen();

      // ------ JPG save option
      mSaveJpgPref = (CheckBoxPreference) prefSet.findPreference(getString(R.string.ids_setting_export_savejpg_key));
      mSaveJpgPref.setOnPreferenceClickListener(new SaveJpgPrefOnPreferenceClickListener());
      mSaveJpgPref.setChecked(PreferenceInfo.getInstance().readIsSaveJpg(this));
      mSaveJpgPref.setEnabled(true);
      // The JPG option needs a storage card. onResume repeats this check because the card can
      // change while the screen is paused.
      if (!Utility.hasStorageCard(this, true)) {
         // no sdcard
         mSaveJpgPref.setEnabled(false);
      }

      // ------ Save date on image
      mSaveDatePref = (CheckBoxPreference) prefSet.findPreference(getString(R.string.ids_setting_export_savedate_key));
      mSaveDatePref.setOnPreferenceClickListener(new SaveDatePrefOnPreferenceClickListener());
      mSaveDatePref.setChecked( PreferenceInfo.getInstance().readIsSaveDate(this) );
      
      // Account data is refreshed before the saved target name and category are read for the title
      // and summary.
      Utility.updateAccountData(this);

      // ------ Export category
      mExportCategoryPref = prefSet.findPreference(getString(R.string.ids_setting_export_target_key));
      mExportCategoryPref.setOnPreferenceClickListener(new ExportCategoryPrefOnPreferenceClickListener());

      //read from the key TargetAccountName
      if( PreferenceInfo.getInstance().readIsSaveLocal(this) )
    	  mExportCategoryPref.setTitle(getResources().getString(R.string.localcontact_name));
      else
    	  mExportCategoryPref.setTitle( PreferenceInfo.getInstance().readTargetAccountName(this) );
      
      //read from the key TargetAccountCategory
      mExportCategoryPref.setSummary(PreferenceInfo.getInstance().readTargetAccountCategory(this));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);

      // Item id 1 is added only in this mode. onOptionsItemSelected checks the same condition
      // before acting on id 1.
      if (PreferenceInfo.getInstance().readIsMotoBlur(this) == 1) {
         menu.add(0, 1, 1, null).setIcon(R.drawable.main_help_normal);
      }

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Same check as in onCreateOptionsMenu, so id 1 is handled only when the item was added.
      if (PreferenceInfo.getInstance().readIsMotoBlur(this) == 1) {
         if (item.getItemId() == 1) {
            // Closes whatever dialog is open before showing the Exchange picker. onCreateDialog
            // also does this when it builds a new one.
            if (mDialog != null) {
               mDialog.dismiss();
               mDialog = null;
            }

            showDialog(DLG_DROIDX);
         }
      }

      return true;
   }

   @Override
   public void onContentChanged() {
      super.onContentChanged();
   }

   @Override
   protected void onResume() {
      super.onResume();

      if (mSaveJpgPref != null) {
         mSaveJpgPref.setEnabled(true);
         if (!Utility.hasStorageCard(this, true)) // no sdcard
         {
            mSaveJpgPref.setEnabled(false);
         }
      }

      // When the target is not local, the title and summary are refreshed only if
      // updateAccountData returns true. The local flag is read again after that call.
      if ( !PreferenceInfo.getInstance().readIsSaveLocal(this) ) {
         if (Utility.updateAccountData(this)) {
            if (mExportCategoryPref != null) {
               if( PreferenceInfo.getInstance().readIsSaveLocal(this) )
            	   mExportCategoryPref.setTitle(getResources().getString(R.string.localcontact_name));
               else
            	   mExportCategoryPref.setTitle( PreferenceInfo.getInstance().readTargetAccountName(this) );
               //read from the key TargetAccountCategory
               mExportCategoryPref.setSummary(PreferenceInfo.getInstance().readTargetAccountCategory(this));
            }
         }
      } else {
         // This branch uses mExportCategoryPref without a null check, so it relies on onCreate
         // having found it.
         if( PreferenceInfo.getInstance().readIsSaveLocal(this) )
    	  	mExportCategoryPref.setTitle(getResources().getString(R.string.localcontact_name));
         else
    	  	mExportCategoryPref.setTitle( PreferenceInfo.getInstance().readTargetAccountName(this) );
       //read from the key TargetAccountCategory
         mExportCategoryPref.setSummary(PreferenceInfo.getInstance().readTargetAccountCategory(this));
      }

      updateWidgets();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onPause() {
      super.onPause();

      // Drops a showing dialog on pause and clears mDialog, so nothing stays attached to the
      // paused screen.
      if (mDialog != null && mDialog.isShowing()) {
         mDialog.dismiss();
         mDialog = null;
         removeDialog(DLG_CATEGORY);
      }

      // Checkbox states are written back on every pause, as well as when they are clicked.
      if (mSaveJpgPref != null) {
         PreferenceInfo.getInstance().writeIsSaveJpg(this,
               mSaveJpgPref.isChecked());
      }
      
      if (mSaveDatePref != null) {
         PreferenceInfo.getInstance().writeIsSaveDate(this, mSaveDatePref.isChecked());
      }
   }

   /**
    * Looks up the preference with the given key in the given group.
    * <p>
    * If that preference has an intent and no activity can handle it,
    * the preference is removed from the group.
    */
   public void updatePreference(PreferenceGroup parentPref, String prefKey) {
      Preference pref = parentPref.findPreference(prefKey);

      if (pref != null) {
         // Can't fire an non-existent intent.
         Intent intent = pref.getIntent();
         if (intent != null) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

            // An empty result means no activity can handle the intent, so the preference is
            // removed.
            if (list.size() == 0) {
               // This preference ain't goin nowhere.
               parentPref.removePreference(pref);
            }
         }
      }
   }

   // "Export Category" clicked.
   private final class ExportCategoryPrefOnPreferenceClickListener implements
         Preference.OnPreferenceClickListener {
      public boolean onPreferenceClick(Preference preference) {
         // Refreshes the title and summary from current account data before the picker opens.
         if (Utility.updateAccountData(SettingsActivity.this)) {
            if( PreferenceInfo.getInstance().readIsSaveLocal(SettingsActivity.this) )
            	mExportCategoryPref.setTitle(getResources().getString(R.string.localcontact_name));
            else
            	mExportCategoryPref.setTitle( PreferenceInfo.getInstance().readTargetAccountName(SettingsActivity.this) );
            //read from the key TargetAccountCategory
            mExportCategoryPref.setSummary(PreferenceInfo.getInstance().readTargetAccountCategory(SettingsActivity.this));
         }

         // showDialog calls onCreateDialog only when no dialog is cached for this id. Every close
         // path calls removeDialog so the next click rebuilds it.
         showDialog(DLG_CATEGORY);
         return true;
      }
   }

   // Export language changed.
   private final class ExportLanguagePrefOnPreferenceChangeListener implements
         Preference.OnPreferenceChangeListener {
      public boolean onPreferenceChange(Preference preference, Object newValue) {
         String value = (String) newValue;
         // The list entry values must be integer strings, because Integer.parseInt throws
         // NumberFormatException on anything else.
         int exportlang = Integer.parseInt(value);
         PreferenceInfo.getInstance().writeExportLang(SettingsActivity.this, exportlang);
         return true;
      }
   }

   // "Save images" clicked.
   private final class SaveJpgPrefOnPreferenceClickListener implements
         Preference.OnPreferenceClickListener {
      public boolean onPreferenceClick(Preference preference) {
         boolean bCheck = mSaveJpgPref.isChecked();

         mSaveJpgPref.setChecked(bCheck);

         PreferenceInfo.getInstance().writeIsSaveJpg(SettingsActivity.this,
               bCheck);

         return true;
      }
   }
   
// "Save date" clicked.
   private final class SaveDatePrefOnPreferenceClickListener implements
               Preference.OnPreferenceClickListener {
          public boolean onPreferenceClick(Preference preference) {
             boolean bCheck = mSaveDatePref.isChecked();
             mSaveDatePref.setChecked(bCheck);
             PreferenceInfo.getInstance().writeIsSaveDate(SettingsActivity.this, bCheck);
      
             return true;
          }
       }

   // Update the widget according to the users settings.
   private void updateWidgets() {
      if (mSaveJpgPref != null) {
         mSaveJpgPref.setChecked(mSaveJpgPref.isChecked());
      }
      
      if (mSaveDatePref != null) {
         mSaveDatePref.setChecked(mSaveDatePref.isChecked());
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog retDialog = null;

      // Only one dialog is tracked in mDialog, so any earlier one is dismissed before a new one is
      // built.
      if (mDialog != null) {
         mDialog.dismiss();
         mDialog = null;
      }

      if (id == DLG_CATEGORY) {
         mDialog = CreateCategoryDLG();
         retDialog = mDialog;
      } else if (id == DLG_DROIDX) {
         mDialog = CreateDroidDLG();
         retDialog = mDialog;
      }

      return retDialog;
   }

   Dialog CreateCategoryDLG() {
      mAccountNameList = new ArrayList<String>();
      mAccountTypeList = new ArrayList<String>();
      mGroupList       = new ArrayList<List<String>>();
      mGroupIDList     = new ArrayList<List<Long>>();
      // The four lists are filled in parallel, so index i in each refers to the same account. The
      // return value is the group that starts out expanded.
      mExpandID        = Utility.getAccountExpandList(this, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList);

      LinearLayout    view           = null;
      LayoutInflater  layoutInflater = this.getLayoutInflater();
      if (layoutInflater != null) {
         view = (LinearLayout) layoutInflater.inflate(R.layout.expandlist, null);

         if (view != null) {
            mExpandList = (ExpandableListView) view.findViewById(R.id.accountexpand);

            mExpandList.setBackgroundColor(Color.BLACK);

            mAdapter = new InfoDetailsAdapter(this, mAccountNameList, mAccountTypeList, mGroupList, getResources().getDisplayMetrics().density);

            if (mExpandList != null && mAdapter != null) {
               mExpandList.setAdapter(mAdapter);
               // Opens the initial group from getAccountExpandList, so the listener below starts
               // with the right mExpandID.
               mExpandList.expandGroup(mExpandID);

               // Keep only one account group expanded at a time.
               mExpandList.setOnGroupExpandListener(new OnGroupExpandListener() {
                  public void onGroupExpand(int groupPosition) {
                     // mExpandID always holds the one open group, so the previous one is collapsed
                     // before it is replaced.
                     if (mExpandID != groupPosition) {
                        mExpandList.collapseGroup(mExpandID);
                        mExpandID = groupPosition;
                     }
                  }
               });

               mExpandList.setOnGroupClickListener(new OnGroupClickListener() {
                  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                  {
                 	 // Returning false lets the list do its default expand and collapse on a group
                 	 // tap.
                 	 return false;
                  }
               });

               mExpandList.setOnChildClickListener(new OnChildClickListener() {
                  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                     // These lookups depend on the parallel lists: groupPosition picks the account
                     // and childPosition picks the category within it.
                     String name = mAccountNameList.get(groupPosition);
                     mExportCategoryPref.setTitle(name);

                     String category = mGroupList.get(groupPosition).get(childPosition);
                     mExportCategoryPref.setSummary(category);

                     // removeDialog discards the cached dialog, so the next showDialog rebuilds
                     // the lists from the current accounts instead of reusing stale ones.
                     removeDialog(DLG_CATEGORY);

                     // The first account group is the local phone
                     if ( groupPosition == 0 )
                    	 PreferenceInfo.getInstance().writeIsSaveLocal(SettingsActivity.this, true);
                     else
                    	 PreferenceInfo.getInstance().writeIsSaveLocal(SettingsActivity.this, false);
                     
                     //Write to the key TargetAccountName
                     PreferenceInfo.getInstance().writeTargetAccountName(SettingsActivity.this, mAccountNameList.get(groupPosition));
                     //Write to the key TargetAccountType
                     PreferenceInfo.getInstance().writeTargetAccountType(SettingsActivity.this, mAccountTypeList.get(groupPosition));
                     //Write to the key TargetAccountCategory
                     PreferenceInfo.getInstance().writeTargetAccountCategory(SettingsActivity.this, mGroupList.get(groupPosition).get(childPosition));
                     //Write to the key TargetAccountCategoryID
                     PreferenceInfo.getInstance().writeTargetAccountCategoryID(SettingsActivity.this, mGroupIDList.get(groupPosition).get(childPosition));
                     
                     // Returning false leaves the click to default handling. The dialog has
                     // already been removed above.
                     return false;
                  }
               });
            }
         }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.logo);
      builder.setCancelable(true);
      builder.setView(view);
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
         public void onCancel(DialogInterface dialog) {
            // Cancelling also removes the cached dialog, so it is rebuilt next time.
            removeDialog(DLG_CATEGORY);
         }
      });

      builder.setTitle(getResources().getString(R.string.ids_setting_export_target_dialogtitle));

      return builder.create();
   }

   Dialog CreateDroidDLG() {
      ArrayList<String> accountnameList = new ArrayList<String>();
      ArrayList<String> accounttypeList = new ArrayList<String>();
      Utility.getExchangeAccountExpandList(this, accountnameList, accounttypeList);

      LinearLayout    view = null;
      LayoutInflater layoutInflater = this.getLayoutInflater();
      if (layoutInflater != null) {
         view = (LinearLayout) layoutInflater.inflate(R.layout.expandlist, null);
         if (view != null) {
            ExpandableListView exchangeAccountList = (ExpandableListView) view.findViewById(R.id.accountexpand);

            exchangeAccountList.setBackgroundColor(Color.BLACK);

            ExpandableListAdapter exchangeAccountAdapter = new DroidAdapter(this, accountnameList, accounttypeList);

            if (exchangeAccountList != null && exchangeAccountAdapter != null) {
               exchangeAccountList.setAdapter(exchangeAccountAdapter);
               exchangeAccountList.setOnGroupClickListener(new OnGroupClickListener()
               {
                  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
                  {
                     String message = "Not available";

                     // An ID of -1 is treated as having no Exchange account.
                     Long exchangeAccountID = Utility.getExchangeAccountID(SettingsActivity.this);
                     // Only group positions 0 to 7 are stored, as slots 1 to 8. For example, group
                     // 0 goes to slot 1 and group 7 to slot 8. A higher position, or an ID of -1,
                     // writes nothing and shows "Not available".
                     if (groupPosition <= 7 && exchangeAccountID != -1) {
                        PreferenceInfo.getInstance().writeEASAccountID(SettingsActivity.this, groupPosition + 1, exchangeAccountID);
                        PreferenceInfo.getInstance().writeEASAccountName(SettingsActivity.this, groupPosition + 1, accountnameList.get(groupPosition));

                        message = "ID="+exchangeAccountID+",Account="+accountnameList.get(groupPosition);
                     }

                     Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_SHORT).show();

                     // Removes the picker after any group tap, whether or not anything was stored.
                     removeDialog(DLG_DROIDX);
                     return false;
                  }
               });
            }
         }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setIcon(R.drawable.logo);
      builder.setCancelable(true);
      builder.setView(view);
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
         public void onCancel(DialogInterface dialog) {
            // As with the category picker, cancelling removes the cached dialog so it is rebuilt
            // next time.
            removeDialog(DLG_DROIDX);
         }
      });

      builder.setTitle("Set ExchangeID");

      return builder.create();
   }
}
