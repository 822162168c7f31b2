package com.zenvetia.camera;

import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;

/**
 * Capture screen for card images. It covers single or duplex (front and back) capture, manual or
 * automatic detection, and the recognition language, flash, focus and image processing options.
 */
public class Camera extends NoSearchActivity implements
        View.OnClickListener,
        ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback,
        SensorEventListener {

    // Camera status
    private int mStatus;

    private int mCameraMode;

    // 0: init, 1: front, 2: back
    private static int mCardSide = 1;
    private int mTakePictureCount; // for multi mode usage
    private String mStorePath;

    private ImageView mFlashBtn;
    private ImageView mLightBtn;
    private ImageView mCutBtn;
    private ImageView mDuplexBtn;
    private ImageView mInfoBtn;
    private Button mSkipBtn;

    // Flash status
    private boolean mHasFlash;

    // Light status
    private boolean mIsLight;

    // Twist status
    private boolean mIsCut;

    // Duplex status
    private boolean mIsDuplex;


    private ViewPager mViewPager;


    private android.hardware.Camera mCameraDevice;

    private PopupWindow mLanguagePopWindow;
    private ListView mLanguagePopWindowListView;
    private View mLanguagePopWindow_layout;
    private ArrayList<Integer> mLanguage;
    private ArrayList<Byte> mLanguageOrder;
    private CameraLanguageAdapter mCameraLanguageAdapter;
    private byte mDefaultLanguage;
    private int mDefaultLanguageName;
    private TextView mTextViewLanguage; //textview_language
    private String mCurrentImageName;// Full path
    private String[] mCardName;
    private boolean mIsBackSide;

    public static boolean mIsDock = false;
    private boolean mIsRunning;
    private String mFocusMode;

    // Manual capture mode (no automatic card detection)
    private boolean mIsManually;
    private TextView mHintTextView;
    private SideRectangle mSideRectangle;
    private TextView mPicCountTextView;
    private LinearLayout mPicCountLinearLayout;
    private RotateImageView mCancelButton;

    // How many images the user took in multi-capture
    private int mTripleImageCount;

    // SharePreferences for camera settings
    private ComboPreferences mPreferences;

    // QR code flashlight
    private boolean mHasQRcodeFlash;
    private ImageView mQRcodeLightBtn;

    private boolean mIsQRRecog; // set qr recog flag
    private CardModel mCardModel;

    /**
     * Encodes image processing as light (2) plus cut (1), giving a range of 0 to 3. The front
     * side's value is kept separately in mFrontImageProcessSetting.
     */
    public static int mImageProcessSetting = 3;
    public static int mFrontImageProcessSetting = 3;

    // Card aspect detection
    private Handler mPeriodicEventHandler;
    private boolean mCanDetection;
    private Runnable doPeriodicTask;

    private boolean mHasRecogText;

    /**
     * Wires the option buttons and restores their saved states. It must run after the view fields,
     * mCardModel, mCardName, mLanguage and mLanguageOrder are set, since it and its listeners
     * dereference them.
     */
    private void init() {
        // The language popup is built only in mode 0 or for an INSERT intent. In other cases
        // mLanguagePopWindow stays null, which the dismiss check in the item listener allows for.
        if (mCameraMode == 0
                || (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))) {
            mLanguagePopWindow_layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.camera_language_popwindow_layout, null);
            mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
            mLanguagePopWindowListView.setDivider(null);
            mLanguagePopWindowListView.setMinimumHeight((int) getResources().getDimension(R.dimen.camera_lang_item_minHeight));
            mCameraLanguageAdapter = new CameraLanguageAdapter(this, mLanguage);
            mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);

            // The popup is 65% of the display width. Multiplying first keeps integer precision,
            // e.g. 1080 * 65 / 100 = 702 pixels.
            int popWidth = getWindowManager().getDefaultDisplay().getWidth() * 65 / 100;

            mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, popWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Being focusable with a background and outside touch lets a tap outside the list
            // close the popup.
            mLanguagePopWindow.setFocusable(true);
            mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mLanguagePopWindow.setOutsideTouchable(true);

            mLanguagePopWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mTextViewLanguage.setText(getString(mLanguage.get(position)));
                    // mLanguage and mLanguageOrder are parallel lists: one position gives both the
                    // shown name and the stored language value. They must keep the same length and
                    // order.
                    mDefaultLanguage = mLanguageOrder.get(position);

                    if (!mIsBackSide) {
                        // The language is stored per side, keyed by mIsBackSide.
                        AppPreferenceManager.getInstance().setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);
                    } else {
                        AppPreferenceManager.getInstance().setRecognizeLanguage(getBaseContext(), mIsBackSide, mDefaultLanguage);
                    }

                    if (mLanguagePopWindow != null && mLanguagePopWindow.isShowing()) {
                        mLanguagePopWindow.dismiss();
                    }
                }
            });
        }



        // Skip the current card side
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One picture taken with the back side pending means this card's front is already
                // shot. Skipping stores it as a card with only its front. The front uses
                // mFrontImageProcessSetting and the front-side language, not the current side's
                // values.
                if (mTakePictureCount == 1 && mCardSide == 2) {
                    BatchModel newBatchModel = new BatchModel();
                    newBatchModel.mCardID = mCardModel.mID;
                    newBatchModel.mGroupID = MainActivity.mGroupID;
                    newBatchModel.mStatus = 0;
                    newBatchModel.mImageSource = 1;
                    newBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);
                    ModelInfo frontInfo = new ModelInfo();
                    frontInfo.mAngle = 0;
                    frontInfo.mZoomSize = 1;
                    frontInfo.mImageProcessType = mFrontImageProcessSetting;

                    frontInfo.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);

                    // ModelInfo counts sides from 0, while mCardSide uses 1 for front and 2 for
                    // back.
                    frontInfo.mCardSide = 0;// front side
                    newBatchModel.mInfos.add(frontInfo);
                    Batch mBatch = DBManager.mBatch;
                    Batch.insertBatchCard(newBatchModel);
                }

                mCardSide = 1;
                mTripleImageCount++; // add mTripleImageCount

                // This must read mCardName[0] before the new ID below overwrites it, so it holds
                // the finished card's front image path.
                mCurrentImageName = mStorePath + mCardName[0];
                mIsBackSide = false;
                mCardSide = 1;
                // New ID for the next card, and every key derives from it: an ID X gives
                // "XFront.jpg", "XBack.jpg" and the group key X. Index 2 is left as it is, so the
                // array needs at least four slots.
                mCardModel.mID = CardModelManager.createUniqueID(10);
                mCardName[0] = mCardModel.mID + "Front.jpg";// The key of front
                mCardName[1] = mCardModel.mID + "Back.jpg";// The key of back
                mCardName[3] = mCardModel.mID;// The key of group

                // Once any picture is taken, the counter shows and the cancel control turns into
                // done. With none taken, the counter is hidden.
                if (mTakePictureCount > 0) {
                    mPicCountLinearLayout.setVisibility(View.VISIBLE);
                    mPicCountTextView.setVisibility(View.VISIBLE);
                    mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                    mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                    if (mIsDock)
                        mViewPager.setVisibility(View.INVISIBLE);
                } else
                    mPicCountLinearLayout.setVisibility(View.GONE);

                // Automatic mode only shows the detection hint. Manual mode shows an insert hint
                // and the matching side outline.
                if (mIsManually == false) {
                    if (mHintTextView != null) {
                        mHintTextView.setText(R.string.Tip_dock_hint_detection);
                    }
                } else {
                    if (mIsDuplex == false) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        mSideRectangle.setDrawable(getCardSideResourceID());
                    } else {
                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        }
                    }
                }

                // Language
                mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                if (mCardSide == 2) {
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, true);
                }

                mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                mTextViewLanguage.setText(getString(mDefaultLanguageName));

                // Side
                updateSideIndicator();

                // In dock mode the view pager is only shown before the first picture
                if (mIsDock && mViewPager != null) {
                    if (mTakePictureCount == 0) {
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }
                }

                // In automatic mode the native capture buffer is reset and the detection flags
                // cleared, so the next card is detected from scratch. Manual mode keeps them.
                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM(); // Reset CapRAM
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;

                }
                mSkipBtn.setVisibility(View.GONE);
            }
        });

        // Flash
        mFlashBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHasFlash) {
                    // FLASH_MODE_ON fires only at capture, while the QR light uses
                    // FLASH_MODE_TORCH for steady light. Both set the same device flash mode, so
                    // the latest toggle decides it.
                    setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
                    mHasFlash = false;

                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_off_toast, Toast.LENGTH_SHORT).show();

                } else {
                    setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_ON);
                    mHasFlash = true;

                    mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_on_toast, Toast.LENGTH_SHORT).show();

                }

                // Saved so the choice is restored the next time init runs.
                AppPreferenceManager.setCameraFlashValue(getApplicationContext(), mHasFlash);
            }
        });

        // Restores the saved state after the listener is set. Only the icon is updated here; the
        // device flash mode is not set in this method.
        mHasFlash = AppPreferenceManager.getCameraFlashValue(getApplicationContext());
        if (mHasFlash) {
            mFlashBtn.setImageResource(R.drawable.selector_camera_flash_on);
        } else {
            mFlashBtn.setImageResource(R.drawable.selector_camera_flash_off);
        }

        // QR code flashlight
        mQRcodeLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHasQRcodeFlash) {
                    setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                    mHasQRcodeFlash = false;
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_light_off_toast, Toast.LENGTH_SHORT).show();
                    mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
                } else {
                    setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                    mHasQRcodeFlash = true;
                    mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
                    Toast.makeText(Camera.this, R.string.Tip_camera_flash_light_on_toast, Toast.LENGTH_SHORT).show();
                }
                AppPreferenceManager.setQRCodeCameraFlashValue(Camera.this, mHasQRcodeFlash);
            }
        });
        // Same restore as the capture flash, from its own separate preference.
        mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(Camera.this);
        if (mHasQRcodeFlash) {
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
        } else {
            mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
        }
        // Light
        mLightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsLight) {
                    mIsLight = false;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_off);

                    if (mIsCut) {
                        // Turning light off leaves only the cut part: 1 with cut on, 0 without.
                        mImageProcessSetting = 1;
                    } else {
                        mImageProcessSetting = 0;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_light_off_toast, Toast.LENGTH_SHORT).show();
                } else {
                    mIsLight = true;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_on);
                    if (mIsCut) {
                        mImageProcessSetting = 3;
                    } else {
                        mImageProcessSetting = 2;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_light_on_toast, Toast.LENGTH_SHORT).show();
                }
                AppPreferenceManager.setImageProcessLightValue(getApplicationContext(), mIsLight);
            }
        });

        // The saved light and cut flags must both be loaded before the process setting is
        // recomputed below.
        mIsLight = AppPreferenceManager.getImageProcessLightValue(getApplicationContext());
        if (mIsLight) {
            mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_on);
        } else {
            mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_off);
        }

        // Cut
        mCutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsCut) {
                    mIsCut = false;
                    mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
                    if (mIsLight) {
                        // Turning cut off leaves only the light part: 2 with light on, 0 without.
                        mImageProcessSetting = 2;
                    } else {
                        mImageProcessSetting = 0;
                    }
                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_cut_off_toast, Toast.LENGTH_SHORT).show();
                } else {

                    mIsCut = true;
                    mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);

                    if (mIsLight) {
                        mImageProcessSetting = 3;
                    } else {
                        mImageProcessSetting = 1;
                    }

                    Toast.makeText(Camera.this, R.string.Tip_camera_ip_cut_on_toast, Toast.LENGTH_SHORT).show();
                }

                AppPreferenceManager.setImageProcessTwistValue(getApplicationContext(), mIsCut);
            }
        });

        mIsCut = AppPreferenceManager.getImageProcessTwistValue(getApplicationContext());
        if (mIsCut) {
            mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_on);
        } else {
            mCutBtn.setImageResource(R.drawable.selector_camera_image_process_clip_off);
        }
        // Recomputes the process setting from the two saved flags so it matches the restored
        // buttons. Light counts 2 and cut counts 1, so light on with cut off gives 2 and both give
        // 3. The click handlers of mLightBtn and mCutBtn must keep this same mapping.
        if (mIsLight && mIsCut) {
            mImageProcessSetting = 3;
        } else if (mIsLight && !mIsCut) {
            mImageProcessSetting = 2;
        } else if (!mIsLight && mIsCut) {
            mImageProcessSetting = 1;
        } else {
            mImageProcessSetting = 0;
        }

        // Duplex
        mDuplexBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsDuplex == false) {
                    mIsDuplex = true;
                    mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
                    Toast.makeText(Camera.this, R.string.Tip_camera_card_side_duplex_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // Same rule as skipping: turning duplex off while the back is pending saves
                    // the front alone before the side resets.
                    if (mTakePictureCount == 1 && mCardSide == 2) {

                        BatchModel newBatchModel = new BatchModel();
                        newBatchModel.mCardID = mCardModel.mID;
                        newBatchModel.mGroupID = MainActivity.mGroupID;
                        newBatchModel.mStatus = 0;
                        newBatchModel.mImageSource = 1;
                        newBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(Camera.this);
                        ModelInfo frontInfo = new ModelInfo();
                        frontInfo.mAngle = 0;
                        frontInfo.mZoomSize = 1;
                        frontInfo.mImageProcessType = mFrontImageProcessSetting;

                        frontInfo.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);

                        frontInfo.mCardSide = 0;// front side
                        newBatchModel.mInfos.add(frontInfo);
                        Batch mBatch = DBManager.mBatch;
                        Batch.insertBatchCard(newBatchModel);
                    }

                    mIsDuplex = false;
                    mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
                    Toast.makeText(Camera.this, R.string.Tip_camera_card_side_single_toast, Toast.LENGTH_SHORT).show();
                }

                AppPreferenceManager.setCardSideValue(getApplicationContext(), mIsDuplex);

                // Any state other than front restarts at the front. From the back this also issues
                // a fresh ID and reloads the front-side language, since the pending card is
                // finished.
                switch (mCardSide) {
                case 0: // init
                    mCardSide = 1;
                    break;
                case 1: // front
                    break;
                case 2: // back
                    mCardSide = 1;
                    mIsBackSide = false;
                    mCardModel.mID = CardModelManager.createUniqueID(10);
                    mCardName[0] = mCardModel.mID + "Front.jpg";// The key of front
                    mCardName[1] = mCardModel.mID + "Back.jpg";// The key of back
                    mCardName[3] = mCardModel.mID;// The key of group

                    // Count
                    if (mTakePictureCount > 0) {
                        mPicCountLinearLayout.setVisibility(View.VISIBLE);
                        mPicCountTextView.setVisibility(View.VISIBLE);
                        mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                        mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                        if (mIsDock)
                            mViewPager.setVisibility(View.INVISIBLE);
                    } else {
                        mPicCountLinearLayout.setVisibility(View.GONE);

                        mPicCountLinearLayout.setVisibility(View.GONE);
                    }

                    // Language
                    mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, false);
                    if (mCardSide == 2) {
                        mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(Camera.this, true);
                    }

                    mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);
                    mTextViewLanguage.setText(getString(mDefaultLanguageName));
                    break;
                default:
                    break;
                }

                if (mIsManually == false) {
                    if (mHintTextView != null) {
                        mHintTextView.setText(R.string.Tip_dock_hint_detection);
                    }
                } else {
                    if (mIsDuplex == false) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert);
                        mSideRectangle.setDrawable(getCardSideResourceID());
                    } else {
                        if (mCardSide == 2) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        } else if (mCardSide == 1) {
                            mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                            mSideRectangle.setDrawable(getCardSideResourceID());
                        }
                    }
                }

                // Update mSideIndicator:
                updateSideIndicator();

                if (mIsDock && mViewPager != null) {
                    if (mTakePictureCount == 0) {
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        mViewPager.setVisibility(View.INVISIBLE);
                    }
                }
                mSkipBtn.setVisibility(View.GONE);

                // Same reset as after skipping, needed because the side may have changed.
                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM(); // Reset CapRAM
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }
            }
        });

        // The icon follows mIsDuplex as it already stands; this method does not load that flag.
        if (mIsDuplex) {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
        } else {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
        }

        // Focus
        mInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus toggles between auto and macro, with macro assumed when nothing is saved.
                // A stored value that is neither matches no branch and is reapplied unchanged.
                mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
                if (mFocusMode.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);

                    // commit writes synchronously, so the read below sees the new mode.
                    mPreferences.edit().putString("pref_camera_focusmode_key", android.hardware.Camera.Parameters.FOCUS_MODE_MACRO).commit();
                    Toast.makeText(Camera.this, R.string.Tip_camera_marco_on_toast, Toast.LENGTH_SHORT).show();
                } else if (mFocusMode.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
                    mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);

                    mPreferences.edit().putString("pref_camera_focusmode_key", android.hardware.Camera.Parameters.FOCUS_MODE_AUTO).commit();
                    Toast.makeText(Camera.this, R.string.Tip_camera_marco_off_toast, Toast.LENGTH_SHORT).show();
                }

                // The mode reaches the device only when a picture can be taken. Posting the
                // periodic task with no delay queues it to run next on the handler's thread rather
                // than inline.
                if (canTakePicture()) {
                    mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
                    android.hardware.Camera.Parameters getParameters = mCameraDevice.getParameters();
                    getParameters.setFocusMode(mFocusMode);
                    mCameraDevice.setParameters(getParameters);

                    mPeriodicEventHandler.postDelayed(doPeriodicTask, 0);
                }

            }
        });
    }

}
