package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class FileExplorerMainActivity extends Activity {

    public Handler mShowClickBoxHandler;

    private String mDCIMInternalPath;
    private String mInternalSDCardPath;
    private File mSelectFile;
    private File mMainPathFile;
    public ArrayList<chooseFilePath> mAllFilePath;
    private ArrayList<fileItem> mFileItemsArrayList;
    private ArrayList<fileItem> mFileItemsArrayListTempForDir;
    private ArrayList<fileItem> mFileItemsArrayListTempForFile;
    private int mAdapterLayout;

    private ListView mInternalSDListViewShowFile;
    private ImageView mCheckAllBtn;
    private boolean mIsInternalFirstSetAdapter;
    private TextView mTextViewItemCount;
    private boolean mIsDateDesc;
    private FileAdapter mFileAdapter;
    private String mFileExtension;
    private int mMode;

    private TextView mNoFile;
    private ArrayList<String> mFilterFile;
    private int mInternalCheckFileNumber;
    private int mForSetProgress;
    private boolean mDynamicTextSize;

    /**
     * Orders items newest first by dataTime; equal times return 0, so Collections.sort, which is
     * stable, keeps their listing order.
     */
    public class FileDateSortDesc implements Comparator<fileItem> {
        @Override
        public int compare(fileItem a, fileItem b) {
            long aDate = 0;
            long bDate = 0;
            if(!"".equals(a.dataTime)){
                aDate = (long) a.dataTime;
            }
            if(!"".equals(b.dataTime)){
                bDate = (long) b.dataTime;
            }
            // Compared explicitly rather than by subtraction, so a large gap between two long
            // timestamps cannot overflow into the wrong sign.
            return aDate>bDate ? -1 : aDate<bDate ? 1 : 0;
        }
    }

    public class fileItem {
        public String path;
        public String fileName;
        public String date;
        public Bitmap iv;
        public long dataTime;
        public String type;
        public boolean setCheck;
        fileItem (String pa, String fileneme, String date, Bitmap pic, long time, String ftype, boolean ischeck) {
            this.path = pa;
            this.fileName = fileneme;
            this.date = date;
            this.iv = pic;
            this.dataTime = time;
            this.type = ftype;
            this.setCheck = ischeck;
        }

        @Override
        public String toString () {
            return fileName;
        }
    }

    public class dialogItem {
        public String text;
        dialogItem (String str) {
            this.text = str;
        }

        @Override
        public String toString () {
            return text;
        }
    }

    /**
     * Lists a folder off the UI thread. The temp lists are filled in doInBackground and merged
     * into mFileItemsArrayList in onPostExecute.
     */
    class ReadDataAsyncTask extends AsyncTask<Void, Integer, String> {
        private ProgressDialog mDialog;
        @Override
        protected void onPreExecute () {
            // Counter and temp lists are reset here on the UI thread, before doInBackground starts
            // appending to them.
            mInternalCheckFileNumber = 0;
            mDialog = new ProgressDialog(FileExplorerMainActivity.this);
            mFileItemsArrayListTempForDir.clear();
            mFileItemsArrayListTempForFile.clear();

            mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
            mDialog.setCancelable(false);//progressDialog不能按下back鍵消失
            // Only the plain folder listing calls publishProgress, so it alone gets a horizontal
            // bar. The DCIM path and mode 1 show a spinner.
            if (mMode == 0) {
                // split the mode for internal SD
                if (mMode == 0 && mMainPathFile.getPath().equals(mDCIMInternalPath)) {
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
        protected String doInBackground (Void... urls) {
            // split the mode for internal SD
            if (mMode == 0 && mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                if (mMainPathFile.exists()) {
                    searchInternalAllFile(mMainPathFile, 0);
                }
            } else if (mMode == 0 && (!mMainPathFile.getPath().equals(mDCIMInternalPath))) {
                int addProgress = 1;
                int tempI = 0;
                if (mMainPathFile.exists()) {
                    FilenameFilter filter = new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Side effect: mSelectFile is left pointing at the last name the
                            // filter checked. Only non-hidden files and directories pass.
                            mSelectFile = new File(dir, name);
                            return (mSelectFile.isFile() || mSelectFile.isDirectory())
                                    && !mSelectFile.isHidden();
                        }
                    };
                    String[] fileList = mMainPathFile.list(filter);
                    if(fileList==null){
                        Log.d("FileListLog", "fileList==null");
                        fileList = new String[]{"123.cpp"};
                    }else {
                        Log.d("FileListLog", "fileList!=null");
                    }
                    mFilterFile = new ArrayList<String>();
                    final int length = fileList.length;
                    for (int i = 0; i < length; i++) {
                        //add for jpg and folder show
                        final String aFileList = fileList[i];
                        final File f = new File(mMainPathFile, aFileList);
                        // Directories are always kept; plain files only when judgeFileV2 accepts
                        // the name.
                        if (f.isDirectory()) {
                            mFilterFile.add(aFileList);
                        } else if (judgeFileV2(aFileList)){
                            mFilterFile.add(aFileList);
                        }
                    }
                    File f;
                    SimpleDateFormat simpleDateFormat = null;
                    for (int i = 0; i < mFilterFile.size(); i++) {
                        f = new File(mMainPathFile,mFilterFile.get(i));
                        /*動態產生自己需要的檔案結構清單*/
                        if (f.isDirectory()) {
                            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            // The path is plain concatenation, so it is a valid path only if
                            // mInternalSDCardPath ends with a separator.
                            mFileItemsArrayListTempForDir.add(
                                    new fileItem(mInternalSDCardPath+mFilterFile.get(i),
                                            mFilterFile.get(i), simpleDateFormat.format(f.lastModified()),
                                            null, f.lastModified(),"dir",false));
                        } else {
                            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            // for jpg view
                            if(mFileExtension.equals("jpg")){
                                mInternalCheckFileNumber += 1;
                                mFileItemsArrayListTempForFile.add(
                                        new fileItem(mInternalSDCardPath+mFilterFile.get(i),
                                                mFilterFile.get(i), simpleDateFormat.format(f.lastModified()),
                                                null, f.lastModified(),"image",false));
                            }else{
                                mInternalCheckFileNumber += 1;
                                mFileItemsArrayListTempForFile.add(
                                        new fileItem(mInternalSDCardPath+mFilterFile.get(i),
                                                mFilterFile.get(i), simpleDateFormat.format(f.lastModified()),
                                                null, f.lastModified(),"file",false));
                            }
                            // The bar moves on the first kept file, then only after more than
                            // mForSetProgress further items. For example, with mForSetProgress =
                            // 10 and the first file at index 2, it steps to 2 at i=2, to 3 at i=13
                            // and to 4 at i=24.
                            if(tempI == 0){
                                tempI = i;
                                addProgress +=1;
                                publishProgress(addProgress);
                            }else{
                                if((i - tempI) > mForSetProgress){
                                    addProgress +=1;
                                    publishProgress(addProgress);
                                    tempI = i;
                                }
                            }
                        }
                    }
                }
            } else if(mMode == 1){
                if (mMainPathFile.exists()) {
                    searchInternalAllFile(mMainPathFile, 0);
                }
            }
            // Every branch returns "ok", including a mode other than 0 or 1, which lists nothing.
            return "ok";
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            mDialog.setProgress(progress[0]);
        }
        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed only inside this branch.
            if (result.equals("ok")) {
                //若為內部記憶體
                if (mMode == 0) {
                    setFileListLengthForCheckAll(0);
                    Comparator<fileItem> cmp = new FileDateSortDesc();
                    // In the DCIM folder the directory list is neither sorted nor shown; only
                    // files appear.
                    if (!mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                        Collections.sort(mFileItemsArrayListTempForDir, cmp);
                    }
                    Collections.sort(mFileItemsArrayListTempForFile, cmp);

                    mIsDateDesc = false;//set dateDesc flag
                    if (!mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                        // Directories are appended before files, so folders list first and each
                        // group is newest first. Entries are appended, and this list is not
                        // cleared here, so a repeat run without clearing it shows duplicates.
                        for (int i = 0; i < mFileItemsArrayListTempForDir.size(); i++) {
                            mFileItemsArrayList.add(mFileItemsArrayListTempForDir.get(i));
                        }
                    }
                    for (int j = 0; j < mFileItemsArrayListTempForFile.size(); j++) {
                        mFileItemsArrayList.add(mFileItemsArrayListTempForFile.get(j));
                    }
                    // The adapter is built once from mFileItemsArrayList. Later runs reuse it and
                    // only reset bitmaps and notify.
                    if (mFileAdapter == null) {
                        mFileAdapter = new FileAdapter(FileExplorerMainActivity.this,
                                mFileItemsArrayList, mShowClickBoxHandler, mAllFilePath,
                                0, mAdapterLayout,
                                mDynamicTextSize);
                    }

                    if (mIsInternalFirstSetAdapter == false) {
                        mInternalSDListViewShowFile.setAdapter(mFileAdapter);
                        mIsInternalFirstSetAdapter = true;
                    } else {
                        mFileAdapter.resetBitmap();
                        mFileAdapter.notifyDataSetChanged();
                    }
                    String aFileName = "";
                    aFileName = mInternalSDCardPath;
                    mTextViewItemCount.setText(aFileName);
                    // Tells mShowClickBoxHandler the internal folder listing is ready.
                    Message msg = new Message();
                    msg.what = R.id.check_internal_dir;
                    mShowClickBoxHandler.sendMessage(msg);
                    // set title
                    setTitles(0);

                } else if (mMode == 1){
                    Comparator<fileItem> cmp = new FileDateSortDesc();
                    Collections.sort(mFileItemsArrayListTempForFile, cmp);
                    mIsDateDesc = false;//set dateDesc flag
                    for (int j = 0; j < mFileItemsArrayListTempForFile.size(); j++) {
                        mFileItemsArrayList.add(mFileItemsArrayListTempForFile.get(j));
                    }
                    if (mFileAdapter == null) {
                        mFileAdapter = new FileAdapter(FileExplorerMainActivity.this,
                                mFileItemsArrayList, mShowClickBoxHandler, mAllFilePath,
                                0, mAdapterLayout,
                                mDynamicTextSize);
                    }

                    if (mIsInternalFirstSetAdapter == false) {
                        mInternalSDListViewShowFile.setAdapter(mFileAdapter);
                        mIsInternalFirstSetAdapter = true;
                    } else {
                        mFileAdapter.resetBitmap();
                        mFileAdapter.notifyDataSetChanged();
                    }
                }
                // An empty result shows the "no file" text and hides check-all. mNoFile is
                // null-checked only on the non-empty path.
                if (mFileItemsArrayList.size() == 0) {
                    mNoFile.setVisibility(View.VISIBLE);
                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                }else{
                    if (mNoFile != null) {
                        mNoFile.setVisibility(View.GONE);
                    }
                }
                mDialog.dismiss();
            }
        }
    }

    /**
     * Holder for a chosen path with its list position and a sort key.
     */
    public class chooseFilePath {
        public String usr_choosePath;
        public int mPosition;
        public String mforSortString;
        chooseFilePath (String path, int dPosition, String forSortString) {
            this.usr_choosePath = path;
            this.mPosition = dPosition;
            this.mforSortString = forSortString;
        }
    }
}
