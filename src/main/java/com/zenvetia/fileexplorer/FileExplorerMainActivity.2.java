package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerMainActivity extends Activity {

	// 實體
	private FEPref mFEPref;
	// 紀錄呼叫者傳進來的 Properties
	private boolean mHasGetIntent = false;
	private int mMode;
	private String mFileExtension;
	// 紀錄目前檔案所在路徑
	private File mMainPathFile;
	private File mExternalMainPathFile;
	// 紀錄目前 SDCard的路徑
	private String mInternalSDCardPath;
	private String mExternalSDCardPath;
	/**
	 * The cap on the total number of entries in mAllFilePath across both lists. It is applied only
	 * when mHasSetMaxCount is true.
	 */
	public int mMaxCount;
	// 判斷有沒有設定最大上限
	private boolean mHasSetMaxCount;
	// 紀錄是否為多選檔案
	public static int mChooseMode = 0;

	private TextView mTextViewItemCount;
	private TextView mTextViewExItemCount;
	// Internal-查看區的狀態布林
	private boolean mIsHiddenInternalFile;
	private FileAdapter mFileAdapter;
	private FEExternalFileAdapter mFEExternalFileAdapter;

	private ListView mInternalSDListViewShowFile;
	private ListView mExternalSDListViewShowFile;

	private ImageView mViewZoomBtn;
	private ImageView mExViewZoomBtn;
	private ImageView mCheckAllBtn;
	private ImageView mExCheckAllBtn;
	private ImageView mSortBtn;
	private ImageView mExSortBtn;

	private int mAdapterLayout;
	public int mCheckAllDrawable;
	public int mReverseCheckAllDrawable;

	private boolean mIsDeflautDialog;

	/**
	 * Rows of the internal list. Click handlers index this list and the adapter's getBooleanArray
	 * with the same ListView position, so both must keep the adapter's row order.
	 */
	private ArrayList<fileItem> mFileItemsArrayList;

	// 紀錄使用者按下的 check Button 次數
	private int mCountItem;
	// 最大上限剩餘的可選數量
	private int mInternalFileNumber;
	// 區別目前使用者是按下check all 還是 查看區
	private boolean mInternalCheckAll;
	// 紀錄全選的檔案數量
	private int mInternalCheckFileNumber;

	// 最大上限剩餘的可選數量
	private int mExternalFileNumber;
	// 紀錄全選的檔案數量
	private int mExternalCheckFileNumber;

	private int mExternalCountItem;
	// 區別目前使用者是按下check all 還是 查看區
	private boolean mExternalCheckAll;

	// 使用者選好的檔案的path
	public ArrayList<chooseFilePath> mAllFilePath;

	// 區別點擊到top 的 toast 還是 down
	private boolean mIsInternalTop;
	private boolean mIsExternalTop;
	private boolean mIsInternalDown;
	private boolean mIsExternalDown;

	// 紀錄外部SD目前選擇的 file item
	private ArrayList<fileItem> mExternalFileItemsArrayList;

	// 紀錄item的屬性
	public class fileItem {
		public String path;
		public String fileName;
		public String date;
		public Bitmap iv;
		public long dataTime;
		public String type;
		/**
		 * The tick state. Click handlers read it from the adapter's getBooleanArray to choose
		 * between removing and adding a path.
		 */
		public boolean setCheck;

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

		@Override
		public String toString() {
			return fileName;
		}
	}

	// 紀錄所選檔案的path 和position

	public class chooseFilePath {
		public String usr_choosePath;
		/**
		 * The row index at the moment of ticking, within the list named by mforSortString.
		 */
		public int mPosition;
		/**
		 * The sort key is "listview <list> <position>": "listview 0 4" is row 4 of the internal
		 * list and "listview 1 7" is row 7 of the external list.
		 */
		public String mforSortString;

		chooseFilePath(String path, int dPosition, String forSortString) {
			this.usr_choosePath = path;
			this.mPosition = dPosition;
			this.mforSortString = forSortString;
		}
	}

	// dynamic text size for different screen.
	private boolean mDynamicTextSize;
	// 內部超過最大值上限
	public static boolean mHasCheckAllLimit = false;
	// external超過最大值上限
	public static boolean mHasCheckExAllLimit = false;
	// 內部選取最大值
	public static int mInternalFileNumberMaxCount;
	// external選取最大值
	public static int mExternalFileNumberMaxCount;
	// 這一個是DB資料庫 得到的 語言值
	private ArrayList<Integer> mDatabaseLanguage;
	private byte mDefaultByteLanguage;
	private int mDefaultLanguage;
	private ArrayList<Byte> mDatabaseByteLanguage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 所有的屬性都是在這邊才用intent拿到
		if (mHasGetIntent == false) {
			// Properties are read from the intent only once per instance, and only when extras are
			// present. Otherwise initProperty is not called.
			mHasGetIntent = true;
			// Get Properties.
			Bundle reciveDate = this.getIntent().getExtras();
			if (reciveDate != null) {
				// The FEPref must come under the "FILE_EXPLORER_PREF" key whenever the intent has
				// any extras, because its fields are read below without a null check.
				mFEPref = (FEPref) this.getIntent().getSerializableExtra(
						"FILE_EXPLORER_PREF");
				// dynamic text size for different screen.
				mDynamicTextSize = mFEPref.mDynamicTextSize;
				mIsDeflautDialog=mFEPref.mDafultDialog;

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
				// The language lists and defaults are copied only when mIsIdentIdentification is
				// set. Otherwise they keep their field defaults.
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

			// When the configured path is missing, a toast is shown and primary external storage
			// (with a trailing "/") is used instead. This check needs mMainPathFile set by
			// initProperty first.
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.Data_FEcanNotFindExternalSD),
					Toast.LENGTH_SHORT).show();
			mInternalSDCardPath = Environment
					.getExternalStorageDirectory().toString()
					+ "/";
			// Both the path string and the File are replaced, so later code reading either sees
			// the same folder.
			mMainPathFile = new File(mInternalSDCardPath);
		}

		// The edge toasts are attached only in mode 1, the mode with two lists.
		if (mMode == 1) {

			// 確認出現了 最上與最下資訊用
			mInternalSDListViewShowFile
					.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							
						}

						// Each edge toast fires once per arrival. Reaching the top clears
						// mIsInternalTop, and the flag is set again only after the first visible
						// row moves past 0. Both flags start false, so a list first shown at the
						// top, or one short enough that 0 + 10 visible == 10 total, gives no toast
						// until the user has scrolled away.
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

						// Same once-per-arrival edge toasts as the internal list, driven by the
						// mIsExternal flags.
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

		// While the internal list is shown, a first tap loads the external list in the background,
		// but only if its path exists. Later taps just hide the internal list. While it is hidden,
		// a tap shows it again.
		mViewZoomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsHiddenInternalFile == false) {
					// A null external adapter means external data has not been loaded yet.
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

		// Same toggle as the zoom button, but reopening happens only once external data has been
		// loaded.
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

		// Check-all for the internal list. While mInternalCheckAll is true, the next press
		// reverses the selection instead.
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
							// With something already chosen, the would-be selection is compared
							// with what is left under the cap. With nothing chosen it is compared
							// with the whole cap. Both tests use strict <, so reaching the cap
							// exactly also opens the dialog.
							if (!mAllFilePath.isEmpty()) {
								// 計算最大上限剩餘的可選數量
								// 搜尋內外SD
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 0);

								// Remaining room under the cap, counted over both lists. For
								// example, a cap of 10 with 7 already chosen leaves 3, and
								// check-all goes ahead only if it would select fewer than 3.
								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;

								// The remainder is clamped at 0. With 12 chosen and a cap of 10 it
								// is 0, so any check-all falls through to the limit dialog.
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
									// Dialog 0 is used when paths are already chosen and dialog 1
									// when none are. The external button uses 2 and 3 the same
									// way.
									dialogForLimitPages(0);
								}
							} else {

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
					// Mode 1 passes the stored file count as text to internalCheckAllStatus, while
					// mode 0 passes a path or label.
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
								
								// In mode 1 the comparison uses the stored
								// mInternalCheckFileNumber, not the fresh count from
								// get_Internal_File_Size_For_MaxCount used in mode 0.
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
						internalReverseCheckAllStatus("", 1);

						setFileCount(mAllFilePath.size());
					}
				}

			}

		});

		// Mirrors the internal check-all with the external counters and dialogs 2 and 3.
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
								mInternalFileNumber = search_Internal_And_External_All_File(
										0, 0);

								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;

								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}
								// 如果剩餘可選數量
								// 考慮internal now 的狀態 => 選擇此按鼓所會選到的全部數量
								if (middleFileNumberForMaxCount < mInternalFileNumber) {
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
								// Mode 1 compares the stored mExternalCheckFileNumber with the
								// remaining room, which is clamped at 0 above.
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
								// With nothing chosen, mode 1 compares the stored external count
								// with the whole cap.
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

		// With the built-in dialog, loadDialog prepares it and id 1000 (internal) or 1001
		// (external) shows it. Otherwise showSortDialog takes 0 or 1 for the list.
		mSortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mIsDeflautDialog) {
					loadDialog(0);
					showDialog(1000);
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
					showDialog(1001);
				} else {
					showSortDialog(1);
				}
			}
		});

		// External list taps follow the same rules as internal ones but use list index 1,
		// mExternalCountItem and the external check-all button.
		mExternalSDListViewShowFile.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					
					// 多選檔案
					if (mChooseMode == 0 && mMode == 0) {

						// Directory rows open the folder instead of toggling a tick.
						if (mChooseMode == 0
								&& !mExternalFileItemsArrayList.get(position).type
										.equals("dir")) {
							ArrayList<fileItem> b = mFEExternalFileAdapter
									.getBooleanArray();

							// Only "image" and "file" rows react to taps. Other non-directory
							// types are ignored.
							if (mExternalFileItemsArrayList.get(position).type
									.equals("image")
									|| mExternalFileItemsArrayList.get(position).type
											.equals("file")) {
								if (mHasSetMaxCount == true) {
									// A tap on an already ticked row unticks it. The path is
									// removed, the per-list count drops, and any check-all state
									// on this list is reset. Otherwise the row is ticked and its
									// path added.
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
											// These limit flags are set before setClickCheckBox
											// and before the new path is appended, so they reflect
											// the count without this tap. For example, with a cap
											// of 5 and 5 paths already held, the flag becomes
											// true.
											mExternalFileNumberMaxCount = mMaxCount;
											//超出
											mHasCheckExAllLimit = true;	
										} else {
											//沒有超出
											mHasCheckExAllLimit = false;
											
										}
										mFEExternalFileAdapter.setClickCheckBox(position);
										// This test passes for every size, so the tapped file's
										// path is always appended here; the cap shows up only in
										// the limit flags set just above.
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
										externalClickStatus(1, 0);
									}
								} else {
									// Without a cap, unticking clears check-all, and the sort
									// button comes back once the external count reaches 0.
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
									externalClickStatus(0, position);
								}
								// Both adapters are refreshed because mAllFilePath is shared, so a
								// tick on one list changes the totals seen by the other.
								InternalNotifyDataSetChanged();
								ExternalNotifyDataSetChanged();

							}

						} else {
							externalClickDir(position, 0);
						}

					}
					// 單選檔案
					else if (mChooseMode == 1 && mMode == 0) {
						// 單選的選中檔案
						if (mChooseMode == 1
								&& !mExternalFileItemsArrayList.get(position).type
										.equals("dir")) {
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
						if (mHasSetMaxCount == true) {
							// In mode 1, unticking resets the external check-all state only while
							// other paths remain chosen. If none remain, only the sort button is
							// restored.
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

								// The limit flag is measured before this tap's path is added.
								// setClickCheckBox is called on both branches.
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
							externalClickStatus2(1, position);
						}
					} else if (mChooseMode == 1 && mMode == 1) {
						// In this mode the row is returned without a type check, so directories
						// are returned as well.
						sucessReturn(1, position);
					}

					// The footer count never shows more than the cap. With a cap of 10 and 11
					// entries it shows 10. This runs after every branch, including the
					// single-choice ones.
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

		// Internal list taps use list index 0, mCountItem and the internal check-all button.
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
									// Same tick and untick handling as the external list, using
									// list index 0 and mCountItem.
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
										
										// This passes for any size, so the path is always
										// recorded; only mHasCheckAllLimit above depends on the
										// cap.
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
										internalClickStatus(0, position);
									}
								} else {
									// Without a cap, unticking clears check-all, and the sort
									// button returns when mCountItem reaches 0.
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
								
									internalClickStatus(1, position);
								}
								// Both lists are refreshed for the same reason as on the external
								// side: the chosen paths are shared.
								InternalNotifyDataSetChanged();
								ExternalNotifyDataSetChanged();
							}

						} else {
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
								// The sort button is made visible again before the chosen file is
								// returned.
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

									// A hidden check-all button is shown again. A visible one gets
									// its unchecked image and the all-files label back.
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

								// The limit flag is measured before this tap's path is added, and
								// setClickCheckBox is called either way.
								if (mAllFilePath.size() >= mMaxCount) {
									// As on the external list, the flag is set before
									// setClickCheckBox and before this tap's path is added. With a
									// cap of 3 and 3 held, mHasCheckAllLimit becomes true.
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
						// As on the external list, any row here is returned with no type check.
						sucessReturn(0, position);
					}

					// Same capped footer count as the external list: a cap of 10 with 11 entries
					// shows 10.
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

}
