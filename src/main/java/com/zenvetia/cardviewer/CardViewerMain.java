/*
 * Shows the front and back images of one card in a swipeable pager and lets the user add, replace,
 * rotate, reprocess or delete a side. Each page's image paths and the side on display are held in
 * mCardCount entries. Four flags, recomputed by checkCardStatus from which image files exist,
 * decide the action bar icon and whether the popups add a missing side or replace the shown one.
 * Camera, file explorer and image-process screens are started for a result; onActivityResult and
 * three AsyncTasks write the files, update the card's sync and field records, broadcast the change
 * and post a message to mCardViewerHandler, which rebuilds the pager.
 */
package com.zenvetia.cardviewer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CardViewerMain extends FragmentActivity {
	private LinearLayout mLoadBtn, mCameraBtn, mImageProcessBtn, mDeleteBtn;
	private View mAddPopWindowLayout, mMorePopWindowLayout;
	private PopupWindow mAddPopWindow, mMorePopWindow;
	private CustomViewpager mPagesViewPager;
	private LinearLayout mLinearLayoutReplace, mLinearLayoutMore, mActionBarMore, mLinearLayoutTurnLeft,	mLinearLayoutTurnRight;
	private ActionBar mActionBar;
	private PagesViewItemAdapter mAdapter;
	/**
	 * mPrevIndex starts at -1, so the first idle scroll event never counts as a repeat of the
	 * previous page; mUserSelectPosition is the index into mCardCount that every action reads and
	 * writes.
	 */
	private int mPrevIndex = -1, mUserSelectPosition = 0;
	private ImageView mActionBarMoreSetting;
	/**
	 * Time of the last edge bounce seen by GuidePageChangeListener, updated at most once per 1000
	 * ms.
	 */
	private long mPrevTime = 0;
	/**
	 * True when the add popup was opened from the action bar icon to add a missing side; false
	 * when it was opened by Replace. The camera, copy and result code use it to choose between the
	 * missing side and the side on display.
	 */
	private boolean mIsActionBarMoreSetting = false;
	/**
	 * One CardCount per page, holding the front, back and virtual image paths plus mWhichShow
	 * (POSITIVE, NEGATIVE or VIRTUAL). It comes from the launching intent and is returned in the
	 * result when the screen closes.
	 */
	private ArrayList<CardCount> mCardCount = null;
	/**
	 * Both true means neither side image exists. Only the back flag true means the front exists
	 * and the back can still be added.
	 */
	private boolean mIsCanAddCardNegative = false, mIsCanAddCardPositive = false;
	/**
	 * Both are set together, and only when both side images exist on disk.
	 */
	private boolean mIsCanSwitchPositive = false, mIsCanSwitchNegative = false;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Request code for the file explorer launch, also passed inside its FEPref and matched in
	 * onActivityResult.
	 */
	private final int mYourResultCode = 2000;
	private ImageProcessPref mImageProcessPref;
	private FEResult mFEResult;
	private FileInputStream mSourceFile = null;
	private FileOutputStream mDestinationFile = null;
	/**
	 * JPEG bytes that RotateCardAsyncTask reads on its worker thread and passes to the native
	 * rotation.
	 */
	private byte[] mRawImage;
	/**
	 * Set by the turn buttons just before RotateCardAsyncTask starts: true rotates by 90 degrees,
	 * false by 270.
	 */
	private boolean mIsTurnRight = false;
	private Handler mCardViewerHandler;
	private Handler mPopHandler = new Handler();
	/**
	 * Destination path of the last copy, written by CopyCardAsyncTask on its worker thread. The
	 * handler reads it to record the new side's path and to detect the case where the chosen file
	 * is the card's own image.
	 */
	private String mTempPath;

	public static final String INTENT_ID_CARD_ID = "card_id";
	private String mCardID = null;

	/**
	 * Set only on the return path for a non-empty card; onDestroy then deletes the virtual card
	 * files.
	 */
	private boolean mIsFinish = false;
	/**
	 * Only the card id and the last file explorer result are saved. mCardCount is read again from
	 * the launching intent in onCreate.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCardID", mCardID);
		outState.putSerializable("mFEResult", mFEResult);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_viewer_main);

		mCardID = null;
		mFEResult = null;

		// On a fresh start the card id comes from the intent extra; after a restore the saved
		// value is used and mFEResult is brought back as well.
		if (savedInstanceState == null) {
			if (getIntent() != null)
				mCardID = getIntent().getStringExtra(INTENT_ID_CARD_ID);
		}
		else {
			mCardID = savedInstanceState.getString("mCardID", mCardID);
			mFEResult = (FEResult) savedInstanceState.getSerializable("mFEResult");
		}

		// The CardViewerPref extra is read on every create, restored or not. mCardCount stays null
		// when its mPath is null.
		CardViewerPref aCardViewerPref = (CardViewerPref) getIntent().getSerializableExtra("CARDVIEWER");
		if (aCardViewerPref.mPath != null)
			mCardCount = aCardViewerPref.mPath;

		// A single non-cancelable dialog is shared by all three AsyncTasks, so the user cannot act
		// while files are being written.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(CardViewerMain.this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		// Runs on the main thread and receives the completion messages that the AsyncTasks post.
		// Each message ends with the pager rebuilt so it shows the files now on disk.
		mCardViewerHandler  = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If the card was removed from the database in the meantime, both side images are
				// deleted and the page falls back to the empty state, with only the front addable.
				// The message-specific branch below still runs afterwards.
				if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
					mIsCanAddCardNegative = false;
					mIsCanAddCardPositive = true;
					mIsCanSwitchPositive = false;
					mIsCanSwitchNegative = false;
					resetViewPager();
					resetAllStatus();
				}
				if (msg.what == R.id.get_all_path) {
					resetViewPager();
				}
				else if (msg.what == R.id.load_image) {
					if (mIsActionBarMoreSetting) {
						if ((mIsCanAddCardNegative) && (!mIsCanAddCardPositive)) {
							mCardCount.get(mUserSelectPosition).mNegativeCard = mTempPath;
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.NEGATIVE;
						}
						else if ((mIsCanAddCardNegative) && (mIsCanAddCardPositive)) {
							mCardCount.get(mUserSelectPosition).mPositiveCard = mTempPath;
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.POSITIVE;
						}
					}
					resetViewPager();
					resetAllStatus();
				}
				else if (msg.what == R.id.delete_card) {
					resetViewPager();
					resetAllStatus();
					mLoadingDialog.dismiss();
				}
				else if (msg.what == R.id.replace_fail) {
					if (!mIsActionBarMoreSetting) {
						if (mFEResult.mAllPath[0].equals(mTempPath)) {
							// Since the shown side's file is now gone, the view steps back one
							// state: a missing front leaves an empty page, and a missing back
							// shows the front.
							switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
							case CardCount.POSITIVE:
								mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
								break;
							case CardCount.NEGATIVE:
								mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.POSITIVE;
							}
						}
					}
				}
				super.handleMessage(msg);
			}
		};

		init();
	}

	/**
	 * A new adapter is built each time so the fragments reload the current files. The page-change
	 * listener is attached again with it.
	 */
	private void resetViewPager() {
		mAdapter = new PagesViewItemAdapter(getSupportFragmentManager(), mCardCount);
		mPagesViewPager.setAdapter(mAdapter);
		mPagesViewPager.setOnPageChangeListener(new GuidePageChangeListener());

		// Keeps the user's page when it is still in range. For example, a position of 3 on a
		// two-entry list falls back to page 0.
		if (mUserSelectPosition < mCardCount.size()) {
			mPagesViewPager.setCurrentItem(mUserSelectPosition);
		}
		else {
			mPagesViewPager.setCurrentItem(0);
		}
		mPagesViewPager.invalidate();
	}

	/**
	 * Returns false for a string that StringUtil rejects and for a path with no file. Only a real
	 * file on disk counts as a present side.
	 */
	private boolean checkFileExist(String aPath) {
		boolean isSuccess = false;
		File aFile;
		if (StringUtil.isValid(aPath)) {
			aFile = new File(aPath);
			if (aFile.exists())
				isSuccess = true;
			else
				isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Derives the four flags from which side files exist. Front and back present: switching only.
	 * Front only: back addable. Neither: both addable. When only the back exists, no branch
	 * matches and the flags keep their previous values.
	 */
	private void checkCardStatus() {
		if ((checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard)) && (checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard))) {
			mIsCanSwitchPositive = true;
			mIsCanSwitchNegative = true;
			mIsCanAddCardNegative = false;
			mIsCanAddCardPositive = false;
		}
		else if ((!checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)) && (checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard))) {
			mIsCanSwitchPositive = false;
			mIsCanSwitchNegative = false;
			mIsCanAddCardNegative = true;
			mIsCanAddCardPositive = false;
		}
		else if ((!checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)) && (!checkFileExist(mCardCount.get(mUserSelectPosition).mPositiveCard))) {
			mIsCanSwitchPositive = false;
			mIsCanSwitchNegative = false;
			mIsCanAddCardNegative = true;
			mIsCanAddCardPositive = true;
		}
	}

	/**
	 * Only the idle state is acted on, so the selection and flags change once a swipe has settled,
	 * not during the drag.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int aState)
		{
			if (aState == ViewPager.SCROLL_STATE_IDLE)
			{
				long thisTime = System.currentTimeMillis();
				int aPosition = mPagesViewPager.getCurrentItem();
				// An idle event on the first page, or on the last page, while the index has not
				// changed means the user pushed against the edge. The time is recorded no more
				// than once per second.
				if((aPosition == 0) && (mPrevIndex == 0))
				{
					if((thisTime - mPrevTime > 1000) && (mPagesViewPager.getCurrentItem() == 0))
					{
						mPrevTime = thisTime;
					}
				}
				else
				{
					if((aPosition == mPrevIndex) && (aPosition == mCardCount.size()-1))
					{
						if(thisTime - mPrevTime > 1000)
						{
							mPrevTime = thisTime;
						}
					}
				}

				// Every settled swipe records the new page and recomputes the flags and icons for
				// the card shown there.
				mUserSelectPosition = aPosition;
				mPrevIndex = aPosition;
				resetAllStatus();
			}
		}

		@Override
		public void onPageScrolled(int aPosition, float aPositionOffset, int aPositionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int aPosition) {
		}
	}

	/**
	 * Asks for confirmation. Only OK starts DeleteCardAsyncTask, which removes the side currently
	 * on display.
	 */
	protected void dialogForDeletePages() {
		new AlertDialog.Builder(CardViewerMain.this).setMessage(R.string.Tip_DeleteImage)
		.setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new DeleteCardAsyncTask().execute();
			}
		})
		.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Binds the views and builds both popups once. It wires every button, then sets up the action
	 * bar and the flags. The first pager fill is posted so that it runs after the pager has been
	 * attached and laid out.
	 */
	private void init() {
		mPagesViewPager = (CustomViewpager) findViewById(R.id.viewpager_pages_view);
		mLinearLayoutTurnLeft = (LinearLayout)findViewById(R.id.linearLayout_turn_left);
		mLinearLayoutTurnRight = (LinearLayout)findViewById(R.id.linearLayout_turn_right);
		mLinearLayoutReplace = (LinearLayout)findViewById(R.id.linearLayout_replease);
		mLinearLayoutMore = (LinearLayout)findViewById(R.id.linearLayout_more);

		LayoutInflater Ideninflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAddPopWindowLayout = Ideninflater.inflate(R.layout.cardviewer_add_pop_layout,null);
		mMorePopWindowLayout = Ideninflater.inflate(R.layout.cardviewer_more_pop_layout,null);

		// Both popups use the same width and height dimensions, even though they hold different
		// buttons.
		mAddPopWindow = new PopupWindow(mAddPopWindowLayout, (int) getResources().getDimension(R.dimen.pop_add_width),
				(int) getResources().getDimension(R.dimen.pop_add_height));
		mMorePopWindow = new PopupWindow(mMorePopWindowLayout, (int) getResources().getDimension(R.dimen.pop_add_width),
				(int) getResources().getDimension(R.dimen.pop_add_height));
		dismissProDialog();

		setPopWindowsWidthAndHeight(getScrOrientation(), 0);

		mLoadBtn = (LinearLayout) mAddPopWindowLayout
				.findViewById(R.id.btn_load);
		mCameraBtn = (LinearLayout) mAddPopWindowLayout
				.findViewById(R.id.btn_camera);
		// measure(0, 0) passes unspecified size specs, so each button measures its natural size
		// before any popup is shown.
		mLoadBtn.measure(0, 0);
		mCameraBtn.measure(0, 0);

		mImageProcessBtn = (LinearLayout) mMorePopWindowLayout
				.findViewById(R.id.btn_image_process);
		mDeleteBtn = (LinearLayout) mMorePopWindowLayout
				.findViewById(R.id.btn_delete);
		mImageProcessBtn.measure(0, 0);
		mDeleteBtn.measure(0, 0);

		// Rotation needs an image on display. On an empty page the turn buttons only show a hint;
		// otherwise they set the direction flag and start RotateCardAsyncTask.
		mLinearLayoutTurnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.VIRTUAL)
				{
					Toast.makeText(
							CardViewerMain.this,
							CardViewerMain.this.getResources().getString(
									R.string.Tip_cardviewerMain_plz_add_card),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					mIsTurnRight = false;
					new RotateCardAsyncTask().execute();
				}
			}
		});

		mLinearLayoutTurnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.VIRTUAL)
				{
					Toast.makeText(
							CardViewerMain.this,
							CardViewerMain.this.getResources().getString(
									R.string.Tip_cardviewerMain_plz_add_card),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					mIsTurnRight = true;
					new RotateCardAsyncTask().execute();
				}
			}
		});

		// The file explorer is opened only while the card still exists in the database; otherwise
		// a deleted-card message is shown.
		mLoadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissProDialog();
				if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
				else {
					callFileExplorer();
				}
			}
		});

		// Builds the file name the camera saves under FileManager.IMAGES_PATH. The name is the
		// card id plus Front.jpg or Back.jpg; for example, id 42 showing the back gives 42Back.jpg
		// with isBackSide true. If no branch matches, the name stays empty.
		mCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imageName = "";
				boolean isBackSide = false;
				if (!mIsActionBarMoreSetting) {
					switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
					case CardCount.POSITIVE:
						imageName = mCardID + "Front.jpg";
						isBackSide = false;
						break;
					case CardCount.NEGATIVE:
						imageName = mCardID + "Back.jpg";
						isBackSide = true;
						break;
					}
				}
				else {
					// In add mode the name is chosen by the side that is missing: the back when
					// the front exists, otherwise the front.
					if ((mIsCanAddCardNegative) && (!mIsCanAddCardPositive)) {
						imageName = mCardID + "Back.jpg";
						isBackSide = true;
					}
					else if ((mIsCanAddCardNegative) && (mIsCanAddCardPositive)) {
						imageName = mCardID + "Front.jpg";
						isBackSide = false;
					}
				}

				ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(
						CardViewerMain.this);
				byte defaultLanguageKernelID = 0;
				CameraPref aCameraPref = new CameraPref(
						FileManager.IMAGES_PATH,
						new String[]{imageName},
						CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs),
						languageKernelIDs,
						defaultLanguageKernelID,
						CardModelManager.getResIDFromKernelID(
								defaultLanguageKernelID),
						3,
						isBackSide
						);

				Bundle mybundle = new Bundle();
				mybundle.putSerializable("CAMERA_PREF", aCameraPref);

				Intent userSingleIntent = new Intent();
				userSingleIntent.putExtras(mybundle);
				userSingleIntent.setClass(CardViewerMain.this, Camera.class);
				dismissProDialog();

				// Request code 2003 marks this camera launch in onActivityResult.
				if (DBManager.mCard.queryCardExist(mCardID, 1))
					startActivityForResult(userSingleIntent, 2003);
				else
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
		});

		// Sends the shown side's path to the image-process screen. On an empty page no case
		// matches, and the ImageProcessPref from an earlier run is reused.
		mImageProcessBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> aProccessPath = new ArrayList<String>();
				switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
				case CardCount.POSITIVE:
					aProccessPath.add(mCardCount.get(mUserSelectPosition).mPositiveCard);
					aProccessPath.add(mCardCount.get(mUserSelectPosition).mPositiveCard);
					mImageProcessPref = new ImageProcessPref(aProccessPath, 0, null);
					break;

				case CardCount.NEGATIVE:
					aProccessPath.add(mCardCount.get(mUserSelectPosition).mNegativeCard);
					aProccessPath.add(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mImageProcessPref = new ImageProcessPref(aProccessPath, 0, null);
					break;
				}

				dismissProDialog();
				Intent intent = new Intent();
				Bundle bu = new Bundle();
				bu.putSerializable("ImageProcessPref", mImageProcessPref);
				intent.putExtras(bu);
				intent.setClass(CardViewerMain.this, ImageProcessMain.class);
				// Request code 1000 marks the image-process launch in onActivityResult.
				if (DBManager.mCard.queryCardExist(mCardID, 1)) {
					startActivityForResult(intent, 1000);
				}
				else
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
		});

		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismissProDialog();
				dialogForDeletePages();
			}
		});

		mLinearLayoutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.VIRTUAL)
				{
					Toast.makeText(
							CardViewerMain.this,
							CardViewerMain.this.getResources().getString(
									R.string.Tip_cardviewerMain_plz_add_card),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					showPopWindow(1);
				}
			}
		});

		// Replace acts on the side on display. Clearing the add-mode flag makes the camera, copy
		// and result code use the shown side instead of a missing one.
		mLinearLayoutReplace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.VIRTUAL)
				{
					Toast.makeText(
							CardViewerMain.this,
							CardViewerMain.this.getResources().getString(
									R.string.Tip_cardviewerMain_plz_add_card),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					mIsActionBarMoreSetting = false;
					showPopWindow(0);
				}
			}
		});
		setActionbar();
		resetAllStatus();

		// Called through post so the adapter is set after the pager has a size. Until then,
		// mCardCount must already be filled from the intent.
		mPagesViewPager.post(new Runnable()
		{
			@Override
			public void run()
			{
				resetViewPager();
			}
		});
	}

	/**
	 * Starts the file explorer in the public DCIM folder, filtered to jpg files, with
	 * mYourResultCode as both the request code and the result code in its FEPref. The chosen path
	 * comes back as FERESULT.
	 */
	private void callFileExplorer() {
		ArrayList<Integer> databaseLanguage = new ArrayList<Integer>();
		ArrayList<Byte> databaseByteLanguage = new ArrayList<Byte>();
		FEPref fePref = new FEPref(
				1,
				0,
				999,
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
				"jpg",
				com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout, 0, 0, R.drawable.cardviewer_sort_selector, 0, 0, 0,
				R.drawable.file_explorer_select_all, R.drawable.file_explorer_un_select_all,
				R.drawable.zoom_view_selector, R.drawable.zoom_view_open_selector, databaseLanguage, databaseByteLanguage,
				R.string.Lang_B5, (byte)0, false, mYourResultCode, false, true);

		Intent userSingle = new Intent();
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("FILE_EXPLORER_PREF", fePref);
		userSingle.putExtras(myBundle);
		userSingle.setClass(CardViewerMain.this, FileExplorerMainActivity.class);
		startActivityForResult(userSingle, mYourResultCode);
	}

	/**
	 * Virtual card files are temporary images. They are deleted only when the screen closed
	 * through the non-empty return path, which sets mIsFinish.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (mIsFinish) {
			for(CardCount ptr : mCardCount) {
				if(ptr.mVirtualCard != null && ptr.mVirtualCard.length() > 0) {
					File virtualCardFile = new File(ptr.mVirtualCard);
					if(virtualCardFile != null && virtualCardFile.exists()) {
						virtualCardFile.delete();
					}
				}
			}
		}
	}

	/**
	 * Recomputes the flags and sets the action bar icon. With both sides present, the icon shows
	 * the side the toggle would switch to. With no sides, the page is forced to VIRTUAL and the
	 * icon offers adding a front. With only the front present, the icon offers adding a back.
	 */
	private void resetAllStatus() {
		checkCardStatus();
		if (mIsCanSwitchPositive && mIsCanSwitchNegative) {
			setUI();
			if (mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.POSITIVE) {
				mActionBarMoreSetting.setImageResource(R.drawable.negative);
			}
			else {
				mActionBarMoreSetting.setImageResource(R.drawable.positive);
			}
		}
		else if ((mIsCanAddCardNegative) && (mIsCanAddCardPositive)) {
			mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
			mActionBarMoreSetting.setImageResource(R.drawable.cardviewer_add_font_card_selector);
		}
		else if ((mIsCanAddCardNegative) && (!mIsCanAddCardPositive)) {
			setUI();
			mActionBarMoreSetting.setImageResource(R.drawable.add);
		}
	}

	/**
	 * Gives the four bottom buttons the shared background colour and enables them.
	 */
	private void setUI() {
		mLinearLayoutTurnLeft.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutTurnRight.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutReplace.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutMore.setBackgroundColor(getResources().getColor(com.zenvetia.imageprocess.R.color.new_background_language));
		mLinearLayoutMore.setEnabled(true);
		mLinearLayoutReplace.setEnabled(true);
		mLinearLayoutTurnLeft.setEnabled(true);
		mLinearLayoutTurnRight.setEnabled(true);

	}

	/**
	 * Toggles a popup: 0 is the add popup (load or camera) and 1 is the more popup (image process
	 * or delete). A popup that is already showing is dismissed instead of shown again.
	 */
	private void showPopWindow(int aWhich){
		int popupHeight;

		switch (aWhich) {
		case 0:
			if ((mAddPopWindow != null)&&(!mAddPopWindow.isShowing())) {
				popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
				// In add mode the popup drops below the action bar icon, shifted sideways by the
				// action bar height. For a replace it drops below the More button.
				if (mIsActionBarMoreSetting)
					mAddPopWindow.showAsDropDown(mActionBarMoreSetting, CommonUtility.getActionBarHeight(this), popupHeight);
				else
					mAddPopWindow.showAsDropDown(mLinearLayoutMore, 0, popupHeight);

			} else
				mAddPopWindow.dismiss();
			break;
		case 1:
			if ((mMorePopWindow != null)&&(!mMorePopWindow.isShowing())) {
				popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
				mMorePopWindow.showAsDropDown(mLinearLayoutMore, 0, popupHeight);

			} else
				mMorePopWindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs when leaving the screen by the back button or the back key. The thumbnail is always
	 * deleted first. A card with no record, or one that CardModelManager reports as empty,
	 * triggers a prompt to delete it. Any other card returns at once with JUDGE_CODE_ID 3 and the
	 * current page list.
	 */
	private void returnFunction() {
		boolean isEmptyCard = false;
		CardModel getCard = DBManager.mCard.queryCompletedCard(this, mCardID);
		if (getCard == null)
			isEmptyCard = true;
		else
			isEmptyCard = CardModelManager.isEmptyCard(mCardID, getCard.mNormalizedFields);

		ImageManager.deleteThumbnail(mCardID);
		if (isEmptyCard) {
			// The dialog cannot be cancelled, so the user must pick Delete or Cancel. Delete
			// removes the card's database rows, sync contact and images, broadcasts the id as
			// card_deleted, and closes with the same result as a normal return.
			new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.Tip_AskDeleteCardOrNot)
			.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DBManager.mCard.deleteCompletedCard(mCardID);
					DBManager.mSync.deleteSyncContact(mCardID);
					ImageManager.deleteCardAllImage(mCardID);
					String[] modifiedCard = new String[] {mCardID};
					Intent aIntent = new Intent();
					aIntent.setAction("com.zenvetia.update");
					aIntent.putExtra("card_deleted", modifiedCard);
					sendBroadcast(aIntent);

					Intent myI = new Intent();
					Bundle myBundle = new Bundle();
					myBundle.putInt("JUDGE_CODE_ID", 3);
					myBundle.putSerializable("CARDVIEWER", new CardViewerPref(mCardCount));
					myI.putExtras(myBundle);
					CardViewerMain.this.setResult(RESULT_OK, myI);
					CardViewerMain.this.finish();
				}
			}).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
				// Cancel keeps the screen open. If the card has disappeared from the database
				// meanwhile, the images stored under CardEditorActivity.mCard.mID are removed.
				public void onClick(DialogInterface dialog, int which) {
					if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
						ImageManager.deleteCardAllImage(CardEditorActivity.mCard.mID);
						Toast.makeText(CardViewerMain.this, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					}

				}
			}).show();
		} else {
			Intent myI = new Intent();
			Bundle myBundle = new Bundle();
			myBundle.putInt("JUDGE_CODE_ID", 3);
			myBundle.putSerializable("CARDVIEWER", new CardViewerPref(mCardCount));

			myI.putExtras(myBundle);
			setResult(RESULT_OK, myI);
			finish();
			// finish only schedules teardown, so setting the flag after it still takes effect
			// before onDestroy runs.
			mIsFinish = true;
		}
	}

	/**
	 * Replaces the action bar with a custom layout that has a back button and a side icon. The
	 * title, home icon and app icon are hidden so only the custom view shows.
	 */
	private void setActionbar() {
		mActionBar = getActionBar();
		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pages_action_bar, null);
		FrameLayout buttonBack = (FrameLayout) relativeLayout.findViewById(R.id.frameLayout_BackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnFunction();
			}
		});
		mActionBarMore = (LinearLayout) relativeLayout.findViewById(R.id.LinearLayout_more);
		mActionBarMoreSetting = (ImageView) relativeLayout.findViewById(R.id.imageView_more);

		mActionBarMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the back can be added (which covers both the empty and the front-only
				// state), the icon opens the add popup in add mode. Otherwise both sides exist and
				// the icon flips the shown side.
				if (mIsCanAddCardNegative) {
					mIsActionBarMoreSetting = true;
					showPopWindow(0);
				}
				else {
					// The icon always shows the side that a further tap would switch to, matching
					// resetAllStatus.
					if (DBManager.mCard.queryCardExist(mCardID, 1)) {
						if (mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.POSITIVE) {
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.NEGATIVE;
							mActionBarMoreSetting.setImageResource(R.drawable.positive);
						}
						else {
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.POSITIVE;
							mActionBarMoreSetting.setImageResource(R.drawable.negative);
						}
						resetViewPager();
					}
					else
						Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
			}
		});

		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(relativeLayout, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Makes both popups focusable and touchable outside, with a transparent background. On older
	 * Android versions a PopupWindow only reacts to outside touches when it has a background
	 * drawable.
	 */
	private void setPopWindowsWidthAndHeight(int gravity, int w1) {
		mAddPopWindow.setFocusable(true);
		mAddPopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mAddPopWindow.setOutsideTouchable(true);
		mMorePopWindow.setFocusable(true);
		mMorePopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mMorePopWindow.setOutsideTouchable(true);
	}

	/**
	 * The activity handles rotation itself, so it stays alive. The pager is rebuilt on the current
	 * page, and any open popup is closed and reopened for the new layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mAdapter = new PagesViewItemAdapter(getSupportFragmentManager(), mCardCount);
		mPagesViewPager.setAdapter(mAdapter);
		mPagesViewPager.setCurrentItem(mUserSelectPosition);
		// Records which popups were open before dismissProDialog closes them, so only those are
		// reopened.
		boolean isShowAdd=false;
		boolean isShowMore=false;

		switch (getScrOrientation()) {
		case Configuration.ORIENTATION_PORTRAIT:
			if ((mAddPopWindow != null)&&(mAddPopWindow.isShowing()))
				isShowAdd=true;
			if ((mMorePopWindow != null)&&(mMorePopWindow.isShowing()))
				isShowMore=true;

			dismissProDialog();
			setPopWindowsWidthAndHeight(1, 0);
			if (isShowAdd) {
				if (mIsActionBarMoreSetting) {

					// Reopened 300 ms later through mPopHandler. Here the add popup anchored to
					// the action bar icon uses an x offset of 0, unlike showPopWindow.
					mPopHandler.postDelayed(new Runnable() {
						public void run() {
							int popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mActionBarMoreSetting, 0, popupHeight);
						}
					}, 300);
				}
				else {
					mPopHandler.postDelayed(new Runnable() {
						public void run() {
							int popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mLinearLayoutMore, 0, popupHeight);
						}
					}, 300);
				}
			}

			if (isShowMore) {
				mPopHandler.postDelayed(new Runnable() {
					public void run() {
						int popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
						mMorePopWindow.showAsDropDown(mLinearLayoutMore, 0, popupHeight);
					}
				}, 300);
			}

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if ((mAddPopWindow != null)&&(mAddPopWindow.isShowing()))
				isShowAdd=true;
			if ((mMorePopWindow != null)&&(mMorePopWindow.isShowing()))
				isShowMore=true;
			dismissProDialog();
			setPopWindowsWidthAndHeight(2, 0);
			if (isShowAdd) {
				if (mIsActionBarMoreSetting) {
					mPopHandler.postDelayed(new Runnable() {
						public void run() {
							int popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mActionBarMoreSetting, 0, popupHeight);
						}
					}, 300);
				}
				else
				{
					mPopHandler.postDelayed(new Runnable() {
						public void run() {
							int popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
							mAddPopWindow.showAsDropDown(mLinearLayoutMore, 0, popupHeight);
						}
					}, 300);
				}
			}

			if (isShowMore) {
				mPopHandler.postDelayed(new Runnable() {
					public void run() {
						int popupHeight = (int) getResources().getDimension(R.dimen.pop_process_view_height);
						mMorePopWindow.showAsDropDown(mLinearLayoutMore, 0, popupHeight);
					}
				}, 300);
			}

			break;
		default:
			break;
		}

		// For orientations other than portrait or landscape, the popups are left as they were and
		// only the pager is rebuilt.
		super.onConfigurationChanged(newConfig);
	}

	private void dismissProDialog() {
		if ((mAddPopWindow != null)&&(mAddPopWindow.isShowing()))
			mAddPopWindow.dismiss();
		if ((mMorePopWindow != null)&&(mMorePopWindow.isShowing()))
			mMorePopWindow.dismiss();
	}

	/**
	 * When the configuration reports an undefined orientation, it is derived from the display
	 * size. For example, 720×1280 gives portrait and 1280×720 gives landscape; equal sides give
	 * square.
	 */
	private int getScrOrientation() {
		Configuration config = getResources().getConfiguration();
		int getOrientation = config.orientation;
		if (getOrientation == Configuration.ORIENTATION_UNDEFINED) {
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() == display.getHeight()) {
				getOrientation = Configuration.ORIENTATION_SQUARE;
			} else {
				if (display.getWidth() < display.getHeight())
					getOrientation = Configuration.ORIENTATION_PORTRAIT;
				else
					getOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return getOrientation;
	}

	/**
	 * Dispatches on the request code: 1000 for image processing, mYourResultCode for the file
	 * explorer and 2003 for the camera. Each first checks that the card still exists; if it does
	 * not, the side images are deleted and the page is reset to empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
				FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
				FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
				mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
				mIsCanAddCardNegative = false;
				mIsCanAddCardPositive = true;
				mIsCanSwitchPositive = false;
				mIsCanSwitchNegative = false;
				resetViewPager();
				resetAllStatus();
				Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				break;
			}
			// The image-process screen reports its outcome in JUDGE_CODE_ID; 0 means success.
			// Other handled values only show a message.
			int aGetResult = data.getExtras().getInt("JUDGE_CODE_ID");
			switch (aGetResult) {
			case 0:// success!
				resetViewPager();
				resetAllStatus();

				int type = data.getExtras().getInt("IMAGE_PROCESS_TYPE", 0);

				// With both sides present, the shown side decides which record to update.
				// Otherwise only the front exists, so the front is updated. For IMAGE_PROCESS_TYPE
				// 2 or 3, that side's rect fields are also removed.
				if (mIsCanSwitchPositive && mIsCanSwitchNegative) {
					if (mCardCount.get(mUserSelectPosition).mWhichShow == CardCount.POSITIVE) {
						if (type == 2 || type == 3) {
							CardModelManager.removeRectFields(getApplicationContext(),
									mCardID, true);
						}
						DBManager.mSync.updateSyncContactImage(mCardID, true);
					} else {
						if (type == 2 || type == 3) {
							CardModelManager.removeRectFields(getApplicationContext(),
									mCardID, false);
						}
						DBManager.mSync.updateSyncContactImage(mCardID, false);
					}
				} else {
					if (type == 2 || type == 3) {
						CardModelManager.removeRectFields(getApplicationContext(),
								mCardID, true);
					}
					DBManager.mSync.updateSyncContactImage(mCardID, true);
				}
				String[] modifiedCard = new String[] { mCardID };
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("card_modified", modifiedCard);
				sendBroadcast(intent);
				break;
			case 1:	// not found file
				Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:	// not found file
				Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file),
						Toast.LENGTH_SHORT).show();
				break;
			case 4: // image process fail
				Toast.makeText(this, getResources().getString(R.string.Tip_image_process_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case 5:	// not found file
				Toast.makeText(this, getResources().getString(R.string.Tip_not_found_file),
						Toast.LENGTH_SHORT).show();
				break;
			}
				break;

			// The explorer's first returned path is the copy source. A null array or an empty
			// first path ends the case without copying.
			case mYourResultCode:
				if (DBManager.mCard.queryCardExist(mCardID, 1)) {
					mFEResult = (FEResult) data.getSerializableExtra("FERESULT");
					if (mFEResult.mAllPath != null)	{
						if (mFEResult.mAllPath[0].equals("")) {
							break;
						}
						new CopyCardAsyncTask().execute();
					}
					else
						break;
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
					FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
					mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
					mIsCanAddCardNegative = false;
					mIsCanAddCardPositive = true;
					mIsCanSwitchPositive = false;
					mIsCanSwitchNegative = false;
					resetViewPager();
					resetAllStatus();
				}
				break;

			// The camera has already saved the image under the chosen name, so only records and
			// the view are updated here. A missing result or a nonzero JUDGE_CODE_ID changes
			// nothing.
			case 2003:
				if (data != null && data.hasExtra("JUDGE_CODE_ID")) {
					if (data.getExtras().getInt("JUDGE_CODE_ID") == 0) {
						if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							// In add mode, the side that was just captured becomes the shown side
							// and its sync image is updated.
							if (mIsActionBarMoreSetting) {
								if ((mIsCanAddCardNegative) && (!mIsCanAddCardPositive)) {
									mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.NEGATIVE;
									DBManager.mSync.updateSyncContactImage(mCardID, false);
								}
								else if ((mIsCanAddCardNegative) && (mIsCanAddCardPositive)) {
									mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.POSITIVE;
									DBManager.mSync.updateSyncContactImage(mCardID, true);
								}
							}
							else {
								// For a replace, the shown side's sync image is updated and its
								// rect fields are dropped, since they no longer match the new
								// picture.
								switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
									case CardCount.POSITIVE:
										DBManager.mSync.updateSyncContactImage(mCardID, true);
										CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
										break;

									case CardCount.NEGATIVE:
										DBManager.mSync.updateSyncContactImage(mCardID, false);
										CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
										break;
								}
							}
							resetViewPager();
							resetAllStatus();
							String[] modified = new String[] {mCardID};
							Intent intent = new Intent();
							intent.setAction("com.zenvetia.update");
							intent.putExtra("card_modified", modified);
							sendBroadcast(intent);
						}
						else {
							FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
							FileUtil.deleteFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
							mIsCanAddCardNegative = false;
							mIsCanAddCardPositive = true;
							mIsCanSwitchPositive = false;
							mIsCanSwitchNegative = false;
							resetViewPager();
							resetAllStatus();
							Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
		default:
			break;
		}
	}

	/**
	 * Rotates the shown side's JPEG in place through the native library, then updates the sync and
	 * field records. The turn buttons start it only when the page is not VIRTUAL.
	 */
	class RotateCardAsyncTask extends AsyncTask<Void, Integer, String> {

		protected void onPreExecute() {
			mLoadingDialog.show();
		}
		@Override
		protected String doInBackground(Void... urls) {
			// The loop gives selectPosition the value mUserSelectPosition when it is a valid
			// index, and 0 otherwise. For example, with three entries, 2 stays 2 and 5 becomes 0.
			int selectPosition = 0;
			for(int x = 0; x < mCardCount.size(); x++) {
				if (mUserSelectPosition == x)
					selectPosition = x;
			}

			String savePath = "";
			switch (mCardCount.get(selectPosition).mWhichShow) {
			case CardCount.POSITIVE:
				mRawImage = CommonUtility.getJpegBuffer(mCardCount.get(selectPosition).mPositiveCard);
				savePath = mCardCount.get(selectPosition).mPositiveCard;
				break;
			case CardCount.NEGATIVE:
				mRawImage = CommonUtility.getJpegBuffer(mCardCount.get(selectPosition).mNegativeCard);
				savePath = mCardCount.get(selectPosition).mNegativeCard;
				break;
			}

			// The native call writes the rotated JPEG to savePath, which is the same file that was
			// read.
			if (mIsTurnRight)
				JNISDK.JpegBufferRotation(mRawImage, 90, savePath.getBytes());
			else
				JNISDK.JpegBufferRotation(mRawImage, 270, savePath.getBytes());

			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				switch (mCardCount.get(selectPosition).mWhichShow) {
				case CardCount.POSITIVE:
					DBManager.mSync.updateSyncContactImage(mCardID, true);
					CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
					break;

				case CardCount.NEGATIVE:
					DBManager.mSync.updateSyncContactImage(mCardID, false);
					CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
					break;
				}
			}
			else
				mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;


			return "ok";
		}
		protected void onProgressUpdate(Integer... progress) {
		}
		/**
		 * Posts get_all_path so the handler rebuilds the pager and shows the rotated file. The
		 * dialog is dismissed after the post.
		 */
		protected void onPostExecute(String result) {
			if (result.equals("ok"))
			{
				if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
				Message msg = new Message();
				msg.what = R.id.get_all_path;
				mCardViewerHandler.sendMessage(msg);
				mLoadingDialog.dismiss();
			}
			// The card_modified broadcast is sent whatever the result string is.
			String[] modified = new String[] {mCardID};
			Intent intent = new Intent();
			intent.setAction("com.zenvetia.update");
			intent.putExtra("card_modified", modified);
			sendBroadcast(intent);
		}
	}

	/**
	 * Copies the file chosen in the explorer onto one side of the card. The target is the shown
	 * side for a replace, or the missing side in add mode. It returns "ok" or "fail" for
	 * onPostExecute.
	 */
	class CopyCardAsyncTask extends AsyncTask<Void, Integer, String> {

		protected void onPreExecute() {
			mLoadingDialog.show();
		}
		@Override
		protected String doInBackground(Void... urls) {
			if (!mIsActionBarMoreSetting) {
				switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
				case CardCount.POSITIVE:
					mTempPath = mCardCount.get(mUserSelectPosition).mPositiveCard;
					break;

				case CardCount.NEGATIVE:
					mTempPath = mCardCount.get(mUserSelectPosition).mNegativeCard;
					break;
				}
			}
			else {
				if ((mIsCanAddCardNegative) && (!mIsCanAddCardPositive)) {
					mTempPath = mCardCount.get(mUserSelectPosition).mNegativeCard;

				}
				else if ((mIsCanAddCardNegative) && (mIsCanAddCardPositive)) {
					mTempPath = mCardCount.get(mUserSelectPosition).mPositiveCard;
				}
			}

			// The target is deleted before copying. copyFile opens its output in append mode, so
			// the bytes must land in an empty file.
			deleteTheFile(mTempPath);
			if (!copyFile(mFEResult.mAllPath[0], mTempPath))
				return "fail";
			else
				return "ok";
		}
		protected void onProgressUpdate(Integer... progress) {
		}
		/**
		 * On success, a replace updates the shown side's sync image and drops its rect fields,
		 * while an add only updates the new side's sync image. load_image then lets the handler
		 * record the new path and rebuild the pager.
		 */
		protected void onPostExecute(String result) {
			if (result.equals("ok"))
			{
				if (DBManager.mCard.queryCardExist(mCardID, 1)) {
					if (!mIsActionBarMoreSetting) {
						switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
						case CardCount.POSITIVE:
							DBManager.mSync.updateSyncContactImage(mCardID, true);
							CardModelManager.removeRectFields(getApplicationContext(), mCardID, true);
							break;

						case CardCount.NEGATIVE:
							DBManager.mSync.updateSyncContactImage(mCardID, false);
							CardModelManager.removeRectFields(getApplicationContext(), mCardID, false);
							break;
						}
					}
					else {
						if ((mIsCanAddCardNegative) && (!mIsCanAddCardPositive)) {
							DBManager.mSync.updateSyncContactImage(mCardID, false);
						}
						else if ((mIsCanAddCardNegative) && (mIsCanAddCardPositive)) {
							DBManager.mSync.updateSyncContactImage(mCardID, true);
						}
					}
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
				}
				Message msg = new Message();
				msg.what = R.id.load_image;
				mCardViewerHandler.sendMessage(msg);
				String[] modified = new String[] {mCardID};
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("card_modified", modified);
				sendBroadcast(intent);
			}
			else if (result.equals("fail")){
				Message msg = new Message();
				msg.what = R.id.replace_fail;
				mCardViewerHandler.sendMessage(msg);
			}
			mLoadingDialog.dismiss();

		}
	}

	/**
	 * Removes the side on display, together with its database traces, then lets the handler
	 * rebuild the view.
	 */
	class DeleteCardAsyncTask extends AsyncTask<Void, Integer, String> {

		protected void onPreExecute() {
			mLoadingDialog.show();
		}
		@Override
		protected String doInBackground(Void... urls) {
			// The loop only acts when x equals the selected position. The broadcast below is
			// inside the loop, so it is sent once per entry in mCardCount.
			for(int x = 0; x < mCardCount.size(); x++) {
				if (mUserSelectPosition == x) {
					switch (mCardCount.get(mUserSelectPosition).mWhichShow) {
					case CardCount.POSITIVE:
						deleteTheFile(mCardCount.get(mUserSelectPosition).mPositiveCard);
						DBManager.mBatch.deleteBatchCardField(mCardID);
						// When a back exists after the front is deleted, the back file is renamed
						// to the front path, so the former back becomes the only, front, side.
						// Both sides' sync images are refreshed, and the recognised languages are
						// rewritten using the card's former rear language and the stored
						// preference.
						if (checkFileExist(mCardCount.get(mUserSelectPosition).mNegativeCard)) {
							File aRenameFile = new File(mCardCount.get(mUserSelectPosition).mNegativeCard);
							aRenameFile.renameTo(new File(mCardCount.get(mUserSelectPosition).mPositiveCard));
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.POSITIVE;
							DBManager.mSync.updateSyncContactImage(mCardID, true);
							DBManager.mSync.updateSyncContactImage(mCardID, false);
							CardModel card = DBManager.mCard.querySimpleCard(CardViewerMain.this, mCardID);
							DBManager.mCard.updateCardRecognizedLang
							(
								mCardID,
								card.mRearRecognizedLang,
								String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true))
							);
						}
						else {
							DBManager.mSync.updateSyncContactImage(mCardID, true);
							mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
							DBManager.mCard.updateCardRecognizedLang
							(
								mCardID,
								String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, false)),
								String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true))
							);
						}
						break;

					// Deleting the back drops its rect fields and file and shows the front. The
					// first language argument becomes null, leaving only the preference value.
					case CardCount.NEGATIVE:
						CardModelManager.removeRectFields(
							getApplicationContext(),
							mCardID,
							false);
						deleteTheFile(mCardCount.get(mUserSelectPosition).mNegativeCard);
						mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.POSITIVE;
						DBManager.mSync.updateSyncContactImage(mCardID, false);
						DBManager.mCard.updateCardRecognizedLang
							(
								mCardID,
								null,
	    						String.valueOf(AppPreferenceManager.getRecognizeLanguage(CardViewerMain.this, true))
							);
						break;
					}
				}
				String[] modifiedCard = new String[] {mCardID};
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("card_modified", modifiedCard);
				sendBroadcast(intent);
			}
			return "ok";
		}
		protected void onProgressUpdate(Integer... progress) {
		}
		/**
		 * If the card vanished during the delete, the page is shown as empty. delete_card makes
		 * the handler rebuild the view and close the loading dialog.
		 */
		protected void onPostExecute(String result) {
			if (result.equals("ok"))
			{
				if (!DBManager.mCard.queryCardExist(mCardID, 1)) {
					mCardCount.get(mUserSelectPosition).mWhichShow = CardCount.VIRTUAL;
				}
				Message msg = new Message();
				msg.what = R.id.delete_card;
				mCardViewerHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Does nothing for a null or empty path, or for a path with no file.
	 */
	private void deleteTheFile(String aPath) {
		File check;
		if ((aPath != null) && (aPath.length() > 0)) {
			check = new File(aPath);
			if (check != null)
				if (check.exists())
					check.delete();
		}
	}

	/**
	 * Puts a JPEG from aSourcePath at DestPath, either resized by the native library or copied
	 * byte for byte. It returns false when the streamed copy fails. The native branch always
	 * leaves isSuccess true.
	 */
	private boolean copyFile(String aSourcePath, String DestPath) {
		BitmapFactory.Options srcOption = BitmapUtils.getSizeOptions(aSourcePath);
		boolean isSuccess = true;

		int scale = 1;
		int reductionRatio = 1600;
		int maxLength = 1600;
		int maxWidth = 1200;

		// The sample scale comes from the source size against the 1600 and 1200 limits. For
		// example, a 2000×1500 image has 3,000,000 pixels, above 2,000,000, so it goes to the
		// native resize even at scale 1. A 1000×800 image at scale 1 is streamed.
		scale = BitmapUtil.computeSampleSize(
			srcOption.outWidth,
			srcOption.outHeight,
			maxLength,
			maxWidth
			);
		// Large images are resized natively; small ones are copied as they are
		if (scale > 1 || srcOption.outWidth * srcOption.outHeight > 2000000)
			JNISDK.JpegFileResize(aSourcePath.getBytes(), scale, reductionRatio, DestPath.getBytes());
		else {
			try {
				mSourceFile = new FileInputStream(aSourcePath);
				if(mSourceFile == null)
					isSuccess = false;
				else {
					// Append mode: the caller has deleted DestPath beforehand, so the copy starts
					// from an empty file.
					mDestinationFile = new FileOutputStream(DestPath, true);

					if (mDestinationFile == null)
					{
						if(mDestinationFile != null)
							mDestinationFile.close();
						if(mSourceFile != null)
							mSourceFile.close();
						isSuccess = false;
					}
					else
					{
						if (!CommonUtility.copyFile(mSourceFile, mDestinationFile)) {
							if(mDestinationFile != null)
								mDestinationFile.close();
							if(mSourceFile != null)
								mSourceFile.close();
							isSuccess = false;
						}
						else
						{
							if(mDestinationFile != null)
								mDestinationFile.close();
							if(mSourceFile != null)
								mSourceFile.close();
						}
					}
				}
			} catch (FileNotFoundException e) {
				try {
					if(mSourceFile != null)
						mSourceFile.close();
					if(mDestinationFile != null)
						mDestinationFile.close();
					isSuccess = false;
				} catch (IOException e1) {
					e1.printStackTrace();
					e.printStackTrace();
				}
			} catch (IOException e2) {
				e2.printStackTrace();
				isSuccess = false;
			}
		}

		return isSuccess;
	}

	/**
	 * The back key is consumed and sent to returnFunction, so leaving this screen always passes
	 * through the empty-card check and sets the result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	returnFunction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
