package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses a storage folder and lists its entries with checkboxes; reading runs in
 * ExternalReadDataAsyncTask.
 */
public class FileExplorerMainActivity extends Activity {

    private File mExternalMainPathFile;
    private String mDCIMExternalPath;
    private FEExternalFileAdapter mFEExternalFileAdapter;
    private boolean mIsExternalFirstSetAdapter;
    private ArrayList<fileItem> mExternalFileItemsArrayList;
    private ArrayList<fileItem> mExternalFileItemsArrayListTempForDir;
    private ArrayList<fileItem> mExternalFileItemsArrayListTempForFile;
    public ArrayList<chooseFilePath> mAllFilePath;
    private String mExternalSDCardPath;
    private File mExternalSelectFile;
    private ArrayList<String> mExternalFilterFile;
    private int mExternalCheckFileNumber;
    private boolean mIsExDateDesc;
    private String mFileExtension;
    private int mExternalForSetProgress;
    private int mMode;
    private int mAdapterLayout;
    private boolean mDynamicTextSize;
    private ImageView mExCheckAllBtn;
    private TextView mExNoFile;
    private ListView mExternalSDListViewShowFile;
    private TextView mTextViewExItemCount;
    public Handler mShowClickBoxHandler;

    /**
     * One list row. Entries built by the directory listing here start with no bitmap and
     * unchecked.
     */
    public class fileItem {
        /**
         * The display text of a row is just its file name.
         */
        public String toString() {
            return this.fileName;
        }

        fileItem(String pa, String fileneme, String date, Bitmap pic,
                long time, String ftype, boolean ischeck) {
            this.path = pa;
            this.fileName = fileneme;
            this.date = date;
            this.iv = pic;
            this.dataTime = time;
            this.type = ftype;
            this.setCheck = ischeck;
        }

        public String fileName;
        public String path;
        public Bitmap iv;
        public long dataTime;
        public String date;
        public String type;
        public boolean setCheck;
    }

    /** Orders items by modification time, newest first. */
    public class FileDateSortDesc implements Comparator<fileItem> {
        /**
         * Times are compared rather than subtracted, so millisecond gaps too large for an int
         * can't overflow the result. Equal times give 0.
         */
        public int compare(fileItem aFile1, fileItem aFile2) {
            long dataTime1 = 0;
            long dataTime2 = 0;
            if (!"".equals(aFile1.dataTime)) {
                dataTime1 = aFile1.dataTime;
            }
            if (!"".equals(aFile2.dataTime)) {
                dataTime2 = aFile2.dataTime;
            }
            return dataTime1 > dataTime2 ? -1
                    : dataTime1 < dataTime2 ? 1 : 0;
        }
    }

