/*
 * Lets the user place a four-corner frame on one image shown in a zoomable view, and then either
 * lighten and cut it, turn and clip it, or recognize one field of a two-sided card. The outcome
 * goes back to the caller through setResult. onCreate reads two paths and a mode from the intent,
 * and init wires the controls for that mode. CopyFilesAsyncTask then makes a working copy,
 * shrinking large images, and the handler builds PhotoView and CornerView. Touches drag corners,
 * pan or zoom, and the finish button sends the frame, mapped back to image pixels, to
 * ImageEditTask or IdentImageAsyncTask. Frame state is shared through mCoreRect and the static
 * mRecordClipRectF, mIsCut and mIsTurnImage.
 */
package com.zenvetia.imageprocess;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * mEntryType picks the panel init reveals. Type 0 shows light, cut and fill-frame buttons. Type 1
 * shows turn buttons. Type 2 shows a language bar, a side switch and field popups behind the
 * finish button. Every path ends in error() or successReturn(), which set RESULT_OK and finish.
 */
public class ImageProcessMain extends Activity
{
	private ActionBar       mActionBar;
	private FrameLayout     mFr;
	private ZoomLayout      mZoomLayout;
	private PhotoView       mPtv;
	private CornerView      mCornerView;

	/**
	 * Passed unchanged to every ScanEye_BizCard call; it is set from the intent only in type 2.
	 */
	private byte            mTranslateLanguage;
	/**
	 * Language codes for the sides at mPaths index 0 and index 1. The one matching mUpDown is
	 * returned with results and decides which field popup opens.
	 */
	private byte            mDefaultLanguage;
	private byte            mDefaultNearLanguage;
	/**
	 * Reset to 0 in IdentImageAsyncTask.onPreExecute and passed as is to the recognition call.
	 */
	private byte            mTransAngle                                = 0;
	private char[]          mIdentResult;
	/**
	 * Field number from the field popup, 0 to 10. IdentImageAsyncTask maps it to a character code,
	 * and it is returned as FILED.
	 */
	private int             mWhichField;
	/**
	 * The side shown and processed: 0 for mPaths index 0, 1 for index 1. It also indexes
	 * mHasThumbnail and mReductionRate.
	 */
	private int             mUpDown;
	private int             mDefaultLanguageName;
	private int             mDafultNearLanguageName;
	/**
	 * Frame corners in pixels of the displayed image, as four x,y pairs: slots 0-1 bottom-left,
	 * 2-3 bottom-right, 4-5 top-left, 6-7 top-right. A corner drag writes the frame back here, so
	 * later layouts redraw it where it was left.
	 */
	private int[]           mCoreRect;
	/**
	 * Mode from the intent: 0 light and cut, 1 turn and clip, 2 field recognition. Being static,
	 * it keeps its last value across instances of this activity.
	 */
	public static int       mEntryType;
	/**
	 * Returned as IMAGE_PROCESS_TYPE: 1 light only, 2 cut only, 3 both, 0 neither.
	 */
	private int             mImageProcessType;
	/**
	 * Per side, the inSampleSize (2 or 4) copyFile used to shrink the working copy. Corners taken
	 * on the copy are multiplied by it to reach the source's pixels.
	 */
	private int[]           mReductionRate                             = new int[2];
	/**
	 * Side requested by the intent; onCreate copies it into mUpDown when it is 0 or 1.
	 */
	private int             mWhichShow                                 = 0;

	/**
	 * Pixel-count limits for copyFile. Above 7,000,000 the copy is decoded at 1/4 scale; above
	 * 3,000,000 it is decoded at 1/2.
	 */
	private final int       mPicBigPixel                               = 7000000;
	private final int       mPicSmallPixel                             = 3000000;

	/**
	 * Time in ms of the previous press, for 250 ms double-tap detection; -1 means there was no
	 * earlier press.
	 */
	private long            mLastTouchTime                             = -1;
	private long            mLastCornerFrameTouchTime                  = -1;

	/**
	 * Scratch pair reused by getRealPoint so each touch needs no new allocation.
	 */
	private float[]         mTempXY                                    = new float[2];

	/**
	 * Set once a light pass has run. Together with mIsCut it picks the edit type and decides
	 * whether leaving asks for confirmation.
	 */
	private boolean         mIsLight                                   = false;
	private boolean         mIsENG                                     = false;
	/**
	 * True until the first layout with a width after loading, which places the frame through
	 * showClipCorner.
	 */
	private boolean         mIsFirst                                   = true;
	/**
	 * Set by zoomAndDragDown when the press lands on a frame corner. Move events then drag that
	 * corner instead of panning.
	 */
	private boolean         mIsHitCorner                               = false;
	/**
	 * Marks the pending edit as the final one, so the handler returns to the caller instead of
	 * reloading the image.
	 */
	private boolean         mIsFinish                                  = false;
	/**
	 * Per side, true once copyFile stored a downscaled copy. copyFile never sets it back to false.
	 */
	private boolean[]       mHasThumbnail                              = new boolean[2];
	/**
	 * Blocks the side switch and the back key while a side is loading. The handler clears it once
	 * the image is shown.
	 */
	private boolean         mIsLoading                                 = false;

	/**
	 * Set when a cut is requested. Being public static, it stays visible outside this activity
	 * until it is reset on leaving.
	 */
	public static boolean   mIsCut                                     = false;
	/**
	 * 1 after a left turn and 2 after a right turn. It is reset to 0 on leaving or on success.
	 */
	public static int       mIsTurnImage;

	private LinearLayout    mLinearLayoutLightTV;
	private LinearLayout    mLinearLayoutCutTV;
	private LinearLayout    mLinearLayoutOpt;
	private LinearLayout    mLinearLayoutIden;
	private LinearLayout    mLinearLayoutNegative;
	private LinearLayout    mCutFinishLinearBtn;

	private LinearLayout    mNameBtn;
	private LinearLayout    mTitlesBtn;
	private LinearLayout    mCompanyBtn;
	private LinearLayout    mDepartBtn;
	private LinearLayout    mAddressBtn;
	private LinearLayout    mTelephoneBtn;
	private LinearLayout    mFaxBtn;
	private LinearLayout    mPhoneBtn;
	private LinearLayout    mEmailBtn;
	private LinearLayout    mWebBtn;
	private LinearLayout    mIMBtn;

	private LinearLayout    mNameENGBtn;
	private LinearLayout    mTitlesENGBtn;
	private LinearLayout    mCompanyENGBtn;
	private LinearLayout    mDepartENGBtn;
	private LinearLayout    mAddressENGBtn;
	private LinearLayout    mTelephoneENGBtn;
	private LinearLayout    mFaxENGBtn;
	private LinearLayout    mPhoneENGBtn;
	private LinearLayout    mEmailENGBtn;
	private LinearLayout    mWebENGBtn;
	private LinearLayout    mIMENGBtn;

	/**
	 * Popup listing mLanguage. Tapping a row sets the language of the side shown.
	 */
	private PopupWindow     mLanguagePopWindow;
	private View            mLanguagePopWindow_layout;

	/**
	 * Field popups. setActionbar opens one or the other from the language code of the side shown.
	 */
	private PopupWindow     mIdentPopWindow;
	private PopupWindow     mIdentENGPopWindow;
	private View            mLdenPopWindow_layout;
	private View            mLdenENGPopWindow_layout;
	private ProgressDialog  mImageProcessDialog;
	private LinearLayout    mLanguageLinearLayout;
	private ListView        mLanguagePopWindowListView;
	private Button          mFillFrameIdentBtn;
	private ImageView       mFillFrameOptBtn;
	private ImageView       mFillFrameTurnBtn;
	private LinearLayout    mFillFrameOptLL;
	private TextView        mLanguageTV;
	private ImageView       mLightTV;
	private ImageView       mCutTV;
	private ImageView       mUpsideDown;
	private LanguageAdapter mLanguageAdapter;
	/**
	 * Parallel lists from the intent. mLanguage holds the string resource ids shown in the list;
	 * mLanguageOrder holds the language code at the same position.
	 */
	private ArrayList<Byte> mLanguageOrder;
	private ArrayList<Integer> mLanguage;

	private LinearLayout    mLinearLayoutTurnLeft;
	private LinearLayout    mLinearLayoutTurnRight;

	private LinearLayout    mLinearLayoutIdSelect;

	private LinearLayout    mLinearLayoutClip;
	private ImageView       mCutPreviousBtn;
	private ImageView       mCutFinishBtn;
	private ImageView       mPopShowLocate;

	/**
	 * Working copy of mPaths index 0, made by CopyFilesAsyncTask. It stays empty until the first
	 * copy, and type 2 uses that to copy each side only once.
	 */
	private String          mTempPath                                  = "";

	/**
	 * Working copy of mPaths index 1, used only in type 2.
	 */
	private String          mTempPath2                                 = "";

	/**
	 * Streams held as fields and reused by copyFile and copyFileForImageProcessAndIDSelect, so the
	 * two helpers share this state.
	 */
	private FileInputStream  mSourceFile;
	private FileOutputStream mDestinationFile;
	/**
	 * Must hold exactly two entries, or onCreate ends with code 5. Index 0 is the image shown.
	 * Index 1 is the second side in type 2; in types 0 and 1 it is the copy that gets edited when
	 * it differs from index 0.
	 */
	private ArrayList<String> mPaths;
	/**
	 * Passed as bytes to JNISDK.Connect before each recognition.
	 */
	private String            mConnect_Database_Path;
	/**
	 * Layout size captured on a press. It decides whether the zoomed content is larger than the
	 * layout and can be panned.
	 */
	private int               mZoomLayoutWidth;
	private int               mZoomLayoutHeight;

	/**
	 * Clip corners in pixels of the uncut image, in the same 8-slot order as mCoreRect. null means
	 * nothing has been captured yet.
	 */
	public static float[]     mRecordClipRectF;

	/**
	 * Created in onCreate. Both AsyncTasks here post their results to it, and each ImageEditTask
	 * is given it.
	 */
	public static Handler           mCutProcessActivityHandler;

	private ImageEditTask.IPType    mIPTyp;

	/**
	 * Built lazily for clips on the first cut, and rebuilt on finish from the path the edit should
	 * write.
	 */
	private PhotoInfo               mPhotoInfo;


	// Zoom Default //

	private int                     mTouchMode;

	private PointF                  mTouchStart                        = new PointF();
	/**
	 * Pinch centre captured at ACTION_POINTER_DOWN; the zoom matrix scales around it.
	 */
	private PointF                  mMidStart                          = new PointF();

	/**
	 * Last pan position. An x of 0 counts as no previous sample.
	 */
	private int                     mLastXTouchPos;
	private int                     mLastYTouchPos;
	/**
	 * Finger distance at the last applied zoom step, so each step scales by the ratio of the new
	 * distance to this one.
	 */
	private float                   mOldDist;

	/**
	 * Touch point in ZoomLayout content coordinates, written by getRealPoint.
	 */
	private PointF                  mXYPoint                           = new PointF();

	/**
	 * Set to 1 on the first press and to 0 on release. While it equals 2, moves stop the parent
	 * intercepting the gesture.
	 */
	private int                     nNumberPoints;

	private Point                   mPrevTouch                         = new Point();

