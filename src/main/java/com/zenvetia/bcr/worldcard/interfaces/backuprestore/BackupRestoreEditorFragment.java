/*
 * Shows the shared backup list in edit mode and, when opened for the editor reason, uploads a
 * prepared backup zip to cloud storage. onActivityCreated puts BackupRestoreActivity's adapter
 * into edit mode and attaches it; onDestroyView switches it back and redraws it. The backup button
 * starts UploadTask. That task creates a Backup folder, uploads the temp zip into it under a name
 * built from the recorded backup time, and waits for the callbacks on its background thread. The
 * result then decides whether the backup details are saved to preferences, the temp file is
 * deleted and the fragment is removed.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.text.ParseException;
import java.util.TimeZone;

public class BackupRestoreEditorFragment extends Fragment {
    private static final String TAG = "BackupRestoreEditor";

    private Activity mActivity;

    private RecyclerView mRecyclerViewCardList;

    private TextView mTextViewBackup;

    /**
     * Takes no arguments; the list, the reason and the backup details all come from static fields
     * of BackupRestoreActivity.
     */
    public static synchronized BackupRestoreEditorFragment newInstance() {
        return new BackupRestoreEditorFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        // Used as the Context for dialogs, toasts, network checks and cloud calls, and checked by
        // isFragmentAlive.
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backuprestoreeditor, container, false);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        // Back removes only this fragment, leaving the activity and its list underneath.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove Fragment
                getActivity().getSupportFragmentManager().beginTransaction().remove(BackupRestoreEditorFragment.this).commit();
            }
        });

        // Recycler view
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);
        mRecyclerViewCardList.scrollToPosition(0);

        mTextViewBackup = (TextView) rootView.findViewById(R.id.textView_BackupButton);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Edit mode is set before the adapter is attached, so the first bind already shows remove
        // buttons and drops row click listeners.
        BackupRestoreActivity.mBackupRestoreEditorAdapter.mIsEditMode = true;
        mRecyclerViewCardList.setAdapter(BackupRestoreActivity.mBackupRestoreEditorAdapter);
        // mListFileReason decides whether a backup button is offered: it is hidden when the list
        // was opened just to show files and wired to an upload in editor mode; other values leave
        // it as the layout defines it.
        switch (BackupRestoreActivity.mListFileReason) {
            case BackupRestoreFragment.ListFilesTask.REASON_SHOW_LIST:
                mTextViewBackup.setVisibility(View.GONE);
                break;
            case BackupRestoreFragment.ListFilesTask.REASON_SHOW_EDITOR:
                mTextViewBackup.setVisibility(View.VISIBLE);

                mTextViewBackup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked on the UI thread before the task starts; without
                        // it only a toast is shown.
                        if (!NetworkUtil.isConnected(mActivity)) {
                            Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                            return;
                        }
                        new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Restores normal mode and redraws, so the list shown outside this fragment regains its
        // click listeners and loses the remove buttons.
        BackupRestoreActivity.mBackupRestoreEditorAdapter.mIsEditMode = false;
        BackupRestoreActivity.mBackupRestoreEditorAdapter.notifyDataSetChanged();
        super.onDestroyView();
    }

    /**
     * True only while the activity is not finishing and this fragment is added, not being removed
     * and not detached; checked before the progress dialog is shown.
     */
    private boolean isFragmentAlive() {
        return ((mActivity != null) && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
    }

    public class UploadTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog mProgressDialog = null;
        /**
         * Stays -1, read as failure, unless the upload callback stores its own return code.
         */
        int mReturnCode = -1;

        /**
         * Busy flags polled by doInBackground and cleared from cloud callbacks, keeping the
         * background thread waiting until both steps end.
         */
        boolean mIsCreatingFolder = false;
        boolean mIsUploadingFile = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // An empty number format hides the count text, leaving the bar and its percentage.
                mProgressDialog.setProgressNumberFormat("");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }
        }

        
        @Override
        protected Integer doInBackground(Void... params) {
            String parentFolderPath;
            // Huawei DBank gets an empty parent path, every other provider the WorldCard folder;
            // the Backup folder is created under it.
            if (CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK) {
                parentFolderPath = "";
            }
            else {
                parentFolderPath = "WorldCard";
            }
            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // Create Folder
                mIsCreatingFolder = true;
                // The folder result arrives in onReturn; if the call itself returns false, the
                // flag is cleared below, no upload starts and mReturnCode stays -1.
                if (!CloudStorageManager.getInstance().createFolder(mActivity, parentFolderPath, "Backup", 0, new CloudListener() {
                    @Override
                    public void onProgress(int id, long progress, long total) {
                    }

                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);
                        // Codes 0 and -6 both let the upload go ahead; any other code ends the
                        // task with -1.
                        if ((returnCode == 0) || (returnCode == -6)) {
                        }
                        else {
                            mReturnCode = -1;
                            mIsCreatingFolder = false;
                            return;
                        }

                        String displayTime = "";
                        try {
                            // Converts the recorded backup time from a UTC timestamp to local time
                            // in yyyyMMdd_HHmmss form, which names the uploaded file; if parsing
                            // fails the name is just .zip.
                            displayTime = DateTimeUtil.changeDateFormat(
                                    BackupRestoreActivity.mRecordBackupTime,
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"),
                                    "yyyyMMdd_HHmmss", TimeZone.getDefault());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Upload
                        mIsUploadingFile = CloudStorageManager.getInstance().uploadFile(mActivity, (CloudEntry) object, displayTime + ".zip", FileManager.TEMP_PATH + "cloud_upload.zip", 0, new CloudListener() {
                            // Converts progress over total to a percentage, for example 512 of
                            // 2048 gives 25.
                            @Override
                            public void onProgress(int id, long progress, long total) {
                                // Upload progress
                                mProgressDialog.setProgress((int) (100.0 * progress / total));
                            }

                            @Override
                            public void onReturn(int id, int returnCode, String message, Object object) {
                                Log.d(TAG, "returnCode = " + returnCode + ", message: " + message);
                                // 0: Upload successful
                                mReturnCode = returnCode;
                                // The callback's code becomes the task result; onPostExecute
                                // treats 0 as success and -4 separately.
                                mIsUploadingFile = false;
                            }
                        });
                        // Cleared only after mIsUploadingFile has been set from uploadFile, so the
                        // wait loop never sees both flags false between the two steps; if
                        // uploadFile returns false the loop ends with mReturnCode still -1.
                        mIsCreatingFolder = false;
                    }
                })) {
                    mIsCreatingFolder = false;
                }
                // Sleeps in 100 ms steps until neither the folder step nor the upload step is
                // pending.
                while (mIsCreatingFolder || mIsUploadingFile) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Not being logged in counts as failure without any cloud call.
                mReturnCode = -1;
            }
            return mReturnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached, so that is caught.
                    try {
                        mProgressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            switch (result) {
                // Stores the recorded time, size, provider and that provider's username as the
                // last backup, then deletes the temp zip and removes the fragment. The removal
                // uses commitAllowingStateLoss because this can run after the activity has saved
                // its state, where commit would throw.
                case 0: {
                    // Upload successful
                    // Chronicle last backup time
                    AppPreferenceManager.getInstance().setLastBackupTime(mActivity, BackupRestoreActivity.mRecordBackupTime);

                    // Chronicle last backup file size
                    AppPreferenceManager.getInstance().setLastBackupFileSize(mActivity, BackupRestoreActivity.mRecordBackupFileSize);

                    // Chronicle last backup storage
                    AppPreferenceManager.getInstance().setLastBackupStorage(mActivity, CloudStorageManager.getServiceProvider());

                    // Chronicle last backup storage username
                    String lastBackupStorageUsername = "";
                    // Providers other than the three listed store an empty username.
                    switch (CloudStorageManager.getServiceProvider()) {
                        case CloudStorageManager.ServiceProvider.GOOGLE_DRIVE:
                            lastBackupStorageUsername = AppPreferenceManager.getInstance().getUsernameGoogleDrive(mActivity);
                            break;
                        case CloudStorageManager.ServiceProvider.HUAWEI_DBANK:
                            lastBackupStorageUsername = AppPreferenceManager.getInstance().getUsernameHuaweiDbank(mActivity);
                            break;
                        case CloudStorageManager.ServiceProvider.DROPBOX_V2:
                            lastBackupStorageUsername = AppPreferenceManager.getInstance().getUsernameDropbox(mActivity);
                            break;
                        default:
                            break;
                    }
                    AppPreferenceManager.getInstance().setLastBackupStorageUsername(mActivity, lastBackupStorageUsername);

                    // Delete temp upload zip file
                    FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_upload.zip");

                    // Remove Fragment
                    ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().remove(BackupRestoreEditorFragment.this).commitAllowingStateLoss();
                    Toast.makeText(mActivity, R.string.Tip_BackupFinished, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Code -4 only shows the storage message and keeps both the temp zip and this
                // fragment, unlike the other outcomes.
                case -4:
                    Toast.makeText(mActivity, R.string.Tip_NotEnoughStorage, Toast.LENGTH_SHORT).show();
                    break;
                // Any other code, including -1 from the folder step or the login check, deletes
                // the temp zip, closes the fragment and reports failure.
                default:
                    // Delete temp upload zip file
                    FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_upload.zip");

                    // Remove Fragment
                    ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction().remove(BackupRestoreEditorFragment.this).commitAllowingStateLoss();
                    Toast.makeText(mActivity, R.string.Tip_BackupFailed, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.onPostExecute(result);
        }
    }
}
