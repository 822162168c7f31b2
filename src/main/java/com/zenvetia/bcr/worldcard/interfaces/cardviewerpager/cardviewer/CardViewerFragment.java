/*
 * Shows one stored card as a scrolling page: the card image and name header collapse into a
 * toolbar as the field list scrolls, and field rows can call, mail, map, browse, copy or be
 * promoted to the main field. onActivityCreated inflates the layout, initLayout places the views
 * for the current orientation, and a one-shot global layout listener then runs initView, which
 * sizes everything from the measured root width and builds the rows in createFieldListLayouts.
 * Background AsyncTasks load the card image, add or remove group 2, re-run recognition and, in
 * TRANSLATE mode, translate name, address and list-3 texts inside mCard before the list is
 * rebuilt. A top sheet offers edit, share, export, re-recognition, social search and delete.
 * Orientation is locked while layouts or tips are set up and unlocked afterwards.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.CategoryPickerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.activities.ShareActivity;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.interfaces.exchange.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.bcr.worldcard.utilities.WebDictUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Instances come from newInstance, which sets the card ID, query type and page position directly
 * on fields. The mIsEditable and mIsActionable flags it derives decide which buttons and listeners
 * the code below sets up.
 */
public class CardViewerFragment extends Fragment {

	private static final String TAG = "CardViewerFragment";

	/**
	 * Message.what that ExportAccountFragment sends to mExportHandler after a successful export;
	 * arg1 carries the new raw contact ID.
	 */
	public static final int EXPORT_SUCCESS = 89839;

	/**
	 * Digit multipliers that calcViewID uses to pack a list index, a field index, a data index and
	 * a flag into one view ID. Each lower slot must stay below 100, or it spills into the slot
	 * above it.
	 */
	private static final int INDEX_MULTIPLE_DATA_POSITION = 100;
	private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
	private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;

	/**
	 * Collapse ratio at which the turn-over button and the translation language bar hide: they
	 * show while mRatio is below 0.5.
	 */
	private static final float CARD_IMAGE_SWITCH_RATIO = 0.5f;
	/**
	 * Portrait card image height as a fraction of the display height; a 1920 px display gives
	 * 633.6, which initView casts to 633.
	 */
	private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;

	private Activity mActivity;

	private LayoutInflater mLayoutInflater;
	private FrameLayout mRootView;

	private FrameLayout mContainer;
	private LinearLayout mContainerCardImage;
	private LinearLayout mContainerToolBar;

	private FrameLayout mMask;

	private FrameLayout mToolBar;
	private FrameLayout mToolBarBackground;
	private RelativeLayout mToolBarButtons;
	private FrameLayout mProfileName;
	private View mToolbarShadow;
	public ScrollViewExt mScrollViewFieldList;
	private FrameLayout mGradientBackground;
	private FrameLayout mFrameLayoutCardImage;
	private ImageView mImageViewProfile;
	private LinearLayout mFrameName;
	private TextView mTextMainName;
	private TextView mTextMainPhoneticName;
	private LinearLayout mCardFieldListLayout;
	private ImageView mImageViewCardImage;

	// Card image manager
	private boolean mIsInitImage = false;
	/**
	 * Header collapse progress, from 0 for fully open to 1 for collapsed. The portrait scroll
	 * listener writes it, and onResume reads it to restore the turn-over and language bar
	 * visibility.
	 */
	private float mRatio = 0f;
	/**
	 * Bitmap decoded by LoadCardImageTask; each load replaces the reference and onDestroyView
	 * recycles it.
	 */
	private Bitmap mCardImageBitmap = null;

	private FrameLayout mButtonBack;
	private FrameLayout mButtonFavorites;
	private ImageView mImageViewFavorites;
	private FrameLayout mButtonDuplicatedFavorites;
	private ImageView mImageViewFavoritesDuplicate;
	private FrameLayout mButtonNote;
	private FrameLayout mButtonOther;
	private FrameLayout mButtonTurnOver;
	/**
	 * Side that refreshCardImage requests. The turn-over button toggles it, onResume forces it
	 * back to true when no readable rear image exists, and the image click listener uses it to
	 * choose POSITIVE or NEGATIVE.
	 */
	private boolean mIsFrontImage = true;

	// Tutorial manger
	private boolean mIsShowingTips = false;

	// GlobalLayout Listener
	private ViewTreeObserver.OnGlobalLayoutListener mConfigChangeLayoutListener = null;
	/**
	 * One-shot global layout listeners. Each removes itself on the first pass that has a measured
	 * root, so initView and refreshCardImage run once per inflate; onPause removes any that have
	 * not fired yet.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mActivityCreatedLayoutListener = null;
	private ViewTreeObserver.OnGlobalLayoutListener mResumeLayoutListener = null;

	// Top sheet
	private TopSheet mTopSheet;

	// Recognize language spinner
	private LinearLayout mLayoutLanguage;
	private Spinner mSrcLangSpinner;
	private Spinner mDestLangSpinner;
	/**
	 * Spinner positions kept across re-layouts. onCreate sets -1 in TRANSLATE mode and initView
	 * replaces -1 with a default, so a choice the user makes later survives a configuration
	 * change.
	 */
	private int mSrcLangPosition;
	private int mDestLangPosition;
	/**
	 * Source language code passed to TranslateTask; it stays "auto" until a source spinner item
	 * other than position 0 is picked.
	 */
	private String mSrcLang = "auto";

	// Screen and layout sizes
	private int DISPLAY_WIDTH;
	/**
	 * Filled by initView, and by showTips for the gesture tip. DISPLAY_WIDTH is the root view's
	 * width, not the display's, so it is 0 until the root has been laid out.
	 */
	private int DISPLAY_HEIGHT;
	private int STATUS_BAR_HEIGHT;
	private float CARD_IMAGE_WIDTH;
	private float CARD_IMAGE_HEIGHT;
	/**
	 * MIN is the fixed toolbar dimension. MAX is image height plus title in portrait and equals
	 * MIN in landscape, so the scroll collapse has room to move only in portrait.
	 */
	private float TOOLBAR_HEIGHT_MIN;
	private float TOOLBAR_HEIGHT_MAX;

	// Card data
	private String mCardID;
	private CardModel mCard;
	private int mPagePosition;
	/**
	 * One of the CardViewerActivity.QUERY_LIST_TYPE values; it decides the flags set in
	 * newInstance and whether translation runs.
	 */
	private int mType = 0;
	private boolean mIsEditable = false;
	private boolean mIsActionable = false;
	/**
	 * Kept so onConfigurationChanged can dismiss the re-recognition dialog before the layout is
	 * rebuilt.
	 */
	private AlertDialog mAlertDialogReReconizing;

