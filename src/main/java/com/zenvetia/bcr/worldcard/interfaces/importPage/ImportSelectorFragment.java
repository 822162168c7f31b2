/*
 * Lists import files through the adapter held by ImportActivity and opens the chosen one in
 * ImportCategoryFragment. onActivityCreated attaches the adapter with edit mode off and installs a
 * click listener that branches on ImportActivity.mClickedPosition. Case 1 resolves a local file
 * path directly, and cases 2 to 4 first download the chosen cloud entry to a fixed temp file with
 * DownloadFileTask. Entry indexes cover the WCXF list first, then the VCF list offset by the WCXF
 * count. The task blocks a pool thread, polling flags that storage callbacks clear, then opens the
 * category fragment or deletes the temp file and shows a toast.
 */
package com.zenvetia.bcr.worldcard.interfaces.importPage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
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
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

/**
 * Path selector.
 */
public class ImportSelectorFragment extends Fragment {
    private static final String TAG = "ImportSelectorFragment";

    private Activity mActivity;

    private RecyclerView mRecyclerViewCardList;

    public static synchronized ImportSelectorFragment newInstance() {
        return new ImportSelectorFragment();
    }

    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);

        mActivity = aActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_importselector, container, false);

        FrameLayout buttonBack = (FrameLayout) rootView.findViewById(R.id.frameLayout_BackButton);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(ImportSelectorFragment.this).commit();
            }
        });

        FrameLayout buttonEdit = (FrameLayout) rootView.findViewById(R.id.frameLayout_EditButton);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is added on top rather than replacing this fragment, so this view and
                // its list stay alive underneath while the editor uses the same adapter.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.frameLayout_ImportFragment, ImportEditorFragment.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);

        mRecyclerViewCardList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
        mRecyclerViewCardList.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The edit flag lives on the shared adapter, so it is cleared here and the list works as a
        // selector.
        ImportActivity.mImportAdapter.mIsEditMode = false;
        mRecyclerViewCardList.scrollToPosition(0);
        mRecyclerViewCardList.setAdapter(ImportActivity.mImportAdapter);
        // Each view creation replaces the listener on the shared adapter. Only entry rows react,
        // and aTypePosition, the index among entries, picks the file.
        ImportActivity.mImportAdapter.setOnItemClickListener(new ImportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View aView, int aType, int aPosition, int aTypePosition) {
                if (aType == ImportAdapter.VIEW_TYPE_ENTRY) {
                    boolean isWCXF;

                    // Values of mClickedPosition other than 1 to 4 make a click do nothing.
                    switch (ImportActivity.mClickedPosition) {
                        case 1:
                            // WCXF files come first. With 3 WCXF and 2 VCF files, positions 0 to 2
                            // pick mLocalWCXFList, and position 4 picks mLocalVCFList index 1.
                            isWCXF = aTypePosition < ImportActivity.mLocalWCXFList.size();

                            String filePath;

                            if (isWCXF) {
                                filePath = ImportActivity.mLocalWCXFList.get(aTypePosition).getAbsolutePath();
                            } else {
                                filePath = ImportActivity.mLocalVCFList.get(aTypePosition - ImportActivity.mLocalWCXFList.size()).getAbsolutePath();
                            }

                            // The local path is passed with false, while the downloaded path in
                            // onPostExecute is passed with true.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(isWCXF ? ImportCategoryFragment.TYPE_WCXF : ImportCategoryFragment.TYPE_VCF, filePath, false))
                                    .addToBackStack(null)
                                    .commit();

                            break;
                        case 2:
                        case 3:
                        case 4:
                            if (NetworkUtil.isConnected(mActivity)) {
                                // The thread pool executor runs this task alongside other
                                // AsyncTasks instead of queuing it on the default serial executor.
                                // The entry index is passed as the single parameter.
                                new DownloadFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aTypePosition);
                            }
                            else {
                                Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
                            }

                            break;
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View aView, int aType, int aPosition, int aTypePosition) {
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * All five checks must hold. The download task calls this before touching the dialog or the
     * fragment manager, because it can finish after the fragment is gone.
     */
    private boolean isFragmentAlive() {
        return (mActivity != null && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached());
    }

    /**
     * Non-static inner task that uses the fragment's activity. Its parameter is an index into the
     * combined cloud list, WCXF first and then VCF, and its result is mIsSuccessful.
     */
    public class DownloadFileTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Stays null if the fragment was not alive in onPreExecute.
         */
        ProgressDialog mProgressDialog = null;

        /**
         * Starts true and is cleared by a failing return code from either request, or when the
         * user is not logged in.
         */
        boolean mIsSuccessful = true;
        /**
         * Set when the folder query succeeds but returns no object. The result then stays true,
         * but onPostExecute reports the file as not found.
         */
        boolean mIsNotFound = false;
        /**
         * Chosen in the folder callback. If that branch never runs, it stays false and the .vcf
         * path is used.
         */
        boolean mIsWCXF;

        /**
         * Volatile because storage callbacks write these flags while doInBackground polls them.
         */
        volatile boolean mIsGettingFolder = false;
        volatile boolean mIsDownloadingFiles = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isFragmentAlive()) {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgressNumberFormat("");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Keeps the screen on while the download runs.
                mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(final Integer... params) {
            // The parent folder depends on the storage provider, and the data_exchange folder is
            // then requested beneath it.
            String parentFolderPath = ((CloudStorageManager.getServiceProvider() == CloudStorageManager.ServiceProvider.HUAWEI_DBANK) ? "" : "WorldCard");

            if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
                // The request is marked pending before it starts, and the callback clears it. The
                // wait loop below depends on this flag.
                mIsGettingFolder = true;
                // If getFolder returns false, the pending flag is cleared here so the wait loop
                // does not wait for it.
                if (!CloudStorageManager.getInstance().getFolder(mActivity, parentFolderPath, "data_exchange", 0, new CloudListener() {
                    @Override
                    public void onReturn(int id, int returnCode, String message, Object object) {
                        if (returnCode == 0) {
                            if (object != null) {
                                // The cloud lists are split the same way as the local ones: an
                                // index below the cloud WCXF count picks a WCXF entry, otherwise a
                                // VCF entry at the index minus that count.
                                mIsWCXF = params[0] < ImportActivity.mCloudWCXFList.size();

                                CloudEntry selectedCloudEntry;

                                if (mIsWCXF) {
                                    selectedCloudEntry = ImportActivity.mCloudWCXFList.get(params[0]);
                                }
                                else {
                                    selectedCloudEntry = ImportActivity.mCloudVCFList.get(params[0] - ImportActivity.mCloudWCXFList.size());
                                }

                                // The download flag is set here, before the folder flag is cleared
                                // below, so the wait loop never sees both flags false between the
                                // two requests. onPostExecute rebuilds the same temp path, so the
                                // two must stay in sync.
                                mIsDownloadingFiles = CloudStorageManager.getInstance().downloadFile(mActivity, FileManager.TEMP_PATH + "cloud_download" + (mIsWCXF ? ".wcxf" : ".vcf"), selectedCloudEntry, 0, new CloudListener() {
                                    @Override
                                    public void onReturn(int id, int returnCode, String message, Object object) {
                                        if (returnCode != 0) {
                                            mIsSuccessful = false;
                                        }

                                        mIsDownloadingFiles = false;
                                    }

                                    @Override
                                    public void onProgress(int id, long numerator, long denominator) {
                                        // Converts the progress to a percentage in double
                                        // arithmetic, so 512 of 2048 bytes gives 25 rather than
                                        // truncating to 0 in long division.
                                        mProgressDialog.setProgress((int) (100.0 * numerator / denominator));
                                    }
                                });
                            }
                            else {
                                mIsNotFound = true;
                            }
                        }
                        else {
                            mIsSuccessful = false;
                        }

                        mIsGettingFolder = false;
                    }

                    @Override
                    public void onProgress(int id, long numerator, long denominator) {

                    }
                })) {
                    mIsGettingFolder = false;
                }

                // Wait until the folder query and the download callbacks have finished.
                while (mIsGettingFolder || mIsDownloadingFiles) {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Not being logged in counts as a failure and ends with the import-failed toast.
                mIsSuccessful = false;
            }

            return mIsSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
                mProgressDialog.dismiss();
            }

            // Rebuilds the download path from mIsWCXF, so it matches the file written in
            // doInBackground.
            String filePath = FileManager.TEMP_PATH + "cloud_download" + (mIsWCXF ? ".wcxf" : ".vcf");

            if (result) {
                // A missing folder object still returns true, so this case is told apart by the
                // flag and handled as not found.
                if (mIsNotFound) {
                    FileUtil.deleteFile(filePath);

                    Toast.makeText(mActivity, R.string.Tip_FileNotFound, Toast.LENGTH_SHORT).show();
                }
                else if (isFragmentAlive()) {
                    // Allows state loss because this can run after the activity has saved its
                    // state, where a plain commit would throw.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(R.id.frameLayout_ImportFragment, ImportCategoryFragment.newInstance(mIsWCXF ? ImportCategoryFragment.TYPE_WCXF : ImportCategoryFragment.TYPE_VCF, filePath, true))
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }
            else {
                // On failure, any partly written temp file is removed before the toast.
                FileUtil.deleteFile(filePath);

                Toast.makeText(mActivity, R.string.Tip_ImportFailed, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
