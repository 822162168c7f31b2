package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileExplorerMainActivity extends Activity {
    private dialogItem[] mDialogItemForSort;

    // File
    private File mMainPathFile;
    private File mSelectFile;
    private File mExternalMainPathFile;
    private File mExternalSelectFile;

    public void loadDialog(int aWhich) {
        // mDialogItemForSort must already hold at least two slots. The adapters wrap this array
        // itself, so these entries are what they display.
        mDialogItemForSort[0] = new dialogItem(getResources().getString(
                R.string.Com_FEfilename));
        mDialogItemForSort[1] = new dialogItem(getResources().getString(
                R.string.Com_FEfiledate));
        // 0 builds the internal adapter and 1 the external one. Any other value only refreshes the
        // two labels.
        switch (aWhich) {
            case 0:
                mAdapter = new ArrayAdapter<dialogItem>(this,
                        android.R.layout.select_dialog_item, android.R.id.text1,
                        mDialogItemForSort) {
                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        return view;
                    }
                };
                break;
            case 1:
                mExternalAdapter = new ArrayAdapter<dialogItem>(this,
                        android.R.layout.select_dialog_item, android.R.id.text1,
                        mDialogItemForSort) {
                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);

                        return view;
                    }
                };

                break;
            default:
                break;

        }
    }

    private int mWhich;

    protected void dialogForLimitPages(int INorEX) {
        mWhich = INorEX;
        String aShowText = "";
        String aTitleText = this.getResources().getString(
                R.string.Tip_FElimit_for_import);

        // 0 and 1 are internal, 2 and 3 external. 0 and 2 show the file count, and 1 and 3 show
        // the maximum. Any other value leaves the message empty.
        switch (mWhich) {
            case 0:
                aShowText = String.format(aTitleText, mInternalFileNumber);
                break;
            case 1:
                aShowText = String.format(aTitleText, mMaxCount);
                break;
            case 2:
                aShowText = String.format(aTitleText, mExternalFileNumber);
                break;
            case 3:
                aShowText = String.format(aTitleText, mMaxCount);
                break;

            default:
                break;

        }

        new AlertDialog.Builder(FileExplorerMainActivity.this)
                .setCancelable(true)
                .setMessage(aShowText)
                .setPositiveButton(R.string.Com_FEdetermine,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // mWhich is read when the button is clicked, not when the dialog
                                // is built, so a second call before the click changes which
                                // selection runs.
                                switch (mWhich) {
                                    case 0:
                                        selectInternalDialogAll(0);
                                        break;
                                    case 1:
                                        selectInternalDialogAll(1);
                                        break;
                                    case 2:
                                        selectExternalDialogAll(2);
                                        break;
                                    case 3:
                                        selectExternalDialogAll(3);
                                        break;
                                    default:
                                        break;
                                }

                                // This runs for every button press, including values that select
                                // nothing.
                                setFileCount(mAllFilePath.size());

                            }
                        }).setNegativeButton(R.string.Com_FEcencal,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void selectExternalDialogAll(int aWhich) {
        mExternalFileNumberMaxCount = mMaxCount;
        mExternalCountItem = mExternalCheckFileNumber;
        setM_External_File_PathAll();
        mHasCheckExAllLimit = true;
        mExSortBtn.setVisibility(View.INVISIBLE);
        mExternalCheckAll = true;

        mExCheckAllBtn.setImageResource(mCheckAllDrawable);

        // For case 2 the check list is reversed before check-all is applied. Case 3 applies
        // check-all to the list as it stands.
        if (aWhich == 2) {
            mFEExternalFileAdapter.setRverseAllCheckList();
        }
        mFEExternalFileAdapter.setCheckAllCheckList();
        // Mode 0 shows the root path in the count label, and mode 1 shows the number of checkable
        // files.
        if (mMode == 0) {
            mTextViewExItemCount.setText(mExternalSDCardPath);
        } else {
            mTextViewExItemCount.setText(String.valueOf(mExternalCheckFileNumber));
        }
        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    /**
     * 內部的全選
     */
    private void selectInternalDialogAll(int aWhich) {

        mHasCheckAllLimit = true;
        mInternalCheckAll = true;
        mInternalFileNumberMaxCount = mMaxCount;
        mCountItem = mInternalCheckFileNumber;

        mSortBtn.setVisibility(View.INVISIBLE);
        mCheckAllBtn.setImageResource(mCheckAllDrawable);
        setM_Internal_File_PathAll();

        // Same order as the external version: case 0 reverses first, and case 1 only applies
        // check-all.
        if (aWhich == 0) {
            mFileAdapter.setRverseAllCheckList();
        }

        mFileAdapter.setCheckAllCheckList();
        if (mMode == 0) {
            mTextViewItemCount.setText(mInternalSDCardPath);
        } else {
            mTextViewItemCount.setText(String.valueOf(mInternalCheckFileNumber));
        }

        // Both adapters are refreshed because check-all state and counts are shared between the
        // two panes.
        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    private String mFileExtension;
    private String mInternalSDCardPath;
    private String mDCIMInternalPath;
    private String mDCIMExternalPath;
    private String mExternalSDCardPath;
    private int mMode;
    private int mFileListSize;
    private int mExternalFileListSize;
    // 現在所選目錄中可供打勾的項目數量
    private int mCountItem;
    private int mExternalCountItem;
    private boolean mInternalCheckAll;
    private boolean mExternalCheckAll;
    private boolean mHasSetMaxCount;
    // 用來記錄現在資料夾內是否有符合副檔名資料
    private boolean mHasTakeFile;
    // 開始檢查全選按鈕顯示標誌
    private boolean mHasFile;

    // Recursively looks for any file of the accepted type below the given folder
    private void hasFile(File file) {

        // Once either flag is set, every later call returns at once, including the recursive ones.
        // The flags are cleared only at the end of setFileListLengthForCheckAll, so a fresh search
        // needs that reset first.
        if (!mHasFile && !mHasTakeFile) {
            if (!file.exists())
                return;
            // Names starting with a dot are skipped along with everything below them.
            if (file.getName().startsWith(".")) {
                return;
            }
            if (file.getPath().isEmpty()) {
                return;
            }
            File[] the_Files = file.listFiles();
            // listFiles returns null for a non-directory or an unreadable folder; such entries are
            // simply not searched.
            if (the_Files != null) {
                for (File tempF : the_Files) {
                    if (tempF.isDirectory()) {
                        hasFile(tempF);
                    } else if (judgeFileV2(tempF.getName())) {
                        mHasTakeFile = true;
                        mHasFile = true;
                    }
                }
            }
        }

    }

    // 用於Check All 所有權實作
    public void searchInternalAllFile(File file, int whiSD) {


        // Counters and lists only grow here. The caller must clear them before a new full scan, or
        // files are counted twice.
        if (!file.exists()) {
            return;
        }
        if (file.getName().startsWith(".")) {
            return;
        }

        if (file.getPath().isEmpty()) return;

        File[] the_Files = file.listFiles();

        if (the_Files != null) {

            for (File tempF : the_Files) {
                if (tempF.isDirectory()) {
                    searchInternalAllFile(tempF, whiSD);

                } else {
                    try {

                        if (judgeFileV2(tempF.getName())) {


                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
                            // With the extension "jpg", entries get type "image"; any other
                            // extension gives "file". whiSD 0 fills the internal list, 1 the
                            // external one, and other values add nothing.
                            if (mFileExtension.equals("jpg")) {
                                if (whiSD == 0) {
                                    mInternalCheckFileNumber++;
                                    mFileItemsArrayListTempForFile.add(new fileItem(tempF.getPath(),
                                            tempF.getName(),
                                            sdf.format(tempF.lastModified()), null, tempF.lastModified(), "image", false));
                                } else if (whiSD == 1) {
                                    mExternalCheckFileNumber++;
                                    mExternalFileItemsArrayListTempForFile.add(new fileItem(tempF.getPath(),
                                            tempF.getName(),
                                            sdf.format(tempF.lastModified()), null, tempF.lastModified(), "image", false));
                                }


                            } else {
                                if (whiSD == 0) {
                                    mInternalCheckFileNumber++;
                                    mFileItemsArrayListTempForFile.add(new fileItem(
                                            tempF.getPath(),
                                            tempF.getName(),
                                            sdf.format(tempF.lastModified()),
                                            null, tempF.lastModified(), "file", false));
                                } else if (whiSD == 1) {
                                    mExternalCheckFileNumber++;
                                    mExternalFileItemsArrayListTempForFile.add(new fileItem(
                                            tempF.getPath(),
                                            tempF.getName(),
                                            sdf.format(tempF.lastModified()),
                                            null, tempF.lastModified(), "file", false));
                                }

                            }
                        }

                    } catch (Exception e) {
                        Toast.makeText(this,
                                getResources()
                                        .getString(
                                                R.string.Data_FEcanExternalSDEmpty),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    private void setFileListLengthForCheckAll(int chooseSD) {

        if (chooseSD == 0) {
            if (mMainPathFile.exists()) {
                hasFile(mMainPathFile);

                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        // Side effect: each accepted or rejected entry overwrites mSelectFile, so
                        // after list() it holds the last entry examined.
                        mSelectFile = new File(dir, filename);
                        return (mSelectFile.isFile() || mSelectFile
                                .isDirectory())
                                && !mSelectFile.isHidden();
                    }
                };

                String[] fileList = mMainPathFile.list(filter);
                if (fileList == null) {
                    Log.d("20150825samLoga", "fileList==null");
                    // When the folder cannot be listed, a single name is used so the loop still
                    // runs once. Its result depends on judgeFileV2 and isDirectory for that name.
                    fileList = new String[1];
                    fileList[0] = "123.cpp";
                } else {
                    Log.d("20150825samLoga", "fileList!=null");
                }
                ArrayList<String> filterFile = new ArrayList<String>();
                // The direct count only accumulates while it is zero, so it is taken once and
                // kept. The caller must zero mFileListSize when the folder changes. When it is
                // skipped, filterFile stays empty.
                if (mFileListSize == 0) {
                    for (String aFileList : fileList) {
                        File select = new File(mMainPathFile, aFileList);
                        if (select.isDirectory()) {
                            filterFile.add(aFileList);
                        } else {

                            if (judgeFileV2(aFileList)) {
                                filterFile.add(aFileList);
                                mFileListSize++;
                            }

                        }
                    }
                }
                // Before a maximum count is set, visibility depends only on whether matching files
                // exist. Mode 1 checks the whole tree below the folder. Mode 0 does the same only
                // at the DCIM root and uses the direct count elsewhere.
                if (!this.mHasSetMaxCount) {
                    if (mChooseMode == 0) {
                        if (mMode == 1) {

                            if (!mHasTakeFile) {
                                mCheckAllBtn.setVisibility(View.INVISIBLE);
                            } else {
                                mCheckAllBtn.setVisibility(View.VISIBLE);
                            }

                        } else if (mMode == 0) {
                            if (mMainPathFile.getPath().equals(mDCIMInternalPath)) {

                                if (!mHasTakeFile) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                } else {
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }

                            } else {
                                if (mFileListSize == 0) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                } else {
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }
                } else {
                    if (mChooseMode == 0) {

                        // The button is judged by comparing this result with
                        // mInternalCheckFileNumber, so that counter must be current before this
                        // call.
                        int isCanReverse = search_Internal_And_External_All_File(0, 1);

                        if (mMode == 1) {

                            if (((mHasTakeFile && !mInternalCheckAll))) {
                                if (mInternalCheckFileNumber == 0) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                } else {
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else if (((isCanReverse == mInternalCheckFileNumber) && mFileListSize != 0)) {
                                mCheckAllBtn.setVisibility(View.VISIBLE);
                            } else {
                                mCheckAllBtn.setVisibility(View.INVISIBLE);
                                mSortBtn.setVisibility(View.INVISIBLE);
                            }


                        } else if (mMode == 0) {
                            if (mMainPathFile.getPath().equals(mDCIMInternalPath)) {

                                if ((mHasTakeFile && !mInternalCheckAll)) {
                                    if (mInternalCheckFileNumber == 0) {
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else if ((isCanReverse == mInternalCheckFileNumber && isCanReverse != 0)) {
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                } else {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mSortBtn.setVisibility(View.INVISIBLE);
                                }

                            } else {
                                // If the count is nonzero and check-all is already on, and the
                                // numbers differ, no branch matches and both buttons keep their
                                // current visibility.
                                if (mFileListSize != 0 && !mInternalCheckAll) {

                                    if (mInternalCheckFileNumber == 0) {
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else if ((isCanReverse == mInternalCheckFileNumber) && mFileListSize != 0) {
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                } else if (mFileListSize == 0) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mSortBtn.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }

                }

                // Integer division: 250 listed entries give 2, and fewer than 100 give 0. It is
                // also 0 whenever the count above was skipped.
                mForSetProgress = filterFile.size() / 100;

            }

        } else if (chooseSD == 1) {
            // Only the external root is null-checked. mMainPathFile must be non-null for chooseSD
            // 0.
            if (mExternalMainPathFile != null) {
                if (mExternalMainPathFile.exists()) {
                    hasFile(mExternalMainPathFile);
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            mExternalSelectFile = new File(dir, filename);
                            return (mExternalSelectFile.isFile() || mExternalSelectFile
                                    .isDirectory())
                                    && !mExternalSelectFile.isHidden();
                        }
                    };
                    String[] fileList = mExternalMainPathFile.list(filter);
                    ArrayList<String> filterFile = new ArrayList<String>();
                    // Unlike the internal branch, a null listing skips counting and leaves
                    // filterFile empty.
                    if (mExternalFileListSize == 0 && fileList != null) {
                        for (String aFileList : fileList) {
                            File select = new File(mExternalMainPathFile, aFileList);
                            if (select.isDirectory()) {
                                filterFile.add(aFileList);
                            } else {
                                if (judgeFileV2(aFileList)) {
                                    filterFile.add(aFileList);
                                    mExternalFileListSize++;
                                }
                            }
                        }
                    }
                    if (mHasSetMaxCount) {
                        if (mChooseMode == 0) {
                            int isCanExReverse = search_Internal_And_External_All_File(1, 1);
                            if (mMode == 1) {


                                if ((mHasTakeFile && !mExternalCheckAll)) {

                                    if (isCanExReverse == mExternalCheckFileNumber) {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else if ((isCanExReverse == mExternalCheckFileNumber) && mExternalFileListSize != 0) {
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                } else {

                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);

                                }

                            } else if (mMode == 0) {
                                if (mExternalMainPathFile.getPath().equals(
                                        mDCIMExternalPath)) {
                                    if ((mHasTakeFile && !mExternalCheckAll)) {

                                        if (isCanExReverse == mExternalCheckFileNumber) {
                                            mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                        } else {
                                            mExCheckAllBtn.setVisibility(View.VISIBLE);
                                        }
                                    } else if ((isCanExReverse == mExternalCheckFileNumber && isCanExReverse != 0)) {
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    if (mExternalFileListSize != 0 && !mExternalCheckAll) {

                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    } else if ((isCanExReverse == mExternalCheckFileNumber) && mExternalFileListSize != 0) {
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    } else if (mExternalFileListSize == 0) {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }

                    } else {
                        if (mChooseMode == 0) {
                            if (mMode == 1) {


                                if (!mHasTakeFile) {
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mExSortBtn.setVisibility(View.INVISIBLE);
                                } else {
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else if (mMode == 0) {
                                if (mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
                                    if (!mHasTakeFile) {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                        mExSortBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (mExternalFileListSize == 0) {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                        mExSortBtn.setVisibility(View.INVISIBLE);
                                    } else {
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);

                                    }
                                }
                            }
                        }

                    }
                    mExternalForSetProgress = filterFile.size() / 100;
                }
            }

        }
        // Cleared here so the next hasFile call searches again instead of returning at once.
        this.mHasTakeFile = false;
        this.mHasFile = false;

    }

    private TextView mTextViewItemCount;
    private TextView mTextViewExItemCount;
    private int mInternalCheckFileNumber;
    private int mInternalFileNumber;
    private int mExternalCheckFileNumber;
    private int mExternalFileNumber;
    public static int mInternalFileNumberMaxCount;

    private ArrayList<fileItem> mFileItemsArrayListTempForFile;

    private ArrayList<fileItem> mExternalFileItemsArrayListTempForFile;

    /**
     * Row model for a matching file. dataTime is lastModified in milliseconds and date is the same
     * instant formatted. iv is null when built by the scan.
     */
    public class fileItem {

        fileItem(String pa, String fileneme, String date,
                 Bitmap pic, long time, String ftype, boolean ischeck) {
            path = pa;
            fileName = fileneme;
            this.date = date;
            iv = pic;
            dataTime = time;
            type = ftype;
            setCheck = ischeck;
        }

        public String path;
        public String fileName;
        public String date;
        public Bitmap iv;
        public long dataTime;
        public String type;
        public boolean setCheck;

        /**
         * ArrayAdapter shows toString, so rows display the file name.
         */
        @Override
        public String toString() {
            return fileName;
        }
    }

    public class dialogItem {

        dialogItem(String showText) {
            text = showText;
        }

        public String text;

        /**
         * The sort dialog's ArrayAdapter puts this text into text1.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    private int mForSetProgress;
    private int mExternalForSetProgress;
    private ListAdapter mAdapter;
    private ListAdapter mExternalAdapter;
    private ImageView mCheckAllBtn;
    private ImageView mExCheckAllBtn;
    public int mCheckAllDrawable;
    private FileAdapter mFileAdapter;
    private FEExternalFileAdapter mFEExternalFileAdapter;

    /**
     * Static, so every instance shares it. The visibility logic in setFileListLengthForCheckAll
     * only acts when this is 0.
     */
    public static int mChooseMode = 0;
    private ImageView mSortBtn;
    private ImageView mExSortBtn;

    public ArrayList<chooseFilePath> mAllFilePath;
    // 初次判斷是否達到最大檔案數
    public static boolean mHasCheckAllLimit = false;
    public static boolean mHasCheckExAllLimit = false;

    // 記憶體最大丟檔數
    public static int mExternalFileNumberMaxCount;


    public int mMaxCount;

}