	/**
	 * Scratch matrix, reset before every inversion. All coordinate mappings share it, and all of
	 * them run on the UI thread.
	 */
	private Matrix                  mInverse                           = new Matrix();

	/**
	 * Image bounds in view coordinates, kept equal to the valid region given to CornerView.
	 */
	private RectF                   mValidRegion                       = new RectF();

	/**
	 * Posts the delayed re-show of popups after a configuration change.
	 */
	private Handler                 mPopHandler                        = new Handler();

	// From Intent
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_process_main);

		Intent myIntent = getIntent();
		ImageProcessPref mImageProcessPref = (ImageProcessPref) myIntent.getSerializableExtra("ImageProcessPref");
		mEntryType = mImageProcessPref.mType;
		mPaths = mImageProcessPref.mPath;
		// mConnet_Database_Path is a static field of ImageProcessPref, read from the class rather
		// than from the serialized extra.
		mConnect_Database_Path = ImageProcessPref.mConnet_Database_Path;
		// A frame left by an earlier screen is not a cut of this image.
		mRecordClipRectF = null;
		File imageFile = null;
		// Exactly two paths are needed; any other count ends the screen with code 5.
		if (mPaths.size() != 2)
			error(5);
		else
		{
			imageFile = new File(mPaths.get(0));
			if (imageFile == null)
				error(5);
			else
			{
				// A missing file at index 0 ends the screen with code 2.
				if (!imageFile.exists())
					error(2);
				else
				{
					// Only type 2 carries language data. Other types leave the language fields at
					// their defaults.
					switch (mEntryType)
					{
					case 2:
						mLanguage = mImageProcessPref.mLanguage;
						mLanguageOrder = mImageProcessPref.mLanguageOrder;
						mDefaultLanguage = mImageProcessPref.mDafultLanguage;
						mDefaultLanguageName = mImageProcessPref.mDafultLanguageName;
						mWhichShow = mImageProcessPref.mWhichShow;
						mTranslateLanguage = mImageProcessPref.mTraslateLanguage;
						mDefaultNearLanguage = mImageProcessPref.mDafultNearLanguage;
						mDafultNearLanguageName = mImageProcessPref.mDafultNearLanguageName;

						// A mWhichShow other than 0 or 1 leaves mUpDown at 0.
						switch (mWhichShow)
						{
						case 0:
							mUpDown = 0;
							break;
						case 1:
							mUpDown = 1;
							break;
						}
						break;
					}
					// init starts CopyFilesAsyncTask. Its onPostExecute runs on the UI thread only
					// after onCreate returns, so the handler assigned below exists by the time it
					// posts.
					init();
					setActionbar();

					mCutProcessActivityHandler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							// Sent when the working copy is ready. It builds the starting corners
							// and both views for the current mode and side.
							if (msg.what == R.id.copy_load_pages)
							{
								boolean aSuccess = false;
								// A fresh array makes each load start from new default or detected
								// corners, not those of the previous side.
								mCoreRect = new int[8];

								switch (mEntryType)
								{
								case 0:
									byte[] picByte = ImageProcessingLib.getJpegBuffer(mTempPath);
									if (picByte != null)
									{
										// Type 0 passes mCoreRect to HoughTrans_Color with the
										// JPEG bytes of the working copy, then reads its eight
										// values as the starting frame.
										JNISDK_ENHANCE.HoughTrans_Color(picByte, 1, mCoreRect);
										mPtv = new PhotoView(ImageProcessMain.this, mTempPath);
										aSuccess = true;
									}
									break;
								case 1:
								{
									// Type 1 starts from a centred square one third of the shorter
									// edge, mode 0 of setCornerDefaultRectF.
									int[] WH = PPUtility.getBitmapWH(mTempPath);
									if (WH != null)
									{
										setCornerDefaultRectF(WH, 0);
										mPtv = new PhotoView(ImageProcessMain.this, mTempPath);
										aSuccess = true;
									}
									break;
								}
								case 2:
									// Type 2 loads the working copy of the side in mUpDown, swaps
									// the flip icon to match, and starts from the card-shaped
									// frame, mode 1.
									switch (mUpDown)
									{
									case 0:
										mUpsideDown.setImageResource(R.drawable.turn_card_view_selector);
										int[] WH = PPUtility.getBitmapWH(mTempPath);
										if (WH != null)
										{
											setCornerDefaultRectF(WH, 1);
											mPtv = new PhotoView(ImageProcessMain.this, mTempPath);
											aSuccess = true;
										}
										break;
									case 1:
										mUpsideDown.setImageResource(R.drawable.turn_card_nagative_view_selector);
										int[] WH2 = PPUtility.getBitmapWH(mTempPath2);
										if (WH2 != null)
										{
											setCornerDefaultRectF(WH2, 1);
											mPtv = new PhotoView(ImageProcessMain.this, mTempPath2);
											aSuccess = true;
										}
										break;
									}
									break;
								}

								// An unreadable image or size closes the progress dialog and ends
								// with code 5.
								if (!aSuccess)
								{
									dismissProDialog(3);
									error(5);
								}
								else
								{
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

									if (mPtv == null)
									{
										dismissProDialog(3);
										error(1);
									}
									else
									{
										mPtv.setLayoutParams(params);
										// Old views are removed first, so a side switch leaves
										// only the new photo and frame in mFr.
										mFr.removeAllViews();
										mFr.addView(mPtv);

										// The corner overlay sits above the photo in the same
										// frame layout and fills it.
										mCornerView = new CornerView(ImageProcessMain.this);
										if (mCornerView != null)
										{
											mCornerView.setVisibility(View.VISIBLE);
											FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(
													FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
											params.leftMargin = 0;
											params.topMargin = 0;
											mCornerView.setLayoutParams(paramss);
											mFr.addView(mCornerView);
										}

										// The frame is placed only after a layout with a width,
										// because mapping needs the image's on-screen location.
										mZoomLayout.addOnLayoutChangeListener(new OnLayoutChangeListener()
										{
											@Override
											public void onLayoutChange(View v, int left, int top, int right, int bottom,
													int oldLeft, int oldTop, int oldRight, int oldBottom)
											{
												if (right - left > 0 && mCornerView.getVisibility() == View.VISIBLE)
												{
													if (mIsFirst)
													{
														mIsFirst = false;
														showClipCorner(true);
													}
													else
													{
														// On later layouts such as rotation, the image-pixel
														// corners in mCoreRect are mapped again, so the
														// frame stays on the same part of the image.
														RectF rectF = mPtv.getImageLocation();
														if (rectF != null)
														{
															float[] cornerRect = new float[8];

															for (int i = 0; i < 8; i++)
																cornerRect[i] = mCoreRect[i];

															mPtv.mapPoint(cornerRect);
															mCornerView.setCornerRect(cornerRect);
															mValidRegion.set(rectF);
															mCornerView.setValidRegion(rectF);
														}
													}
												}
											}
										});

										// Touch handling is attached only now, because the
										// listener reads mPtv and mCornerView.
										setZoomLayoutOnTouch();

										dismissProDialog(3);

										// Releases the side-switch guard set in the mUpsideDown
										// listener.
										if (mIsLoading)
											mIsLoading = false;
									}
								}
							}
							else if (msg.what == R.id.copy_load_pages_for_clip)
							{
								// Starts another clip with the current frame; getRectCoor carries
								// it back through any earlier cut.
								getRectCoor();
							}
							else if (msg.what == R.id.image_processing_finish)
							{
								// When the final edit has finished, the shared edit state is
								// cleared, the working copy is deleted and code 0 returns with the
								// edit type.
								if (mIsFinish)
								{
									mIsCut = false;
									mIsLight = false;
									mRecordClipRectF = null;
									deleteTheFile(mTempPath);

									mImageProcessDialog.dismiss();
									successReturn(0);
								}
								else
								{
									// Otherwise an intermediate edit finished. Type 0 reloads the
									// working copy and detects corners again; other types keep the
									// current mPtv.
									if (mEntryType == 0)
									{
										byte[] picByte = ImageProcessingLib.getJpegBuffer(mTempPath);

										if (picByte == null)
										{
											error(5);
											return;
										}
										else
										{
											mCoreRect = new int[8];
											JNISDK_ENHANCE.HoughTrans_Color(picByte, 1, mCoreRect);
											mPtv = new PhotoView(ImageProcessMain.this, mTempPath);
										}
									}

									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

									if (mPtv == null)
									{
										dismissProDialog(3);
										error(1);
									}
									else
									{
										mPtv.setLayoutParams(params);
										mFr.removeAllViews();
										mFr.addView(mPtv);

										mCornerView = new CornerView(ImageProcessMain.this);
										if (mCornerView != null)
										{
											mCornerView.setVisibility(View.VISIBLE);
											FrameLayout.LayoutParams paramss = new FrameLayout.LayoutParams(
													FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
											params.leftMargin = 0;
											params.topMargin = 0;
											mCornerView.setLayoutParams(paramss);
											mFr.addView(mCornerView);
										}

										mZoomLayout.addOnLayoutChangeListener(new OnLayoutChangeListener()
										{
											@Override
											public void onLayoutChange(View v, int left, int top, int right, int bottom,
													int oldLeft, int oldTop, int oldRight, int oldBottom)
											{

												// Unlike the first listener, this one skips layouts
												// while mIsCut is set, leaving the frame as it
												// stands after a cut.
												if (right - left > 0 && !mIsCut && mCornerView.getVisibility() == View.VISIBLE)
												{
													if (mIsFirst)
													{
														mIsFirst = false;
														showClipCorner(true);
													}
													else
													{
														RectF rectF = mPtv.getImageLocation();
														if (rectF != null)
														{
															float[] cornerRect = new float[8];

															for (int i = 0; i < 8; i++)
																cornerRect[i] = mCoreRect[i];

															mPtv.mapPoint(cornerRect);
															mCornerView.setCornerRect(cornerRect);
															mValidRegion.set(rectF);
															mCornerView.setValidRegion(rectF);
														}
													}
												}
											}
										});

										setZoomLayoutOnTouch();

										dismissProDialog(3);

										mIsLoading = false;
									}
								}
							}
							else if (msg.what == R.id.image_processing_fail)
							{
								// A failed edit deletes the working copy and ends with code 4.
								deleteTheFile(mTempPath);
								error(4);
							}
							else if (msg.what == R.id.ident_result)
							{
								// Recognition finished: both working copies are deleted and code 3
								// returns the text.
								deleteTheFile(mTempPath);
								deleteTheFile(mTempPath2);
								successReturn(3);
							}
							else if (msg.what == R.id.no_file_path)
							{
								// A source missing during copy or recognition closes the progress
								// dialog and ends with code 5.
								dismissProDialog(3);
								error(5);
							}
							super.handleMessage(msg);
						}
					};
				}
			}
		}
	}

	/**
	 * Always closes the progress dialog if it is showing, then one popup: 0 the field popup, 1 the
	 * language popup, 2 the ENG field popup. Any other value, as with 3 used by the handler,
	 * closes only the progress dialog.
	 */
	private void dismissProDialog(int aWhich)
	{
		if (mImageProcessDialog != null && mImageProcessDialog.isShowing())
			mImageProcessDialog.dismiss();

		switch (aWhich)
		{
		case 0:
			if (mIdentPopWindow != null && mIdentPopWindow.isShowing())
				mIdentPopWindow.dismiss();
			break;
		case 1:
			if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing())
				mLanguagePopWindow.dismiss();
			break;
		case 2:
			if (mIdentENGPopWindow != null && mIdentENGPopWindow.isShowing())
				mIdentENGPopWindow.dismiss();
			break;
		}
	}

	/**
	 * Fills mCoreRect, which the caller must have allocated, with a frame centred on an image
	 * aWH[0] wide and aWH[1] high. Any aWhich other than 0 or 1 leaves it unchanged.
	 */
	private void setCornerDefaultRectF(int[] aWH, int aWhich)
	{
		switch (aWhich)
		{
		case 0:
			// Mode 0 is a square one third of the shorter edge. For 3000 by 2000: Space 2000,
			// rectSize 333, so x is 1167 and 1833 and y is 667 and 1333.
			int Space = Math.min(aWH[0], aWH[1]);
			int rectSize = (Space / 3) / 2;
			// y grows downward, so slots 1 and 3 hold the lower edge and slots 5 and 7 the upper
			// edge.
			mCoreRect[0] = aWH[0] / 2 - rectSize;
			mCoreRect[1] = aWH[1] / 2 + rectSize;
			mCoreRect[2] = aWH[0] / 2 + rectSize;
			mCoreRect[3] = aWH[1] / 2 + rectSize;
			mCoreRect[4] = aWH[0] / 2 - rectSize;
			mCoreRect[5] = aWH[1] / 2 - rectSize;
			mCoreRect[6] = aWH[0] / 2 + rectSize;
			mCoreRect[7] = aWH[1] / 2 - rectSize;
			break;
		case 1:
			// Mode 1 is half the shorter edge wide and twice the imageprocess_iden_frame_hight
			// dimension high, in pixels, whatever the image size. For 3000 by 2000, rectSize2 is
			// 500, so x is 1000 and 2000.
			int Space2 = Math.min(aWH[0], aWH[1]);
			int rectSize2 = (Space2 / 2) / 2;
			float hight = getResources().getDimension(R.dimen.imageprocess_iden_frame_hight);
			mCoreRect[0] = aWH[0] / 2 - rectSize2;
			mCoreRect[1] = (int) (aWH[1] / 2 + hight);
			mCoreRect[2] = aWH[0] / 2 + rectSize2;
			mCoreRect[3] = (int) (aWH[1] / 2 + hight);
			mCoreRect[4] = aWH[0] / 2 - rectSize2;
			mCoreRect[5] = (int) (aWH[1] / 2 - hight);
			mCoreRect[6] = aWH[0] / 2 + rectSize2;
			mCoreRect[7] = (int) (aWH[1] / 2 - hight);
			break;
		}
	}

	/**
	 * Sends aErrorCode as JUDGE_CODE_ID with RESULT_OK and closes the screen. Codes used here: 1
	 * view not created, 2 file missing or copy failed, 4 edit failed, 5 missing path or unreadable
	 * image, 6 user left. Type 2 also reports the side and that side's language.
	 */
	private void error(int aErrorCode)
	{
		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
		myBundle.putInt("JUDGE_CODE_ID", aErrorCode);

		if (mEntryType == 2)
		{
			myBundle.putInt("CARD_DIRECTIONT", mUpDown);

			switch (mUpDown)
			{
			case 0:
				myBundle.putByte("LANGUAGE", mDefaultLanguage);
				break;
			case 1:
				myBundle.putByte("LANGUAGE", mDefaultNearLanguage);
				break;
			}
		}

		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		finish();
	}

	/**
	 * Returns RESULT_OK with aSuccess as JUDGE_CODE_ID. Code 0 adds the edit type. Code 3 adds the
	 * recognition buffer, the side, that side's language and the field. Other codes add nothing
	 * more.
	 */
	private void successReturn(int aSuccess)
	{
		mIsTurnImage = 0;
		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
		myBundle.putInt("JUDGE_CODE_ID", aSuccess);

		switch (aSuccess)
		{
		case 0:
			myBundle.putInt("IMAGE_PROCESS_TYPE", mImageProcessType);
			break;
		case 3:
			myBundle.putCharArray("IDENT_RESULT", mIdentResult);
			myBundle.putInt("CARD_DIRECTIONT", mUpDown);
			switch (mUpDown)
			{
			case 0:
				myBundle.putByte("LANGUAGE", mDefaultLanguage);
				break;
			case 1:
				myBundle.putByte("LANGUAGE", mDefaultNearLanguage);
				break;
			}
			myBundle.putInt("FILED", mWhichField);
			break;
		}

		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		finish();

	}

	/**
	 * Rebuilds one popup for the current screen: aWhich 0 is the language list, 1 the field list,
	 * 2 the ENG field list. The height is a row dimension times the row count, capped at the
	 * screen height minus the action bar, the bottom bar and three popup offsets. For example, a
	 * 900 px list with 700 px free gets a 700 px window, and a 500 px list wraps its content.
	 */
	private void setPopWindowsWidthAndHeight(int aOrientation, int aWhich)
	{
		// The language popup is half the display width; the field popups wrap their width.
		float popWidth = (getWindowManager().getDefaultDisplay().getWidth()) / 2;
		float popHeight = getResources().getDimension(R.dimen.imageprocess_language_listview_size_5dp) * mLanguage.size();
		// Field popups are sized as eleven rows, one for each field button.
		float popIdenHeight = getResources().getDimension(R.dimen.imageprocess_language_listview_size_5dp) * 11;
		float popIdenENGHeight = getResources().getDimension(R.dimen.imageprocess_language_listview_size_5dp) * 11;

		// The portrait and landscape branches build identical windows. Any other orientation value
		// builds none and keeps the old objects.
		switch (aOrientation)
		{
		case 1: // portrait
			switch (aWhich)
			{
			case 0:
				if (popHeight > (getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
						- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
						- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3))
				{
					mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) popWidth,
							(getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
									- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
									- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3));
				}
				else
				{
					mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) popWidth,
							LayoutParams.WRAP_CONTENT);
				}
				// Focusable, with a transparent background and outside touch, so a tap elsewhere
				// closes it.
				mLanguagePopWindow.setFocusable(true);
				mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mLanguagePopWindow.setOutsideTouchable(true);
				break;
			case 1:
				if (popIdenHeight > (getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
						- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
						- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3))
				{
					mIdentPopWindow = new PopupWindow(mLdenPopWindow_layout, LayoutParams.WRAP_CONTENT,
							(getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
									- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
									- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3));
				}
				else
				{
					mIdentPopWindow = new PopupWindow(mLdenPopWindow_layout, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}

				mIdentPopWindow.setFocusable(true);
				mIdentPopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mIdentPopWindow.setOutsideTouchable(true);
				break;
			case 2:
				if (popIdenENGHeight > (getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
						- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
						- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3))
				{
					mIdentENGPopWindow = new PopupWindow(mLdenENGPopWindow_layout, LayoutParams.WRAP_CONTENT,
							(getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
									- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
									- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3));
				}
				else
				{
					mIdentENGPopWindow = new PopupWindow(mLdenENGPopWindow_layout, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}

				mIdentENGPopWindow.setFocusable(true);
				mIdentENGPopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mIdentENGPopWindow.setOutsideTouchable(true);
				break;
			}
			break;

		case 2: // landscape
			switch (aWhich)
			{
			case 0:
				if (popHeight > (getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
						- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
						- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3))
				{
					mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) popWidth,
							(getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
									- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
									- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3));
				}
				else
				{
					mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) popWidth,
							LayoutParams.WRAP_CONTENT);
				}
				mLanguagePopWindow.setFocusable(true);
				mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mLanguagePopWindow.setOutsideTouchable(true);
				break;
			case 1:
				if (popIdenHeight > (getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
						- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
						- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3))
				{
					mIdentPopWindow = new PopupWindow(mLdenPopWindow_layout, LayoutParams.WRAP_CONTENT,
							(getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
									- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
									- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3));
				}
				else
				{
					mIdentPopWindow = new PopupWindow(mLdenPopWindow_layout, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
				mIdentPopWindow.setFocusable(true);
				mIdentPopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mIdentPopWindow.setOutsideTouchable(true);
				break;
			case 2:
				if (popIdenENGHeight > (getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
						- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
						- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3))
				{
					mIdentENGPopWindow = new PopupWindow(mLdenENGPopWindow_layout, LayoutParams.WRAP_CONTENT,
							(getWindowManager().getDefaultDisplay().getHeight()) - PPUtility.getActionBarHeight(this)
									- (int) getResources().getDimension(R.dimen.imageprocess_bottom_height)
									- (int) (getResources().getDimension(R.dimen.imageprocess_pop_process_view_height) * 3));
				}
				else
				{
					mIdentENGPopWindow = new PopupWindow(mLdenENGPopWindow_layout, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}

				mIdentENGPopWindow.setFocusable(true);
				mIdentENGPopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mIdentENGPopWindow.setOutsideTouchable(true);
				break;
			}
			break;
		}
	}

	// Config Change
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Keeps CornerView's static orientation in step with the screen before any popup is
		// rebuilt.
		CornerView.mOrientation = getScrOrientation();

		switch (getScrOrientation())
		{
		case Configuration.ORIENTATION_PORTRAIT: // portrait
			switch (mEntryType)
			{
			// In type 2 each popup is rebuilt for the new size. One that was showing reopens 300
			// ms later, once the new layout exists.
			case 2:
				boolean isShow = false;
				if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing())
					isShow = true;
				dismissProDialog(1);
				setPopWindowsWidthAndHeight(1, 0);
				if (isShow)
				{
					mPopHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							int popupWidth = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_w);
							mLanguagePopWindow.showAsDropDown(mLanguageLinearLayout, popupWidth, popupHeight);
						}
					}, 300);
				}

				boolean IsShow = false;
				if (mIdentPopWindow != null && mIdentPopWindow.isShowing())
					IsShow = true;
				dismissProDialog(0);
				setPopWindowsWidthAndHeight(1, 1);
				if (IsShow)
				{
					mPopHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							mIdentPopWindow.showAsDropDown(mPopShowLocate, 0, popupHeight);
						}
					}, 300);
				}

				boolean IsShowb = false;
				if (mIdentENGPopWindow != null && mIdentENGPopWindow.isShowing())
					IsShowb = true;
				dismissProDialog(2);
				setPopWindowsWidthAndHeight(1, 2);
				if (IsShowb)
				{
					mPopHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							mIdentENGPopWindow.showAsDropDown(mPopShowLocate, 0, popupHeight);
						}
					}, 300);
				}
				break;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE: // landscape
			switch (mEntryType)
			{
			case 2:
				boolean isShow = false;
				if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing())
					isShow = true;
				dismissProDialog(1);
				setPopWindowsWidthAndHeight(2, 0);
				if (isShow)
				{
					mPopHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							int popupWidth = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_w);
							mLanguagePopWindow.showAsDropDown(mLanguageLinearLayout, popupWidth, popupHeight);
						}
					}, 300);
				}

				boolean IsShow = false;
				if (mIdentPopWindow != null && mIdentPopWindow.isShowing())
					IsShow = true;
				dismissProDialog(0);
				setPopWindowsWidthAndHeight(2, 1);
				if (IsShow)
				{
					mPopHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							// In landscape the field popups are anchored to the finish button and
							// shifted by the display width, not under mPopShowLocate.
							mIdentPopWindow.showAsDropDown(mCutFinishBtn,
									(getWindowManager().getDefaultDisplay().getWidth()), popupHeight);
						}
					}, 300);
				}

				boolean IsShowb = false;
				if (mIdentENGPopWindow != null && mIdentENGPopWindow.isShowing())
					IsShowb = true;
				dismissProDialog(2);
				setPopWindowsWidthAndHeight(2, 2);
				if (IsShowb)
				{
					mPopHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							mIdentENGPopWindow.showAsDropDown(mCutFinishBtn,
									(getWindowManager().getDefaultDisplay().getWidth()), popupHeight);
						}
					}, 300);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the configured orientation. Only when it is undefined does it compare the display's
	 * sides: equal gives square, 1080 by 1920 gives portrait.
	 */
	private int getScrOrientation()
	{
		Configuration config = getResources().getConfiguration();
		int getOrientation = config.orientation;
		if (getOrientation == Configuration.ORIENTATION_UNDEFINED)
		{
			Display getOrient = getWindowManager().getDefaultDisplay();
			if (getOrient.getWidth() == getOrient.getHeight())
				getOrientation = Configuration.ORIENTATION_SQUARE;
			else
			{
				if (getOrient.getWidth() < getOrient.getHeight())
					getOrientation = Configuration.ORIENTATION_PORTRAIT;
				else
					getOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return getOrientation;
	}

	// Identification
	private void identification()
	{
		// Both field popups close before recognition, whichever one was open.
		dismissProDialog(0);
		dismissProDialog(2);

		new IdentImageAsyncTask().execute();
	}

	// Initial
	private void init()
	{
		// The progress dialog is created first, because CopyFilesAsyncTask, started below, shows
		// it in onPreExecute.
		mImageProcessDialog = new ProgressDialog(this);
		mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
		mImageProcessDialog.setCancelable(false);
		mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mFr = (FrameLayout) findViewById(R.id.FrameLayout_cut_process);

		// Type 2 builds the three popups. setPopWindowsWidthAndHeight needs mLanguage and the
		// inflated layout, so each call follows its inflate.
		if (mEntryType == 2)
		{
			mLanguageLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_language);
			LayoutInflater Languageinflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLanguagePopWindow_layout = Languageinflater.inflate(R.layout.image_process_language_popwindow_layout, null);
			mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);

			mLanguageAdapter = new LanguageAdapter(this, mLanguage);
			mLanguagePopWindowListView.setAdapter(mLanguageAdapter);
			dismissProDialog(1);
			setPopWindowsWidthAndHeight(1, 0);
			mLanguagePopWindowListView.setOnItemClickListener(new OnItemClickListener()
			{
				// The position indexes both mLanguage and mLanguageOrder. Only the language of the
				// side shown changes.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					mLanguageTV.setText(getString(mLanguage.get(position)));
					switch (mUpDown)
					{
					case 0:
						mDefaultLanguage = mLanguageOrder.get(position);
						mDefaultLanguageName = mLanguage.get(position);
						break;
					case 1:
						mDefaultNearLanguage = mLanguageOrder.get(position);
						mDafultNearLanguageName = mLanguage.get(position);
						break;
					}

					dismissProDialog(1);
				}
			});

			LayoutInflater Ideninflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLdenPopWindow_layout = Ideninflater.inflate(R.layout.image_process_ident_popwindow_layout, null);
			dismissProDialog(0);
			setPopWindowsWidthAndHeight(1, 1);

			LayoutInflater IdenENGinflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLdenENGPopWindow_layout = IdenENGinflater.inflate(R.layout.image_process_ident_eng_popwindow_layout, null);
			dismissProDialog(2);
			setPopWindowsWidthAndHeight(1, 2);

			mNameENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_name);
			mTitlesENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_titles);
			mCompanyENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_company);
			mDepartENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_department);
			mAddressENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_address);
			mTelephoneENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_telephone);
			mFaxENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_fax);
			mPhoneENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_phone);
			mEmailENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_email);
			mWebENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_web);
			mIMENGBtn = (LinearLayout) mLdenENGPopWindow_layout.findViewById(R.id.btn_eng_immediate_message);

			// Each row is measured with an unspecified spec so it has a size before the popup
			// first shows.
			int ENGpopwinWidth = View.MeasureSpec.UNSPECIFIED;
			int ENGpopwinHeight = View.MeasureSpec.UNSPECIFIED;
			mNameENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mTitlesENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mCompanyENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mDepartENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mAddressENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mTelephoneENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mFaxENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mPhoneENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mEmailENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mWebENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);
			mIMENGBtn.measure(ENGpopwinWidth, ENGpopwinHeight);

			// mIdentENGPopWindow exists here because setPopWindowsWidthAndHeight(1, 2) has just
			// built it.
			mIdentENGPopWindow.setBackgroundDrawable(new ColorDrawable(0));
			mIdentENGPopWindow.setOutsideTouchable(true);

			mNameBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_name);
			mTitlesBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_titles);
			mCompanyBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_company);
			mDepartBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_department);
			mAddressBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_address);
			mTelephoneBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_telephone);
			mFaxBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_fax);
			mPhoneBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_phone);
			mEmailBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_email);
			mWebBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_web);
			mIMBtn = (LinearLayout) mLdenPopWindow_layout.findViewById(R.id.btn_immediate_message);

			int CNpopwinWidth = View.MeasureSpec.UNSPECIFIED;
			int CNpopwinHeight = View.MeasureSpec.UNSPECIFIED;
			mNameBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mTitlesBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mCompanyBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mDepartBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mAddressBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mTelephoneBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mFaxBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mPhoneBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mEmailBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mWebBtn.measure(CNpopwinWidth, CNpopwinHeight);
			mIMBtn.measure(CNpopwinWidth, CNpopwinHeight);

			mIdentPopWindow.setBackgroundDrawable(new ColorDrawable(0));
			mIdentPopWindow.setOutsideTouchable(true);

			mNameBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mTitlesBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mCompanyBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mDepartBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mAddressBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mTelephoneBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mFaxBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mPhoneBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mEmailBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mWebBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);
			mIMBtn.setBackgroundResource(R.drawable.file_explorer_pw_selector);

			// Field numbers given to setIdentValues: name 0, company 1, department 2, titles 3,
			// telephone 4, phone 5, fax 6, email 7, web 8, address 9, immediate message 10. The
			// ENG buttons pass true.
			mNameENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(0, true);
				}
			});

			mTitlesENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(3, true);
				}
			});

			mCompanyENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(1, true);
				}
			});

			mDepartENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(2, true);
				}
			});

			mAddressENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(9, true);
				}
			});

			mTelephoneENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(4, true);
				}
			});

			mFaxENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(6, true);
				}
			});

			mPhoneENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(5, true);
				}
			});

			mEmailENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(7, true);
				}
			});

			mWebENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(8, true);
				}
			});

			mIMENGBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(10, true);
				}
			});

			mNameBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(0, false);
				}
			});

			mTitlesBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(3, false);
				}
			});

			mCompanyBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(1, false);
				}
			});

			mDepartBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(2, false);
				}
			});

			mAddressBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(9, false);
				}
			});

			mTelephoneBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(4, false);
				}
			});

			mFaxBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(6, false);
				}
			});

			mPhoneBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(5, false);
				}
			});

			mEmailBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(7, false);
				}
			});

			mWebBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(8, false);
				}
			});

			mIMBtn.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					setIdentValues(10, false);
				}
			});

		}

		// Copying starts before the controls below are wired. Its result arrives only through the
		// handler after onCreate, so the listeners are set by then.
		new CopyFilesAsyncTask().execute();

		mZoomLayout = (ZoomLayout) findViewById(R.id.cut_zoom_layout);
		// Lets the layout draw itself, since zoom changes are shown by invalidating it.
		mZoomLayout.setWillNotDraw(false);
		mCornerView = new CornerView(this);

		switch (mEntryType)
		{
		case 0:
			// CutTv and LightTV Set Visibility
			mLinearLayoutOpt = (LinearLayout) findViewById(R.id.linearLayout_image_process_opt);
			mLinearLayoutOpt.setVisibility(View.VISIBLE);

			mLinearLayoutLightTV = (LinearLayout) findViewById(R.id.linearLayout_light);
			mLinearLayoutCutTV = (LinearLayout) findViewById(R.id.linearLayout_cut);
			mLightTV = (ImageView) findViewById(R.id.textview_light);
			mCutTV = (ImageView) findViewById(R.id.textview_cut);
			mFillFrameOptBtn = (ImageView) findViewById(R.id.button_opt_select_all_frame);
			mFillFrameOptLL = (LinearLayout) findViewById(R.id.linearLayout_opt_select_all_frame);

			mFillFrameOptLL.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mCornerView.setCornerFill();
				}
			});

			mLinearLayoutLightTV.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// Runs one light pass on the working copy at once. The finish button appears,
					// and this button is made unclickable so the pass runs only once.
					mCutFinishBtn.setVisibility(View.VISIBLE);
					mLinearLayoutLightTV.setClickable(false);

					mLinearLayoutLightTV.setBackgroundColor(getResources().getColor(R.color.new_background));
					mLightTV.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_process_h));

					mImageProcessDialog.show();

					mIsLight = true;
					mIPTyp = ImageEditTask.IPType.LIGHT;
					// Built once on the working copy and reused by later clips.
					if (mPhotoInfo == null)
						mPhotoInfo = new PhotoInfo(mTempPath);

					ImageEditTask mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, null,
							mCutProcessActivityHandler, "", mIsLight);
					mImageEditTask.execute();
				}
			});

			mLinearLayoutCutTV.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mCutFinishBtn.setVisibility(View.VISIBLE);
					// mIsCut is set before getRectCoor so the second layout listener stops
					// resetting the frame.
					mIsCut = true;
					getRectCoor();
				}
			});

			break;
		case 1:
			mLinearLayoutIdSelect = (LinearLayout) findViewById(R.id.linearLayout_image_process_view_two);
			mLinearLayoutIdSelect.setVisibility(View.VISIBLE);
			mLinearLayoutTurnLeft = (LinearLayout) findViewById(R.id.linearLayout_turn_left);
			mLinearLayoutTurnRight = (LinearLayout) findViewById(R.id.linearLayout_turn_right);
			mFillFrameTurnBtn = (ImageView) findViewById(R.id.button_turn_select_all_frame);

			mFillFrameTurnBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCornerView.setCornerFill();
				}
			});

			mLinearLayoutTurnLeft.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// The frame is saved in image pixels through the inverse view matrix before
					// the turn. It is then mapped back with the new matrix, so it stays on the
					// same image content.
					mIsTurnImage = 1;

					float[] temprectF = new float[8];
					mCornerView.getCornerRect(temprectF);
					mInverse.reset();
					mPtv.getImageViewMatrix().invert(mInverse);
					mInverse.mapPoints(temprectF);

					mPtv.leftRotate();
					RectF rectF = mPtv.getImageLocation();
					if (rectF != null)
					{
						float[] cornerRect = new float[8];

						for (int i = 0; i < 8; i++)
							cornerRect[i] = temprectF[i];

						mPtv.mapPoint(cornerRect);
						mCornerView.setCornerRect(cornerRect);

						mValidRegion.set(rectF);
						mCornerView.setValidRegion(rectF);
					}
				}
			});

			mLinearLayoutTurnRight.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Same as the left turn, but records 2.
					mIsTurnImage = 2;

					float[] temprectF = new float[8];
					mCornerView.getCornerRect(temprectF);
					mInverse.reset();
					mPtv.getImageViewMatrix().invert(mInverse);
					mInverse.mapPoints(temprectF);

					mPtv.rightRotate();
					RectF rectF = mPtv.getImageLocation();
					if (rectF != null)
					{
						float[] cornerRect = new float[8];

						for (int i = 0; i < 8; i++)
							cornerRect[i] = temprectF[i];

						mPtv.mapPoint(cornerRect);
						mCornerView.setCornerRect(cornerRect);

						mValidRegion.set(rectF);
						mCornerView.setValidRegion(rectF);
					}
				}
			});
			break;
		case 2:
			mLinearLayoutIden = (LinearLayout) findViewById(R.id.linearLayout_image_process_iden);
			mLinearLayoutIden.setVisibility(View.VISIBLE);

			mFillFrameIdentBtn = (Button) findViewById(R.id.button_ident_select_all_frame);

			mFillFrameIdentBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mCornerView.setCornerFill();
				}
			});

			mLinearLayoutNegative = (LinearLayout) findViewById(R.id.linearLayout_negative);
			// The flip control is hidden when no file exists at mPaths index 1.
			File imageFile = new File(mPaths.get(1));
			if (imageFile != null && imageFile.exists()) {}
			else
				mLinearLayoutNegative.setVisibility(View.GONE);

			mLanguageTV = (TextView) findViewById(R.id.textView_language);
			switch (mUpDown)
			{
			case 0:
				mLanguageTV.setText(getString(mDefaultLanguageName));
				break;
			case 1:
				mLanguageTV.setText(getString(mDafultNearLanguageName));
				break;
			}

			mLanguageTV.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Toggles the language popup below the language bar.
					if (mLanguagePopWindow != null && !mLanguagePopWindow.isShowing())
					{
						int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
						int popupWidth = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_w);
						mLanguagePopWindow.showAsDropDown(mLanguageLinearLayout, popupWidth, popupHeight);
					}
					else
						mLanguagePopWindow.dismiss();
				}
			});

			mUpsideDown = (ImageView) findViewById(R.id.imageView_negative);

			mUpsideDown.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// While a side loads, further taps are ignored until the handler has shown it.
					if (!mIsLoading)
					{
						mIsLoading = true;
						Log.d("ImageProcessLog", "mUpsideDown mIsLoading: " + mIsLoading);

						switch (mUpDown)
						{
						case 0:
							File imageFile = new File(mPaths.get(1));
							// Switching to index 1 needs that file to exist and to differ from
							// index 0.
							if (imageFile != null && imageFile.exists() && !mPaths.get(0).equals(mPaths.get(1)))
							{
								mUpDown = 1;
								mLanguageTV.setText(getString(mDafultNearLanguageName));
								new CopyFilesAsyncTask().execute();
							}
							else
							{
								// Nothing is loaded, so release the loading flag again
								mIsLoading = false;
								Toast.makeText(
										ImageProcessMain.this,
										getString(R.string.Menu_imageprocess_no_negative_card),
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							mUpDown = 0;
							mLanguageTV.setText(getString(mDefaultLanguageName));
							// Back to index 0. CopyFilesAsyncTask reuses mTempPath when it is
							// already set.
							new CopyFilesAsyncTask().execute();
							break;
						}
					}
				}
			});
			break;
		}
	}

	/**
	 * Records the field and which button set was used, then starts recognition.
	 */
	private void setIdentValues(int aField, boolean aIsENG)
	{
		mIsENG = aIsENG;
		mWhichField = aField;
		identification();
	}

	/**
	 * Deletes aPath when it exists and does nothing otherwise.
	 */
	private void deleteTheFile(String aPath)
	{
		File check = new File(aPath);
		if (check != null && check.exists())
			check.delete();
	}

	/**
	 * Inflates the custom bar holding the back button, the finish button and the popup anchor. The
	 * title, the finish icon and the finish action depend on mEntryType.
	 */
	private void setActionbar()
	{
		mActionBar = getActionBar();
		mLinearLayoutClip = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.image_process_clip_action_bar, null);
		mCutPreviousBtn = (ImageView) mLinearLayoutClip.findViewById(R.id.imageView_cut_previous);
		mCutFinishBtn = (ImageView) mLinearLayoutClip.findViewById(R.id.textView_cut_finish);
		mCutFinishLinearBtn = (LinearLayout) mLinearLayoutClip.findViewById(R.id.linearlayout_cut_finish);
		mPopShowLocate = (ImageView) mLinearLayoutClip.findViewById(R.id.pop_show_locate);

		TextView mTitle = (TextView) mLinearLayoutClip.findViewById(R.id.textview_image_process);

		switch (mEntryType)
		{
		case 0:
			mCutFinishBtn.setBackgroundResource(R.drawable.done_selector);
			// In type 0 the finish button stays hidden until light or cut has been used.
			mCutFinishBtn.setVisibility(View.GONE);
			mTitle.setText(getString(R.string.Menu_process_optimization));
			break;
		case 1:
			mCutFinishBtn.setBackgroundResource(R.drawable.done_selector);
			mTitle.setText(getString(R.string.Menu_imageprocess_id_select));
			break;
		case 2:
			mCutFinishBtn.setBackgroundResource(R.drawable.recognize_selector);
			mTitle.setText(getString(R.string.Menu_imageprocess_manually_process));
			break;
		}

		mCutFinishLinearBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (mEntryType)
				{
				case 0:

					// Type 0 finish asks for a cut when nothing was done. Otherwise it runs the
					// final pass with mIsFinish set, so the handler then returns to the caller.
					if (!mIsCut && !mIsLight)
					{
						Toast.makeText(ImageProcessMain.this,
								getResources().getString(R.string.Menu_imageprocess_please_click_cut), Toast.LENGTH_SHORT)
								.show();
					}
					else
					{
						mIsFinish = true;
						if (mImageProcessDialog != null)
							mImageProcessDialog.show();

						if (!mIsCut)
							mIPTyp = ImageEditTask.IPType.LIGHT;
						else
							mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;

						// When the two paths differ, index 0 is copied over index 1 and the edit
						// is given index 1.
						if (mPaths.get(0).equals(mPaths.get(1)))
							mPhotoInfo = new PhotoInfo(mPaths.get(0));
						else
						{
							copyFileForImageProcessAndIDSelect();
							mPhotoInfo = new PhotoInfo(mPaths.get(1));
						}

						// An earlier cut has already recorded the frame in source terms; otherwise
						// the current frame is taken in displayed-image pixels.
						if (mRecordClipRectF == null)
						{
							float[] rectF = new float[8];
							mCornerView.getCornerRect(rectF);
							mInverse.reset();
							mPtv.getImageViewMatrix().invert(mInverse);
							mInverse.mapPoints(rectF);
							mRecordClipRectF = rectF;
						}

						// Corners taken on a downscaled copy are scaled up to the source. With
						// rate 4, a corner at x 250 becomes 1000.
						if (mHasThumbnail[mUpDown])
						{
							for (int i = 0; i < mRecordClipRectF.length; i++)
								mRecordClipRectF[i] = mRecordClipRectF[i] * mReductionRate[mUpDown];
						}

						mImageProcessType = 0;
						if (mIsLight && mIsCut)
							mImageProcessType = 3;
						else if (mIsLight && !mIsCut)
							mImageProcessType = 1;
						else if (!mIsLight && mIsCut)
							mImageProcessType = 2;

						ImageEditTask mImageEditTask = null;
						if (!mIsCut)
							mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, null, mCutProcessActivityHandler, "",
									mIsLight);
						else
							mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, mRecordClipRectF,
									mCutProcessActivityHandler, "", mIsLight);
						mImageEditTask.execute();
					}
					break;
				// Type 1 finish always clips with the current frame, which already follows any
				// turns.
				case 1:
					mIsFinish = true;
					mImageProcessDialog.show();
					mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;

					if (mPaths.get(0).equals(mPaths.get(1)))
						mPhotoInfo = new PhotoInfo(mPaths.get(0));
					else
					{
						copyFileForImageProcessAndIDSelect();
						mPhotoInfo = new PhotoInfo(mPaths.get(1));
					}

					float[] rectF = new float[8];
					mCornerView.getCornerRect(rectF);
					mInverse.reset();
					mPtv.getImageViewMatrix().invert(mInverse);
					mInverse.mapPoints(rectF);
					mRecordClipRectF = rectF;

					if (mHasThumbnail[mUpDown])
					{
						for (int i = 0; i < mRecordClipRectF.length; i++)
							mRecordClipRectF[i] = mRecordClipRectF[i] * mReductionRate[mUpDown];
					}

					ImageEditTask mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, mRecordClipRectF,
							mCutProcessActivityHandler, "", mIsLight);
					mImageEditTask.execute();

					break;
				case 2:

					// Language codes 0, 1, 2, 15 and 16 of the side shown use mIdentPopWindow; any
					// other code uses the ENG popup. Pressing again while a popup is shown closes it.
					byte language = mUpDown == 1 ? mDefaultNearLanguage : mDefaultLanguage;
					if (language == 0
							|| language == 1
							|| language == 2 || language == 15
							|| language == 16)
					{
						if (mIdentPopWindow != null && !mIdentPopWindow.isShowing())
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							mIdentPopWindow.showAsDropDown(mPopShowLocate, 0, popupHeight);
						}
						else
							dismissProDialog(0);
					}
					else
					{
						if (mIdentENGPopWindow != null && !mIdentENGPopWindow.isShowing())
						{
							int popupHeight = (int) getResources().getDimension(R.dimen.imageprocess_pop_process_view_height);
							mIdentENGPopWindow.showAsDropDown(mPopShowLocate, 0, popupHeight);
						}
						else
						{
							dismissProDialog(2);
						}
					}
					break;
				}

			}
		});

		// Type 0 with edits asks first: OK runs the same final pass as the finish button, and
		// Cancel discards and leaves with code 6. Other cases discard and leave directly.
		mCutPreviousBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				boolean isProcess = false;
				if (mEntryType == 0 && (mIsLight || mIsCut))
					isProcess = true;

				if (isProcess)
				{
					new AlertDialog.Builder(ImageProcessMain.this)
							.setCancelable(false)
							.setMessage(R.string.Menu_imageprocess_dialog_message)
							// 設置訊息
							.setPositiveButton(R.string.Menu_imageprocess_dialog_ok,
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											mIsFinish = true;
											if (mImageProcessDialog != null)
												mImageProcessDialog.show();

											if (!mIsCut)
												mIPTyp = ImageEditTask.IPType.LIGHT;
											else
												mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;

											if (mPaths.get(0).equals(mPaths.get(1)))
												mPhotoInfo = new PhotoInfo(mPaths.get(0));
											else
											{
												copyFileForImageProcessAndIDSelect();
												mPhotoInfo = new PhotoInfo(mPaths.get(1));
											}

											if (mRecordClipRectF == null)
											{
												float[] rectF = new float[8];
												mCornerView.getCornerRect(rectF);
												mInverse.reset();
												mPtv.getImageViewMatrix().invert(mInverse);
												mInverse.mapPoints(rectF);
												mRecordClipRectF = rectF;
											}

											if (mHasThumbnail[mUpDown])
											{
												for (int i = 0; i < mRecordClipRectF.length; i++)
													mRecordClipRectF[i] = mRecordClipRectF[i] * mReductionRate[mUpDown];
											}

											mImageProcessType = 0;
											if (mIsLight && mIsCut)
												mImageProcessType = 3;
											else if (mIsLight && !mIsCut)
												mImageProcessType = 1;
											else if (!mIsLight && mIsCut)
												mImageProcessType = 2;

											ImageEditTask mImageEditTask = null;
											if (!mIsCut)
												mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, null,
														mCutProcessActivityHandler, "", mIsLight);
											else
												mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, mRecordClipRectF,
														mCutProcessActivityHandler, "", mIsLight);
											mImageEditTask.execute();
										}
									})
							.setNegativeButton(R.string.Menu_imageprocess_dialog_cancel,
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											mIsCut = false;
											mIsLight = false;
											mRecordClipRectF = null;
											mIsTurnImage = 0;
											deleteTheFile(mTempPath);

											if (mEntryType == 2)
												deleteTheFile(mTempPath2);

											// Both bitmaps are released before error() finishes
											// the activity.
											mCornerView.ReleaseBitmap();
											mPtv.releaseBitmap();

											error(6);
										}
									}).show();
				}
				else
				{
					mIsCut = false;
					mIsLight = false;
					mRecordClipRectF = null;
					mIsTurnImage = 0;
					deleteTheFile(mTempPath);

					if (mEntryType == 2)
						deleteTheFile(mTempPath2);

					mCornerView.ReleaseBitmap();
					mPtv.releaseBitmap();
					error(6);
				}
			}
		});

		if (mActionBar != null)
		{
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mLinearLayoutClip, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Ends a gesture. ACTION_UP drops the corner and clears the touch count; ACTION_POINTER_UP
	 * leaves pinch mode. Both let the parent intercept touches again.
	 */
	private void zoomAndDragUP(int aUp)
	{
		switch (aUp)
		{
		case MotionEvent.ACTION_UP:
			mCornerView.upCorner();
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
			nNumberPoints = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mTouchMode = 0;
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}

		// After a corner drag the frame is written back into mCoreRect in image pixels, truncated
		// to int, so later layouts redraw it there.
		if (mIsHitCorner)
		{
			float[] cornerRect = new float[8];
			mCornerView.getCornerRect(cornerRect);
			mInverse.reset();
			mPtv.getImageViewMatrix().invert(mInverse);
			mInverse.mapPoints(cornerRect);

			for (int i = 0; i < 8; i++)
				mCoreRect[i] = (int) cornerRect[i];
		}
	}

	// Set Photo Edit OnTouch
	private void setZoomLayoutOnTouch()
	{
		mZoomLayout.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				// ACTION_MASK strips the pointer index, so events from a second finger match the
				// cases below.
				int getEvent = event.getAction() & MotionEvent.ACTION_MASK;

				switch (getEvent)
				{
				case MotionEvent.ACTION_DOWN:
					nNumberPoints = 1;
					zoomAndDragDown(event);
					break;

				case MotionEvent.ACTION_MOVE:
					zoomAndDragMove(event);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					mOldDist = getSpacing(event);
					getMidPoint(mMidStart, event);
					// A pinch starts only when the fingers are more than 10 px apart, which keeps
					// the later ratio newDist / mOldDist away from a zero divisor.
					if (mOldDist > 10f)
					{
						mTouchMode = 2;
					}
					break;

				case MotionEvent.ACTION_POINTER_UP:
					// The magnifier popup of CornerView closes on any lift.
					if (CornerView.mMagnifierPopupWindow != null)
					{
						CornerView.mMagnifierPopupWindow.dismiss();
						CornerView.mMagnifierPopupWindow = null;
					}
					zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
					break;

				case MotionEvent.ACTION_UP:
					if (CornerView.mMagnifierPopupWindow != null)
					{
						CornerView.mMagnifierPopupWindow.dismiss();
						CornerView.mMagnifierPopupWindow = null;
					}
					zoomAndDragUP(MotionEvent.ACTION_UP);
					break;
				}

				// Always redraws and consumes the event, so the layout keeps receiving the rest of
				// the gesture.
				mZoomLayout.invalidate();
				return true;
			}
		});
	}

	private void zoomAndDragMove(MotionEvent aEvent)
	{
		if (mIsHitCorner)
		{
			getRealPoint(aEvent);
			// A corner moves only while the content point lies inside the layout's width and
			// height.
			if (mXYPoint.x >= 0 && mXYPoint.y >= 0 && mXYPoint.x < (mZoomLayout.getWidth())
					&& mXYPoint.y < (mZoomLayout.getHeight()))
			{
				mCornerView.moveCorner(mXYPoint.x, mXYPoint.y);
			}
		}
		else
		{
			int x = (int) aEvent.getX();
			int y = (int) aEvent.getY();
			int deltaX, deltaY;

			if (nNumberPoints == 2)
				mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);

			if (mTouchMode == 1)
			{
				// A stored x of 0 means no previous sample, so the first move gives no jump.
				if (mLastXTouchPos == 0)
				{
					deltaX = 0;
					deltaY = 0;
				}
				else
				{
					deltaX = x - mLastXTouchPos;
					deltaY = y - mLastYTouchPos;
				}
				mLastXTouchPos = x;
				mLastYTouchPos = y;

				// Panning works only when the layout, mapped by its image matrix, is larger than
				// its own size, that is when zoomed in. At scale 1 the image cannot be dragged off
				// screen.
				if (deltaX != 0 || deltaY != 0)
				{
					// NO DO OVER SCREEN
					RectF mapRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
					Matrix ptrMatrix = mZoomLayout.getImageViewMatrix();

					if (ptrMatrix != null)
					{
						ptrMatrix.mapRect(mapRect);
					}

					if (mapRect.width() > mZoomLayoutWidth || mapRect.height() > mZoomLayoutHeight)
					{
						mZoomLayout.mOffsetMatrix.postTranslate(deltaX, deltaY);
					}
				}
			}
			else if (mTouchMode == 2)
			{
				float newDist = getSpacing(aEvent);
				float diff = Math.abs(newDist - mOldDist);
				// Changes of 10 px or less are ignored and the reference distance is kept, so
				// small jitter does not zoom.
				if (newDist > 10f && diff > 10f)
				{
					mZoomLayout.mIsScale = true;
					// The scale is multiplied by the distance ratio and held within 1 to 4. From
					// 2.0, fingers going from 200 to 300 px give 3.0; a next step from 300 to 500
					// gives 5, held at 4.
					float scale = newDist / mOldDist;
					mZoomLayout.mScale = mZoomLayout.mScale * scale;
					if (mZoomLayout.mScale > 4.0f)
					{
						mZoomLayout.mScale = 4.0f;
						mZoomLayout.mIsScale = true;
					}
					if (mZoomLayout.mScale < 1.0f)
					{
						mZoomLayout.mScale = 1.0f;
						mZoomLayout.mIsScale = false;
					}
					mZoomLayout.mZoomMatrix.reset();
					mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale, mMidStart.x, mMidStart.y);

					mOldDist = newDist;
					mPrevTouch.x = 0;
					mPrevTouch.y = 0;
				}
			}
		}
	}

	/**
	 * Distance between the first two pointers. With one pointer, it is that point's distance from
	 * the view origin. Fingers at (100,100) and (400,500) give 500.
	 */
	public static float getSpacing(MotionEvent aEvent)
	{
		float x = aEvent.getX();
		float y = aEvent.getY();
		if (aEvent.getPointerCount() > 1)
		{
			x = aEvent.getX(0) - aEvent.getX(1);
			y = aEvent.getY(0) - aEvent.getY(1);
		}
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Sorts a press into one of three cases. A second press within 250 ms on the image toggles
	 * zoom between 1 and 4 around the press. A press on a visible corner starts a corner drag. Any
	 * other press starts a pan.
	 */
	private void zoomAndDragDown(MotionEvent event)
	{
		mIsHitCorner = false;

		getRealPoint(event);
		boolean aCornerFrameDoubleClick = false;

		// Every press updates mLastCornerFrameTouchTime, so any two presses within 250 ms take the
		// double-tap branch.
		long athisTime = System.currentTimeMillis();
		if (mLastCornerFrameTouchTime != -1 && athisTime - mLastCornerFrameTouchTime < 250)
		{
			// 雙擊事件
			mLastCornerFrameTouchTime = athisTime;
			aCornerFrameDoubleClick = true;
		}
		else
			// 不是雙擊事件
			mLastCornerFrameTouchTime = athisTime;

		// Corner Double Click Start //
		if (aCornerFrameDoubleClick)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			RectF aImageLocation = mPtv.getImageLocation();

			// Double taps outside the image's on-screen bounds are ignored.
			if (x > aImageLocation.right)
			{
			}
			else if (x < aImageLocation.left)
			{
			}
			else if (y > aImageLocation.bottom)
			{
			}
			else if (y < aImageLocation.top)
			{
			}
			else
			{
				mZoomLayoutWidth = mZoomLayout.getWidth();
				mZoomLayoutHeight = mZoomLayout.getHeight();

				if (mZoomLayout.mScale >= 4.0f)
				{
					mZoomLayout.mScale = 1;
					mZoomLayout.mIsScale = false;
				}
				else
				{
					mZoomLayout.mScale = 4.0f;
					mZoomLayout.mIsScale = true;
				}
				mZoomLayout.mZoomMatrix.reset();
				mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale, x, y);

				mZoomLayout.invalidate();
			}
		}
		// Corner Double Click End //
		else
		{
			// Corner Touch Check Start //
			if (mCornerView.getVisibility() == View.VISIBLE && mCornerView.isHitCorner(mXYPoint.x, mXYPoint.y))
			{
				mIsHitCorner = true;
			}
			// Corner Touch Check End //
			else
			{ // Image Edit Start //
				mZoomLayoutWidth = mZoomLayout.getWidth();
				mZoomLayoutHeight = mZoomLayout.getHeight();

				int x = (int) event.getX();
				int y = (int) event.getY();

				mLastXTouchPos = x;
				mLastYTouchPos = y;
				mOldDist = getSpacing(event);

				mTouchStart.set(event.getX(), event.getY());
				mTouchMode = 1;

				// While zoomed in, the parent may not intercept, so it cannot take over the pan;
				// at scale 1 it may.
				if (mZoomLayout.mIsScale)
					mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
				else
					mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);

				long thisTime = System.currentTimeMillis();
				// This check uses mLastTouchTime, which only presses that start a pan update.
				if (mLastTouchTime != -1 && thisTime - mLastTouchTime < 250)
				{
					// 雙擊事件
					RectF aImageLocation = mPtv.getImageLocation();
					if (x > aImageLocation.right)
					{
					}
					else if (x < aImageLocation.left)
					{
					}
					else if (y > aImageLocation.bottom)
					{
					}
					else if (y < aImageLocation.top)
					{
					}
					else
					{
						mZoomLayoutWidth = mZoomLayout.getWidth();
						mZoomLayoutHeight = mZoomLayout.getHeight();

						if (mZoomLayout.mScale >= 4.0f)
						{
							mZoomLayout.mScale = 1;
							mZoomLayout.mIsScale = false;
						}
						else
						{
							mZoomLayout.mScale = 4.0f;
							mZoomLayout.mIsScale = true;
						}
						mZoomLayout.mZoomMatrix.reset();
						mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale, x, y);

						mZoomLayout.invalidate();
						mLastTouchTime = thisTime;
					}
				}
				else
				{
					// 不是雙擊事件
					mLastTouchTime = thisTime;
				}
			} // Image Edit End //
		}
	}

	/**
	 * Midpoint of the first two pointers, so at least two are needed. (100,100) and (300,500) give
	 * (200,300).
	 */
	public static void getMidPoint(PointF aPoint, MotionEvent aEvent)
	{
		float x = aEvent.getX(0) + aEvent.getX(1);
		float y = aEvent.getY(0) + aEvent.getY(1);
		aPoint.set(x / 2, y / 2);
	}

	/**
	 * Maps the event through the inverse of mZoomLayout.mDisplayMatrix into content coordinates,
	 * truncated to whole pixels, and stores the result in mXYPoint.
	 */
	private void getRealPoint(MotionEvent aEvent)
	{
		mInverse.reset();
		mZoomLayout.mDisplayMatrix.invert(mInverse);
		mTempXY[0] = aEvent.getX();
		mTempXY[1] = aEvent.getY();
		mInverse.mapPoints(mTempXY);
		mXYPoint.x = (int) mTempXY[0];
		mXYPoint.y = (int) mTempXY[1];
	}

	/**
	 * Starts a clip with the current frame in image pixels, unscaled. Entry 0 clips the temp copy;
	 * entries 1 and 2 name the original at mPaths index 0. mPhotoInfo is created once and reused.
	 * After an earlier cut the frame lies on the cut copy, so the recorded frame is that frame
	 * carried back through the earlier cut (the copy's corners onto the earlier frame).
	 */
	public void getRectCoor()
	{
		// Frame in pixels of the displayed image, through the inverse of the photo's view matrix.
		float[] rectF = new float[8];
		mCornerView.getCornerRect(rectF);
		mInverse.reset();
		mPtv.getImageViewMatrix().invert(mInverse);
		mInverse.mapPoints(rectF);
		if (mRecordClipRectF != null)
		{
			int[] WH = PPUtility.getBitmapWH(mTempPath);
			Matrix cutMatrix = new Matrix();
			// For example, take an earlier frame from (100,200) to (500,800) and a 400 by 600
			// copy. The copy's corners map onto that frame, so a copy point at (200,300) becomes
			// (300,500).
			cutMatrix.setPolyToPoly(new float[] { 0, WH[1], WH[0], WH[1], 0, 0, WH[0], 0 }, 0, mRecordClipRectF, 0, 4);
			mRecordClipRectF = new float[8];
			cutMatrix.mapPoints(mRecordClipRectF, rectF);
		}
		else
			mRecordClipRectF = rectF;

		mImageProcessDialog.show();
		mIPTyp = ImageEditTask.IPType.CLIP;

		// Types 1 and 2 name the file at mPaths index 0; type 0 names the working copy.
		if (mEntryType == 1 || mEntryType == 2)
		{
			if (mPhotoInfo == null)
				mPhotoInfo = new PhotoInfo(mPaths.get(0));
		}
		else
		{
			if (mPhotoInfo == null)
				mPhotoInfo = new PhotoInfo(mTempPath);
		}

		// The task gets rectF, in pixels of the image shown, while mRecordClipRectF keeps the
		// frame carried back through earlier cuts.
		ImageEditTask mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, rectF, mCutProcessActivityHandler, "",
				mIsLight);
		mImageEditTask.execute();
	}

	/**
	 * With true, maps mCoreRect onto the view, gives CornerView the frame and the image bounds,
	 * and shows it; nothing happens while the image has no location. With false it only hides the
	 * overlay.
	 */
	private void showClipCorner(boolean aIsShow)
	{
		if (aIsShow)
		{
			RectF rectF = mPtv.getImageLocation();
			if (rectF != null)
			{
				float[] cornerRect = new float[8];

				for (int i = 0; i < 8; i++)
					cornerRect[i] = mCoreRect[i];

				mPtv.mapPoint(cornerRect);
				mCornerView.setCornerRect(cornerRect);
				mValidRegion.set(rectF);
				mCornerView.setValidRegion(rectF);
				mCornerView.setVisibility(View.VISIBLE);
			}
		}
		else
			mCornerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the working copy's path in the folder of mPaths index 0. '/a/b/c.jpg' splits into '',
	 * 'a', 'b', 'c.jpg'; the last part is dropped and empty parts are skipped, giving
	 * '/a/b/copy_tmp_for_image_process.jpg'.
	 */
	private String getTempPath()
	{
		String[] split = mPaths.get(0).split("/");
		String tempPath = "/";

		for (int i = 0; i < split.length - 1; i++)
		{
			if (!split[i].equals(""))
				tempPath = tempPath + split[i] + "/";
		}

		tempPath += "copy_tmp_for_image_process.jpg";

		return tempPath;
	}

	/**
	 * Uses the same folder rule as getTempPath, with a separate file name per side so both copies
	 * can exist at once. Any aWitch other than 0 or 1 returns an empty string.
	 */
	private String getTempPathPositiveOrNegative(int aWitch)
	{
		String temp ="";
		switch (aWitch) {
		case 0:
			String[] split = mPaths.get(0).split("/");
			String tempPath = "/";

			for (int i = 0; i < split.length - 1; i++)
			{
				if (!split[i].equals(""))
					tempPath = tempPath + split[i] + "/";
			}

			temp = tempPath + "copy_tmp_for_image_process_positive.jpg";
			break;
		case 1:
			String[] split2 = mPaths.get(1).split("/");
			String tempPath2 = "/";

			for (int i = 0; i < split2.length - 1; i++)
			{
				if (!split2[i].equals(""))
					tempPath2 = tempPath2 + split2[i] + "/";
			}

			temp = tempPath2 + "copy_tmp_for_image_process_negative.jpg";
			break;
		}
		return temp;
	}


	/**
	 * Replaces mPaths index 1 with a byte copy of index 0, so the edit can work on index 1. Index
	 * 1 is deleted first, so append mode writes into an empty file. A failed copy ends with code
	 * 2.
	 */
	private void copyFileForImageProcessAndIDSelect()
	{
		try
		{
			mSourceFile = new FileInputStream(mPaths.get(0));
			if (mSourceFile == null)
			{
				error(5);
				return;
			}
			else
			{
				deleteTheFile(mPaths.get(1));
				mDestinationFile = new FileOutputStream(mPaths.get(1), true);
				if (mDestinationFile == null)
				{
					error(5);
					return;
				}
			}
		}
		catch (FileNotFoundException e)
		{
			try
			{
				if (mSourceFile != null)
					mSourceFile.close();

				if (mDestinationFile != null)
					mDestinationFile.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		boolean isSuccess = PPUtility.copyFile(mSourceFile, mDestinationFile);
		if (isSuccess == false)
		{
			try
			{
				if (mSourceFile != null)
					mSourceFile.close();

				if (mDestinationFile != null)
					mDestinationFile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			error(2);
		}
		else
		{
			try
			{
				if (mSourceFile != null)
					mSourceFile.close();

				if (mDestinationFile != null)
					mDestinationFile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies aSourcePath to DestPath. When the copy has more than 3,000,000 pixels it is rewritten
	 * downscaled, and the rate is recorded for the side in mUpDown. Returns false when the source
	 * cannot be opened, the copy fails or the size cannot be read. It runs on the
	 * CopyFilesAsyncTask thread.
	 */
	private boolean copyFile(String aSourcePath, String DestPath)
	{
		boolean aCopySuccess = false;

		try
		{
			mSourceFile = new FileInputStream(aSourcePath);
			if (mSourceFile == null)
			{
				return false;
			}
			else
			{
				// Opened in append mode; each caller deletes DestPath beforehand, so the file
				// starts empty.
				mDestinationFile = new FileOutputStream(DestPath, true);
				if (mDestinationFile == null)
				{
					if (mDestinationFile != null)
						mDestinationFile.close();

					mSourceFile.close();
					return false;
				}
				else
				{
					boolean isSuccess = PPUtility.copyFile(mSourceFile, mDestinationFile);
					if (isSuccess == false)
					{
						mDestinationFile.close();
						mSourceFile.close();
						return false;
					}
					else
					{
						mDestinationFile.close();
						mSourceFile.close();
						aCopySuccess = true;
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			try
			{
				if (mSourceFile != null)
					mSourceFile.close();

				if (mDestinationFile != null)
					mDestinationFile.close();

				return false;

			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		// Cut Big Size
		int[] WH = PPUtility.getBitmapWH(DestPath);
		if (WH == null)
			aCopySuccess = false;
		else
		{
			// For example, 4000 by 3000 is 12,000,000 pixels, above 7,000,000. It is decoded with
			// inSampleSize 4 to about 1000 by 750 and saved over the copy as JPEG at quality 100.
			if (WH[0] * WH[1] > mPicBigPixel)
			{
				// These fields are written on the AsyncTask thread and read later on the UI thread
				// by the finish and recognition paths. Each side (mUpDown) keeps its own rate.
				mHasThumbnail[mUpDown] = true;
				BitmapFactory.Options optionss = new BitmapFactory.Options();
				optionss.inJustDecodeBounds = false;
				mReductionRate[mUpDown] = 4;
				optionss.inSampleSize = mReductionRate[mUpDown];
				Bitmap compressBitamp = BitmapFactory.decodeFile(DestPath, optionss);

				OutputStream outputStream = null;
				try
				{
					File file = new File(DestPath);
					if (file == null)
						return false;
					else
					{
						outputStream = new FileOutputStream(file);
						if (outputStream == null)
						{
							outputStream.close();
							return false;
						}
						else
						{
							compressBitamp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
							outputStream.close();
							compressBitamp.recycle();
						}
					}
				}
				catch (Exception e)
				{
					if (outputStream == null)
						return false;
					else
					{
						try
						{
							outputStream.close();
							return false;
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}

						e.printStackTrace();
					}
				}
			}
			else if (WH[0] * WH[1] > mPicSmallPixel)
			{
				mHasThumbnail[mUpDown] = true;
				BitmapFactory.Options optionss = new BitmapFactory.Options();
				optionss.inJustDecodeBounds = false;
				mReductionRate[mUpDown] = 2;
				optionss.inSampleSize = mReductionRate[mUpDown];
				Bitmap compressBitamp = BitmapFactory.decodeFile(DestPath, optionss);

				OutputStream outputStream = null;
				try
				{
					File file = new File(DestPath);
					if (file == null)
						return false;
					else
					{
						outputStream = new FileOutputStream(file);
						if (outputStream == null)
						{
							outputStream.close();
							return false;
						}
						else
						{
							compressBitamp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
							outputStream.close();
							compressBitamp.recycle();
						}
					}
				}
				catch (Exception e)
				{
					if (outputStream == null)
						return false;
					else
					{
						try
						{
							outputStream.close();
							return false;
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}

						e.printStackTrace();
					}
				}
			}

			// Images of 3,000,000 pixels or fewer keep the plain copy, and the side's flag and
			// rate stay as they were.
			aCopySuccess = true;
		}

		return aCopySuccess;
	}

	/**
	 * Deletes the working copies and frees both views' bitmaps. The null checks cover a screen
	 * that ended before its views were built.
	 */
	protected void onDestroy()
	{
		deleteTheFile(mTempPath);
		if (mEntryType == 2)
			deleteTheFile(mTempPath2);
		if (mCornerView != null)
			mCornerView.ReleaseBitmap();
		if (mPtv != null)
			mPtv.releaseBitmap();

		super.onDestroy();
	}

	/**
	 * Runs for the back key. While mIsLoading it does nothing and returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		boolean handled = false;
		if (!mIsLoading)
		{
			boolean isProcess = false;
			// Same choice as the back button in the bar: type 0 with edits asks first.
			if (mEntryType == 0 && (mIsLight || mIsCut))
				isProcess = true;

			if (isProcess)
			{
				new AlertDialog.Builder(ImageProcessMain.this)
						.setCancelable(false)
						.setMessage(R.string.Menu_imageprocess_dialog_message)
						// 設置訊息
						.setPositiveButton(R.string.Menu_imageprocess_dialog_ok,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										mIsFinish = true;
										if (mImageProcessDialog != null)
											mImageProcessDialog.show();

										if (!mIsCut)
											mIPTyp = ImageEditTask.IPType.LIGHT;
										else
											mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;

										if (mPaths.get(0).equals(mPaths.get(1)))
											mPhotoInfo = new PhotoInfo(mPaths.get(0));
										else
										{
											copyFileForImageProcessAndIDSelect();
											mPhotoInfo = new PhotoInfo(mPaths.get(1));
										}

										if (mRecordClipRectF == null)
										{
											float[] rectF = new float[8];
											mCornerView.getCornerRect(rectF);
											mInverse.reset();
											mPtv.getImageViewMatrix().invert(mInverse);
											mInverse.mapPoints(rectF);
											mRecordClipRectF = rectF;
										}

										if (mHasThumbnail[mUpDown])
										{
											for (int i = 0; i < mRecordClipRectF.length; i++)
												mRecordClipRectF[i] = mRecordClipRectF[i] * mReductionRate[mUpDown];
										}

										mImageProcessType = 0;
										if (mIsLight && mIsCut)
											mImageProcessType = 3;
										else if (mIsLight && !mIsCut)
											mImageProcessType = 1;
										else if (!mIsLight && mIsCut)
											mImageProcessType = 2;

										ImageEditTask mImageEditTask = null;
										if (!mIsCut)
											mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, null,
													mCutProcessActivityHandler, "", mIsLight);
										else
											mImageEditTask = new ImageEditTask(mIPTyp, mPhotoInfo, mRecordClipRectF,
													mCutProcessActivityHandler, "", mIsLight);
										mImageEditTask.execute();
									}
								})
						.setNegativeButton(R.string.Menu_imageprocess_dialog_cancel,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										mIsCut = false;
										mIsLight = false;
										mRecordClipRectF = null;
										mIsTurnImage = 0;
										deleteTheFile(mTempPath);

										if (mEntryType == 2)
											deleteTheFile(mTempPath2);

										mCornerView.ReleaseBitmap();
										mPtv.releaseBitmap();

										error(6);
									}
								}).show();
			}
			else
			{
				// With no edits, result code 6 is set here, and the default back handling below is
				// left to close the screen.
				mIsCut = false;
				mIsLight = false;
				mRecordClipRectF = null;
				mIsTurnImage = 0;
				Bundle myBundle = new Bundle();
				Intent myI = new Intent();
				myBundle.putInt("JUDGE_CODE_ID", 6);
				myI.putExtras(myBundle);
				setResult(RESULT_OK, myI);
				mCornerView.ReleaseBitmap();
				mPtv.releaseBitmap();
				deleteTheFile(mTempPath);
			}

			if (mEntryType == 2)
				deleteTheFile(mTempPath2);

			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Recognizes one field inside the frame of the side shown. onPreExecute captures the frame on
	 * the UI thread. doInBackground runs the native calls. onPostExecute posts ident_result or
	 * no_file_path to the handler.
	 */
	class IdentImageAsyncTask extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The frame is read here because the views may only be touched on the UI thread. It is
			// scaled to source pixels when the working copy was downscaled.
			float[] rectF = new float[8];
			mCornerView.getCornerRect(rectF);
			mInverse.reset();
			mPtv.getImageViewMatrix().invert(mInverse);
			mInverse.mapPoints(rectF);
			mRecordClipRectF = rectF;
			mTransAngle = 0;

			if (mHasThumbnail[mUpDown])
			{
				for (int i = 0; i < mRecordClipRectF.length; i++)
					mRecordClipRectF[i] = mRecordClipRectF[i] * mReductionRate[mUpDown];
			}

			// A new progress dialog replaces the field, so later dismissals act on this one.
			mImageProcessDialog = new ProgressDialog(ImageProcessMain.this);
			mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
			mImageProcessDialog.setCancelable(false);
			mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mImageProcessDialog.show();
		}

		@Override
		protected String doInBackground(Void... urls)
		{
			byte[] mRawImage = null;

			switch (mUpDown)
			{
			case 0:
				// Recognition reads the source file at mPaths, not the downscaled copy, which is
				// why the frame was scaled up.
				mRawImage = ImageProcessingLib.getJpegBuffer(mPaths.get(0));
				if (mRawImage == null)
					return "fail";
				break;
			case 1:
				mRawImage = ImageProcessingLib.getJpegBuffer(mPaths.get(1));
				if (mRawImage == null)
					return "fail";
				break;
			}

			// Connect and CreateBinarize come before the field call, and DeleteBinarize and
			// Disconnect follow it in reverse order.
			JNISDK.Connect(mConnect_Database_Path.getBytes());
			JNISDK.CreateBinarize(mRawImage, (byte) 3, 1);
			// A new 512-char buffer is passed to the field call and later returned as
			// IDENT_RESULT.
			mIdentResult = new char[512];

			// The calls below pass mDefaultLanguage, so for the back side it takes the back-side
			// language. The screen closes after the recognition.
			if (mUpDown == 1)
				mDefaultLanguage = mDefaultNearLanguage;

			if (!mIsENG)
			{
				// Each field number selects a character code for ScanEye_BizCard. The frame passes
				// slots 4-5 (top-left) and 2-3 (bottom-right), truncated to int. A field number
				// not listed makes no call.
				switch (mWhichField)
				{
				case 0:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage, '\u13bb',
							(int) mRecordClipRectF[4], (int) mRecordClipRectF[5], (int) mRecordClipRectF[2],
							(int) mRecordClipRectF[3]);
					break;
				case 3:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13bc', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 1:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13bd', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 2:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13cf', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 9:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13be', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 4:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13bf', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 6:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage, '\u13c0',
							(int) mRecordClipRectF[4], (int) mRecordClipRectF[5], (int) mRecordClipRectF[2],
							(int) mRecordClipRectF[3]);
					break;
				case 5:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c2', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 7:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c3', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 8:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c5', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 10:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage, '\u13cb',
							(int) mRecordClipRectF[4], (int) mRecordClipRectF[5], (int) mRecordClipRectF[2],
							(int) mRecordClipRectF[3]);
					break;
				}
			}
			else
			{
				// The ENG set differs only for fields 0, 3, 1, 2 and 9; the other six pass the
				// same codes as the set above.
				switch (mWhichField)
				{
				case 0:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c7', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 3:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c8', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 1:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c9', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 2:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13d0', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 9:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13ca', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 4:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13bf', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 6:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c0', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 5:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c2', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 7:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c3', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 8:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13c5', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				case 10:
					JNISDK.ScanEye_BizCard(mIdentResult, mTransAngle, mDefaultLanguage, mTranslateLanguage,
							'\u13cb', (int) mRecordClipRectF[4], (int) mRecordClipRectF[5],
							(int) mRecordClipRectF[2], (int) mRecordClipRectF[3]);
					break;
				}
			}

			JNISDK.DeleteBinarize();
			JNISDK.Disconnect();
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A missing JPEG gives 'fail', which becomes no_file_path and code 5.
			if (result.equals("ok"))
			{
				Message msg = new Message();
				msg.what = R.id.ident_result;
				mCutProcessActivityHandler.sendMessage(msg);
				mImageProcessDialog.dismiss();
			}
			else if (result.equals("fail"))
			{
				Message msg = new Message();
				msg.what = R.id.no_file_path;
				mCutProcessActivityHandler.sendMessage(msg);
				mImageProcessDialog.dismiss();
			}
		}
	}

	// Function For Image Process
	class CopyFilesAsyncTask extends AsyncTask<Void, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The handler's copy_load_pages and no_file_path branches close this dialog.
			mImageProcessDialog.show();
		}

		@Override
		protected String doInBackground(Void... urls)
		{
			// Types 0 and 1 recopy index 0 on every run. Type 2 copies each side once and reuses a
			// non-empty mTempPath or mTempPath2 on later flips.
			switch (mEntryType)
			{
			case 0:
				mTempPath = getTempPath();
				deleteTheFile(mTempPath);
				if (!copyFile(mPaths.get(0), mTempPath))
					return "fail";
				break;
			case 1:
				mTempPath = getTempPath();
				deleteTheFile(mTempPath);
				if (!copyFile(mPaths.get(0), mTempPath))
					return "fail";
				break;
			case 2:
				switch (mUpDown)
				{
				case 0:
					if (mTempPath.equals(""))
					{
						mTempPath = getTempPathPositiveOrNegative(0);
						deleteTheFile(mTempPath);
						if (!copyFile(mPaths.get(0), mTempPath))
							return "fail";
					}
					break;
				case 1:
					// Index 1 must exist; otherwise the task returns 'fail'.
					File imageFile = new File(mPaths.get(1));
					if (imageFile != null && imageFile.exists())
					{
						if (mTempPath2.equals(""))
						{
							mTempPath2 = getTempPathPositiveOrNegative(1);
							deleteTheFile(mTempPath2);
							if (!copyFile(mPaths.get(1), mTempPath2))
								return "fail";
						}
					}
					else
						return "fail";
					break;
				}
				break;
			}
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The result goes through the handler, so the views are built on the UI thread.
			if (result.equals("ok"))
			{
				Message msg = new Message();
				msg.what = R.id.copy_load_pages;
				mCutProcessActivityHandler.sendMessage(msg);
			}
			else if (result.equals("fail"))
			{
				Message msg = new Message();
				msg.what = R.id.no_file_path;
				mCutProcessActivityHandler.sendMessage(msg);
			}
		}
	}
}
