/*
 * Lets a calling activity pick files, filtered by a name suffix, from two storage roots shown as
 * two list panels that the header arrows swap between. onCreate reads an FEPref from the intent,
 * then initProperty, initDrawable, init and setActionbar run in that order before
 * ReadDataAsyncTask fills the internal panel; ExternalReadDataAsyncTask fills the external panel
 * the first time it is opened. Every selection is a chooseFilePath in mAllFilePath, which both
 * adapters receive, tagged "listview <panel> <position>" so that character 9 names the panel.
 * Load, single-choose taps, Back and the previous button all end through setResult with an
 * FEResult stored under "FERESULT".
 */
package com.zenvetia.fileexplorer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;




/**
 * mMode 0 browses one folder at a time, with folder rows first and files after; mMode 1 fills each
 * panel once with every matching file found recursively under its root. mChooseMode 0 gathers many
 * files until Load is pressed; mChooseMode 1 returns as soon as a file row is tapped. Most
 * handlers branch on these two values together, and many branch again on whether mHasSetMaxCount
 * is set.
 */
public class FileExplorerMainActivity extends Activity {
    private final int DIR_MODE = 0;
    private final int FILE_MODE = 1;
    private final String TAG = "FileExplorerLog";

    /**
     * Row layout resource handed unchanged to both list adapters; left at 0 when the caller
     * supplies none.
     */
    private int mAdapterLayout;
    /**
     * Item adapter for the internal sort list that onCreateDialog attaches for
     * DIALOG_SORT_SDCARDA; loadDialog(0) rebuilds it on each press of the internal sort button
     * when the platform dialog style is in use.
     */
    private ListAdapter mAdapter;
    /**
     * Adapter of the internal panel, built by the first ReadDataAsyncTask.onPostExecute over
     * mFileItemsArrayList and kept for every later folder; the code clears and refills that one
     * list object and never replaces it. It stays null until the first read finishes, which is why
     * InternalNotifyDataSetChanged checks it.
     */
    private FileAdapter mFileAdapter;
    /**
     * Item adapter for the external sort list shown under DIALOG_SORT_SDCARDB, rebuilt by
     * loadDialog(1).
     */
    private ListAdapter mExternalAdapter;
    /**
     * Name suffix that judgeFileV2 compares each lower-cased name against; null or empty accepts
     * every file. A matching file is typed "image" only when this equals "jpg" exactly, and the
     * picture preview in setHandler needs the same value; with this default of ".jpg", matches are
     * typed "file".
     */
    private String mFileExtension = ".jpg";
    /**
     * Starts at 1, and initProperty overwrites it only when the caller passes 0, so any other
     * caller value leaves recursive mode in place.
     */
    private int mMode = 1;
    /**
     * Number of matching plain files directly inside the current internal folder.
     * setFileListLengthForCheckAll counts only while this is 0, so every folder change resets it
     * to 0 before the next count, as internalClickDir and internalLastDir do.
     */
    private int mFileListSize;
    /**
     * False until the internal ListView has been given mFileAdapter; later reads only call
     * resetBitmap and notifyDataSetChanged.
     */
    private boolean mIsInternalFirstSetAdapter;
    /**
     * Scratch File written by the external listing filters for each name they test.
     */
    private File mExternalSelectFile;
    private ActionBar mActionBar;
    private TextView mNoFile, mExNoFile;
    private ListView mInternalSDListViewShowFile, mExternalSDListViewShowFile;
    private ImageView mExCheckAllBtn, mCheckAllBtn;
    /**
     * Public DCIM folder of primary storage. In mode 0, when the internal panel is at exactly this
     * path, ReadDataAsyncTask scans it recursively into a flat list of files instead of listing
     * one level with folder rows.
     */
    private String mDCIMInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    /**
     * Set by init to the external root plus "DCIM" when that folder exists; stays empty otherwise,
     * so no external folder equals it and external reads list folder by folder.
     */
    private String mDCIMExternalPath = "";
    //-------------------------
    private TextView mTextViewInternalBarPathTitle, mTextViewExternalBarPathTitle;

    /**
     * Staging lists, split into folders and files for each panel. The read tasks clear them in
     * onPreExecute, fill them on the background thread, then sort them and append folders before
     * files to the shown row list in onPostExecute on the UI thread.
     */
    private ArrayList<fileItem> mExternalFileItemsArrayListTempForDir = new ArrayList<fileItem>();
    private ArrayList<fileItem> mExternalFileItemsArrayListTempForFile = new ArrayList<fileItem>();
    private ArrayList<fileItem> mFileItemsArrayListTempForDir = new ArrayList<fileItem>();
    private ArrayList<fileItem> mFileItemsArrayListTempForFile = new ArrayList<fileItem>();
    /**
     * 顯示view
     */
    private LinearLayout mLinearInternalSDListView, mLinearExternalSDListView;
    private ImageView mSortBtn, mViewZoomBtn, mExSortBtn, mExViewZoomBtn;
	// 區別點擊到top 的 toast 還是 down
    private boolean mIsInternalTop = false, mIsExternalTop = false;
    private boolean mIsInternalDown = false, mIsExternalDown = false;

	// 使用者選好的檔案的path
    public ArrayList<chooseFilePath> mAllFilePath = new ArrayList<chooseFilePath>();
    /**
     * Set when a file is checked while mAllFilePath already holds mMaxCount entries, or when the
     * limit dialog selects a whole folder anyway; the Load handler then cuts mAllFilePath back to
     * mMaxCount entries before returning.
     */
    public static boolean mHasCheckAllLimit = false;
	// external超過最大值上限
    public static boolean mHasCheckExAllLimit = false;

    /**
     * Case of the last limit dialog, kept in a field because the dialog's positive-button listener
     * reads it only when pressed.
     */
    private  int mWhich;
    /**
     * Action-bar text holding the selection count; setFileCount caps the shown number at
     * mMaxCount.
     */
    private TextView mFileCount;

	// dynamic text size for different screen.
    private boolean mDynamicTextSize;

	// 這一個是DB資料庫 得到的 語言值
    private ArrayList<Integer> mDatabaseLanguage;
    /**
     * Backs the language popup with mDatabaseLanguage; a popup row position indexes both
     * mDatabaseLanguage and mDatabaseByteLanguage, so the two lists have to stay parallel.
     */
    private LanguageAdapter mLanguageAdapter;
    private  ListView mLanguagePopWindowListView;
    /**
     * Language popup, built in setActionbar and built again on each orientation change so its
     * height follows the new screen size; it drops down under mENGTV.
     */
    private  PopupWindow mLanguagePopWindow;
    private  View mLanguagePopWindow_layout;
    private LinearLayout mENGBtn;
    private TextView mENGTV;
    /**
     * Language byte sent back in FEResult by emptyReturn, and by Load when identification is on;
     * it starts from the caller's default and changes when a popup row is chosen.
     */
    private byte mDefaultByteLanguage;
    private ArrayList<Byte> mDatabaseByteLanguage;
    /**
     * String resource id for the language label; stays 0 unless the caller turned identification
     * on, and it is only read in that case.
     */
    private int mDefaultLanguage = 0;
	// 實體
    private FEPref mFEPref;

    /**
     * Entries-per-tick stride for the horizontal progress of a folder listing, set by
     * setFileListLengthForCheckAll as the visible entry count divided by 100 in integer division;
     * for example 250 entries give 2, and 80 entries give 0, which ticks on every file.
     */
    private int mExternalForSetProgress, mForSetProgress;
    /**
     * Selection cap taken from the caller; meaningful only when mHasSetMaxCount is true.
     */
    public int mMaxCount;
	// 最大上限剩餘的可選數量
    private int mInternalFileNumber, mExternalFileNumber, mInternalCheckFileNumber, mExternalCheckFileNumber;
    /**
     * Set to mMaxCount whenever a file in that panel is checked at or past the cap, or when the
     * limit dialog selects a folder anyway.
     */
    public static int mExternalFileNumberMaxCount, mInternalFileNumberMaxCount;
	// 判斷有沒有設定最大上限
    private boolean mHasSetMaxCount;
    // 用來記錄現在資料夾內是否有符合副檔名資料
    private boolean mHasTakeFile;

    //internal dir & file
    private String mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/";
	// 紀錄目前檔案所在路徑
    private File mSelectFile, mMainPathFile;
    /**
     * Names kept from the last internal folder listing: every non-hidden subfolder, plus the files
     * that pass judgeFileV2.
     */
    private ArrayList<String> mFilterFile;
    /**
     * Rows of the internal panel. Click positions index straight into it, so any change here is
     * followed by a notify on mFileAdapter. In mode 0 outside DCIM it holds folders first, then
     * files.
     */
    private ArrayList<fileItem> mFileItemsArrayList = new ArrayList<fileItem>();;
    private TextView mTitleTV, mFilednameTV, mFiledateTV;
    private ImageView mPreviousBtn;
    private LinearLayout mLoadBtn;
    //-------------------------
    private LinearLayout mLinearLayoutLoad;
    private FrameLayout mLoadFrame;

    //mode
    public static int mChooseMode = 0;

    //internal dir & file flag
    private boolean mInternalCheckAll = false;
	// 區別目前使用者是按下check all 還是 查看區
    private boolean mExternalCheckAll = false;
    /**
     * Sort-direction toggles for the internal panel: a name or date sort runs ascending when its
     * flag is false and descending when true, then flips the flag. The read tasks leave files
     * newest first and clear the date flag, so the first date sort after a load gives oldest
     * first.
     */
    private boolean mIsNameDesc = false;
    private boolean mIsDateDesc = false;
    // 開始檢查全選按鈕顯示標誌
    private boolean mHasFile = false;
    /**
     * The same toggles for the external panel.
     */
    private boolean mIsExNameDesc = false;
    private boolean mIsExDateDesc = false;
    //-------------------------
    private boolean mHasExternalDCIM = false;
    /**
     * Chooses the sort UI: true uses the platform list dialog through showDialog and
     * onCreateDialog, false uses the custom layout of showSortDialog.
     */
    private boolean mIsDeflautDialog = false;
	// Internal-查看區的狀態布林
    private boolean mIsHiddenInternalFile = false;//內建SD卡指定檔案不顯示
	// 紀錄呼叫者傳進來的 Properties
    private boolean mHasGetIntent = false;

    //external sdcard ststic drawable for file
    public static int mGlobalDirIconDrawable;//目錄圖檔
    /**
     * Static drawable ids, left at 0 by initProperty when the caller gives none and then filled
     * with bundled defaults by initDrawable.
     */
    public static int mGlobalFileIconDrawable;//檔案圖檔
    public static int mGlobalJpgBackgroundDrawable;//jpg檔的背景

    //dialog
    private Dialog mShowSortDialog, mShowLimitDialog;
    /**
     * The two sort choices in fixed order, name at index 0 and date at index 1, matching the which
     * values handled in onCreateDialog.
     */
    private dialogItem[] mDialogItemForSort = new dialogItem[2];

    /**
     * Current external folder as a string; row paths are built by appending names to it, and
     * externalLastDir trims the last name off it.
     */
    private String mExternalSDCardPath = "";
    //-------------------------
    private File mExternalMainPathFile;
    /**
     * Names kept from the last external folder listing, filtered like mFilterFile.
     */
    private ArrayList<String> mExternalFilterFile;
	// 紀錄外部SD目前選擇的 file item
    private ArrayList<fileItem> mExternalFileItemsArrayList = new ArrayList<fileItem>();
    /**
     * False until the external ListView is given its adapter in mode 0.
     */
    private boolean mIsExternalFirstSetAdapter;

	// 紀錄使用者按下的 check Button 次數
    private int mCountItem = 0, mExternalCountItem = 0;
    /**
     * Panel header texts; in mode 0 they mostly show the current folder path, in mode 1 the count
     * of selections in that panel or a fixed label.
     */
    private TextView mTextViewItemCount, mTextViewExItemCount;

    /**
     * Sort button icon, from the caller or the bundled default.
     */
    private int mSortIconDrawable;
    /**
     * Arrow icons of the two panel headers: the shown panel's arrow gets the negative drawable and
     * the other arrow the positive one, swapped by openInternal and closeInternal.
     */
    private int mStaticTriangleNagativeDrawable, mStaticTrianglePositionDrawable;
    //----------------------------------------------------------------------------------------------
    public int mReverseCheckAllDrawable, mCheckAllDrawable;
    //----------------------------------------------------------------------------------------------
    private ArrayList<String> mTraversedDirectories = new ArrayList<String>();
    /**
     * Folder-name stacks of the two panels. In mode 0 each is seeded with every segment of its
     * starting path, so going up climbs through those segments too; an empty stack makes the
     * previous button leave with an empty result.
     */
    private ArrayList<String> mExternalTraversedDirectories = new ArrayList<String>();

    /**
     * External panel adapter; null until the first external read finishes, which the header arrows
     * use to decide whether to start that read.
     */
    private FEExternalFileAdapter mFEExternalFileAdapter;

    /**
     * Handler given to both adapters; it handles picture preview messages and re-enables a list
     * after its folder has loaded. setHandler assigns it in init, before the first read task
     * builds an adapter with it.
     */
    public Handler mShowClickBoxHandler = null;

    /**
     * External counterpart of mFileListSize, under the same reset-before-recount rule.
     */
    private int mExternalFileListSize = 0;
    
    /**
     * List entry for the platform sort dialog; toString supplies the text the ArrayAdapter shows.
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
     * One row of a panel. path is the full file path, fileName the bare name used for name sorting
     * and for building child paths, dataTime the last-modified milliseconds used for date sorting,
     * and type one of "dir", "image" or "file". Rows built in this class have no bitmap and
     * setCheck false; click handlers read setCheck from the adapter's list.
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
        /**
         * usr_choosePath is the value returned to the caller, mPosition the row index when chosen,
         * and mforSortString the "listview <panel> <position>" tag that checkClick, removePath and
         * showCheckItemNumber match on.
         */
        public String usr_choosePath;
        public int mPosition;
        public String mforSortString;