	/**
	 * Maps the query type to the two capability flags: NORMAL enables both, TRANSLATE and
	 * READ_ONLY enable neither, and ACTION_ONLY enables only actions. Any other value leaves both
	 * at their default of false.
	 */
	public static synchronized CardViewerFragment newInstance(String aCardID, int aType, int aPagePosition) {
		CardViewerFragment aFragment = new CardViewerFragment();

		aFragment.mCardID = aCardID;
		aFragment.mType = aType;
		aFragment.mPagePosition = aPagePosition;

		switch (aFragment.mType) {
			case CardViewerActivity.QUERY_LIST_TYPE.NORMAL:
				aFragment.mIsEditable = true;
				aFragment.mIsActionable = true;
				break;
			case CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE:
			case CardViewerActivity.QUERY_LIST_TYPE.READ_ONLY:
				aFragment.mIsEditable = false;
				aFragment.mIsActionable = false;
				break;
			case CardViewerActivity.QUERY_LIST_TYPE.ACTION_ONLY:
				aFragment.mIsEditable = false;
				aFragment.mIsActionable = true;
				break;
		}

		return aFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Rebuilds the view tree for the new orientation inside the same root: the old children are
	 * dropped, fragment_cardviewer is inflated again and initLayout re-parents the views. Sizing
	 * waits for a layout pass because initView reads the root width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Dismiss dialog
		if (mAlertDialogReReconizing != null && mAlertDialogReReconizing.isShowing()) {
			mAlertDialogReReconizing.dismiss();
		}

		// Orientation is held while the new layout is built; initView unlocks it at its end unless
		// tips are showing.
		lockOrientation();

		// Remove old layouts!!
		if (mRootView != null) {
			mRootView.removeAllViews();
		}

		// The new layout is inflated without a parent and added to the existing mRootView, so the
		// fragment's root view object stays the same across rotations.
		if (mLayoutInflater != null) {
			View aView = mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(aView);
		}

		initLayout();

		mConfigChangeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Width is checked as well because initView derives CARD_IMAGE_WIDTH from
				// mRootView.getWidth(). Removing the listener first keeps layout changes made by
				// initView from running it a second time.
				if ((mRootView.getHeight() > 0) && (mRootView.getWidth() > 0)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mConfigChangeLayoutListener);
					} else {
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mConfigChangeLayoutListener);
					}

					initView();
					refreshCardImage();
				}
			}
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mConfigChangeLayoutListener);

		// A top sheet built for the old orientation is replaced with 3 columns in portrait and 6
		// in landscape, so the six actions fill two rows or one.
		if (mTopSheet != null) {
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					mTopSheet.dismiss();
					createTopSheet(3);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					mTopSheet.dismiss();
					createTopSheet(6);
					break;
			}
		}
	}

	/**
	 * Every later method reads mActivity, so it must be set here before onCreate runs.
	 */
	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);

		mActivity = aActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsShowingTips = false;

		// The code below treats a null mCard, or one whose mID is not valid, as no card:
		// initLayout and initView show the mask and hide the card buttons.
		mCard = DBManager.mCard.queryCompletedCard(mActivity, mCardID);

		// In TRANSLATE mode each name field's mValue is seeded with the combined full name,
		// because createFieldListLayouts displays mValue instead of the name parts in that mode.
		// TranslateTask later overwrites it with the translation.
		if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
			mSrcLangPosition = -1;
			mDestLangPosition = -1;

			// Combine full name into the field value
			if (mCard.mNormalizedFields.get(0).size() > 0) {
				for (CardFieldModel cardField : mCard.mNormalizedFields.get(0)) {
					cardField.mValue = CardModelManager.getCombinedFullName(mActivity, cardField.mData[1],
					                                                        cardField.mData[2],
					                                                        cardField.mData[3]);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView mPagePosition = " + mPagePosition + " this = " + this);
		mLayoutInflater = aInflater;

		// A bare FrameLayout is returned so the fragment has a root at once; onActivityCreated and
		// onConfigurationChanged fill it with the inflated layout.
		mRootView = new FrameLayout(mActivity);

		lockOrientation();

		// Translate the card automatically
		if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
			// Translation starts at once with "auto" as source and the device locale mapped for
			// Google as target; the task's onPostExecute rebuilds the field list with the results.
			String srcLang = mSrcLang;
			String destLang = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());

			new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{{srcLang, destLang}});
		}

		return mRootView;
	}

	/**
	 * Performs the first inflate. mIsInitImage then tells onResume to wait for a layout pass
	 * before loading the image, because LoadCardImageTask sizes the bitmap from CARD_IMAGE_WIDTH
	 * and CARD_IMAGE_HEIGHT, which initView computes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mLayoutInflater != null) {
			// Remove old layouts!!
			if (mRootView != null) {
				mRootView.removeAllViews();
			}

			View aView = mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(aView);
		}

		initLayout();

		mIsInitImage = true;

		mActivityCreatedLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if ((mRootView.getHeight() > 0) && (mRootView.getWidth() > 0)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mActivityCreatedLayoutListener);
					} else {
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mActivityCreatedLayoutListener);
					}

					initView();
					refreshCardImage();
				}
			}
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mActivityCreatedLayoutListener);
	}

	/**
	 * Builds a list of first-run tips and plays them through TipsManager. The showing flag lives
	 * on MainActivity when hosted there and on this fragment otherwise; it blocks re-entry and
	 * decides whether initView may unlock orientation. Tips run only for the NORMAL type, a valid
	 * card ID and the page equal to CardViewerActivity.mPagerPosition, so neighbouring pager pages
	 * stay quiet.
	 */
	public void showTips() {
		if (!((mActivity instanceof MainActivity) ? ((MainActivity) mActivity).mIsShowingTips : mIsShowingTips)) {
			if (mType == CardViewerActivity.QUERY_LIST_TYPE.NORMAL && mPagePosition == CardViewerActivity.mPagerPosition &&
			    StringUtil.isValid(mCardID)) {
				final ArrayList<String> TipsTitleArray = new ArrayList<>();
				final ArrayList<String> TipsMessageArray = new ArrayList<>();
				final ArrayList<Integer> TipsViewIDArray = new ArrayList<>();

				// The first two tip groups clear their preference as soon as the group is
				// considered, even when the target view is hidden at that moment; the long-press
				// group clears its preference only when its tip is added.
				if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewer(mActivity)) {
					// Click card image
					final ImageView aImageViewCardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);
					if (aImageViewCardImage != null && aImageViewCardImage.getVisibility() != View.GONE) {
						TipsTitleArray.add(getString(R.string.Tip_title_cardviewer_clickCardImage));
						TipsMessageArray.add(getString(R.string.Tip_content_cardviewer_clickCardImage));
						TipsViewIDArray.add(aImageViewCardImage.getId());
					}

					if (mActivity instanceof CardViewerActivity) {
						final Drawable aDrawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);

						if (aDrawable != null) {
							TipsTitleArray.add(getString(R.string.Tip_title_cardviewer_sliding_gesture));
							TipsMessageArray.add(getString(R.string.Tip_content_cardviewer_sliding_gesture));
							// -1 marks a tip with no view target; the playback loop recognises the
							// sliding-gesture tip by its title and builds a centred target for it.
							TipsViewIDArray.add(-1);
						}
					}

					AppPreferenceManager.getInstance().setIsFirstOpenCardViewer(mActivity, false);
				}

				// The turn-over tip requires both front and rear image files, the same condition
				// under which the turn-over button can be visible.
				if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithTurnOverButton(mActivity) &&
				    FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, true)) &&
				    FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, false))) {
					// Click turn over image button
					mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
					if (mButtonTurnOver != null && mButtonTurnOver.getVisibility() != View.GONE) {
						TipsTitleArray.add(getString(R.string.Tip_title_cardviewer_turnover_image));
						TipsMessageArray.add(getString(R.string.Tip_content_cardviewer_turnover_image));
						TipsViewIDArray.add(R.id.frameLayout_TurnOverButton);
					}

					AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithTurnOverButton(mActivity, false);
				}

				// Long-press tip target: the second entry (index 1) of field list 0 when that list
				// holds two or more fields, else of list 1. calcViewID(0,1,0,true) is 10001 and
				// calcViewID(1,1,0,true) is 1010001, the same IDs that createFieldListLayouts
				// gives those rows.
				int aFieldViewIDForLongClickTips = -1;

				if (mCard != null && mCard.mNormalizedFields != null) {
					if (mCard.mNormalizedFields.get(0).size() >= 2) {
						aFieldViewIDForLongClickTips = calcViewID(0, 1,
						                                          0, true);
					} else if (mCard.mNormalizedFields.get(1).size() >= 2) {
						aFieldViewIDForLongClickTips = calcViewID(1, 1,
						                                          0, true);
					}
				}

				if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithLongClickItem(mActivity) &&
				    aFieldViewIDForLongClickTips != -1) {
					TipsTitleArray.add(getString(R.string.Tip_title_cardviewer_long_click_item));
					TipsMessageArray.add(getString(R.string.Tip_content_cardviewer_long_click_item));
					TipsViewIDArray.add(aFieldViewIDForLongClickTips);

					AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithLongClickItem(mActivity, false);
				}

				// Orientation stays locked while tips play; the TipsManager handler unlocks it and
				// clears the showing flag when it reports back.
				if (TipsTitleArray.size() > 0) {
					if (mActivity instanceof MainActivity) {
						((MainActivity) mActivity).mIsShowingTips = true;
					} else {
						mIsShowingTips = true;
					}

					lockOrientation();

					// Playback is posted 50 ms later on a Handler bound to the calling thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							TipsManager mTipsManager = new TipsManager(new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Any message from TipsManager, whatever its what value, ends
									// the tip session: orientation is unlocked and the showing
									// flag is cleared.
									switch (msg.what) {
										case R.id.click_tips:
											break;
									}

									unlockOrientation();

									if (mActivity instanceof MainActivity) {
										((MainActivity) mActivity).mIsShowingTips = false;
									} else {
										mIsShowingTips = false;
									}

									super.handleMessage(msg);
								}
							});

							for (int i = 0; i < TipsTitleArray.size(); i++) {
								TipsWindow mTipsWindow = new TipsWindow(mActivity);
								mTipsWindow.setTitle(TipsTitleArray.get(i));
								mTipsWindow.setDescription(TipsMessageArray.get(i));

								// The gesture tip is matched by comparing its title with the
								// localised string, so that title must stay distinct from the
								// other tip titles.
								if (TipsTitleArray.get(i).equals(getString(R.string.Tip_title_cardviewer_sliding_gesture))) {
									// Get icon size
									final Drawable aDrawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);

									// Get screen size
									DISPLAY_WIDTH = mRootView.getWidth();
									DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;

									final int aIconWidth = aDrawable.getIntrinsicWidth();
									final int aIconHeight = aDrawable.getIntrinsicHeight();
									// Centres a rectangle of the icon's intrinsic size on the
									// screen. With a 1080 px wide root, a 1920 px display height
									// and a 200x200 icon, it spans 440..640 horizontally and
									// 860..1060 vertically.
									final int aIconLeft = (DISPLAY_WIDTH / 2) - (aIconWidth / 2);
									final int aIconTop = (DISPLAY_HEIGHT / 2) - (aIconHeight / 2);

									Target target = new Target() {
										@Override
										public Point getPoint() {
											return new Point(DISPLAY_WIDTH / 2, DISPLAY_HEIGHT / 2);
										}

										@Override
										public Rect getRect() {
											return new Rect(aIconLeft, aIconTop, aIconLeft + aIconWidth, aIconTop + aIconHeight);
										}

										@Override
										public int getWidth() {
											return aIconWidth;
										}

										@Override
										public int getHeight() {
											return aIconHeight;
										}

										@Override
										public void refreshTarget() {
										}
									};
									mTipsWindow.setMainTarget(target);
									// The target itself is not highlighted; the gesture icon is
									// given to setTranslateAnimation with this target as both
									// start and end.
									mTipsWindow.setMainTargetVisible(false);
									mTipsWindow.setTranslateAnimation(ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture), target, target, -1, 1000);
								} else {
									// View-based tips look up their view by ID inside this
									// fragment's view. Long-press tips use a rounded-rectangle
									// focus and the others use a circle.
									mTipsWindow.setMainTarget(new ViewTarget(TipsViewIDArray.get(i), mActivity, getView()));
									mTipsWindow.setMainTargetVisible(true);
									mTipsWindow.setButtonDismiss(true);

									if (TipsTitleArray.get(i).equals(getString(R.string.Tip_title_cardviewer_long_click_item))) {
										mTipsWindow.setDrawType(FocusRegionType.ROUND_RECT);
									} else {
										mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
									}
								}
								mTipsManager.add(mTipsWindow);
							}

							mTipsManager.play();
						}
					}, 50);
				} else {
					// Nothing to show: any orientation lock left from layout setup is released and
					// the flag is cleared.
					unlockOrientation();

					if (mActivity instanceof MainActivity) {
						((MainActivity) mActivity).mIsShowingTips = false;
					} else {
						mIsShowingTips = false;
					}
				}
			} else {
				unlockOrientation();

				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).mIsShowingTips = false;
				} else {
					mIsShowingTips = false;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent data) {
		super.onActivityResult(aRequestCode, aResultCode, data);
	}

	/**
	 * The first resume after onActivityCreated waits for a laid-out root before loading the image
	 * and showing tips; later resumes do both at once. Turn-over and language bar visibility are
	 * then re-derived from mRatio, because both depend on how far the header is collapsed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mIsInitImage) {
			// Guarded so that repeated resumes before the first layout do not stack listeners.
			if (mResumeLayoutListener == null) {
				mResumeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mRootView.getHeight() > 0) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mResumeLayoutListener);
							} else {
								mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mResumeLayoutListener);
							}

							// mIsInitImage is cleared only after this first load, so later resumes
							// take the direct path below.
							refreshCardImage();
							mIsInitImage = false;

							// Tips are started here only outside MainActivity and only for NORMAL
							// cards; showTips is public so other callers can start it.
							if (mType == CardViewerActivity.QUERY_LIST_TYPE.NORMAL && !(mActivity instanceof MainActivity)) {
								showTips();
							}
						}
					}
				};
				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mResumeLayoutListener);
			}
		} else {
			refreshCardImage();

			if (mType == CardViewerActivity.QUERY_LIST_TYPE.NORMAL && !(mActivity instanceof MainActivity)) {
				showTips();
			}
		}

		// With a readable rear image the button follows the collapse ratio: mRatio 0.3 shows it
		// and 0.7 hides it.
		if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
			mButtonTurnOver.setVisibility(((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE));
		} else {
			// Without a rear image always show the front side
			mIsFrontImage = true;

			if (mButtonTurnOver != null) {
				mButtonTurnOver.setVisibility(View.GONE);
			}
		}

		if (mLayoutLanguage != null && mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
			mLayoutLanguage.setVisibility(((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE));
		}
	}

	/**
	 * Removes all three one-shot listeners so none of them fires after the fragment is paused.
	 */
	@Override
	public void onPause() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mConfigChangeLayoutListener);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mActivityCreatedLayoutListener);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mResumeLayoutListener);
		} else {
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mConfigChangeLayoutListener);
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mActivityCreatedLayoutListener);
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mResumeLayoutListener);
		}

		super.onPause();
	}

	/**
	 * Recycles the bitmap and clears both image views so neither view keeps a reference to the
	 * recycled bitmap.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mCardImageBitmap != null && !mCardImageBitmap.isRecycled()) {
			mCardImageBitmap.recycle();
			mCardImageBitmap = null;
		}

		if (mImageViewProfile != null) {
			mImageViewProfile.setImageBitmap(null);
		}

		if (mImageViewCardImage != null) {
			mImageViewCardImage.setImageBitmap(null);
		}
	}

	/**
	 * Looks up the platform status_bar_height dimension by name. It returns 0 when the resource is
	 * missing, and the landscape image height and fill-height maths then ignore the bar.
	 */
	public int getStatusBarHeight() {
		int aResult = 0;

		int aResourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (aResourceId > 0) {
			aResult = mActivity.getResources().getDimensionPixelSize(aResourceId);
		}

		return aResult;
	}

	/**
	 * Finds the views in the freshly inflated layout, sets button visibility from the capability
	 * flags, then re-parents the main blocks for the current orientation. It must run after every
	 * inflate because onConfigurationChanged discards the old views. It reads mCard but no sizes,
	 * so it can run before layout.
	 */
	public void initLayout() {
		if (mRootView != null) {
			mContainer = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Container);
			mContainerCardImage = (LinearLayout) mRootView.findViewById(R.id.container_CardImage);
			mScrollViewFieldList = (ScrollViewExt) mRootView.findViewById(R.id.scrollView_FieldList);
			mContainerToolBar = (LinearLayout) mRootView.findViewById(R.id.container_ToolBar);

			mMask = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Mask);

			if (mMask != null) {
				// The mask covers the page when mCard is null or its mID is not valid.
				if (mCard == null || !StringUtil.isValid(mCard.mID)) {
					mMask.setVisibility(View.VISIBLE);
				} else {
					mMask.setVisibility(View.GONE);
				}
			}

			mToolBar = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBar);
			mToolBarBackground = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBarBackground);
			mToolBarButtons = (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBarButtons);

			mProfileName = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ProfileName);
			mToolbarShadow = mRootView.findViewById(R.id.view_ToolbarShadow);
			mGradientBackground = (FrameLayout) mRootView.findViewById(R.id.background_Gradient);
			mFrameLayoutCardImage = (FrameLayout) mRootView.findViewById(R.id.frameLayout_CardImage);
			mImageViewProfile = (ImageView) mRootView.findViewById(R.id.imageView_Profile);
			mFrameName = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Name);
			mTextMainName = (TextView) mRootView.findViewById(R.id.textView_Name);
			mTextMainPhoneticName = (TextView) mRootView.findViewById(R.id.textView_PhoneticName);
			mCardFieldListLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout_FieldList);

			mButtonBack = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);

			// The back button finishes the host activity, so it shows only under
			// CardViewerActivity; INVISIBLE keeps its slot in the toolbar row.
			if (mActivity instanceof CardViewerActivity && mCard != null) {
				mButtonBack.setVisibility(View.VISIBLE);
			} else {
				mButtonBack.setVisibility(View.INVISIBLE);
			}

			mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
			mButtonFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);

			// The favourite toggle appears for NORMAL and ACTION_ONLY. The duplicate set up below
			// is a display-only copy, used when neither flag is set.
			if ((mIsEditable || mIsActionable) && mCard != null) {
				mButtonFavorites.setVisibility(View.VISIBLE);
			} else {
				mButtonFavorites.setVisibility(View.GONE);
			}

			mImageViewFavoritesDuplicate = (ImageView) mRootView.findViewById(R.id.imageView_duplicated_FavoritesButton);
			mButtonDuplicatedFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_duplicated_FavoritesButton);

			if (!mIsEditable && !mIsActionable && (mCard != null)) {
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);
			} else {
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			}

			mButtonNote = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);

			if (mIsEditable && mCard != null) {
				mButtonNote.setVisibility(View.VISIBLE);
			} else {
				mButtonNote.setVisibility(View.GONE);
			}

			mButtonOther = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);

			if (mIsEditable && mCard != null) {
				mButtonOther.setVisibility(View.VISIBLE);
			} else {
				mButtonOther.setVisibility(View.GONE);
			}

			mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
			mLayoutLanguage = (LinearLayout) mRootView.findViewById(R.id.frameLayout_LangSpinner);
			mSrcLangSpinner = (Spinner) mRootView.findViewById(R.id.src_lang_spinner);
			mDestLangSpinner = (Spinner) mRootView.findViewById(R.id.dest_lang_spinner);

			// The language bar and both spinners exist only in TRANSLATE mode.
			if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
				mLayoutLanguage.setVisibility(View.VISIBLE);
				mSrcLangSpinner.setVisibility(View.VISIBLE);
				mDestLangSpinner.setVisibility(View.VISIBLE);
			} else {
				mLayoutLanguage.setVisibility(View.GONE);
				mSrcLangSpinner.setVisibility(View.GONE);
				mDestLangSpinner.setVisibility(View.GONE);
			}

			mImageViewCardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);

			// Reorder view
			// Remove old layouts!!
			mContainer.removeAllViews();
			mToolBar.removeAllViews();

			int aOrientation = mActivity.getResources().getConfiguration().orientation;
			switch (aOrientation) {
				// Portrait stacks the image, the list and the toolbar container in one
				// FrameLayout, with later children drawn on top, and keeps the name block and
				// turn-over button inside the toolbar.
				case Configuration.ORIENTATION_PORTRAIT:
					mContainer.addView(mContainerCardImage);
					mContainer.addView(mScrollViewFieldList);
					mContainer.addView(mContainerToolBar);

					mToolBar.addView(mToolBarBackground);
					mToolBar.addView(mToolBarButtons);
					mToolBar.addView(mProfileName);
					mToolBar.addView(mButtonTurnOver);
					break;
				// Landscape builds a vertical column with the toolbar container above a horizontal
				// row, where the image and the field list share the row's spare width 2:3. The
				// name block and turn-over button are left out of the toolbar;
				// createFieldListLayouts places them at the top of the list.
				case Configuration.ORIENTATION_LANDSCAPE:
					LinearLayout aFrame1 = new LinearLayout(mActivity);
					aFrame1.setOrientation(LinearLayout.VERTICAL);
					LinearLayout aFrame2 = new LinearLayout(mActivity);
					aFrame2.setOrientation(LinearLayout.HORIZONTAL);
					aFrame2.addView(mContainerCardImage);
					aFrame2.addView(mScrollViewFieldList);

					LinearLayout.LayoutParams aParams1 = (LinearLayout.LayoutParams) mContainerCardImage.getLayoutParams();
					aParams1.weight = 2.0f;
					mContainerCardImage.setLayoutParams(aParams1);

					LinearLayout.LayoutParams aParams2 = (LinearLayout.LayoutParams) mScrollViewFieldList.getLayoutParams();
					aParams2.weight = 3.0f;
					mScrollViewFieldList.setLayoutParams(aParams2);

					aFrame1.addView(mContainerToolBar);
					aFrame1.addView(aFrame2);

					mContainer.addView(aFrame1);

					mToolBar.addView(mToolBarBackground);
					mToolBar.addView(mToolBarButtons);
					break;
			}
		}
	}

	/**
	 * Sizes the header and image from the measured root width and display height, wires the
	 * buttons, builds the field list and, in TRANSLATE mode, sets up the two language spinners.
	 * Callers run it from a global layout listener because DISPLAY_WIDTH comes from
	 * mRootView.getWidth(). It ends by unlocking orientation unless tips are showing.
	 */
	public void initView() {
		if (mRootView != null) {
			int aOrientation = mActivity.getResources().getConfiguration().orientation;

			if (aOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mGradientBackground.setVisibility(View.VISIBLE);
			} else {
				mGradientBackground.setVisibility(View.INVISIBLE);
			}

			if (mMask != null) {
				if (mCard == null || !StringUtil.isValid(mCard.mID)) {
					mMask.setVisibility(View.VISIBLE);

					// The early return below skips the unlock at the end of the method, so the
					// no-card case repeats that unlock here.
					if (mActivity instanceof MainActivity) {
						if (!((MainActivity) mActivity).mIsShowingTips) {
							unlockOrientation();
						}
					} else {
						if (!mIsShowingTips) {
							unlockOrientation();
						}
					}

					return;
				} else {
					mMask.setVisibility(View.GONE);

					// In landscape the card image itself opens the full-screen viewer. In portrait
					// the same listener goes on the toolbar further down, whose height there spans
					// the image plus title.
					if (mIsEditable && StringUtil.isValid(mCardID) && aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						mImageViewCardImage.setOnClickListener(mImageClickListener);
					}
				}
			}

			// Get screen info
			DISPLAY_WIDTH = mRootView.getWidth();
			DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;

			STATUS_BAR_HEIGHT = getStatusBarHeight();

			TOOLBAR_HEIGHT_MIN = mActivity.getResources().getDimension(R.dimen.height_toolbar);

			// Portrait uses the full root width and 33% of the display height. Landscape uses half
			// the width, by integer division (1081 gives 540), and the display height minus
			// toolbar and status bar.
			if (aOrientation == Configuration.ORIENTATION_PORTRAIT) {
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT * CARD_IMAGE_HEIGHT_RATIO;
			} else {
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH / 2;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT - TOOLBAR_HEIGHT_MIN - STATUS_BAR_HEIGHT;
			}

			mImageViewCardImage.getLayoutParams().height = (int) CARD_IMAGE_HEIGHT;
			mImageViewCardImage.requestLayout();

			final float PROFILE_WIDTH;
			final float PROFILE_HEIGHT;
			final float TITLE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_title);

			if (aOrientation == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait TOOLBAR_HEIGHT_MAX covers image plus title, so the toolbar starts
				// expanded over the image and shrinks while scrolling; in landscape it stays at
				// the minimum.
				TOOLBAR_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT;
			} else {
				TOOLBAR_HEIGHT_MAX = TOOLBAR_HEIGHT_MIN;
			}

			mToolBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;

			if (mIsEditable && StringUtil.isValid(mCardID) && aOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mToolBar.setOnClickListener(mImageClickListener);
			}

			mToolBar.requestLayout();

			// The toolbar background starts transparent in portrait and the scroll listener fades
			// it in; landscape shows it opaque, with its shadow, from the start.
			if (aOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mToolBarBackground.setAlpha(0.0f);
			} else {
				mToolBarBackground.setAlpha(1.0f);
			}

			mToolBarBackground.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
			mToolBarBackground.requestLayout();

			if (aOrientation == Configuration.ORIENTATION_PORTRAIT) {
				mToolbarShadow.setVisibility(View.INVISIBLE);
			} else {
				mToolbarShadow.setVisibility(View.VISIBLE);
			}

			// createFieldListLayouts adds mFrameLayoutCardImage as the first list row in portrait,
			// so giving it the expanded toolbar height reserves space for the header above the
			// first field.
			mFrameLayoutCardImage.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;

			PROFILE_WIDTH = mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile);
			PROFILE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile);

			// The profile image is decoded at the profile dimension size; when none is returned,
			// the placeholder drawable is used.
			Bitmap bm = ImageManager.loadProfileImageForLayout(mCardID, (int) mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile), (int) mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile));
			if (bm == null) {
				mImageViewProfile.setImageResource(R.drawable.ic_no_profile_viewer);
			} else {
				mImageViewProfile.setImageBitmap(bm);
			}

			// The name width shrinks from NAME_WIDTH_MAX (image width minus the profile area and 8
			// dp) at ratio 0 to NAME_WIDTH_MIN (image width minus four toolbar button areas) at
			// ratio 1.
			final float NAME_WIDTH_MAX = CARD_IMAGE_WIDTH - mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area) - ImageManager.convertDpToPixel(8f, mActivity);
			final float NAME_WIDTH_MIN = CARD_IMAGE_WIDTH - mActivity.getResources().getDimension(R.dimen.width_toolbar_button_area) * 4;
			mFrameName.getLayoutParams().width = (int) NAME_WIDTH_MAX;
			ViewGroup.MarginLayoutParams aMarginTextName = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
			aMarginTextName.setMargins((int) mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area), 0, 0, 0);
			mFrameName.setLayoutParams(aMarginTextName);

			// Long-press on the name copies the main and phonetic names joined by a line
			// separator, or only the phonetic name when the main one is empty. The clip label is
			// the type string of field type 1.
			if ((mIsEditable || mIsActionable) && mCard != null) {
				mFrameName.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View aView) {
						LinearLayout aLinearLayoutFrameName = (LinearLayout) aView;
						View aViewTextName = aLinearLayoutFrameName.getChildAt(0);
						View aViewTextPhoneticName = aLinearLayoutFrameName.getChildAt(1);
						String aText = ((TextView) aViewTextName).getText().toString();
						if (StringUtil.isValid(aText)) {
							aText += System.getProperty("line.separator");
						}
						aText += ((TextView) aViewTextPhoneticName).getText().toString();

						ClipboardManager aClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
						ClipData aClip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, 1), aText);
						aClipboard.setPrimaryClip(aClip);

						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();

						return true;
					}
				});
			}

			// Both names start at size 20; the scroll listener scales the phonetic name down with
			// the ratio.
			mTextMainName.setTextSize(20f);
			mTextMainPhoneticName.setTextSize(20f);

			mFrameName.setVisibility(View.VISIBLE);

			// The header travels from its expanded height (image plus title) down to the toolbar
			// minimum, and this span turns a scroll offset into mRatio.
			final float ANIMATION_HEIGHT_MAX = (CARD_IMAGE_HEIGHT + TITLE_HEIGHT) - TOOLBAR_HEIGHT_MIN;    // The longest move
			final float ANIMATION_HEIGHT_MIN = 0;    // The shortest move

			// The list returns to the top because the header state below is derived only from the
			// scroll position.
			mScrollViewFieldList.smoothScrollTo(0, 0);
			mScrollViewFieldList.setHorizontalScrollBarEnabled(false);
			mScrollViewFieldList.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
				@Override
				public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
					// Collapse effects apply only in portrait. aOrientation is captured when
					// initView runs, and initView runs again after every orientation change.
					if (aOrientation == Configuration.ORIENTATION_PORTRAIT) {
						ViewGroup.MarginLayoutParams aMarginImageView = (ViewGroup.MarginLayoutParams) mImageViewCardImage.getLayoutParams();
						// Parallax: the image moves up by 30% of the scroll offset, so y=300 gives
						// a top margin of -90.
						aMarginImageView.setMargins(0, (int) ((float) -y * 0.3), 0, 0);
						mImageViewCardImage.setLayoutParams(aMarginImageView);

						// The toolbar and its background shrink by one pixel per scrolled pixel
						// but not below the minimum. With MAX 700 and MIN 150, y=300 gives 400 and
						// y=600 gives 150.
						mToolBar.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - (float) y);
						mToolBarBackground.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - (float) y);

						// Scroll offset over travel, capped at 1 by min(). With a 600 px travel,
						// y=300 gives 0.5: the background is half opaque, the profile image half
						// size and the phonetic text size 10.
						mRatio = (Math.min(ANIMATION_HEIGHT_MAX + ANIMATION_HEIGHT_MIN, y) - ANIMATION_HEIGHT_MIN) / (ANIMATION_HEIGHT_MAX - ANIMATION_HEIGHT_MIN);
						mToolBarBackground.setAlpha(mRatio);
						// The shadow appears only once the background is fully opaque, that is,
						// once y reaches the full travel.
						mToolbarShadow.setVisibility((mToolBarBackground.getAlpha() == 1.0f) ? View.VISIBLE : View.INVISIBLE);

						mTextMainPhoneticName.setTextSize((1.0f - mRatio) * 20f);
						mImageViewProfile.getLayoutParams().width = (int) (PROFILE_WIDTH * (1.0f - mRatio));
						mImageViewProfile.getLayoutParams().height = (int) (PROFILE_HEIGHT * (1.0f - mRatio));
						mImageViewProfile.requestLayout();

						if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
							mButtonTurnOver.setVisibility(((mRatio < CARD_IMAGE_SWITCH_RATIO) ? View.VISIBLE : View.GONE));
						}

						if (mLayoutLanguage != null && mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
							mLayoutLanguage.setVisibility(mRatio < CARD_IMAGE_SWITCH_RATIO ? View.VISIBLE : View.GONE);
						}

						// The name width follows the ratio, so at 0.5 it is the midpoint between
						// NAME_WIDTH_MAX and NAME_WIDTH_MIN.
						mFrameName.getLayoutParams().width = (int) (NAME_WIDTH_MAX - ((NAME_WIDTH_MAX - NAME_WIDTH_MIN) * mRatio));

						ViewGroup.MarginLayoutParams aMarginTextName = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
						// The left margin is the shrunken profile width plus 16 dp on each side
						// but never below 48 dp, so the name slides left as the profile image
						// shrinks.
						aMarginTextName.setMargins((int) Math.max(ImageManager.convertDpToPixel(48f, mActivity), mImageViewProfile.getLayoutParams().width + ImageManager.convertDpToPixel(16f, mActivity) * 2f), 0, 0, 0);
						mFrameName.setLayoutParams(aMarginTextName);
					}
				}
			});

			// Refresh Main Fields Layouts by mCard
			createFieldListLayouts();

			if (mActivity instanceof CardViewerActivity && mCard != null) {
				mButtonBack.setVisibility(View.VISIBLE);
			} else {
				mButtonBack.setVisibility(View.INVISIBLE);
			}

			// Back returns RESULT_OK and finishes the host activity; the button is visible only in
			// CardViewerActivity.
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.setResult(Activity.RESULT_OK);

					mActivity.finish();
				}
			});

			if ((mIsEditable || mIsActionable) && mCard != null) {
				mButtonFavorites.setVisibility(View.VISIBLE);

				// In ACTION_ONLY mode the note and more buttons are hidden, so the favourite
				// button is pinned to the end of the toolbar row.
				if (!mIsEditable && mIsActionable) {
					RelativeLayout.LayoutParams aParams = (RelativeLayout.LayoutParams) mButtonFavorites.getLayoutParams();
					aParams.addRule(RelativeLayout.ALIGN_PARENT_END);
					mButtonFavorites.setLayoutParams(aParams);
				}
			} else {
				mButtonFavorites.setVisibility(View.GONE);
			}

			mButtonFavorites.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View aView) {
					// Each click re-checks that the card still exists. The task receives the
					// current favourite state, which decides whether it removes or adds the group.
					if (DBManager.mCard.queryCardExist(mCardID, 1)) {
						new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CardModelManager.isFavorite(mCard.mGroups));
					} else {
						Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					}
				}
			});

			if ((!mIsEditable && !mIsActionable) && (mCard != null)) {
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);
			} else {
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			}

			// The duplicate favourite icon only reflects the state and never toggles it.
			mButtonDuplicatedFavorites.setClickable(false);

			refreshFavoritesTag();

			if (mIsEditable && mCard != null) {
				mButtonNote.setVisibility(View.VISIBLE);
				mButtonNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View aView) {
						// NoteActivity is started in IO_DATABASE_DIRECTLY mode for this card ID,
						// and the result goes to the host activity.
						if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							Intent aNoteIntent = new Intent(mActivity, NoteActivity.class);
							aNoteIntent.putExtra("edit_mode", NoteActivity.EDIT_MODE.IO_DATABASE_DIRECTLY);
							aNoteIntent.putExtra("card_id", mCardID);
							mActivity.startActivityForResult(aNoteIntent, NoteActivity.REQUEST_CODE_NOTE);
						} else {
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {
				mButtonNote.setVisibility(View.GONE);
			}

			// Creates the top sheet with the column count for the current orientation;
			// onConfigurationChanged replaces it after rotation.
			switch (aOrientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					createTopSheet(3);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					createTopSheet(6);
					break;
			}

			if (mIsEditable && mCard != null) {
				mButtonOther.setVisibility(View.VISIBLE);
				mButtonOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View aView) {
						// The top sheet opens anchored to the toolbar.
						mTopSheet.show(mToolBar, 0);
					}
				});
			} else {
				mButtonOther.setVisibility(View.GONE);
			}

			// Shows the turn-over button when a readable rear image exists; otherwise the
			// visibility set earlier stays as it is.
			if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
				mButtonTurnOver.setVisibility(View.VISIBLE);
			}

			mButtonTurnOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A tap flips mIsFrontImage and reloads the image; if the card no longer
					// exists, the button is hidden instead.
					if (DBManager.mCard.queryCardExist(mCardID, 1)) {
						mIsFrontImage = !mIsFrontImage;
						refreshCardImage();
					} else {
						mButtonTurnOver.setVisibility(View.INVISIBLE);
					}
				}
			});

			// TRANSLATE mode hides all four card buttons after the generic setup above.
			if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
				mButtonFavorites.setVisibility(View.GONE);
				mButtonOther.setVisibility(View.GONE);
				mButtonNote.setVisibility(View.GONE);
			}

			if (mLayoutLanguage != null) {
				if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
					mLayoutLanguage.setVisibility(View.VISIBLE);
					// Source choices are the recognition languages of the app version with an auto
					// entry at position 0.
					ArrayList<Byte> aLangIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
					ArrayList<Integer> aLangResIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(aLangIDs);
					final ArrayList<String> aLangText = new ArrayList<>();

					for (Integer aLangResID : aLangResIDs) {
						aLangText.add(mActivity.getResources().getString(aLangResID));
					}

					// Because auto is inserted at 0 here, the source listener prepends -1 to its
					// ID list so that positions in both lists line up.
					aLangText.add(0, mActivity.getResources().getString(R.string.Com_translate_lang_auto));

					// The -1 set in onCreate becomes position 0, the auto entry.
					if (mSrcLangPosition == -1) {
						mSrcLangPosition = 0;
					}

					ArrayAdapter<String> aLanguageArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.item_spinner_translation_lang, aLangText);
					mSrcLangSpinner.setAdapter(aLanguageArrayAdapter);
					mSrcLangSpinner.setSelection(mSrcLangPosition);

					final ArrayList<String> aDestLangIDs = new ArrayList<>();

					// The listener is registered in a posted runnable, after setSelection. Every
					// selection it receives starts a new TranslateTask from the chosen source
					// toward the chosen target language.
					mSrcLangSpinner.post(new Runnable() {
						public void run() {
							// The selected view is restyled to white text on a transparent
							// background, here and again on every selection.
							TextView spinnerText = (TextView) mSrcLangSpinner.getChildAt(0);
							if (spinnerText != null) {
								spinnerText.setBackgroundColor(Color.TRANSPARENT);
								spinnerText.setTextColor(Color.WHITE);
							}

							mSrcLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aRowID) {
									// Stored so that a rebuild after rotation selects the same
									// source position.
									mSrcLangPosition = aPosition;

									aParent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
									((TextView) aParent.getChildAt(0)).setTextColor(Color.WHITE);

									boolean isGoogle = true;
									// Baidu lookups are used only when the device locale is
									// Chinese (China). Otherwise Google is used.
									if (isSimplifiedChineseLocale()) {
										isGoogle = false;
									}

									ArrayList<Byte> aLangIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
									// Position p maps to index p of the kernel ID list once -1 is
									// prepended: p=0 gives -1, meaning auto, and p=2 gives the
									// second kernel ID.
									aLangIDs.add(0, (byte) -1);
									Byte aLangID = aLangIDs.get(aPosition);

									// A kernel ID becomes a language code through the Google or
									// Baidu table, depending on the locale check above.
									if (aLangID == (byte) -1) {
										mSrcLang = "auto";
									} else {
										if (isGoogle) {
											mSrcLang = WebDictUtil.queryLangByGoogle(aLangID);
										} else {
											mSrcLang = WebDictUtil.queryLangByBaidu(aLangID);
										}
									}

									String srcLang = mSrcLang;
									// The target comes from aDestLangIDs, which is filled later in
									// this same initView call and so is complete before any
									// selection reaches this listener.
									String destLang = aDestLangIDs.get(mDestLangPosition);
									new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{{srcLang, destLang}});
								}

								@Override
								public void onNothingSelected(AdapterView<?> aParent) {
								}
							});
						}
					});

					boolean isGoogle = true;
					if (isSimplifiedChineseLocale()) {
						isGoogle = false;
					}

					// Target choices are English first, then the device language when it maps to a
					// code other than "en" and has a resource string, so a non-English locale with
					// a known resource gives two entries.
					final ArrayList<String> aDestLangText = new ArrayList<>();

					// Always have English
					aDestLangIDs.add("en");
					aDestLangText.add(mActivity.getResources().getString(R.string.Lang_EN));

					String aAppLangID = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());
					if (!(aAppLangID.equalsIgnoreCase("en"))) {
						int aAppLangResourceID;

						if (isGoogle) {
							aAppLangResourceID = WebDictUtil.queryLangResourceIDByGoogle(aAppLangID);
						} else {
							aAppLangResourceID = WebDictUtil.queryLangResourceIDByBaidu(aAppLangID);
						}

						// A resource ID of 0 or less leaves the device language out of the list.
						if (aAppLangResourceID > 0) {
							String aAppLangString = mActivity.getResources().getString(aAppLangResourceID);
							if (aAppLangString != null && aAppLangString.length() > 0) {
								aDestLangText.add(aAppLangString);
								aDestLangIDs.add(aAppLangID);
							}
						}
					}

					// The default target is the last entry: the device language when it was added,
					// otherwise English at index 0.
					if (mDestLangPosition == -1) {
						mDestLangPosition = aDestLangText.size() - 1;
					}

					ArrayAdapter<String> aDestLanguageArrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.item_spinner_translation_lang, aDestLangText);
					mDestLangSpinner.setAdapter(aDestLanguageArrayAdapter);
					// The destination listener is registered in a posted runnable after
					// setSelection, as for the source spinner.
					mDestLangSpinner.setSelection(mDestLangPosition);

					mDestLangSpinner.post(new Runnable() {
						public void run() {
							TextView spinnerText = (TextView) mDestLangSpinner.getChildAt(0);
							if (spinnerText != null) {
								spinnerText.setBackgroundColor(Color.TRANSPARENT);
								spinnerText.setTextColor(Color.WHITE);
							}

							mDestLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aRowID) {
									mDestLangPosition = aPosition;

									aParent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
									((TextView) aParent.getChildAt(0)).setTextColor(Color.WHITE);

									boolean isGoogle = true;
									if (isSimplifiedChineseLocale()) {
										isGoogle = false;
									}

									// Each target change starts a new TranslateTask using the
									// current mSrcLang.
									String destLang = aDestLangIDs.get(aPosition);

									String srcLang = mSrcLang;

									new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{{srcLang, destLang}});
								}

								@Override
								public void onNothingSelected(AdapterView<?> aParent) {
								}
							});
						}
					});
				} else {
					mLayoutLanguage.setVisibility(View.GONE);
				}
			}
		}

		// Releases orientation after setup unless a tip session is running; its handler unlocks
		// later.
		if (mActivity instanceof MainActivity) {
			if (!((MainActivity) mActivity).mIsShowingTips) {
				unlockOrientation();
			}
		} else {
			if (!mIsShowingTips) {
				unlockOrientation();
			}
		}
	}


	/**
	 * Builds the action sheet. Item positions 0 to 5 follow the order of the icon and label
	 * arrays: edit, share, save to contacts, recognize, social search, delete. Positions 0 to 2
	 * check that the card still exists and otherwise show the deleted toast, position 3 checks for
	 * a readable front image, and positions 4 and 5 act without a check.
	 */
	private void createTopSheet(final int aNumColumns) {
		// Create top sheet
		mTopSheet = new TopSheet(mActivity, mLayoutInflater,
		                         new int[]{R.drawable.selector_sheet_item_edit, R.drawable.selector_sheet_item_share, R
				                         .drawable.selector_sheet_item_save_sys_contacts, R.drawable.selector_sheet_item_recognize, R.drawable
				                         .selector_sheet_item_search_social, R.drawable.selector_sheet_item_delete},
		                         new int[]{R.string.Data_Edit, R.string.Data_Share, R.string.Data_SaveToContacts, R.string.Data_Recognize, R.string
				                         .Data_SocialSearch, R.string.Data_Delete},
		                         aNumColumns,
		                         new AdapterView.OnItemClickListener() {
			                         @Override
			                         public void onItemClick(final AdapterView<?> aParent, View aView, int aPosition, long aId) {
				                         switch (aPosition) {
					                         case 0:
						                         if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							                         Intent aEditor = new Intent(mActivity, CardEditorActivity.class);
							                         aEditor.putExtra("card_id", mCardID);
							                         aEditor.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.GENERAL);
							                         mActivity.startActivityForResult(aEditor, CardEditorActivity.REQUEST_CODE_EDITOR);
						                         } else {
							                         Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						                         }
						                         break;
					                         case 1:
						                         if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							                         ArrayList<String> aShareIDs = new ArrayList<>();
							                         aShareIDs.add(mCardID);

							                         Intent aShareIntent = new Intent(mActivity, ShareActivity.class);
							                         aShareIntent.putStringArrayListExtra("card_id_list", aShareIDs);
							                         mActivity.startActivityForResult(aShareIntent, ShareActivity.REQUEST_CODE_SHARE);
						                         } else {
							                         Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						                         }
						                         break;
					                         case 2:
						                         if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							                         // Export runs in a dialog fragment; on success it
							                         // posts EXPORT_SUCCESS to mExportHandler, which
							                         // stores the returned raw contact ID on the card.
							                         ExportAccountFragment exportAccountDialog = ExportAccountFragment.newInstance(mCardID, mExportHandler);
							                         exportAccountDialog.show(mActivity.getFragmentManager(), "export_account");
						                         } else {
							                         Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						                         }
						                         break;
					                         case 3:
						                         LinearLayout aConfirmLinearlayout = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_recognition_entry, new LinearLayout(mActivity), false);

						                         LinearLayout aLinearLayoutFrontSide = (LinearLayout) aConfirmLinearlayout.findViewById(R.id.linearLayout_FrontSide);

						                         // Re-recognition needs a readable front image. A
						                         // rear spinner is added only when a rear image is
						                         // readable, so the task receives one or two
						                         // languages.
						                         if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, true))) {
							                         aLinearLayoutFrontSide.setVisibility(View.VISIBLE);

							                         TextView mTextViewFrontSide = (TextView) aConfirmLinearlayout.findViewById(R.id.textView_FrontSide);
							                         mTextViewFrontSide.setText(R.string.Com_FrontCard);

							                         final ArrayList<Byte> aLangIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);

							                         // The default is the card's stored recognized
							                         // language if set, else the saved preference, but
							                         // only when that value is in the available list;
							                         // otherwise the first entry is used. The loop keeps
							                         // the last match, so value 5 in list [3,5,7] selects
							                         // position 1.
							                         int aFrontDefaultPick = 0;
							                         Byte aFrontDefaultRecognizedLang = aLangIDs.get(0);
							                         Byte aFrontRecognizedLang = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, false);

							                         if (StringUtil.isValid(mCard.mFrontRecognizedLang)) {
								                         aFrontRecognizedLang = Byte.valueOf(mCard.mFrontRecognizedLang);
							                         }

							                         for (int i = 0; i < aLangIDs.size(); i++) {
								                         if (aFrontRecognizedLang.equals(aLangIDs.get(i))) {
									                         aFrontDefaultRecognizedLang = aFrontRecognizedLang;
									                         aFrontDefaultPick = i;
								                         }
							                         }

							                         // Holds the chosen language per side, index 0 for
							                         // front and 1 for rear. The spinner listeners
							                         // overwrite those slots and the OK button passes the
							                         // list as the task's parameters.
							                         final ArrayList<Byte> aConfirmRecognitionLanguageList = new ArrayList<>();
							                         aConfirmRecognitionLanguageList.add(aFrontDefaultRecognizedLang);

							                         final Spinner spinnerFrontLanguages = (Spinner) aConfirmLinearlayout.findViewById(R.id.spinner_FrontLanguages);
							                         ArrayList<String> spinnerFrontArray = new ArrayList<>();

							                         for (int aLangResID : CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(aLangIDs)) {
								                         spinnerFrontArray.add(mActivity.getResources().getString(aLangResID));
							                         }

							                         ArrayAdapter<String> frontAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, spinnerFrontArray);
							                         frontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							                         spinnerFrontLanguages.setAdapter(frontAdapter);
							                         spinnerFrontLanguages.setSelection(aFrontDefaultPick);

							                         // The listener is set in a posted runnable after
							                         // setSelection, as for the translation spinners.
							                         spinnerFrontLanguages.post(new Runnable() {
								                         public void run() {
									                         spinnerFrontLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										                         @Override
										                         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											                         aConfirmRecognitionLanguageList.set(0, aLangIDs.get(position));
										                         }

										                         @Override
										                         public void onNothingSelected(AdapterView<?> parent) {
										                         }
									                         });
								                         }
							                         });

							                         LinearLayout aLinearLayoutRearSide = (LinearLayout) aConfirmLinearlayout.findViewById(R.id.linearLayout_RearSide);

							                         if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
								                         aLinearLayoutRearSide.setVisibility(View.VISIBLE);

								                         TextView mTextViewRearSide = (TextView) aConfirmLinearlayout.findViewById(R.id.textView_RearSide);
								                         mTextViewRearSide.setText(R.string.Com_RearCard);

								                         int aRearDefaultPick = 0;
								                         Byte aRearDefaultRecognizedLang = aLangIDs.get(0);
								                         Byte aRearRecognizedLang = (byte) AppPreferenceManager.getRecognizeLanguage(mActivity, true);

								                         if (StringUtil.isValid(mCard.mRearRecognizedLang)) {
									                         aRearRecognizedLang = Byte.valueOf(mCard.mRearRecognizedLang);
								                         }

								                         for (int i = 0; i < aLangIDs.size(); i++) {
									                         if (aRearRecognizedLang.equals(aLangIDs.get(i))) {
										                         aRearDefaultRecognizedLang = aRearRecognizedLang;
										                         aRearDefaultPick = i;
									                         }
								                         }

								                         // Slot 1 exists only when a rear image is readable,
								                         // which is what the rear listener's set(1, ...)
								                         // relies on.
								                         aConfirmRecognitionLanguageList.add(aRearDefaultRecognizedLang);

								                         final Spinner spinnerRearLanguages = (Spinner) aConfirmLinearlayout.findViewById(R.id.spinner_RearLanguages);
								                         ArrayList<String> spinnerRearArray = new ArrayList<>();

								                         for (int aLangResID : CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(aLangIDs)) {
									                         spinnerRearArray.add(mActivity.getResources().getString(aLangResID));
								                         }

								                         ArrayAdapter<String> rearAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, spinnerRearArray);
								                         rearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								                         spinnerRearLanguages.setAdapter(rearAdapter);
								                         spinnerRearLanguages.setSelection(aRearDefaultPick);

								                         spinnerRearLanguages.post(new Runnable() {
									                         public void run() {
										                         spinnerRearLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											                         @Override
											                         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
												                         aConfirmRecognitionLanguageList.set(1, aLangIDs.get(position));
											                         }

											                         @Override
											                         public void onNothingSelected(AdapterView<?> parent) {
											                         }
										                         });
									                         }
								                         });
							                         } else {
								                         aLinearLayoutRearSide.setVisibility(View.GONE);
							                         }

							                         // Stored so a rotation can dismiss it. OK starts
							                         // RecognizeCardTask and Cancel does nothing.
							                         mAlertDialogReReconizing = new AlertDialog.Builder(mActivity)
									                         .setCancelable(true)
									                         .setTitle(R.string.Data_Recognize)
									                         .setMessage(R.string.Tip_AskDeletableBeforeRecognize)
									                         .setView(aConfirmLinearlayout)
									                         .setPositiveButton(R.string.Com_Button_OK, new DialogInterface.OnClickListener() {
										                         public void onClick(DialogInterface dialog, int whichButton) {
											                         new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aConfirmRecognitionLanguageList.toArray(new Byte[aConfirmRecognitionLanguageList.size()]));
										                         }
									                         }).setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
										                         public void onClick(DialogInterface dialog, int whichButton) {

										                         }
									                         })
									                         .show();
						                         } else {
							                         // Without a front image, an existing card gets the
							                         // add-card hint and a missing one gets the deleted
							                         // toast.
							                         if (DBManager.mCard.queryCardExist(mCardID, 1)) {
								                         Toast.makeText(mActivity, R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();
							                         } else {
								                         Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
							                         }
						                         }
						                         break;
					                         case 4:
						                         AlertDialog aSearchDialog = new AlertDialog.Builder(mActivity)
								                         .setCancelable(true)
								                         .setTitle(R.string.Data_SocialSearch)
								                         .setItems(new String[]{mActivity.getResources().getString(R.string.Com_Facebook), mActivity.getResources()
										                         .getString(R.string.Com_Twitter), mActivity.getResources().getString(R.string.Com_LinkedIn)}, new DialogInterface
										                         .OnClickListener() {
									                         public void onClick(DialogInterface dialog, int which) {
										                         // The search name starts as the combined name of the
										                         // first field of list 0, if present. The first two
										                         // services fall back to list-2 fields with subtype
										                         // 702, then 701; only the first service also tries
										                         // mData[1] of the first list-3 entry.
										                         String aName = "";
										                         if (mCard.mNormalizedFields.get(0).size() > 0) {
											                         aName = CardModelManager.getCombinedFullName(mActivity, mCard.mNormalizedFields.get(0).get(0).mData[1], mCard
													                         .mNormalizedFields.get(0).get(0).mData[2], mCard.mNormalizedFields.get(0).get(0).mData[3]);
										                         }

										                         switch (which) {
											                         case 0:
												                         if (!StringUtil.isValid(aName)) {
													                         for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
														                         if (field.mSubtype == 702) {
															                         aName = field.mValue;
															                         break;
														                         }
													                         }
												                         }

												                         if (!StringUtil.isValid(aName)) {
													                         for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
														                         if (field.mSubtype == 701) {
															                         aName = field.mValue;
															                         break;
														                         }
													                         }
												                         }

												                         if (!StringUtil.isValid(aName) && mCard.mNormalizedFields.get(3).size() > 0) {
													                         aName = mCard.mNormalizedFields.get(3).get(0).mData[1];
												                         }

												                         if (StringUtil.isValid(aName)) {
													                         Log.d(TAG, aName);
													                         Uri aURI = Uri.parse("http://www.facebook.com/search/results.php?init=quick&q=" + aName);
													                         Intent aContent = new Intent(Intent.ACTION_VIEW, aURI);
													                         mActivity.startActivity(aContent);
												                         } else {
													                         Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG)
															                         .show();
												                         }
												                         break;
											                         case 1:
												                         if (!StringUtil.isValid(aName)) {
													                         for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
														                         if (field.mSubtype == 702) {
															                         aName = field.mValue;
															                         break;
														                         }
													                         }
												                         }

												                         if (!StringUtil.isValid(aName)) {
													                         for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
														                         if (field.mSubtype == 701) {
															                         aName = field.mValue;
															                         break;
														                         }
													                         }
												                         }

												                         if (StringUtil.isValid(aName)) {
													                         Log.d(TAG, aName);
													                         Uri aURI = Uri.parse("http://mobile.twitter.com/search?q=" + aName);
													                         Intent aContent = new Intent(Intent.ACTION_VIEW, aURI);
													                         mActivity.startActivity(aContent);
												                         } else {
													                         Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
												                         }
												                         break;
											                         // The third service takes mData[1] and mData[3] of
											                         // the first list-0 field as first and last name,
											                         // with filterNull applied to each, and needs at
											                         // least one of them to be valid.
											                         case 2:
												                         String aFirstName = null;
												                         String aLastName = null;

												                         if (mCard.mNormalizedFields.get(0).size() > 0) {
													                         aFirstName = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[1]);
												                         }

												                         if (mCard.mNormalizedFields.get(0).size() > 0) {
													                         aLastName = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[3]);
												                         }

												                         if (StringUtil.isValid(aFirstName) || StringUtil.isValid(aLastName)) {
													                         Uri aURI = Uri.parse("http://www.linkedin.com/pub/dir/?first=" + aFirstName + "&last=" + aLastName);
													                         Intent aContent = new Intent(Intent.ACTION_VIEW, aURI);
													                         mActivity.startActivity(aContent);
												                         } else {
													                         Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
												                         }
												                         break;
										                         }
									                         }
								                         }).show();
						                         break;
					                         case 5:
						                         AlertDialog aRemoveDialog = new AlertDialog.Builder(mActivity)
								                         .setMessage(R.string.Tip_AskDeleteCardOrNot)
								                         .setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
									                         public void onClick(DialogInterface aDialog, int which) {
										                         // The card_deleted broadcast is sent before the
										                         // database rows, the sync entry and the images are
										                         // removed. Only CardViewerActivity is finished
										                         // afterwards; other hosts keep showing the page.
										                         String[] aCardIDs = new String[1];
										                         aCardIDs[0] = mCardID;
										                         Intent intent = new Intent();
										                         intent.setAction("com.zenvetia.update");
										                         intent.putExtra("card_deleted", aCardIDs);
										                         mActivity.sendBroadcast(intent);

										                         // Modify DB
										                         DBManager.mCard.deleteCompletedCard(mCardID);
										                         DBManager.mSync.deleteSyncContact(mCardID);

										                         ImageManager.deleteCardAllImage(mCardID);

										                         if (mActivity instanceof CardViewerActivity) {
											                         mActivity.setResult(Activity.RESULT_OK);

											                         mActivity.finish();
										                         }
									                         }

								                         })
								                         .setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
									                         public void onClick(DialogInterface aDialog, int which) {

									                         }
								                         })
								                         .show();
						                         break;
				                         }

				                         // The sheet closes after any item, including those that
				                         // only showed a toast.
				                         if (mTopSheet != null) {
					                         if (mTopSheet.isShowing()) {
						                         mTopSheet.dismiss();
					                         }
				                         }
			                         }
		                         });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts a new LoadCardImageTask for the side in mIsFrontImage; the task sizes the bitmap with
	 * the CARD_IMAGE_* values that initView last computed.
	 */
	private void refreshCardImage() {
		if (mImageViewCardImage != null) {
			Log.d(TAG, "refreshCardImage LoadCardImageTask this = " + this);
			new LoadCardImageTask(mImageViewCardImage, mCardID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIsFrontImage);
		}
	}

	/**
	 * Sets both favourite icons to the checked or unchecked selector, based on
	 * CardModelManager.isFavorite for mCard.mGroups; does nothing without a card.
	 */
	private void refreshFavoritesTag() {
		if (mCard != null) {
			if (mImageViewFavorites != null) {
				mImageViewFavorites.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);
			}

			if (mImageViewFavoritesDuplicate != null) {
				mImageViewFavoritesDuplicate.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups) ? R.drawable.selector_toolbar_button_favorites_checked : R.drawable.selector_toolbar_button_favorites_unchecked);
			}
		}
	}

	/**
	 * Rebuilds the field list from mCard: a header spacer or the landscape name frame, one section
	 * per field list, then groups, the Others section and custom fields, with separators between
	 * them. Clickable rows get IDs from calcViewID so the shared listeners can map a view back to
	 * mCard.mNormalizedFields. It clears the list first and runs again after translation,
	 * favourite changes and field promotion.
	 */
	private void createFieldListLayouts() {
		if (mCard != null) {
			mCardFieldListLayout.removeAllViews();

			// The name block and turn-over button are detached from the toolbar first, because a
			// view can have only one parent and these two move between the toolbar and the list
			// depending on orientation.
			if (mToolBar != null) {
				mToolBar.removeView(mProfileName);
				mToolBar.removeView(mButtonTurnOver);
			}

			int aOrientation = mActivity.getResources().getConfiguration().orientation;

			if (aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// The landscape frame is built once and reused across rebuilds because the two
				// views stay inside it; portrait discards it so the views can go back to the
				// toolbar.
				if (mNameLandscapeFrame == null) {
					mNameLandscapeFrame = new FrameLayout(mActivity);
					mNameLandscapeFrame.addView(mProfileName);
					mNameLandscapeFrame.addView(mButtonTurnOver);
				}

				mCardFieldListLayout.addView(mNameLandscapeFrame);
			} else {
				if (mNameLandscapeFrame != null) {
					mNameLandscapeFrame.removeAllViews();
					mNameLandscapeFrame = null;
				}

				// Don't forget re-add name layout
				if (mToolBar != null) {
					mToolBar.addView(mProfileName);
					mToolBar.addView(mButtonTurnOver);
				}
				// In portrait the first list row is mFrameLayoutCardImage, which initView sized to
				// the expanded toolbar height, so the fields start below the header.
				mCardFieldListLayout.addView(mFrameLayoutCardImage);
			}

			// Values held back for the Others section: the first field found of type 105 and the
			// first of type 14. All type-101 fields are also collected for the custom section.
			CardFieldModel mChineseName = null;
			CardFieldModel mRegisNumber = null;
			ArrayList<CardFieldModel> mCustomFields = new ArrayList<>();

			for (int typeIndex = 0; typeIndex < mCard.mNormalizedFields.size(); typeIndex++) {
				ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(typeIndex);
				// Each list's type comes from its index; lists of type 0, 11, 103 and 12 produce
				// no rows here.
				int type = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(typeIndex);

				if (type != 0 &&
				    type != 11 &&
				    type != 103 &&
				    type != 12) {

					// Set header title (Name and Phonetic Name)
					if (type == 1) {
						if (fields.size() > 0) {
							CardFieldModel field = fields.get(0);
							String nameText;

							if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
								nameText = field.mValue;
							} else {
								nameText = CardModelManager.getCombinedFullName(mActivity, field.mData[1],
								                                                field.mData[2],
								                                                field.mData[3]);
							}

							// The phonetic name is combined from mData[5] and mData[7] with an
							// empty middle part; when empty, the phonetic line is hidden.
							String phoneticNameText = CardModelManager.getCombinedFullName(mActivity, field.mData[5],
							                                                               "",
							                                                               field.mData[7]);

							// The header joins mData[0], the name and mData[4] with single spaces
							// and skips empty parts: "A", "B C" and an empty mData[4] give "A B
							// C". In TRANSLATE mode the name is the field's mValue, as set by
							// onCreate or TranslateTask.
							String nameStr = "";

							if (StringUtil.isValid(field.mData[0])) {
								nameStr += field.mData[0];
							}

							if (StringUtil.isValid(nameText)) {
								if (StringUtil.isValid(nameStr)) {
									nameStr += " ";
								}

								nameStr += nameText;
							}

							if (StringUtil.isValid(field.mData[4])) {
								if (StringUtil.isValid(nameStr)) {
									nameStr += " ";
								}

								nameStr += field.mData[4];
							}

							mTextMainName.setText(nameStr);

							if (StringUtil.isValid(phoneticNameText)) {
								mTextMainPhoneticName.setVisibility(View.VISIBLE);
								mTextMainPhoneticName.setText(phoneticNameText);
							} else {
								mTextMainPhoneticName.setVisibility(View.GONE);
							}
						}
					}

					boolean isFirst = true;

					for (int fieldIndex = 0; fieldIndex < fields.size(); fieldIndex++) {
						CardFieldModel field = fields.get(fieldIndex);

						// The first type-1 field is already shown in the header, so its list
						// starts from the second field.
						if (type == 1 && fieldIndex == 0) {
							continue;
						}

						if (type == 105) {
							if (mChineseName == null) {
								mChineseName = field;
							}

							continue;
						}

						if (type == 14) {
							if (mRegisNumber == null) {
								mRegisNumber = field;
							}

							continue;
						}

						if (type == 101) {
							mCustomFields.add(field);
						}

						// A sub-section divider goes between entries of the same list; isFirst
						// also decides which entry gets the section icon.
						if (!isFirst) {
							LinearLayout aSubSection = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
							mCardFieldListLayout.addView(aSubSection);
						}

						LinearLayout aEntry = null;

						// The row layout is chosen by the field's own mType: names, the
						// single-value types 3 and 6 to 10, type 100 with three parts on separate
						// lines, and type 104 as a date. Other types add no row.
						switch (field.mType) {
							case 1:
								String aNameText;

								if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
									aNameText = field.mValue;
								} else {
									aNameText = CardModelManager.getCombinedFullName(mActivity, field.mData[1],
									                                                 field.mData[2],
									                                                 field.mData[3]);
								}

								String aPhoneticNameText = CardModelManager.getCombinedFullName(mActivity, field.mData[5],
								                                                                "",
								                                                                field.mData[7]);

								aEntry = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);

								if (mIsEditable || mIsActionable) {
									if (mCard != null) {
										// The row ID encodes list and field index so
										// mTextClickListener and mTextLongClickListener can find
										// this field again; view-only rows get neither an ID nor
										// listeners.
										aEntry.setId(calcViewID(typeIndex, fieldIndex,
										                        0, true));
										aEntry.setOnClickListener(mTextClickListener);
										aEntry.setOnLongClickListener(mTextLongClickListener);
									}
								}

								String aNameStr = "";

								if (StringUtil.isValid(field.mData[0])) {
									aNameStr += field.mData[0];
								}

								if (StringUtil.isValid(aNameText)) {
									if (StringUtil.isValid(aNameStr)) {
										aNameStr += " ";
									}

									aNameStr += aNameText;
								}

								if (StringUtil.isValid(field.mData[4])) {
									if (StringUtil.isValid(aNameStr)) {
										aNameStr += " ";
									}

									aNameStr += field.mData[4];
								}

								// Unlike the header, the row puts the phonetic name on its own
								// line after the name.
								if (StringUtil.isValid(aPhoneticNameText)) {
									if (StringUtil.isValid(aNameStr)) {
										aNameStr += System.getProperty("line.separator");
									}

									aNameStr += aPhoneticNameText;
								}

								TextView aTextEntryName = (TextView) aEntry.findViewById(R.id.textView_Text);
								aTextEntryName.setText(aNameStr);
								break;
							case 3:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
								aEntry = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);

								if (mIsEditable || mIsActionable) {
									if (mCard != null) {
										aEntry.setId(calcViewID(typeIndex, fieldIndex,
										                        0, true));
										aEntry.setOnClickListener(mTextClickListener);
										aEntry.setOnLongClickListener(mTextLongClickListener);
									}
								}

								TextView aPrimaryText = (TextView) aEntry.findViewById(R.id.textView_PrimaryTextLeft);
								// type is the list's type, so every field in the type-10 list is
								// reformatted as a viewer date.
								if (type == 10) {
									aPrimaryText.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
								} else {
									aPrimaryText.setText(field.mValue);
								}
								TextView aSecondaryText = (TextView) aEntry.findViewById(R.id.textView_SecondaryText);
								aSecondaryText.setText(CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, field.mSubtype));

								// Phone numbers get an SMS action button
								if (field.mType == 6) {
									FrameLayout aActionButton = (FrameLayout) aEntry.findViewById(R.id.frameLayout_ActionButton);

									// The SMS button needs edit or action rights and a card, a
									// valid value, a subtype other than 606, 607 and 608, and no
									// phone extension. It gets the same ID as its row so
									// mActionButtonListener can find the field.
									if (!mIsEditable && !mIsActionable || mCard == null) {
										aActionButton.setVisibility(View.GONE);
									} else {
										if (StringUtil.isValid(field.mValue) &&
										    (field.mSubtype != 608) && (field.mSubtype != 607)
										    && (field.mSubtype != 606) && !ActionManager.hasPhoneExtension(field.mValue)) {
											ImageView aActionIcon = (ImageView) aEntry.findViewById(R.id.imageView_ActionIcon);
											aActionIcon.setBackgroundResource(CardModelManager.getActionResourceID(2));

											aActionButton.setId(calcViewID(typeIndex, fieldIndex,
											                               0, true));
											aActionButton.setOnClickListener(mActionButtonListener);
											aActionButton.setVisibility(View.VISIBLE);
										} else {
											aActionButton.setVisibility(View.GONE);
										}
									}
								}
								break;
							case 100:
								aEntry = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);

								if (mIsEditable || mIsActionable) {
									if (mCard != null) {
										aEntry.setId(calcViewID(typeIndex, fieldIndex,
										                        0, true));
										aEntry.setOnClickListener(mTextClickListener);
										aEntry.setOnLongClickListener(mTextLongClickListener);
									}
								}

								TextView aTextEntryOrg = (TextView) aEntry.findViewById(R.id.textView_Text);
								String aOrgStr = "";

								if (StringUtil.isValid(field.mData[1])) {
									aOrgStr += field.mData[1];
								}

								if (StringUtil.isValid(field.mData[4])) {
									if (StringUtil.isValid(aOrgStr)) {
										aOrgStr += System.getProperty("line.separator");
									}

									aOrgStr += field.mData[4];
								}

								if (StringUtil.isValid(field.mData[6])) {
									if (StringUtil.isValid(aOrgStr)) {
										aOrgStr += System.getProperty("line.separator");
									}

									aOrgStr += field.mData[6];
								}

								aTextEntryOrg.setText(aOrgStr);
								break;
							case 104:
								aEntry = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);

								if (mIsEditable || mIsActionable) {
									if (mCard != null) {
										aEntry.setId(calcViewID(typeIndex, fieldIndex,
										                        0, true));
										aEntry.setOnClickListener(mTextClickListener);
										aEntry.setOnLongClickListener(mTextLongClickListener);
									}
								}

								TextView aLabelBirthday = (TextView) aEntry.findViewById(R.id.textView_Text);
								aLabelBirthday.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
								break;
						}

						// Only the first row of a section shows the type icon.
						if (aEntry != null) {
							if (isFirst) {
								isFirst = false;

								ImageView aProfile = (ImageView) aEntry.findViewById(R.id.imageView_Profile);

								switch (field.mType) {
									case 1:
										aProfile.setImageResource(R.drawable.ic_name);
										break;
									case 3:
										aProfile.setImageResource(R.drawable.ic_adderss);
										break;
									case 6:
										aProfile.setImageResource(R.drawable.ic_phone);
										break;
									case 7:
										aProfile.setImageResource(R.drawable.ic_email);
										break;
									case 8:
										aProfile.setImageResource(R.drawable.ic_link);
										break;
									case 9:
										aProfile.setImageResource(R.drawable.ic_instant_message);
										break;
									case 10:
										aProfile.setImageResource(R.drawable.ic_date);
										break;
									case 100:
										aProfile.setImageResource(R.drawable.ic_organization);
										break;
									case 104:
										aProfile.setImageResource(R.drawable.ic_birthday);
										break;
								}
							}

							mCardFieldListLayout.addView(aEntry);
						}
					}

					// The end separator is added only when this list produced at least one entry.
					if (!isFirst) {
						LinearLayout aEndSection = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
						mCardFieldListLayout.addView(aEndSection);
					}
				}
			}

			// Groups
			if (mCard != null) {
				// A groups row is added for every card, even one with no groups. It joins group
				// display names with ", " after updateGroupName fills mNameExt.
				LinearLayout aEntryGroup = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);

				if (mIsEditable || mIsActionable) {
					if (mCard != null) {
						aEntryGroup.setOnClickListener(mGroupsOnClickListener);
						aEntryGroup.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View aView) {
								LinearLayout aLinearLayoutFrameSubSection = (LinearLayout) aView;
								// The copy handler reaches the text through child 1 of the row and
								// then child 1 of that, so it depends on the structure of
								// item_cardviewer_entry_singletext.
								View aViewEntry = aLinearLayoutFrameSubSection.getChildAt(1);
								View aViewText = ((LinearLayout) aViewEntry).getChildAt(1);
								ClipboardManager aClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData aClip = ClipData.newPlainText(mActivity.getResources().getString(R.string.Com_Category), ((TextView) aViewText).getText());
								aClipboard.setPrimaryClip(aClip);

								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();

								return true;
							}
						});
					}
				}

				ImageView aProfile = (ImageView) aEntryGroup.findViewById(R.id.imageView_Profile);
				aProfile.setImageResource(R.drawable.ic_group);

				TextView aTextEntryGroup = (TextView) aEntryGroup.findViewById(R.id.textView_Text);
				String aGroupStr = "";

				for (GroupModel group : mCard.mGroups) {
					GroupManager.updateGroupName(mActivity, group);

					if (StringUtil.isValid(aGroupStr)) {
						aGroupStr += ", ";
					}

					aGroupStr += group.mNameExt;
				}

				aTextEntryGroup.setText(aGroupStr);

				FrameLayout aImageViewGroup = (FrameLayout) aEntryGroup.findViewById(R.id.frameLayout_ActionButton);

				if (!mIsEditable && !mIsActionable) {
					aImageViewGroup.setVisibility(View.GONE);
				} else {
					aImageViewGroup.setVisibility(View.VISIBLE);
					aImageViewGroup.setOnClickListener(mGroupsOnClickListener);

					ImageView aActionIcon = (ImageView) aEntryGroup.findViewById(R.id.imageView_ActionIcon);
					// setBackground exists only from API 16, so older versions use the deprecated
					// call.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						aActionIcon.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
					} else {
						aActionIcon.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_button_chevron));
					}
				}

				mCardFieldListLayout.addView(aEntryGroup);

				LinearLayout aEndSectionGroup = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
				mCardFieldListLayout.addView(aEndSectionGroup);
			}

			// Others
			boolean isFirstOthers = true;
			// aProfile records whether the Others icon has been placed; the first row added among
			// mRegisNumber, mChineseName and the created time gets it.
			ImageView aProfile = null;
			int aProfileResource = R.drawable.ic_other;

			if (mRegisNumber != null) {
				LinearLayout aEntryOthers = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);

				if (mIsEditable || mIsActionable) {
					if (mCard != null) {
						aEntryOthers.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View aView) {
								LinearLayout aLinearLayoutFrameSubSection = (LinearLayout) aView;
								View aViewEntry = aLinearLayoutFrameSubSection.getChildAt(1);
								View aViewText = ((LinearLayout) aViewEntry).getChildAt(1);
								ClipboardManager aClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData aClip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity,
								                                                                               14), ((TextView) aViewText).getText());
								aClipboard.setPrimaryClip(aClip);

								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();

								return true;
							}
						});
					}
				}

				if (isFirstOthers) {
					aProfile = (ImageView) aEntryOthers.findViewById(R.id.imageView_Profile);
					aProfile.setImageResource(aProfileResource);
				}

				TextView aPrimaryTextOthers = (TextView) aEntryOthers.findViewById(R.id.textView_PrimaryTextLeft);
				aPrimaryTextOthers.setText(mRegisNumber.mValue);
				TextView aSecondaryTextOthers = (TextView) aEntryOthers.findViewById(R.id.textView_SecondaryText);
				aSecondaryTextOthers.setText(CardModelManager.getCardFieldTypeString(mActivity, 14));

				mCardFieldListLayout.addView(aEntryOthers);

				LinearLayout aSubSection = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
				mCardFieldListLayout.addView(aSubSection);
			}

			if (mChineseName != null) {
				LinearLayout aEntryOthers = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);

				if (mIsEditable || mIsActionable) {
					if (mCard != null) {
						aEntryOthers.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View aView) {
								LinearLayout aLinearLayoutFrameSubSection = (LinearLayout) aView;
								View aViewEntry = aLinearLayoutFrameSubSection.getChildAt(1);
								View aViewText = ((LinearLayout) aViewEntry).getChildAt(1);
								ClipboardManager aClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData aClip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity,
								                                                                               105), ((TextView) aViewText).getText());
								aClipboard.setPrimaryClip(aClip);

								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();

								return true;
							}
						});
					}
				}

				if (aProfile == null) {
					aProfile = (ImageView) aEntryOthers.findViewById(R.id.imageView_Profile);
					aProfile.setImageResource(aProfileResource);
				}

				TextView aPrimaryTextOthers = (TextView) aEntryOthers.findViewById(R.id.textView_PrimaryTextLeft);
				aPrimaryTextOthers.setText(mChineseName.mValue);
				TextView aSecondaryTextOthers = (TextView) aEntryOthers.findViewById(R.id.textView_SecondaryText);
				aSecondaryTextOthers.setText(CardModelManager.getCardFieldTypeString(mActivity, 105));

				mCardFieldListLayout.addView(aEntryOthers);

				LinearLayout aSubSection = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
				mCardFieldListLayout.addView(aSubSection);
			}

			// The created time is parsed as UTC, first without and then with milliseconds, and
			// shown in the local time zone as yyyy/MM/dd HH:mm. If both parses fail, the row shows
			// an empty value.
			if (StringUtil.isValid(mCard.mCreatedTime)) {
				LinearLayout aEntryCreatedTime = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);

				// Copying the created time is offered only when the card is editable, not in
				// ACTION_ONLY mode.
				if (mIsEditable) {
					if (mCard != null) {
						aEntryCreatedTime.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View aView) {
								LinearLayout aLinearLayoutFrameSubSection = (LinearLayout) aView;
								View aViewEntry = aLinearLayoutFrameSubSection.getChildAt(1);
								View aViewText = ((LinearLayout) aViewEntry).getChildAt(1);
								ClipboardManager aClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
								ClipData aClip = ClipData.newPlainText(mActivity.getResources().getString(R.string.Com_CreatedTime), ((TextView) aViewText).getText());
								aClipboard.setPrimaryClip(aClip);

								Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();

								return true;
							}
						});
					}
				}

				if (aProfile == null) {
					aProfile = (ImageView) aEntryCreatedTime.findViewById(R.id.imageView_Profile);
					aProfile.setImageResource(aProfileResource);
				}

				TextView aPrimaryTextCreatedTime = (TextView) aEntryCreatedTime.findViewById(R.id.textView_PrimaryTextLeft);

				String aTime = "";

				try {
					aTime = DateTimeUtil.changeDateFormat(mCard.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm",
					                                      TimeZone.getDefault());
				} catch (ParseException e) {
					e.printStackTrace();
					try {
						aTime = DateTimeUtil.changeDateFormat(mCard.mCreatedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), "yyyy'/'MM'/'dd' 'HH':'mm",
						                                      TimeZone.getDefault());
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}

				aPrimaryTextCreatedTime.setText(aTime);
				TextView aSecondaryTextCreatedTime = (TextView) aEntryCreatedTime.findViewById(R.id.textView_SecondaryText);
				aSecondaryTextCreatedTime.setText(mActivity.getResources().getString(R.string.Com_CreatedTime));

				mCardFieldListLayout.addView(aEntryCreatedTime);
			}

			// Closes the Others section; it is added even when that section has no rows.
			LinearLayout aEndSection = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
			mCardFieldListLayout.addView(aEndSection);

			// Custom layouts
			if (mCustomFields != null && mCustomFields.size() > 0) {
				boolean isFirst2 = true;

				for (int fieldIndex = 0; fieldIndex < mCustomFields.size(); fieldIndex++) {
					CardFieldModel field = mCustomFields.get(fieldIndex);

					if (!isFirst2) {
						LinearLayout aSubSection = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
						mCardFieldListLayout.addView(aSubSection);
					}

					LinearLayout aEntry = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);

					if (mIsEditable || mIsActionable) {
						if (mCard != null) {
							// Custom rows are tagged with list index 12 and their position within
							// mCustomFields; the click listeners decode these into
							// mCard.mNormalizedFields.get(12).
							aEntry.setId(calcViewID(12, fieldIndex,
							                        0, true));
							aEntry.setOnClickListener(mTextClickListener);
							aEntry.setOnLongClickListener(mTextLongClickListener);
						}
					}

					TextView aPrimaryTextCustom = (TextView) aEntry.findViewById(R.id.textView_PrimaryTextLeft);
					aPrimaryTextCustom.setText(field.mValue);
					TextView aSecondaryTextCustom = (TextView) aEntry.findViewById(R.id.textView_SecondaryText);
					aSecondaryTextCustom.setText(StringUtil.filterNull(field.mData[0]));

					if (aEntry != null) {
						if (isFirst2) {
							isFirst2 = false;

							ImageView aProfileCustom = (ImageView) aEntry.findViewById(R.id.imageView_Profile);
							aProfileCustom.setImageResource(R.drawable.ic_other);
						}

						mCardFieldListLayout.addView(aEntry);
					}
				}

				LinearLayout aEndSectionCustomFields = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity),
				                                                                              false);
				mCardFieldListLayout.addView(aEndSectionCustomFields);
			}

			// Posted so the list has been measured. When the rows below the header are shorter
			// than the space under the collapsed toolbar, a white filler makes up the gap: 1920 -
			// 60 - 150 - (1200 - 700) = 1210 px of filler.
			mCardFieldListLayout.post(new Runnable() {
				@Override
				public void run() {
					// The runnable can run after the fragment has gone, hence the liveness check.
					if (isFragmentAlive()) {
						int aFillHeight = DISPLAY_HEIGHT - STATUS_BAR_HEIGHT - (int) TOOLBAR_HEIGHT_MIN - (mCardFieldListLayout.getHeight() - (int) TOOLBAR_HEIGHT_MAX);

						if (aFillHeight > 0) {
							// Add fill height
							View aFillView = new View(mActivity);
							aFillView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
							aFillView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, aFillHeight));

							mCardFieldListLayout.addView(aFillView);
						}
					}
				}
			});
		}
	}

	/**
	 * True only while the activity exists and is not finishing and the fragment is added, not
	 * being removed and not detached; posted work and task callbacks check it before touching
	 * views.
	 */
	private boolean isFragmentAlive() {
		return (mActivity != null) && !mActivity.isFinishing() && isAdded() && !isRemoving() && !isDetached();
	}

	/**
	 * True only for language zh with country CN: zh_CN passes, while zh_TW and a bare zh do not.
	 * The translation code uses it to choose Baidu over Google.
	 */
	private static boolean isSimplifiedChineseLocale() {
		Locale aLocale = Locale.getDefault();
		return "zh".equalsIgnoreCase(aLocale.getLanguage()) && "CN".equalsIgnoreCase(aLocale.getCountry());
	}

	// Encodes field list, field, data position and value flag into one view ID
	private int calcViewID(int aFieldsPosition, int aFieldPosition, int aDataPosition, boolean aIsValueNotData) {
		// calcViewID(3, 2, 0, true) = 3000000 + 20000 + 0 + 1 = 3020001; the getters below recover
		// 3 and 2 from it and ignore the flag digit.
		return INDEX_MULTIPLE_FIELDS_POSITION * aFieldsPosition + aFieldPosition * INDEX_MULTIPLE_FIELD_POSITION + aDataPosition * INDEX_MULTIPLE_DATA_POSITION + (aIsValueNotData ? 1 : 0);
	}

	/**
	 * Integer division drops the lower slots: 3020001 / 1000000 = 3.
	 */
	private int getFieldsPosition(int aViewID) {
		return aViewID / INDEX_MULTIPLE_FIELDS_POSITION;
	}

	/**
	 * Removes the list slot, then divides: (3020001 % 1000000) / 10000 = 20001 / 10000 = 2.
	 */
	private int getFieldPosition(int aViewID) {
		return (aViewID % INDEX_MULTIPLE_FIELDS_POSITION) / INDEX_MULTIPLE_FIELD_POSITION;
	}

	/**
	 * (3020001 % 10000) / 100 = 1 / 100 = 0, the data slot.
	 */
	private int getDataPosition(int aViewID) {
		return (aViewID % INDEX_MULTIPLE_FIELD_POSITION) / INDEX_MULTIPLE_DATA_POSITION;
	}


	/**
	 * Dialog listing contact accounts as expandable groups, with their contact groups as children.
	 * Picking a child exports the one card into it and reports the result through the Handler
	 * passed to newInstance.
	 */
	public static class ExportAccountFragment extends DialogFragment {
		private String mExportCardID;
		private Handler mHandler;
		private ArrayList<String> mAccountNameList;
		private ArrayList<String> mAccountTypeList;
		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<ArrayList<Long>> mGroupIDList;
		/**
		 * Index of the one expanded account. AccountUtil supplies the first value, and the expand
		 * listener keeps only one account open.
		 */
		private int mExpandID = 0;
		private InfoDetailsAdapter mAdapter;
		private ExpandableListView mExpandList;

		/**
		 * The card ID and handler are set directly on the new instance.
		 */
		public static synchronized ExportAccountFragment newInstance(String mCardID, Handler myHandler) {
			ExportAccountFragment aFragment = new ExportAccountFragment();

			aFragment.mExportCardID = mCardID;
			aFragment.mHandler = myHandler;

			return aFragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mAccountNameList = new ArrayList<String>();
			mAccountTypeList = new ArrayList<String>();
			mGroupList = new ArrayList<ArrayList<String>>();
			mGroupIDList = new ArrayList<ArrayList<Long>>();
			// AccountUtil fills the four parallel lists, indexed by account position, and returns
			// the account to expand first.
			mExpandID = AccountUtil.getAccountExpandList(getActivity(), null, mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, null);

			LayoutInflater mFactory = null;
			LinearLayout mAccountList = null;

			mFactory = getActivity().getLayoutInflater();

			if (mFactory != null) {
				mAccountList = (LinearLayout) mFactory.inflate(R.layout.account_expand_list, null);

				if (mAccountList != null) {
					mAccountList.setBackgroundResource(R.color.white);
					float density = getActivity().getResources().getDisplayMetrics().density;

					mExpandList = (ExpandableListView) mAccountList.findViewById(R.id.accountexpand);
					mExpandList.setBackgroundResource(R.color.white);

					mAdapter = new InfoDetailsAdapter(getActivity(), mAccountNameList, mAccountTypeList, mGroupList, density);

					if (mExpandList != null && mAdapter != null) {
						mExpandList.setAdapter(mAdapter);
						mExpandList.expandGroup(mExpandID);
						// Expanding another account collapses the previous one: opening 2 while 0
						// is open closes 0 and sets mExpandID to 2.
						mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
							public void onGroupExpand(int newgroupIndex) {
								if (mExpandID != newgroupIndex) {
									mExpandList.collapseGroup(mExpandID);
									mExpandID = newgroupIndex;
								}
							}
						});
						// Returning false keeps the default expand and collapse handling.
						mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
								return false;
							}
						});

						mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
							public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
								int aRet;

								ArrayList<String> cardIDList = new ArrayList<>();
								cardIDList.add(mExportCardID);

								// Account position 0 exports with an empty account name and type
								// and true for the first flag; other positions pass that account's
								// name and type.
								if (groupPosition == 0) {
									aRet = Contact_IO.exportContactAPI(getActivity(), cardIDList, "", "", mGroupIDList.get(groupPosition).get(childPosition), null, true, false);
								} else {
									aRet = Contact_IO.exportContactAPI(getActivity(), cardIDList, mAccountNameList.get(groupPosition), mAccountTypeList.get(groupPosition), mGroupIDList.get(
											groupPosition).get(childPosition), null, false, false);
								}

								// A non-negative result counts as success and is sent as arg1 with
								// EXPORT_SUCCESS; the dialog closes on success and failure alike.
								if (aRet >= 0) {
									Message msg = new Message();
									msg.what = EXPORT_SUCCESS;
									msg.arg1 = aRet;
									mHandler.sendMessage(msg);

									Toast.makeText(getActivity(), R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
								}

								dismiss();

								return false;
							}
						});
					}
				}
			}

			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Menu_export_contact_title)
					.setView(mAccountList)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean aIsConsumed = false;

							// Back closes the dialog; search and menu keys are consumed so they do
							// nothing while it is open.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								aIsConsumed = true;
								dialog.dismiss();
							} else if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU) {
								aIsConsumed = true;
							}

							return aIsConsumed;
						}
					})
					.create();
		}
	}

	/**
	 * Pins the current orientation while still letting the sensor flip it 180 degrees; inside
	 * MainActivity the host's own lock is used.
	 */
	private void lockOrientation() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).lockOrientation();
		} else {
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
	}

	private void unlockOrientation() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).unlockOrientation();
		} else {
			// SCREEN_ORIENTATION_USER hands rotation back to the user's system setting.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	/**
	 * Translates names, addresses and the mData[1], [4] and [6] texts of list-3 fields in mCard
	 * for one {source, target} pair, then rebuilds the list and the image. A progress dialog shows
	 * while it runs. Several tasks can run at once on the pool executor, one per spinner change.
	 */
	public class TranslateTask extends AsyncTask<String[], Integer, Boolean> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_sentence_translate_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String[]... aParams) {
			boolean isGoogle = true;
			String aSrcLang = aParams[0][0];
			String aDestLang = aParams[0][1];

			// For Baidu, the chosen target is remapped with Baidu's mapping.
			if (isSimplifiedChineseLocale()) {
				// Under the zh-CN locale the target is remapped for Baidu; the spinner listener
				// already chose the source code from the Baidu table.
				aDestLang = WebDictUtil.MappingLangForBaidu(aDestLang);
				isGoogle = false;
			}

			// Names are rebuilt from mData[1..3] on every run, so a repeated run translates the
			// original parts.
			if (mCard.mNormalizedFields.get(0).size() > 0) {
				for (CardFieldModel cardField : mCard.mNormalizedFields.get(0)) {
					String firstName = cardField.mData[1];
					String middleName = cardField.mData[2];
					String lastName = cardField.mData[3];
					String name = CardModelManager.getCombinedFullName(mActivity, firstName, middleName, lastName);

					cardField.mValue = doTranslate(isGoogle, aSrcLang, aDestLang, name);
				}
			}

			if (mCard.mNormalizedFields.get(4).size() > 0) {
				for (CardFieldModel cardField : mCard.mNormalizedFields.get(4)) {
					if (cardField.mValue == null || cardField.mValue.length() == 0) {
						cardField.mValue = CardModelManager.getCombinedFullAddress(cardField.mData);
					}
					// Addresses are recombined from mData on every run too, so mValue is
					// recomputed before translation.
					cardField.mValue = CardModelManager.getCombinedFullAddress(cardField.mData);
					cardField.mValue = doTranslate(isGoogle, aSrcLang, aDestLang, cardField.mValue);
				}
			}

			if (mCard.mNormalizedFields.get(3).size() > 0) {
				for (CardFieldModel cardField : mCard.mNormalizedFields.get(3)) {

					// These three parts are overwritten in place, so a later run starts from the
					// text left by the previous one.
					String companyName = cardField.mData[1];
					cardField.mData[1] = doTranslate(isGoogle, aSrcLang, aDestLang, companyName);

					String department = cardField.mData[4];
					cardField.mData[4] = doTranslate(isGoogle, aSrcLang, aDestLang, department);

					String title = cardField.mData[6];
					cardField.mData[6] = doTranslate(isGoogle, aSrcLang, aDestLang, title);
				}
			}

			return true;
		}

		/**
		 * Returns "" for an empty or invalid word without any lookup, and the original word when
		 * the service returns nothing valid, so a failed lookup leaves the text unchanged.
		 */
		private String doTranslate(boolean aIsGoogle, String aSrcLang, String aDestLang, String aWord) {
			String aResult = "";

			if (StringUtil.isValid(aWord)) {
				if (aIsGoogle) {
					aResult = WebDictUtil.searchGoogleDic(aSrcLang, aDestLang, aWord);
				} else {
					aResult = WebDictUtil.searchBaiduDic(aSrcLang, aDestLang, aWord);
				}

				if (!StringUtil.isValid(aResult)) {
					aResult = aWord;
				}
			}

			return aResult;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessful) {
			if (mProgressDialog != null) {
				// The dialog is dismissed only while the fragment is alive. The list and image are
				// then rebuilt so the new texts show, including in the image drawn from mCard when
				// no card image exists.
				if (mProgressDialog.isShowing() && isFragmentAlive()) {
					mProgressDialog.dismiss();
				}
			}

			// Refresh Main Fields Layouts by mCard
			createFieldListLayouts();

			// In TRANSLATE mode a card without an image file gets an image generated from mCard's
			// current, translated data.
			refreshCardImage();

			super.onPostExecute(isSuccessful);
		}
	}

	/**
	 * Adds or removes group ID 2 for the card depending on the flag passed (true removes it). It
	 * then marks the sync entry as locally changed, rewrites the hidden fields of list 15 with the
	 * new group flags and broadcasts card_modified. It returns whether any database change
	 * happened, and onPostExecute refreshes the UI only in that case.
	 */
	public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... aParams) {
			boolean isFavoritesNow = aParams[0];
			boolean isModified = false;

			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				if (isFavoritesNow) {
					// When removing, deleting either the group row or the favourite preference
					// counts as a change.
					isModified = DBManager.mCard.deleteGroupOfCard(mCardID, 2);
					if (DBManager.mCard.deleteFavoritePref(mCardID)) {
						isModified = true;
					}
				} else {
					// When adding, a GroupModel with mID 2 is appended to mCard.mGroups and the
					// whole list is written back; the preference is inserted only after a
					// successful write.
					GroupModel aGroup = new GroupModel();
					aGroup.mID = 2;
					GroupManager.updateGroupName(mActivity, aGroup);

					mCard.mGroups.add(aGroup);
					isModified = DBManager.mCard.updateGroupsOfCard(mCard, mCard.mGroups);

					if (isModified) {
						DBManager.mCard.insertFavoritePrefIfNotExist(mCardID);
					}
				}

				// Mark the sync entry as locally updated
				SyncEntry aEntry = DBManager.mSync.querySyncContact(mCardID);
				// The sync entry is updated whether or not the group change succeeded.
				aEntry.mAction = 1;
				aEntry.mStatus = 1;
				aEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
				DBManager.mSync.updateSyncContactByLocal(aEntry);

				if (isModified) {
					// Reloading replaces the local group list, including the entry appended above,
					// with what the database holds.
					mCard.mGroups = DBManager.mCard.queryGroupsOfCard(mCardID);
				}

				// Flags for group IDs 2 and 3 go to SyncUtil.getHideField together with the
				// account parsed from each hidden field's old value.
				boolean hasFavorites = false;
				boolean hasUnverified = false;

				for (GroupModel group : mCard.mGroups) {
					if (2 == group.mID) {
						hasFavorites = true;
					} else if (3 == group.mID) {
						hasUnverified = true;
					}
				}

				ArrayList<CardFieldModel> aFields = mCard.mNormalizedFields.get(15);

				if (aFields != null) {
					for (CardFieldModel cardField : aFields) {
						String ppAccount = SyncUtil.parserHideFieldInfo(cardField.mValue);
						cardField.mValue = SyncUtil.getHideField(mCard, hasFavorites, hasUnverified, ppAccount);

						DBManager.mCard.updateField(cardField);
					}
				}

				// Notify listeners that the card changed
				String[] aCardIDs = new String[1];
				aCardIDs[0] = mCardID;
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("card_modified", aCardIDs);
				mActivity.sendBroadcast(intent);
			}

			return isModified;
		}

		@Override
		protected void onPostExecute(Boolean isModified) {
			// Icons and list refresh only after a real change; the toast still re-checks the
			// database to report saved or deleted.
			if (isModified) {
				// Refresh Label
				refreshFavoritesTag();

				createFieldListLayouts();
			}

			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(isModified);
		}
	}

	/**
	 * Runs the recognition kernel on the stored front image and, when a second language is passed,
	 * on the rear image, parsing each result into the card model. On success it opens
	 * CardEditorActivity in RE_RECOGNIZE_CONTACT mode with that model. The parameters are kernel
	 * language IDs in side order.
	 */
	public class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
		private ProgressDialog mProgressDialog = null;
		/**
		 * Assigned mCard in doInBackground, so it refers to the same object and parsing changes
		 * the fragment's card model directly.
		 */
		private CardModel mNewCardModel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(mActivity);
			// Not cancelable, so the dialog stays up until onPostExecute.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Byte... aParams) {
			boolean isSuccessful = false;

			try {
				isSuccessful = true;

				// The first package signature, as a string, and the data directory path are passed
				// to the kernel call.
				Signature[] sigs = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				String aDataPath = mActivity.getApplicationInfo().dataDir + File.separator;
				mNewCardModel = mCard;

				ParserUtil.PARSER_PARAM mParserParams = new ParserUtil.PARSER_PARAM();

				mParserParams.mUILanguage = VersionManager.getUILanguage(mActivity);
				mParserParams.mCardType = 0;
				mParserParams.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(mActivity);
				mParserParams.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(mActivity);

				// One 2048-char output buffer serves both sides; each side is parsed before the
				// next kernel call writes to it again.
				char[] POutputBuffer = new char[2048];

				for (int i = 0; i < aParams.length; i++) {
					byte[] aImageBuf;

					if (i == 0) {
						// Front
						aImageBuf = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, true));
					} else {
						// Rear
						aImageBuf = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, false));
					}

					// A missing image file or a negative kernel result stops the loop and fails
					// the task, even after the front side was parsed.
					if (aImageBuf == null) {
						isSuccessful = false;
						break;
					}

					byte aDropShadow = 0;
					byte aPreview = 1;
					byte aTranMode = (byte) AppPreferenceManager.getInstance().getExportLang(mActivity);

					int ret;

					ret = JNISDK.Understanding_BizCard_Batch(aDataPath.getBytes(), aImageBuf,
					                                         1, aPreview, POutputBuffer, aDropShadow, aParams[i], aTranMode, sigs[0].toCharsString().getBytes());

					if (ret < 0) {
						isSuccessful = false;
						break;
					}

					// The recognized language is stored per side as its decimal string, and
					// mCardSide tells the parser which side the buffer holds.
					if (i == 0) {
						mNewCardModel.mFrontRecognizedLang = String.valueOf(aParams[i]);
						mParserParams.mCardSide = 0;
					} else {
						mNewCardModel.mRearRecognizedLang = String.valueOf(aParams[i]);
						mParserParams.mCardSide = 1;
					}

					mParserParams.mRecogLang = aParams[i];

					ParserUtil.parseKernelResult(mActivity, mNewCardModel, POutputBuffer, mParserParams);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				isSuccessful = false;
			} catch (Exception e) {
				e.printStackTrace();
				isSuccessful = false;
			}

			return isSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean aIsSuccessful) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing() && isFragmentAlive()) {
					mProgressDialog.dismiss();
				}
			}

			if (aIsSuccessful) {
				// Empty and duplicate fields are filtered out before the model goes to
				// CardEditorActivity through its static mCard field; the card ID travels in the
				// intent.
				CardModelManager.filterEmptyOrDuplicateFields(mNewCardModel.mNormalizedFields);

				Intent aEditor = new Intent(mActivity, CardEditorActivity.class);
				aEditor.putExtra("card_id", mCardID);
				aEditor.putExtra("new_mode", CardEditorActivity.CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT);
				CardEditorActivity.mCard = mNewCardModel;
				mActivity.startActivityForResult(aEditor, CardEditorActivity.REQUEST_CODE_EDITOR);
			} else {
				// A failure shows only this toast; mCard can already hold data parsed from a
				// successful front side.
				Toast.makeText(mActivity, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(aIsSuccessful);
		}
	}

	/**
	 * Decodes one side of the card image at CARD_IMAGE_WIDTH by CARD_IMAGE_HEIGHT into the shared
	 * mCardImageBitmap and shows it, or shows a generated substitute when no bitmap is loaded.
	 */
	public class LoadCardImageTask extends AsyncTask<Boolean, Integer, Void> {
		private String mCardID;
		private ImageView mImageViewCardImage;

		public LoadCardImageTask(ImageView aImageViewCardImage, String aCardID) {
			mImageViewCardImage = aImageViewCardImage;
			mCardID = aCardID;
		}

		@Override
		protected Void doInBackground(Boolean... aParams) {
			// First = Front
			mCardImageBitmap = ImageManager.loadCardImageForLayout(mCardID, aParams[0], (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);

			// A missing rear image falls back to the front; a missing front image leaves the
			// bitmap null.
			if (mCardImageBitmap == null) {
				if (!aParams[0]) {
					mCardImageBitmap = ImageManager.loadCardImageForLayout(mCardID, true, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aParam) {
			// Without a bitmap: TRANSLATE mode draws an image from mCard's current data, an
			// invalid ID gets the no-card image, an existing card gets a generated image, and
			// otherwise the deleted-card image is shown.
			if (isFragmentAlive() && mImageViewCardImage != null) {
				if (mCardImageBitmap != null) {
					mImageViewCardImage.setImageBitmap(mCardImageBitmap);
				} else if (mType == CardViewerActivity.QUERY_LIST_TYPE.TRANSLATE) {
					// Show transient card image
					mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, false));
				} else {
					// Check card is not exist
					if (!StringUtil.isValid(mCardID)) {
						mImageViewCardImage.setImageBitmap(ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater()));
					} else if (DBManager.mCard.queryCardExist(mCardID, 1)) {
						mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true));
					} else {
						mImageViewCardImage.setImageBitmap(ImageManager.createDeletedCardImage(mActivity, mActivity.getLayoutInflater()));
					}
				}

				mImageViewCardImage.requestLayout();
			}

			super.onPostExecute(null);
		}
	}

	// Export to phone account handler
	private Handler mExportHandler = new Handler() {
		// Stores the raw contact ID from a successful export on the card and in the database;
		// other messages are ignored.
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage != null) {
				switch (aMessage.what) {
					case EXPORT_SUCCESS:
						mCard.mRawContactID = String.valueOf(aMessage.arg1);
						DBManager.mCard.updateCardRawContactID(mCardID, mCard.mRawContactID);
						break;
				}
			}

			super.handleMessage(aMessage);
		}
	};

	/**
	 * Opens the full-screen viewer. A generated JPEG of the card is first written at quality 100
	 * to the virtual image path, replacing any old file. The viewer then receives that path, both
	 * real image paths and POSITIVE or NEGATIVE for the side shown. Write errors are only logged.
	 */
	private FrameLayout.OnClickListener mImageClickListener = new FrameLayout.OnClickListener() {
		@Override
		public void onClick(View aView) {
			try {
				// Write a generated card image to the virtual image path
				File aImageFile = new File(ImageManager.getVirtualImagePath(mCardID));
				if (aImageFile.exists()) {
					aImageFile.delete();
				}

				FileOutputStream outStream = new FileOutputStream(aImageFile);
				try {
					Bitmap bitmap = ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("CardViewerFragment", "FileNotFoundException: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("CardViewerFragment", "Exception: " + e.getMessage());
			}

			ArrayList<CardCount> card = new ArrayList<>();
			if (mIsFrontImage) {
				card.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
					ImageManager.getCardImagePath(mCardID, true),
					ImageManager.getCardImagePath(mCardID, false),
					CardCount.POSITIVE));
			} else {
				card.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
					ImageManager.getCardImagePath(mCardID, true),
					ImageManager.getCardImagePath(mCardID, false),
					CardCount.NEGATIVE));
			}
			CardViewerPref pref = new CardViewerPref(card);

			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("CARDVIEWER", pref);
			i.putExtras(bundle);
			i.putExtra("card_id", mCardID);
			i.setClass(mActivity, CardViewerMain.class);
			// The viewer starts only if the card still exists; the result for request code 2001
			// goes to the host activity.
			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				mActivity.startActivityForResult(i, 2001);
			} else {
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Landscape holder for the name block and turn-over button at the top of the field list; null
	 * in portrait.
	 */
	FrameLayout mNameLandscapeFrame = null;

	/**
	 * SMS button handler: the view ID from calcViewID gives the list and field, and action 2 is
	 * recorded as the card's last action before the SMS intent starts.
	 */
	private FrameLayout.OnClickListener mActionButtonListener = new FrameLayout.OnClickListener() {
		@Override
		public void onClick(View aView) {
			ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(getFieldsPosition(aView.getId()));
			CardFieldModel field = fields.get(getFieldPosition(aView.getId()));

			int type = 2;
			DBManager.mCard.updateLastAction(mCardID, type);
			ActionManager.doActionIntentSMS(mActivity, field.mValue);
		}
	};

	/**
	 * Row click: CardModelManager maps type and subtype to an action, where 0 means none. Nonzero
	 * actions are recorded by updateLastAction, and 1, 3, 4 and 5 start phone, email, map and
	 * website intents; other values start nothing here.
	 */
	private FrameLayout.OnClickListener mTextClickListener = new FrameLayout.OnClickListener() {
		@Override
		public void onClick(View aView) {
			ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(getFieldsPosition(aView.getId()));
			CardFieldModel field = fields.get(getFieldPosition(aView.getId()));

			int action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);

			if (action != 0) {
				DBManager.mCard.updateLastAction(mCardID, action);

				switch (action) {
					case 1:
						ActionManager.doActionIntentPhone(mActivity, field.mValue);
						break;
					case 3:
						ActionManager.doActionIntentEmail(mActivity, field.mValue);
						break;
					case 4:
						// The map search uses an address built from mData, not the displayed
						// mValue.
						String mapAddress = CardModelManager.getMapSearchableAddress(field.mData);
						ActionManager.doActionIntentAddress(mActivity, mapAddress);
						break;
					case 5:
						ActionManager.doActionIntentWebsite(mActivity, field.mValue);
						break;
				}
			}
		}
	};

	/**
	 * Copies the row's text (child 1 of child 1) with the field type as clip label. When the card
	 * is editable, the list has several fields and the row is not the first, a menu appears
	 * instead: its second choice swaps the field into position 0, saves the new order, rebuilds
	 * the list and broadcasts card_modified.
	 */
	private FrameLayout.OnLongClickListener mTextLongClickListener = new FrameLayout.OnLongClickListener() {
		@Override
		public boolean onLongClick(View aView) {
			LinearLayout aLinearLayoutFrameSubSection = (LinearLayout) aView;
			View viewEntry = aLinearLayoutFrameSubSection.getChildAt(1);
			View viewText = ((LinearLayout) viewEntry).getChildAt(1);
			final ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(getFieldsPosition(aView.getId()));
			final CardFieldModel field = fields.get(getFieldPosition(aView.getId()));

			final ClipboardManager aClipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			final ClipData aClip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, field.mType), ((TextView) viewText).getText());

			// Secondary editable fields can also be promoted to the main field
			if (!mIsEditable || fields.size() == 1 || getFieldPosition(aView.getId()) == 0) {
				aClipboard.setPrimaryClip(aClip);

				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
			} else {
				String[] aItems = new String[]{mActivity.getResources().getString(R.string.Data_CopyToClipboard), mActivity.getResources().getString(R.string.Data_SetAsMainField)};

				AlertDialog aMenuChooserDialog = new AlertDialog.Builder(mActivity)
						.setItems(aItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										aClipboard.setPrimaryClip(aClip);

										Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
										break;
									case 1:
										// The swap acts on the list inside mCard, so the model in
										// memory and the stored order stay in step: promoting
										// index 2 of [a, b, c] gives [c, b, a].
										Collections.swap(fields, 0, getFieldPosition(aView.getId()));
										DBManager.mCard.updateFieldsOrder(mActivity, mCardID, fields);

										// Refresh Main Fields Layouts by mCard
										createFieldListLayouts();

										// Notify listeners that the card changed
										String[] aCardIDs = new String[1];
										aCardIDs[0] = mCardID;
										Intent intent = new Intent();
										intent.setAction("com.zenvetia.update");
										intent.putExtra("card_modified", aCardIDs);
										mActivity.sendBroadcast(intent);
										break;
								}
							}
						})
						.show();
			}

			return true;
		}
	};

	/**
	 * Opens CategoryPickerActivity in SAVE_TO_DB_AFTER_PRESS_DONE mode for this card. The current
	 * group IDs go in the intent and the card goes through the static mCardList; the card must
	 * still exist, or the deleted toast is shown.
	 */
	View.OnClickListener mGroupsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View aView) {
			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				ArrayList<CardModel> cardModelList = new ArrayList<>();
				cardModelList.add(mCard);

				ArrayList<Integer> groups = new ArrayList<Integer>();
				for (GroupModel group : mCard.mGroups) {
					groups.add(group.mID);
				}

				CategoryPickerActivity.mCardList = (ArrayList) cardModelList.clone();

				Intent aExport = new Intent(mActivity, CategoryPickerActivity.class);
				aExport.putExtra("mode", CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE);
				aExport.putExtra("category_id_list", groups);
				mActivity.startActivityForResult(aExport, CategoryPickerActivity.REQUEST_CODE_CATEGORY_PICKER);
			} else {
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
		}
	};
}
