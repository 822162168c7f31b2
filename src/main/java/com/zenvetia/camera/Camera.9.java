package com.zenvetia.camera;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.lite.JNISDK_LITE;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements
		View.OnClickListener, ShutterButton.OnShutterButtonListener,
		SurfaceHolder.Callback, SensorEventListener {
	/**
	 * Side 1 is the front and 2 the back. Because the field is static, it keeps its value across
	 * activity instances.
	 */
	private static int mCardSide = 1;
	public static int mImageProcessSetting = 3;
	public static int mFrontImageProcessSetting = 3;
	public static boolean mIsQRcode = false;
	public static boolean mIsDock = false;
	private android.hardware.Camera mCameraDevice;
	private int mCameraMode;
	private CameraResult mCameraResult;
	private RotateImageView mCancelButton;
	private long mCaptureStartTime;
	private ArrayList<Byte> mCardLanguageOrder;
	private String[] mCardName;
	private String mCurrentImageName;
	private byte mDefaultLanguage;
	private int mDefaultLanguageName;
	private ArrayList<Integer> mDockImageProcessOrder;
	private String mFocusMode;
	private TextView mHintTextView;
	private ArrayList<Integer> mImageRotateAngle;
	private ImageView mInfoBtn;
	public long mJpegCallbackFinishTime;
	private long mJpegPictureCallbackTime;
	private boolean mPausing;
	private LinearLayout mPicCountLinearLayout;
	private TextView mPicCountTextView;
	public long mPictureDisplayedToJpegCallbackTime;
	private long mPostViewPictureCallbackTime;
	private ComboPreferences mPreferences;
	private long mRawPictureCallbackTime;
	private long mShutterCallbackTime;
	public long mShutterLag;
	public long mShutterToPictureDisplayedTime;
	private Button mSkipBtn;
	private TextView mTextViewLanguage;
	private ViewPager mViewPager;
	private int mStatus;
	private ImageCapture mImageCapture;
	private final Handler mHandler;
	private boolean mIsTakePicture;
	private int mTakePictureCount;
	public int mPicRotate;
	private String mStorePath;
	private boolean mIsDuplex;
	private boolean mIsBackSide;
	private boolean mIsRunning;
	private boolean mIsQRRecog;
	private Handler mPeriodicEventHandler;
	private boolean mCanDetection;
	private boolean mIsManually;
	private int mNoQRCodeCount;
	private boolean mHasRecogText;
	private boolean mIsFirst;
	private int mTripleImageCount;
	private CardModel mCardModel;
	private boolean mIsSafeTakePicture;
	private boolean mIsFocusFail;
	private Runnable doPeriodicTask;

	private final class ShutterCallback implements
			android.hardware.Camera.ShutterCallback {
		public void onShutter() {

			mShutterCallbackTime = System.currentTimeMillis();
			// Shutter lag is the time from capture start to the shutter callback.
			mShutterLag = mShutterCallbackTime - mCaptureStartTime;

			clearFocusState();

		}
	}

	/**
	 * Handles the JPEG data: it enforces the license limit, stores the image, records batch
	 * entries and schedules the return to the preview.
	 */
	private final class JpegPictureCallback implements
			android.hardware.Camera.PictureCallback {
		public JpegPictureCallback() {

		}

		public void onPictureTaken(byte[] jpegData,
				android.hardware.Camera camera) {

			// When the info button is visible, the focus mode is restored from the preference,
			// with "macro" as the default.
			if (mInfoBtn != null
					&& mInfoBtn.getVisibility() == View.VISIBLE) {
				mFocusMode = mPreferences.getString(
						"pref_camera_focusmode_key",
						"macro");

				android.hardware.Camera.Parameters tempParameters = mCameraDevice
						.getParameters();
				tempParameters.setFocusMode(mFocusMode);
				mCameraDevice.setParameters(tempParameters);
			}

			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(0, info);
			// Only sensors mounted at 90 or 270 change mPicRotate.
			if ((info.orientation == 90) || (info.orientation == 270)) {
				if (mPicRotate == 0) {
					// With a sensor orientation of 90 this gives 0, and with 270 it gives 180. Any
					// other value of mPicRotate is replaced by the raw orientation, 90 or 270.
					mPicRotate = (info.orientation - 90 + 360) % 360;
				} else {
					mPicRotate = (info.orientation + 360) % 360;
				}
			}

			int remain = JNISDK_LITE.GetCount(
					FileManager.PRIVATE_ROOT_PATH.getBytes(),
					1);
			// Capture is refused when the app is unlicensed and the remaining count, minus the
			// pictures taken in this session, is zero or less. For example, remain 5 with 5 taken
			// blocks the next shot.
			if (ProtectionUtil.checkLicense(Camera.this) == false && remain
					- mTakePictureCount <= 0) {
				if (mIsDock) {
					// In dock mode, what was already captured is returned as the result and the
					// periodic detection task is stopped before the warning is shown.
					if (mTakePictureCount > 0) {

						mIsDock = false;
						mIsQRcode = false;

						mCameraResult = new CameraResult(
								2,
								2,
								mDockImageProcessOrder, mCardLanguageOrder,
								mTripleImageCount, mImageRotateAngle);

						Bundle myBundle = new Bundle();
						myBundle.putInt("JUDGE_CODE_ID",
								0);
						myBundle.putSerializable("CAMERA_RESULT",
								mCameraResult);
						myBundle.putInt("result_camera_mode",
								mCameraMode);
						myBundle.putString("result_image_path",
								mCurrentImageName);
						Intent myI = new Intent();
						myI.putExtras(myBundle);
						setResult(RESULT_OK, myI);

						if ((mPeriodicEventHandler != null)
								&& (doPeriodicTask != null)) {
							mPeriodicEventHandler
									.removeCallbacks(doPeriodicTask);
						}
					}
					Intent intent = new Intent();
					intent.setAction("com.zenvetia.update");
					intent.putExtra("batch_recognize", true);
					sendBroadcast(intent);
				}

				VersionManager.showDialogLiteWarning(Camera.this, true);
				// Every exit path sets this flag, so a later capture is not left blocked.
				mIsSafeTakePicture = true;
			} else if (mPausing == true) {
				mIsSafeTakePicture = true;
			} else {
				mIsTakePicture = true;
				mJpegPictureCallbackTime = System.currentTimeMillis();

				// A zero post-view time means that callback never fired, so the raw-callback time
				// is used as the reference.
				if (mPostViewPictureCallbackTime != 0) {
					mShutterToPictureDisplayedTime = mPostViewPictureCallbackTime
							- mShutterCallbackTime;
					mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime
							- mPostViewPictureCallbackTime;
				} else {
					mShutterToPictureDisplayedTime = mRawPictureCallbackTime
							- mShutterCallbackTime;
					mPictureDisplayedToJpegCallbackTime = mJpegPictureCallbackTime
							- mRawPictureCallbackTime;
				}

				// Remaining wait before returning to the preview
				long TIME_PREVIEW_TO_NEXT = 1200L
						- mPictureDisplayedToJpegCallbackTime;

				// Only a front-side shot counts. In dock mode it must also be side 1, so a duplex
				// card adds one to the count, not two.
				if ((mIsBackSide == false)) {
					if (mIsDock == true) {
						if (mCardSide == 1)
							mTakePictureCount++;
					} else
						mTakePictureCount++;
				}

				// These lists grow once per image, back sides included, not once per card.
				mDockImageProcessOrder.add(mImageProcessSetting);
				mCardLanguageOrder.add(mDefaultLanguage);

				if (mIsDock == false) {

					mImageCapture.storeImage(jpegData, mCurrentImageName);
					mJpegPictureCallbackTime = 0;

					camera.stopPreview();

					if (mIsBackSide != true) {
						mIsBackSide = false;
					}
				} else {

					try {
						if (mIsDuplex == false) {
							// In mCardName, index 0 is the front file, 1 the back file and 3 the
							// bare card ID.
							mCurrentImageName = mStorePath + mCardName[0];
						} else {
							switch (mCardSide) {
							case 1:
								mCurrentImageName = mStorePath
										+ mCardName[0];
								break;
							case 2:
								mCurrentImageName = mStorePath
										+ mCardName[1];
								break;
							}
						}

						// An IOException is only logged, and the batch record below is still
						// built.
						OutputStream bos = new FileOutputStream(new File(
								mCurrentImageName));
						bos.write(jpegData);
						bos.close();
					} catch (IOException ie) {
						Log.i("ZenveTia", "IOException=" + ie);
					}

					BatchModel bmodel = new BatchModel();
					// The ID is read before a new one may be generated below, so the record
					// matches the file names just written.
					bmodel.mCardID = mCardModel.mID;
					bmodel.mGroupID = MainActivity.mGroupID;
					bmodel.mStatus = 0;
					bmodel.mImageSource = 1;
					bmodel.mTransLang = AppPreferenceManager.getInstance()
							.getExportLang(Camera.this);

					ModelInfo info = new ModelInfo();
					info.mAngle = 0;
					info.mZoomSize = 1;
					info.mImageProcessType = mImageProcessSetting;
					info.mRecogLang = mDefaultLanguage;

					if (mIsDuplex == false) {

						// Single-sided mode generates a fresh ID after every shot, ready for the
						// next card.
						mCardModel.mID = CardModelManager
								.createUniqueID(10);
						mCardName[0] = mCardModel.mID
								+ "Front.jpg";
						mCardName[1] = mCardModel.mID
								+ "Back.jpg";
						mCardName[3] = mCardModel.mID;
					} else {

						if (mIsBackSide != true) {
							mIsBackSide = true;
						} else {
							mIsBackSide = false;
						}

						// Duplex mode alternates sides. A new card ID is generated only after side
						// 2 (the back) is taken, so both images share one ID.
						switch (mCardSide) {
						case 1:
							mCardSide = 2;
							info.mCardSide = 0;
							break;
						case 2:
							mCardSide = 1;
							info.mCardSide = 1;
							mCardModel.mID = CardModelManager
									.createUniqueID(10);
							mCardName[0] = mCardModel.mID
									+ "Front.jpg";
							mCardName[1] = mCardModel.mID
									+ "Back.jpg";
							mCardName[3] = mCardModel.mID;
							break;
						}
					}

					if (mIsDuplex == true) {

						// Here mCardSide 1 means a back side was just taken. When the first card
						// is completed, its front entry is rebuilt from the front settings and
						// both entries are stored in one record. From the second counted card on,
						// each shot is stored as a single entry.
						if ((mTakePictureCount == 1)
								&& (mCardSide == 1)) {
							ModelInfo info1 = new ModelInfo();
							info1.mAngle = 0;
							info1.mZoomSize = 1;
							info1.mImageProcessType = mFrontImageProcessSetting;
							info1.mRecogLang = (byte) AppPreferenceManager
									.getRecognizeLanguage(Camera.this, false);
							info1.mCardSide = 0;

							bmodel.mInfos.add(info1);
							bmodel.mInfos.add(info);

							DBManager.mBatch.insertBatchCard(bmodel);

						} else if (mTakePictureCount >= 2) {
							bmodel.mInfos.add(info);
							DBManager.mBatch.insertBatchCard(bmodel);
						}

						mDefaultLanguage = (byte) AppPreferenceManager
								.getRecognizeLanguage(Camera.this, false);

						// The language switches to the back-side preference when the next shot is
						// side 2.
						if (mCardSide == 2)
							mDefaultLanguage = (byte) AppPreferenceManager
									.getRecognizeLanguage(Camera.this, true);

						mDefaultLanguageName = CardModelManager
								.getResIDFromKernelID(mDefaultLanguage);
						mTextViewLanguage.setText(getString(mDefaultLanguageName));

					} else {

						bmodel.mInfos.add(info);
						DBManager.mBatch.insertBatchCard(bmodel);

					}

					mViewPager.setVisibility(View.INVISIBLE);

					// A negative wait means 1200 ms has already passed since the picture was
					// displayed, so the preview restarts at once. For example, 1200 - 300 leaves a
					// 900 ms delay.
					if (TIME_PREVIEW_TO_NEXT < 0) {
						restartPreview();
					} else {
						mHandler.sendEmptyMessageDelayed(
								3,
								TIME_PREVIEW_TO_NEXT);
					}

					// The finish time is recorded only when no message 3 is pending.
					if (!mHandler
							.hasMessages(3)) {
						long mCurrenTime = System.currentTimeMillis();
						mJpegCallbackFinishTime = (mCurrenTime - mJpegPictureCallbackTime);
						mJpegPictureCallbackTime = 0;
					}

					if (mIsManually == false) {
						mHintTextView.setText(R.string.Tip_dock_hint_detection);
						// After a focus failure, the detection state is reset and autofocus
						// restarts.
						if (mIsFocusFail == true) {
							mIsRunning = false;
							mIsQRRecog = false;
							mIsFirst = true;
							mCanDetection = true;
							mHasRecogText = false;
							mNoQRCodeCount = 0;

							JNISDK_ENHANCE.ResetCapRAM();
							autoFocus();
						}
					} else {
						if (mIsDuplex == false) {
							mHintTextView
									.setText(R.string.Tip_dock_hint_insert);
						} else {
							if (mCardSide == 2) {
								mHintTextView
										.setText(R.string.Tip_dock_hint_insert_rear);
							} else if (mCardSide == 1) {
								mHintTextView
										.setText(R.string.Tip_dock_hint_insert_front);
							}
						}
					}
				}

				if (mCameraMode == 0) {
					if (mTakePictureCount > 0) {
						mPicCountLinearLayout.setVisibility(View.VISIBLE);
						mPicCountTextView.setVisibility(View.VISIBLE);
						mPicCountTextView.setText(String
								.valueOf(mTakePictureCount));
						mCancelButton
								.setImageResource(R.drawable.selector_camera_control_done);
						if (mIsDock) {
							mViewPager.setVisibility(View.INVISIBLE);
						}
					} else {
						mPicCountLinearLayout.setVisibility(View.GONE);
						mPicCountLinearLayout.setVisibility(View.GONE);
					}

					updateSideIndicator();
					mSkipBtn.setVisibility(View.GONE);

					if (mIsDock == true) {
						mCanDetection = true;

						if ((mIsDuplex == true)
								&& (mCardSide == 2)) {

							mSkipBtn.setVisibility(View.VISIBLE);
						}

						if (mViewPager != null) {
							if (mTakePictureCount == 0) {
								mViewPager.setVisibility(View.VISIBLE);
							} else {
								mViewPager.setVisibility(View.INVISIBLE);
							}
						}
					}
				}

				mIsSafeTakePicture = true;
			}
		}
	}// End of JpegPictureCallback
}// End of Camera