        chooseFilePath(String path, int dPosition, String forSortString) {
            this.usr_choosePath = path;
            this.mPosition = dPosition;
            this.mforSortString = forSortString;
        }
    }
	/**
	 * Runs setup in a fixed order, wires the header, list and button listeners, and only then
	 * starts ReadDataAsyncTask, so the first read begins once every listener exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 所有的屬性都是在這邊才用intent拿到
		if (mHasGetIntent == false) {
			// Keeps the intent from being read a second time on the same instance.
			mHasGetIntent = true;
			// Get Properties.
			Bundle reciveDate = this.getIntent().getExtras();
			// mFEPref is only assigned when extras exist, yet init and setActionbar read it
			// unconditionally, so the launching intent has to carry FILE_EXPLORER_PREF.
			if (reciveDate != null) {
				mFEPref = (FEPref) this.getIntent().getSerializableExtra(
						"FILE_EXPLORER_PREF");
				// dynamic text size for different screen.
				mDynamicTextSize = mFEPref.mDynamicTextSize;
				mIsDeflautDialog=mFEPref.mDafultDialog;

				// These values go to initProperty, which has to run before initDrawable, init and
				// setActionbar: it calls setContentView and inflates the action-bar view those
				// methods search, and it stores the caller's drawable ids, which initDrawable then
				// replaces with defaults where they are 0.
				String path = mFEPref.mPath;
				String fileExtension = mFEPref.mFileExtension;
				int chooseMode = mFEPref.mChooseMode;
				int mode = mFEPref.mMode;
				int maxcount = mFEPref.mMaxcount;
				int mainLayout = mFEPref.mMainLayout;
				int actionbarLayout = mFEPref.mActionBarLayout;
				int adapterLayout = mFEPref.mAdapterLayout;
				int sortDrawable = mFEPref.mSortDrawable;
				int fileDrawable = mFEPref.mFileDrawable;
				int dirDrawable = mFEPref.mDirDrawable;
				int jpgDrawable = mFEPref.mJpgDrawable;
				int checkAllDrawable = mFEPref.mCheckAllDrawable;
				int reserveCheckAllDrawable = mFEPref.mReserveCheckAllDrawable;
                int trianglePositionDrawable = mFEPref.mTrianglePositionDrawable;
                int triangleNagativeDrawable = mFEPref.mTriangleNagativeDrawable;
				// Language data is copied only when identification is on; otherwise
				// mDatabaseLanguage stays null, and every language code path checks the same flag
				// first.
				if (mFEPref.mIsIdentIdentification) {
					mDatabaseLanguage = mFEPref.mDatabaseLanguage;
					mDatabaseByteLanguage = mFEPref.mDatabaseByteLanguage;
					mDefaultLanguage = mFEPref.mDefulatLanguage;
					mDefaultByteLanguage=mFEPref.mDefulatByteLanguage;
				}
				// Init
				initProperty(path, fileExtension, chooseMode, mode, maxcount,
						mainLayout, actionbarLayout, adapterLayout, sortDrawable,
						fileDrawable, dirDrawable, jpgDrawable, checkAllDrawable,
						reserveCheckAllDrawable, trianglePositionDrawable, triangleNagativeDrawable);
			}
		}
        //Init Drawable
        initDrawable();
		// Init
		init();
		// setActionbar
		setActionbar();
		// Check Paths
		if (!mMainPathFile.exists()) {

			// When the internal start folder does not exist, a toast is shown and the panel falls
			// back to the primary external-storage root, with a trailing separator so child names
			// can be appended.
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.Data_FEcanNotFindExternalSD),
					Toast.LENGTH_SHORT).show();
			mInternalSDCardPath = Environment
					.getExternalStorageDirectory().toString()
					+ "/";
			mMainPathFile = new File(mInternalSDCardPath);
		}

		// Edge toasts are registered only in mode 1, where each panel holds every match under its
		// root as one flat list.
		if (mMode == 1) {

			// 確認出現了 最上與最下資訊用
			mInternalSDListViewShowFile
					.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							
						}

						// Worked trace: with 40 rows and 10 visible, scrolling to first row 5 sets
						// both flags; coming back to row 0 shows the top toast once and clears the
						// top flag. Reaching first row 30 makes first plus visible equal the total
						// of 40, which shows the bottom toast once and clears the bottom flag.
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// 到達最上的時候提示
							if (firstVisibleItem == 0
									&& mIsInternalTop == true) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEtop),
										Toast.LENGTH_SHORT).show();
								mIsInternalTop = false;
							}
							if (firstVisibleItem != 0) {
								mIsInternalTop = true;
							}
							// 到達最下的時候提示
							if (firstVisibleItem + visibleItemCount == totalItemCount
									&& mIsInternalDown == true) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEdown),
										Toast.LENGTH_SHORT).show();
								mIsInternalDown = false;
							}
							if (firstVisibleItem + visibleItemCount != totalItemCount) {
								mIsInternalDown = true;
							}
						}
					});
			mExternalSDListViewShowFile
					.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						// The same edge rules for the external list, with its own pair of flags.
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// 到達最上的時候提示
							if (firstVisibleItem == 0
									&& mIsExternalTop == true) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEtop),
										Toast.LENGTH_SHORT).show();
								mIsExternalTop = false;
							}
							if (firstVisibleItem != 0) {
								mIsExternalTop = true;
							}
							// 到達最下的時候提示
							if (firstVisibleItem + visibleItemCount == totalItemCount
									&& mIsExternalDown == true) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEdown),
										Toast.LENGTH_SHORT).show();
								mIsExternalDown = false;
							}
							if (firstVisibleItem + visibleItemCount != totalItemCount) {
								mIsExternalDown = true;
							}
						}
					});
		}

		// Arrow of the internal header. While the internal panel is shown it switches to the
		// external one, starting the first external read when no external adapter exists yet and
		// showing a toast instead when the external root is null or absent; while the external
		// panel is shown it switches back.
		mViewZoomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsHiddenInternalFile == false) {
					if(mFEExternalFileAdapter==null){

						if (mExternalMainPathFile != null
								&& mExternalMainPathFile.exists() == true) {
							setTitles(1);
							closeInternal(0);
							Log.d("20151112joshloga", "3");
							new ExternalReadDataAsyncTask().execute();
						} else {
							Toast.makeText(
									FileExplorerMainActivity.this,
									FileExplorerMainActivity.this.getResources()
											.getString(R.string.Data_FEcanExternalSDEmpty),
									Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Log.d("20151112joshloga", "4");
						closeInternal(0);	
					}
													
				} else {
					setTitles(0);
					openInternal(0);
				}
			}
		});

		// Arrow of the external header: the same switch as the internal arrow, except that
		// switching with an adapter present passes 1 to closeInternal, and the internal panel is
		// only reopened once an external adapter exists.
		mExViewZoomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsHiddenInternalFile == false) {
					if(mFEExternalFileAdapter==null){
						
						if (mExternalMainPathFile != null
								&& mExternalMainPathFile.exists() == true) {
							closeInternal(0);
							Log.d("20151112joshloga", "1");
							new ExternalReadDataAsyncTask().execute();
						} else {
							Toast.makeText(
									FileExplorerMainActivity.this,
									FileExplorerMainActivity.this.getResources()
											.getString(R.string.Data_FEcanExternalSDEmpty),
									Toast.LENGTH_SHORT).show();
						}
						
					}else{
						closeInternal(1);
						Log.d("20151112joshloga", "2");
					}
												
				} else {
					if (mFEExternalFileAdapter != null) {
						setTitles(0);
						openInternal(1);
					}
				}
			}			
		});

		// Toggles check-all for the internal panel in multi-choose mode and does nothing in
		// single-choose mode. With a cap, the folder's file count is compared with the room left
		// after the external selections, and dialogForLimitPages is asked when it does not fit.
		mCheckAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 外部為多選,內部靴選
				if (mChooseMode == 0 && mMode == 0) {

					// 往回叫復為未全選,並且123都要
					if (mInternalCheckAll == false) {
						// 有設定最大上限值
						if (mHasSetMaxCount == true) {
							// 抓取中間值
							int middleFileNumberForMaxCount = get_Internal_File_Size_For_MaxCount();
							// Room left is mMaxCount minus the external selections, clamped at 0.
							// For example, cap 10 with 3 external selections leaves 7: a folder of
							// 6 files is checked whole, while 7 or more opens the limit dialog,
							// since the test is strictly less than.
							if (!mAllFilePath.isEmpty()) {
								// 計算最大上限剩餘的可選數量
								// 搜尋內外SD
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 0);

								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;

								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}
								// 如果剩餘可選數量
								// 考慮internal now 的狀態 => 選擇此按鼓所會選到的全部數量
								if (middleFileNumberForMaxCount < mInternalFileNumber) {
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									internalCheckAllStatus(mInternalSDCardPath,
											0);

									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(0);
								}
							} else {

								// No selections yet, so the folder's file count is compared with
								// the whole cap; a folder of exactly mMaxCount files already opens
								// the limit dialog.
								if (middleFileNumberForMaxCount < mMaxCount) {
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									internalCheckAllStatus(mInternalSDCardPath,
											0);

									setFileCount(mAllFilePath.size());
								} else {

									dialogForLimitPages(1);
								}
							}
						}
						// 沒設定最大上限值
						else {
							// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
							internalCheckAllStatus(getString(R.string.Menu_FEselect_all),
									0);

							setFileCount(mAllFilePath.size());
						}
					} else {
						// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
						internalReverseCheckAllStatus(mInternalSDCardPath, 0);

						setFileCount(mAllFilePath.size());
					}

				}
				// 外部為多選,外部為多選
				else if (mChooseMode == 0 && mMode == 1) {
					// Mode 1: the panel's file count is mInternalCheckFileNumber from the
					// recursive scan, and the header text becomes that count.
					if (mInternalCheckAll == false) {
						
						if (mHasSetMaxCount == true) {
							
							// 有點過檔案
							if (!mAllFilePath.isEmpty()) {
								// 搜尋內外SD
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 1);
								
								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;
								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}
								
								// The same room rule as in mode 0, but against every match under
								// the root; for example cap 20 with 15 external selections leaves
								// 5, so 4 matches are all checked.
								if (mInternalCheckFileNumber < mInternalFileNumber) {
									
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									internalCheckAllStatus(
											String.valueOf(mInternalCheckFileNumber),
											1);
									
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(0);
								}
							}
							else {

								int middleFileNumberForMaxCount = get_Internal_File_Size_For_MaxCount();
								if (middleFileNumberForMaxCount < mMaxCount) {
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									internalCheckAllStatus(
											String.valueOf(mInternalCheckFileNumber),
											1);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(1);

								}
							}
						}
						// 沒有最大上限
						else {

							// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
							internalCheckAllStatus(
									String.valueOf(mInternalCheckFileNumber), 1);

							setFileCount(mAllFilePath.size());

						}

					} else {
						// Already all checked: clears only the internal selections and leaves the
						// external ones.
						internalReverseCheckAllStatus("", 1);

						setFileCount(mAllFilePath.size());
					}
				}

			}

		});

		// External counterpart of the internal check-all: the room left is mMaxCount minus the
		// internal selections, and limit dialog cases 2 and 3 take the place of 0 and 1.
		mExCheckAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 內部本地 checkAll
				// 外部內部 checkAll
				if (mChooseMode == 0 && mMode == 0) {

					// 往回叫復為未全選,並且123都要
					if (mExternalCheckAll == false) {
						// 有設定最大上限值
						if (mHasSetMaxCount == true) {
							// 抓取中間值
							int middleFileNumberForMaxCount = get_External_File_Size_For_MaxCount();
							if (!mAllFilePath.isEmpty()) {
								// 計算最大上限剩餘的可選數量
								// 搜尋內外SD
								mExternalFileNumber = search_Internal_And_External_All_File(
										0, 0);

								mExternalFileNumber = mMaxCount
										- mExternalFileNumber;

								if (mExternalFileNumber <= 0) {
									mExternalFileNumber = 0;
								}
								// 如果剩餘可選數量
								// 考慮internal now 的狀態 => 選擇此按鼓所會選到的全部數量
								if (middleFileNumberForMaxCount < mExternalFileNumber) {
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									externalCheckAllStatus(mExternalSDCardPath,
											0);

									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(2);
								}
							} else {

								if (middleFileNumberForMaxCount < mMaxCount) {
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									externalCheckAllStatus(mExternalSDCardPath,
											0);

									setFileCount(mAllFilePath.size());
								} else {

									dialogForLimitPages(3);
								}

							}
						}
						// 沒設定最大上限值
						else {

							// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
							externalCheckAllStatus(getString(R.string.Menu_FEselect_all), 0);

							setFileCount(mAllFilePath.size());
						}
					} else {
						// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
						externalReverseCheckAllStatus(mExternalSDCardPath);

						setFileCount(mAllFilePath.size());

					}

				}
				// 外部為多選,外部為多選
				else if (mChooseMode == 0 && mMode == 1) {

					// 外部沒有 checkAll
					if (mExternalCheckAll == false) {

						// Mode 1 for the external panel; with no earlier selections it compares
						// mExternalCheckFileNumber, the recursive match count, directly with
						// mMaxCount.
						if (mHasSetMaxCount == true) {

							// 有點過檔案
							if (!mAllFilePath.isEmpty()) {

								// 搜尋內外SD
								mExternalFileNumber = search_Internal_And_External_All_File(
										0, 1);

								mExternalFileNumber = mMaxCount
										- mExternalFileNumber;
								if (mExternalFileNumber <= 0) {
									mExternalFileNumber = 0;
								}
								if (mExternalCheckFileNumber < mExternalFileNumber) {

									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									externalCheckAllStatus(
											String.valueOf(mExternalCheckFileNumber),
											1);

									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(2);
								}
							}
							else {
								if (mExternalCheckFileNumber < mMaxCount) {
									// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
									externalCheckAllStatus(
											String.valueOf(mExternalCheckFileNumber),
											1);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(3);
								}

							}
						} else {
							// 點下去之後相當於list table全部走一次 重set 判斷然後刷新
							externalCheckAllStatus(String.valueOf(mExternalCheckFileNumber),
									1);

							setFileCount(mAllFilePath.size());
						}

					} else {
						externalReverseCheckAllStatus("");

						setFileCount(mAllFilePath.size());
					}
				}

			}

		});

		// loadDialog has to run before showDialog, because onCreateDialog attaches the adapter it
		// builds. Activity.showDialog calls onCreateDialog only the first time for an id and
		// reuses that dialog afterwards.
		mSortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mIsDeflautDialog) {
					loadDialog(0);
					showDialog(DIALOG_SORT_SDCARDA);
				} else {
					showSortDialog(0);
				}

			}
		});
		mExSortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mIsDeflautDialog) {
					loadDialog(1);
					showDialog(DIALOG_SORT_SDCARDB);
				} else {
					showSortDialog(1);
				}
			}
		});

		// Item taps on the external list. In multi-choose mode file rows are checked or unchecked,
		// in single-choose mode a file row returns at once, and folder rows open that folder; the
		// action-bar count is refreshed at the end of every path.
		mExternalSDListViewShowFile.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					
					// 多選檔案
					if (mChooseMode == 0 && mMode == 0) {

						if (mChooseMode == 0
								&& !mExternalFileItemsArrayList.get(position).type
										.equals("dir")) {
							// The adapter's row list, read for each row's setCheck flag to tell a
							// tap that checks from one that unchecks.
							ArrayList<fileItem> b = mFEExternalFileAdapter
									.getBooleanArray();

							if (mExternalFileItemsArrayList.get(position).type
									.equals("image")
									|| mExternalFileItemsArrayList.get(position).type
											.equals("file")) {
								// Capped path. Unchecking removes the entry by path, lowers the
								// tap count and undoes the check-all state; checking records the
								// entry and refreshes the check-all icon.
								if (mHasSetMaxCount == true) {
									// When no external selection remains after the removal, the
									// sort button returns and a visible check-all icon resets;
									// otherwise the check-all state is undone and the sort button
									// stays hidden while selections exist.
									if(b.get(position).setCheck == true){
										removePath(1, position);
										
										// External-計算目前使用者按幾次
										mExternalCountItem--;
										// 計算hashSet中檔案的總個數
										if (search_Internal_And_External_All_File(1,
												0) == 0) {
											// 恢復初始狀態
											mExSortBtn.setVisibility(View.VISIBLE);
											// 如果使用者已全選,手動做勾的話(外部還會有)
											if (mExternalCheckAll == true
													&& mExCheckAllBtn
															.getVisibility() == View.VISIBLE) {
												// 恢復初始狀態
												mExCheckAllBtn
														.setImageResource(mReverseCheckAllDrawable);
												mExternalCheckAll = false;
											}
										} else {
											// 如果使用者已全選,手動做勾的話
											if (mExternalCheckAll == true && mExCheckAllBtn.getVisibility() != View.VISIBLE) {
												// 恢復初始狀態
												mExternalCheckAll = false;
												// 恢復初始狀態
												mExCheckAllBtn.setVisibility(View.VISIBLE);
											}
										
											else if (mExternalCheckAll == true) {
												// 恢復初始狀態
												mExternalCheckAll = false;
												// 恢復初始狀態
												mTextViewExItemCount
														.setText(mExternalSDCardPath);
												mExCheckAllBtn
														.setImageResource(mReverseCheckAllDrawable);
											}
											// 按下第一次發現這個還沒顯示出來,這時候把他設為看不到
											mExSortBtn.setVisibility(View.INVISIBLE);
										}
										mFEExternalFileAdapter.setClickCheckBox(position);
									}
									else {
										//external是否超出count
										if (mAllFilePath.size() >= mMaxCount) {
											mExternalFileNumberMaxCount = mMaxCount;
											//超出
											mHasCheckExAllLimit = true;	
										} else {
											//沒有超出
											mHasCheckExAllLimit = false;
											
										}
										// The limit flag set just above reflects the size before
										// this entry is added: with cap 10 and 10 entries stored,
										// the tap still records an 11th, and Load later cuts it
										// off.
										mFEExternalFileAdapter.setClickCheckBox(position);
										// This condition holds for every size, so the tapped path
										// is always recorded, tagged "listview 1 <position>".
										if (mAllFilePath.size() >= mMaxCount
												|| mAllFilePath.size() <= mMaxCount) {
											// 恢復初始狀態
											mExSortBtn.setVisibility(View.INVISIBLE);

											String x = "listview 1 " + position;
											// 紀錄選取檔案的position & path
											mAllFilePath
													.add(new chooseFilePath(
															mExternalFileItemsArrayList
																	.get(position).path,
															position, x));
										}
										
										// External-計算目前使用者按幾次
										mExternalCountItem++;
										// Passing 1 updates only the icon and the check-all flag;
										// the adapter was already told about the tap above.
										externalClickStatus(1, 0);
									}
								} else {
									// Uncapped path: the check-all flag is cleared on any uncheck,
									// and the sort button returns once the tap count drops to 0.
									if (b.get(position).setCheck == true) {

										// 反轉checkAll
										if (mExternalCheckAll == true) {
											// 反轉checkAll至原位
											mExternalCheckAll = false;
										}
										removePath(1, position);
										// External-計算目前使用者按幾次
										mExternalCountItem--;
										// External-計算目前使用者按幾次
										if (mExternalCountItem == 0) {
											// 恢復初始狀態
											mExSortBtn
													.setVisibility(View.VISIBLE);
										}
										
									} else {
										// 把排序按鈕顯示出來
										mExSortBtn.setVisibility(View.VISIBLE);
														
										String x = "listview 1 " + position;
										
										// 紀錄選取檔案的position & path
										mAllFilePath
												.add(new chooseFilePath(
														mExternalFileItemsArrayList
																.get(position).path,
														position, x));

										// External-計算目前使用者按幾次
										mExternalCountItem++;
									}
									// Passing 0 also writes the header text and forwards the tap
									// to the adapter.
									externalClickStatus(0, position);
								}
								// Both adapters are given mAllFilePath, so both are refreshed
								// after it changes.
								InternalNotifyDataSetChanged();
								ExternalNotifyDataSetChanged();

							}

						} else {
							// Folder row: 0 tells externalClickDir to drop this panel's selections
							// before opening the folder.
							externalClickDir(position, 0);
						}

					}
					// 單選檔案
					else if (mChooseMode == 1 && mMode == 0) {
						// 單選的選中檔案
						if (mChooseMode == 1
								&& !mExternalFileItemsArrayList.get(position).type
										.equals("dir")) {
							// Only file rows return; sucessReturn sends every stored path plus
							// this one, and in single-choose mode the item handlers store none
							// beforehand.
							if (mExternalFileItemsArrayList.get(position).type
									.equals("image")
									|| mExternalFileItemsArrayList.get(position).type
											.equals("file")) {
								// 回傳給使用者
								sucessReturn(1, position);

							}

						}
						// 單選的資料夾
						else {
							// 點到下一層目錄
							externalClickDir(position, 1);
						}

					}

					else if (mChooseMode == 0 && mMode == 1) {
						// 中間檔案過濾
						ArrayList<fileItem> b = mFEExternalFileAdapter
								.getBooleanArray();
						// Mode 1 capped path; every row is a file here, since the recursive scan
						// adds no folder rows.
						if (mHasSetMaxCount == true) {
							if (b.get(position).setCheck == true) {

								removePath(1, position);
								// External-計算目前使用者按幾次
								mExternalCountItem--;
								// 計算hashSet中檔案的總個數
								if (search_Internal_And_External_All_File(1, 1) == 0) {
									// 恢復初始狀態
									mExSortBtn.setVisibility(View.VISIBLE);
								} else {
									if (mExternalCheckAll == true && mExCheckAllBtn.getVisibility() != View.VISIBLE) {
										// 恢復初始狀態
										mExternalCheckAll = false;
										// 恢復初始狀態
										mExCheckAllBtn.setVisibility(View.VISIBLE);
									} else if (mExternalCheckAll == true) {
										// 恢復初始狀態
										mExternalCheckAll = false;
										// 恢復初始狀態
										mExCheckAllBtn
												.setImageResource(mReverseCheckAllDrawable);
										// 恢復初始狀態
										mTextViewExItemCount
												.setText(getString(R.string.Com_FEall_file));
									}
								}
								mFEExternalFileAdapter.setClickCheckBox(position);
							} else {

								if (mAllFilePath.size() >= mMaxCount) {
									mExternalFileNumberMaxCount = mMaxCount;
									mHasCheckExAllLimit = true;
									mFEExternalFileAdapter.setClickCheckBox(position);
								} else {
									mHasCheckExAllLimit = false;
									mFEExternalFileAdapter.setClickCheckBox(position);
								}

								if (mAllFilePath.size() >= mMaxCount	|| mAllFilePath.size() <= mMaxCount) {
									// 恢復初始狀態
									mExSortBtn.setVisibility(View.INVISIBLE);

									String x = "listview 1 " + position;
									// 紀錄選取檔案的position & path
									mAllFilePath.add(new chooseFilePath(
											mExternalFileItemsArrayList.get(position).path,
											position, x));
								}
								// External-計算目前使用者按幾次
								mExternalCountItem++;
							}

							// externalClickStatus2 with 0 refreshes the icon and the header count
							// without forwarding the tap, which setClickCheckBox already received
							// above.
							externalClickStatus2(0, 0);
						} else {
							if (b.get(position).setCheck == true) {
								// 反轉checkAll
								if (mExternalCheckAll == true) {
									// 反轉checkAll至原位
									mExternalCheckAll = false;
								}

								removePath(1, position);
								// External-計算目前使用者按幾次
								mExternalCountItem--;
								// External-計算目前使用者按幾次
								if (mExternalCountItem == 0) {
									// 恢復初始狀態
									mExSortBtn.setVisibility(View.VISIBLE);
								}
							} else {

								String x = "listview 1 " + position;
								// 紀錄選取檔案的position & path
								mAllFilePath.add(new chooseFilePath(
										mExternalFileItemsArrayList.get(position).path,
										position, x));
								// External-計算目前使用者按幾次
								mExternalCountItem++;
							}
							// With a nonzero first argument the tap is forwarded to the adapter
							// before the header count is refreshed.
							externalClickStatus2(1, position);
						}
					} else if (mChooseMode == 1 && mMode == 1) {
						// Single-choose mode 1 has only file rows, so any tap returns.
						sucessReturn(1, position);
					}

					// The shown count never exceeds the cap even when more entries are stored; 11
					// entries with cap 10 show 10.
					if (mHasSetMaxCount == true) {
						if (mAllFilePath.size() >= mMaxCount) {
							setFileCount(mMaxCount);
						} else {
							setFileCount(mAllFilePath.size());
						}
					} else {

						setFileCount(mAllFilePath.size());
					}

				}
			});

		// Item taps on the internal list, mirroring the external handler with panel digit 0.
		// internalClickStatus forwards the tap to the adapter when its first argument is 1, the
		// opposite of externalClickStatus.
		mInternalSDListViewShowFile.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
					// 多選檔案
					if (mChooseMode == 0 && mMode == 0) {

						if (mChooseMode == 0
								&& !mFileItemsArrayList.get(position).type
										.equals("dir")) {
							ArrayList<fileItem> b = mFileAdapter
									.getBooleanArray();

							if (mFileItemsArrayList.get(position).type
									.equals("image")
									|| mFileItemsArrayList.get(position).type
											.equals("file")) {
								if (mHasSetMaxCount == true) {
									if(b.get(position).setCheck == true){
										removePath(0, position);
										
										// Internal-計算目前使用者按幾次
										mCountItem--;
										// 計算hashSet中檔案的總個數
										if (search_Internal_And_External_All_File(0,
												0) == 0) {
											// 恢復初始狀態
											mSortBtn.setVisibility(View.VISIBLE);
											// 如果使用者已全選,手動做勾的話(外部還會有)
											if (mInternalCheckAll == true
													&& mCheckAllBtn
															.getVisibility() == View.VISIBLE) {
												// 恢復初始狀態
												mCheckAllBtn
														.setImageResource(mReverseCheckAllDrawable);
												mInternalCheckAll = false;
											}
										} else {
											// 如果使用者已全選,手動做勾的話
											if (mInternalCheckAll == true
													&& mCheckAllBtn
															.getVisibility() != View.VISIBLE) {
												// 恢復初始狀態
												mInternalCheckAll = false;
												// 恢復初始狀態
												mCheckAllBtn
														.setVisibility(View.VISIBLE);

											} 
											else if (mInternalCheckAll == true) {
												// 恢復初始狀態
												mCheckAllBtn
														.setImageResource(mReverseCheckAllDrawable);
												// 恢復初始狀態
												mTextViewItemCount
														.setText(mInternalSDCardPath);
												mInternalCheckAll = false;
											}
											// 按下第一次發現這個還沒顯示出來,這時候把他設為看不到
											mSortBtn.setVisibility(View.INVISIBLE);
										}
										mFileAdapter.setClickCheckBox(position);
									}
									else {
										
										//internal是否超出count
										if (mAllFilePath.size() >= mMaxCount) {
											mInternalFileNumberMaxCount = mMaxCount;
											//超出
											mHasCheckAllLimit = true;
											mFileAdapter.setClickCheckBox(position);
										} else {
											//沒有超出
											mHasCheckAllLimit = false;
											mFileAdapter.setClickCheckBox(position);
										}
										
										if (mAllFilePath.size() >= mMaxCount
												|| mAllFilePath.size() <= mMaxCount) {
											mSortBtn.setVisibility(View.INVISIBLE);
											String x = "listview 0 " + position;
											// 紀錄選取檔案的position & path
											mAllFilePath.add(new chooseFilePath(
													mFileItemsArrayList.get(position).path,
													position, x));
										}
										// Internal-計算目前使用者按幾次
										mCountItem++;
										// First argument 0: only the icon and flag change, because
										// the tap was already forwarded above.
										internalClickStatus(0, position);
									}
								} else {
									if (b.get(position).setCheck == true) {

										// 反轉checkAll
										if (mInternalCheckAll == true) {
											// 反轉checkAll至原位
											mInternalCheckAll = false;
										}
										removePath(0, position);
										// Internal-計算目前使用者按幾次
										mCountItem--;
										// Internal-計算目前使用者按幾次
										if (mCountItem == 0) {
											// 恢復初始狀態
											mSortBtn.setVisibility(View.VISIBLE);
										}
									} else {
										// 把排序按鈕顯示出來
										mSortBtn.setVisibility(View.VISIBLE);
										String x = "listview 0 " + position;
										// 紀錄選取檔案的position & path
										mAllFilePath.add(new chooseFilePath(
												mFileItemsArrayList.get(position).path, position,
												x));
										// Internal-計算目前使用者按幾次
										mCountItem++;
									}
								
									// First argument 1: writes the header text and forwards the
									// tap to mFileAdapter.
									internalClickStatus(1, position);
								}
								InternalNotifyDataSetChanged();
								ExternalNotifyDataSetChanged();
							}

						} else {
							// Folder row in multi-choose mode: 0 tells internalClickDir to clear
							// the internal selections before opening.
							internalClickDir(position, 0);

						}

					}
					// 單選檔案
					else if (mChooseMode == 1 && mMode == 0) {
						// 單選的選中檔案
						if (mChooseMode == 1
								&& !mFileItemsArrayList.get(position).type
										.equals("dir")) {
							if (mFileItemsArrayList.get(position).type
									.equals("image")
									|| mFileItemsArrayList.get(position).type
											.equals("file")) {
								// The sort button is made visible before the activity returns the
								// tapped file.
								mSortBtn.setVisibility(View.VISIBLE);
								// 回傳給使用者
								sucessReturn(0, position);

							}

						}
						// 單選的資料夾
						else {
							// 點到下一層目錄
							internalClickDir(position, 1);
						}

					}
					else if (mChooseMode == 0 && mMode == 1) {

						// 中間檔案過濾
						ArrayList<fileItem> b = mFileAdapter
								.getBooleanArray();
						// Mode 1 capped path, matching the external one; the search with panel 0
						// counts the internal selections left after a removal.
						if (mHasSetMaxCount == true) {
							if (b.get(position).setCheck == true) {
								
								removePath(0, position);
								// Internal-計算目前使用者按幾次
								mCountItem--;
								// 計算hashSet中檔案的總個數
								if (search_Internal_And_External_All_File(0, 1) == 0) {
									// 恢復初始狀態
									mSortBtn.setVisibility(View.VISIBLE);
									// 恢復初始狀態
									if (mInternalCheckAll == true && mCheckAllBtn.getVisibility() == View.VISIBLE) {
										// 恢復初始狀態
										mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
										// 恢復初始狀態
										mInternalCheckAll = false;
									}
								} else {

									if (mInternalCheckAll == true && mCheckAllBtn.getVisibility() != View.VISIBLE) {
										// 恢復初始狀態
										mInternalCheckAll = false;
										// 恢復初始狀態
										mCheckAllBtn.setVisibility(View.VISIBLE);
									} else if (mInternalCheckAll == true) {
										// 恢復初始狀態
										mInternalCheckAll = false;
										// 恢復初始狀態
										mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
										// 恢復初始狀態
										mTextViewItemCount.setText(getString(R.string.Com_FEall_file));
									} 
									
								}
								mFileAdapter.setClickCheckBox(position);

							} else {

								if (mAllFilePath.size() >= mMaxCount) {
									mInternalFileNumberMaxCount = mMaxCount;
									mHasCheckAllLimit = true;
									mFileAdapter.setClickCheckBox(position);
								} else {
									mHasCheckAllLimit = false;
									mFileAdapter.setClickCheckBox(position);
								}

								if (mAllFilePath.size() >= mMaxCount
										|| mAllFilePath.size() <= mMaxCount) {
									// 恢復初始狀態
									mSortBtn.setVisibility(View.INVISIBLE);

									String x = "listview 0 " + position;
									// 紀錄選取檔案的position & path
									mAllFilePath.add(new chooseFilePath(
											mFileItemsArrayList.get(position).path,
											position, x));
								}
								// Internal-計算目前使用者按幾次
								mCountItem++;
							}

							// With 0 the tap is not forwarded; the header ends up showing the
							// internal selection count.
							internalClickStatus2(0, 0);
						} else {
							if (b.get(position).setCheck == true) {
								// 反轉checkAll
								if (mInternalCheckAll == true) {
									// 反轉checkAll至原位
									mInternalCheckAll = false;
								}

								removePath(0, position);
								
								// Internal-計算目前使用者按幾次
								mCountItem--;
								// Internal-計算目前使用者按幾次
								if (mCountItem == 0) {
									// 恢復初始狀態
									mSortBtn.setVisibility(View.VISIBLE);
								}
							} else {
								String x = "listview 0 " + position;
								// 紀錄選取檔案的position & path
								mAllFilePath.add(new chooseFilePath(
										mFileItemsArrayList.get(position).path,
										position, x));
								// Internal-計算目前使用者按幾次
								mCountItem++;
							}
							internalClickStatus2(1, position);
						}
					} else if (mChooseMode == 1 && mMode == 1) {
						// Single-choose mode 1: every row is a file, so the tap returns
						// immediately.
						sucessReturn(0, position);
					}

					if (mHasSetMaxCount == true) {
						if (mAllFilePath.size() >= mMaxCount) {
							setFileCount(mMaxCount);
						} else {
							setFileCount(mAllFilePath.size());
						}
					} else {
						setFileCount(mAllFilePath.size());
					}

				}
			});

		// Get Data && Set fileAdapter
		new ReadDataAsyncTask().execute();

	}
	/**
	 * Appends the tapped row as a selection, returns every stored path as the result and finishes;
	 * unlike emptyReturn, no language byte is included.
	 */
	private void sucessReturn(int aWhich, int aPosition) {
		// Tag format is "listview <which> <position>", e.g. "listview 1 7" for position 7 of the
		// external list; checkClick and showCheckItemNumber match on this text, removePath on its
		// list part and the path.
		String x = "listview " + aWhich + " " + aPosition;
		if(aWhich == 0)
		{
			mAllFilePath.add(new chooseFilePath(mFileItemsArrayList.get(aPosition).path, aPosition, x));	
		}
		else
		{
			mAllFilePath.add(new chooseFilePath(mExternalFileItemsArrayList.get(aPosition).path, aPosition, x));
		}
		
		// Paths go out in selection order.
		String[] myS = new String[mAllFilePath.size()];
		for (int i = 0; i < mAllFilePath.size(); i++) {
			myS[i] = mAllFilePath.get(i).usr_choosePath;
		}

		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
			
		FEResult aFEPref = new FEResult(myS);

		myBundle.putSerializable("FERESULT", aFEPref);
		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		finish();
	}

	/**
	 * mFileAdapter is null until the first internal read finishes, and click handlers call this
	 * regardless.
	 */
	private void InternalNotifyDataSetChanged() {
		if (mFileAdapter != null) {
			mFileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The same null rule for the external adapter, which exists only after the external panel was
	 * first opened.
	 */
	private void ExternalNotifyDataSetChanged() {
		if (mFEExternalFileAdapter != null) {
			mFEExternalFileAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Handle the change of orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the language popup for the new screen size, only when identification is on and
		// the caller asked for multi-choose mode 0; a popup that was showing is dismissed and then
		// shown again.
		if (mFEPref.mIsIdentIdentification) {
			// Width is half the screen width; height is the per-row dimension times the number of
			// languages.
			float popWidth = (getWindowManager().getDefaultDisplay().getWidth() / 2);
			float popHight = (getResources().getDimension(
					R.dimen.filexeplorer_language_listview_size_5dp) * mDatabaseLanguage
					.size());
			
			boolean IsShow = false; 
			if (mFEPref.mChooseMode == 0
					&& mFEPref.mMode == 0) {
				switch (getScrOrientation()) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (mLanguagePopWindow != null) {
						if (mLanguagePopWindow.isShowing()) 
						{
							IsShow = true;
							mLanguagePopWindow.dismiss();
						}
					}
					// Height is capped at the screen height minus the action bar, the bottom bar
					// and three popup row heights. For example, a 1920 px screen with a 168 px
					// bar, a 150 px bottom bar and 100 px rows leaves 1302 px, so a 1500 px list
					// gets a 1302 px window, while a 600 px list keeps wrap-content height.
					if (popHight > (getWindowManager().getDefaultDisplay()
							.getHeight()
							- getActionBarHeight(FileExplorerMainActivity.this)
							- (int) (getResources().getDimension(R.dimen.filexeplorer_bottom_height)) - (int) (getResources()
							.getDimension(
									R.dimen.filexeplorer_pop_process_view_height) * 3))) {
						mLanguagePopWindow = new PopupWindow(
								mLanguagePopWindow_layout,
								(int) popWidth,
								getWindowManager().getDefaultDisplay()
										.getHeight()
										- getActionBarHeight(FileExplorerMainActivity.this)
										- (int) (getResources()
												.getDimension(R.dimen.filexeplorer_bottom_height))
										- (int) (getResources()
												.getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3));
					} else {
						mLanguagePopWindow = new PopupWindow(
								mLanguagePopWindow_layout, (int) popWidth,
								LayoutParams.WRAP_CONTENT);
					}
					if(IsShow)
					{
						int popupHeight = (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						// Shown again below the label, offset down by one popup row height.
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, popupHeight);
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					if (mLanguagePopWindow != null) {
						if (mLanguagePopWindow.isShowing()) 
						{
							IsShow = true;
							mLanguagePopWindow.dismiss();
						}
					}
					if (popHight > (getWindowManager().getDefaultDisplay()
							.getHeight()
							- getActionBarHeight(FileExplorerMainActivity.this)
							- (int) (getResources().getDimension(R.dimen.filexeplorer_bottom_height)) - (int) (getResources()
							.getDimension(
									R.dimen.filexeplorer_pop_process_view_height) * 3))) {
						mLanguagePopWindow = new PopupWindow(
								mLanguagePopWindow_layout,
								(int) popWidth,
								getWindowManager().getDefaultDisplay()
										.getHeight()
										- getActionBarHeight(FileExplorerMainActivity.this)
										- (int) (getResources()
												.getDimension(R.dimen.filexeplorer_bottom_height))
										- (int) (getResources()
												.getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3));
					} else {
						mLanguagePopWindow = new PopupWindow(
								mLanguagePopWindow_layout, (int) popWidth,
								LayoutParams.WRAP_CONTENT);
					}
					if(IsShow)
					{
						int popupHeight = (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						// In landscape the x offset is the full screen width; the y offset matches
						// portrait.
						mLanguagePopWindow.showAsDropDown(mENGTV, getWindowManager().getDefaultDisplay()
								.getWidth(), popupHeight);
					}
					break;
				default:
					break;
				}
				// Applied to whichever popup is current; for an undefined or square orientation
				// the existing popup is kept.
				mLanguagePopWindow.setFocusable(true);
				mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				mLanguagePopWindow.setOutsideTouchable(true);
			}
		}
	}

	/**
	 * Returns the configured orientation, inferring it from the display when undefined: equal
	 * sides give square, a narrower width gives portrait, otherwise landscape; 1080 by 1920 gives
	 * portrait.
	 */
	private int getScrOrientation() {
		Configuration config = getResources().getConfiguration();
		int getOrientation = config.orientation;
		if (getOrientation == Configuration.ORIENTATION_UNDEFINED) {
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() == display.getHeight()) {
				getOrientation = Configuration.ORIENTATION_SQUARE;
			} else {
				if (display.getWidth() < display.getHeight()) {
					getOrientation = Configuration.ORIENTATION_PORTRAIT;
				} else {
					getOrientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return getOrientation;
	}

	/**
	 * Pixel height of the theme's action bar, or 0 when the theme defines no actionBarSize.
	 */
	public static int getActionBarHeight(Context aContext) {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (aContext.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					aContext.getResources().getDisplayMetrics());
		return actionBarHeight;
	}
	/**
	 * True when any stored selection belongs to panel aWhich, read from character 9 of its tag;
	 * values other than 0 and 1 give false. Back handling, the previous button and the panel
	 * switches use it.
	 */
	private boolean checkClick(int aWhich) {
		boolean hasClickItem = false;
		if (!mAllFilePath.isEmpty()) {
			for (int i = mAllFilePath.size() - 1 ; i >= 0; i--) {
				String x = mAllFilePath.get(i).mforSortString;
				switch (aWhich) {
				case 0:
					if (x.charAt(9) == '0')
						hasClickItem = true;
					break;
				case 1:
					if (x.charAt(9) == '1')
						hasClickItem = true;
					break;

				default:
					break;
				}
			}
		}

		return hasClickItem;
	}
	/**
	 * Drops the selection for the row now at aPosition in panel aWhich. Matching uses the panel
	 * part of the tag and the row's path rather than the stored position, so a selection still
	 * matches after sorting has moved its row.
	 */
	private void removePath(int aWhich, int aPosition) {
		String x = "listview " + aWhich + " ";
		String aPath = (aWhich == 0 ? mFileItemsArrayList : mExternalFileItemsArrayList).get(aPosition).path;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			// Matches the list part of the tag and the path of the row now at aPosition.
			if (mAllFilePath.get(i).mforSortString.startsWith(x) && mAllFilePath.get(i).usr_choosePath.equals(aPath)) {
				mAllFilePath.remove(i);
			}
		}
	}
	
	/**
	 * Counts the stored selections whose tag contains "listview " followed by aWhich, that is the
	 * selections of one panel.
	 */
	private int showCheckItemNumber(int aWhich) {
		int item = 0;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			if(mAllFilePath.get(i).mforSortString.contains("listview "+aWhich))
			{
				item = item + 1;
			}		
		}
		return item;
	}
	/**
	 * Finishes with RESULT_OK and a result holding one empty string plus the current language
	 * byte.
	 */
	private void emptyReturn() {
		String[] myS = { "" };
		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
		FEResult aFEPref = new FEResult(myS, mDefaultByteLanguage);
		myBundle.putSerializable("FERESULT", aFEPref);
		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		finish();
	}

	/**
	 * Shows aCount, but never more than mMaxCount when a cap is set; 12 with cap 10 shows 10.
	 */
	private void setFileCount(int aCount) {

		if(mHasSetMaxCount)
		{
			if(aCount > mMaxCount)
			{				
				mFileCount.setText(String.valueOf(mMaxCount));
			}	
	
			else
				mFileCount.setText(String.valueOf(aCount));
		}
		else
			mFileCount.setText(String.valueOf(aCount));
	}
	/**
	 * Finds the action-bar controls inside mLinearLayoutLoad, which initProperty inflated, wires
	 * the Load, previous and language controls, and installs the layout as the action bar's custom
	 * view when the window has an action bar.
	 */
	private void setActionbar() {
		mActionBar = getActionBar();
		mTitleTV = (TextView) mLinearLayoutLoad
				.findViewById(R.id.textview_image_process);
		mFileCount = (TextView) mLinearLayoutLoad
				.findViewById(R.id.textview_all_file_count);
		// In mode 0 the title reads as a back label once the folder stack has entries; with an
		// empty stack it shows the import title.
		if(mMode == 0)
		{
			if (mTraversedDirectories.isEmpty()) {
				mTitleTV.setText(getString(R.string.Menu_FEImport));
			} else {
				mTitleTV.setText(getString(R.string.Com_FEgoto_last));
			}
		}
		mPreviousBtn = (ImageView) mLinearLayoutLoad
				.findViewById(R.id.imageView_cut_previous);
		mENGBtn = (LinearLayout) mLinearLayoutLoad
				.findViewById(R.id.linearLayout_ENG);
		mENGBtn.setVisibility(View.GONE);
		mENGTV = (TextView) mLinearLayoutLoad.findViewById(R.id.textview_eng);
		mLoadBtn = (LinearLayout) mLinearLayoutLoad
				.findViewById(R.id.linearLayout_load);
		mLoadFrame = (FrameLayout) mLinearLayoutLoad
				.findViewById(R.id.frameLayout_load);
		// fixed text sizes unless dynamic text size is enabled
		if(!mDynamicTextSize)
		{
			mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.filexeplorer_action_bar_previous_title_size)));
			mFileCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.filexeplorer_action_bar_all_file_count_size)));
			mENGTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.filexeplorer_action_bar_language_title_size)));
		}
		// Single-choose mode returns on the first tap, so the Load frame is hidden.
		if (mChooseMode == 1) {
			mLoadFrame.setVisibility(View.INVISIBLE);
		}
		// Language controls exist only with identification on: the label starts at the caller's
		// default and the popup lists the given languages.
		if (mFEPref.mIsIdentIdentification) {
			mENGTV.setText(getString(mDefaultLanguage));
			mENGBtn.setVisibility(View.VISIBLE);
			LayoutInflater Languegeinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLanguagePopWindow_layout = Languegeinflater.inflate(
					R.layout.file_explorer_language_popwindow_layout, null);
			mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout
					.findViewById(R.id.listview_language);
			
			mLanguageAdapter = new LanguageAdapter(this, mDatabaseLanguage, mDynamicTextSize);
			mLanguagePopWindowListView.setAdapter(mLanguageAdapter);
			float popWidth = (getWindowManager().getDefaultDisplay().getWidth() / 2);
			float popHeight = (getResources().getDimension(
					R.dimen.filexeplorer_language_listview_size_5dp) * mDatabaseLanguage
					.size());

			// The same height cap as in onConfigurationChanged, worked there.
			if (popHeight > (getWindowManager().getDefaultDisplay()
					.getHeight()
					- getActionBarHeight(FileExplorerMainActivity.this)
					- (int) (getResources().getDimension(R.dimen.filexeplorer_bottom_height)) - (int) (getResources()
					.getDimension(
							R.dimen.filexeplorer_pop_process_view_height) * 3))) {
				mLanguagePopWindow = new PopupWindow(
						mLanguagePopWindow_layout,
						(int) popWidth,
						getWindowManager().getDefaultDisplay().getHeight()
								- getActionBarHeight(FileExplorerMainActivity.this)
								- (int) (getResources().getDimension(R.dimen.filexeplorer_bottom_height))
								- (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3));
			} else {
				mLanguagePopWindow = new PopupWindow(
						mLanguagePopWindow_layout, (int) popWidth,
						LayoutParams.WRAP_CONTENT);
			}
			mLanguagePopWindow.setFocusable(true);
			mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			mLanguagePopWindow.setOutsideTouchable(true);
			// A language tap sets the label and the byte returned in FEResult from the same
			// position of the two parallel lists.
			mLanguagePopWindowListView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							mENGTV.setText(getString(mDatabaseLanguage
									.get(position)));
							mDefaultByteLanguage = mDatabaseByteLanguage
									.get(position);
							mLanguagePopWindow.dismiss();
						}
					});
			// Long press shows a hint toast near the top right, just below the action bar.
			mENGBtn.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int actionbarHight = getActionBarHeight(FileExplorerMainActivity.this);
					Toast toast = Toast.makeText(FileExplorerMainActivity.this,
							"ENG", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT,
							(int) getResources().getDimension(
									R.dimen.filexeplorer_action_bar_width_two),
							actionbarHight);
					toast.show();
					return true;
				}
			});
			// Toggles the popup: shows it when hidden, dismisses it when showing.
			mENGBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLanguagePopWindow != null && !mLanguagePopWindow.isShowing()) 
					{
						int popupHeight = (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, popupHeight);
					}				
					else
						mLanguagePopWindow.dismiss();
				}
			});
		}
		mLoadBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int actionbarHight = getActionBarHeight(FileExplorerMainActivity.this);
				Toast toast = Toast.makeText(FileExplorerMainActivity.this,
						getString(R.string.Menu_FEload), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.RIGHT,
						(int) getResources().getDimension(
								R.dimen.filexeplorer_action_bar_width_one),
						actionbarHight);
				toast.show();
				return true;
			}
		});
		// Returns all stored selections, or asks for a selection with a toast when there are none.
		mLoadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle myBundle = new Bundle();
				Intent myI = new Intent();
				if (!mAllFilePath.isEmpty()) {
					// When a cap was passed, entries beyond mMaxCount are removed from the end,
					// that is the latest ones. For example, 7 external entries and then 5 internal
					// ones added by confirming the limit dialog make 12; with cap 10, indices 11
					// and 10 go, the last two internal files.
					if (mHasSetMaxCount && (mHasCheckAllLimit || mHasCheckExAllLimit)) {
						for (int OverNumber = mAllFilePath.size() - 1; OverNumber >= mMaxCount; OverNumber--) {
							mAllFilePath.remove(OverNumber);
						}
						Toast.makeText(
								FileExplorerMainActivity.this,
								String.format(getResources().getString(
										R.string.Com_FEupperlimit), mMaxCount),
										Toast.LENGTH_SHORT).show();
					}

					String[] myS = new String[mAllFilePath.size()];
					for (int i = 0; i < mAllFilePath.size(); i++) 
					{
						myS[i] = mAllFilePath.get(i).usr_choosePath;
					}
					FEResult aFEPref;
					// The language byte is included only with identification on.
					if (mFEPref.mIsIdentIdentification) 
					{
						aFEPref = new FEResult(myS, mDefaultByteLanguage);
					} 
					else {
						aFEPref = new FEResult(myS);
					}

					myBundle.putSerializable("FERESULT", aFEPref);
					myI.putExtras(myBundle);
					setResult(RESULT_OK, myI);
					finish();
				} 
				else 
				{
					Toast.makeText(
							FileExplorerMainActivity.this,
							getResources().getString(
							R.string.Com_FEfile_explorer_select_file),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Acts on the shown panel. Single-choose: go up one folder, or leave with an empty result
		// at the bottom of the stack. Multi-choose with selections in this panel: clear them, then
		// in mode 0 go up or leave, in mode 1 leave. Without selections: mode 0 goes up or leaves,
		// mode 1 leaves.
		mPreviousBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mLinearInternalSDListView.getVisibility() == View.VISIBLE) {
					if (mChooseMode == 1) {
						if (mTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							internalLastDir();
						}

					} else if (mChooseMode == 0) {
						if (checkClick(0)) {
							if (mChooseMode == 0
									&& mMode == 0) {
								internalReverseCheckAllStatus(
										mInternalSDCardPath,
										0);
								setFileCount(mAllFilePath.size());
								if (mTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									internalLastDir();
								}
							} else if (mChooseMode == 0
									&& mMode == 1) {
								internalReverseCheckAllStatus(
										"",
										0);
								setFileCount(mAllFilePath.size());
								emptyReturn();
							}
						} else {
							if (mChooseMode == 0
									&& mMode == 0) {
								if (mTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									internalLastDir();
								}
							} else if (mChooseMode == 0
									&& mMode == 1) {
								emptyReturn();
							}
						}
					}
				} else {
					if (mChooseMode == 1) {
						if (mExternalTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							externalLastDir();
						}

					} else if (mChooseMode == 0) {

						// The external limit flag is cleared here because
						// externalReverseCheckAllStatus leaves it as it is, unlike the internal
						// reset with mode 0.
						if (checkClick(1)) {
							if (mChooseMode == 0
									&& mMode == 0) {
								mHasCheckExAllLimit = false;
								externalReverseCheckAllStatus(mExternalSDCardPath);
								setFileCount(mAllFilePath.size());
								if (mExternalTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									externalLastDir();
								}
							} else if (mChooseMode == 0
									&& mMode == 1) {
								externalReverseCheckAllStatus("");
								setFileCount(mAllFilePath.size());
								emptyReturn();
							}
						} else {
							if (mChooseMode == 0
									&& mMode == 0) {
								if (mExternalTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									externalLastDir();
								}
							}

							else if (mChooseMode == 0
									&& mMode == 1) {
								emptyReturn();
							}

						}
					}
				}
			}
		});
		// Replaces the standard title and icon with the custom layout filling the bar.
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mLinearLayoutLoad,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}


    /**
     * Counts stored selections whose tag digit equals ListViesId. Every branch runs the same
     * count, so Mode and the DCIM path test do not change the result; with tags "listview 0 3",
     * "listview 1 5" and "listview 1 8", panel 1 gives 2 and panel 0 gives 1.
     */
    public int search_Internal_And_External_All_File(int ListViesId,int Mode){
        int aCheckCount = 0;
        String listID = String.valueOf(ListViesId);


            if(Mode == 1){
               //外部所有點選----------------------------------------------------begin
                aCheckCount = 0;

                for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                    String sort = this.mAllFilePath.get(i).mforSortString;
                    String listDigit = String.valueOf(sort.charAt(9));

                    if(listDigit.equals(listID)){
                        aCheckCount++;
                    }

                }

                //外部所有點選----------------------------------------------------end

            }else if (Mode == 0){

               if(mMainPathFile.getPath().equals(mDCIMInternalPath) && ListViesId == 0){
                   aCheckCount = 0;
                         for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                             String sort = this.mAllFilePath.get(i).mforSortString;
                             String listDigit = String.valueOf(sort.charAt(9));

                             if (listDigit.equals(listID)) {
                                 aCheckCount++;
                             }

                         }
               }else{
                    if(ListViesId == 0){
                        aCheckCount = 0;
                        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                            String sort = this.mAllFilePath.get(i).mforSortString;
                            String listDigit = String.valueOf(sort.charAt(9));

                            if (listDigit.equals(listID)) {
                                aCheckCount++;
                            }

                        }
                    }else if(ListViesId == 1){

                        aCheckCount = 0;

                        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {

                            String sort = this.mAllFilePath.get(i).mforSortString;
                            String listDigit = String.valueOf(sort.charAt(9));

                            if (listDigit.equals(listID)) {
                                aCheckCount++;
                            }

                        }

                    }
               }

            }



        return aCheckCount;
    }

    /**
     * Builds the handler given to both adapters. Preview messages use msg.arg1 as a row index into
     * that panel's rows; the check_*_dir messages, sent when a folder has loaded, turn that list
     * back on after the click handlers disabled it.
     */
    public void setHandler() {
        mShowClickBoxHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.show_internal_pic) {
                    // Preview runs only when mFileExtension is exactly "jpg" and the row is not a
                    // folder; the filePath extra is filled only while that list is visible.
                    if("jpg".equals(mFileExtension)) {
                        if(!mFileItemsArrayList.get(msg.arg1).type.equals("dir")) {
                            Intent intentShowPic = new Intent();
                            Bundle filePath = new Bundle();
                            if (mInternalSDListViewShowFile.getVisibility() == View.VISIBLE) {
                                filePath.putString("filePath", mFileItemsArrayList.get(msg.arg1).path);
                            }
                            intentShowPic.putExtras(filePath);
                            intentShowPic.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                            startActivity(intentShowPic);
                        }
                    }
                }else if(msg.what == R.id.show_external_pic){
                    if("jpg".equals(mFileExtension)){
                        if(!mExternalFileItemsArrayList.get(msg.arg1).type.equals("dir")) {

                            Intent intentShowPic = new Intent();
                            Bundle filePath = new Bundle();
                            if(mExternalSDListViewShowFile.getVisibility() == View.VISIBLE){
                                filePath.putString("filePath",mExternalFileItemsArrayList.get(msg.arg1).path);
                            }
                            intentShowPic.putExtras(filePath);
                            intentShowPic.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                            startActivity(intentShowPic);
                        }
                    }
                }else if(msg.what == R.id.check_external_dir){

                    mExternalSDListViewShowFile.setEnabled(true);

                }else if(msg.what == R.id.check_internal_dir){

                    mInternalSDListViewShowFile.setEnabled(true);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Accepts every name when the extension is null or empty; otherwise the lower-cased name must
     * end with the extension as given. With ".jpg", "IMG_01.JPG" passes and "photo.png" fails; the
     * extension itself is not lower-cased.
     */
    private boolean judgeFileV2(String file) {
        boolean canUse = true;
        if (this.mFileExtension != null && (!this.mFileExtension.isEmpty())) {
            String aTemp = file.toLowerCase();
            if (!aTemp.endsWith(this.mFileExtension))
                canUse = false;
        }
        return canUse;
    }


    // 傳入值為0時使用預設的layout及圖示
    private void initProperty(String path, String fileExtension, int chooseMode, int mode, int maxcount, int mainLayout,
                              int aActionbarLayout, int adapterLayout, int sortDrawable, int fileDrawable, int dirDrawable,
                              int jpgDrawable, int checkAllDrawable, int reserveCheckAllDrawable, int trianglePositionDrawable,
                              int triangleNagativeDrawable) {
        // A null path falls back to the primary external-storage root with a trailing separator.
        if (path != null) {
            mInternalSDCardPath = path;
        } else {
            mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/";
        }

        // In mode 0 the folder stack starts with every non-empty segment of the starting path:
        // "/storage/emulated/0/" gives storage, emulated and 0.
        if (mode == 0) {
            String[] split = mInternalSDCardPath.split("/");
            for (int i = 0; i < split.length; i++) {
                if (split[i] != null && !split[i].equals(""))
                    mTraversedDirectories.add(split[i]);
            }
        }

        if (fileExtension != null) {
            mFileExtension = fileExtension;
        }
        mChooseMode = chooseMode;
        // Only 0 changes mMode; other values leave the default 1.
        if (mode == 0) {
            mMode = mode;
        }

        // A positive count turns the cap on, a negative one only shows a warning, and 0 means no
        // cap.
        if (maxcount > 0) {
            mMaxCount = maxcount;
            mHasSetMaxCount = true;
        } else if (maxcount < 0) {
            Toast.makeText(this, getResources().getString(R.string.Com_FEsetMaxountWarn), Toast.LENGTH_SHORT).show();
        }

        // The content view is set here, before init looks up its views.
        if (mainLayout != 0) {
            setContentView(mainLayout);
        } else {
            setContentView(R.layout.activity_file_exploer_main);
        }

        // The action-bar layout is inflated without a parent; setActionbar later installs it as
        // the custom view.
        if (aActionbarLayout != 0) {
            mLinearLayoutLoad = (LinearLayout) LayoutInflater.from(this).inflate(aActionbarLayout, null);
        } else {
            mLinearLayoutLoad = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.file_explorer_action_bar, null);
        }

        if (adapterLayout != 0) {
            mAdapterLayout = adapterLayout;
        } else {
            mAdapterLayout = 0;
        }
        // Each id below stays 0 when not supplied, and initDrawable then swaps in a bundled
        // drawable.
        if (sortDrawable != 0) {
            mSortIconDrawable = sortDrawable;
        } else {
            mSortIconDrawable = 0;
        }
        if (fileDrawable != 0) {
            mGlobalFileIconDrawable = fileDrawable;
        } else {
            mGlobalFileIconDrawable = 0;
        }
        if (dirDrawable != 0) {
            mGlobalDirIconDrawable = dirDrawable;
        } else {
            mGlobalDirIconDrawable = 0;
        }
        if (jpgDrawable != 0) {
            mGlobalJpgBackgroundDrawable = jpgDrawable;
        } else {
            mGlobalJpgBackgroundDrawable = 0;
        }
        // The caller's checkAllDrawable becomes mReverseCheckAllDrawable, the icon shown while not
        // everything is checked, and reserveCheckAllDrawable becomes mCheckAllDrawable, shown once
        // everything is.
        if (checkAllDrawable != 0) {
            mReverseCheckAllDrawable = checkAllDrawable;
        } else {
            mReverseCheckAllDrawable = 0;
        }
        if (reserveCheckAllDrawable != 0) {
            mCheckAllDrawable = reserveCheckAllDrawable;
        } else {
            mCheckAllDrawable = 0;
        }
        if (trianglePositionDrawable != 0) {
            mStaticTrianglePositionDrawable = trianglePositionDrawable;
        } else {
            mStaticTrianglePositionDrawable = 0;
        }
        if (triangleNagativeDrawable != 0) {
            mStaticTriangleNagativeDrawable = triangleNagativeDrawable;
        } else {
            mStaticTriangleNagativeDrawable = 0;
        }
    }

    // 未設定的圖示改用預設圖示
    private void initDrawable() {
        // Runs after initProperty: any drawable id still 0 gets the bundled default.
        if (mCheckAllDrawable == 0)
            mCheckAllDrawable = R.drawable.all_n;
        if (mReverseCheckAllDrawable == 0)
            mReverseCheckAllDrawable = R.drawable.uncheckall_n;
        if (mGlobalDirIconDrawable == 0)
            mGlobalDirIconDrawable = R.drawable.directory_icon;
        if (mGlobalFileIconDrawable == 0)
            mGlobalFileIconDrawable = R.drawable.file_icon;
        if (mGlobalJpgBackgroundDrawable == 0)
            mGlobalJpgBackgroundDrawable = R.drawable.pic_icon;
        if (mSortIconDrawable == 0)
            mSortIconDrawable = R.drawable.sort;
        if (mStaticTrianglePositionDrawable == 0)
            mStaticTrianglePositionDrawable = R.drawable.triangle_position;
        if (mStaticTriangleNagativeDrawable == 0)
            mStaticTriangleNagativeDrawable = R.drawable.triangle_nagative;
    }


    /**
     * Resolves the external storage root and whether it can be shown, picks the DCIM start folder
     * in mode 0, normalises the internal path, finds the panel views, and sets the initial button
     * states and the handler.
     */
    private void init(){


        boolean aHasSetPath = false;
        String aTempPath = Environment.getExternalStorageDirectory()+"/";


        // A caller path counts only when it is non-null and non-empty.
        if(mFEPref.mPath != null){
            if(!mFEPref.mPath.equals("")){
                aHasSetPath = true;
            }
        }

        Log.i("ZenveTia", "aHasSetPath=" + aHasSetPath);

        if(!aHasSetPath) {
            // Without a caller path, the external root comes from FEStorageOptions and is compared
            // with the internal root by last path segment.
            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();

            boolean aCheckPath = false;
            String[] aExsplit = mExternalSDCardPath.split("/");
            String[] aInsplit = mInternalSDCardPath.split("/");
            // split drops trailing empty strings, so "/storage/emulated/0/" ends in "0". When both
            // roots end in the same segment, the internal root is replaced by the first entry of
            // FEStorageOptions.getInternalSDcardPath.
            if(aExsplit.length != 0 && aInsplit.length != 0){
                if (aExsplit[aExsplit.length-1].equals(aInsplit[aInsplit.length-1])) {
                    String[] allStoragePath = FEStorageOptions.getInternalSDcardPath(this);
                    if(allStoragePath != null && allStoragePath.length >=1){
                        mInternalSDCardPath = allStoragePath[0];
                        aCheckPath = true;
                    }
                }
            }

            // After a replacement the last segments are compared again; if they still match, the
            // external File gets "NoPath" appended to the path and the exists() test below decides
            // on it. If they now differ, mExternalMainPathFile stays null.
            if(aCheckPath){
                String[] aExsplit2 = mExternalSDCardPath.split("/");
                String[] aInsplit2 = mInternalSDCardPath.split("/");
                if(aExsplit2[aExsplit2.length-1].equals(aInsplit2[aInsplit2.length-1])) {

                    mExternalMainPathFile = new File(mExternalSDCardPath + "NoPath");
                }
            }else{
                mExternalMainPathFile = new File(mExternalSDCardPath);
            }

            // A null or missing external root hides the external header bar.
            if(mExternalMainPathFile == null || mExternalMainPathFile.exists() == false){
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_external_bar);
                linearLayout.setVisibility(View.GONE);
            }

        }else{

            // With a caller path the same test runs, but the default storage root stands in for
            // the internal side, so mInternalSDCardPath keeps the caller's value.
            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();
            Log.i("ZenveTia","mExternalSDCardPath="+mExternalSDCardPath);
            boolean aCheckPath = false;
            String[] aExsplit = mExternalSDCardPath.split("/");
            String[] aInsplit = aTempPath.split("/");
            if(aExsplit.length != 0 && aInsplit.length != 0){
                if (aExsplit[aExsplit.length-1].equals(aInsplit[aInsplit.length-1])) {
                    String[] allStoragePath = FEStorageOptions.getInternalSDcardPath(this);
                    if(allStoragePath != null && allStoragePath.length >=1){
                        aTempPath = allStoragePath[0];
                        aCheckPath = true;
                    }
                }
            }

            Log.i("ZenveTia", "aCheckPath=" + aCheckPath);
            if(aCheckPath){
                String[] aExsplit2 = mExternalSDCardPath.split("/");
                String[] aInsplit2 = aTempPath.split("/");
                if(aExsplit2[aExsplit2.length-1].equals(aInsplit2[aInsplit2.length-1])) {

                    mExternalMainPathFile = new File(mExternalSDCardPath + "NoPath");
                }
            }else{
                mExternalMainPathFile = new File(mExternalSDCardPath);
            }

            Log.i("ZenveTia","mExternalMainPathFile="+mExternalMainPathFile);
            if(mExternalMainPathFile == null || mExternalMainPathFile.exists() == false){
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_external_bar);
                linearLayout.setVisibility(View.GONE);
            }
        }

        // Mode 0 starts the external panel in its DCIM folder when one exists; the path join
        // relies on mExternalSDCardPath ending with a separator. The external folder stack is then
        // seeded from the chosen path.
        if(mMode == 0) {
                if (mExternalMainPathFile != null && mExternalMainPathFile.exists() == true) {
                    File aCheckExternalDCIM = new File(mExternalSDCardPath + "DCIM");

                    if (aCheckExternalDCIM.exists() == true) {
                        mDCIMExternalPath = mExternalSDCardPath + "DCIM";
                        mHasExternalDCIM = true;
                        mExternalSDCardPath = mDCIMExternalPath;
                        mExternalMainPathFile = new File(mExternalSDCardPath);

                        Log.d("20150903devloga", "b");

                    }
                    String[] split = mExternalSDCardPath.split("/");
                    for (int i = 0; i < split.length; i++) {
                        if (split[i] != null && !split[i].equals(""))
                            mExternalTraversedDirectories.add(split[i]);
                    }
                }
            }


            // A trailing separator is added when missing, because child paths are built by
            // appending names.
            if (mInternalSDCardPath.length() != 0 && mInternalSDCardPath.charAt(mInternalSDCardPath.length() - 1) != '/')
                mInternalSDCardPath += "/";
            mMainPathFile = new File(mInternalSDCardPath);



            mTextViewItemCount = (TextView) findViewById(R.id.textView_item_count);
            mTextViewInternalBarPathTitle = (TextView) findViewById(R.id.textView_show_SD_bar);

            mTextViewExternalBarPathTitle = (TextView) findViewById(R.id.textView_show_ex_SD_bar);
            mTextViewExItemCount = (TextView) findViewById(R.id.textView_ex_item_count);


            //--------
            mExCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_ex_clickAll);
            mExCheckAllBtn.setVisibility(View.INVISIBLE);
            mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);


            mExSortBtn = (ImageView) findViewById(R.id.imageView_ex_Sort);
            mExSortBtn.setImageResource(mSortIconDrawable);
            mExSortBtn.setVisibility(View.INVISIBLE);

            mExViewZoomBtn = (ImageView) findViewById(R.id.imageView_ex_view_zoom);
            mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
            //--------
            mCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_clickAll);
            mSortBtn = (ImageView) findViewById(R.id.imageView_Sort);
            // The word after each of these buttons in its frame shows and hides with the button, which
            // the code turns invisible and back in many places.
            mSortBtn.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs on every pre-draw pass and copies each button's visibility to child 1
                    // of its parent; returning true lets the draw go ahead.
                    for (ImageView button : new ImageView[] {mCheckAllBtn, mSortBtn, mExCheckAllBtn, mExSortBtn}) {
                        ((ViewGroup) button.getParent()).getChildAt(1).setVisibility(button.getVisibility());
                    }
                    return true;
                }
            });

            mViewZoomBtn = (ImageView) findViewById(R.id.imageView_view_zoom);
            mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
            //--------

            mInternalSDListViewShowFile = (ListView) findViewById(R.id.listView_show);
            mExternalSDListViewShowFile = (ListView) findViewById(R.id.listView_ex_show);
            mLinearInternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_internalSD_listview);
            mLinearExternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_externalSD_listview);
            // The external panel starts hidden and the internal one is shown first.
            mLinearExternalSDListView.setVisibility(View.GONE);
            //--------------------
            mNoFile = (TextView) findViewById(R.id.textview_no_file);
            mExNoFile = (TextView) findViewById(R.id.textview_ex_no_file);


            if(!mDynamicTextSize){

                mTextViewItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
                mTextViewExItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

                mTextViewInternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
                mTextViewExternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

            }

            mCheckAllBtn.setVisibility(View.VISIBLE);
            mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
            mSortBtn.setImageResource(mSortIconDrawable);
            // Single-choose mode has no check-all.
            if (mChooseMode == 1) {
                mCheckAllBtn.setVisibility(View.INVISIBLE);
                mExCheckAllBtn.setVisibility(View.INVISIBLE);
            }


            // Runs before any read task starts, since the adapters are built with
            // mShowClickBoxHandler.
            setHandler();



    }







    /**
     * Removes every internal selection; iterating from the end keeps removals from shifting
     * entries not yet visited.
     */
    public void setM_Internal_File_PathReverseAll(){

        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
            if (this.mAllFilePath.get(i).mforSortString.charAt(9)=='0') {
                this.mAllFilePath.remove(i);
            }
        }

    }




    /**
     * Counts the file rows, not folders, in the shown internal list; in mode 1 that equals the
     * recursive match count.
     */
    private int get_Internal_File_Size_For_MaxCount(){

        int internalFileSize = 0;
        for (fileItem aM_File_Items_ArrayList : this.mFileItemsArrayList) {
            if (aM_File_Items_ArrayList.type.equals("image")
                    || aM_File_Items_ArrayList.type.equals("file")) {
                internalFileSize++;
            }
        }
        return internalFileSize;
    }

    /**
     * External counterpart, counting the non-folder rows of the external list.
     */
    private int get_External_File_Size_For_MaxCount(){

        int externalFileSize = 0;
        for (fileItem aM_External_File_Items_ArrayList : this.mExternalFileItemsArrayList) {
            if (aM_External_File_Items_ArrayList.type.equals("image")
                    || aM_External_File_Items_ArrayList.type.equals("file")) {
                externalFileSize++;
            }
        }
        return externalFileSize;
    }


    /**
     * Replaces all external selections with one entry per file row of the current external list,
     * tagged with its row index, so repeating check-all never stores duplicates.
     */
    public void setM_External_File_PathAll(){

        if(!this.mAllFilePath.isEmpty()){
            for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
                if (this.mAllFilePath.get(i).mforSortString.charAt(9)=='1') {
                    this.mAllFilePath.remove(i);
                }
            }
        }


        for (int k = 0; k < this.mExternalFileItemsArrayList.size(); k++){
            if(this.mExternalFileItemsArrayList.get(k).type.equals("image") || this.mExternalFileItemsArrayList.get(k).type.equals("file")){
                String x = "listview" + " " + "1 " + k ;
                this.mAllFilePath.add(new chooseFilePath(this.mExternalFileItemsArrayList.get(k).path,k,x));
            }
        }
    }


    /**
     * Internal counterpart: old panel-0 entries are dropped before every file row is added.
     */
    private void setM_Internal_File_PathAll(){

        if(!this.mAllFilePath.isEmpty()){
            for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
                if (this.mAllFilePath.get(i).mforSortString.charAt(9)=='0') {
                    this.mAllFilePath.remove(i);
                }
            }
        }

        for (int k = 0; k < this.mFileItemsArrayList.size(); k++){
            if(this.mFileItemsArrayList.get(k).type.equals("image") || this.mFileItemsArrayList.get(k).type.equals("file")){
                String x = "listview" + " " + "0 " + k ;
                this.mAllFilePath.add(new chooseFilePath(this.mFileItemsArrayList.get(k).path,k,x));
            }
        }
    }
    /**
     * Removes every external selection, iterating from the end.
     */
    public void setM_External_File_PathReverseAll(){


        for (int i = this.mAllFilePath.size() - 1; i >= 0; i--) {
            if(this.mAllFilePath.get(i).mforSortString.charAt(9)=='1') {
                this.mAllFilePath.remove(i);
            }
        }
    }

    /**
     * Builds the two-entry sort list for panel aWhich; the getView override returns ArrayAdapter's
     * own view, whose text comes from dialogItem.toString.
     */
    public void loadDialog(int aWhich) {
        mDialogItemForSort[0] = new dialogItem(getResources().getString(
                R.string.Com_FEfilename));
        mDialogItemForSort[1] = new dialogItem(getResources().getString(
                R.string.Com_FEfiledate));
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

    /**
     * Tells the user that a whole-folder selection would pass the cap and offers to select it
     * anyway. Cases 0 and 2 show the room left for the internal or external panel, cases 1 and 3
     * the cap itself.
     */
    protected void dialogForLimitPages(int INorEX) {
        mWhich = INorEX;
        String aShowText = "";
        String aTitleText = this.getResources().getString(
                R.string.Tip_FElimit_for_import);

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

                                // Confirming checks the whole folder regardless and marks the
                                // limit, so Load trims to mMaxCount; cancelling changes nothing.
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

                                // The count display is capped by setFileCount.
                                setFileCount(mAllFilePath.size());

                            }
                        }).setNegativeButton(R.string.Com_FEcencal,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Selects every external file even past the cap; mHasCheckExAllLimit makes Load cut the
     * excess.
     */
    private void selectExternalDialogAll(int aWhich) {
        mExternalFileNumberMaxCount = mMaxCount;
        mExternalCountItem = mExternalCheckFileNumber;
        setM_External_File_PathAll();
        mHasCheckExAllLimit = true;
        mExSortBtn.setVisibility(View.INVISIBLE);
        mExternalCheckAll = true;

        mExCheckAllBtn.setImageResource(mCheckAllDrawable);

        // Case 2, reached when selections already existed, clears all adapter checks before
        // checking all.
        if (aWhich == 2) {
            mFEExternalFileAdapter.setRverseAllCheckList();
        }
        mFEExternalFileAdapter.setCheckAllCheckList();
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

        // Internal counterpart: sets the limit flag and check-all state, stores every file row as
        // a selection, and refreshes the adapter checks.
        mHasCheckAllLimit = true;
        mInternalCheckAll = true;
        mInternalFileNumberMaxCount = mMaxCount;
        mCountItem = mInternalCheckFileNumber;

        mSortBtn.setVisibility(View.INVISIBLE);
        mCheckAllBtn.setImageResource(mCheckAllDrawable);
        setM_Internal_File_PathAll();

        // Case 0, reached when selections already existed, clears the adapter checks before
        // checking all.
        if (aWhich == 0) {
            mFileAdapter.setRverseAllCheckList();
        }

        mFileAdapter.setCheckAllCheckList();
        if (mMode == 0) {
            mTextViewItemCount.setText(mInternalSDCardPath);
        } else {
            mTextViewItemCount.setText(String.valueOf(mInternalCheckFileNumber));
        }

        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    // Recursively looks for any file of the accepted type below the given folder
    private void hasFile(File file) {

        // Stops once a match is found, because both flags then block further recursion; folders
        // whose names begin with a dot are skipped, and folders that cannot be listed give null
        // and are passed over. setFileListLengthForCheckAll resets both flags after each use.
        if (!mHasFile && !mHasTakeFile) {
            if (!file.exists())
                return;
            if (file.getName().startsWith(".")) {
                return;
            }
            if (file.getPath().isEmpty()) {
                return;
            }
            File[] the_Files = file.listFiles();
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


        // Recursive scan run by the read tasks on their background thread: each matching file
        // below file becomes a row in the file staging list of panel whiSD, 0 internal or 1
        // external, and raises that panel's match count. Dot-named folders are skipped at every
        // level, the start folder included.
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

                        // Rows keep the full path from File.getPath, and the date is formatted as
                        // year/month/day with hours, minutes and seconds.
                        if (judgeFileV2(tempF.getName())) {


                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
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
                        // Any exception while adding a file shows the external-SD toast, and the
                        // scan goes on with the next entry.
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

    /**
     * For panel chooseSD, checks whether any match exists under the current folder, counts the
     * matching files directly in it, and sets check-all and sort button visibility by cap, mode
     * and DCIM location. It runs after each mode 0 read and on each panel switch, and leaves the
     * progress stride for the next listing.
     */
    private void setFileListLengthForCheckAll(int chooseSD) {

        if (chooseSD == 0) {
            if (mMainPathFile.exists()) {
                hasFile(mMainPathFile);

                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        mSelectFile = new File(dir, filename);
                        return (mSelectFile.isFile() || mSelectFile
                                .isDirectory())
                                && !mSelectFile.isHidden();
                    }
                };

                String[] fileList = mMainPathFile.list(filter);
                // When the folder cannot be listed, a one-name array stands in; that name is
                // tested through File and judgeFileV2 like any other.
                if (fileList == null) {
                    Log.d("20150825samLoga", "fileList==null");
                    fileList = new String[1];
                    fileList[0] = "123.cpp";
                } else {
                    Log.d("20150825samLoga", "fileList!=null");
                }
                ArrayList<String> filterFile = new ArrayList<String>();
                // Counted only while mFileListSize is 0, so repeated calls in one folder keep the
                // first count.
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
                // No cap: check-all shows when a match exists below the folder, in mode 1 and in
                // DCIM, or directly in it, for other folders in mode 0.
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

                        // Number of internal selections, compared with the match count to keep
                        // check-all visible for undoing when everything is already chosen.
                        int isCanReverse = search_Internal_And_External_All_File(0, 1);

                        if (mMode == 1) {

                            // A match exists and check-all is off: show it when the match count is
                            // nonzero. Otherwise show it only when every match is selected and the
                            // folder has files, and hide both buttons in the remaining case.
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

                // Integer division: 250 listed entries give a stride of 2, so the next listing
                // ticks about every third file.
                mForSetProgress = filterFile.size() / 100;

            }

        } else if (chooseSD == 1) {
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
                    // Capped external rules differ from the internal ones: with a match present
                    // and check-all off, the button hides once the selections already equal the
                    // match count.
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
        // Reset so the next hasFile call scans again.
        this.mHasTakeFile = false;
        this.mHasFile = false;

    }
    
	/**
	 * Descending by String.compareTo on names, which is case-sensitive: "apple" comes before
	 * "Zebra" here.
	 */
	public class FileNameSortDesc implements Comparator<fileItem> {
        public int compare(fileItem file1, fileItem file2) {
        	fileItem aa;
        	fileItem bb;
        	aa = file1;
        	bb = file2;
        	if(aa.fileName.compareTo(bb.fileName) > 0)
        		return -1;
    		else if(aa.fileName.compareTo(bb.fileName) < 0)
    			return 1;
    		else
    			return 0;
		}
    }  
	
	/**
	 * Ascending by String.compareTo, so upper-case initials come before lower-case ones: "Zebra"
	 * before "apple".
	 */
	public class FileNameSort implements Comparator<fileItem> {
        public int compare(fileItem aFile1, fileItem aFile2) {
        	fileItem aa;
        	fileItem bb;
        	aa = aFile1;
        	bb = aFile2;
        	if(aa.fileName.compareTo(bb.fileName) < 0)
        		return -1;
    		else if(aa.fileName.compareTo(bb.fileName) > 0)
    			return 1;
    		else
    			return 0;
		}
    }
	
	/**
	 * Newest first by last-modified milliseconds.
	 */
	public class FileDateSortDesc implements Comparator<fileItem>{
        public int compare(fileItem aFile1, fileItem aFile2) {

        	long ftime1 = 0, ftime2= 0;
        	// A boxed long never equals a String, so both times are always taken from the items.
        	if(!"".equals(aFile1.dataTime))
        		ftime1 = aFile1.dataTime;
        	if(!"".equals(aFile2.dataTime))
        		ftime2 = aFile2.dataTime;
    		if(ftime1 > ftime2)
    			return -1;
    		else if(ftime1 < ftime2)
    			return 1;
    		else
    			return 0;
		}
    }
      
    /**
     * Oldest first by last-modified milliseconds.
     */
    public class FileDateSort implements Comparator<fileItem>{
        public int compare(fileItem aFile1, fileItem aFile2) {

        	long ftime1 = 0, ftime2= 0;
        	if(!"".equals(aFile1.dataTime))
        		ftime1 = aFile1.dataTime;
        	if(!"".equals(aFile2.dataTime))
        		ftime2 = aFile2.dataTime;
    		if(ftime1 > ftime2)
    			return 1;
    		else if(ftime1 < ftime2)
    			return -1;
    		else
    			return 0;
		}        
    }
    
    /** Show sorting methods by name of file or date created*/
    public void showSortDialog(final int which){
       	
    	// Dismisses any earlier custom sort dialog, then builds a new one for panel which, 0
    	// internal or 1 external. Sorting keeps folders ahead of files: each group is sorted
    	// alone, and the row list is refilled in place.
    	if(mShowSortDialog != null)
    		try {
    			 if(mShowSortDialog != null)
    		 		mShowSortDialog.dismiss();
			}catch (Exception e) {}  
    	mShowSortDialog = new Dialog(this,R.style.LodingDialog);
    	mShowSortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mShowSortDialog.setContentView(R.layout.fileexplorer_sort_doc_dialog);
    	mShowSortDialog.show();
	
    	mShowSortDialog.setCancelable(true);
    	
    	LinearLayout outside = (LinearLayout)mShowSortDialog.findViewById(R.id.linearLayout_outside);
    	LinearLayout filedname = (LinearLayout)mShowSortDialog.findViewById(R.id.linearLayout_filename);
    	LinearLayout filedate = (LinearLayout)mShowSortDialog.findViewById(R.id.linearLayout_filedate);
    	mFilednameTV = (TextView)mShowSortDialog.findViewById(R.id.textView_filename);
    	mFiledateTV = (TextView)mShowSortDialog.findViewById(R.id.textView_filedate);
    	
    	// Highlights the label while pressed; returning false lets the click listener still run.
    	filedname.setOnTouchListener(new View.OnTouchListener() {
        	@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
        		switch (event.getAction()) {
					// When finger click screen
					case MotionEvent.ACTION_DOWN:
						mFilednameTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font_selector));
						break;
					// When finger jump up screen
					case MotionEvent.ACTION_UP:
						 mFilednameTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font));
						break;
        		}
        		return false;
        	}
        });
    	
    	filedate.setOnTouchListener(new View.OnTouchListener() {
        	@SuppressWarnings("deprecation")
			public boolean onTouch(View v, MotionEvent event) {
        		
        		switch (event.getAction()) {
					// When finger click screen
					case MotionEvent.ACTION_DOWN:
						mFiledateTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font_selector));
						break;
					// When finger jump up screen
					case MotionEvent.ACTION_UP:
						mFiledateTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font));
						break;
        		}
        		return false;
        	}
        });
    	
    	// A tap on the outer area closes the dialog without sorting.
    	outside.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mShowSortDialog.dismiss();
			}
    	});
    	
    	// Name sort alternates between ascending and descending on each use, separately per panel.
    	filedname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<fileItem> mTempForDir;
				ArrayList<fileItem> mTempForFile;
				//FILE_NAME_SORT
		    	switch(which){
		        	case 0:
		        		if(!mIsNameDesc){
		        			Comparator<fileItem> comparator = new FileNameSort();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		                	mIsNameDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileNameSortDesc();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		        			mIsNameDesc = false;
		        		}
		        		// resetBitmap comes before each refresh after a reorder, as in the read
		        		// tasks.
		        		mFileAdapter.resetBitmap();
		        		mFileAdapter.notifyDataSetChanged();
		        		break;
		        	case 1:
		        		if(!mIsExNameDesc){
		        			Comparator<fileItem> comparator = new FileNameSort();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExNameDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileNameSortDesc();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExNameDesc = false;
		        		}
		        		mFEExternalFileAdapter.resetBitmap();
		        		mFEExternalFileAdapter.notifyDataSetChanged();
		        		break;	        		
		        	default:
		        		break;
		        }
				
				mShowSortDialog.dismiss();
			}
    	});
    	
    	filedate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<fileItem> mTempForDir;
				ArrayList<fileItem> mTempForFile;
		    	switch(which){
		        	case 0:
		        		// After a load the rows are newest first with this flag false, so the
		        		// first date sort gives oldest first.
		        		if(!mIsDateDesc){
		        			Comparator<fileItem> comparator = new FileDateSort();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		            		mIsDateDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileDateSortDesc();
		        			mTempForDir = splitContentDirAndFileInternal(0);
		        			mTempForFile = splitContentDirAndFileInternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetInternalFileList(mTempForDir, mTempForFile);
		        			mIsDateDesc = false;
		        		}
		        		mFileAdapter.resetBitmap();
		        		mFileAdapter.notifyDataSetChanged();
		        		break;
		        	case 1:
		        		if(!mIsExDateDesc){
		        			Comparator<fileItem> comparator = new FileDateSort();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExDateDesc = true;
		        		}else{
		        			Comparator<fileItem> comparator = new FileDateSortDesc();
		        			mTempForDir = splitContentDirAndFileExternal(0);
		        			mTempForFile = splitContentDirAndFileExternal(1);
		        			Collections.sort(mTempForDir, comparator);
		        			Collections.sort(mTempForFile, comparator);
		        			resetExternalFileList(mTempForDir, mTempForFile);
		        			mIsExDateDesc = false;
		        		}
		        		mFEExternalFileAdapter.resetBitmap();
		        		mFEExternalFileAdapter.notifyDataSetChanged();
		        		break;	        		
		        	default:
		        		break;
		        }
				
				mShowSortDialog.dismiss();
			}
    	});
    	
    }
	      
    /**
     * True when the path exists and can be listed; an empty readable folder also passes.
     */
    private boolean checkHasPermissionToDir(String aPath){
    	boolean HasPermission = false;
    	File aTempFile = new File(aPath);
		if(aTempFile != null && aTempFile.exists()){
			FilenameFilter filter = new FilenameFilter() {  //限定判斷檔案類型
				public boolean accept(File dir, String name) {
					File TempSelectFile = new File(dir, name);

					return ((TempSelectFile.isFile() || TempSelectFile.isDirectory()) && !TempSelectFile.isHidden());
				}
			};
			// list() returns null when the directory cannot be read
			String currentFiles[] = aTempFile.list(filter);
			if(currentFiles != null)
				HasPermission = true;
		}
		return HasPermission;
    }
    
    /**
     * Opens the folder at aPosition in the internal panel. aWhich 0, used in multi-choose mode,
     * first drops the internal selections and tap count; 1 keeps them. The list stays disabled
     * until the load sends check_internal_dir.
     */
    private void internalClickDir(int aPosition, int aWhich){
    	if(checkHasPermissionToDir(mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/")){
    		if(aWhich == 0)
    			mCountItem = 0;
			mInternalSDListViewShowFile.setEnabled(false);
			mTextViewItemCount.setText(mInternalSDCardPath);
			if(aWhich == 0)
				setM_Internal_File_PathReverseAll();
			mSortBtn.setVisibility(View.VISIBLE);
			if(aWhich == 0){
				ExternalNotifyDataSetChanged();
			}
			Log.d("20150825devLoga", "d internalClickDir: "+mInternalSDCardPath + " mFileItemsArrayList.get(aPosition).fileName: "+mFileItemsArrayList.get(aPosition).fileName);
			File select = new File(mInternalSDCardPath, mFileItemsArrayList.get(aPosition).fileName);
	
			if (select.isDirectory()) {
				Log.d("20150825devLoga", "select.isDirectory()");

				// Resets the file count so setFileListLengthForCheckAll counts the new folder,
				// pushes its name for going back, and moves both path forms into it.
				mFileListSize = 0;
				mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
				mTraversedDirectories.add(mFileItemsArrayList.get(aPosition).fileName);
				
				mMainPathFile = new File(mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName);
				mInternalSDCardPath = mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/";
				
				// Cleared in place; this is the list object mFileAdapter was built over, and the
				// read task refills it.
				mFileItemsArrayList.clear();
				new ReadDataAsyncTask().execute();
			}	
    	}else
    		Toast.makeText(this, getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
    	
    }
    
    /**
     * External counterpart of internalClickDir; it also resets the check-all icon and shows the
     * sort button before loading.
     */
    private void externalClickDir(int aPosition, int aWhihch){
    	if(checkHasPermissionToDir(mExternalSDCardPath +mExternalFileItemsArrayList.get(aPosition).fileName + "/")){
    		if(aWhihch == 0)
    			mExternalCountItem = 0;
			mExternalSDListViewShowFile.setEnabled(false);
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			mExSortBtn.setVisibility(View.VISIBLE);
			if(aWhihch == 0){
				setM_External_File_PathReverseAll();
				InternalNotifyDataSetChanged();
			}
			File select = new File(mExternalSDCardPath , mExternalFileItemsArrayList.get(aPosition).fileName);	
	
			if (select.isDirectory()) {
				mExternalFileListSize = 0;
				mExternalTraversedDirectories.add(mExternalFileItemsArrayList.get(aPosition).fileName);
				
				mExternalMainPathFile = new File(mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName);
				mExternalSDCardPath = mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName + "/";
				
				mExternalFileItemsArrayList.clear();
				new ExternalReadDataAsyncTask().execute();
			}		
    	}else
    		Toast.makeText(this, getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
    }
        
    /**
     * Sets the check-all state from the tap count: when it reaches mInternalCheckFileNumber, as
     * with the fifth tap in a folder of five files, the all icon shows and the flag is set. With
     * aWhich 1 the header text is also written and the tap is forwarded to mFileAdapter.
     */
    private void internalClickStatus(int aWhich, int aPosition){
    	if(mCountItem == mInternalCheckFileNumber){
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
			if(aWhich == 1)
				mTextViewItemCount.setText(getString(R.string.Menu_FEselect_all));
		}else{ 
			mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			mInternalCheckAll = false;
			if(aWhich == 1)
				mTextViewItemCount.setText(mInternalSDCardPath);
		}
		if(aWhich == 1)
			mFileAdapter.setClickCheckBox(aPosition);
    }
    
    /**
     * Mode 1 status update: sets the check-all icon and flag from the tap count, forwards the tap
     * when aWhich is nonzero, refreshes both adapters, and finally writes the count of internal
     * selections to the header, or empties it when there are none.
     */
    private void internalClickStatus2(int aWhich, int aPosition){
    	int internalCheckNumber;
    	if(mCountItem == mInternalCheckFileNumber){
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
		}else{ 
			mInternalCheckAll = false;
			mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if(aWhich == 0)
				mTextViewItemCount.setText(getString(R.string.Com_FEall_file));
		}
		if(aWhich != 0)
			mFileAdapter.setClickCheckBox(aPosition);
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		internalCheckNumber = showCheckItemNumber(0);
		if(internalCheckNumber == 0)
			mTextViewItemCount.setText("");
		else
			mTextViewItemCount.setText(String.valueOf(internalCheckNumber));
    }
    
    /**
     * Action-bar title for panel aWhich: the import title at the bottom of its folder stack, the
     * back label otherwise.
     */
    private void setTitles(int aWhich)
    {
    	switch(aWhich){
	    	case 0:
	    		if (mTraversedDirectories.isEmpty()){
	    			mTitleTV.setText(getString(R.string.Menu_FEImport));
	    		}else{
	    			mTitleTV.setText(getString(R.string.Com_FEgoto_last));
	    		}
	    		break;
	    	case 1:
	    		if (mExternalTraversedDirectories.isEmpty()){
	    			mTitleTV.setText(getString(R.string.Menu_FEImport));
	    		}else{
	    			mTitleTV.setText(getString(R.string.Com_FEgoto_last));
	    		}
	    		break;
    	}
    }
    
    /**
     * Goes up one internal folder by popping the last name and cutting both paths at its last
     * occurrence: "/storage/emulated/0/DCIM/Camera/" with "Camera" popped becomes
     * "/storage/emulated/0/DCIM/".
     */
    private void internalLastDir(){
    	
		mCountItem = 0;
		mFileListSize = 0;
		String lastDir = mTraversedDirectories.remove(mTraversedDirectories.size() - 1);
		
		setTitles(0);

		mMainPathFile = new File(mMainPathFile.toString().substring(0, mMainPathFile.toString().lastIndexOf(lastDir)));
		mInternalSDCardPath = mInternalSDCardPath.substring(0, mInternalSDCardPath.lastIndexOf(lastDir));
		
		// A zero-distance smooth scroll ends any fling in progress before the rows are cleared.
		mInternalSDListViewShowFile.smoothScrollBy(0, 0);
		mFileItemsArrayList.clear();
		new ReadDataAsyncTask().execute();	
    }
    
    /**
     * External counterpart; the File form is only cut when it is not null.
     */
    private void externalLastDir(){
    	
		mExternalFileListSize = 0;
		mExternalCountItem = 0;
		
		String lastDir = mExternalTraversedDirectories.remove(mExternalTraversedDirectories.size() - 1);
		
		setTitles(1);
		
		if(mExternalMainPathFile != null)
			mExternalMainPathFile = new File(mExternalMainPathFile.toString().substring(0, mExternalMainPathFile.toString().lastIndexOf(lastDir)));
		mExternalSDCardPath = mExternalSDCardPath.substring(0, mExternalSDCardPath.lastIndexOf(lastDir));
		
		mExternalSDListViewShowFile.smoothScrollBy(0, 0);
		mExternalFileItemsArrayList.clear();
		new ExternalReadDataAsyncTask().execute();
    }
    
    /**
     * External mode 1 status update; any label written for aWhich 0 is then replaced by the
     * external selection count, or emptied when there is none.
     */
    private void externalClickStatus2(int aWhich, int aPosition){
    	int externalCheckNumber;
		if(mExternalCountItem == mExternalCheckFileNumber){
			mExCheckAllBtn.setImageResource(mCheckAllDrawable);
			mExternalCheckAll = true;
			if(aWhich == 0)
				 mTextViewExItemCount.setText(getString(R.string.Menu_FEselect_all));
		}else{
			mExternalCheckAll = false;
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if(aWhich == 0)
				mTextViewExItemCount.setText(getString(R.string.Com_FEall_file));
		}
		if(aWhich != 0)
			mFEExternalFileAdapter.setClickCheckBox(aPosition);
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		externalCheckNumber = showCheckItemNumber(1);
		if(externalCheckNumber == 0)
			mTextViewExItemCount.setText("");
		else
			mTextViewExItemCount.setText(String.valueOf(externalCheckNumber));
    }
    
    /**
     * External counterpart of internalClickStatus, except that here aMode 0 writes the header text
     * and forwards the tap.
     */
    private void externalClickStatus(int aMode, int aPosition){
    	if(mExternalCountItem == mExternalCheckFileNumber){
			mExCheckAllBtn.setImageResource(mCheckAllDrawable);
			mExternalCheckAll = true;
			if(aMode == 0)
				 mTextViewExItemCount.setText(getString(R.string.Menu_FEselect_all));
		}else{
			mExternalCheckAll = false;
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if(aMode == 0)
				mTextViewExItemCount.setText(mExternalSDCardPath);
		}
		if(aMode == 0)
			mFEExternalFileAdapter.setClickCheckBox(aPosition);
    }
	
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_SORT_SDCARDA = 1000;
    private static final int DIALOG_SORT_SDCARDB = 1001;

	/**
	 * Checks every file row of the external panel: the tap count becomes the match count, the sort
	 * button hides, the adapter checks all rows, using the search variant in mode 1, and the
	 * external selections are rebuilt from the rows.
	 */
	private void externalCheckAllStatus(String aShowText, int aMode) {
		
		mExternalCheckAll=true;
		mExternalCountItem=mExternalCheckFileNumber;
		
		mTextViewExItemCount.setText(aShowText);
		
		mExSortBtn.setVisibility(View.INVISIBLE);
		
		if (aMode == 1) {
			mFEExternalFileAdapter.setSearchCheckAllCheckList();
		} else {
			mFEExternalFileAdapter.setCheckAllCheckList();
		}
		
		
		mExCheckAllBtn.setImageResource(mCheckAllDrawable);
		
		setM_External_File_PathAll();
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}

	/**
	 * Unchecks every external row and drops the external selections; it never clears the limit
	 * flag, so callers clear mHasCheckExAllLimit themselves where needed.
	 */
	private void externalReverseCheckAllStatus(String aShowText) {
		
		mExternalCountItem=0;
		
		mExSortBtn.setVisibility(View.VISIBLE);
	
		mTextViewExItemCount.setText(aShowText);
		
		mFEExternalFileAdapter.setRverseAllCheckList();
		setM_External_File_PathReverseAll();
		
		mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		
		mExternalCheckAll=false;
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}
	
	/**
	 * Internal counterpart of externalCheckAllStatus.
	 */
	private void internalCheckAllStatus(String aShowText, int aMode) {
		
		mCountItem=mInternalCheckFileNumber;
		mInternalCheckAll=true;
		mTextViewItemCount.setText(aShowText);
		mSortBtn.setVisibility(View.INVISIBLE);
		
		if (aMode == 1) {
			mFileAdapter.setSearchCheckAllCheckList();
		} else {
			mFileAdapter.setCheckAllCheckList();
		}
		
		mCheckAllBtn.setImageResource(mCheckAllDrawable);
		
		
		setM_Internal_File_PathAll();
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}
	
	/**
	 * Unchecks every internal row and drops the internal selections; aMode 0 also clears
	 * mHasCheckAllLimit.
	 */
	private void internalReverseCheckAllStatus(String aShowText, int aMode) {
		
		if (aMode == 0) {
			mHasCheckAllLimit=false;
		}
		
		mInternalCheckAll=false;
		mCountItem=0;
		
		mSortBtn.setVisibility(View.VISIBLE);
	
		mTextViewItemCount.setText(aShowText);
		
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		
		
		mFileAdapter.setRverseAllCheckList();
		setM_Internal_File_PathReverseAll();
		
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
		
	}
	

	/**
	 * Shows the internal panel, hides the external one and swaps the arrow icons; in multi-choose
	 * mode it recomputes check-all visibility, and the sort button hides when internal selections
	 * exist. In multi-choose mode 0 only aWhich 0, from the internal arrow, sets the sort button.
	 */
	private void openInternal(int aWhich) {
		
		mIsHiddenInternalFile = false;
		
		if(mChooseMode == 0 && mMode == 0) {
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mCheckAllBtn.setVisibility(View.VISIBLE);
			mExCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(0);
			
			Log.d("20151112devLog", "a");
			
			if (aWhich==0) {
				
				boolean aHasClickItem=checkClick(0);
				
				if (aHasClickItem) {
					mSortBtn.setVisibility(View.INVISIBLE);
					Log.d("20151112devLog", "b");
				} else {
					mSortBtn.setVisibility(View.VISIBLE);
					Log.d("20151112devLog", "c");
				}
			}
		} else if(mChooseMode == 1 && mMode == 0) {
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mSortBtn.setVisibility(View.VISIBLE);
		} else if(mChooseMode == 0 && mMode == 1) {
			mExCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(0);
			mCheckAllBtn.setVisibility(View.VISIBLE);
			
			boolean aHasClickItem=checkClick(0);
			
			if (aHasClickItem) {
				mSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112devLog", "b");
			} else {
				mSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112devLog", "c");
			}
			
		} else if(mChooseMode == 1 && mMode == 1) {
			mSortBtn.setVisibility(View.VISIBLE);
		}

		mExSortBtn.setVisibility(View.INVISIBLE);
		mLinearInternalSDListView.setVisibility(View.VISIBLE);
		mLinearExternalSDListView.setVisibility(View.GONE);
		mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
		mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
	}
	
	/**
	 * Shows the external panel, mirroring openInternal. In single-choose mode 1 the external sort
	 * button is shown only when called with 1.
	 */
	private void closeInternal(int aWhich) {
		
		mIsHiddenInternalFile = true;
		
		if(mChooseMode == 0 && mMode == 0) {
			mTextViewItemCount.setText(mInternalSDCardPath);
			mCheckAllBtn.setVisibility(View.INVISIBLE);
			mExCheckAllBtn.setVisibility(View.VISIBLE);
			setFileListLengthForCheckAll(1);
			boolean aHasClickItem=checkClick(1);
			
			Log.d("20151112devloga", "!!!");
	
			if (aHasClickItem) {
				mExSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112devloga", "a");
				
			} else {
				mExSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112devloga", "b");
			}
		} else if(mChooseMode == 1 && mMode == 0) {
			mTextViewItemCount.setText(mInternalSDCardPath);
			mExSortBtn.setVisibility(View.VISIBLE);
		} else if(mChooseMode == 0 && mMode == 1) {
			mCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(1);
			mExCheckAllBtn.setVisibility(View.VISIBLE);
			
			boolean aHasClickItem=checkClick(1);
			
			Log.d("20151112devloga", "!!!");
			
			if (aHasClickItem) {
				mExSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112devloga", "a");
				
			} else {
				mExSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112devloga", "b");
			}
			
		}  else if(mChooseMode == 1 && mMode == 1 && aWhich==1) {
			mExSortBtn.setVisibility(View.VISIBLE);
		}

		// The internal sort button always hides with its panel.
		mSortBtn.setVisibility(View.INVISIBLE);
		mLinearInternalSDListView.setVisibility(View.GONE);
		mLinearExternalSDListView.setVisibility(View.VISIBLE);
		mViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
		mExViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
		
	}
	
	/**
	 * Returns a new list holding either the folder rows (0) or the file rows (1) of the internal
	 * panel, as the same objects in their current order.
	 */
	private ArrayList<fileItem> splitContentDirAndFileInternal(int aWhich) {
		
		ArrayList<fileItem> aTemp=new ArrayList<fileItem>();
		
		for (int i=0; i<mFileItemsArrayList.size(); i++) {
			
			switch (aWhich) {
				case 0:
					if (mFileItemsArrayList.get(i).type.equals("dir")) {
						aTemp.add(mFileItemsArrayList.get(i));
					}
					
					break;
				case 1:
					if (mFileItemsArrayList.get(i).type.equals("image") || mFileItemsArrayList.get(i).type.equals("file")) {
						aTemp.add(mFileItemsArrayList.get(i));
					}
					break;

				default:
					break;
			}
		}
		
		return aTemp;

	}

	private ArrayList<fileItem> splitContentDirAndFileExternal(int aWhich) {
		
		ArrayList<fileItem> aTemp=new ArrayList<fileItem>();
		
		for (int i=0; i<mExternalFileItemsArrayList.size(); i++) {
			
			switch (aWhich) {
				case 0:
					if (mExternalFileItemsArrayList.get(i).type.equals("dir")) {
						aTemp.add(mExternalFileItemsArrayList.get(i));
					}
					
					break;
				case 1:
					if (mExternalFileItemsArrayList.get(i).type.equals("image") || mExternalFileItemsArrayList.get(i).type.equals("file")) {
						aTemp.add(mExternalFileItemsArrayList.get(i));
					}
					break;

				default:
					break;
			}
		}
		
		return aTemp;

	}
	
	/**
	 * Refills mFileItemsArrayList in place, folders first, keeping the list object mFileAdapter
	 * was built over.
	 */
	private void resetInternalFileList(ArrayList<fileItem> aTempForDir, ArrayList<fileItem> aTempForFile) {
		
		mFileItemsArrayList.clear();
		
		if (aTempForDir != null && aTempForDir.size() > 0) {
			for (int i=0; i<aTempForDir.size(); i++) {
				mFileItemsArrayList.add(aTempForDir.get(i));
			}
		}

		if (aTempForFile != null && aTempForFile.size() > 0) {
			for (int i=0; i<aTempForFile.size(); i++) {
				mFileItemsArrayList.add(aTempForFile.get(i));
			}
		}
		
	}

	private void resetExternalFileList(ArrayList<fileItem> aTempForDir, ArrayList<fileItem> aTempForFile) {
		
		mExternalFileItemsArrayList.clear();
		
		if (aTempForDir != null && aTempForDir.size() > 0)  {
			for (int i=0; i<aTempForDir.size(); i++) {
				mExternalFileItemsArrayList.add(aTempForDir.get(i));
			}
		}

		if (aTempForFile != null && aTempForFile.size() > 0)  {
			for (int i=0; i<aTempForFile.size(); i++) {
				mExternalFileItemsArrayList.add(aTempForFile.get(i));
			}
		}
		
	}
	
	/**
	 * Builds the platform sort dialog for the given id. Choices follow mDialogItemForSort: 0 sorts
	 * by name and 1 by date, alternating direction as in showSortDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(FileExplorerMainActivity.this);

	    if (mDialogItemForSort == null) {
	            return builder.create();
	    }


	    switch(id) {
	        case DIALOG_SORT_SDCARDA:
	        	
	            builder.setTitle(getResources().getString(R.string.Com_FEsort));
	            
	            builder.setAdapter(mAdapter,  new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                    switch (which) {
	                        case 0:

	                            if (!mIsNameDesc) {
	                                Comparator<fileItem> comparator = new FileNameSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	        						
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsNameDesc = true;
	                            } else {
	                                Comparator<fileItem> comparator = new FileNameSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsNameDesc = false;
	                            }

	                            break;

	                        case 1: 

	                            if (!mIsDateDesc) {
	                                Comparator<fileItem> comparator = new FileDateSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsDateDesc = true;
	                            } else {
	                                Comparator<fileItem>comparator = new FileDateSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileInternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileInternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);    
	                                resetInternalFileList(mTempForDir, mTempForFile);
	                                mIsDateDesc = false;
	                            }

	                            break;

	                        default:
	                            break;
	                    }
	                    
	                    
	                    // Refresh after the reorder, bitmaps reset first.
	                    mFileAdapter.resetBitmap();
	                    mFileAdapter.notifyDataSetChanged();
	                }
	            });
	            
	            break;
	            
	        case DIALOG_SORT_SDCARDB:
	        	
	            builder.setTitle(getResources().getString(R.string.Com_FEsort));
	            
	            builder.setAdapter(mExternalAdapter,  new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {

	                    switch (which) {
	                        case 0:

	                            if (!mIsExNameDesc) {
	                                Comparator<fileItem> comparator = new FileNameSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExNameDesc = true;
	                            } else {
	                                Comparator<fileItem> comparator = new FileNameSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);
	                                resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExNameDesc = false;
	                            }

	                            break;

	                        case 1: 

	                            if (!mIsExDateDesc) {
	                                Comparator<fileItem> comparator = new FileDateSort();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);    
	                                resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExDateDesc = true;
	                            } else {
	                                Comparator<fileItem> comparator = new FileDateSortDesc();
	                            	ArrayList<fileItem> mTempForDir=splitContentDirAndFileExternal(0);
	                            	ArrayList<fileItem> mTempForFile=splitContentDirAndFileExternal(1);
	    							
	    							Collections.sort(mTempForDir, comparator);
	    							Collections.sort(mTempForFile, comparator);                                
	    							resetExternalFileList(mTempForDir, mTempForFile);
	                                mIsExDateDesc = false;
	                            }

	                            break;

	                        default:
	                            break;
	                    }

	                    mFEExternalFileAdapter.resetBitmap();
	                    mFEExternalFileAdapter.notifyDataSetChanged();
	                }
	            });
	            
	            break;
	        default:
	            break;
	    }
	    
	    
	    return builder.show();
	}

	/**
	 * Back key handling; other keys go to the default. In single-choose mode Back leaves with an
	 * empty result. In multi-choose mode, when the shown panel has selections, Back only clears
	 * them and returns false without finishing; with none it leaves with an empty result.
	 */
	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {

		if (aKeyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(aKeyCode, aEvent);
		}

		boolean aflag=false;

		if(mLinearInternalSDListView.getVisibility() == View.VISIBLE) {

			if(mChooseMode == 1) {	
				emptyReturn();
				aflag=super.onKeyDown(aKeyCode, aEvent);
			} else if (mChooseMode == 0) {
				boolean aHasClickItem=checkClick(0);

				if (aHasClickItem) {
					if(mChooseMode == 0 && mMode == 0) {
						internalReverseCheckAllStatus(mInternalSDCardPath, 0);     

						setFileCount(mAllFilePath.size());
					} else if (mChooseMode == 0 && mMode == 1) {
						internalReverseCheckAllStatus("", 0);

						setFileCount(mAllFilePath.size());
					}
				} else {
					if(mChooseMode == 0 && mMode == 0) {	

						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);
					} else if (mChooseMode == 0 && mMode == 1) {

						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);					
					}	
				}

			}

		} else {

			if(mChooseMode == 1) {
				emptyReturn();
				aflag=super.onKeyDown(aKeyCode, aEvent);
			} else if (mChooseMode == 0) {
				boolean aHasClickItem=checkClick(1);

				if (aHasClickItem) {
					if(mChooseMode == 0 && mMode == 0) {  
						mHasCheckExAllLimit=false;
						externalReverseCheckAllStatus(mExternalSDCardPath); 

						setFileCount(mAllFilePath.size());
					} else if (mChooseMode == 0 && mMode == 1) {
						
						externalReverseCheckAllStatus("");      

						setFileCount(mAllFilePath.size());
					}
				} else {

					if(mChooseMode == 0 && mMode == 0) {     
						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);
					} else if (mChooseMode == 0 && mMode == 1) {
						
						emptyReturn();
						aflag=super.onKeyDown(aKeyCode, aEvent);					
					}
				}

			}
		}
		return aflag;
	}
	
	/**
	 * Clears tap counts and selections and resets the internal buttons as the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		
		mCountItem=0;
		mExternalCountItem=0;
		
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		
		mAllFilePath.clear();
		mSortBtn.setVisibility(View.VISIBLE);
		
		super.onDestroy();
		
	}

    /**
     * Fills the external panel: a recursive scan in mode 1 or for the external DCIM folder,
     * otherwise a one-level listing with folder rows and progress ticks. Rows are staged, then
     * appended in onPostExecute to mExternalFileItemsArrayList, which callers clear before a
     * reload.
     */
    class ExternalReadDataAsyncTask extends
            AsyncTask<Void, Integer, String> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            // The match count restarts with each read; the background work raises it once per
            // matching file.
            mExternalCheckFileNumber = 0;
            mDialog = new ProgressDialog(FileExplorerMainActivity.this);
            mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
            mDialog.setCancelable(false);
            mExternalFileItemsArrayListTempForDir.clear();
            mExternalFileItemsArrayListTempForFile.clear();
            // Spinner for recursive scans, which report no progress; horizontal bar for folder
            // listings.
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
            // Three cases: DCIM in mode 0, another folder in mode 0, and mode 1.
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
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String filename) {
                            mExternalSelectFile = new File(dir, filename);
                            return (((mExternalSelectFile.isFile()) || (mExternalSelectFile
                                    .isDirectory())) && !(mExternalSelectFile
                                    .isHidden()));
                        }
                    };
                    String[] fileList = mExternalMainPathFile.list(filter);
                    // An unreadable folder is treated as empty.
                    if (fileList == null) {
                        fileList = new String[0];
                    }
                    mExternalFilterFile = new ArrayList<String>();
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
                    // Folder rows and file rows get their path as the current folder string plus
                    // the name.
                    for (int i = 0; i < mExternalFilterFile.size(); i++) {
                        File select = new File(mExternalMainPathFile,
                                mExternalFilterFile.get(i));
                        if (select.isDirectory()) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy/MM/dd HH:mm:ss");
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
                                // Example with stride 2 and files at listing indices 5 to 20:
                                // ticks at 5, 8, 11 and so on. The first tick publishes 2, since
                                // addProgress starts at 1 and is raised before each publish.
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
            // Always "ok"; onPostExecute checks it.
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Mode 0: recompute the buttons, sort staged rows newest first, append folders (none
            // after the DCIM scan) and then files, and give the list its adapter the first time or
            // refresh it later.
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
                    // Created once, with panel id 1, over the shared row list and selection list.
                    if (mFEExternalFileAdapter == null) {
                        mFEExternalFileAdapter = new FEExternalFileAdapter(
                                FileExplorerMainActivity.this,
                                mExternalFileItemsArrayList,
                                mShowClickBoxHandler, mAllFilePath,
                                1, mAdapterLayout,
                                mDynamicTextSize);
                    }
                    if (!mIsExternalFirstSetAdapter) {
                        mExternalSDListViewShowFile
                                .setAdapter(mFEExternalFileAdapter);
                        mIsExternalFirstSetAdapter = true;
                    } else {
                        mFEExternalFileAdapter.resetBitmap();
                        mFEExternalFileAdapter.notifyDataSetChanged();
                    }
                    mTextViewExItemCount.setText(mExternalSDCardPath);
                    // Re-enables the external list, which externalClickDir disabled.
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
            // An empty panel shows the no-file text and hides check-all; the progress dialog
            // closes in every case.
            if (mExternalFileItemsArrayList.size() == 0) {
                mExNoFile.setVisibility(View.VISIBLE);
                mExCheckAllBtn.setVisibility(View.INVISIBLE);
            } else {
                mExNoFile.setVisibility(View.GONE);
            }
            mDialog.dismiss();
        }
    }

    /**
     * Internal counterpart of ExternalReadDataAsyncTask, starting from mMainPathFile.
     */
    class ReadDataAsyncTask extends AsyncTask<Void, Integer, String> {
        private ProgressDialog mDialog;
        @Override
        protected void onPreExecute () {
            // The match count restarts, and the staging lists are emptied before the background
            // work refills them.
            mInternalCheckFileNumber = 0;
            mDialog = new ProgressDialog(FileExplorerMainActivity.this);
            mFileItemsArrayListTempForDir.clear();
            mFileItemsArrayListTempForFile.clear();

            mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
            mDialog.setCancelable(false);//progressDialog不能按下back鍵消失
            // Spinner for the recursive DCIM scan and for mode 1, horizontal bar for other folders
            // in mode 0.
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
                // Recursive scan when the internal panel is at the public DCIM folder.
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
                            mSelectFile = new File(dir, name);
                            return (mSelectFile.isFile() || mSelectFile.isDirectory())
                                    && !mSelectFile.isHidden();
                        }
                    };
                    // An unreadable folder is treated as empty.
                    String[] fileList = mMainPathFile.list(filter);
                    if(fileList==null){
                        Log.d("FileListLog", "fileList==null");
                        fileList = new String[0];
                    }else {
                        Log.d("FileListLog", "fileList!=null");
                    }
                    mFilterFile = new ArrayList<String>();
                    final int length = fileList.length;
                    for (int i = 0; i < length; i++) {
                        //add for jpg and folder show
                        final String aFileList = fileList[i];
                        final File f = new File(mMainPathFile, aFileList);
                        if (f.isDirectory()) {
                            mFilterFile.add(aFileList);
                        } else if (judgeFileV2(aFileList)){
                            mFilterFile.add(aFileList);
                        }
                    }
                    File f;
                    SimpleDateFormat simpleDateFormat = null;
                    // Folder rows are staged apart from file rows so onPostExecute can place
                    // folders first.
                    for (int i = 0; i < mFilterFile.size(); i++) {
                        f = new File(mMainPathFile,mFilterFile.get(i));
                        /*動態產生自己需要的檔案結構清單*/
                        if (f.isDirectory()) {
                            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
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
                            // The same tick rule as in the external listing, with stride
                            // mForSetProgress.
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
            return "ok";
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            mDialog.setProgress(progress[0]);
        }
        @SuppressWarnings("unused")
        @Override
        protected void onPostExecute(String result) {
            // Only "ok" can arrive here; the dialog is dismissed inside this branch.
            if (result.equals("ok")) {
                //若為內部記憶體
                if (mMode == 0) {
                    setFileListLengthForCheckAll(0);
                    Comparator<fileItem> cmp = new FileDateSortDesc();
                    // The DCIM scan adds no folder rows, so folders are only sorted and appended
                    // outside it.
                    if (!mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                        Collections.sort(mFileItemsArrayListTempForDir, cmp);
                    }
                    Collections.sort(mFileItemsArrayListTempForFile, cmp);

                    mIsDateDesc = false;//set dateDesc flag
                    if (!mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                        for (int i = 0; i < mFileItemsArrayListTempForDir.size(); i++) {
                            mFileItemsArrayList.add(mFileItemsArrayListTempForDir.get(i));
                        }
                    }
                    for (int j = 0; j < mFileItemsArrayListTempForFile.size(); j++) {
                        mFileItemsArrayList.add(mFileItemsArrayListTempForFile.get(j));
                    }
                    // Created once with panel id 0; later reads reuse it over the same row list,
                    // refilled in place.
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
                    // Re-enables the internal list, which internalClickDir disabled.
                    Message msg = new Message();
                    msg.what = R.id.check_internal_dir;
                    mShowClickBoxHandler.sendMessage(msg);
                    // set title
                    setTitles(0);

                } else if (mMode == 1){
                    // Mode 1 has only file rows, and they start newest first.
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
                // Empty panel: show the no-file text and hide check-all.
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
}
