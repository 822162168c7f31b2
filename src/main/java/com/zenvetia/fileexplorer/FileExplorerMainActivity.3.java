package com.zenvetia.fileexplorer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * The static fields below are shared by every instance of this activity in the same process, so
 * their values carry over between launches until reset.
 */
public class FileExplorerMainActivity extends Activity {
	private ListView mLanguagePopWindowListView;
	private ArrayList<fileItem> mExternalFileItemsArrayList;
	private ArrayList<fileItem> mFileItemsArrayList;
	private String mExternalSDCardPath;
	private String mInternalSDCardPath;
	private ArrayList<String> mExternalTraversedDirectories;
	private ArrayList<String> mTraversedDirectories;
	private int mDefaultLanguage;
	private LinearLayout mENGBtn;
	private LinearLayout mLoadBtn;
	private FrameLayout mLoadFrame;
	private TextView mTitleTV;
	private TextView mFileCount;
	private LinearLayout mLinearLayoutLoad;
	private LinearLayout mLinearInternalSDListView;
	private FEPref mFEPref;
	public ArrayList<chooseFilePath> mAllFilePath;
	private ArrayList<Byte> mDatabaseByteLanguage;
	private ArrayList<Integer> mDatabaseLanguage;
	private ActionBar mActionBar;
	private boolean mHasSetMaxCount;
	private boolean mDynamicTextSize;
	private byte mDefaultByteLanguage;
	private FileAdapter mFileAdapter;
	private FEExternalFileAdapter mFEExternalFileAdapter;
	private LanguageAdapter mLanguageAdapter;
	private int mMode;
	private ImageView mPreviousBtn;
	private PopupWindow mLanguagePopWindow;
	private View mLanguagePopWindow_layout;
	private TextView mENGTV;

	public static boolean mHasCheckExAllLimit = false;
	public static boolean mHasCheckAllLimit = false;
	public int mMaxCount;
	public static int mChooseMode = 0;
    /**
     * One selected file: its path, its position in the list it came from, and a tag naming that
     * list and position.
     */
    public class chooseFilePath {
		public String usr_choosePath;
		public int mPosition;
		public String mforSortString;
		
