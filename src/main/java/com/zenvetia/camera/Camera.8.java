package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.io.File;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {
	private static int mCardSide = 1;

	// image process setting of the rear / front card
	public static int mImageProcessSetting = 3;
	/**
	 * A value of 0 skips image enhancement before recognition; the front setting applies to the
	 * first side and the rear setting to all others.
	 */
	public static int mFrontImageProcessSetting = 3;

	private android.hardware.Camera mCameraDevice;
	private String[] mCardName;
	private ImageView mInfoBtn;
	private ViewPager mViewPager;
	private ImageCapture mImageCapture;
	private final ShutterCallback mShutterCallback;

	class GuidePageAdapter extends PagerAdapter {

		private ArrayList<String> mList;

		public GuidePageAdapter(ArrayList<String> aList) {
			mList = aList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View aView, Object aObject) {
			return (aView == aObject);
		}

		@Override
		public CharSequence getPageTitle(int aPosition) {
			SpannableString ss;
			// Only the title of the current page gets the focus color.
			if(mViewPager.getCurrentItem() == aPosition){
				ss = new SpannableString(mList.get(aPosition));
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.camera_mode_focus)), 0,
						mList.get(aPosition).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				ss = new SpannableString(mList.get(aPosition));
				ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.camera_mode_normal)), 0,
						mList.get(aPosition).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return ss;
		}

		@Override
		public int getItemPosition(Object aObject) {
			return super.getItemPosition(aObject);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The inflated view is added to the container by hand and returned as the page key
			// that isViewFromObject compares.
			View view = getLayoutInflater().inflate(R.layout.camera_switch_indicator, null);
			container.addView(view);
			return view;
		}
		
	}
	private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(Camera.this, null, getString(R.string.Tip_PreparingData), true);
        }

        @Override
        protected Boolean doInBackground(Byte... params) {
            boolean isSuccessful;
            try {
                isSuccessful = true;
				PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                String contentPath = getApplicationContext().getApplicationInfo().dataDir + File.separator;

                CardModel cardModel = new CardModel();
                // The fourth card-name entry is the card ID, so mCardName needs at least four
                // entries.
                cardModel.mID = mCardName[3];
                cardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                cardModel.mRecognizedTime = cardModel.mCreatedTime;

                ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParam.mCardType = 0;
                parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

                // One 2048-char buffer serves every side; each recognition call writes into it,
                // and only its state after the last side is copied into parserParam.
                char result[] = new char[2048];
                // Index 0 is the front card and every later index is the rear; each param is the
                // recognition language byte for that side.
                for (int i = 0; i < params.length; i++) {
                    int isJpeg = 1;
                    int type;
                    String src;
                    byte[] byteArray;
					if(i == 0){
                        type = Camera.mFrontImageProcessSetting; // front card original/automatic
                        src = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(cardModel.mID, true);
                        byteArray = FileUtil.readBytesFromFile(src);
                    } else {
                        type = Camera.mImageProcessSetting; // back card original/automatic
                        src = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(cardModel.mID, false);
                        byteArray = FileUtil.readBytesFromFile(src);
                    }

                    // A missing image stops the loop and leaves isSuccessful false, so the editor
                    // is not started.
                    if (byteArray == null) {
                        isSuccessful = false;
                        break;
                    }

                    if (i == 0) {
                        cardModel.mFrontRecognizedLang = String.valueOf(params[i]);
                        // parserParam is shared by both sides, so after the loop mCardSide holds
                        // the last side processed.
                        parserParam.mCardSide = 0;
                    } else {
                        cardModel.mRearRecognizedLang = String.valueOf(params[i]);
                        parserParam.mCardSide = 1;
                    }

					// When type is not 0, the enhancer writes a processed image to the bitmap path
					// and recognition reads that file as non-JPEG data instead of the captured
					// JPEG.
					if (type != 0) { // 若使用影像處理
						boolean isFront = true;
                        if(i==1){
                            isFront = false;
                        }
                        String dst = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardBitmapPath(cardModel.mID, isFront);
                        int[] position = new int[8];
                        for(int j=0; j<position.length; j++){
                            position[j] = -1;
                        }
                        byte[] byteSrc = src.getBytes();
                        byte[] byteDst = dst.getBytes();
                        boolean isJPG = true;
						//card在圖面中的四個角點位置，左上、右上、右下、左下，輪流為x1-y1, x2-y2,.... x4-y4, position內容都是-1，提供預設值
						JNISDK_ENHANCE.AutoImageProcess(byteArray, 1, type, position, byteDst, byteSrc, isJPG ? 1 : 0);
                        isJpeg = 0;
                        byteArray = FileUtil.readBytesFromFile(dst);
                    }
                    byte lang =  (byte)AppPreferenceManager.getInstance().getExportLang(Camera.this);
                    // The first signing certificate of this package is passed with the data path,
                    // image bytes and language bytes.
                    int rotate = JNISDK.Understanding_BizCard_Batch(contentPath.getBytes(), byteArray, isJpeg, 1, result, (byte) -1, params[i], lang, signatures[0].toCharsString().getBytes());
                    // A positive result is a rotation; the captured JPEG at src is rotated in
                    // place, while the processed bitmap at dst is left as is.
                    if(rotate>0){
                        JNISDK.JpegFileRotation(src.getBytes(), rotate, src.getBytes());
                    }

                }

                if (isSuccessful) {
                    // The buffer is cloned so the parser parameters hold their own copy.
                    parserParam.mResult = result.clone();

					Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                    intent.putExtra("card_id", cardModel.mID);
                    intent.putExtra("parser_param_front", parserParam);
                    intent.putExtra("new_mode", 2);

					startActivity(intent);
                }
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				isSuccessful = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccessful = false;
            }

            return isSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mIsRecognizing = false;
            // Whether or not recognition succeeded, the flag is cleared and the camera is
            // finished.
            finishCamera(0, true, mCameraResult);
		}
    }

	private class MyTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
            int pointerNum = event.getPointerCount();
            // The touch point is recorded on every event, even when no refocus follows.
            mStaticTouchFrame[0] = (int) event.getX();
            mStaticTouchFrame[1] = (int) event.getY();
            // focus state 0: focus not started
            if (pointerNum == 1 && mFocusState == 0) {
                // In QR mode no focus or metering areas are set, but a refocus still runs.
                if (mIsQRcode) {
                    mIsTouchFocus = false;
                } else {
                    mIsTouchFocus = true;
                    setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
					// The focus view box is 100 by 100, offset from the touch; a touch at (50,
					// 300) gives (50, 400).
					mStaticTouchFocusView[0] = Math.abs((int) event.getX() - 100);

					mStaticTouchFocusView[1] = Math.abs((int) event.getY() + 100);
					mStaticTouchFocusView[2] = 100;
					mStaticTouchFocusView[3] = 100;
					setPreviewFocusAreaDetect(mTouch);
                }
                clearFocusState();
                doFocus(true);
            }

			// Returning false leaves the event unconsumed, so other handlers still see it.
			return false;
		}
	}

	// CameraService
	private CameraResult mCameraResult;

	
	// Camera
	public static boolean mMediaServerDied = false;

	// contents provider
	private ContentResolver mContentResolver;

	private class ImageCapture {

		/**
		 * Returns the orientation reported by ImageManager, or 0 if storing throws.
		 */
		private int storeImage(final byte[] aJpegData, String filename) {
			int orientation = 0;

			try {
				long dateTaken = System.currentTimeMillis();
				String title = createName(dateTaken);
				String fileName = filename;

				int[] degree = new int[1];
				ImageManager.addImage(mContentResolver, title, dateTaken, "", fileName, null, aJpegData, degree, mPicRotate);

				orientation = degree[0];

			} catch (Exception ex) {
				Log.i("ZenveTia", "storeImage Exception=", ex);
			}

			return orientation;
		}

		public void initiate() {
			// Without an open camera device nothing is captured.
			if (mCameraDevice == null) {
				return;
			}

			capture();
		}

		private void capture() {
			// Pending parameters are applied before every capture attempt.
			mCameraDevice.setParameters(mParameters);

			// The flag allows one takePicture per set; until it is set again, later captures only
			// stop the preview state.
			if(mIsSafeTakePicture) {
				mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
				mIsSafeTakePicture = false;
			}

			mPreviewing = false;
		}

		public void onSnap() {
            Log.i("20161108_Hank1", "onSnap mStatus="+ mStatus);
            // status 2: snapshot in progress
            if ( mPausing || mStatus == 2 ) return;
			mCaptureStartTime = System.currentTimeMillis();
			mPostViewPictureCallbackTime = 0;

            // Status is set to 2 before capturing, so repeated snaps are ignored until the focus
            // callback sets it back to 1.
            mStatus = 2;

			mImageCapture.initiate();
		}
	}

	// camera parameters
	private android.hardware.Camera.Parameters mParameters;
	private boolean mPausing;
	private boolean mPreviewing;
	private ComboPreferences mPreferences;
	private String mFocusMode;

	private long mFocusStartTime;
	private long mFocusCallbackTime;
	private long mCaptureStartTime;
	private long mPostViewPictureCallbackTime;
	public long mAutoFocusTime;
	private ToneGenerator mFocusToneGenerator;
	
	
	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

		@Override
		public void onAutoFocus(boolean aFocused, android.hardware.Camera aCamera) {
			//aFocused: auto focus success or not
            Log.d("ZenveTia", "AutoFocusCallback aFocused = " + aFocused);
            Log.d("ZenveTia", "AutoFocusCallback mFocusState = " + mFocusState);
            Log.i("20161108_Hank12", "onAutoFocus mHasRecogText=" + mHasRecogText);
            Log.i("20161108_Hank12", "onAutoFocus mIsManually=" + mIsManually);
            // While the info button is visible, the focus mode is reset from preferences, with
            // "macro" as the default.
            if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
                mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
                android.hardware.Camera.Parameters aParameters = mCameraDevice.getParameters();
                aParameters.setFocusMode(mFocusMode);
                mCameraDevice.setParameters(aParameters);
            }
            // QR mode keeps rescheduling the periodic task every 3000 ms after each focus result.
            if (mIsQRcode) {
                mPeriodicEventHandler.postDelayed(doPeriodicTask, 3000);
            } else if (mIsDock && !mHasRecogText) {
                if (!mIsManually) {
                    Log.i("20161108_Hank12", "onAutoFocus postDelayed");
                    mPeriodicEventHandler.postDelayed(doPeriodicTask, 3000);
                } else {
                    mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
				}
            }
            // Outside QR mode, once text is recognized or manual mode is on, the periodic task is
            // cancelled.
            if (!mIsQRcode && (mHasRecogText || mIsManually)) {
                Log.i("20161108_Hank12", "onAutoFocus removeCallbacks=" + mIsManually);
                mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
            }

			mFocusCallbackTime = System.currentTimeMillis();
			// Focus duration in milliseconds, from focus start to this callback.
			mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;

            Log.i("20161108_Hank1", "mFocusState=" + mFocusState);
            Log.i("20161108_Hank1", "mIsAutoSnap=" + mIsAutoSnap);
            // focus states: 0 not started, 1 focusing, 2 focusing then snap, 3 success, 4 fail
            if (mFocusState == 2
                || mIsAutoSnap) {
				if (aFocused) {
					mFocusState = 3;
				} else {
					mFocusState = 4;
				}

                // Status must be back to idle before onSnap, which returns early while status is
                // 2.
                mStatus = 1; // idle
                if(!mIsQRcode){
                    mImageCapture.onSnap();
                }
				// Auto snap fires only once; it must be set again for the next focus to capture.
				mIsAutoSnap = false;

            } else if (mFocusState == 1) {
				// The beep sounds only for a plain focus with no snap queued.
				if (mFocusToneGenerator != null) {
					mFocusToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
				}
				if (aFocused) {
					mFocusState = 3;
				} else {
					mFocusState = 4;
				}
            } else if (mFocusState == 0) {
                // User touches screen to re-focus
                if (aFocused) {
					mFocusState = 3;
                } else {
					mFocusState = 4;
				}
            }

            // On the first docked pass without recognized text, each callback moves focus to the
            // next default point, chosen by a counter that grows by one each time.
            if (mIsDock && mIsFirst && !mHasRecogText) {
                mFirstFocusPoint = getDefaultFocusPoint(mNoQRCodeCount);
                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                mNoQRCodeCount++;
            }

			updateFocusIndicator();
		}
	}
	
	// for image quality
	public int mPicRotate;

	private boolean mIsSafeTakePicture;

	/**
	 * Static, so it only sets the static flag that the media server died.
	 */
	private static final class ErrorCallback implements android.hardware.Camera.ErrorCallback {

		@Override
		public void onError(int aError, android.hardware.Camera aCamera) {
			if (aError == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
				// We are notified that the mediaserver is dead.
				mMediaServerDied = true;
			}
		}
	}
	

	// for FocusIndicator
	private int mFocusState;

	// for snapshot
    private int mStatus;
    private Handler mPeriodicEventHandler;
    private boolean mIsAutoSnap;
	public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    private boolean mIsManually;
    private int mNoQRCodeCount;
    private boolean mHasRecogText;
    private Point mFirstFocusPoint;
    private boolean mIsFirst;
	private boolean mIsRecognizing;

	private Runnable doPeriodicTask;

	public static boolean mIsTouchFocus = false;
	private int[] mTouch;
	public static int[] mStaticTouchFrame = new int[2];
	public static int[] mStaticTouchFocusView = new int[4];
	
}
