package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;

/**
 * Capture screen that runs the preview, focus cycle and shutter. The static fields are shared by
 * every instance. onKeyDown clears mIsQRcode, mIsDock and mIsViewPageAddPage before leaving, so
 * the next instance does not start in the previous mode.
 */
public class Camera extends NoSearchActivity
        implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

    public static Handler mCameraHandler;
    public static int mFrontImageProcessSetting = 3;
    public static SurfaceView mSurfaceView;
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    public boolean mIsViewPageAddPage = false;
    private final Handler mHandler;

    private ProgressDialog mLoadingDialog;
    private boolean mFirstTimeInitialized;
    private boolean mPausing;
    private boolean mPreviewing;
    private android.hardware.Camera mCameraDevice;
    private SurfaceHolder mSurfaceHolder;
    private int mOrientation;
    private boolean mStartPreviewFail;
    private String mFocusMode;
    private int mTakePictureCount;
    private int mTripleImageCount;
    private int mStatus;
    private int mFocusState;
    private long mFocusStartTime;
    private long mJpegPictureCallbackTime;
    private Point mFirstFocusPoint;
    private ImageCapture mImageCapture;
    private int mCameraID;
    private int mCameraMode;
    private ToneGenerator mFocusToneGenerator;
    private boolean mHasRecogText;
    private int mNoQRCodeCount;
    private ShutterButton mShutterButton;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private ViewPager mViewPager;
    private CardModel mCardModel;
    private FocusRectangle mFocusRectangle;
    private boolean mIsCanTakeCardImage;

    private ComboPreferences mPreferences;
    private SideRectangle mSideRectangle;
    private boolean mIsBackSide;
    private boolean mIsRunning;
    private boolean mIsQRRecog;
    private boolean mCanDetection;
    private boolean mIsManually;
    private boolean mIsFocusFail;
    private boolean mIsNextCard;
    private CameraResult mCameraResult;
    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Byte> mCardLanguageOrder;
    private ArrayList<Integer> mImageRotateAngle;
    private Handler mPeriodicEventHandler;
    private boolean mIsFirst;
    private final AutoFocusCallback mAutoFocusCallback;
    private final PreviewCallback mPreviewCallback;
    private Runnable doPeriodicTask;

    @Override
    protected void onResume() {
        super.onResume();


        Log.i("20161108_Hank12", "onResume");

        // In mode 0 the pager is hidden once any picture has been taken and shown while none has.
        // Other modes leave its visibility unchanged.
        if(mViewPager != null) {
            if(mCameraMode == 0 && mTakePictureCount > 0) {
                mViewPager.setVisibility(View.INVISIBLE);
            }else if(mCameraMode == 0) {
                mViewPager.setVisibility(View.VISIBLE);
            }
            mViewPager.requestLayout();
        }

        // While the loading dialog is up, the preview stays stopped and no camera restart or mode
        // setup happens. Sensors are still registered and the indicator is still updated below.
        if (mLoadingDialog.isShowing()) {
            stopPreview();
        } else {
            mJpegPictureCallbackTime = 0;
            // onPause sets mImageCapture to null, so each resume needs a new one.
            mImageCapture = new ImageCapture();

            Log.i("20161108_Hank12", "onResume mPreviewing=" + mPreviewing);
            Log.i("20161108_Hank12", "onResume mStartPreviewFail=" + mStartPreviewFail);

            // Short-circuit order matters: restartPreview runs only when not already previewing
            // and no earlier start failed. When it fails it has already finished the activity, and
            // the else branch returns before the sensors are registered.
            if (mPreviewing || mStartPreviewFail || restartPreview()) {

                Log.i("ZenveTia", "onResume() mSurfaceHolder=" + mSurfaceHolder);
                Log.i("20161108_Hank12", "onResume mSurfaceHolder=" + mSurfaceHolder);
                Log.i("20161108_Hank12", "onResume mPausing=" + mPausing);

                if (mSurfaceHolder != null) {
                    Log.i("20161108_Hank12", "onResume mFirstTimeInitialized=" + mFirstTimeInitialized);
                    // Needs both a surface and a non-paused state; otherwise the lighter
                    // second-time setup runs. The camera_mode message goes out one second later.
                    if (!mFirstTimeInitialized && !mPausing) {
                        initializeFirstTime();
                        Message msg2 = new Message();
                        msg2.what = R.id.camera_mode;
                        mCameraHandler.sendMessageDelayed(msg2, 1000);
                    } else {
                        initializeSecondTime();
                    }
                }

                Log.i("ZenveTia", "onResume() mPausing=" + mPausing);
                Log.i("ZenveTia", "onResume() mCameraMode=" + mCameraMode);
                Log.i("20161108_Hank12", "onResume mCameraMode=" + mCameraMode);

                // mPausing is still true here only when resuming after onPause; on a cold start it
                // is false, so dock and QR setup run only on a return. It must be cleared after
                // this check, not before, or this block never runs.
                if (mPausing && mCameraMode == 0) {

                    Log.i("ZenveTia", "onResume() getCameraMode=" + AppPreferenceManager.getCameraMode(Camera.this));

                    // Resets detection state and the native capture memory before posting
                    // dock_mode and the periodic task, both one second out.
                    if (!VersionManager.isKddiVersion(Camera.this) && !VersionManager.isTablet(Camera.this) && AppPreferenceManager.getCameraMode(Camera.this) == 0) {
                        mIsDock = true;
                        mIsFirst = true;
                        mHasRecogText = false;
                        mNoQRCodeCount = 0;
                        mIsRunning = false;
                        mIsQRRecog = false;
                        mCanDetection = true;
                        JNISDK_ENHANCE.ResetCapRAM();
                        Message msg1 = new Message();
                        msg1.what = R.id.dock_mode;
                        mCameraHandler.sendMessageDelayed(msg1, 1000);
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
                    }
                    if (AppPreferenceManager.getCameraMode(Camera.this) == 2) {
                        mIsQRcode = true;
                        Message msg1 = new Message();
                        msg1.what = R.id.qrcode_mode;
                        mCameraHandler.sendMessageDelayed(msg1, 1000);
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
                    }
                }
                mPausing = false;
                keepScreenOnAwhile();
            } else {
                mPausing = false;
                return;
            }
        }

        if (mSensorManager != null) {
            // Registered at UI rate. onPause unregisters both sensors with a single call.
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
        }

        updateFocusIndicator();
    }

    @Override
    public void onConfigurationChanged(Configuration aConfig) {
        super.onConfigurationChanged(aConfig);
    }

    @Override
    protected void onPause() {
        Log.i("ZenveTia", "onPause()");
        Log.i("20161108_Hank12", "onPause");

        mSensorManager.unregisterListener(this);

        // Set before the preview is stopped so that a surfaceChanged arriving during teardown
        // returns early instead of restarting the preview.
        mPausing = true;

        mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

        // Runtime failures while stopping are swallowed so that closeCamera and the rest of
        // teardown still run.
        try {
            stopPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        closeCamera();
        resetScreenOn();

        if (mFocusToneGenerator != null) {
            mFocusToneGenerator.stopTone();
            mFocusToneGenerator.release();
            mFocusToneGenerator = null;
        }

        mImageCapture = null;
        // Message 2 is what surfaceChanged posts before first-time setup; it is dropped here so it
        // cannot run after the pause.
        mHandler.removeMessages(3);
        mHandler.removeMessages(2);

        super.onPause();
    }

    private boolean isCameraIdle() {

        Log.i("20161108_Hank", "isCameraIdle mStatus=" + mStatus);
        Log.i("20161108_Hank", "isCameraIdle mFocusState=" + mFocusState);

        // Idle means status 1, with no focus in progress (1) and no snap waiting on focus (2).
        // onBackPressed ignores Back until this holds.
        return (mStatus == 1) && (mFocusState != 1) && (mFocusState != 2);
    }

    private boolean canTakePicture() {
        Log.i("20161108_Hank", "canTakePicture isCameraIdle=" + isCameraIdle());
        Log.i("20161108_Hank", "canTakePicture mPreviewing=" + mPreviewing);
        return isCameraIdle() && mPreviewing;
    }

    private void autoFocus() {
        Log.i("20161108_Hank12", "autoFocus canTakePicture=" + canTakePicture());
        if (canTakePicture()) {
            mFocusStartTime = System.currentTimeMillis();
            mFocusState = 1;
            updateFocusIndicator();
            if (mCameraDevice != null && mAutoFocusCallback != null) {
                mCameraDevice.autoFocus(mAutoFocusCallback);
            }
        }
    }

    private void cancelAutoFocus() {
        // The device is asked to cancel only for states 1, 3 and 4, and only when mStatus is not
        // 2. State 2, a snap waiting for focus, is kept and not cleared.
        if (mStatus != 2 && (mFocusState == 1 || mFocusState == 3 || mFocusState == 4)) {
            mCameraDevice.cancelAutoFocus();
        }
        if (mFocusState != 2) {
            clearFocusState();
        }
    }

    private void clearFocusState() {
        mFocusState = 0;
        updateFocusIndicator();
    }

    private void updateFocusIndicator() {
        if (mFocusRectangle != null) {
            if (mIsQRcode) {
                // Square focus area centered in the preview, inset by the QR code margin.
                int getFocusRectangleWidth = mSurfaceView.getWidth()
                        - (int) getResources().getDimension(R.dimen.camera_qrcode_margin);
                // The height is also taken from the width, which keeps the area square. For
                // example, a width of 1080 with a margin of 100 gives 980 x 980.
                int getFocusRectangleHeight = mSurfaceView.getWidth()
                        - (int) getResources().getDimension(R.dimen.camera_qrcode_margin);
                // For example, a height of 1920 gives (1920 - 980) / 2 = 470 above and below. Left
                // and right each get half the margin, here 50.
                int verticalMargin = (mSurfaceView.getHeight() - getFocusRectangleWidth) / 2;
                int horizontalMargin = (int) getResources().getDimension(R.dimen.camera_qrcode_margin) / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getFocusRectangleWidth,
                        getFocusRectangleHeight);
                params.topMargin = verticalMargin;
                params.bottomMargin = verticalMargin;
                params.leftMargin = horizontalMargin;
                params.rightMargin = horizontalMargin;
                mFocusRectangle.setLayoutParams(params);
            } else {
                int getFocusRectangleWidth = mSurfaceView.getWidth();
                int getFocusRectangleHeight = mSurfaceView.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getFocusRectangleWidth,
                        getFocusRectangleHeight);
                mFocusRectangle.setLayoutParams(params);
            }
            if (mFocusState != 1 && mFocusState != 2) {
                if (mFocusState == 3 && !mIsFocusFail) {
                    mFocusRectangle.showSuccess();
                    mCanDetection = true;
                    // Both flags are cleared before onSnap, so a later indicator update cannot
                    // snap the same card twice.
                    if (mIsDock && mIsCanTakeCardImage) {
                        mIsCanTakeCardImage = false;
                        mCanDetection = false;
                        mImageCapture.onSnap();
                    }
                } else if (mFocusState == 4) {
                    mFocusRectangle.showFail();
                } else {
                    mFocusRectangle.clearFocusPoint();
                    if (mIsQRcode) {
                        mFocusRectangle.showStart();
                    }
                }
            } else {
                mFocusRectangle.showStart();
            }
        }
    }

    private void switchModeCameraSetting() {

        if ((mIsQRcode) || (mIsDock && !mIsManually)) {

            // The first focus point depends on how many attempts have been made. On attempt 0, a
            // stored vertical position replaces y; -1 means none is stored. The count grows on
            // every attempt.
            if (mFocusState != 1 && mIsFirst) {
                mFirstFocusPoint = getDefaultFocusPoint(mNoQRCodeCount);

                if (mNoQRCodeCount == 0) {
                    int y = mPreferences.getInt("pref_camera_focus_position_key", -1);
                    if (y != -1) {
                        mFirstFocusPoint.y = y;
                    }
                }

                mNoQRCodeCount++;

                focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
            }

            // The periodic task is posted again on every call, one second out, for as long as QR
            // or automatic dock mode stays active.
            mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
        }
        Log.i("20161108_Hank12", "setPreviewCallback mIsDock=" + mIsDock);
        Log.i("20161108_Hank12", "setPreviewCallback mIsManually=" + mIsManually);
        // Plain and manual modes get no preview frames and no periodic task. Only QR and automatic
        // dock receive frames. Either way, the preview is then marked running and idle.
        if (!mIsQRcode && (!mIsDock || mIsManually)) {
            if (mCameraDevice != null) {
                mCameraDevice.setPreviewCallback(null);
            }
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        } else if (mCameraDevice != null && mPreviewCallback != null) {
            Log.i("20161108_Hank12", "setPreviewCallback");
            mCameraDevice.setPreviewCallback(mPreviewCallback);
        }
        mPreviewing = true;
        mStatus = 1;
    }

    public void updateSideIndicator() {
        if (mSideRectangle != null) {
            mSideRectangle.setLayoutParams(setPreviewCardImage());
            mSideRectangle.setDrawable(getCardSideResourceID());
            // Mode 0 shows the guide unless QR mode is on, mode 3 always shows it, and every other
            // mode hides it.
            if (mCameraMode == 0) {
                if (!mIsQRcode) {
                    mSideRectangle.setVisibility(View.VISIBLE);
                } else {
                    mSideRectangle.setVisibility(View.GONE);
                }
            } else if (mCameraMode == 3) {
                mSideRectangle.setVisibility(View.VISIBLE);
            } else {
                mSideRectangle.setVisibility(View.GONE);
            }
        }
    }

    private FrameLayout.LayoutParams setPreviewCardImage() {
        FrameLayout.LayoutParams params;
        // Dock mode always uses the portrait size. Otherwise orientations 0 and 180 are portrait
        // and the rest swap width and height.
        if (mIsDock) {
            params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_w),
                                         (int) getResources().getDimension(R.dimen.dock_h));
        }else if (((mOrientation == 0) || (mOrientation == 180))) {
            params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_w),
                                         (int) getResources().getDimension(R.dimen.dock_h));
        } else {
            params = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.dock_h),
                                         (int) getResources().getDimension(R.dimen.dock_w));
        }
        params.gravity = Gravity.CENTER;

        return params;
    }

    private int getCardSideResourceID() {
        int resourceID;
        if (mIsDock) {
            resourceID = R.drawable.card_port_front_side;
            if (mIsBackSide) {
                resourceID = R.drawable.card_port_back_side;
            }
        } else if (((mOrientation == 0) || (mOrientation == 180))) {
            resourceID = R.drawable.card_port_front_side;
            if (mIsBackSide) {
                resourceID = R.drawable.card_port_back_side;
            }
        } else {
            resourceID = R.drawable.card_land_front_side;
            if (mIsBackSide) {
                resourceID = R.drawable.card_land_back_side;
            }
        }

        return resourceID;
    }

    @Override
    public void onBackPressed() {

        if (isCameraIdle()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Returning false leaves volume keys unhandled here.
        if (aKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || aKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }

        // While focusing, keys are not consumed and nothing else runs.
        if (mFocusState == 1) {
            return false;
        }

        // Any key other than volume, pressed outside focusing, leaves the screen here. With
        // pictures taken, the result is built and batch recognition is broadcast; with none, it
        // finishes with code 2. The switch below runs only after this.
        if (mTakePictureCount != 0) {

            if (mIsDock) {
                mCameraResult = new CameraResult(2,
                                                 2,
                                                 mDockImageProcessOrder,
                                                 mCardLanguageOrder,
                                                 mTripleImageCount,
                                                 mImageRotateAngle);
            } else {
                mCameraResult = new CameraResult(0,
                                                 2,
                                                 mDockImageProcessOrder,
                                                 mCardLanguageOrder,
                                                 mTripleImageCount,
                                                 mImageRotateAngle);
            }

            // A single picture not followed by a next card is saved through saveHasTokenPic.
            // Otherwise, on the back side, a batch record is queued for the card using front-side
            // info, before finishCamera runs.
            if ((mTakePictureCount == 1) && (!mIsNextCard)) {
                saveHasTokenPic();
            } else {
                if ((mIsBackSide)) {
                    BatchModel batchModel = new BatchModel();
                    batchModel.mCardID = mCardModel.mID;
                    batchModel.mGroupID = MainActivity.mGroupID;
                    batchModel.mStatus = 0;
                    batchModel.mImageSource = 0;
                    batchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(this);
                    ModelInfo modelInfo = new ModelInfo();
                    modelInfo.mAngle = 0;
                    modelInfo.mZoomSize = 1;
                    modelInfo.mImageProcessType = mFrontImageProcessSetting;
                    modelInfo.mCardSide = 0;
                    modelInfo.mRecogLang = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(this, false);
                    batchModel.mInfos.add(modelInfo);
                    DBManager.mBatch.insertBatchCard(batchModel);
                }
                finishCamera(0, true, mCameraResult);
            }
            Intent intent = new Intent();
            intent.setAction("com.zenvetia.update");
            intent.putExtra("batch_recognize", true);
            sendBroadcast(intent);
        } else {
            finishCamera(2, false, null);
        }

        mIsQRcode = false;
        mIsDock = false;
        mIsViewPageAddPage = false;

        switch (aKeyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A repeat count of 0 means a held key acts only once.
                if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
                    doFocus(true);
                    if (mShutterButton.isInTouchMode()) {
                        mShutterButton.requestFocusFromTouch();
                    } else {
                        mShutterButton.requestFocus();
                    }
                    mShutterButton.setPressed(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
                    doSnap();
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized && aEvent.getRepeatCount() == 0) {
                    doFocus(true);
                }
                return true;
        }

        return super.onKeyDown(aKeyCode, aEvent);
    }

    @Override
    public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
        switch (aKeyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized) {
                    doFocus(false);
                }
                return true;
        }
        return super.onKeyUp(aKeyCode, aEvent);
    }

    private void doSnap() {
        Log.i("ZenveTia", "doSnap: mFocusState=" + mFocusState);
        // Fixed-focus modes, or a finished focus (3 or 4), snap at once. State 1 means focusing is
        // in progress, so the snap is deferred by moving to 2. State 0 snaps without focusing. A
        // press while already in state 2 does nothing.
        if (mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)
                || mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)
                || mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF)
                || mFocusState == 3 || mFocusState == 4) {

            mImageCapture.onSnap();

        } else if (mFocusState == 1) {
            // Take the picture once focusing finishes.
            mFocusState = 2;
        } else if (mFocusState == 0) {

            mImageCapture.onSnap();
        }
    }

    private void doFocus(boolean aPressed) {

        // In fixed, infinity and EDOF modes, focus keys do nothing.
        if (!mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)
                && !mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)
                && !mFocusMode.equals(android.hardware.Camera.Parameters.FOCUS_MODE_EDOF)) {
            if (aPressed) {
                autoFocus();
            } else {
                cancelAutoFocus();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
        Log.i("ZenveTia", "surfaceChanged aHolder=" + aHolder);
        // Make sure we have a surface in the holder before proceeding.
        if (aHolder.getSurface() == null) {
            Log.i("ZenveTia", "holder.getSurface() == null");
            return;
        }

        // The holder is stored even when the camera is closed or pausing, so onResume can still
        // use it later.
        mSurfaceHolder = aHolder;

        if (mCameraDevice == null || mPausing || isFinishing()) {
            return;
        }

        // A surface still being created while previewing only needs the display rebound; any other
        // change restarts the preview.
        if (mPreviewing && aHolder.isCreating()) {
            setPreviewDisplay(aHolder);
        } else {
            restartPreview();
        }


        if (!mFirstTimeInitialized) {
            // First-time setup is posted to mHandler instead of being done inline; onPause removes
            // this message.
            mHandler.sendEmptyMessage(2);
        } else {
            initializeSecondTime();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder aHolder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder aHolder) {
        // onResume skips setup while no holder is set.
        mSurfaceHolder = null;
    }

    private void closeCamera() {
        Log.i("20161108_Hank", "closeCamera");

        if (mPeriodicEventHandler != null) {
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }

        if (mCameraDevice != null) {
            // The preview callback is removed before release. mPreviewing is reset so the next
            // resume restarts the preview.
            mCameraDevice.setPreviewCallback(null);
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;
        }
    }

    private boolean ensureCameraDevice() {
        if (mCameraDevice == null) {
            try {
                // Opens only when no device is held. A null device or a hardware exception
                // finishes the activity and returns false.
                mCameraDevice = CameraHolder.instance().open(mCameraID);
                if (mCameraDevice == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        DevicePolicyManager dpm = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        boolean isCameraDisabled = dpm.getCameraDisabled(null);
                        if (isCameraDisabled) {
                            finish();
                            return false;
                        }
                    }
                    finish();
                    return false;
                }
            } catch (CameraHardwareException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    DevicePolicyManager dpm = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    boolean isCameraDisabled = dpm.getCameraDisabled(null);
                    if (isCameraDisabled) {
                        finish();
                        return false;
                    }
                }
                finish();
                return false;
            }
            // Set only on a fresh open; a reused device keeps its current orientation.
            mCameraDevice.setDisplayOrientation(90);
        }
        return true;
    }

    private void showCameraErrorAndFinish() {
        Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
        finish();
    }

    private boolean restartPreview() {
        // ensureCameraDevice has already called finish; this adds the error toast.
        if (!ensureCameraDevice()) {
            Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }

        boolean ret = true;
        try {
            startPreview();
        } catch (CameraHardwareException e) {
            ret = false;

            showCameraErrorAndFinish();
        }
        return ret;
    }

    private void setPreviewDisplay(SurfaceHolder aHolder) {
        try {
            mCameraDevice.setPreviewDisplay(aHolder);
        } catch (Throwable ex) {
            // The camera is released before rethrowing, so callers see the failure with no device
            // held.
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }
}