		chooseFilePath(String path, int dPosition, String forSortString)
		{
			this.usr_choosePath = path;
			this.mPosition = dPosition;
			this.mforSortString = forSortString;
		}
	}
	private void sucessReturn(int aWhich, int aPosition) {
		// Tag format is "listview <which> <position>", e.g. "listview 1 7" for position 7 of the
		// external list; checkClick, removePath and showCheckItemNumber all match on this exact
		// text.
		String x = "listview " + aWhich + " " + aPosition;
		// aWhich 0 reads from the internal list; any other value reads from the external list.
		if(aWhich == 0)
		{
			mAllFilePath.add(new chooseFilePath(mFileItemsArrayList.get(aPosition).path, aPosition, x));	
		}
		else
		{
			mAllFilePath.add(new chooseFilePath(mExternalFileItemsArrayList.get(aPosition).path, aPosition, x));
		}
		
		// The tapped path is appended first, so the result holds every earlier selection plus this
		// one.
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

	private void InternalNotifyDataSetChanged() {
		if (mFileAdapter != null) {
			mFileAdapter.notifyDataSetChanged();
		}
	}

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
		if (mFEPref.mIsIdentIdentification) {
			// Popup width is half the display width; height is one row dimension per language.
			float popWidth = (getWindowManager().getDefaultDisplay().getWidth() / 2);
			float popHight = (getResources().getDimension(
					R.dimen.filexeplorer_language_listview_size_5dp) * mDatabaseLanguage
					.size());
			
			boolean IsShow = false; 
			if (mFEPref.mChooseMode == 0
					&& mFEPref.mMode == 0) {
				// The popup is rebuilt for the new display size. If it was open it is dismissed
				// first and reopened afterwards at the same anchor.
				switch (getScrOrientation()) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (mLanguagePopWindow != null) {
						if (mLanguagePopWindow.isShowing()) 
						{
							IsShow = true;
							mLanguagePopWindow.dismiss();
						}
					}
					// Space left is display height minus action bar, bottom bar and three
					// process-view heights. A taller list gets a popup capped to that height;
					// otherwise the popup wraps its content.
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
						int d10 = (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, d10);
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
						int d30 = (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						// Unlike portrait, the landscape popup is offset horizontally by the full
						// display width.
						mLanguagePopWindow.showAsDropDown(mENGTV, getWindowManager().getDefaultDisplay()
								.getWidth(), d30);
					}
					break;
				default:
					break;
				}
				// Applied after the switch so the settings reach whichever popup the branch built.
				mLanguagePopWindow.setFocusable(true);
				mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				mLanguagePopWindow.setOutsideTouchable(true);
			}
		}
	}

	private int getScrOrientation() {
		Configuration config = getResources().getConfiguration();
		int getOrientation = config.orientation;
		// Fallback when the configuration gives no orientation: compare display width and height,
		// with equal sides giving square.
		if (getOrientation == Configuration.ORIENTATION_UNDEFINED) {
			Display getOrient = getWindowManager().getDefaultDisplay();
			if (getOrient.getWidth() == getOrient.getHeight()) {
				getOrientation = Configuration.ORIENTATION_SQUARE;
			} else {
				if (getOrient.getWidth() < getOrient.getHeight()) {
					getOrientation = Configuration.ORIENTATION_PORTRAIT;
				} else {
					getOrientation = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return getOrientation;
	}

	public static int getActionBarHeight(Context aContext) {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// Stays 0 when the theme does not resolve actionBarSize.
		if (aContext.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true))
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					aContext.getResources().getDisplayMetrics());
		return actionBarHeight;
	}
	/**
	 * Returns true if any selection came from list aWhich (0 internal, 1 external). Any other
	 * aWhich returns false.
	 */
	private boolean checkClick(int aWhich) {
		boolean hasClickItem = false;
		if (!mAllFilePath.isEmpty()) {
			for (int i = mAllFilePath.size() - 1 ; i >= 0; i--) {
				String x = mAllFilePath.get(i).mforSortString;
				switch (aWhich) {
				case 0:
					// "listview " is nine characters, so index 9 holds the first digit of aWhich;
					// this relies on the tag format built in sucessReturn.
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
	private void removePath(int aWhich, int aPosition) {
		String x = "listview " + aWhich + " " + aPosition;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			// Compares against the exact tag, built the same way as in sucessReturn.
			if (mAllFilePath.get(i).mforSortString.equals(x)) {
				mAllFilePath.remove(i);
			}
		}
	}
	
	private int showCheckItemNumber(int aWhich) {
		int item = 0;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			// Counts entries whose tag contains "listview <aWhich>", one per selection.
			if(mAllFilePath.get(i).mforSortString.contains("listview "+aWhich))
			{
				item = item + 1;
			}		
		}
		return item;
	}
	private void emptyReturn() {
		// The array holds one empty string rather than no entries. The chosen language byte is
		// still returned.
		String[] myS = { "" };
		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
		FEResult aFEPref = new FEResult(myS, mDefaultByteLanguage);
		myBundle.putSerializable("FERESULT", aFEPref);
		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		finish();
	}

	private void setFileCount(int aCount) {

		// The displayed count is capped at mMaxCount only once a maximum has been set.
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
	private void setActionbar() {
		mActionBar = getActionBar();
		mTitleTV = (TextView) mLinearLayoutLoad
				.findViewById(R.id.textview_image_process);
		mFileCount = (TextView) mLinearLayoutLoad
				.findViewById(R.id.textview_all_file_count);
		// The title shows the import label at the top level and the go-back label once a directory
		// has been entered.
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
		if (mChooseMode == 1) {
			mLoadFrame.setVisibility(View.INVISIBLE);
		}
		// The language button and its popup exist only when identification is on; elsewhere
		// mLanguagePopWindow is left as it is.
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
			mLanguagePopWindowListView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Name and byte code are read at the same position, so
							// mDatabaseLanguage and mDatabaseByteLanguage must stay aligned.
							mENGTV.setText(getString(mDatabaseLanguage
									.get(position)));
							mDefaultByteLanguage = mDatabaseByteLanguage
									.get(position);
							mLanguagePopWindow.dismiss();
						}
					});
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
			mENGBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the popup: shows it below mENGTV when hidden, dismisses it
					// otherwise.
					if (mLanguagePopWindow != null && !mLanguagePopWindow.isShowing()) 
					{
						int d10 = (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, d10);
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
		mLoadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle myBundle = new Bundle();
				Intent myI = new Intent();
				if (!mAllFilePath.isEmpty()) {
					// Either check-all flag means the selection may exceed mMaxCount, so it is
					// trimmed and the upper-limit toast is shown.
					if (mHasCheckAllLimit || mHasCheckExAllLimit) {
						// Removes from the end down to index mMaxCount, keeping the first
						// mMaxCount selections; e.g. 12 selected with mMaxCount 10 removes indices
						// 11 and 10.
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
					// The language byte is returned only when identification is on.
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
					// Nothing selected: the activity stays open and prompts for a file.
					Toast.makeText(
							FileExplorerMainActivity.this,
							getResources().getString(
							R.string.Com_FEfile_explorer_select_file),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPreviousBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Visibility of the internal list decides whether Back acts on the internal or the
				// external side.
				if (mLinearInternalSDListView.getVisibility() == View.VISIBLE) {
					if (mChooseMode == 1) {
						// In choose mode 1, Back steps up one directory until the history is
						// empty, then returns an empty result.
						if (mTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							internalLastDir();
						}

					} else if (mChooseMode == 0) {
						// If items from this list are selected, the check-all state is reversed
						// and the count refreshed before leaving or stepping up.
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
								// In mode 1 there is no directory history to walk, so Back always
								// returns an empty result.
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

						if (checkClick(1)) {
							if (mChooseMode == 0
									&& mMode == 0) {
								// Only the external branch clears its check-all flag here before
								// reversing the status.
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
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mLinearLayoutLoad,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// A transparent icon, with title and home hidden, leaves the bar to the custom view.
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
}
