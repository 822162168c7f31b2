/*
 * Lists the backups of the source chosen in BackupRestoreActivity and restores the one the user
 * taps. The list uses the activity's static adapter with edit mode turned off, and the Edit button
 * opens the editor fragment over this one. A local entry is restored straight from its file. A
 * cloud entry goes through DownloadFileTask, which finds the Backup folder, downloads the entry to
 * a temp file and passes that file to the same Restore call.
 */
package com.zenvetia.bcr.worldcard.interfaces.backuprestore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

public class BackupRestoreSelectorFragment extends Fragment {

    private static final String TAG = "BackupRestoreSelectorFragment";

    /**
     * Set in onAttach. It serves as the Context for the layout manager, the toasts, the network
     * check and the download task, and isFragmentAlive treats null as not alive.
     */
    private Activity mActivity;
    private RecyclerView mRecyclerViewCardList;

    public static synchronized BackupRestoreSelectorFragment newInstance() {
        BackupRestoreSelectorFragment lBackupRestoreSelectorFragment;
        lBackupRestoreSelectorFragment = new BackupRestoreSelectorFragment();

        return lBackupRestoreSelectorFragment;
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backuprestoreselector, container, false);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().getSupportFragmentManager().beginTransaction().remove(BackupRestoreSelectorFragment.this).commit();
            }
        });

        FrameLayout buttonEdit = (FrameLayout) rootView.findViewById(R.id.frameLayout_EditButton);
        buttonEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The editor is added over this fragment in the same container and put on the back
                // stack, so system Back removes only the editor and shows this list again.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout_BackupRestoreFragment, BackupRestoreEditorFragment.newInstance()).addToBackStack(null).commit();

            }
        });

        // mActivity is already set here, because onAttach runs before onCreateView.
        RecyclerView.LayoutManager lLayoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(lLayoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is a static shared with the editor, so edit mode is switched off here to
        // make rows act as restore choices. The click listener set below replaces any listener set
        // earlier.
        BackupRestoreActivity.mBackupRestoreEditorAdapter.mIsEditMode = false;
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(BackupRestoreActivity.mBackupRestoreEditorAdapter);
        BackupRestoreActivity.mBackupRestoreEditorAdapter.setOnItemClickListener(new BackupRestoreEditorAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                // mCheckedPosition picks the source: 0 is local storage, 1 to 3 are cloud services
                // that share one download path, and any other value ignores the tap.
                // aTypePosition, not aPosition, indexes the chosen source's own list.
                switch (BackupRestoreActivity.mCheckedPosition) {
                    //Local
                    case 0:
                        BackupRestoreActivity.Restore(mActivity, BackupRestoreActivity.mLocalFileList.get(aTypePosition).getAbsolutePath(), BackupRestoreActivity.mLocalFileList.get(aTypePosition).getName());
                        break;
                    //Cloud storage, no break here
                    case 1:
                    case 2:
                    case 3:
                        if (NetworkUtil.isConnected(mActivity)) {
                            // The thread pool executor lets this task run alongside other
                            // AsyncTasks instead of waiting behind them in the serial queue.
                            new DownloadFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aTypePosition);
                        } else {
                            Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {

                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
    }

    /**
     * True only while the activity exists and is not finishing and this fragment is added, not
     * being removed and not detached. The task can outlive the screen, so dialog creation and
     * dismissal both check this first.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null && !mActivity.isFinishing() && this.isAdded() && !isRemoving() && !isDetached());
    }

    public class DownloadFileTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Created only in onPreExecute, and only when the fragment is alive. Otherwise it stays
         * null.
         */
        ProgressDialog mProgressDialog = null;
        /**
         * Starts true, and any failing step clears it. The two pending flags below are what the
         * wait loop in doInBackground polls while the cloud callbacks run.
         */
        boolean mIsSuccessful = true;
        boolean mIsNotFound = false;
        boolean mIsGettingFolder = false;
        boolean mIsDownloadingFiles = false;
        String mFilenameToRecord;
        String mDownloadPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFragmentAlive()) {

                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // An empty number format hides the count text, so the dialog shows only the
                // percentage.
                mProgressDialog.setProgressNumberFormat("");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            String lPath;
            // The temp file takes the picked entry's extension, by which RestoreTask tells a
            // .wcbk backup from a .zip one.
            mDownloadPath = FileManager.TEMP_PATH + (BackupRestoreActivity.mCloudEntryList.get(params[0]).mName.endsWith(".wcbk") ? "cloud_download.wcbk" : "cloud_download.zip");

            // For HUAWEI_DBANK the Backup folder is looked up at the top level. Every other
            // provider looks for it under "WorldCard".
            if(CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK){
                lPath = "";
            }else{
                lPath = "WorldCard";
            }

            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {

                // The flag marks the lookup as pending before getFolder starts it; a refused call or
                // the callback clears it. The wait loop below depends on this flag.
                mIsGettingFolder = true;
                if (!CloudStorageManager.getInstance().getFolder(mActivity, lPath, "Backup", 0, new CloudListener() {

                            @Override
                            public void onReturn(int aId, int aCode, String aMessege, Object aReturnData) {

                                if (aCode == 0) {

                                    if (aReturnData != null) {

                                        mIsDownloadingFiles = CloudStorageManager.getInstance().downloadFile(mActivity, mDownloadPath,  BackupRestoreActivity.mCloudEntryList.get(params[0]), 0,
                                                new CloudListener() {

                                                    @Override
                                                    public void onProgress(int aId, long aNumerator, long aDenominator) {
                                                        // The progress is a percentage. For example, 512 of
                                                        // 2048 gives 100.0 * 512 / 2048 = 25. Using 100.0
                                                        // keeps the division from being done on whole
                                                        // numbers, where it would give 0.
                                                        mProgressDialog.setProgress((int) (100.0 * aNumerator / aDenominator));
                                                    }

                                                    @Override
                                                    public void onReturn(int aId, int aCode, String aMessege, Object aReturnData) {

                                                        if (aCode != 0) {

                                                            mIsSuccessful = false;
                                                        } else {

                                                            // The cloud name, not the temp file name, is what
                                                            // Restore receives as the file name.
                                                            mFilenameToRecord = BackupRestoreActivity.mCloudEntryList.get(params[0]).mName;
                                                        }

                                                        mIsDownloadingFiles = false;
                                                    }
                                                });
                                    } else {

                                        // A successful lookup with no data counts as a missing
                                        // folder. The task still returns true, and onPostExecute
                                        // then shows the not-found toast instead of restoring.
                                        mIsNotFound = true;
                                    }
                                } else {

                                    mIsSuccessful = false;
                                }

                                mIsGettingFolder = false;
                            }

                            @Override
                            public void onProgress(int aId, long aNumerator, long aDenominator) {

                            }

                        })) {
                    // If getFolder refuses the request, no callback will clear the flag, so it is
                    // cleared here to keep the loop below from waiting forever.
                    mIsGettingFolder = false;
                }

                // Wait until the folder lookup and the download callbacks have finished
                while(mIsGettingFolder || mIsDownloadingFiles) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            } else {
                // When the user is not logged in, the task fails without making any cloud calls.
                mIsSuccessful = false;
            }

            return mIsSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {

            // The dialog may be null if the fragment was gone at start, and it is dismissed only
            // while the fragment is still alive.
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // A missing folder ends in a toast. Otherwise the downloaded temp file is restored
            // under its cloud name.
            if (isSuccess) {
                if (mIsNotFound) {
                    Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_LONG).show();
                } else {
                    BackupRestoreActivity.Restore(mActivity, mDownloadPath, mFilenameToRecord);
                }
            } else {
                // On failure, any partial temp file is removed before the failure toast is shown.
                FileUtil.deleteFile(mDownloadPath);

                Toast.makeText(mActivity, R.string.Tip_RestoreFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(isSuccess);
        }
    }
}
