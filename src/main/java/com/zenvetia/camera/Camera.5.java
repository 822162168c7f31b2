package com.zenvetia.camera;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.File;
import java.util.ArrayList;

public class Camera extends NoSearchActivity
     implements View.OnClickListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SensorEventListener {

    /**
     * Side indicator state, 1 for front and 2 for back. It is static, so its value is shared
     * across Camera instances.
     */
    private static int mCardSide = 1;

    private boolean mIsNextCard = false;
    private String mStorePath;
    private String[] mCardName;

    private TextView mPicCountTextView;
    private LinearLayout mPicCountLinearLayout;

    private SideRectangle mSideRectangle;
    private ToneGenerator mFocusToneGenerator;

    private ArrayList<Integer> mDockImageProcessOrder;
    private ArrayList<Integer> mImageRotateAngle;
    private ArrayList<Byte> mCardLanguageOrder;
    private byte mDefaultLanguage;
    private int mDefaultLanguageName;
    private int mTakePictureCount = 0;
    /**
     * Post-capture processing used by jump(): 0 none, 1 clip, 2 light, 3 light and clip. It is
     * static and shared across instances.
     */
    public  static int mImageProcessSetting = 3;
    private TextView mTextViewLanguage;
    /**
     * Shared static handler that receives go_to_view_pager and is passed to ImageEditTask. It must
     * be set before jump() runs.
     */
    public static Handler mAddPageFinishHandler=null;
    private ImageEditTask.IPType mIPType;
    private ProgressDialog mLoadingDialog;

    private ImageCapture mImageCapture;
    private int mCameraMode;

    private CameraResult mCameraResult;
    private CardModel mCardModel;
    private String mCurrentImageName;

    private ViewPager mViewPager;

    /**
     * Static flag, so it outlives a single activity. onDestroy clears it so a new Camera does not
     * start in the touch-focused state.
     */
    public static boolean mIsTouchFocus = false;

    private ContentProviderClient mMediaProviderClient;

    private boolean mPausing;
    private Handler mTipsHandler;

    private int mOrientationAngle;

    private int mTripleImageCount = 0;

    private RotateImageView mCancelButton;
    private ImageView mCutBtn;
    private ImageView mDuplexBtn;
    private ImageView mFlashBtn;
    private ImageView mInfoBtn;
    private ImageView mLightBtn;
    private ImageView mQRcodeLightBtn;
    private boolean mHasQRcodeFlash;
    private boolean mIsBackSide;

    private void showTips(final boolean aIsDirectlyShow) {
        // Posted 50 ms later so the tips are built after the current UI work on this handler.
        mTipsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // -1 means no per-mode tip. Mode 0 takes the pager page, and mode 3 always uses 1.
                int mode = -1;
                if(mCameraMode == 0) {
                    if(mViewPager != null) {
                        mode = mViewPager.getCurrentItem();
                    }
                }
                else if(mCameraMode == 3){
                    mode = 1;
                }

                ArrayList<String> tipsTitleArray = new ArrayList<>();
                ArrayList<String> tipsMessageArray = new ArrayList<>();
                ArrayList<Integer> tipsViewIDArray = new ArrayList<>();

                // The first-open flag is cleared once the tip is queued, so it appears
                // automatically only once. aIsDirectlyShow bypasses the flag.
                if((AppPreferenceManager.getInstance().getIsFirstOpenCameraWithSlidingGesture(Camera.this) || aIsDirectlyShow) && mViewPager != null && mViewPager.getVisibility() == View.VISIBLE){
                    tipsTitleArray.add(getString(R.string.Tip_title_camera_mode));
                    if(VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
                        tipsMessageArray.add(getString(R.string.Tip_content_camera_mode_kddi));
                    }
                    else {
                        tipsMessageArray.add(getString(R.string.Tip_content_camera_mode));
                    }
                    tipsViewIDArray.add(-1);
                    AppPreferenceManager.getInstance().setIsFirstOpenCameraWithSlidingGesture(Camera.this, false);
                }
                // Kddi and tablet versions shift the page index by one
                if(VersionManager.isKddiVersion(Camera.this)
                                || VersionManager.isTablet(Camera.this)) {
                    // Only modes 0 and 1 are remapped. A remapped 2 matches no case in the switch
                    // below, so no per-mode tip is added for it.
                    switch (mode) {
                        case 0:
                            mode = 1;
                            break;
                        case 1:
                            mode = 2;
                            break;
                    }
                }
                switch (mode){
                    case 0:
                        if(AppPreferenceManager.getIsBuyPhoneKit(Camera.this) && (AppPreferenceManager.getInstance().getIsFirstOpenCameraBase(Camera.this) || aIsDirectlyShow)){
                            mDuplexBtn = (ImageView) findViewById(R.id.iv_duplex);
                            if(mDuplexBtn != null && mDuplexBtn.getVisibility() == View.VISIBLE){
                                tipsTitleArray.add(getString(R.string.Tip_title_camera_duplex));
                                tipsMessageArray.add(getString(R.string.Tip_content_camera_duplex));
                                tipsViewIDArray.add(R.id.iv_duplex);
                            }
                            // The flag is cleared even when the duplex button is hidden, so this
                            // tip is not offered again.
                            AppPreferenceManager.getInstance().setIsFirstOpenCameraBase(Camera.this, false);
                        }
                        break;
                    case 1:
                        if(AppPreferenceManager.getInstance().getIsFirstOpenCamera(Camera.this) || aIsDirectlyShow){
                            AppPreferenceManager.getInstance().setIsFirstOpenCamera(Camera.this, false);
                        }
                        break;
                }

                if(tipsTitleArray.size() > 0) {
                    TipsManager tipsManager = new TipsManager();
                    for (int i = 0; i < tipsTitleArray.size(); i++) {
                        TipsWindow tipsWindow = new TipsWindow(Camera.this);
                        tipsWindow.setTitle(tipsTitleArray.get(i));
                        tipsWindow.setDescription(tipsMessageArray.get(i));

                        // The sliding-gesture tip is recognised by its title text, so another tip
                        // with the same title would be drawn the same way.
                        if(tipsTitleArray.get(i).equals(getString(R.string.Tip_title_camera_mode))){
                            Drawable iconDrawable     = ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture);
                            final int iconWidth = iconDrawable.getIntrinsicWidth();
                            final int iconHeight = iconDrawable.getIntrinsicHeight();
                            final int[] location = new int[2];
                            // The pager position is read once when the tip is built. The target
                            // below keeps that snapshot and does not follow later layout changes.
                            mViewPager.getLocationInWindow(location);
                            final int iconLeft = location[0] + mViewPager.getWidth()/2 - iconWidth/2;
                            final int iconTop = location[1] + mViewPager.getHeight()/2 - iconHeight/2;
                            Target target = new Target() {

                                @Override
                                public Point getPoint() {
                                    // The anchor point sits 70 px below the centre of the pager.
                                    return new Point(location[0] + mViewPager.getWidth()/2, location[1] + mViewPager.getHeight()/2 + 70);
                                }

                                @Override
                                public Rect getRect() {
                                    return new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
                                }

                                @Override
                                public int getWidth() {
                                    return iconWidth;
                                }

                                @Override
                                public int getHeight() {
                                    return iconHeight;
                                }

                                @Override
                                public void refreshTarget() {

                                }
                            };

                            tipsWindow.setMainTarget(target);
                            tipsWindow.setMainTargetVisible(false);
                            tipsWindow.setTranslateAnimation(ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture), target, target, -1, 1000);
                            tipsWindow.setRotationDegree(mOrientationAngle);
                        }
                        else {
                            tipsWindow.setMainTarget(new ViewTarget(tipsViewIDArray.get(i), Camera.this));
                            tipsWindow.setMainTargetVisible(true);
                            tipsWindow.setButtonDismiss(true);
                            tipsWindow.setRotationDegree(mOrientationAngle);
                        }
                        tipsManager.add(tipsWindow);
                    }
                    tipsManager.play();
                }
            }
        }, 50);
    }

    /**
     * Only acts when the QR-code flash was turned on, and leaves its button showing the off state.
     */
    private void closeQRcodeLight(){
        if(mHasQRcodeFlash){
            setFlashMode("off");
            mHasQRcodeFlash = false;
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mIsTouchFocus = false;
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        // Only request 2004 is handled, and its JUDGE_CODE_ID extra selects the outcome.
        switch (aRequestCode) {
            case 2004:
                mIsNextCard = false;
                int isSuccess = aData.getExtras().getInt("JUDGE_CODE_ID");
                switch (isSuccess){
                    case 0: //Get Single Image
                        // One rotation angle is appended per accepted image, so the list grows in
                        // capture order alongside mCardLanguageOrder.
                        mImageRotateAngle.add( aData.getExtras().getInt("ROTATE_ANGLE"));
                        mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount, mImageRotateAngle);
                        finishCamera(0, true, mCameraResult);
                        break;
                    case 1: //Get Other Image
                        mImageRotateAngle.add( aData.getExtras().getInt("ROTATE_ANGLE"));
                        // Side 2 means back. The back image is written to mCardName[1], and the
                        // language is reloaded for the back side.
                        mCardSide = 2;
                        updateSideIndicator();
                        mViewPager.setVisibility(View.INVISIBLE);
                        mIsBackSide = true;
                        mCurrentImageName = mStorePath + mCardName[1];
                        AppPreferenceManager.getInstance();
                        mDefaultLanguage = (byte)AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
                        mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                        if (mTextViewLanguage != null) {
                            mTextViewLanguage.setText(getString(mDefaultLanguageName));
                        }
                        break;
                    case 3: //Do Nothing
                        finishCamera(3, false, null);
                        break;
                    case 4:
                        mViewPager.setVisibility(View.INVISIBLE);
                        // Discarding the last shot undoes what the capture added: the last
                        // language entry and the image file.
                        if(mCardLanguageOrder.size() > 0)
                            mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);

                        File pic = new File(mCurrentImageName);
                        if(pic != null && pic.exists()){
                            pic.delete();
                        }

                        // The count tracks cards, not images, so discarding a back side leaves it
                        // unchanged.
                        if(!mIsBackSide)
                            mTakePictureCount--;

                        if (mTakePictureCount > 0) {
                            if(mPicCountLinearLayout != null)
                                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                            if(mPicCountTextView != null)
                            {
                                mPicCountTextView.setVisibility(View.VISIBLE);
                                mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                            }

                            if(mCancelButton != null)
                                mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                        } else {
                            if(mPicCountLinearLayout != null)
                                mPicCountLinearLayout.setVisibility(View.GONE);
                            if(mPicCountTextView != null)
                                mPicCountTextView.setVisibility(View.GONE);

                            if(mCancelButton != null)
                                mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
                        }
                        break;
                    case 5: // Next card
                        // Set so other parts of the class can tell that the coming front side
                        // starts a new card.
                        mIsNextCard = true;
                        mImageRotateAngle.add( aData.getExtras().getInt("ROTATE_ANGLE"));
                        mCardSide = 1;
                        updateSideIndicator();
                        mViewPager.setVisibility(View.INVISIBLE);
                        // A new ten-character ID starts the next card. Slots 0, 1 and 3 of
                        // mCardName are rebuilt from it, and slot 2 is left as it was.
                        mCardModel.mID = CardModelManager.createUniqueID(10);
                        mCardName[0] = mCardModel.mID  + "Front.jpg";
                        mCardName[1] = mCardModel.mID  + "Back.jpg";
                        mCardName[3] = mCardModel.mID;
                        mCurrentImageName = mStorePath + mCardName[0];
                        if (mTakePictureCount > 0) {
                            if(mPicCountLinearLayout != null)
                                mPicCountLinearLayout.setVisibility(View.VISIBLE);
                            if(mPicCountTextView != null)
                            {
                                mPicCountTextView.setVisibility(View.VISIBLE);
                                mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                            }
                        } else {
                            if(mPicCountLinearLayout != null)
                                mPicCountLinearLayout.setVisibility(View.GONE);
                            if(mPicCountTextView != null)
                                mPicCountTextView.setVisibility(View.GONE);
                        }
                        mIsBackSide = false;
                        AppPreferenceManager.getInstance();
                        mDefaultLanguage = (byte)AppPreferenceManager.getRecognizeLanguage(getBaseContext(), mIsBackSide);
                        mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                        if (mTextViewLanguage != null) {
                            mTextViewLanguage.setText(getString(mDefaultLanguageName));
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void jump(){
        // Only modes 1 and 3 process the image here. Every other mode hands off to the view pager
        // through the shared handler.
        if(mCameraMode != 1 && mCameraMode != 3) {
            Message m = new Message();
            m.what = R.id.go_to_view_pager;
            mAddPageFinishHandler.sendMessage(m);
        } else {
            mLoadingDialog.show();

            boolean aIsClip = false;
            boolean aIsLight = false;

            // Setting 0 matches no case, so mIPType keeps its previous value. That branch only
            // posts the view-pager message below.
            switch (mImageProcessSetting) {
                case 1:
                    mIPType = ImageEditTask.IPType.CLIP;
                    aIsClip = true;
                    break;
                case 2:
                    mIPType = ImageEditTask.IPType.LIGHT;
                    break;
                case 3:
                    mIPType = ImageEditTask.IPType.LIGHT_AND_CLIP;
                    aIsClip = true;
                    aIsLight = true;
                    break;
            }

            if(mImageProcessSetting == 0) {
                Message msg = new Message();
                msg.what = R.id.go_to_view_pager;
                mAddPageFinishHandler.sendMessage(msg);
            }
            else {
                // The eight floats are four corner points as x,y pairs. For a 1600x1200 image the
                // unclipped branch gives {0,1200, 1600,1200, 0,0, 1600,0}, the whole frame.
                float[] aRect = new float[8];
                int[] aCoreRect = new int[8];
                if(aIsClip){
                    byte[] picByte = ImageProcessingLib.getJpegBuffer(mCurrentImageName);

                    // If the JPEG cannot be read, aCoreRect keeps its initial zeros and that
                    // rectangle is passed on unchanged.
                    if (picByte != null){
                        JNISDK_ENHANCE.HoughTrans_Color(picByte, 1, aCoreRect);
                    }


                    aRect[0] = aCoreRect[0];
                    aRect[1] = aCoreRect[1];
                    aRect[2] = aCoreRect[2];
                    aRect[3] = aCoreRect[3];
                    aRect[4] = aCoreRect[4];
                    aRect[5] = aCoreRect[5];
                    aRect[6] = aCoreRect[6];
                    aRect[7] = aCoreRect[7];
                }
                else {
                    int[] aWH = PPUtility.getBitmapWH(mCurrentImageName);
                    aRect[0] = 0;
                    aRect[1] = aWH[1];
                    aRect[2] = aWH[0];
                    aRect[3] = aWH[1];
                    aRect[4] = 0;
                    aRect[5] = 0;
                    aRect[6] = aWH[0];
                    aRect[7] = 0;
                }
                PhotoInfo mPhotoInfo = new PhotoInfo(mCurrentImageName);
                ImageEditTask mImageEditTask = new ImageEditTask(mIPType, mPhotoInfo, aRect, mAddPageFinishHandler, mCurrentImageName, aIsLight);
                mImageEditTask.execute();
            }
        }

    }

    /**
     * The angle is stored so tip windows built later use the same rotation as the buttons.
     */
    private void setAllBtnRotate(int aAngle) {
        mFlashBtn.setRotation(aAngle);
        mLightBtn.setRotation(aAngle);
        mCutBtn.setRotation(aAngle);
        mInfoBtn.setRotation(aAngle);
        mQRcodeLightBtn.setRotation(aAngle);

        if(mSideRectangle != null)
            mSideRectangle.setRotation(aAngle);

        if(mPicCountTextView != null)
            mPicCountTextView.setRotation(aAngle);

        mOrientationAngle = aAngle;
    }

    private void setOrientationIndicator(int degree) {
        RotateImageView shutterButton = (RotateImageView) findViewById(R.id.shutter_button);
        shutterButton.setDegree(degree);

        RotateImageView rtv = (RotateImageView) findViewById(R.id.btn_camera_done);
        rtv.setDegree(degree);
        rtv = (RotateImageView) findViewById(R.id.btn_camera_qr_cancel);
        rtv.setDegree(degree);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released in onStop and nulled so a later stop does not release it twice.
        if (mMediaProviderClient != null) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    // ShutterButton.OnShutterButtonListener
    @Override
    public void onShutterButtonFocus(ShutterButton aShutterButton, boolean aPressed) {
        // Shutter events are ignored while the activity is pausing.
        if (mPausing)
            return;
        switch (aShutterButton.getId()) {
            case R.id.shutter_button:
                // After a touch focus the shutter press takes the picture instead of focusing
                // again. The flag is then cleared so the next press focuses normally.
                if (mIsTouchFocus) {
                    mImageCapture.onSnap();
                    mIsTouchFocus = false;
                } else
                    doFocus(aPressed);
                break;
            default:
                break;
        }
    }

    // ShutterButton.OnShutterButtonListener
    @Override
    public void onShutterButtonClick(ShutterButton aShutterButton) {
        if (mPausing)
            return;
        switch (aShutterButton.getId()) {
            case R.id.shutter_button:
                doSnap();
                break;
            default:
                break;
        }
    }

    private void initializeFocusTone() {

        try {
            // Volume 60 on ToneGenerator's 0–100 scale. If construction fails the generator stays
            // null, and callers must treat null as no tone.
            mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
        } catch (Throwable ex) {
            Log.w("ZenveTia", "initializeFocusTone Throwable=" , ex);
            mFocusToneGenerator = null;
        }
    }


    // Overright screen brightness setting
    private void initializeScreenBrightness() {
        // A missing setting reads as 0, which is the manual-mode value, so nothing is overridden.
        int value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);

        // Set the default screen brightness only when it is automatic brightness mode
        if (value == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // This overrides brightness for this window only, on the 0–1 scale. The system
                    // setting is not changed.
                    params.screenBrightness = 0.7f;
                    window.setAttributes(params);
                }
            }
        }
    }


}