    /**
     * Fills the temp lists off the UI thread, then merges them into mExternalFileItemsArrayList on
     * the UI thread. Modes other than 0 and 1 read nothing and only update the empty-list views.
     */
    class ExternalReadDataAsyncTask extends
            AsyncTask<Void, Integer, String> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the counter and temp lists start
            // empty for every run.
            mExternalCheckFileNumber = 0;
            mDialog = new ProgressDialog(FileExplorerMainActivity.this);
            mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
            // Back can't close the dialog; only onPostExecute dismisses it.
            mDialog.setCancelable(false);
            mExternalFileItemsArrayListTempForDir.clear();
            mExternalFileItemsArrayListTempForFile.clear();
            // Only the flat listing outside the DCIM path publishes progress steps, so it alone
            // gets the horizontal bar. The DCIM path and mode 1 use searchInternalAllFile and show
            // a spinner.
            if (mMode == 0) {
                if (mMode == 0
                        && mExternalMainPathFile != null
                        && (mExternalMainPathFile.getPath()
                                .equals(mDCIMExternalPath))) {
                    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                } else {
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                }
            } else if (mMode == 1) {
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... urls) {
            if (mMode == 0 && mExternalMainPathFile != null
                    && (mExternalMainPathFile.getPath().equals(mDCIMExternalPath))) {
                if (mExternalMainPathFile.exists()) {
                    searchInternalAllFile(mExternalMainPathFile, 1);
                }
            } else if (mMode == 0
                    && mExternalMainPathFile != null
                    && !mExternalMainPathFile.getPath()
                            .equals(mDCIMExternalPath)) {
                int tempI = 0;
                int addProgress = 1;
                if (mExternalMainPathFile.exists()) {
                    // Keeps non-hidden files and directories. As a side effect it overwrites
                    // mExternalSelectFile for every name it sees.
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            mExternalSelectFile = new File(dir, filename);
                            return (((mExternalSelectFile.isFile()) || (mExternalSelectFile
                                    .isDirectory())) && !(mExternalSelectFile
                                    .isHidden()));
                        }
                    };
                    String[] fileList = mExternalMainPathFile.list(filter);
                    mExternalFilterFile = new ArrayList<String>();
                    // Directories are always kept; files only when judgeFileV2 accepts the name.
                    for (String aFileList : fileList) {
                        if (new File(mExternalMainPathFile, aFileList)
                                .isDirectory()) {
                            mExternalFilterFile.add(aFileList);
                        } else {
                            if (judgeFileV2(aFileList)) {
                                mExternalFilterFile.add(aFileList);
                            }
                        }
                    }
                    for (int i = 0; i < mExternalFilterFile.size(); i++) {
                        File select = new File(mExternalMainPathFile,
                                mExternalFilterFile.get(i));
                        if (select.isDirectory()) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            // The path is plain concatenation with no separator added, so
                            // mExternalSDCardPath must already end with one.
                            mExternalFileItemsArrayListTempForDir
                                    .add(new fileItem(
                                            mExternalSDCardPath
                                                    + mExternalFilterFile
                                                            .get(i),
                                            mExternalFilterFile.get(i), sdf
                                                    .format(select
                                                            .lastModified()),
                                            null, select.lastModified(), "dir",
                                            false));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            // Files count toward mExternalCheckFileNumber and directories don't.
                            // The type is "image" only when mFileExtension is "jpg".
                            if (mFileExtension.equals("jpg")) {
                                mExternalCheckFileNumber++;
                                mExternalFileItemsArrayListTempForFile
                                        .add(new fileItem(
                                                mExternalSDCardPath
                                                        + mExternalFilterFile
                                                                .get(i),
                                                mExternalFilterFile.get(i),
                                                sdf.format(select
                                                        .lastModified()), null,
                                                select.lastModified(), "image",
                                                false));
                            } else {
                                mExternalCheckFileNumber++;
                                mExternalFileItemsArrayListTempForFile
                                        .add(new fileItem(
                                                mExternalSDCardPath
                                                        + mExternalFilterFile
                                                                .get(i),
                                                mExternalFilterFile.get(i),
                                                sdf.format(select
                                                        .lastModified()), null,
                                                select.lastModified(), "file",
                                                false));
                            }
                            // Advance the progress bar every mExternalForSetProgress files
                            if (tempI == 0) {
                                addProgress++;
                                tempI = i;
                                publishProgress(addProgress);
                            } else {
                                if (i - tempI > mExternalForSetProgress) {
                                    addProgress++;
                                    publishProgress(addProgress);
                                    tempI = i;
                                }
                            }
                        }
                    }
                }
            } else if (mMode == 1
                    && mExternalMainPathFile != null) {
                if (mExternalMainPathFile.exists()) {
                    searchInternalAllFile(mExternalMainPathFile, 1);
                }
            }
            // Always "ok", so the check in onPostExecute always passes.
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the latest step from publishProgress.
            mDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Each group is sorted newest first, and directories are appended before files, so
            // folders always head the list. On the DCIM path directories are left out.
            if (result.equals("ok")) {
                if (mMode == 0) {
                    setFileListLengthForCheckAll(1);
                    Comparator<fileItem> comparator = new FileDateSortDesc();
                    if (mExternalMainPathFile != null
                            && !mExternalMainPathFile.getPath().equals(
                                    mDCIMExternalPath)) {
                        Collections.sort(mExternalFileItemsArrayListTempForDir,
                                comparator);
                    }
                    Collections.sort(mExternalFileItemsArrayListTempForFile,
                            comparator);
                    mIsExDateDesc = false;
                    if (mExternalMainPathFile != null
                            && !mExternalMainPathFile.getPath().equals(
                                    mDCIMExternalPath)) {
                        for (int i = 0; i < mExternalFileItemsArrayListTempForDir
                                .size(); i++) {
                            // mExternalFileItemsArrayList is only appended to here, so it must be
                            // emptied before the task runs or entries repeat.
                            mExternalFileItemsArrayList
                                    .add(mExternalFileItemsArrayListTempForDir
                                            .get(i));
                        }
                    }
                    for (int i = 0; i < mExternalFileItemsArrayListTempForFile
                            .size(); i++) {
                        mExternalFileItemsArrayList
                                .add(mExternalFileItemsArrayListTempForFile
                                        .get(i));
                    }
                    // The adapter is built once and holds mExternalFileItemsArrayList itself, so
                    // later runs only need to refresh it.
                    if (mFEExternalFileAdapter == null) {
                        mFEExternalFileAdapter = new FEExternalFileAdapter(
                                FileExplorerMainActivity.this,
                                mExternalFileItemsArrayList,
                                mShowClickBoxHandler, mAllFilePath,
                                1, mAdapterLayout,
                                mDynamicTextSize);
                    }
                    // setAdapter happens only on the first run. Later runs drop the adapter's
                    // bitmaps and redraw the same list.
                    if (!mIsExternalFirstSetAdapter) {
                        mExternalSDListViewShowFile
                                .setAdapter(mFEExternalFileAdapter);
                        mIsExternalFirstSetAdapter = true;
                    } else {
                        mFEExternalFileAdapter.resetBitmap();
                        mFEExternalFileAdapter.notifyDataSetChanged();
                    }
                    mTextViewExItemCount.setText(mExternalSDCardPath);
                    Message msg = new Message();
                    msg.what = R.id.check_external_dir;
                    mShowClickBoxHandler.sendMessage(msg);
                    setTitles(1);
                } else if (mMode == 1) {
                    Comparator<fileItem> comparator = new FileDateSortDesc();
                    Collections.sort(mExternalFileItemsArrayListTempForFile,
                            comparator);
                    mIsExDateDesc = false;
                    for (int i = 0; i < mExternalFileItemsArrayListTempForFile
                            .size(); i++) {
                        mExternalFileItemsArrayList
                                .add(mExternalFileItemsArrayListTempForFile
                                        .get(i));
                    }
                    // In mode 1 the adapter is attached only when it is first created.
                    if (mFEExternalFileAdapter == null) {
                        mFEExternalFileAdapter = new FEExternalFileAdapter(
                                FileExplorerMainActivity.this,
                                mExternalFileItemsArrayList,
                                mShowClickBoxHandler, mAllFilePath,
                                1, mAdapterLayout,
                                mDynamicTextSize);
                        mExternalSDListViewShowFile
                                .setAdapter(mFEExternalFileAdapter);
                    }
                }
            }
            // This runs in every mode, including when nothing matched.
            if (mExternalFileItemsArrayList.size() == 0) {
                mExNoFile.setVisibility(View.VISIBLE);
                mExCheckAllBtn.setVisibility(View.INVISIBLE);
            } else {
                mExNoFile.setVisibility(View.GONE);
            }
            // Dismissed last, after the list and views have been updated.
            mDialog.dismiss();
        }
    }
}
