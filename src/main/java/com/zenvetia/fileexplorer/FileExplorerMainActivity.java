package com.zenvetia.fileexplorer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerMainActivity extends Activity {
    private final int DIR_MODE = 0;
    private final int FILE_MODE = 1;
    private final String TAG = "FileExplorerLog";

    private int mAdapterLayout;
    private ListAdapter mAdapter;
    private FileAdapter mFileAdapter;
    private ListAdapter mExternalAdapter;
    private String mFileExtension = ".jpg";
    /**
     * The mode starts at 1, which is the FILE_MODE value, not DIR_MODE (0).
     */
    private int mMode = 1;
    private int mFileListSize;
    private boolean mIsInternalFirstSetAdapter;
    private File mExternalSelectFile;
    private ActionBar mActionBar;
    private TextView mNoFile, mExNoFile;
    private ListView mInternalSDListViewShowFile, mExternalSDListViewShowFile;
    private ImageView mExCheckAllBtn, mCheckAllBtn;
    /**
     * This path is resolved once, when the activity object is constructed and before onCreate. A
     * later storage change is not reflected here.
     */
    private String mDCIMInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    private String mDCIMExternalPath = "";
    private TextView mTextViewInternalBarPathTitle, mTextViewExternalBarPathTitle;

    private ArrayList<fileItem> mExternalFileItemsArrayListTempForDir = new ArrayList<fileItem>();
    private ArrayList<fileItem> mExternalFileItemsArrayListTempForFile = new ArrayList<fileItem>();
    private ArrayList<fileItem> mFileItemsArrayListTempForDir = new ArrayList<fileItem>();
    private ArrayList<fileItem> mFileItemsArrayListTempForFile = new ArrayList<fileItem>();
    private LinearLayout mLinearInternalSDListView, mLinearExternalSDListView;
    private ImageView mSortBtn, mViewZoomBtn, mExSortBtn, mExViewZoomBtn;
    private boolean mIsInternalTop = false, mIsExternalTop = false;
    private boolean mIsInternalDown = false, mIsExternalDown = false;

    public ArrayList<chooseFilePath> mAllFilePath = new ArrayList<chooseFilePath>();
    /**
     * These flags are static, so every instance of this activity shares them, and they outlive a
     * recreated activity for as long as the process lives. Creating a new activity does not reset
     * them.
     */
    public static boolean mHasCheckAllLimit = false;
    public static boolean mHasCheckExAllLimit = false;

    private  int mWhich;
    private TextView mFileCount;

    private boolean mDynamicTextSize;

    private ArrayList<Integer> mDatabaseLanguage;
    private LanguageAdapter mLanguageAdapter;
    private  ListView mLanguagePopWindowListView;
    private  PopupWindow mLanguagePopWindow;
    private  View mLanguagePopWindow_layout;
    private LinearLayout mENGBtn;
    private TextView mENGTV;
    private byte mDefaultByteLanguage;
    private ArrayList<Byte> mDatabaseByteLanguage;
    private int mDefaultLanguage = 0;
    private FEPref mFEPref;

    private int mExternalForSetProgress, mForSetProgress;
    public int mMaxCount;
    private int mInternalFileNumber, mExternalFileNumber, mInternalCheckFileNumber, mExternalCheckFileNumber;
    /**
     * These counts have the same static lifetime as the limit flags above. They are kept across
     * activity instances within one process.
     */
    public static int mExternalFileNumberMaxCount, mInternalFileNumberMaxCount;
    private boolean mHasSetMaxCount;
    private boolean mHasTakeFile;

    //internal dir & file
    private String mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/";
    private File mSelectFile, mMainPathFile;
    private ArrayList<String> mFilterFile;
    private ArrayList<fileItem> mFileItemsArrayList = new ArrayList<fileItem>();;
    private TextView mTitleTV, mFilednameTV, mFiledateTV;
    private ImageView mPreviousBtn;
    private LinearLayout mLoadBtn;
    private LinearLayout mLinearLayoutLoad;
    private FrameLayout mLoadFrame;

    //mode
    public static int mChooseMode = 0;

    //internal dir & file flag
    private boolean mInternalCheckAll = false;
    private boolean mExternalCheckAll = false;
    private boolean mIsNameDesc = false;
    private boolean mIsDateDesc = false;
    private boolean mHasFile = false;
    private boolean mIsExNameDesc = false;
    private boolean mIsExDateDesc = false;
    private boolean mHasExternalDCIM = false;
    private boolean mIsDeflautDialog = false;
    private boolean mIsHiddenInternalFile = false;//內建SD卡指定檔案不顯示
    private boolean mHasGetIntent = false;

    //external sdcard ststic drawable for file
    public static int mGlobalDirIconDrawable;//目錄圖檔
    public static int mGlobalFileIconDrawable;//檔案圖檔
    public static int mGlobalJpgBackgroundDrawable;//jpg檔的背景

    //dialog
    private Dialog mShowSortDialog, mShowLimitDialog;
    /**
     * Both slots start as null, so they must be filled before the sort dialog reads their text.
     */
    private dialogItem[] mDialogItemForSort = new dialogItem[2];

    private String mExternalSDCardPath = "";
    private File mExternalMainPathFile;
    private ArrayList<String> mExternalFilterFile;
    private ArrayList<fileItem> mExternalFileItemsArrayList = new ArrayList<fileItem>();
    private boolean mIsExternalFirstSetAdapter;

    private int mCountItem = 0, mExternalCountItem = 0;
    private TextView mTextViewItemCount, mTextViewExItemCount;

    private int mSortIconDrawable;
    private int mStaticTriangleNagativeDrawable, mStaticTrianglePositionDrawable;
    public int mReverseCheckAllDrawable, mCheckAllDrawable;
    private ArrayList<String> mTraversedDirectories = new ArrayList<String>();
    private ArrayList<String> mExternalTraversedDirectories = new ArrayList<String>();

    private FEExternalFileAdapter mFEExternalFileAdapter;

    /**
     * The handler is null until assigned, so callers must check it before posting to it.
     */
    public Handler mShowClickBoxHandler = null;

    private int mExternalFileListSize = 0;
    
    /**
     * toString returns the label, so a list adapter holding these items displays the text as
     * given.
     */
    public class dialogItem {
        public String text;

        dialogItem(String showText) {
            text = showText;
        }

        public String toString() {
            return text;
        }
    }

    /**
     * Being a non-static inner class, every fileItem holds a reference to its enclosing activity.
     * A list of them kept after the activity ends also keeps the activity and its views alive.
     * toString returns fileName, which is the text an ArrayAdapter shows for each row.
     */
    public class fileItem {
        public String path;
        public String fileName;
        public String date;
        public Bitmap iv;
        public long dataTime;
        public String type;
        public boolean setCheck;

        fileItem(String pa, String fileneme, String date, Bitmap pic, long time, String ftype, boolean ischeck) {
            this.path = pa;
            this.fileName = fileneme;
            this.date = date;
            this.iv = pic;
            this.dataTime = time;
            this.type = ftype;
            this.setCheck = ischeck;
        }

        public String toString() {
            return fileName;
        }

    }

    /*Pack internal path and check position to allfilepath array*/
    public class chooseFilePath {
        public String usr_choosePath;
        public int mPosition;
        public String mforSortString;

        /**
         * The three values are stored as passed in, with no copy or validation.
         */
        chooseFilePath(String path, int dPosition, String forSortString) {
            this.usr_choosePath = path;
            this.mPosition = dPosition;
            this.mforSortString = forSortString;
        }
    }

}
