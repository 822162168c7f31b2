/*
 * Builds the export screen, whose rows send the selected card IDs to phone contacts, local
 * storage, Dropbox or Google Drive. onCreateView wires each row. The contacts row opens an account
 * and group dialog, saves the chosen target through AppPreferenceManager and starts
 * ExportContactsTask, which exports the cards and finishes the activity. The local storage row
 * adds ShareFragment at once. The cloud rows log in through CloudStorageManager if needed,
 * selecting the provider before each use, then run DropboxInfoTask or GoogleDriveInfoTask, which
 * fetch the account name and add ShareFragment on success.
 */
package com.zenvetia.bcr.worldcard.interfaces.exportPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudInfo;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.util.ArrayList;

/**
 * Every listener and task here reads mActivity, which only onAttach sets, so onAttach must run
 * before onCreateView wires anything.
 */
public class ExportFragment extends Fragment
{
    @SuppressWarnings("unused")
    private static final String TAG = "ExportFragment";

    private Activity mActivity;
    private TextView mTextNameDropbox, mButtonLogoutDropbox, mTextNameGoogleDrive, mButtonLogoutGoogleDrive;

    /**
     * Static, so each newInstance call replaces the list for every instance of this class; the
     * list object passed in is stored as is, so later changes made by the caller show up here too.
     */
    private static ArrayList<String> mExportedCardIDs = new ArrayList<String>();
    /**
     * Index of the account group kept open in the contacts dialog; it starts from the value
     * getAccountExpandList returns, and the expand listener replaces it so opening a group closes
     * the one opened before.
     */
    private int mExpandID = 0;

    // 聯絡人帳戶
    private ExpandableListView mExpandList = null;
    /**
     * Kept so the child click handler can close the account dialog right after it starts the
     * export.
     */
    private Dialog mExportDialog = null;
    private InfoDetailsAdapter mInfoDetailsAdapter = null;

    /**
     * Parallel lists filled by AccountUtil.getAccountExpandList: entry i of the name and type
     * lists belongs to group i of mGroupList and mGroupIDList, which hold that account's group
     * names and group IDs in matching order.
     */
    private ArrayList<String> mAccountNameList;
    private ArrayList<String> mAccountTypeList;
    private ArrayList<ArrayList<String>> mGroupList;
    private ArrayList<ArrayList<Long>> mGroupIDList;

    /**
     * The IDs go into the static field rather than a Bundle on the fragment; synchronized only
     * serializes concurrent calls of this method.
     */
    public static synchronized ExportFragment newInstance(ArrayList<String> aSharedCardIDs)
    {
        ExportFragment lFragment = new ExportFragment();
        mExportedCardIDs = aSharedCardIDs;
        return lFragment;
    }

