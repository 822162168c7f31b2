package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import java.util.ArrayList;
import java.util.List;

public class Camera extends NoSearchActivity implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {
    // camera card mode.
    private int mCameraMode;
    public static SurfaceView mSurfaceView;

    /**
     * These fields are static, so their values are shared across instances and remain after this
     * activity closes.
     */
    public static int mImageProcessSetting = 3;
    public static int mFrontImageProcessSetting = 3;
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;

    /**
     * Selects which name slot the next save uses: 1 for front, 2 for back.
     */
    private static int mCardSide = 1;

    private CardModel mCardModel;

    private boolean mIsTakePicture;

    private boolean mIsBackSide;

    private boolean mIsManually;

    public static Handler mCameraHandler;

    private LinearLayout mHintLinearLayout;
    private TextView mHintTextView;
    private Button mSkipBtn;
    private ImageView mFlashBtn;
    private ImageView mLightBtn;
    private ImageView mDuplexBtn;
    private ImageView mQRcodeLightBtn;
    private ImageView mCutBtn;
    private ImageView mInfoBtn;

    public static ImageView mDrawOne;
    public static ImageView mDrawTwo;
    public static ImageView mDrawThree;

    private FrameLayout mFrame;

    private CameraResult mCameraResult;

    private String mStorePath;

    private ViewPager mViewPager;

    private String mCurrentImageName;

    private boolean mIsDuplex;
    private String mFocusMode;

    private ArrayList<Integer> mImageRotateAngle;

    private int mTripleImageCount;

    private FocusRectangle mFocusRectangle;

    private String[] mCardName;

    private boolean mPreviewing;

    private boolean mStartPreviewFail;

    private int mFocusState;

    private ComboPreferences mPreferences;

    private android.hardware.Camera.Parameters mParameters;

    private int mCameraID;

    public static Handler mAddPageFinishHandler = null;

    private ArrayList<Byte> mCardLanguageOrder;
    private ArrayList<Integer> mLanguage;
    private int mDefaultLanguageName;
    private ArrayList<Integer> mDockImageProcessOrder;
    private byte mDefaultLanguage;
    private ArrayList<Byte> mLanguageOrder;

    private ProgressDialog mLoadingDialog;

    private Handler mPeriodicEventHandler;

    private Runnable doPeriodicTask;

    private int mPictureMode;

    private int mTakePictureCount;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // After recreation the capture count and card ID come back from the saved state, so file
        // names keep the same ID; a fresh launch gets a new ID from
        // CardModelManager.createUniqueID.
        if (null != aSavedInstanceState) {
            mTakePictureCount = aSavedInstanceState.getInt("mTakePictureCount");
            mCardModel.mID = aSavedInstanceState.getString("mCardModel.mID");
        }
        else
            mCardModel.mID = CardModelManager.createUniqueID(10);

        mIsDuplex = AppPreferenceManager.getCardSideValue(getApplicationContext());

        mIsManually = !AppPreferenceManager.getPhonekitModeValue(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.camera);
        // Inflates the controls into the camera layout so they sit above the preview.
        getLayoutInflater().inflate(R.layout.camera_control, viewGroup);

        mDockImageProcessOrder = new ArrayList<Integer>();
        mCardLanguageOrder = new ArrayList<Byte>();
        mImageRotateAngle = new ArrayList<Integer>();

        mDrawOne = (ImageView) findViewById(R.id.iv_focus_white);
        mDrawTwo = (ImageView) findViewById(R.id.iv_focus_red);
        mDrawThree = (ImageView) findViewById(R.id.iv_focus_green);
        mFrame = (FrameLayout) findViewById(R.id.frame);

        mFrame.setOnTouchListener(new MyTouchListener());

        mHintLinearLayout = (LinearLayout) findViewById(R.id.ll_dock_status);
        mHintTextView = (TextView) findViewById(R.id.tv_dock_status);

        mSkipBtn = (Button) findViewById(R.id.skip_button);
        mFlashBtn = (ImageView) findViewById(R.id.iv_flash);
        mLightBtn = (ImageView) findViewById(R.id.iv_light);
        mCutBtn = (ImageView) findViewById(R.id.iv_cut);
        mInfoBtn = (ImageView) findViewById(R.id.iv_info);
        mDuplexBtn = (ImageView) findViewById(R.id.iv_duplex);
        mQRcodeLightBtn = (ImageView) findViewById(R.id.iv_qrcode_light);

