/*
 * Builds the import-source screen and, once the user picks a source, gathers importable .wcxf and
 * .vcf files before stacking ImportSelectorFragment on top of it. The phone-contacts row hands off
 * to another activity. The local-storage row runs LocalStorageTask. Each cloud row first makes
 * sure a login exists, then runs an info task that stores the account's display name and chains
 * into ListFilesTask. Results reach later screens through static fields on ImportActivity (clicked
 * position, file lists, adapter), and the provider choice made by the static setServiceProvider is
 * shared by every later getInstance call. mIsPause and mIsUpdate hold back the selector
 * transaction when a task finishes while the fragment is paused, and onResume then commits it.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportContactMain;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudInfo;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.util.ArrayList;

public class ImportFragment extends Fragment {
	private static final String TAG = "ImportFragment";

    /**
     * Assigned only in onAttach and read by every listener and task, so all of them depend on the
     * fragment having been attached; isFragmentAlive also checks it for null.
     */
    private Activity mActivity;
    private TextView mTextNameDropbox;
    private Button mButtonLogoutDropbox;
    private TextView mTextNameGoogleDrive;
    private Button mButtonLogoutGoogleDrive;
    /**
     * True from onPause until the next onResume; the file-listing tasks read it before committing
     * a fragment transaction.
     */
    private boolean mIsPause = false;
    /**
     * Set by a task that finished while the fragment was paused; onResume consumes it once and
     * shows the selector that the task could not show.
     */
    private boolean mIsUpdate = false;

    /**
     * Instantiates a new ImportFragment instance
     *
     * @return ImportFragment instance
     */
    public static synchronized ImportFragment newInstance() {
        // Takes no arguments, so the fragment needs no Bundle state and builds its whole UI in
        // onCreateView.
        return new ImportFragment();
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // Kept for the lifetime of the attachment so that callbacks running after onCreateView can
        // still reach the Activity for resources, preferences and toasts.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_import, container, false);
        mTextNameDropbox = (TextView) rootView.findViewById(R.id.textView_SecondaryText_Dropbox);
        mButtonLogoutDropbox = (Button) rootView.findViewById(R.id.textView_ActionButton_Dropbox);
        mTextNameGoogleDrive = (TextView) rootView.findViewById(R.id.textView_SecondaryText_GoogleDrive);
        mButtonLogoutGoogleDrive = (Button) rootView.findViewById(R.id.textView_ActionButton_GoogleDrive);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller of the hosting activity receives RESULT_CANCELED when the user leaves
                // through the back button.
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });

        LinearLayout linearLayoutPhoneContacts = (LinearLayout) rootView.findViewById(R.id.linearLayout_PhoneContacts);
        linearLayoutPhoneContacts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each row stores its own index in the shared static mClickedPosition: 0 for phone
                // contacts, 1 for local storage, 2 for Dropbox and 3 for Google Drive.
                ImportActivity.mClickedPosition = 0;
                // Started from the Activity, not the fragment, so the result for
                // REQUEST_CODE_IMPORT reaches the Activity's onActivityResult.
                mActivity.startActivityForResult(new Intent(mActivity, ImportContactMain.class), ImportContactMain.REQUEST_CODE_IMPORT);
            }
        });

        TextView secondaryLocalStorage = (TextView) rootView.findViewById(R.id.textView_SecondaryText_LocalStorage);
        secondaryLocalStorage.setText(FileManager.SDCARD_PATH);
        TextView tertiaryTextLocalStorage = (TextView) rootView.findViewById(R.id.textView_TertiaryText_LocalStorage);
        // The free-space figure is measured at BACKUP_PATH, formatted by FileManager and placed
        // after the localized label and a space; it is read once, when the view is created.
        tertiaryTextLocalStorage.setText(mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable)
                + " "
                + FileManager.getFileSizeString(FileUtil.getAvailableStorageSpace(FileManager.BACKUP_PATH)));
        LinearLayout linearLayoutLocalStorage = (LinearLayout) rootView.findViewById(R.id.linearLayout_LocalStorage);
        linearLayoutLocalStorage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is recorded before the background search starts, so it is already
                // set when the selector later reads it.
                ImportActivity.mClickedPosition = 1;
                // Retrieve WCXF and vCard files from device first.
                new LocalStorageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        /*
         * Import from Dropbox.
         */
        // Show the logout button only if already logged in.
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
        // Sets the initial Dropbox row state: the logout button and the stored user name appear
        // only when a session already exists.
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            mButtonLogoutDropbox.setVisibility(View.VISIBLE);
            mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
        } else {
            mButtonLogoutDropbox.setVisibility(View.GONE);
        }
        mButtonLogoutDropbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The provider has to be chosen again at click time, because onCreateView finishes
                // with Google Drive selected and the tasks can switch it as well.
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    // The UI is reset in onReturn whatever returnCode arrives, so a failed logout
                    // still hides the button and clears the name.
                    CloudStorageManager.getInstance().logout(mActivity, 0,
                            new CloudListener() {
                                @Override
                                public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                    mTextNameDropbox.setText("");
                                    mButtonLogoutDropbox.setVisibility(View.GONE);
                                }

                                @Override
                                public void onProgress(int taskId, long cur, long total) {
                                    // Do nothing.
                                }
                            }
                    );
                }
            }
        });

        LinearLayout linearLayoutDropbox = (LinearLayout) rootView.findViewById(R.id.linearLayout_Dropbox);
        linearLayoutDropbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Offline clicks stop here with a short toast, so no login or listing is attempted
                // without a connection.
                if (NetworkUtil.isConnected(mActivity)) { // Network is available
                    // The position is set before any login, so both the logged-in path and the
                    // login callback see the same value.
                    ImportActivity.mClickedPosition = 2;
                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) { // Already logged in.
                        new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else { // Need to login first.
                        // The login outcome arrives later in onReturn; a successful login leads
                        // into the same DropboxInfoTask as an existing session.
                        CloudStorageManager.getInstance().login(mActivity, mActivity,
                                0,
                                new CloudListener() {
                                    @Override
                                    public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                        // Code 0 continues to the account info. Code -2 returns
                                        // silently. Every other code shows the login-failed toast.
                                        switch (returnCode) {
                                            case 0:
                                                // Reuses the logged-in path, so the display name is
                                                // fetched and saved and the files are listed right
                                                // after the first login.
                                                new DropboxInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                break;

                                            case -2:
                                                break;

                                            default:
                                                // A long toast is shown for every code other than 0
                                                // and -2.
                                                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onProgress(int taskId, long cur, long total) {
                                        // Do nothing.
                                    }
                                }
                        );
                    }
                } else {
                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // To check if KDDI version.
        if (VersionManager.isKddiVersion(mActivity)) {
            // Hides the whole Dropbox section for the variant reported by VersionManager; the
            // listeners above stay attached but cannot be reached.
            LinearLayout linearLayoutDropboxSection = (LinearLayout) rootView.findViewById(R.id.linearLayout_Dropbox_section);
            linearLayoutDropboxSection.setVisibility(View.GONE);
        }

        /*
         * Import from Google Drive.
         */
        // Log out first, then restore the saved account and token if any.
        CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
        // The logout result is ignored and the code goes on at once, so the Google Drive session
        // state on this screen comes from the account and token saved in preferences.
        CloudStorageManager.getInstance().logout(mActivity, 0,
                new CloudListener() {
                    @Override
                    public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                    }

                    @Override
                    public void onProgress(int taskId, long cur, long total) {
                        // Do nothing.
                    }
                }
        );

        String account = AppPreferenceManager.getInstance().getAccountGoogleDrive(mActivity);
        String token = AppPreferenceManager.getInstance().getTokenGoogleDrive(mActivity);
        // Only the account is checked. An empty account, as written by the logout button below,
        // skips the restore and leaves Google Drive logged out, while a non-empty account is
        // restored together with whatever token is stored, even an empty one.
        if (account != null && account.length() > 0) {
            CloudStorageManager.getInstance().setAccessTokenManually(mActivity, account, token);
        }
        // This isLoggedIn reflects the token restored just above, so the logout button appears
        // only after a successful restore.
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);
            mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
        } else {
            mButtonLogoutGoogleDrive.setVisibility(View.GONE);
        }
        mButtonLogoutGoogleDrive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The provider is selected again because the Dropbox listeners and tasks may have
                // switched it since the view was built.
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                    CloudStorageManager.getInstance().logout(mActivity, 0,
                            new CloudListener() {
                                @Override
                                public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                    // As with Dropbox, the UI is reset whatever returnCode is
                                    // delivered.
                                    mTextNameGoogleDrive.setText("");
                                    mButtonLogoutGoogleDrive.setVisibility(View.GONE);
                                    // Also clear token in preference.
                                    AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, "");
                                    AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, "");
                                }

                                @Override
                                public void onProgress(int taskId, long cur, long total) {
                                    // Do nothing.
                                }
                            }
                    );
                }
            }
        });

        LinearLayout linearLayoutGoogleDrive = (LinearLayout) rootView.findViewById(R.id.linearLayout_GoogleDrive);
        linearLayoutGoogleDrive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetworkUtil.isConnected(mActivity)) { // Network is available
                    // Mirrors the Dropbox row, but it runs GoogleDriveInfoTask, which also saves
                    // the access token on success.
                    ImportActivity.mClickedPosition = 3;
                    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                    if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) { // Already logged in.
                        new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else { // Need to login first.
                        CloudStorageManager.getInstance().login(mActivity, mActivity,
                                0,
                                new CloudListener() {
                                    @Override
                                    public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                        // Uses the same code handling as Dropbox: 0 continues to
                                        // the account info, -2 returns silently, and any other
                                        // code shows the login-failed toast.
                                        switch (returnCode) {
                                            case 0:
                                                new GoogleDriveInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                break;

                                            case -2:
                                                break;

                                            default:
                                                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onProgress(int taskId, long cur, long total) {
                                        // Do nothing.
                                    }
                                }
                        );
                    }
                } else {
                    Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates, so any configuration handling comes from the base class.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPause = false;
        // Commits the selector transaction that a task deferred while the fragment was paused; the
        // flag is cleared first so it is added only once per deferral.
        if(mIsUpdate) {
            mIsUpdate = false;
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Uses the same add-and-back-stack transaction as the tasks, so the back key returns
            // from the selector to this screen.
            fragmentManager.beginTransaction()
                    .add(R.id.frameLayout_ImportFragment, ImportSelectorFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, finished tasks set mIsUpdate instead of committing
        // transactions.
        mIsPause = true;
    }

    /**
     * Retrieves the Dropbox account information, then lists the files.
     */
    public class DropboxInfoTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Stays null when the fragment was not alive in onPreExecute; onPostExecute checks for
         * null before dismissing.
         */
        ProgressDialog mProgressDialog = null;
        /**
         * Stays -1 until a drive-info callback writes it; -1 therefore leads onPostExecute to the
         * login-failed toast.
         */
        int mReturnCode = -1;
        /**
         * Marked volatile because the listener writes it while doInBackground polls it in its wait
         * loop.
         */
        volatile boolean mIsGettingDriveInfo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only while the fragment is attached and its Activity is not
            // finishing, because ProgressDialog needs a live Activity window.
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                // The dialog cannot be cancelled, and FLAG_KEEP_SCREEN_ON stops the display from
                // sleeping while the request waits.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // The provider is set again here, so this task works on Dropbox even if another
            // listener changed the provider between the click and this point.
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.DROPBOX_V2);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // If getDriveInfo returns false, the flag is cleared and the wait loop is
                // skipped. mReturnCode then remains -1 unless the callback already ran, and
                // onPostExecute reports a login failure.
                mIsGettingDriveInfo = true;
                if (!CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                        // mReturnCode stays -1 when not logged in, so onPostExecute takes the
                        // failure branch. The CloudInfo cast below is done only for code 0.
                        mReturnCode = returnCode;
                        if (returnCode == 0) {
                            // The CloudInfo display name is saved to preferences; onPostExecute
                            // reads it back from there for the label.
                            AppPreferenceManager.getInstance().setUsernameDropbox(mActivity, ((CloudInfo) arg).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int taskId, long cur, long total) {
                        // Do nothing.
                    }
                })) {
                    mIsGettingDriveInfo = false;
                }
            }

            // Wait until getting drive info complete.
            while (mIsGettingDriveInfo) {
                try {
                    // Polls every 100 ms. For example, a reply after 350 ms is seen after four
                    // sleeps, about 400 ms. An interrupt is only printed, and the loop goes on
                    // waiting.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The field is returned, but onPostExecute branches on mReturnCode directly, not on
            // this result.
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed only while the fragment is still alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // On success the label and logout button are refreshed and ListFilesTask is chained;
            // ListFilesTask sets no provider, so it lists files from the provider this task
            // selected.
            if (mReturnCode == 0) {
                mTextNameDropbox.setText(AppPreferenceManager.getInstance().getUsernameDropbox(mActivity));
                mButtonLogoutDropbox.setVisibility(View.VISIBLE);
                new ListFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Retrieves the Google Drive account information, then lists the files.
     */
    public class GoogleDriveInfoTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Follows the same dialog, return-code and flag rules as DropboxInfoTask, but for Google
         * Drive.
         */
        ProgressDialog mProgressDialog = null;
        int mReturnCode = -1;
        volatile boolean mIsGettingDriveInfo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Selects Google Drive on the background thread before isLoggedIn and getDriveInfo,
            // the same as DropboxInfoTask does for Dropbox.
            CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                mIsGettingDriveInfo = true;
                if (!CloudStorageManager.getInstance().getDriveInfo(mActivity, 0, new CloudListener() {
                    @Override
                    public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                        mReturnCode = returnCode;
                        if (returnCode == 0) {
                            // Stores the Google Drive display name on success, which onPostExecute
                            // then shows.
                            AppPreferenceManager.getInstance().setUsernameGoogleDrive(mActivity, ((CloudInfo) arg).mDisplayName);
                        }
                        mIsGettingDriveInfo = false;
                    }

                    @Override
                    public void onProgress(int taskId, long cur, long total) {
                        // Do nothing.
                    }
                })) {
                    mIsGettingDriveInfo = false;
                }
            }

            // Wait until getting drive info complete.
            while (mIsGettingDriveInfo) {
                try {
                    // Same 100 ms polling as DropboxInfoTask; the loop ends only when the listener
                    // clears the flag or getDriveInfo returns false.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            if (mReturnCode == 0) {
                // Login succeeded. Keep account and token in preference.
                String [] accountInfo = CloudStorageManager.getInstance().getAccessToken(mActivity);
                if (accountInfo != null) {
                    String account = accountInfo[0];
                    String token = accountInfo[1];
                    AppPreferenceManager.getInstance().setAccountGoogleDrive(mActivity, account);
                    AppPreferenceManager.getInstance().setTokenGoogleDrive(mActivity, token);
                }

                mTextNameGoogleDrive.setText(AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity));
                mButtonLogoutGoogleDrive.setVisibility(View.VISIBLE);
                // The listing task inherits the Google Drive provider selected in doInBackground.
                new ListFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Login failed. Clear Google Drive login information.
                CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
                // The session is ended with an ignored result. The saved account and token are not
                // touched here, so onCreateView restores them again the next time the view is
                // built.
                CloudStorageManager.getInstance().logout(mActivity, 0,
                        new CloudListener() {
                            @Override
                            public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                            }

                            @Override
                            public void onProgress(int taskId, long cur, long total) {
                                // Do nothing.
                            }
                        }
                );

                Toast.makeText(mActivity, R.string.Sync_sentence_LoginFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * This class is used to find the wcxf and vcf files on cloud storage.
     */
    public class ListFilesTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog mProgressDialog = null;
        /**
         * Starts true and is cleared by any failed step: no session, a failed folder lookup, or a
         * failed listing.
         */
        boolean mIsSuccessful = true;
        /**
         * Set when the folder callback gets a null entry or when both lists come back empty; it
         * only matters when mIsSuccessful is still true.
         */
        boolean mIsNotFound = false;
        /**
         * Each of the three volatile flags covers one pending asynchronous step (folder lookup,
         * WCXF listing, vCard listing), and the wait loop polls all three.
         */
        volatile boolean mIsGettingFolder = false;
        volatile boolean mIsListingWCXFs = false;
        volatile boolean mIsListingVCFs = false;
        /**
         * Only the two listing failures write this field, so a failed folder lookup keeps -1 and
         * falls through to the toast instead of the dialog.
         */
        int mReturnCode = -1;
        /**
         * Holds the folder path for the failure dialog, written only when a listing fails.
         */
        String mListFilePath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            // The provider is taken from whatever the info task left selected; without a session
            // the task goes straight to failure with mReturnCode still -1.
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // The nested flags stay consistent because each flag is set before its call starts
                // and before the enclosing callback clears its own flag. So the
                // wait loop below never sees all three false while a listing is still pending.
                mIsGettingFolder = true;
                // The callback receives the folder as a CloudEntry, and that entry becomes the
                // parent for both listings that follow.
                if (!CloudStorageManager.getInstance().getFolder(mActivity, "WorldCard", "data_exchange", 0, new CloudListener() {
                            @Override
                            public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                if (returnCode == 0) {
                                    if (arg != null) {
                                        final CloudEntry parentFolder = (CloudEntry) arg;
                                        mIsListingWCXFs = true;
                                        // The vCard listing starts only inside this callback after
                                        // a successful WCXF listing, so a WCXF failure means no
                                        // vCard request is ever made.
                                        if (!CloudStorageManager.getInstance().listFiles(mActivity, parentFolder, ".wcxf", 0, new CloudListener() {
                                            @Override
                                            public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                                if (returnCode == 0) {
                                                    // The listing result replaces the shared static list
                                                    // that ImportActivity and the adapter read.
                                                    ImportActivity.mCloudWCXFList = (ArrayList<CloudEntry>) arg;
                                                    mIsListingVCFs = true;
                                                    if (!CloudStorageManager.getInstance().listFiles(mActivity, parentFolder, ".vcf", 0, new CloudListener() {
                                                        @Override
                                                        public void onReturn(int taskId, int returnCode, String tag, Object arg) {
                                                            if (returnCode == 0) {
                                                                ImportActivity.mCloudVCFList = (ArrayList<CloudEntry>) arg;
                                                                // Either list being non-empty is enough; for
                                                                // example, 0 WCXF and 2 vCard files still refresh
                                                                // the adapter, and only 0 and 0 sets mIsNotFound.
                                                                if ((ImportActivity.mCloudWCXFList != null && ImportActivity.mCloudWCXFList.size() > 0)
                                                                        || (ImportActivity.mCloudVCFList != null && ImportActivity.mCloudVCFList.size() > 0)) {
                                                                    // The adapter is refreshed here, before
                                                                    // onPostExecute shows the selector that displays it.
                                                                    ImportActivity.mImportAdapter.putItems();
                                                                } else {
                                                                    mIsNotFound = true;
                                                                }
                                                            } else {
                                                                mIsSuccessful = false;
                                                                mReturnCode = returnCode;
                                                                // filterNull guards the path, because String.format
                                                                // later inserts it into the dialog message.
                                                                mListFilePath = StringUtil.filterNull(parentFolder.mPath);
                                                            }
                                                            mIsListingVCFs = false;  // Listing vCard files complete.
                                                        }

                                                        @Override
                                                        public void onProgress(int taskId, long cur, long total) {
                                                            // Do nothing.
                                                        }
                                                    })) {
                                                        mIsListingVCFs = false;
                                                    }
                                                } else {
                                                    mIsSuccessful = false;
                                                    mReturnCode = returnCode;
                                                    // A WCXF failure records the same code and path as a
                                                    // vCard failure, so both lead to the same dialog or
                                                    // toast.
                                                    mListFilePath = StringUtil.filterNull(parentFolder.mPath);
                                                }
                                                mIsListingWCXFs = false;  // Listing WCXF files complete.
                                            }

                                            @Override
                                            public void onProgress(int taskId, long cur, long total) {
                                                // Do nothing.
                                            }
                                        })) {
                                            mIsListingWCXFs = false;
                                        }
                                    } else {
                                        mIsNotFound = true;
                                    }
                                } else {
                                    mIsSuccessful = false;
                                }
                                // Cleared last in the folder callback, after the WCXF flag was
                                // already set, so the wait loop cannot end between the two steps.
                                mIsGettingFolder = false;  // Getting folder complete.
                            }

                            @Override
                            public void onProgress(int taskId, long cur, long total) {
                                // Do nothing.
                            }
                        }
                )) {
                    mIsGettingFolder = false;
                }

                // Wait until listing all files complete.
                while (mIsGettingFolder || mIsListingWCXFs || mIsListingVCFs) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mIsSuccessful = false;
            }
            return mIsSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // result false covers every failure, and mIsNotFound is checked only on success, so a
            // missing folder shows the file-not-found toast rather than an error.
            if (result) {
                if (mIsNotFound) {
                    Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_LONG).show();
                } else {
                    // The transaction is committed only while resumed; otherwise mIsUpdate tells
                    // onResume to commit it later.
                    if (!mIsPause) {
                        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction()
                                .add(R.id.frameLayout_ImportFragment, ImportSelectorFragment.newInstance())
                                .addToBackStack(null)
                                .commit();
                    } else {
                        mIsUpdate = true;
                    }
                }
            } else {
                // Only code -7 gets a blocking dialog that names the folder. Any other failure,
                // including not being logged in, gets a toast.
                if(mReturnCode == -7) {
                    // The string resource takes the folder path as its format argument, and the
                    // dialog can be closed only with its OK button.
                    new AlertDialog.Builder(mActivity)
                            .setMessage(
                                    String.format(getString(R.string.Tip_cloud_fail_to_get_file_list), mListFilePath))
                            .setPositiveButton(R.string.Com_Button_OK, null)
                            .setCancelable(false)
                            .show();
                } else {
                    Toast.makeText(mActivity, R.string.Tip_ListFilesFailed, Toast.LENGTH_LONG).show();
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * This class is used to find the wcxf and vcf files on local storage. Search files by last modified time.
     */
    public class LocalStorageTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Stays null when the fragment was not alive at onPreExecute.
         */
        ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            /*
             * Search all WCXF files from device.
             */
            // Search file by last modified time.
            File[] fileListWCXF = FileUtil.listFilesByLastModifiedTime(null, new String[] {".wcxf"});
            // Each run replaces the shared list with a fresh one, so entries from an earlier
            // search never build up.
            ImportActivity.mLocalWCXFList = new ArrayList<File>();
            // Add the readable file to mLocalWCXFList.
            for (File file : fileListWCXF) {
                // Files that FileUtil reports as unreadable are dropped and never shown in the
                // selector.
                if (FileUtil.isReadableFile(file)) {
                    ImportActivity.mLocalWCXFList.add(file);
                }
            }

            /*
             * Search all vCard files from device.
             */
            // Search file by last modified time.
            File[] fileListVCF = FileUtil.listFilesByLastModifiedTime(null, new String[] {".vcf"});
            // The vCard pass repeats the WCXF pass with its own fresh static list.
            ImportActivity.mLocalVCFList = new ArrayList<File>();
            // Add the readable file to mLocalVCFList.
            for (File file : fileListVCF) {
                if (FileUtil.isReadableFile(file)) {
                    ImportActivity.mLocalVCFList.add(file);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // Both lists were assigned in doInBackground, so they are non-null here; only when
            // both are empty is the toast shown and the selector skipped.
            if (ImportActivity.mLocalWCXFList.size() <= 0 && ImportActivity.mLocalVCFList.size() <= 0) {
                Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_LONG).show();
            } else {
                // The adapter is refreshed from the new lists before the selector is added or
                // deferred.
                ImportActivity.mImportAdapter.putItems();

                // Like ListFilesTask, this defers the transaction through mIsUpdate when the
                // fragment is paused.
                if (!mIsPause) {
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction()
                            .add(R.id.frameLayout_ImportFragment, ImportSelectorFragment.newInstance())
                            .addToBackStack(null)
                            .commit();
                } else {
                    mIsUpdate = true;
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * To check if fragment is alive
     * @return true if fragment is alive
     */
    private boolean isFragmentAlive() {
        // Every condition must hold: attached Activity, Activity not finishing, fragment added,
        // not being removed, and not detached.
        return (mActivity != null) && (!mActivity.isFinishing()) && isAdded() && (!isRemoving()) && (!isDetached());
    }

    /**
     * Display spaces of cloud storage.
     */
    private String getCloudSpaceString(CloudInfo cloudInfo) {
        // The free space is total minus used; for example, 10 GB total with 4 GB used is formatted
        // as 6 GB after the localized label.
        return mActivity.getResources().getString(R.string.Stor_CloudStorageAvailable)
                + " "
                + FileManager.getFileSizeString(cloudInfo.mTotalSpace - cloudInfo.mUsedSpace);
    }
}