    @Override
    public void onAttach(Activity aActivity)
    {
        super.onAttach(aActivity);
        // Kept for callbacks and tasks that can finish after the fragment detaches, when
        // getActivity() returns null; isFragmentAlive checks it together with the fragment state.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = aInflater.inflate(R.layout.fragment_export, aContainer, false);

        mTextNameDropbox = (TextView) rootView.findViewById(R.id.textView_SecondaryText_Dropbox);
        // Button extends TextView, so the logout buttons fit these TextView fields; their
        // visibility and the name texts are changed from several callbacks below.
        mButtonLogoutDropbox = (Button) rootView.findViewById(R.id.textView_ActionButton_Dropbox);

        mTextNameGoogleDrive = (TextView) rootView.findViewById(R.id.textView_SecondaryText_GoogleDrive);
        mButtonLogoutGoogleDrive = (Button) rootView.findViewById(R.id.textView_ActionButton_GoogleDrive);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes the activity directly, so a ShareFragment added over this page closes
                // with it.
                mActivity.finish();
            }
        });

        // 聯絡人
        LinearLayout linearLayoutPhoneContacts = (LinearLayout) rootView.findViewById(R.id.linearLayout_PhoneContacts);
        linearLayoutPhoneContacts.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records which row was tapped: 0 here, 1 for local storage, 2 for Dropbox and 3
                // for Google Drive.
                ExportActivity.mClickedPosition = 0;

                // Fresh lists on each tap, so entries from an earlier opening of the dialog cannot
                // remain.
                mAccountNameList = new ArrayList<String>();
                mAccountTypeList = new ArrayList<String>();
                mGroupList = new ArrayList<ArrayList<String>>();
                mGroupIDList = new ArrayList<ArrayList<Long>>();

                String getSyncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
                // The synced Google account read from settings is passed with an empty string; the
                // call fills the four lists and returns the index of the group to open first.
                mExpandID  =  AccountUtil.getAccountExpandList(mActivity, "", mAccountNameList,
                        mAccountTypeList, mGroupList, mGroupIDList, getSyncAccount);

                // Inflated with a null parent, so the view carries no parent layout params; it
                // becomes the content of the dialog built below.
                LinearLayout getLayoutView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.account_expand_list, null);
                if(getLayoutView != null)
                {
                    getLayoutView.setBackgroundResource(R.color.white);

                    float getDensity = mActivity.getResources().getDisplayMetrics().density;
                    mExpandList = (ExpandableListView) getLayoutView.findViewById(R.id.accountexpand);
                    mExpandList.setBackgroundResource(R.color.white);
                    // The adapter gets the display density and the name, type and group lists; the
                    // group ID list is only read back in the child click handler.
                    mInfoDetailsAdapter = new InfoDetailsAdapter(mActivity,
                            mAccountNameList, mAccountTypeList, mGroupList, getDensity);
                    if (mExpandList != null)
                    {
                        mExpandList.setAdapter(mInfoDetailsAdapter);
                        // Opens the group chosen by getAccountExpandList as soon as the list is
                        // shown.
                        mExpandList.expandGroup(mExpandID);
                        mExpandList.setOnGroupExpandListener(new OnGroupExpandListener()
                        {
                            @Override
                            public void onGroupExpand(int aGroupIndex)
                            {
                                // Collapsing the recorded group before storing the new index keeps
                                // one account open; expanding the group already recorded changes
                                // nothing.
                                if (mExpandID != aGroupIndex)
                                {
                                    mExpandList.collapseGroup(mExpandID);
                                    mExpandID = aGroupIndex;
                                }
                            }
                        });

                        mExpandList.setOnGroupClickListener(new OnGroupClickListener()
                        {
                            @Override
                            public boolean onGroupClick(ExpandableListView aView, View aTextView, int aAccountIndex, long aRowID)
                            {
                                // Returning false lets the list do its default expand or collapse,
                                // which then reaches the expand listener.
                                return false;
                            }
                        });

                        // List item click.
                        mExpandList.setOnChildClickListener(new OnChildClickListener()
                        {
                            @Override
                            public boolean onChildClick(ExpandableListView aView, View aTextView, int aAccountIndex, int aGroupIndex, long aRowID)
                            {
                                // Group 0 saves an empty account name and type, any other group
                                // saves its own; both save the tapped child's group name and ID.
                                // For example, child 2 of group 1 saves mAccountNameList.get(1),
                                // mAccountTypeList.get(1), mGroupList.get(1).get(2) and
                                // mGroupIDList.get(1).get(2).
                                if (aAccountIndex == 0)
                                {
                                    AppPreferenceManager.getInstance().setTargetAccountName(mActivity, "");
                                    AppPreferenceManager.getInstance().setTargetAccountType(mActivity, "");
                                    AppPreferenceManager.getInstance().setTargetAccountCategory(mActivity, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountCategoryID(mActivity, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                                }
                                else
                                {
                                    AppPreferenceManager.getInstance().setTargetAccountName(mActivity, mAccountNameList.get(aAccountIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountType(mActivity, mAccountTypeList.get(aAccountIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountCategory(mActivity, mGroupList.get(aAccountIndex).get(aGroupIndex));
                                    AppPreferenceManager.getInstance().setTargetAccountCategoryID(mActivity, mGroupIDList.get(aAccountIndex).get(aGroupIndex));
                                }

                                // Started only after the target account and group are saved;
                                // dismissing the account dialog next leaves the task's own
                                // progress dialog on screen.
                                new ExportContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                if (mExportDialog != null)
                                {
                                    mExportDialog.dismiss();
                                }
                                return false;
                            }
                        });
                    }
                }

                // Built anew on each tap and kept in mExportDialog so the child click handler can
                // dismiss it.
                mExportDialog = new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.Menu_export_contact_title)
                        .setView(getLayoutView)
                        .setOnKeyListener(new DialogInterface.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent)
                            {
                                boolean isKeyProcessed = false;

                                // Back dismisses the dialog and reports the key handled; keys
                                // other than back, menu and search return false and get default
                                // handling.
                                switch (aKeyCode)
                                {
                                    case KeyEvent.KEYCODE_BACK:
                                        aDialog.dismiss();
                                        isKeyProcessed = true;
                                        break;
                                    case KeyEvent.KEYCODE_MENU:
                                    case KeyEvent.KEYCODE_SEARCH:
                                        // Disable menu and search buttons
                                        isKeyProcessed = true;
                                        break;
                                    default:
                                        break;
                                }
                                return isKeyProcessed;
                            }
                        })
                        .show();
            }
        });

        TextView secondaryLocalStorage = (TextView) rootView.findViewById(R.id.textView_SecondaryText_LocalStorage);
        // Shows the root path as the location, while the free space in the next line is measured
        // at the backup path.
        secondaryLocalStorage.setText(FileManager.ROOT_PATH);

        TextView tertiaryTextLocalStorage = (TextView) rootView.findViewById(R.id.textView_TertiaryText_LocalStorage);
        // Free space is read once when the view is built and is not refreshed while the page stays
        // open.
        tertiaryTextLocalStorage.setText(mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " "
                + FileManager.getFileSizeString(FileUtil.getAvailableStorageSpace(FileManager.BACKUP_PATH)));

        LinearLayout linearLayoutLocalStorage = (LinearLayout) rootView.findViewById(R.id.linearLayout_LocalStorage);
        linearLayoutLocalStorage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExportActivity.mClickedPosition = 1;

                // Adds ShareFragment at once with the same arguments showShareFragment uses, and
                // puts it on the back stack so the back key returns to this page; no network or
                // login step comes first.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout_ExportFragment, ShareFragment.newInstance(mExportedCardIDs, 1))
                        .addToBackStack(null)
                        .commit();
            }
        });

        /************************************************************************
         *   Dropbox
         ************************************************************************/
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
        // The Dropbox provider is selected before this check and again inside each Dropbox
        // handler, because the Google Drive section below switches CloudStorageManager to its own
        // provider.
        if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
        {
            mButtonLogoutDropbox.setVisibility(View.VISIBLE);
            // The name shown is the one DropboxInfoTask saved in preferences, not a fresh query to
            // the service.
            mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
        }
        else
        {
            mButtonLogoutDropbox.setVisibility(View.GONE);
        }
        mButtonLogoutDropbox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
                if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
                {
                    // The name is cleared and the button hidden in onReturn whatever return code
                    // arrives.
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener()
                    {
                        @Override
                        public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                        {
                            mTextNameDropbox.setText("");
                            mButtonLogoutDropbox.setVisibility(View.GONE);
                        }

                        @Override
                        public void onProgress(int aID, long aNum, long aDeno)
                        {
                        }
                    });
                }
            }
        });

        LinearLayout linearLayoutDropbox = (LinearLayout) rootView.findViewById(R.id.linearLayout_Dropbox);
        linearLayoutDropbox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a connection only the error toast is shown, and mClickedPosition keeps
                // its earlier value.
                if (NetworkUtil.isConnected(mActivity))
                {
                    ExportActivity.mClickedPosition = 2;

                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
                    if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
                    {
                        // Already logged in, so only the account info is fetched before the share
                        // page opens.
                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener()
                        {
                            @Override
                            public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                            {
                                // Code 0 goes on to fetch account info, -2 ends with no message,
                                // and any other code shows the login-failed toast.
                                switch (aReturnCode)
                                {
                                    case -2:
                                        break;
                                    case 0:
                                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    default:
                                        Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }

                            @Override
                            public void onProgress(int aID, long aNum, long aDeno)
                            {
                            }
                        });
                    }
                }
                else
                {
                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });

        // KDDI不動Dropbox選單
        if(VersionManager.isKddiVersion(mActivity) == true)
        {
            // Hides the whole Dropbox section when the version check above returns true; the
            // Dropbox listeners set earlier stay attached.
            LinearLayout linearLayoutDropboxSection = (LinearLayout) rootView.findViewById(R.id.linearLayout_Dropbox_section);
            linearLayoutDropboxSection.setVisibility(View.GONE);
        }

        /************************************************************************
         *   Google Drive
         ************************************************************************/
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
        // Google Drive is logged out each time the view is built, then the account and token saved
        // in preferences are applied by hand, so the login check below depends on that stored
        // pair.
        CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener()
        {
            @Override
            public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
            {
            }

            @Override
            public void onProgress(int aID, long aNum, long aDeno)
            {
            }
        });

        // 利用SharePreference LoginInfo
        String lAccount = AppPreferenceManager.getInstance().getAccountGoogleDrive(mActivity);
        String lToken = AppPreferenceManager.getInstance().getTokenGoogleDrive(mActivity);
        // A null or empty account skips the restore and leaves Google Drive logged out; the token
        // is passed as read, even when empty.
        if(lAccount != null && lAccount.length() > 0)
        {
            CloudStorageManager.getInstance().setAccessTokenManually(mActivity, lAccount, lToken);
        }

        if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
        {
            mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);
            mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
        }
        else
        {
            mButtonLogoutGoogleDrive.setVisibility(View.GONE);
        }

        mButtonLogoutGoogleDrive.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
                {
                    CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener()
                    {
                        @Override
                        public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                        {
                            // Clears the saved account and token as well, otherwise the next
                            // onCreateView would restore the login from them.
                            mTextNameGoogleDrive.setText("");
                            mButtonLogoutGoogleDrive.setVisibility(View.GONE);

                            // 清除SharePreference LoginInfo
                            AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, "");
                            AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, "");
                        }

                        @Override
                        public void onProgress(int aID, long aNum, long aDeno)
                        {
                        }
                    });
                }
            }
        });

        LinearLayout linearLayoutGoogleDrive = (LinearLayout) rootView.findViewById(R.id.linearLayout_GoogleDrive);
        linearLayoutGoogleDrive.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same flow as the Dropbox row, using the Google Drive provider and
                // GoogleDriveInfoTask.
                if (NetworkUtil.isConnected(mActivity))
                {
                    ExportActivity.mClickedPosition = 3;

                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                    if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
                    {
                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        CloudStorageManager.getInstance().login(mActivity, mActivity, 0, new CloudListener()
                        {
                            @Override
                            public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                            {
                                // Code 0 fetches the Drive account info, -2 ends with no message,
                                // and any other code shows the login-failed toast.
                                switch (aReturnCode)
                                {
                                    case -2:
                                        break;
                                    case 0:
                                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    default:
                                        Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            }

                            @Override
                            public void onProgress(int aID, long aNum, long aDeno)
                            {
                            }
                        });
                    }
                }
                else
                {
                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });


        return rootView;
    }

    /**
     * Free space is total minus used from the CloudInfo, formatted by FileManager; for example
     * total 2000 and used 500 pass 1500 to getFileSizeString.
     */
    private String getCloudSpaceString(CloudInfo aCloudInfo)
    {
        return mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable) + " "
                + FileManager.getFileSizeString(aCloudInfo.mTotalSpace - aCloudInfo.mUsedSpace);
    }

    /**
     * The export task can end after the screen is gone or its state is saved, so the share page is
     * added only to a live fragment, accepting state loss.
     */
    private void showShareFragment()
    {
        // When the check fails nothing is added and no message is shown, so the user stays on this
        // page.
        if(isFragmentAlive() == true)
        {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout_ExportFragment, ShareFragment.newInstance(mExportedCardIDs, 1))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    private boolean isFragmentAlive()
    {
        // All five conditions must hold: an attached activity that is not finishing, and a
        // fragment that is added, not being removed and not detached.
        return mActivity != null && !(mActivity.isFinishing()) && this.isAdded() && !(this.isRemoving()) && !(this.isDetached());
    }

    /**
     * Shows a spinner, waits on a worker thread for the drive-info callback, and saves the display
     * name; onPostExecute then saves the access token and opens the share page, or logs Google
     * Drive out and shows a failure toast.
     */
    public class GoogleDriveInfoTask extends AsyncTask<Void, Integer, Integer>
    {
        ProgressDialog mProgressDialog = null;
        /**
         * Stays -1 unless the drive-info callback sets it, so any path that never reaches the
         * callback ends as a failure.
         */
        int mReturnCode = -1;
        /**
         * volatile because the callback writes it on a thread that may differ from the worker
         * thread polling it in doInBackground.
         */
        volatile boolean mIsGettingDriveInfo = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // No dialog is created for a gone fragment, leaving mProgressDialog null, which
            // onPostExecute checks.
            if(isFragmentAlive() == false)
            {
                return;
            }

            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
            // Keeps the screen on for as long as the worker thread waits for the callback.
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... aParams)
        {
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
            if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
            {
                // The flag marks a request as pending before getDriveInfo starts it; a refused call
                // or the listener clears it. If the login check above fails, the flag stays false
                // and mReturnCode stays -1, so onPostExecute takes the failure path.
                mIsGettingDriveInfo = true;
                if(!CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener()
                {
                    @Override
                    public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                    {
                        // Written before the flag is cleared, so the volatile write makes this
                        // code visible to the polling thread once it leaves the loop.
                        mReturnCode = aReturnCode;
                        if(mReturnCode == 0)
                        {
                            // On success the payload is cast to CloudInfo and its display name
                            // saved; onPostExecute shows that saved name.
                            AppPreferenceManager.getInstance().setUsernameGoogleDrive(mActivity, ((CloudInfo) aObject).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int aID, long aNum, long aDeno)
                    {
                    }
                }))
                {
                    mIsGettingDriveInfo = false;
                }
            }

            // Waits in 100 ms steps with no timeout, so the task ends only once the callback or a
            // refused call clears the flag; an interrupt is printed and the loop goes on.
            while (mIsGettingDriveInfo == true)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Only the dismissal depends on the fragment being alive; the rest of this method
            // still runs, using mActivity and the cached views.
            if(mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive() == true)
            {
                mProgressDialog.dismiss();
            }

            if(mReturnCode == 0)
            {
                // Copies the account and token in use into preferences, which onCreateView reads
                // to restore the login; a null result keeps whatever pair was saved before.
                String[] lInfo = CloudStorageManager.getInstance().getAccessToken(mActivity);
                if(lInfo != null)
                {
                    String lAccount = lInfo[0];
                    String lToken = lInfo[1];

                    AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, lAccount);
                    AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, lToken);
                }

                mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
                mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);

                // 換到分享頁面
                showShareFragment();
            }
            else
            {
                // Any non-zero code logs Google Drive out and shows the login-failed toast; unlike
                // the logout button, the saved account and token are not cleared here.
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                CloudStorageManager.getInstance().logout(mActivity, 0, new CloudListener()
                {
                    @Override
                    public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                    {
                    }

                    @Override
                    public void onProgress(int aID, long aNum, long aDeno)
                    {
                    }
                });
                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as GoogleDriveInfoTask for the Dropbox provider, except that no access token is
     * saved and a failure only shows a toast without logging out.
     */
    public class DropboxInfoTask extends AsyncTask<Void, Integer, Integer>
    {
        ProgressDialog mProgressDialog = null;
        int mReturnCode = -1;
        /**
         * Marks a pending Dropbox info request, under the same name the Google Drive task uses.
         */
        volatile boolean mIsGettingDriveInfo = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(isFragmentAlive() == false)
            {
                return;
            }

            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... aParams)
        {
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
            if(CloudStorageManager.getInstance().isLoggedIn(mActivity))
            {
                // Set before the request and cleared by the callback, or at once when getDriveInfo
                // refuses the call; a failed login check leaves it false.
                mIsGettingDriveInfo = true;
                if(!CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener()
                {
                    @Override
                    public void onReturn(int aID, int aReturnCode, String aMessage, Object aObject)
                    {
                        mReturnCode = aReturnCode;
                        if(mReturnCode == 0)
                        {
                            AppPreferenceManager.getInstance().setUsernameDropbox(mActivity, ((CloudInfo) aObject).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int aID, long aNum, long aDeno)
                    {
                    }
                }))
                {
                    mIsGettingDriveInfo = false;
                }
            }

            // Polls every 100 ms with no timeout until the flag is cleared.
            while (mIsGettingDriveInfo == true)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            if(mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive() == true)
            {
                mProgressDialog.dismiss();
            }

            // Only code 0 opens the share page; a failed login check keeps the code at -1 and
            // falls to the toast.
            if(mReturnCode == 0)
            {
                mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
                mButtonLogoutDropbox.setVisibility(View.VISIBLE);

                // 換到分享頁面
                showShareFragment();
            }
            else
            {
                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Background task for export contacts.
     */
    public class ExportContactsTask extends AsyncTask<Void, Integer, Integer>
    {
        /**
         * Stays null when the fragment is not alive at start, which onPostExecute checks before
         * dismissing.
         */
        private ProgressDialog mProgressDialog = null;

        protected void onPreExecute()
        {
            super.onPreExecute();
            if(isFragmentAlive() == true)
            {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Copies the static list first, so the export call gets its own list rather than the
            // shared one that newInstance or the caller may change.
            ArrayList<String> cardIDsContacts = new ArrayList<String>();
            for(String cardID : mExportedCardIDs)
            {
                cardIDsContacts.add(cardID);
            }
            return Contact_IO.exportContact(mActivity, cardIDsContacts, null, true);
        }

        protected void onPostExecute(Integer result)
        {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive() == true)
            {
                mProgressDialog.dismiss();
            }

            // Any code of 0 or more counts as finished, -2 shows the Tip_NoCard_Deleted message,
            // and every other negative code shows the failure message; for example 5 gives the
            // finished toast and -1 the failed one.
            if (result.intValue() >= 0)
            {
                Toast.makeText(mActivity, R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
            }
            else if(result.intValue() == -2)
            {
                Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(mActivity, R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
            }

            // Finishes the activity whatever the result, so the user leaves the export screen once
            // the toast is shown.
            mActivity.finish();

            super.onPostExecute(result);
        }
    }
}