        // Launched with the INSERT action, the camera runs in mode 3, stores into
        // FileManager.IMAGES_PATH and takes its languages from the app version.
        if (null != getIntent() &&
                null != getIntent().getAction() &&
                getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))
        {
            ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(this);
            mCameraMode = 3;
            // Creates the directories before the store path is used for saving images.
            FileManager.createDirs(getApplicationContext());
            mStorePath = FileManager.IMAGES_PATH;

            if (null == mCardName)
                mCardName = new String[4];
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";

            // Slot 2 holds the count as a string and slot 3 the card ID; slot 3 is later sent as
            // CARD_ID.
            mCardName[2] = "1";
            mCardName[3] = mCardModel.mID;

            initView();

            mLanguage = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs);
            mLanguageOrder = languageKernelIDs;

            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(
                    this, false);
            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);

            // The view pager is hidden in INSERT mode.
            if (null != mViewPager) {
                mViewPager.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other launch reads its mode, path and names from the CAMERA_PREF extra. Without
            // it, mCameraMode and mCardName keep their defaults.
            CameraPref cameraPref = (CameraPref)getIntent().getSerializableExtra("CAMERA_PREF");
            if (null != cameraPref) {
                mCameraMode = cameraPref.mType;
                mStorePath = cameraPref.mStorePath;
                mCardName = cameraPref.mImageName;

                mIsBackSide = cameraPref.mIsBackSide;
            }

            if (mCameraMode == 0) {
                // In mode 0, slot 2 of the caller's name array holds the count as a decimal
                // string, and Integer.valueOf throws if it is not numeric. The array is then
                // replaced, so slot 2 stays null in this mode.
                mTripleImageCount = Integer.valueOf(mCardName[2]);

                mCardName = new String[4];
                mCardName[0] = mCardModel.mID + "Front.jpg";
                mCardName[1] = mCardModel.mID + "Back.jpg";
                mCardName[3] = mCardModel.mID;

                initView();

                mLanguage = cameraPref.mLanguage;
                mLanguageOrder = cameraPref.mLanguageOrder;
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(
                        this, false);
                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
            }
        }

        init();

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mPreferences = new ComboPreferences(this);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        // The local preferences are scoped to the camera ID, so they can only be upgraded after
        // the ID has been read and set.
        mCameraID = CameraSettings.readPreferredCameraId(mPreferences);

        mPreferences.setLocalId(this, mCameraID);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        if (mInfoBtn != null) {
            // The stored focus mode defaults to "auto". Only "macro" gets the macro icon, and any
            // other value shows the auto icon.
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "auto");

            if ("macro".equals(mFocusMode))
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);
            else
                mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);
        }

        if (null == mLoadingDialog) {
            mLoadingDialog = new ProgressDialog(this,
                    R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        if (mIsTakePicture) {
            mIsTakePicture = false;
        }

        // One of the branches above must have filled mCardName, since slot 0 names the first image
        // to save.
        mCurrentImageName = mStorePath + mCardName[0];

        mCameraHandler = new Handler() {
            @Override
            public void handleMessage(Message aMessage) {
                if (aMessage.what == R.id.focus_finish) {
                    mFocusState = 0;
                    mFocusRectangle.clearFocusPoint();
                } else if (aMessage.what == R.id.change_focus_mode) {
                    clearFocusState();
                    doFocus(true);
                } else if (aMessage.what == R.id.qrcode_mode) {
                    int mode = 2;
                    if (mCameraMode == 0) {
                        mode = AppPreferenceManager.getCameraMode(Camera.this);
                        // The qrcode message always ends in mode 2 on these versions, whatever the
                        // stored mode is.
                        if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this))
                            mode = 2;
                    }
                    switchModeInterface(mode);
                } else if (aMessage.what == R.id.camera_mode) {
                    // Mode switches are ignored while no preview is running.
                    if (!mPreviewing)
                        return;

                    closeQRcodeLight();

                    int mode = 1;
                    if (mCameraMode == 0) {
                        mode = AppPreferenceManager.getCameraMode(Camera.this);
                        // On these versions the stored mode is flipped: 1 becomes 2, and any other
                        // value, including 2 and 0, becomes 1.
                        if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
                            if (mode == 1)
                                mode = 2;
                            else
                                mode = 1;
                        }
                    }

                    switchModeInterface(mode);

                    if (!mIsQRcode && !mIsDock) {
                        // The periodic task is posted again after 1500 ms only in plain camera
                        // mode, not in QR code or dock mode.
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1500);
                    }
                } else if (aMessage.what == R.id.dock_mode) {
                    int mode = 0;
                    if (mCameraMode == 0)
                        mode = AppPreferenceManager.getCameraMode(Camera.this);

                    switchModeInterface(mode);

                    // Dock mode resets the button rotation and the orientation indicator to 0
                    // degrees.
                    setAllBtnRotate(0);
                    setOrientationIndicator(0);
                }

                super.handleMessage(aMessage);
            };
        };

        // When the camera device cannot be opened, the user gets a toast and the activity
        // finishes; none of the setup below runs.
        if (!ensureCameraDevice()) {
            Toast.makeText(Camera.this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            // Start the preview on a separate thread and wait for it to finish.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mStartPreviewFail = false;
                        startPreview();
                    } catch (CameraHardwareException e) {
                        // On "eng" builds the hardware error is rethrown on the worker thread
                        // instead of being reported through mStartPreviewFail, so startup crashes
                        // there.
                        if ("eng".equals(Build.TYPE))
                            throw new RuntimeException(e);

                        mStartPreviewFail = true;
                    }
                }
            });

            thread.start();

            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            try {
                // If the wait is interrupted, setup continues as if the preview had started.
                thread.join();

                if (mStartPreviewFail) {
                    // On failure the method returns before mAddPageFinishHandler, button
                    // visibility and sensors are set up.
                    showCameraErrorAndFinish();
                    return;
                }
            } catch (InterruptedException ex) {
            }

            mAddPageFinishHandler = new Handler() {
                @Override
                public void handleMessage(Message aMessage) {
                    if (aMessage.what == R.id.camera_save_pic_dialog) {
                        jump();
                    } else if (aMessage.what == R.id.image_processing_finish) {
                        // Processing-finished is forwarded as a new go_to_view_pager message, so
                        // the page handling runs on a later pass of the message loop.
                        Message msg = new Message();
                        msg.what = R.id.go_to_view_pager;
                        mAddPageFinishHandler.sendMessage(msg);
                    } else if (aMessage.what == R.id.go_to_view_pager) {
                        switch (mCameraMode) {
                            case 0:
                                if (null != mViewPager) {
                                    int index = mViewPager.getCurrentItem();
                                    // On these versions page 0 is treated as page 1, so the image
                                    // preview always opens.
                                    if ((VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this))
                                            && index == 0)
                                        index = 1;

                                    if (index == 1) {
                                        mPictureMode = 2;
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("STORE_PATH", mStorePath);
                                        bundle.putString("IMAGE_NAME", mCurrentImageName);
                                        bundle.putString("CARD_ID", mCardName[3]);
                                        bundle.putByte("CARD_LANGUAGE", mDefaultLanguage);
                                        bundle.putInt("IMAGE_PROCESS_SETTING", mImageProcessSetting);
                                        bundle.putInt("COUNT", mTakePictureCount);
                                        bundle.putBoolean("BACKSIDE", mIsBackSide);
                                        bundle.putBoolean("INTENT", false);
                                        // Keeps the process setting that was used for the front
                                        // image.
                                        mFrontImageProcessSetting = mImageProcessSetting;
                                        intent.putExtras(bundle);
                                        intent.setClass(Camera.this, ImagePreview.class);
                                        // The request code 2004 identifies this preview result
                                        // when it returns.
                                        startActivityForResult(intent, 2004);
                                    }
                                }

                                break;
                            case 2:
                                mPictureMode = 2;
                                mCameraResult = new CameraResult(0, 2);
                                finishCamera(0, true,
                                        mCameraResult);
                                break;
                            case 1:
                                mPictureMode = 2;
                                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                                    // Activity.isDestroyed exists only from API 17. Older versions
                                    // dismiss the dialog without that check.
                                    if (Build.VERSION.SDK_INT >= 17) {
                                        if (!Camera.this.isDestroyed()) {
                                            mLoadingDialog.dismiss();
                                        }
                                    } else {
                                        mLoadingDialog.dismiss();
                                    }
                                }
                                mCameraResult = new CameraResult(0, 2);
                                finishCamera(0, true,
                                        mCameraResult);
                                break;
                            case 3:
                                if (null != getIntent() &&
                                        null != getIntent().getAction() &&
                                        getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT")) {
                                    if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                                        if (Build.VERSION.SDK_INT >= 17) {
                                            if (!Camera.this.isDestroyed()) {
                                                mLoadingDialog.dismiss();
                                            }
                                        } else {
                                            mLoadingDialog.dismiss();
                                        }
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("STORE_PATH", mStorePath);
                                    bundle.putString("IMAGE_NAME", mCurrentImageName);
                                    bundle.putString("CARD_ID", mCardName[3]);
                                    bundle.putByte("CARD_LANGUAGE", mDefaultLanguage);
                                    bundle.putInt("IMAGE_PROCESS_SETTING", mImageProcessSetting);
                                    bundle.putInt("COUNT", mTakePictureCount);
                                    bundle.putBoolean("BACKSIDE", mIsBackSide);
                                    // INTENT is true only when the camera was started by the
                                    // INSERT action. Mode 0 sends false.
                                    bundle.putBoolean("INTENT", true);
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(Camera.this, ImagePreview.class);
                                    startActivityForResult(intent, 2004);
                                } else {
                                    mPictureMode = 2;
                                    if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                                        if (Build.VERSION.SDK_INT >= 17) {
                                            if (!Camera.this.isDestroyed()) {
                                                mLoadingDialog.dismiss();
                                            }
                                        } else {
                                            mLoadingDialog.dismiss();
                                        }
                                    }
                                    mCameraResult = new CameraResult(0, 2);
                                    finishCamera(0, true,
                                            mCameraResult);
                                }
                                break;
                        }
                    } else if (aMessage.what == R.id.change_save_image_name) {
                        // Side 1 (front) counts one more image and targets slot 0. Side 2 targets
                        // slot 1. Any other value leaves the current name as it is.
                        switch (mCardSide) {
                            case 1:
                                mTripleImageCount++;
                                mCurrentImageName = mStorePath + mCardName[0];
                                break;
                            case 2:
                                mCurrentImageName = mStorePath + mCardName[1];
                                break;
                        }
                    }

                    super.handleMessage(aMessage);
                }
            };

            // Modes 0, 1 and 3 show flash, light and cut. Mode 2 shows only flash. The duplex and
            // QR code light buttons start hidden in every mode.
            switch (mCameraMode) {
                case 1:
                case 0:
                case 3:
                    mFlashBtn.setVisibility(View.VISIBLE);
                    mLightBtn.setVisibility(View.VISIBLE);
                    mCutBtn.setVisibility(View.VISIBLE);
                    mDuplexBtn.setVisibility(View.GONE);
                    mQRcodeLightBtn.setVisibility(View.GONE);
                    break;
                case 2:
                    mFlashBtn.setVisibility(View.VISIBLE);
                    mLightBtn.setVisibility(View.GONE);
                    mCutBtn.setVisibility(View.GONE);
                    mDuplexBtn.setVisibility(View.GONE);
                    mQRcodeLightBtn.setVisibility(View.GONE);
                    break;
            }

            // Every start begins in picture mode 2, the same value the message handlers set.
            mPictureMode = 2;

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            String flashModeSetting = getString(R.string.pref_camera_flashmode_default);

            List<String> supportedFlash = mParameters.getSupportedFlashModes();

            // If isSupported rejects the default flash mode for this device, both light buttons
            // are hidden, whatever the mode switch set.
            if (!isSupported(flashModeSetting, supportedFlash) ) {
                mFlashBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
            }

            boolean isFocusMode_auto = false;
            boolean isFocusMode_macro = false;
            // The focus toggle is shown only when the device lists both "auto" and "macro".
            for (String string : mParameters.getSupportedFocusModes()) {
                if (string.equals("auto"))
                    isFocusMode_auto = true;
                else if (string.equals("macro"))
                    isFocusMode_macro = true;
            }

            if (isFocusMode_auto && isFocusMode_macro)
                mInfoBtn.setVisibility(View.VISIBLE);
            else
                mInfoBtn.setVisibility(View.GONE);
        }
    }
}
