package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.imageprocess.PPUtility;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.qrcode.JNISDK_QRCODE;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/****************************************************************************
 *
 * Purpose: BCR SDK Camera Activity
 *
 *****************************************************************************/




@SuppressWarnings("deprecation")
public class Camera extends NoSearchActivity implements
        View.OnClickListener, ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback, SensorEventListener {

    /**
     * Static so that static code such as setFocusRect can read it. onCreate assigns it, and every
     * layout calculation here (tap areas, default focus points, the QR square) uses its width and
     * height in pixels.
     */
    public static SurfaceView mSurfaceView;

    /**
     * Static handler created in onCreate. It runs mode switches and focus messages on the main
     * thread. The pager, the dialogs and onResume post to it, often with a 1000 ms delay.
     */
    public static Handler mCameraHandler;
    /**
     * 1 is the front and 2 the rear. Being static, it outlives a single instance in the process,
     * and switchModeInterface resets it to 1 on every mode change.
     */
    private static int mCardSide = 1; //For the front/rear of a card.

    /**
     * Null until ensureCameraDevice opens it through CameraHolder, and null again after
     * closeCamera. Most camera calls here check for null first.
     */
    private android.hardware.Camera mCameraDevice;
    /**
     * Set in updateCameraParametersPreference. The QR and dock checks read NV21 frames with its
     * width and height, and doAction scales a found position by its width.
     */
    private android.hardware.Camera.Size mPreviewSize;
    // SharePreferences for camera settings
    private ComboPreferences mPreferences;
    /**
     * Recreated in onResume and set to null in onPause, so snaps only work between those two
     * calls.
     */
    private ImageCapture mImageCapture;
	// for FocusIndicator
    private int mFocusState;

    /**
     * Focus mode last chosen. doSnap and doFocus skip autofocus when it is infinity, fixed or
     * EDOF.
     */
    private String mFocusMode;

    private TextView mHintTextView;

    /**
     * One recognition language per stored shot. The JPEG callback appends to it alongside
     * mDockImageProcessOrder, and an undone shot trims both. Both lists go into CameraResult.
     */
    private ArrayList<Byte> mCardLanguageOrder;
    /**
     * Outline telling the user which card side to insert. setPreviewCardImage sizes it and
     * getCardSideResourceID picks its drawable.
     */
    private SideRectangle mSideRectangle;

    /**
     * Shown only in duplex dock mode while the rear side is awaited. It lets the user go on to the
     * next card without a rear image.
     */
    private Button mSkipBtn;

    /**
     * Mode selector. Its current item is the saved camera mode, and in dock mode it is hidden once
     * a picture has been taken.
     */
    private ViewPager mViewPager;
    /**
     * Number of cards captured; only front-side shots increment it. onSaveInstanceState keeps it
     * across recreation.
     */
    private int mTakePictureCount;
    // Duplex status
    private boolean mIsDuplex;
    /**
     * Static mode flags. QR and dock are set together by switchModeInterface and are never both
     * true there; both false means hand-held camera mode.
     */
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    /**
     * True while a dock frame is being checked. The preview callback starts a new check only while
     * this and mIsQRRecog are false; doAction and the task clear it.
     */
    private boolean mIsRunning;
    /**
     * Whether a dock check result is acted on. When false, the task drops the result and resets
     * the native buffer with ResetCapRAM.
     */
    private boolean mCanDetection;
    // Manual capture mode (no automatic card detection)
    private boolean mIsManually;
    /**
     * Set when the dock check returns 3. From then on the periodic refocus stops and the hint
     * changes to inserting the card.
     */
    private boolean mHasRecogText;
    /**
     * True until the first dock check returns 3. While true, focus steps through default points
     * and a found card position can be saved to preferences.
     */
    private boolean mIsFirst;
    /**
     * Armed by doAction on result 1. When the following focus succeeds, updateFocusIndicator snaps
     * once and clears this flag.
     */
    private boolean mIsCanTakeCardImage;
    /**
     * Set by doAction so that the next autofocus callback takes the picture whatever the focus
     * result. While it is set, the preview callback copies no new dock frames.
     */
    private boolean mIsAutoSnap;
    /**
     * Set when a dock check returns 3 while focus has failed. After that, doAction snaps without
     * refocusing and the success mark is not shown.
     */
    private boolean mIsFocusFail;

    /* QR Code*/
    private boolean mIsQRRecog;
    /**
     * Focus attempts so far without a usable dock check. Each attempt moves the default focus
     * point 150 px lower. From 10 on, the first pass ends with a frame dump or the warning dialog.
     */
    private int mNoQRCodeCount;
    /**
     * Surface point used for default dock and QR focusing. Its y may be replaced by the saved
     * pref_camera_focus_position_key value.
     */
    private Point mFirstFocusPoint;

    /**
     * Rotation angles returned by ImagePreview, one per accepted image, passed on in CameraResult.
     */
    private ArrayList<Integer> mImageRotateAngle;

    /**
     * Image processing setting (0 to 3) recorded for each stored shot.
     */
    private ArrayList<Integer> mDockImageProcessOrder;
    /**
     * Only mID is used here: the ID of the card being captured. createUniqueID(10) regenerates it
     * whenever a new card begins.
     */
    private CardModel mCardModel = new CardModel();
    // How many images the user took in multi-capture
    private int mTripleImageCount;

    /**
     * Static flag that is true while the phone kit dialog is up. The dock preview loop ignores
     * frames meanwhile, and switchModeInterface does not open a second dialog.
     */
    public static boolean mIsShowDialog = false;

	// CameraService
    private CameraResult mCameraResult;

    // Card aspect detection
    private Handler mPeriodicEventHandler = new Handler();
    /**
     * Refocuses and lets the next dock frame go to detection. Dock and QR code modes re-post it
     * from the focus callback; camera mode posts it once.
     */
    private Runnable doPeriodicTask = new Runnable() {
        @Override
        public void run() {
            // Lets the preview callback copy dock frames for checking.
            mCanDetectQRCode = true;
            autoFocus();
        }
    };


    /**
     * Defers a folder check until the main queue first goes idle. Returning false removes the idle
     * handler, so it runs once per call.
     */
    private void addIdleHandler() {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                // Called on the OS version X compatible scanned folder
                ImageManager.ensureOSXCompatibleFolder();
                return false;
            }
        });
    }

    // Runs once, when the first preview has a surface; later resumes use initializeSecondTime.
    private void initializeFirstTime() {
        // Both onResume and message 2 can reach this method; the flag makes the later caller a
        // no-op.
        if (mFirstTimeInitialized) {
            return;
        }
        keepMediaProviderInstance();
        initializeFocusTone();
        addIdleHandler();
        initializeScreenBrightness();
        mFirstTimeInitialized = true;
    }

    // Held until onStop releases it.
    private void keepMediaProviderInstance() {
        // Acquired only when absent, so repeated resumes do not stack provider clients.
        if (mMediaProviderClient == null) {
            mMediaProviderClient = getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * Used on later resumes and surface changes. onPause released the tone generator and onStop
     * the provider client, so both are recreated here.
     */
    private void initializeSecondTime() {
        initializeFocusTone();
        keepMediaProviderInstance();
    }


    /**
     * Acts on a dock frame result from ImgStableQR_YUV; the task calls it only while mCanDetection
     * holds. Result 1 arms a snap, 0 refreshes the insert hint, 2 retries focus or gives up after
     * 10 tries, 3 records the card as readable and -1 reports a memory error. For -1000 the native
     * buffer is recreated first, and the same chain of checks then runs. mIsRunning is cleared at
     * the end so the next frame can be checked.
     */
    private void doAction(int aReturnCode) {
        if (aReturnCode == -1000) {
            JNISDK_ENHANCE.CreateCaptram();
        }

        Log.d("CardCamera", "doAction aReturnCode = " + aReturnCode);

        Log.d("CardCamera", "doAction mFocusState = " + mFocusState);

        mSkipBtn.setVisibility(View.GONE);

        // The skip button is offered only while waiting for the rear of a duplex card.
        if (mIsDock && mIsDuplex && mCardSide == 2) {
            mSkipBtn.setVisibility(View.VISIBLE);
        }
        Log.i("20161108_Dev12", "aReturnCode=" + aReturnCode);
        if (aReturnCode == 1) { //taken part of image
            if (mHintTextView != null) {
                mHintTextView.setText(R.string.Tip_dock_hint_capture);
            }
            mCanDetection = false;
            mIsCanTakeCardImage = true;
            mHasRecogText = false;
            mIsAutoSnap = true;
            mFocusState = 0;

            // After a failed focus the snap is immediate. Otherwise autoFocus runs, and the focus
            // callback sees mIsAutoSnap and snaps whatever the result. If updateFocusIndicator
            // then tries a second snap through mIsCanTakeCardImage, the mStatus check in onSnap
            // turns it away.
            if (mIsFocusFail) {
                mIsAutoSnap = false;
                mImageCapture.onSnap();
            } else {
                autoFocus();
            }
        } else if (aReturnCode == 0) { //show the hint.
            if (mHasRecogText) {
                if (mHintTextView != null) {
                    if (!mIsDuplex) {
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
            }
        } else if (aReturnCode == 2) {
            Log.i("20161108_Dev1", "mNoQRCodeCount=" + mNoQRCodeCount);
            Log.i("20161108_Dev1", "mFocusState=" + mFocusState);
            // After ten attempts on the first pass, the user is asked to switch to manual mode or
            // send logs. Short of ten, focus is retried only while no focus is already running.
            if (mNoQRCodeCount >= 10) {
                if (mIsFirst) {
                    CreateWarning1DLG();
                    mCanDetection = false;
                }
            } else {
                if (mFocusState != 1) {
                    // Refocuses at the current point; only the focus callback moves the point, by
                    // recomputing it from the count.
                    focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                    mNoQRCodeCount++;
                }
            }
        } else if (aReturnCode == 3) {
            // The card position is kept only on the first success, so later starts begin focusing
            // there.
            if (mIsFirst) {
                int y = JNISDK_ENHANCE.getQRPosy();
                if (y > 0) {
                    // Map the QR code position from preview to surface coordinates
                    float scale = (float) mSurfaceView.getHeight() / mPreviewSize.width;
                    mFirstFocusPoint.y = (int) (y * scale);
                    mPreferences.edit().putInt("pref_camera_focus_position_key", mFirstFocusPoint.y).commit();
                }
            }
            // Once the card is readable, the periodic refocus is no longer needed.
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
            mIsFirst = false;
            mHasRecogText = true;
            if (mTakePictureCount > 0) {
                mViewPager.setVisibility(View.INVISIBLE);
            }

            if (mHintTextView != null) {
                if (!mIsDuplex) {
                    mHintTextView.setText(R.string.Tip_dock_hint_insert);
                } else {
                    if (mCardSide == 2) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
                    } else if (mCardSide == 1) {
                        mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
                    }
                }
            }
        } else if (aReturnCode == -1) {
            Toast.makeText(this, R.string.Tip_dock_warning_memory_error, Toast.LENGTH_LONG).show();
        }
        mIsRunning = false;
    }

    /**
     * Sets a focus area around a surface point, picks a focus mode, then writes the parameters. On
     * the first pass the mode is forced to auto and saved as the preference. On later passes the
     * saved mode (default macro) is used when macro is supported, otherwise auto. If the device
     * refuses the parameters, only a stack trace is printed.
     */
    public void focusOnDefault(float aX, float aY, boolean aIsFirst) {

        if (mCameraDevice != null) {
            android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();

            if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
                // getMaxNumFocusAreas() may return 0 even the API is supported
                // (If Auto-Focus is not supported.)

                // The rect is in the range of [-1000, 1000]
                Rect focusRect = calculateTapArea(aX, aY, 1f);

                List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
                // A single area at weight 1000, the top of the Camera.Area weight range.
                android.hardware.Camera.Area area = new android.hardware.Camera.Area(focusRect, 1000);
                focusAreas.add(area);

                parameters.setFocusAreas(focusAreas);
            }

            if (aIsFirst) {
                mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
                mPreferences.edit().putString("pref_camera_focusmode_key", mFocusMode).commit();
                parameters.setFocusMode(mFocusMode);
            } else {
                // IF this device support macro mode
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
                    // Macro applies when no value is saved; a null value falls back to auto.
                    mFocusMode = mPreferences.getString("pref_camera_focusmode_key",
                            android.hardware.Camera.Parameters.FOCUS_MODE_MACRO);
                    if (mFocusMode == null) {
                        mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
                    }
                    parameters.setFocusMode(mFocusMode);
                } else if (focusModes != null && focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            try {
                mCameraDevice.setParameters(parameters);
            } catch (java.lang.RuntimeException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Turns a surface point into a focus rectangle in the camera's -1000..1000 space, swapping
     * axes because the display is turned 90 degrees. Example, 1080x1920 surface and point (540,
     * 960): x becomes 960 and y 540, both percentages are 0, left clamps from -200 to 0, and the
     * result is (0, -200, 400, 200). In this branch left stays within 0..600 and top within
     * -600..0.
     */
    private Rect calculateTapArea(float aX, float aY, float aCoefficient) {
        // The focus area size, scaled by aCoefficient.

        RectF rect = null;
        final int FOCUS_AREA_SIZE_IN_DP_LOW = 400;
        int focusAreaSize = Float.valueOf(FOCUS_AREA_SIZE_IN_DP_LOW * aCoefficient).intValue();

        // Before layout the surface has no size, so a fixed small rectangle is returned instead of
        // dividing by zero.
        if (mSurfaceView == null || mSurfaceView.getHeight() == 0 || mSurfaceView.getWidth() == 0) {
            rect = new RectF(0, -100, 200, 100);
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        } else if (getCorrectCameraOrientation() == 270) {
            float x = aY;
            float y = (mSurfaceView.getWidth() - aX);
            y = mSurfaceView.getWidth() - y;
            if (y < 0) {
                y = 0;
            }
            int xPer = (int) (2000 * x / mSurfaceView.getHeight() - 1000);
            int YPer = (int) (2000 * y / mSurfaceView.getWidth() - 1000);

            int left = clamp(xPer - focusAreaSize / 2, 0, 1000 - focusAreaSize) * -1;
            int top = clamp(YPer - focusAreaSize / 2, focusAreaSize - 1000, 0);

            int right = left + focusAreaSize;
            int bottom = top + focusAreaSize;

            rect = new RectF(left, top, right, bottom);
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));

        } else {

            float x = aY;
            float y = (mSurfaceView.getWidth() - aX);
            int xPer = (int) (2000 * x / mSurfaceView.getHeight() - 1000);
            int YPer = (int) (2000 * y / mSurfaceView.getWidth() - 1000);

            int left = clamp(xPer - focusAreaSize / 2, 0, 1000 - focusAreaSize);
            int top = clamp(YPer - focusAreaSize / 2, focusAreaSize - 1000, 0);
            int right = left + focusAreaSize;
            int bottom = top + focusAreaSize;

            rect = new RectF(left, top, right, bottom);
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        }


    }

    /**
     * Bounds x to the inclusive range [min, max].
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Non-cancelable dialog shown when dock focusing gives up. One button switches the dock to
     * manual shutter mode. The other collects logs in the background, mails them with the saved
     * QRCode.jpg frame, then leaves the camera with whatever was captured.
     */
    private void CreateWarning1DLG() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.Tip_dock_button_error_message1)
                .setPositiveButton(R.string.Com_dock_button_manual,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Move the focus to the default point
                                if (Build.VERSION.SDK_INT >= 14) {
                                    Point focusPt = getDefaultFocusPoint(0);
                                    focusOnDefault(focusPt.x, focusPt.y, false);
                                }
                                // Manual mode makes switchModeCameraSetting remove the preview
                                // callback, which stops frame checks.
                                mIsManually = true;
                                switchModeInterface(0);
                                autoFocus();
                            }
                        })
                .setNegativeButton(R.string.Com_dock_button_problem_send,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new AsyncTask<Void, Void, Boolean>() {
                                    private ProgressDialog mProgressDialog;
                                    private LogCollector mLogCollector;

                                    {
                                        mLogCollector = new LogCollector(Camera.this);
                                    }


                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        // Collection runs on a pool thread while the progress
                                        // dialog is shown.
                                        return mLogCollector.collect();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        mProgressDialog = ProgressDialog.show(
                                                Camera.this, null, getString(
                                                        R.string.Tip_setting_active_code_message_activating), true);
                                    }

                                    @Override
                                    protected void onPostExecute(
                                            Boolean aResult) {
                                        String currentDateTimeString = DateTimeUtil.getNowDateInfo();
                                        String toAddress = getResources().getString(R.string.Com_app_feedback_email_address);
                                        String subject = getResources().getString(R.string.Com_app_feedback_email_subject)
                                                + " " + DateTimeUtil.getBuildVersion(Camera.this)
                                                + " " + currentDateTimeString;
                                        if (VersionManager.isLiteVersion(Camera.this)) {
                                            subject = subject + " Lite";
                                        }
                                        String prompt = getResources().getString(R.string.Tip_app_feedback_email_prompt);
                                        String body = LogUtil.getFeedbackInfo(Camera.this, prompt, MainActivity.mIsLitePurchased);
                                        String strExtraStorage = currentDateTimeString;
                                        // The timestamp becomes a file name in the external
                                        // storage root: spaces turn into underscores, and colons
                                        // and dashes are dropped.
                                        strExtraStorage = strExtraStorage.replace(" ", "_");
                                        strExtraStorage = strExtraStorage.replace(":", "");
                                        strExtraStorage = strExtraStorage.replace("-", "");
                                        String filePath =
                                                Environment.getExternalStorageDirectory().toString()
                                                        + File.separator + strExtraStorage
                                                        + ".txt";

                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                        }
                                        String qrImagePath = FileManager.TEMP_PATH + "QRCode.jpg";
                                        boolean ret = mLogCollector.sendLogFile(toAddress, subject, body, "Preface\nPreface line 2",
                                                filePath, qrImagePath);
                                        // If sendLogFile reports failure, a mailto chooser opens
                                        // with the same subject and body but no attachment.
                                        if (!ret) {
                                            String emailaddr = "mailto:" + getResources().getString(
                                                    R.string.Com_app_feedback_email_address);
                                            Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse(emailaddr));
                                            data.putExtra(Intent.EXTRA_SUBJECT, subject);
                                            data.putExtra(Intent.EXTRA_TEXT, body);
                                            startActivity(Intent
                                                    .createChooser(data, null));

                                        }
                                        // Then the camera closes. Dock mode returns a dock result.
                                        // Other modes with one picture run recognition, with more
                                        // pictures they return the batch, and with none they
                                        // finish with code 2 and no result.
                                        if (mIsDock) {
                                            mIsDock = false;
                                            mIsQRcode = false;
                                            mCameraResult = new CameraResult(2, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount, mImageRotateAngle);
                                            finishCamera(0, true, mCameraResult);
                                        } else if (mTakePictureCount > 0) {
                                            mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount, mImageRotateAngle);
                                            if (mTakePictureCount == 1) {
                                                saveHasTokenPic();
                                            } else {
                                                finishCamera(0, true, mCameraResult);
                                            }
                                        } else {
                                            finishCamera(2, false, null);
                                        }

                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }).show();
    }

    /**
     * Asks about the phone kit when dock mode starts without it marked as bought. "Purchased"
     * records the purchase and stays in dock mode. The other two buttons move to page 1, save mode
     * 1 and post camera_mode; "information" also opens the promotion screen.
     */
    private void showPhoneKitDLG() {
        mIsShowDialog = true;
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.Tip_PhoneKit_Warning_Dialog_Message)
                .setNeutralButton(R.string.Com_Button_purchased,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss(); // Close the dialog
                                AppPreferenceManager.setIsBuyPhoneKit(Camera.this, true);
                                mIsShowDialog = false;
                            }
                        })
                .setPositiveButton(R.string.Com_Button_information,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss(); // Close the dialog
                                mIsShowDialog = false;
                                switchModeInterface(1);
                                mIsQRRecog = false;
                                mIsRunning = false;
                                mViewPager.setCurrentItem(1, true);
                                AppPreferenceManager.setCameraMode(Camera.this, 1);
                                Message msg = new Message();
                                msg.what = R.id.camera_mode;
                                mCameraHandler.sendMessage(msg);
                                Intent it = new Intent(getApplicationContext(),
                                        PromotionAdActivity.class);
                                it.putExtra("manually_key", true);
                                it.putExtra("phonekit_extra_key", true);
                                it.putExtra("paied_extra_key", true);
                                it.putExtra("isShowButton", true);
                                startActivity(it);
                            }
                        })
                .setNegativeButton(R.string.Com_Button_close,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss(); // Close the dialog
                                mIsShowDialog = false;
                                switchModeInterface(1);
                                mIsQRRecog = false;
                                mIsRunning = false;
                                mViewPager.setCurrentItem(1, true);
                                AppPreferenceManager.setCameraMode(Camera.this, 1);
                                Message msg = new Message();
                                msg.what = R.id.camera_mode;
                                mCameraHandler.sendMessage(msg);
                            }
                        }).show();
    }

    /**
     * Formats the capture time with the image_file_name_format pattern; storeImage uses the result
     * as the media title.
     */
    @SuppressLint("SimpleDateFormat")
    private String createName(long aDateTaken) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.image_file_name_format));
        return dateFormat.format(new Date(aDateTaken));
    }

    /**
     * With aWithResult the caller gets RESULT_OK and JUDGE_CODE_ID, CAMERA_RESULT,
     * result_camera_mode and result_image_path; otherwise the result stays RESULT_CANCELED.
     */
    private void finishCamera(int aJudgeCode, boolean aWithResult, CameraResult aCameraResult) {
        if (aWithResult) {
            Bundle myBundle = new Bundle();
            myBundle.putInt("JUDGE_CODE_ID", aJudgeCode);
            myBundle.putSerializable("CAMERA_RESULT", aCameraResult);
            myBundle.putInt("result_camera_mode", mCameraMode);
            myBundle.putString("result_image_path", mCurrentImageName);
            Intent myI = new Intent();
            myI.putExtras(myBundle);
            setResult(RESULT_OK, myI);
        }
        finish();
    }

    /**
     * Keeps the picture count and card ID, so a recreated activity continues the same card instead
     * of creating a new ID in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        aOutState.putInt("mTakePictureCount", mTakePictureCount);
        aOutState.putString("mCardModel.mID", mCardModel.mID);
    }
    // camera card mode.
    private int mCameraMode;

    /**
     * Static processing choice from the light and cut toggles: 0 none, 1 cut only, 2 light only, 3
     * both. mFrontImageProcessSetting keeps the front's value while the rear is captured.
     */
    public static int mImageProcessSetting = 3;
    public static int mFrontImageProcessSetting = 3;

    /**
     * Set when the JPEG callback accepts a picture.
     */
    private boolean mIsTakePicture;

    /**
     * True while the rear of the current card is captured. It decides the file name, the
     * recognition language and whether a shot is counted.
     */
    private boolean mIsBackSide;

    private LinearLayout mHintLinearLayout;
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

    /**
     * Joined directly to an mCardName entry with no separator added.
     */
    private String mStorePath;

    /**
     * Full path of the file for the current side; returned as result_image_path.
     */
    private String mCurrentImageName;

    private FocusRectangle mFocusRectangle;

    /**
     * Four slots: [0] front file name, [1] back file name, [2] a count as text, [3] the card ID.
     * In mode 0, onCreate reads [2] and then rebuilds the array, leaving [2] null.
     */
    private String[] mCardName;

    /**
     * True from startPreview or switchModeCameraSetting until stopPreview, closeCamera or a
     * capture.
     */
    private boolean mPreviewing;

    /**
     * Set by the start-preview thread in onCreate; read after the join and in onResume.
     */
    private boolean mStartPreviewFail;

	// camera parameters
    private android.hardware.Camera.Parameters mParameters;

    private int mCameraID;

    /**
     * Static handler created in onCreate for the after-capture flow: the save message to jump,
     * processing done to go_to_view_pager, and the switch of file name by side.
     */
    public static Handler mAddPageFinishHandler = null;
    /**
     * String resource IDs of the recognition languages. It runs parallel to mLanguageOrder, which
     * holds kernel IDs; the popup list reads both by the same index.
     */
    private ArrayList<Integer> mLanguage;
    private int mDefaultLanguageName;
    /**
     * Kernel ID of the language for the next shot. It is re-read from the front or rear preference
     * whenever the side changes.
     */
    private byte mDefaultLanguage;
    private ArrayList<Byte> mLanguageOrder;

    /**
     * Transparent-style dialog shown while jump processes an image; onResume stops the preview
     * while it is showing.
     */
    private ProgressDialog mLoadingDialog;

	// 1 = dock mode, 2 = camera and QR code modes
    private int mPictureMode;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;

    /**
     * Sets up state and views, opens the camera and starts the first preview synchronously, then
     * creates both handlers and sets button visibility by mode. The card ID comes from saved state
     * or is created fresh. The launch is either an INSERT action (mode 3, with its own file names
     * and languages) or carries a CameraPref extra. If the camera cannot be opened, or the preview
     * fails, it shows a toast and finishes before the rest of the setup.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        if (null != aSavedInstanceState) {
            mTakePictureCount = aSavedInstanceState.getInt("mTakePictureCount");
            mCardModel.mID = aSavedInstanceState.getString("mCardModel.mID");
        }
        else
            mCardModel.mID = CardModelManager.createUniqueID(10);

        mIsDuplex = AppPreferenceManager.getCardSideValue(getApplicationContext());

        // Automatic dock detection is on only while the phone kit mode preference is on; otherwise
        // the shutter is manual.
        mIsManually = !AppPreferenceManager.getPhonekitModeValue(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.camera);
        // The controls are inflated into the camera view group, above the preview layout.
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
        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mCancelButton = (RotateImageView) findViewById(R.id.btn_camera_done);
        mCancelQRcodeButton = (RotateImageView) findViewById(R.id.btn_camera_qr_cancel);
        mSideRectangle = (SideRectangle) findViewById(R.id.side_rectangle);
        mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        mPicCountLinearLayout = (LinearLayout) findViewById(R.id.ll_pic_count);
        mPicCountTextView = (TextView) findViewById(R.id.tv_pic_count);
        mLinearLayoutLanguage = (LinearLayout) findViewById(R.id.ll_language);
        mTextViewLanguage = (TextView) findViewById(R.id.textview_language);
        mCancelButton.setOnClickListener(this);
        mCancelQRcodeButton.setOnClickListener(this);
        mLinearLayoutLanguage.setOnClickListener(this);
        mContentResolver = getContentResolver();

        // A plain INSERT action starts mode 3, which captures into the app's images folder under a
        // new card ID.
        if (null != getIntent() &&
                null != getIntent().getAction() &&
                getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))
        {
            ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(this);
            mCameraMode = 3;
            FileManager.createDirs(getApplicationContext());
            mStorePath = FileManager.IMAGES_PATH;

            if (null == mCardName)
                mCardName = new String[4];
            mCardName[0] = mCardModel.mID + "Front.jpg";
            mCardName[1] = mCardModel.mID + "Back.jpg";

            // Slot 2 holds a count as text, here "1".
            mCardName[2] = "1";
            mCardName[3] = mCardModel.mID;

            initView();

            mLanguage = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs);
            mLanguageOrder = languageKernelIDs;

            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(
                    this, false);
            mDefaultLanguageName = CardModelManager.getResIDFromKernelID(mDefaultLanguage);

            if (null != mViewPager) {
                mViewPager.setVisibility(View.INVISIBLE);
            }
        } else {
            CameraPref cameraPref = (CameraPref)getIntent().getSerializableExtra("CAMERA_PREF");
            if (null != cameraPref) {
                mCameraMode = cameraPref.mType;
                mStorePath = cameraPref.mStorePath;
                mCardName = cameraPref.mImageName;

                mIsBackSide = cameraPref.mIsBackSide;
            }

            // In mode 0, slot 2 of the passed names carries the starting count; the names
            // themselves are replaced with ones built from this card's ID.
            if (mCameraMode == 0) {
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

        // init needs mLanguage, mLanguageOrder and the button views found above.
        init();

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);

        mPreferences = new ComboPreferences(this);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        mCameraID = CameraSettings.readPreferredCameraId(mPreferences);

        // Preferences are kept per camera: setLocalId binds the local part to the preferred camera
        // before that part is upgraded.
        mPreferences.setLocalId(this, mCameraID);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        if (mInfoBtn != null) {
            // The focus button icon shows the saved focus mode, auto by default.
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

        mCurrentImageName = mStorePath + mCardName[0];

        // focus_finish clears the focus mark and change_focus_mode refocuses. qrcode_mode,
        // camera_mode and dock_mode call switchModeInterface with 2, 1 and 0; in mode 0 they take
        // the saved page instead.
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
                    // In mode 0 the saved page index serves as the mode code; two-page builds have
                    // no dock page, so QR is forced here.
                    if (mCameraMode == 0) {
                        mode = AppPreferenceManager.getCameraMode(Camera.this);
                        if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this))
                            mode = 2;
                    }
                    switchModeInterface(mode);
                } else if (aMessage.what == R.id.camera_mode) {
                    // A switch to camera mode before the preview runs is ignored.
                    if (!mPreviewing)
                        return;

                    closeQRcodeLight();

                    int mode = 1;
                    // Two-page builds number camera 0 and QR 1, so saved 1 becomes mode 2 and
                    // anything else mode 1. Example: saved page 0 gives switchModeInterface(1).
                    if (mCameraMode == 0) {
                        mode = AppPreferenceManager.getCameraMode(Camera.this);
                        if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)) {
                            if (mode == 1)
                                mode = 2;
                            else
                                mode = 1;
                        }
                    }

                    switchModeInterface(mode);

                    if (!mIsQRcode && !mIsDock) {
                        mPeriodicEventHandler.postDelayed(doPeriodicTask, 1500);
                    }
                } else if (aMessage.what == R.id.dock_mode) {
                    int mode = 0;
                    if (mCameraMode == 0)
                        mode = AppPreferenceManager.getCameraMode(Camera.this);

                    switchModeInterface(mode);

                    // Dock mode keeps the controls upright; onSensorChanged ignores the
                    // accelerometer while mIsDock holds.
                    setAllBtnRotate(0);
                    setOrientationIndicator(0);
                }

                super.handleMessage(aMessage);
            };
        };

        // ensureCameraDevice has already called finish on failure; the toast adds the message.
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
                        // On engineering builds a failed preview crashes instead of showing a
                        // message.
                        if ("eng".equals(Build.TYPE))
                            throw new RuntimeException(e);

                        mStartPreviewFail = true;
                    }
                }
            });

            // The thread is joined at once, so onCreate waits for the preview; the holder callback
            // is registered meanwhile.
            thread.start();

            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            try {
                thread.join();

                if (mStartPreviewFail) {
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
                        Message msg = new Message();
                        msg.what = R.id.go_to_view_pager;
                        mAddPageFinishHandler.sendMessage(msg);
                    } else if (aMessage.what == R.id.go_to_view_pager) {
                        // go_to_view_pager: mode 0 opens ImagePreview (request 2004) only on the
                        // capture page. Modes 1 and 2 return a result at once. Mode 3 opens
                        // ImagePreview when started by INSERT and otherwise returns.
                        switch (mCameraMode) {
                            case 0:
                                if (null != mViewPager) {
                                    int index = mViewPager.getCurrentItem();
                                    // Two-page builds number their capture page 0, so it is moved
                                    // to 1 to match the three-page numbering.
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
                                        // The front setting is saved before ImagePreview, so a
                                        // rear capture can change mImageProcessSetting without
                                        // losing it.
                                        mFrontImageProcessSetting = mImageProcessSetting;
                                        intent.putExtras(bundle);
                                        intent.setClass(Camera.this, ImagePreview.class);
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
                                    // isDestroyed needs API 17; there, a destroyed activity's
                                    // dialog is not dismissed.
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
                        // change_save_image_name points the next file at the current side; a front
                        // side also adds one to mTripleImageCount.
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

            // Mode 2 has no image processing buttons. Duplex and QR light stay hidden until
            // switchModeInterface picks a mode.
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

            mPictureMode = 2;

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            String flashModeSetting = getString(R.string.pref_camera_flashmode_default);

            List<String> supportedFlash = mParameters.getSupportedFlashModes();

            // Without the default flash mode, both flash buttons are hidden for the whole session.
            if (!isSupported(flashModeSetting, supportedFlash) ) {
                mFlashBtn.setVisibility(View.GONE);
                mQRcodeLightBtn.setVisibility(View.GONE);
            }

            boolean isFocusMode_auto = false;
            boolean isFocusMode_macro = false;
            for (String string : mParameters.getSupportedFocusModes()) {
                if (string.equals("auto"))
                    isFocusMode_auto = true;
                else if (string.equals("macro"))
                    isFocusMode_macro = true;
            }

            // The focus button is useful only when both auto and macro can be chosen.
            if (isFocusMode_auto && isFocusMode_macro)
                mInfoBtn.setVisibility(View.VISIBLE);
            else
                mInfoBtn.setVisibility(View.GONE);
        }
    }
	private ShutterButton mShutterButton;
	private RotateImageView mCancelButton;
	private LinearLayout mPicCountLinearLayout;
	private TextView mPicCountTextView;
	private LinearLayout mLinearLayoutLanguage;
	private RotateImageView  mCancelQRcodeButton;
    // QR code flashlight
	private boolean mHasQRcodeFlash;
	private PagerTabStrip mPagerTitleStrip;
	private ArrayList<String> mTitleList;
	/**
	 * Touch positions for the pager tap handling in initView.
	 */
	private float mDownX, mMoveX, mTotalOffset;
	private boolean mIsMove;
	
	
	// aMode: 0 = dock, 1 = camera, 2 = QR code
	private void switchModeInterface(int aMode) {

		// Applies a mode to the UI and camera. It sets mIsDock, mIsQRcode and mPictureMode and
		// shows the controls for that mode, then resets the side to front and clears the focus
		// state. switchModeCameraSetting then starts or stops frame checks. Dock mode also needs
		// the native buffer from CreateCaptram; if that fails, the camera closes with code 3.
		boolean hasAuto = false, hasMarco = false;
		
		for(String ptr:mParameters.getSupportedFocusModes()) {
			if(ptr.equals(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
				hasAuto = true;
				continue;
			}
			if(ptr.equals(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
				hasMarco = true;
			}
		}
		

		// showPhoneKitDLG sets mIsShowDialog, so at most one phone kit dialog is open at a time.
		if((aMode == 0) && !AppPreferenceManager.getIsBuyPhoneKit(this) && !mIsShowDialog) {
			showPhoneKitDLG();
		}

		switch (aMode) {
			case 0:
				mIsDock = true;
				mIsQRcode = false;
				mPictureMode = 1;
				mShutterButton.setOnShutterButtonListener(this);
				mCancelButton.setVisibility(View.VISIBLE);
				mLinearLayoutLanguage.setVisibility(View.VISIBLE);
				mCancelQRcodeButton.setVisibility(View.GONE);
				mFlashBtn.setVisibility(View.VISIBLE);
				mLightBtn.setVisibility(View.VISIBLE);
				mCutBtn.setVisibility(View.VISIBLE);

				if(!hasAuto || !hasMarco)
					mInfoBtn.setVisibility(View.GONE);

				mDuplexBtn.setVisibility(View.VISIBLE);
				mQRcodeLightBtn.setVisibility(View.GONE);
				mHintTextView.setVisibility(View.VISIBLE);
				mHintLinearLayout.setVisibility(View.VISIBLE);
				mPicCountLinearLayout.setVisibility(View.VISIBLE);

				// With no picture yet, the cancel icon shows. After a picture it becomes done,
				// since leaving then returns the pictures.
				if (mTakePictureCount == 0) {
					mPicCountLinearLayout.setVisibility(View.GONE);
					mPicCountTextView.setVisibility(View.GONE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
				} else {
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
				}

				boolean getIsSuccess = JNISDK_ENHANCE.CreateCaptram();

				if (getIsSuccess == false) {
					finishCamera(3, false, null);
					return;
				}

				// Automatic detection hides the shutter; manual mode shows it together with the
				// side hint.
				if (!mIsManually) {
					mShutterButton.setVisibility(View.INVISIBLE);
					mHintTextView.setText(R.string.Tip_dock_hint_detection);
				} else {
					mShutterButton.setVisibility(View.VISIBLE);

					if (!mIsDuplex) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert);
					} else {
						if (mCardSide == 2) {
							mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
						} else if (mCardSide == 1) {
							mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
						}
					}
				}

				updateSideIndicator();
				break;

			case 1:
				mIsDock = false;
				mIsQRcode = false;
				mPictureMode = 2;
				mShutterButton.setOnShutterButtonListener(this);
				mShutterButton.setVisibility(View.VISIBLE);
				mCancelButton.setVisibility(View.VISIBLE);
				mLinearLayoutLanguage.setVisibility(View.VISIBLE);
				mCancelQRcodeButton.setVisibility(View.GONE);
				mFlashBtn.setVisibility(View.VISIBLE);
				mLightBtn.setVisibility(View.VISIBLE);
				mCutBtn.setVisibility(View.VISIBLE);
				
				if(!hasAuto || !hasMarco)
					mInfoBtn.setVisibility(View.GONE);
				
				mDuplexBtn.setVisibility(View.GONE);
				mQRcodeLightBtn.setVisibility(View.GONE);
				mHintTextView.setVisibility(View.GONE);
				mHintLinearLayout.setVisibility(View.GONE);
				mPicCountLinearLayout.setVisibility(View.GONE);

				if (mTakePictureCount == 0) {
					mPicCountTextView.setVisibility(View.GONE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
				} else {
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
				}
				
				// cancel the periodic task
				mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
				
				updateSideIndicator();
				
				break;

			case 2:
				mIsDock = false;
				mIsQRcode = true;
				mPictureMode = 2;
				mShutterButton.setVisibility(View.GONE);
				mCancelButton.setVisibility(View.GONE);
				mLinearLayoutLanguage.setVisibility(View.GONE);
				mCancelQRcodeButton.setVisibility(View.VISIBLE);
				mFlashBtn.setVisibility(View.GONE);
				mLightBtn.setVisibility(View.GONE);
				mCutBtn.setVisibility(View.GONE);
				
				if(!hasAuto || !hasMarco)
					mInfoBtn.setVisibility(View.GONE);
				
				mDuplexBtn.setVisibility(View.GONE);
				mQRcodeLightBtn.setVisibility(View.VISIBLE);
				mHintTextView.setVisibility(View.GONE);
				mHintLinearLayout.setVisibility(View.GONE);
				mPicCountLinearLayout.setVisibility(View.GONE);
				mSideRectangle.setVisibility(View.GONE);
				break;
		}
		// The shutter's word goes with it.
		findViewById(R.id.textView_ShutterWord).setVisibility(mShutterButton.getVisibility());

		// Every mode change starts over from the front side.
		mCardSide = 1;
		clearFocusState();
		switchModeCameraSetting();
		
		if (aMode == 2) {
			mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(this);
			
			// QR mode restores the saved torch state; closeQRcodeLight turns it off when
			// camera_mode runs.
			if(mHasQRcodeFlash) {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
			} else {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
			}
		}
		
		final String flashMode = getString(R.string.pref_camera_flashmode_default);
		List<String> supportedFlash = mParameters.getSupportedFlashModes();
		if (!isSupported(flashMode, supportedFlash)) {
		 mFlashBtn.setVisibility(View.GONE);
		 mQRcodeLightBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the mode pager with three titles (dock, capture, QR). Where VersionManager's version
	 * or tablet check holds, the dock title is left out, giving the "two-page builds" of the other
	 * comments. The pager starts on the saved mode. A page change, by swipe or by the tap handling
	 * below, saves the new index with setCameraMode and posts the matching mode message.
	 */
	private void initView() {
		mPagerTitleStrip = (PagerTabStrip) findViewById(R.id.viewpager_title);
	    mPagerTitleStrip.setGravity(Gravity.CENTER);  
	    mPagerTitleStrip.setVisibility(View.VISIBLE);
	    mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    mPagerTitleStrip.setDrawFullUnderline(false);
	    
	    mPagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.camera_background));
	    
	    ViewPager.LayoutParams params = (ViewPager.LayoutParams) mPagerTitleStrip.getLayoutParams();
	    // isDecor keeps the tab strip fixed while the pages scroll.
	    params.isDecor = true;


		mTitleList = new ArrayList<String>();
		
	    if (!VersionManager.isKddiVersion(this) && !VersionManager.isTablet(this))
	    	mTitleList.add(getResources().getString(R.string.Com_camera_mode_base));
	    
	    mTitleList.add(getResources().getString(R.string.Com_camera_mode_capture));
	    mTitleList.add(getResources().getString(R.string.Com_camera_mode_qrcode));

	    final int getCameraMode = AppPreferenceManager.getCameraMode(this);
	    
	    mViewPager = (ViewPager)findViewById(R.id.viewpager);
	    mViewPager.setAdapter(new GuidePageAdapter(mTitleList));
	    mViewPager.setCurrentItem(getCameraMode);
	    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	       @Override
	       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	 
	       }
	       @Override
	       public void onPageSelected(int position) {
	    	   
	    	   // Two-page builds: page 0 is camera and page 1 QR. Others: 0 dock, 1 camera, 2 QR.
	    	   // Moving to QR clears mIsQRRecog and mIsRunning, because the QR branch of the
	    	   // preview callback starts a task only while both are false.
	    	   if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)){
		    	   
				   Message msg = new Message();
				   switch (position) {
				   	   case 0:
				   		   mViewPager.setCurrentItem(0, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
				   		   msg.what = R.id.camera_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   	   
				   	   case 1:
				   		   mIsQRRecog = false;
						   mIsRunning = false;
				   		   mViewPager.setCurrentItem(1, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
				   		   msg.what = R.id.qrcode_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   }
				   
	    	   } else {
	    		   
				   Message msg = new Message();
				   switch (position) {
				   	   case 0:
				   		   mViewPager.setCurrentItem(0, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
				   		   msg.what = R.id.dock_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   	   
				   	   case 1:
				   		   mViewPager.setCurrentItem(1, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
				   		   msg.what = R.id.camera_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   	   
				   	   case 2:
				   		   mIsQRRecog = false;
						   mIsRunning = false;
				   		   mViewPager.setCurrentItem(2, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 2);
				   		   msg.what = R.id.qrcode_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   }
				   
	    	   }
   
	        }
	       @Override
	       public void onPageScrollStateChanged(int state) {
	       }
	    });
	    
	    mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Taps, not swipes, step the pager; a touch whose total move is under 10 px counts
				// as a tap.
				final int getEvent = event.getAction() & MotionEvent.ACTION_MASK;
	            switch (getEvent) {
	                case MotionEvent.ACTION_DOWN:
	                	mDownX = event.getX();
	                	mMoveX = 0;
	                	mIsMove = false;
	                    break;
	                    
	                case MotionEvent.ACTION_MOVE:
	                	// While the finger moves, parent views may not take over the gesture.
	                	mViewPager.requestDisallowInterceptTouchEvent(true);
	                	mMoveX = event.getX();
	                	mIsMove = true;
	                	break;
	                    
	                case MotionEvent.ACTION_UP:
                    
	                	mTotalOffset = mDownX - mMoveX;

	                	if(mMoveX > 0 && Math.abs(mTotalOffset) < 10) {
	                		mIsMove = false;
	                	}
	                	
	                	if(!mIsMove) {
		                	// The tap position along the strip decides the step: the left third
		                	// goes back one page and the right third forward. Example: width 900
		                	// gives thirds of 300, so a tap at 100 steps back, 700 steps forward
		                	// and 450 does nothing.
		                	mTotalOffset = mDownX;
		                	final int getWidth = mViewPager.getWidth(), getButtonWidth = mViewPager.getWidth()/3;
		                	int moveDirect = 0;
		                	
		                	if(mTotalOffset > 0 && mTotalOffset < getButtonWidth)
		                		// tap on the left third: previous page
		                		moveDirect = 1;
		                	else if(mTotalOffset > getButtonWidth*2 && mTotalOffset < getWidth)
		                		// tap on the right third: next page
		                		moveDirect = -1;
		                	
		                	if(moveDirect == 1) {
		                		 
		                		if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)){
		                	    	   
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 1:
		            				   		   mIsQRRecog = false;
											   mIsRunning = false;
		            				   		   mViewPager.setCurrentItem(0, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
		            				   		   msg.what = R.id.camera_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   } else {
		                		   
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 1:
		            				   		   mViewPager.setCurrentItem(0, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
		            				   		   msg.what = R.id.dock_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   	   
		            				   	   case 2:
		            				   		   mIsQRRecog = false;
											   mIsRunning = false;
		            				   		   mViewPager.setCurrentItem(1, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
		            				   		   msg.what = R.id.camera_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   }

		                	} else if(moveDirect == -1) {

		                		if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)){
		                	    	   
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 0:
		            				   		   mViewPager.setCurrentItem(1, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
		            				   		   msg.what = R.id.qrcode_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   } else {
	
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 0:
		            				   		   mViewPager.setCurrentItem(1, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
		            				   		   msg.what = R.id.camera_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   	   
		            				   	   case 1:
		            				   		   mViewPager.setCurrentItem(2, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 2);
		            				   		   msg.what = R.id.qrcode_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   }
		                	}
	                	}

	                	mViewPager.requestDisallowInterceptTouchEvent(false);
	                	
	                	break;
	            }
	            
				// Returning false lets the pager handle the event too, so swipes still work.
				return false;
			}
	    });
	    
	}

	/**
	 * Sets the flash mode if supported and writes the whole cached parameter set to the device. An
	 * unsupported mode keeps the current one, and a camera that reports no flash mode hides the
	 * flash button.
	 */
	private void setFlashMode(String aMode) {
		String flashMode = aMode;
		List<String> supportedFlash = mParameters.getSupportedFlashModes();
		if (isSupported(flashMode, supportedFlash)) {
			mParameters.setFlashMode(flashMode);
		} else {
			flashMode = mParameters.getFlashMode();
			if (flashMode == null) {
				mFlashBtn.setVisibility(View.GONE);
			}
		}
		if (null != mCameraDevice && null != mParameters)
			mCameraDevice.setParameters(mParameters);
	}

    // Camera status
    private int mStatus;

    // Flash status
    private boolean mHasFlash;

    // Light status
    private boolean mIsLight;

    // Twist status
    private boolean mIsCut;

    private PopupWindow mLanguagePopWindow;
    private ListView mLanguagePopWindowListView;
    private View mLanguagePopWindow_layout;
    private CameraLanguageAdapter mCameraLanguageAdapter;
    private TextView mTextViewLanguage; //textview_language

    /**
     * Wires the control buttons and restores their saved states. The language popup is built only
     * for mode 0 or an INSERT launch. The light and cut toggles together give
     * mImageProcessSetting; skip and duplex reset capture to the front of a new card.
     */
    private void init() {
        if (mCameraMode == 0
                || (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("android.intent.action.INSERT"))) {
            mLanguagePopWindow_layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.camera_language_popwindow_layout, null);
            mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
            mLanguagePopWindowListView.setDivider(null);
            mLanguagePopWindowListView.setMinimumHeight((int) getResources().getDimension(R.dimen.camera_lang_item_minHeight));
            mCameraLanguageAdapter = new CameraLanguageAdapter(this, mLanguage);
            mLanguagePopWindowListView.setAdapter(mCameraLanguageAdapter);

            // The popup takes 65% of the display width, e.g. 702 px of 1080.
            int popWidth = getWindowManager().getDefaultDisplay().getWidth() * 65 / 100;

            mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, popWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLanguagePopWindow.setFocusable(true);
            mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            mLanguagePopWindow.setOutsideTouchable(true);

            mLanguagePopWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes both mLanguage (names) and mLanguageOrder (kernel IDs).
                    mTextViewLanguage.setText(getString(mLanguage.get(position)));
                    mDefaultLanguage = mLanguageOrder.get(position);

                    if (!mIsBackSide) {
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
                // In duplex mode the first card's front reaches the batch only together with its
                // rear. Skipping the rear at this point therefore writes a front-only record. From
                // the second card on, fronts are written when they are taken.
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
                    Batch.insertBatchCard(newBatchModel);
                }

                // A skipped card still counts toward mTripleImageCount, and the next card gets a
                // new ID and new names.
                mCardSide = 1;
                mTripleImageCount++; // add mTripleImageCount

                mCurrentImageName = mStorePath + mCardName[0];
                mIsBackSide = false;
                mCardSide = 1;
                mCardModel.mID = CardModelManager.createUniqueID(10);
                mCardName[0] = mCardModel.mID + "Front.jpg";// The key of front
                mCardName[1] = mCardModel.mID + "Back.jpg";// The key of back
                mCardName[3] = mCardModel.mID;// The key of group

                if (mTakePictureCount > 0) {
                    mPicCountLinearLayout.setVisibility(View.VISIBLE);
                    mPicCountTextView.setVisibility(View.VISIBLE);
                    mPicCountTextView.setText(String.valueOf(mTakePictureCount));
                    mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
                    if (mIsDock)
                        mViewPager.setVisibility(View.INVISIBLE);
                } else
                    mPicCountLinearLayout.setVisibility(View.GONE);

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

                // In automatic mode the native buffer and the detection flags are reset so
                // detection starts over for the new card.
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
                // Flash toggles between on and off and is saved; updateCameraParametersPreference
                // reads the saved value at the next preview start.
                if (mHasFlash) {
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

                AppPreferenceManager.setCameraFlashValue(getApplicationContext(), mHasFlash);
            }
        });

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
                // The QR light uses torch mode, so it stays lit while the preview scans.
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
                // Each toggle recomputes the setting from both flags: light with cut 3, light
                // alone 2, cut alone 1, neither 0.
                if (mIsLight) {
                    mIsLight = false;
                    mLightBtn.setImageResource(R.drawable.selector_camera_image_process_light_off);

                    if (mIsCut) {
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
        // Same mapping, applied to the saved flags at start-up.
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
                // Turning duplex off while the first card waits for its rear writes its front
                // alone, as the skip button does.
                if (mIsDuplex == false) {
                    mIsDuplex = true;
                    mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
                    Toast.makeText(Camera.this, R.string.Tip_camera_card_side_duplex_toast, Toast.LENGTH_SHORT).show();
                } else {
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
                        Batch.insertBatchCard(newBatchModel);
                    }

                    mIsDuplex = false;
                    mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
                    Toast.makeText(Camera.this, R.string.Tip_camera_card_side_single_toast, Toast.LENGTH_SHORT).show();
                }

                AppPreferenceManager.setCardSideValue(getApplicationContext(), mIsDuplex);

                // If the rear was awaited, capture restarts on the front of a new card ID.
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

                if (mIsManually == false) {
                    JNISDK_ENHANCE.ResetCapRAM(); // Reset CapRAM
                    mIsRunning = false;
                    mIsQRRecog = false;
                    mCanDetection = true;
                    mHasRecogText = false;
                }
            }
        });

        if (mIsDuplex) {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_double);
        } else {
            mDuplexBtn.setImageResource(R.drawable.selector_camera_image_single);
        }

        // Focus
        mInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the preference between auto and macro; a stored value that is neither
                // stays unchanged.
                mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
                if (mFocusMode.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mInfoBtn.setImageResource(R.drawable.selector_camera_focus_macro);

                    mPreferences.edit().putString("pref_camera_focusmode_key", android.hardware.Camera.Parameters.FOCUS_MODE_MACRO).commit();
                    Toast.makeText(Camera.this, R.string.Tip_camera_marco_on_toast, Toast.LENGTH_SHORT).show();
                } else if (mFocusMode.equalsIgnoreCase(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
                    mInfoBtn.setImageResource(R.drawable.selector_camera_focus_auto);

                    mPreferences.edit().putString("pref_camera_focusmode_key", android.hardware.Camera.Parameters.FOCUS_MODE_AUTO).commit();
                    Toast.makeText(Camera.this, R.string.Tip_camera_marco_off_toast, Toast.LENGTH_SHORT).show();
                }

                // When idle, the new mode is applied at once and the periodic task runs
                // immediately to refocus.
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

    /**
     * Set when ImagePreview asks for the next card. Leaving with one picture then skips direct
     * recognition.
     */
    private boolean mIsNextCard = false;
    private ToneGenerator mFocusToneGenerator;
    private ImageEditTask.IPType mIPType;

    /**
     * Static flag set by a touch focus outside QR mode; the next shutter focus event then snaps
     * instead of refocusing.
     */
    public static boolean mIsTouchFocus = false;

    private ContentProviderClient mMediaProviderClient;

    /**
     * True from onPause until onResume ends; shutter events and snaps are ignored meanwhile.
     */
    private boolean mPausing;
    private Handler mTipsHandler = new Handler();

    /**
     * Last button rotation; tip windows are turned to match it.
     */
    private int mOrientationAngle;

    /**
     * After 50 ms, builds tip windows: the mode gesture tip (on first use or when forced, if the
     * pager is visible) and, in dock mode with the phone kit bought, the duplex tip. On two-page
     * builds the page index is shifted by one, so 0 means dock and 1 capture as on three-page
     * builds. A first-use flag is cleared once its condition is met, even if no tip is added.
     */
    private void showTips(final boolean aIsDirectlyShow) {
        mTipsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stays -1 for launch modes 1 and 2, so no page tip is shown.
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

                        if(tipsTitleArray.get(i).equals(getString(R.string.Tip_title_camera_mode))){
                            Drawable iconDrawable     = ContextCompat.getDrawable(Camera.this, R.drawable.ic_tips_sliding_gesture);
                            final int iconWidth = iconDrawable.getIntrinsicWidth();
                            final int iconHeight = iconDrawable.getIntrinsicHeight();
                            final int[] location = new int[2];
                            mViewPager.getLocationInWindow(location);
                            final int iconLeft = location[0] + mViewPager.getWidth()/2 - iconWidth/2;
                            final int iconTop = location[1] + mViewPager.getHeight()/2 - iconHeight/2;
                            Target target = new Target() {

                                @Override
                                public Point getPoint() {
                                    // The tip's pointer sits 70 px below the pager centre.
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
     * Turns the torch off when leaving QR mode but does not save that, so QR mode relights it from
     * the preference next time.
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
        // The static touch focus flag must not carry over to the next instance.
        super.onDestroy();
        mIsTouchFocus = false;
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Handles ImagePreview results (request 2004). Code 0 returns everything. Code 1 captures
        // the rear of this card. Code 3 leaves without a result. Code 4 deletes the current file,
        // drops its language entry and uncounts a front shot. Code 5 starts the next card. Codes
        // 0, 1 and 5 record the returned rotation angle.
        super.onActivityResult(aRequestCode, aResultCode, aData);
        switch (aRequestCode) {
            case 2004:
                mIsNextCard = false;
                int judgeCode = aData.getExtras().getInt("JUDGE_CODE_ID");
                switch (judgeCode){
                    case 0: //Get Single Image
                        mImageRotateAngle.add( aData.getExtras().getInt("ROTATE_ANGLE"));
                        mCameraResult = new CameraResult(0, 2, mDockImageProcessOrder, mCardLanguageOrder, mTripleImageCount, mImageRotateAngle);
                        finishCamera(0, true, mCameraResult);
                        break;
                    case 1: //Get Other Image
                        mImageRotateAngle.add( aData.getExtras().getInt("ROTATE_ANGLE"));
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
                        if(mCardLanguageOrder.size() > 0)
                            mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);

                        File pic = new File(mCurrentImageName);
                        if(pic != null && pic.exists()){
                            pic.delete();
                        }

                        // Only front shots were counted, so only they are uncounted.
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
                        mIsNextCard = true;
                        mImageRotateAngle.add( aData.getExtras().getInt("ROTATE_ANGLE"));
                        mCardSide = 1;
                        updateSideIndicator();
                        mViewPager.setVisibility(View.INVISIBLE);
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

    /**
     * Runs after a picture is saved. Modes other than 1 and 3 go straight to go_to_view_pager.
     * Modes 1 and 3 show the loading dialog, then either skip processing (setting 0) or start
     * ImageEditTask with corner points. Example without cut, for a 1600x1200 image: the corners
     * are (0,1200), (1600,1200), (0,0), (1600,0).
     */
    private void jump(){
        if(mCameraMode != 1 && mCameraMode != 3) {
            Message m = new Message();
            m.what = R.id.go_to_view_pager;
            mAddPageFinishHandler.sendMessage(m);
        } else {
            mLoadingDialog.show();

            boolean aIsClip = false;
            boolean aIsLight = false;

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
                float[] aRect = new float[8];
                int[] aCoreRect = new int[8];
                // With cut, the native edge search fills the eight corner values; if the JPEG
                // cannot be read they stay 0.
                if(aIsClip){
                    byte[] picByte = ImageProcessingLib.getJpegBuffer(mCurrentImageName);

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
     * Rotates the icon buttons in place; the shutter and cancel buttons turn through
     * setOrientationIndicator instead.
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

    /**
     * Turns the buttons to the way the device is held (gravity from the accelerometer): 0 upright,
     * 90 left edge down, 180 upside down, 270 right edge down. Dock mode keeps 0.
     */
    @Override
    public void onSensorChanged(SensorEvent aEvent) {
        if (aEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER || mIsDock) {
            return;
        }
        float x = aEvent.values[0];
        float y = aEvent.values[1];
        int orientation;
        if (Math.abs(x) < 5.0f && Math.abs(y) < 5.0f) {
            return; // lying flat or moving: keep the last orientation
        } else if (Math.abs(x) > Math.abs(y)) {
            orientation = x > 0 ? 90 : 270;
        } else {
            orientation = y > 0 ? 0 : 180;
        }
        // Example: x 9.8 and y 0.3 give 90. x 1 and y 2 are both under the 5.0 threshold, so the
        // reading is ignored.
        if (orientation != mOrientation) {
            mOrientation = orientation;
            setAllBtnRotate(orientation);
            setOrientationIndicator(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor aSensor, int aAccuracy) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the client kept by keepMediaProviderInstance; the next second-time setup
        // acquires it again.
        if (mMediaProviderClient != null) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    // ShutterButton.OnShutterButtonListener
    @Override
    public void onShutterButtonFocus(ShutterButton aShutterButton, boolean aPressed) {
        // A press focuses and a release cancels. After a touch focus the press itself snaps, since
        // focusing has already run.
        if (mPausing)
            return;
        switch (aShutterButton.getId()) {
            case R.id.shutter_button:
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
            // Volume 60 on the system stream. If creation throws, the generator stays null and the
            // beep is skipped.
            mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
        } catch (Throwable ex) {
            Log.w("ZenveTia", "initializeFocusTone Throwable=" , ex);
            mFocusToneGenerator = null;
        }
    }


    // Overright screen brightness setting
    private void initializeScreenBrightness() {
        // Window brightness is fixed at 0.7 only when automatic brightness is on.
        int value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);

        // Set the default screen brightness only when it is automatic brightness mode
        if (value == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.screenBrightness = 0.7f;
                    window.setAttributes(params);
                }
            }
        }
    }
    public boolean mIsViewPageAddPage = false;
    /**
     * Handles numeric messages 2 to 5: first-time setup, preview restart, keep-screen-on timeout
     * and deferred parameters.
     */
    private final Handler mHandler = new MainHandler();
    private boolean mFirstTimeInitialized;
    private SurfaceHolder mSurfaceHolder;
    private int mOrientation;
    /**
     * Start of the current autofocus, used for mAutoFocusTime.
     */
    private long mFocusStartTime;
    private long mJpegPictureCallbackTime;
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final PreviewCallback mPreviewCallback = new PreviewCallback();

    /**
     * Reopens the preview unless image processing is showing its dialog. The first resume with a
     * surface runs first-time setup, then camera_mode after 1 s. A resume after a pause in mode 0
     * restarts dock detection or QR scanning according to the saved mode. If the preview cannot be
     * restarted, it returns before the sensors and the focus mark are set up.
     */
    @Override
    protected void onResume() {
        super.onResume();


        Log.i("20161108_Hank12", "onResume");

        // In mode 0 the pager shows only before the first picture.
        if(mViewPager != null) {
            if(mCameraMode == 0 && mTakePictureCount > 0) {
                mViewPager.setVisibility(View.INVISIBLE);
            }else if(mCameraMode == 0) {
                mViewPager.setVisibility(View.VISIBLE);
            }
            mViewPager.requestLayout();
        }

        if (mLoadingDialog.isShowing()) {
            stopPreview();
        } else {
            mJpegPictureCallbackTime = 0;
            mImageCapture = new ImageCapture();

            Log.i("20161108_Hank12", "onResume mPreviewing=" + mPreviewing);
            Log.i("20161108_Hank12", "onResume mStartPreviewFail=" + mStartPreviewFail);

            // restartPreview runs only when neither earlier condition holds, so a preview that
            // already failed is not retried here.
            if (mPreviewing || mStartPreviewFail || restartPreview()) {

                Log.i("ZenveTia", "onResume() mSurfaceHolder=" + mSurfaceHolder);
                Log.i("20161108_Hank12", "onResume mSurfaceHolder=" + mSurfaceHolder);
                Log.i("20161108_Hank12", "onResume mPausing=" + mPausing);

                if (mSurfaceHolder != null) {
                    Log.i("20161108_Hank12", "onResume mFirstTimeInitialized=" + mFirstTimeInitialized);
                    // mPausing is still set on a resume after a pause, so this branch does not run
                    // then.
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

                if (mPausing && mCameraMode == 0) {

                    Log.i("ZenveTia", "onResume() getCameraMode=" + AppPreferenceManager.getCameraMode(Camera.this));

                    // A dock resume resets every detection flag and the native buffer; the mode
                    // switch and the periodic refocus follow after 1 s.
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

        // Order matters. Sensors and the periodic task stop before the preview, then the camera is
        // released. Pending restart (3) and setup (2) messages are dropped so nothing touches the
        // closed camera.
        mSensorManager.unregisterListener(this);

        mPausing = true;

        mPeriodicEventHandler.removeCallbacks(doPeriodicTask);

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
        mHandler.removeMessages(3);
        mHandler.removeMessages(2);

        super.onPause();
    }

    /**
     * Idle means status 1 (not capturing) and no focus running, which includes a focus waiting to
     * snap.
     */
    private boolean isCameraIdle() {

        Log.i("20161108_Hank", "isCameraIdle mStatus=" + mStatus);
        Log.i("20161108_Hank", "isCameraIdle mFocusState=" + mFocusState);

        return (mStatus == 1) && (mFocusState != 1) && (mFocusState != 2);
    }

    private boolean canTakePicture() {
        Log.i("20161108_Hank", "canTakePicture isCameraIdle=" + isCameraIdle());
        Log.i("20161108_Hank", "canTakePicture mPreviewing=" + mPreviewing);
        return isCameraIdle() && mPreviewing;
    }

    /**
     * Starts a focus only when idle and previewing; AutoFocusCallback receives the result and
     * moves the state on from 1.
     */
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

    /**
     * A focus waiting to snap (state 2) is kept, so releasing the key does not cancel a pending
     * shot. The device focus is cancelled only when no capture is running.
     */
    private void cancelAutoFocus() {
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

    /**
     * Sizes the focus overlay and shows the state. QR mode uses a centred square inset by
     * camera_qrcode_margin: a 1080x1920 surface with an 80 px margin gives 1000x1000, with 460 px
     * above and below and 40 px at the sides. Other modes cover the whole surface. State 3 also
     * re-enables detection and takes an armed dock snap.
     */
    private void updateFocusIndicator() {
        if (mFocusRectangle != null) {
            if (mIsQRcode) {
                // Square focus area centered in the preview, inset by the QR code margin.
                int getFocusRectangleWidth = mSurfaceView.getWidth()
                        - (int) getResources().getDimension(R.dimen.camera_qrcode_margin);
                int getFocusRectangleHeight = mSurfaceView.getWidth()
                        - (int) getResources().getDimension(R.dimen.camera_qrcode_margin);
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

    /**
     * Starts or stops the frame loop for the current mode. QR and automatic dock get a default
     * focus on the first pass, the periodic task after 1 s, and the preview callback. Camera and
     * manual dock lose the callback and the task. Every case marks the preview as running and the
     * camera as idle.
     */
    private void switchModeCameraSetting() {

        if ((mIsQRcode) || (mIsDock && !mIsManually)) {

            // Only on the first pass with no focus running. Try 0 uses the saved y if one exists,
            // and each later try is 150 px lower.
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

            mPeriodicEventHandler.postDelayed(doPeriodicTask, 1000);
        }
        Log.i("20161108_Hank12", "setPreviewCallback mIsDock=" + mIsDock);
        Log.i("20161108_Hank12", "setPreviewCallback mIsManually=" + mIsManually);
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

    /**
     * Shown in mode 0 outside QR and always in mode 3; hidden otherwise.
     */
    public void updateSideIndicator() {
        if (mSideRectangle != null) {
            mSideRectangle.setLayoutParams(setPreviewCardImage());
            mSideRectangle.setDrawable(getCardSideResourceID());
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

    /**
     * Upright or docked, the outline is dock_w by dock_h; held sideways, the two are swapped so
     * the outline turns with the phone.
     */
    private FrameLayout.LayoutParams setPreviewCardImage() {
        FrameLayout.LayoutParams params;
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

    /**
     * Portrait outlines for dock or upright holding, landscape ones when sideways, with the back
     * variant while mIsBackSide holds.
     */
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

        // Back is ignored while focusing or capturing, so the camera is not left mid-shot.
        if (isCameraIdle()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // Volume keys go to the system and every key is dropped while focusing. The centre, camera
        // and focus keys focus or snap once per press; repeats are ignored.
        if (aKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || aKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }

        if (mFocusState == 1) {
            return false;
        }

        // Any key other than volume, centre, camera or focus, pressed outside focusing, leaves the
        // screen here. With pictures taken, the result is built and batch recognition is
        // broadcast; with none, it finishes with code 2. The switch below handles those three keys.
        if (aKeyCode != KeyEvent.KEYCODE_DPAD_CENTER && aKeyCode != KeyEvent.KEYCODE_CAMERA
                && aKeyCode != KeyEvent.KEYCODE_FOCUS) {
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

            // A single picture goes straight to recognition through RecognizeCardTask, unless
            // ImagePreview has already moved on to a next card.
            if ((mTakePictureCount == 1) && (!mIsNextCard)) {
                saveHasTokenPic();
            } else {
                // Leaving while a rear is awaited writes a front-only batch record for the current
                // card, with image source 0.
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
            // Listeners are asked to start batch recognition whenever pictures were taken.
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
        }

        switch (aKeyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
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
        // Fixed focus modes or a finished focus snap at once. A running focus becomes state 2, and
        // AutoFocusCallback snaps when it ends. With no focus started, it snaps without focusing.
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

        // Fixed-focus modes cannot autofocus, so presses and releases do nothing there.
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

        mSurfaceHolder = aHolder;

        if (mCameraDevice == null || mPausing || isFinishing()) {
            return;
        }

        if (mPreviewing && aHolder.isCreating()) {
            setPreviewDisplay(aHolder);
        } else {
            restartPreview();
        }


        if (!mFirstTimeInitialized) {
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
        // Cleared so onResume does not treat the old holder as ready.
        mSurfaceHolder = null;
    }

    /**
     * The preview callback is removed before release so no late frame reaches the recognition
     * code.
     */
    private void closeCamera() {
        Log.i("20161108_Hank", "closeCamera");

        if (mPeriodicEventHandler != null) {
            mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
        }

        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(null);
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;
        }
    }

    /**
     * Opens the camera once. On a null device or a hardware error it finishes the activity and
     * returns false; the device policy check leads to the same outcome. Display orientation 90 is
     * set only when opening.
     */
    private boolean ensureCameraDevice() {
        if (mCameraDevice == null) {
            try {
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
            mCameraDevice.setDisplayOrientation(90);
        }
        return true;
    }

    private void showCameraErrorAndFinish() {
        Toast.makeText(this, R.string.Tip_failed_to_open_camera, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Reopens the camera if needed and starts the preview; a CameraHardwareException shows the
     * error and finishes.
     */
    private boolean restartPreview() {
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

    /**
     * On failure the camera is closed and the error is rethrown unchecked.
     */
    private void setPreviewDisplay(SurfaceHolder aHolder) {
        try {
            mCameraDevice.setPreviewDisplay(aHolder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }
	
	/**
	 * Last rectangle from transCoordinate, reused for the focus area.
	 */
	private int[] mTouch;
	/**
	 * Set by transCoordinate and cleared by setPreviewFocusAreaDetect. The area setters act only
	 * while it is set, so metering must be applied before focus.
	 */
	private int mCheckTouchAres;
	private final ErrorCallback mErrorCallback = new ErrorCallback();
	/**
	 * Parameter groups, as bits, waiting for an idle camera.
	 */
	private int mUpdateSet;
	private String mSceneMode;

    /**
     * Starts the camera preview on the current surface holder.
     */
    private void startPreview() throws CameraHardwareException {
		
		Log.i("20161108_Trace", "startPreview mPausing=" + mPausing);
		
		Log.i("20161108_Trace", "startPreview isFinishing()=" + isFinishing());
		
        if (isFinishing() == true) {
            return;
        }
		
        Log.i("20161108_Trace", "startPreview mPreviewing=" + mPreviewing);
        // A restart needs the old preview stopped, which also clears the focus state.
        if (mPreviewing == true) {
            stopPreview();
        }

        setPreviewDisplay(mSurfaceHolder);
        Util.setCameraDisplayOrientation(this, mCameraID, mCameraDevice);

        // -1: update every parameter group
        setCameraParameters(-1);

        // Registered on each start, so a dead media server sets mMediaServerDied.
        mCameraDevice.setErrorCallback(mErrorCallback);

        try {
            mCameraDevice.startPreview();
        } catch (Throwable ex) {
            closeCamera();
			Log.i("20161108_Trace", "startPreview Throwable=" + ex.getMessage());
            throw new RuntimeException("startPreview failed", ex);
        }
        mPreviewing = true;
        mStatus = 1;
    }

    /**
     * When not previewing, it only resets the flag and the focus mark.
     */
    private void stopPreview() {
        Log.i("20161108_Trace", "stopPreview mPreviewing=" + mPreviewing);
        if (mCameraDevice != null && mPreviewing == true) {
            mCameraDevice.stopPreview();
            mCameraDevice.cancelAutoFocus();
        }
        mPreviewing = false;
        clearFocusState();
    }   

    /**
     * Prefers exactly 1600x1200. Otherwise it takes the size nearest 1920000 pixels among those
     * over 1267200 pixels whose float ratio equals 1.7777778; with none, it returns null and the
     * device's size stays. Example: 1920x1080 has 2073600 pixels, 153600 off, and beats 2560x1440,
     * which is 1766400 off.
     */
    private Size getOptimalPictureSize(List<Size> aSupportedPictureSizes) {
    	
		Log.d("CardScan", "getOptimalPictureSize");
		
        if (aSupportedPictureSizes == null)
        {
        	return null;
        }
        
		Size getOptimalSize = null;
		int getIndex = -1;
		int i = 0;
		Long minDiff2 = Long.MAX_VALUE;
		Log.d("CardScan", "aSupportedPictureSizes.size() = " + aSupportedPictureSizes.size() );
        for (Size ptrSize: aSupportedPictureSizes)
        {
        	Log.d("CardScan", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
			
			//if 1600x1200 can support, the other size won't need to process 
			if(ptrSize.width == 1600 && ptrSize.height == 1200) {
				// The loop stops here, so a 1600x1200 size wins even after a 16:9 candidate.
				getOptimalSize = ptrSize;
				break;
			}
			
			//otherwise choose the 16:9 size whose pixel count is nearest to 1600*1200
			Long getPixels = (long)(ptrSize.width*ptrSize.height);
			float aRate = 1.7777778F;
			float aPicRate = (float)ptrSize.width/ptrSize.height;
			if(getPixels > 1267200L && aPicRate == aRate) {
				Long getDiff = Math.abs(getPixels - 1920000L);
				Log.d("CardScan", "getDiff = " + getDiff) ;
				if(getDiff < minDiff2) {
					minDiff2 = Math.abs(getPixels - 1920000L);
					getIndex = i;
					Log.d("CardScan", "minDiff = " + minDiff2) ;
					Log.d("CardScan", "getIndex = " + getIndex) ;
				}
			}
			
            i++;
        }
		
		if((getOptimalSize == null) && (getIndex >= 0)) 
			getOptimalSize = aSupportedPictureSizes.get(getIndex);
		
		if (getOptimalSize == null)              
		{
			Log.d("CardScan", "getOptimalSize = " + getOptimalSize);
			return getOptimalSize;
		}
		else
		{
			Log.d("CardScan","getOptimalSize: ["+getOptimalSize.width+"] ["+getOptimalSize.height+"]");
			return getOptimalSize;
		}
    }

	/**
	 * Picks a preview size within 0.05 of the target ratio, at least 400 high, whose height is
	 * closest to the shorter screen side. If none matches, the closest height of any ratio is
	 * taken. On screens over 1000 px a second pass prefers a ratio match near half that height. It
	 * accepts only a size closer than the first pass's best distance, or any size after an exact
	 * hit.
	 */
	private Size getOptimalPreviewSize(List<Size> aSizes, double aTargetRatio)
	{
		Log.d("CardScan", "getOptimalPreviewSize");
		Log.d("CardScan", "aTargetRatio: " + aTargetRatio);
		if (aSizes == null)
		{
			return null;
		}
		
		Size getOptimalSize = null;
		double minDiff = Double.MAX_VALUE;
		Display getDisplay = getWindowManager().getDefaultDisplay();
		int getTargetHeight = Math.min(getDisplay.getHeight(), getDisplay.getWidth());
		Log.d("CardScan", "getTargetHeight: " + getTargetHeight);
		
		if (getTargetHeight <= 0)
		{
			WindowManager aWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			getTargetHeight = aWindowManager.getDefaultDisplay().getHeight();
		}
		
		for (Size ptrSize: aSizes)
		{
			Log.d("CardScan","ptrSize: ["+ptrSize.width+"] ["+ptrSize.height+"]");
			double aRatio = ((double)ptrSize.width)/ptrSize.height;
			if (Math.abs(aRatio - aTargetRatio) > 0.05)
			{
				continue;
			}
			
			if (ptrSize.height < 400)
			{
				continue;
			}
			
			if (Math.abs(ptrSize.height - getTargetHeight) < minDiff)
			{
				getOptimalSize = ptrSize;
				minDiff = Math.abs(ptrSize.height - getTargetHeight) ;
				Log.d("CardScan", "minDiff = " + minDiff);
			}
		} // for
		
		if (getOptimalSize == null)
		{
			Log.d("CardScan", "getOptimalSize = " + getOptimalSize);
			Log.i("CardScan", "No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;
			for (Size ptrSize : aSizes)
			{
				Log.d("CardScan", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
				if (Math.abs(ptrSize.height - getTargetHeight) < minDiff)
				{
					getOptimalSize = ptrSize;
					minDiff = Math.abs(ptrSize.height - getTargetHeight);
					Log.d("CardScan", "minDiff = " + minDiff) ;
				}
			}
		}
		else
		{
			Log.d("CardScan","getOptimalSize: ["+getOptimalSize.width+"] ["+getOptimalSize.height+"]");
			
			// Example: screen 1080, ratio 1.333, sizes in order 1440x1080, 960x720, 640x480. The
			// first pass takes 1440x1080 at distance 0. The second takes 1440x1080 (540), then
			// 960x720 (180), then 640x480 (60), and returns 640x480.
			if (getTargetHeight > 1000)
			{
				for (Size ptrSize: aSizes)
				{
					Log.d("CardScan","ptrSize: ["+ptrSize.width+"] ["+ptrSize.height+"]");
					double aRatio = ((double)ptrSize.width)/ptrSize.height;
					if (Math.abs(aRatio - aTargetRatio) > 0.05)
					{
						continue;
					}
					
					if ((Math.abs(ptrSize.height - getTargetHeight / 2) < minDiff) || (minDiff == 0)) // on large screens prefer a size near half the screen height
					{
						getOptimalSize = ptrSize;
						minDiff = Math.abs(ptrSize.height - getTargetHeight / 2) ;
						Log.d("CardScan", "minDiff = " + minDiff);
					}
				}
			}
		} // if getOptimalSize is not null
		
		Log.d("CardScan", "getOptimalSize = " + getOptimalSize);
		return getOptimalSize;
	} // getOptimalPreviewSize
    
    /**
     * A null list counts as unsupported.
     */
    private boolean isSupported(String aValue, List<String> aSupported) {
        return aSupported == null ? false : aSupported.indexOf(aValue) >= 0;
    }
    
    /**
     * Fills mParameters from preferences: picture size, frame aspect ratio and preview size, then
     * scene, flash and focus outside QR, or focus alone in QR. Preview size and scene changes are
     * written at once and the parameters re-read, so later settings start from what the device
     * accepted.
     */
    private void updateCameraParametersPreference()
    {
        // Update Picture Size
        List<android.hardware.Camera.Size> getPictureSizes = mParameters.getSupportedPictureSizes();
		Log.d("CardScan", "getPictureSizes="+getPictureSizes);
		
        // Using a fixed resolution chosen as the best option, instead of choosing by user
        android.hardware.Camera.Size getPictureOptimalSize = getOptimalPictureSize(getPictureSizes);
		Log.d("CardScan", "getPictureOptimalSize="+getPictureOptimalSize);

		if (getPictureOptimalSize != null)
			mParameters.setPictureSize(getPictureOptimalSize.width, getPictureOptimalSize.height);

		android.hardware.Camera.Size getPictureSize = mParameters.getPictureSize();
		Log.d("CardScan", "getPictureSize="+getPictureSize);
		
		// Update Preview Size
        PreviewFrameLayout getFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        double newRatio = 0;
        if (getPictureSize != null)
		{
			// The frame ratio is height over width (1200/1600 = 0.75), while the preview search
			// uses width over height (1.333).
			newRatio = (double)getPictureSize.height / getPictureSize.width;
			getFrameLayout.setAspectRatio(newRatio);
			Log.d("CardScan", "getPictureSize.width: " + getPictureSize.width + " getPictureSize.height: " + getPictureSize.height);
		}
		
        List<android.hardware.Camera.Size> getSizes = mParameters.getSupportedPreviewSizes();
        Log.d("CardScan", "getSizes="+getSizes);
        android.hardware.Camera.Size getOptimalSize = getOptimalPreviewSize(getSizes, getPictureSize.width/(double)getPictureSize.height);
        Log.d("CardScan", "getOptimalSize="+getOptimalSize);   
		
		if(getOptimalSize != null)
		{
			Log.d("CardScan", "getOptimalSize.width: " + getOptimalSize.width + " getOptimalSize.height: " + getOptimalSize.height);
			
			mPreviewSize = getOptimalSize;
			
			android.hardware.Camera.Size original = mParameters.getPreviewSize();

			if (!original.equals(getOptimalSize)) {
				mParameters.setPreviewSize(getOptimalSize.width, getOptimalSize.height);
				mCameraDevice.setParameters(mParameters);
				mParameters = mCameraDevice.getParameters();
			}
        }
        
        if(!mIsQRcode)
        {
            mSceneMode = mPreferences.getString("pref_camera_imagemode_key", getString(R.string.pref_camera_scenemode_default));
	        if(isSupported(mSceneMode, mParameters.getSupportedSceneModes()))
	        {
	            if (!mParameters.getSceneMode().equals(mSceneMode)) {
	            	mParameters.setSceneMode(mSceneMode);
	            	mCameraDevice.setParameters(mParameters);
				    mParameters = mCameraDevice.getParameters();
	            }
	        } else {
	            mSceneMode = mParameters.getSceneMode();
	            if (mSceneMode == null) {
	                mSceneMode = Parameters.SCENE_MODE_AUTO;
	            }
	        }
	        
	        
	        // Flash and focus preferences apply only in auto scene; other scenes keep the device's
	        // focus mode.
	        if (Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
	            // Set flash mode.
	            mHasFlash = AppPreferenceManager.getCameraFlashValue(getApplicationContext());
	            if (mHasFlash){
		            String flashMode = mPreferences.getString("pref_camera_flashmode_key", getString(R.string.pref_camera_flashmode_default));
	                List<String> supportedFlash = mParameters.getSupportedFlashModes();
	                if (isSupported(flashMode, supportedFlash)) {
	                    mParameters.setFlashMode(flashMode);
	                } else {
						// setFlashMode also writes the parameters to the device.
						setFlashMode("off");
	                }
	            } else {
					setFlashMode("off");
	            }

	            // Set focus mode.
	            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", getString(R.string.pref_camera_focusmode_default));
	            if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
	                mParameters.setFocusMode(mFocusMode);
	            } else {
	                mFocusMode = mParameters.getFocusMode();
	                if (mFocusMode == null) {
	                    mFocusMode = Parameters.FOCUS_MODE_AUTO;
	                }
	            }
	            
	        } else {
	            mFocusMode = mParameters.getFocusMode();
	        }
	        
        } else {
        	// Set focus mode.
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "auto");

            if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
                mParameters.setFocusMode(mFocusMode);
            } else {
                mFocusMode = mParameters.getFocusMode();
                if (mFocusMode == null) {
                    mFocusMode = Parameters.FOCUS_MODE_AUTO;
                }
                mParameters.setFocusMode(mFocusMode);
            }
        }
    }

    private void setCameraParameters(int aUpdateSet) {
    	// Starts from the device's current parameters, so only groups whose bit is set change. Bit
    	// 4 covers the preference-based values, and -1 sets every bit.
    	mParameters = mCameraDevice.getParameters();

        // bit 4: preference-based parameters
        if ((aUpdateSet & 4) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    private void setCameraParametersWhenIdle(int aAdditionalUpdateSet) {
        // Bits add up across calls, so a retry through message 5, which passes 0, applies
        // everything queued.
        mUpdateSet |= aAdditionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do anything now.
            mUpdateSet = 0;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            // message 5: retry setting the parameters when idle
            if (!mHandler.hasMessages(5)) {
                mHandler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    // message 4: clear the keep-screen-on flag
    private void resetScreenOn() {
        mHandler.removeMessages(4);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The screen stays on for 120000 ms (two minutes) after each interaction; message 4 then
     * clears the flag.
     */
    private void keepScreenOnAwhile() {
        mHandler.removeMessages(4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(4, 120000);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelButton || v == mCancelQRcodeButton) {
            // Cancel, or done once pictures are taken: the same as the back key.
            onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (v == mLinearLayoutLanguage && mLanguagePopWindow != null) {
            mLanguagePopWindow.showAsDropDown(mLinearLayoutLanguage);
        }
    }



	/**
	 * Moves a marker view to a point on the preview, clamped so the view stays inside the surface,
	 * and shows it.
	 */
	public static void setFocusRect(ImageView aFocusRect, int aLeft, int aTop) {
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)aFocusRect.getLayoutParams();
        
        if (aLeft < 0)
        	aLeft = 0;
        else if ((aLeft + aFocusRect.getHeight()) > mSurfaceView.getWidth())
        	aLeft = mSurfaceView.getWidth() - aFocusRect.getHeight();
       	
       	if (aTop < 0)
       		aTop = 0;
        else if ((aTop + aFocusRect.getWidth()) > mSurfaceView.getHeight())
        	aTop = mSurfaceView.getHeight() - aFocusRect.getHeight();
        
        para.leftMargin = aLeft;
        para.topMargin = aTop;
        aFocusRect.setLayoutParams(para);
        aFocusRect.setVisibility(View.VISIBLE);
    }



    /**
     * Meters around the touched area at weight 400. It acts only if the device supports metering
     * areas and transCoordinate has just run.
     */
    protected void setPreviewMeteringAreaDetect(int[] aTouchArea) { // touchAreaIndex
		
		if (mCameraDevice != null) {		
		    Parameters params = mCameraDevice.getParameters();

		    List<android.hardware.Camera.Area> MeteringArea = new ArrayList<android.hardware.Camera.Area>();
		
		    if (params.getMaxNumMeteringAreas() > 0 && mCheckTouchAres != 0) {
		        Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
		        MeteringArea.add(new android.hardware.Camera.Area(areaRect1, 400));
		
		        params.setMeteringAreas(MeteringArea);
		        mCameraDevice.setParameters(params);
		    }
        }
    }

    /**
     * Sets the focus area at weight 1000, then clears the touch flag, so each call needs a fresh
     * transCoordinate.
     */
    protected void setPreviewFocusAreaDetect(int[] aTouchArea) { // touchAreaIndex
		
		if (mCameraDevice != null) {		
		    Parameters params = mCameraDevice.getParameters();
		
		    List<android.hardware.Camera.Area> FocusAreas = new ArrayList<android.hardware.Camera.Area>();
		    if (params.getMaxNumFocusAreas() > 0 && mCheckTouchAres != 0) {
		        Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
		        Log.d("CardScan", "setPreviewFocusAreaDetect: " + areaRect1);
		        FocusAreas.add(new android.hardware.Camera.Area(areaRect1, 1000));
		
		        params.setFocusAreas(FocusAreas);
		        mCameraDevice.setParameters(params);
		    }
        }
        
	    mCheckTouchAres = 0;
    }
    
	// Maps a touch point on the preview to a camera area rectangle in the -1000..1000 space.
	private int[] transCoordinate(int touchX, int touchY) {
        // The display is turned 90 degrees, so the surface height spans the camera's x axis and
        // the width its y axis. A touch is rotated into that frame and sorted into one of four
        // quadrants around the centre, each giving a square of half-size up to 250. Example on a
        // 1000x2000 surface (factors 1.0 and 2.0): touch (250, 1500) becomes (1500, 750), the
        // lower-right quadrant, and gives (250, 250, 750, 750).
        if (getCorrectCameraOrientation() == 270) {
            touchY = mSurfaceView.getHeight()- touchY;
        }

        int vHalfWidth = mSurfaceView.getHeight() / 2;
        int vHalfHeight = mSurfaceView.getWidth() / 2;

		int left = 0, top = 0;
		int right = 0, bottom = 0;
		
        int touchArea = 250;
        float tranAndroidPixelX = 1000 / (float) vHalfWidth;
        float tranAndroidPixelY = 1000 / (float) vHalfHeight;
		        
        // Touches outside the surface skip every branch and end in the fixed fallback.
        if (touchX < mSurfaceView.getWidth() && touchY < mSurfaceView.getHeight()) {

            // rotate the touch point into the sensor's orientation
            int tmp = touchX;
            touchX = touchY;
            touchY = mSurfaceView.getWidth() - tmp;

            mCheckTouchAres = 1;

            // Upper-left quadrant: both offsets are negated. Example: touch (750, 500) on the same
            // surface becomes (500, 250) and gives (-750, -750, -250, -250).
            if (touchX >= 0 && touchX < vHalfWidth && touchY >= 0 && touchY < vHalfHeight) {

                // Points on an edge get a 10-unit square so the rectangle keeps a size.
                if (touchX == 0 && touchY == 0) {
                    touchX = 10;
                    touchY = 10;
                    touchArea = 10;
                } else if (touchX != 0 && touchY != 0) {
                    if (touchX >= touchArea && touchY >= touchArea) {
                        if (touchX < touchArea || touchY < touchArea) {
                            if (touchX < touchY) {
                                touchArea = touchX;
                            } else {
                                touchArea = touchY;
                            }
                        }
                    } else if (touchX <= touchY) {
                        touchArea = touchX;
                    } else if (touchX >= touchY) {
                        touchArea = touchY;
                    }

                } else if (touchX == 0) {
                    touchX = 10;
                    touchArea = 10;
                } else {
                    touchY = 10;
                    touchArea = 10;
                }

                int distX = (int) ((vHalfWidth - touchX) * tranAndroidPixelX);
                int distY = (int) ((vHalfHeight - touchY) * tranAndroidPixelY);

                distX = distX * (-1);
                distY =  distY * (-1);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;

            } else if (touchX > vHalfWidth && touchY >= 0 && touchY < vHalfHeight) {

                if ((touchX - vHalfWidth) < touchArea || touchY < touchArea) {
                    if (touchX - vHalfWidth < touchY) {
                        touchArea = touchX - vHalfWidth;
                    } else if (touchX - vHalfWidth > touchY) {
                        touchArea = touchY;
                    }
                }

                int distX = (int) ((touchX - vHalfWidth) * tranAndroidPixelX);
                int distY = (int) (touchY * tranAndroidPixelY);

                distY =  distY * (-1);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;

            } else if (touchX >= 0 && touchX < vHalfWidth && touchY > vHalfHeight) {
                if (touchX < touchArea || touchY - vHalfHeight < touchArea) {
                    if (touchX < touchY - vHalfHeight) {
                        touchArea = touchX;
                    } else {
                        touchArea = touchY - vHalfHeight;
                    }
                }

                int distX = (int) ((vHalfWidth - touchX) * tranAndroidPixelX);
                int distY = (int) ((touchY - vHalfHeight) * tranAndroidPixelY);

                distX = distX * (-1);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;

            } else if (touchX > vHalfWidth && touchY > vHalfHeight) {

                if (touchX - vHalfWidth < touchArea || touchY - vHalfHeight < touchArea) {

                    if (touchX - vHalfWidth < touchY - vHalfHeight) {
                        touchArea = touchX - vHalfWidth;
                    } else {
                        touchArea = touchY - vHalfHeight;
                    }
                }

                int distX = (int) ((touchX - vHalfWidth) * tranAndroidPixelX);
                int distY = (int) ((touchY - vHalfHeight) * tranAndroidPixelY);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;
            }
		}
		// A touch exactly on a centre line matches no quadrant, since the tests are strict, so the
		// fixed small rectangle is used.
		if (left == 0 && top == 0 && right == 0 && bottom == 0) {
			left = 203;
			top = -80;
			right = 205;
			bottom = -78;
		}
		// If clamping collapses a side, the two edges are pulled one unit apart toward the centre.
		left = clamp(left, -1000, 1000);
		top = clamp(top, -1000, 1000);
		right = clamp(right, -1000, 1000);
		bottom = clamp(bottom, -1000, 1000);
		
		if (left == right) {
			if (left > 0)
				left--;
			else
				left++;
		}
		if (top == bottom) {
			if (top > 0)
				top--;
			else
				top ++;
		}
		
		mCheckTouchAres = 1;
		
        mTouch = new int[] { left, top, right, bottom };
        return mTouch;
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    /* 
     * return touch point   
     * aTryTimes : TryTimes , 0: get first point, 1: get next point,...
    */
    private Point getDefaultFocusPoint(int aTryTimes) {
    	// Centre of the surface, moved down 150 px per try: a 1080x1920 surface at try 2 gives
    	// (540, 1260).
    	Point getFocusPoint = new Point();
    	int Xdiff = mSurfaceView.getWidth() / 2;
    	int Ydiff = mSurfaceView.getHeight() / 2;
    	Ydiff = Ydiff + aTryTimes * 150;
    	getFocusPoint.x = Xdiff;
    	getFocusPoint.y = Ydiff;
    	return getFocusPoint;
    }

    /**
     * Recognizes the single captured card. Only one language is passed, so RecognizeCardTask reads
     * the front image only; on the rear side the front's language is used.
     */
    private void saveHasTokenPic() {
        if (mCardSide == 2) {
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
        }
    	new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
    }
	
	/**
	 * Combines camera 0's mounting angle with the display rotation. A back camera at 90 gives 90
	 * at rotation 0 and 0 at rotation 90. A front camera at 270 gives 270 at rotation 0, mirrored
	 * to 90.
	 */
	public int getCorrectCameraOrientation() {
		CameraInfo info = new CameraInfo();
		android.hardware.Camera.getCameraInfo(0, info);

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;

		switch (rotation) {
		  case Surface.ROTATION_0:
			degrees = 0;
			break;
		  case Surface.ROTATION_90:
			degrees = 90;
			break;
		  case Surface.ROTATION_180: 
			degrees = 180; 
			break;
		  case Surface.ROTATION_270: 
			degrees = 270; 
			break;
		}

		int result;

		if(info.facing == CameraInfo.CAMERA_FACING_FRONT)
		{
		  result = (info.orientation + degrees) % 360;
		  result = (360 - result) % 360; // compensate the mirror
		}
		else
		{  // back-facing
		  result = (info.orientation - degrees + 360) % 360;
		}
		
		return result;
	}
	private final ShutterCallback mShutterCallback = new ShutterCallback();

	/**
	 * Pages are blank indicator views; only the titles differ, with the current item in the focus
	 * colour.
	 */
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
			// The colour depends on the current item at the moment the strip asks for titles.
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
			View view = getLayoutInflater().inflate(R.layout.camera_switch_indicator, null);
			container.addView(view);
			return view;
		}
		
	}
	/**
	 * Recognizes one card in the background behind a progress dialog. For each side it reads the
	 * image, runs native image processing when the setting is not 0, and runs native batch
	 * recognition into a shared result buffer. Then it opens the card editor with the result.
	 * Afterwards the camera finishes with the mCameraResult set by the caller.
	 */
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
                // Native recognition receives the app data directory, the image, the languages and
                // the first package signature as bytes.
                String contentPath = getApplicationContext().getApplicationInfo().dataDir + File.separator;

                CardModel cardModel = new CardModel();
                cardModel.mID = mCardName[3];
                cardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                cardModel.mRecognizedTime = cardModel.mCreatedTime;

                ParserUtil.PARSER_PARAM parserParam = new ParserUtil.PARSER_PARAM();
                parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParam.mCardType = 0;
                parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

                char result[] = new char[2048];
                for (int i = 0; i < params.length; i++) {
                    int isJpeg = 1;
                    int type;
                    String src;
                    byte[] byteArray;
					if(i == 0){
                        // The front uses the setting saved before ImagePreview; a rear would use
                        // the current one.
                        type = Camera.mFrontImageProcessSetting; // front card original/automatic
                        src = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(cardModel.mID, true);
                        byteArray = FileUtil.readBytesFromFile(src);
                    } else {
                        type = Camera.mImageProcessSetting; // back card original/automatic
                        src = com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(cardModel.mID, false);
                        byteArray = FileUtil.readBytesFromFile(src);
                    }

                    if (byteArray == null) {
                        isSuccessful = false;
                        break;
                    }

                    if (i == 0) {
                        cardModel.mFrontRecognizedLang = String.valueOf(params[i]);
                        parserParam.mCardSide = 0;
                    } else {
                        cardModel.mRearRecognizedLang = String.valueOf(params[i]);
                        parserParam.mCardSide = 1;
                    }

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
                        // The processed file is read back from dst, and isJpeg becomes 0 for the
                        // recognition call.
                        isJpeg = 0;
                        byteArray = FileUtil.readBytesFromFile(dst);
                    }
                    byte lang =  (byte)AppPreferenceManager.getInstance().getExportLang(Camera.this);
                    int rotate = JNISDK.Understanding_BizCard_Batch(contentPath.getBytes(), byteArray, isJpeg, 1, result, (byte) -1, params[i], lang, signatures[0].toCharsString().getBytes());
                    // A positive angle rotates the source JPEG in place.
                    if(rotate>0){
                        JNISDK.JpegFileRotation(src.getBytes(), rotate, src.getBytes());
                    }

                }

                // The editor opens only when every side was read, and it receives a copy of the
                // whole result buffer.
                if (isSuccessful) {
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
            finishCamera(0, true, mCameraResult);
		}
    }

	/**
	 * A one-finger touch while no focus runs sets metering and focus areas on the touched spot
	 * (outside QR) and starts a focus. mIsTouchFocus then makes the shutter snap directly.
	 * Returning false leaves the touch unconsumed.
	 */
	private class MyTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
            int pointerNum = event.getPointerCount();
            mStaticTouchFrame[0] = (int) event.getX();
            mStaticTouchFrame[1] = (int) event.getY();
            // focus state 0: focus not started
            if (pointerNum == 1 && mFocusState == 0) {
                if (mIsQRcode) {
                    mIsTouchFocus = false;
                } else {
                    mIsTouchFocus = true;
                    setPreviewMeteringAreaDetect(transCoordinate((int) event.getX(), (int) event.getY()));
					mStaticTouchFocusView[0] = Math.abs((int) event.getX() - 100);

					mStaticTouchFocusView[1] = Math.abs((int) event.getY() + 100);
					mStaticTouchFocusView[2] = 100;
					mStaticTouchFocusView[3] = 100;
					setPreviewFocusAreaDetect(mTouch);
                }
                clearFocusState();
                doFocus(true);
            }

			return false;
		}
	}

	
	// Camera
	public static boolean mMediaServerDied = false;

	// contents provider
	private ContentResolver mContentResolver;

	/**
	 * Only one capture is in flight. onSnap sets status 2, capture calls takePicture only while
	 * mIsSafeTakePicture holds and clears it, and every path of JpegPictureCallback sets it back.
	 */
	private class ImageCapture {

		/**
		 * Adds the JPEG through ImageManager with mPicRotate and returns the orientation it
		 * reports, or 0 if adding throws.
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
			if (mCameraDevice == null) {
				return;
			}

			capture();
		}

		private void capture() {
			// Pending parameter changes, such as flash, reach the device before the shot.
			mCameraDevice.setParameters(mParameters);

			if(mIsSafeTakePicture) {
				mCameraDevice.takePicture(mShutterCallback, null, null, new JpegPictureCallback());
				mIsSafeTakePicture = false;
			}

			// A capture ends the preview, so mPreviewing drops even when no picture was taken.
			mPreviewing = false;
		}

		public void onSnap() {
            Log.i("20161108_Hank1", "onSnap mStatus="+ mStatus);
            // status 2: snapshot in progress
            if ( mPausing || mStatus == 2 ) return;
			mCaptureStartTime = System.currentTimeMillis();
			mPostViewPictureCallbackTime = 0;

            mStatus = 2;

			mImageCapture.initiate();
		}
	}
	private long mFocusCallbackTime;
	private long mCaptureStartTime;
	private long mPostViewPictureCallbackTime;
	public long mAutoFocusTime;
	
	
	/**
	 * Runs when a focus ends. If the focus button is visible, it reapplies the saved focus mode.
	 * For QR, and for automatic dock until the card is readable, it re-posts the periodic task
	 * after 3 s. It moves the state to 3 or 4 and snaps if a snap was waiting (state 2 or
	 * mIsAutoSnap, not in QR). A plain focus beeps, and first dock passes move focus to the next
	 * default point.
	 */
	private final class AutoFocusCallback implements android.hardware.Camera.AutoFocusCallback {

		@Override
		public void onAutoFocus(boolean aFocused, android.hardware.Camera aCamera) {
			//aFocused: auto focus success or not
            Log.d("ZenveTia", "AutoFocusCallback aFocused = " + aFocused);
            Log.d("ZenveTia", "AutoFocusCallback mFocusState = " + mFocusState);
            Log.i("20161108_Hank12", "onAutoFocus mHasRecogText=" + mHasRecogText);
            Log.i("20161108_Hank12", "onAutoFocus mIsManually=" + mIsManually);
            if (mInfoBtn != null && mInfoBtn.getVisibility() == View.VISIBLE) {
                mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "macro");
                android.hardware.Camera.Parameters aParameters = mCameraDevice.getParameters();
                aParameters.setFocusMode(mFocusMode);
                mCameraDevice.setParameters(aParameters);
            }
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
            if (!mIsQRcode && (mHasRecogText || mIsManually)) {
                Log.i("20161108_Hank12", "onAutoFocus removeCallbacks=" + mIsManually);
                mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
            }

			mFocusCallbackTime = System.currentTimeMillis();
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

                mStatus = 1; // idle
                if(!mIsQRcode){
                    mImageCapture.onSnap();
                }
				mIsAutoSnap = false;

            } else if (mFocusState == 1) {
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

            // On the first dock pass each callback focuses one point lower, so repeated failures
            // sweep the card area in 150 px steps.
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

	/**
	 * Gate for takePicture; see ImageCapture.
	 */
	private boolean mIsSafeTakePicture;

	/**
	 * Records only a media server death, in a static flag; other errors are ignored.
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
	private boolean mIsRecognizing;
	public static int[] mStaticTouchFrame = new int[2];
	public static int[] mStaticTouchFocusView = new int[4];
	public long mJpegCallbackFinishTime;
	public long mPictureDisplayedToJpegCallbackTime;
	private long mRawPictureCallbackTime;
	private long mShutterCallbackTime;
	public long mShutterLag;
	public long mShutterToPictureDisplayedTime;

	/**
	 * Measures shutter lag from onSnap and hides the focus mark at the shutter.
	 */
	private final class ShutterCallback implements
			android.hardware.Camera.ShutterCallback {
		public void onShutter() {

			mShutterCallbackTime = System.currentTimeMillis();
			mShutterLag = mShutterCallbackTime - mCaptureStartTime;

			clearFocusState();

		}
	}

	/**
	 * Receives each JPEG. Without a license and with no count left, the picture is dropped and a
	 * warning shown; while pausing it is dropped too. Otherwise a front shot is counted and its
	 * language and processing setting are recorded. Camera mode stores the file through storeImage
	 * and stops the preview. Dock mode writes the file, queues batch records and schedules the
	 * next preview.
	 */
	private final class JpegPictureCallback implements
			android.hardware.Camera.PictureCallback {
		public JpegPictureCallback() {

		}

		public void onPictureTaken(byte[] jpegData,
				android.hardware.Camera camera) {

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

			android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(0, cameraInfo);
			// Starting from 0, a 90 mount gives 0. A 270 mount gives 180 on the first shot, and
			// since that is non-zero, 270 on later ones.
			if ((cameraInfo.orientation == 90) || (cameraInfo.orientation == 270)) {
				if (mPicRotate == 0) {
					mPicRotate = (cameraInfo.orientation - 90 + 360) % 360;
				} else {
					mPicRotate = (cameraInfo.orientation + 360) % 360;
				}
			}

			int remain = JNISDK_LITE.GetCount(
					FileManager.PRIVATE_ROOT_PATH.getBytes(),
					1);
			// Example: 5 remaining and 5 taken gives 0, so the shot is blocked. In dock mode the
			// pictures already taken are set as the result and batch recognition is broadcast, but
			// the activity stays open.
			if (ProtectionUtil.checkLicense(Camera.this) == false && remain
					- mTakePictureCount <= 0) {
				if (mIsDock) {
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
				mIsSafeTakePicture = true;
			} else if (mPausing == true) {
				mIsSafeTakePicture = true;
			} else {
				mIsTakePicture = true;
				mJpegPictureCallbackTime = System.currentTimeMillis();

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

				// Only front shots count, and in dock mode only on side 1, so a duplex card counts
				// once.
				if ((mIsBackSide == false)) {
					if (mIsDock == true) {
						if (mCardSide == 1)
							mTakePictureCount++;
					} else
						mTakePictureCount++;
				}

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

						// On an IOException the shot is undone and the preview restarted, so no
						// batch record is built.
						OutputStream bos = new FileOutputStream(new File(
								mCurrentImageName));
						try {
							bos.write(jpegData);
						} finally {
							bos.close();
						}
					} catch (IOException ie) {
						Log.i("ZenveTia", "IOException=" + ie);
						if (!mIsBackSide && mCardSide == 1)
							mTakePictureCount--;
						mDockImageProcessOrder.remove(mDockImageProcessOrder.size() - 1);
						mCardLanguageOrder.remove(mCardLanguageOrder.size() - 1);
						mCanDetection = true;
						mIsSafeTakePicture = true;
						restartPreview();
						return;
					}

					BatchModel bmodel = new BatchModel();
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

					// Each single-sided dock shot gets a new card ID right after its record.
					if (mIsDuplex == false) {

						mCardModel.mID = CardModelManager
								.createUniqueID(10);
						mCardName[0] = mCardModel.mID
								+ "Front.jpg";
						mCardName[1] = mCardModel.mID
								+ "Back.jpg";
						mCardName[3] = mCardModel.mID;
					} else {

						// Duplex flips the side after every shot. On side 1 the info is marked
						// front (0) and the rear is awaited; on side 2 it is marked rear (1) and a
						// new card ID starts.
						if (mIsBackSide != true) {
							mIsBackSide = true;
						} else {
							mIsBackSide = false;
						}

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

					// Duplex inserts: the first card's front is held back and inserted together
					// with its rear when the rear arrives (count 1, side back to 1). From the
					// second card on, each side is inserted alone, under the card ID read before
					// the flip. Trace: front 1 inserts nothing, rear 1 inserts both, front 2
					// inserts the front, rear 2 the rear.
					if (mIsDuplex == true) {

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

						// The language for the next shot follows the new side.
						mDefaultLanguage = (byte) AppPreferenceManager
								.getRecognizeLanguage(Camera.this, false);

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

					if (TIME_PREVIEW_TO_NEXT < 0) {
						restartPreview();
					} else {
						mHandler.sendEmptyMessageDelayed(
								3,
								TIME_PREVIEW_TO_NEXT);
					}

					// When the restart ran at once, the callback time is measured here instead of
					// in message 3.
					if (!mHandler
							.hasMessages(3)) {
						long now = System.currentTimeMillis();
						mJpegCallbackFinishTime = (now - mJpegPictureCallbackTime);
						mJpegPictureCallbackTime = 0;
					}

					// After a failed focus, dock detection starts over from the first focus step.
					if (mIsManually == false) {
						mHintTextView.setText(R.string.Tip_dock_hint_detection);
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

					// Dock mode may detect again at once; skip appears while the rear is awaited.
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

				// Reopens the takePicture gate for the next snap.
				mIsSafeTakePicture = true;
			}
		}
	}// End of JpegPictureCallback

    /**
     * Copy of the frame being checked; each new task replaces it and reads it in the background.
     */
    private byte[] mYUVData;
    /**
     * Set by the periodic task; dock frames are copied only once it is true.
     */
    private boolean mCanDetectQRCode;

    /**
     * Checks one copied preview frame off the main thread; its parameters are the QR and dock
     * flags at start. QR mode decodes with the native QR reader, and dock mode runs
     * ImgStableQR_YUV with 500. The result is handled on the main thread, and a cancelled task
     * only clears the busy flags.
     */
    class QRCodeRecognizeTask extends AsyncTask<Boolean, Void, Integer> {

        private char[] mQRCodeResult = new char[2048];
        private boolean mIsQRCodeMode = false;
        private boolean mIsDockMode = false;

        @Override
        protected Integer doInBackground(Boolean... aParams) {
            int rtn = 0;
            if (isCancelled() == true) {
                return 0;
            }

            mIsQRCodeMode = aParams[0];
            mIsDockMode = aParams[1];
            Log.d("20161103devlog", "mIsQRCodeMode = " + mIsQRCodeMode + " mIsDockMode: " + mIsDockMode);
            // Both native calls read mYUVData with mPreviewSize, so that size must match the
            // frames.
            if (mIsQRCodeMode == true) {
                rtn = JNISDK_QRCODE.deQRCode_Unicode_YUV(mYUVData, mPreviewSize.width, mPreviewSize.height, true, 0, mQRCodeResult);
            } else if (mIsDockMode == true) {
                rtn = JNISDK_ENHANCE.ImgStableQR_YUV(mYUVData, mPreviewSize.width, mPreviewSize.height, 500);
            }
            Log.d("20161103devlog", "mPreviewSize.width = " + mPreviewSize.width);
            Log.d("20161103devlog", "mPreviewSize.height = " + mPreviewSize.height);
            Log.d("20161103devlog", "rtn = " + rtn);
            Log.d("20161103devlog", "mYUVData.length = " + mYUVData.length);
            return rtn;
        }

        @Override
        protected void onPostExecute(Integer aReturnCode) {
            super.onPostExecute(aReturnCode);
            Log.d("ZenveTia", "QRCodeRecognizeTask mIsQRCodeMode = " + mIsQRCodeMode);
            Log.d("ZenveTia", "QRCodeRecognizeTask mIsDockMode = " + mIsDockMode);
            Log.d("ZenveTia", "QRCodeRecognizeTask mCanDetection = " + mCanDetection);
            ParserUtil.PARSER_PARAM parserParam;
            Intent intent;

            if (isCancelled() == true) {
                mIsQRRecog = false;
                mIsRunning = false;
                return;
            }

            if (mIsQRCodeMode == true) {
                // A return of 0 stops the preview and parses the text as a vCard; with no card
                // found, the text goes to ParsingSignature instead. Either way the editor opens
                // and the camera finishes.
                if (aReturnCode == 0) {
                    stopPreview();

                    ArrayList<CardModel> tempCardModelList = null;
                    tempCardModelList = VCard_IO.parserVCard(getApplicationContext(), String.valueOf(mQRCodeResult).trim());

                    if (tempCardModelList != null && tempCardModelList.size() != 0) {
                        CardModelManager.filterEmptyOrDuplicateFields(tempCardModelList.get(0).mNormalizedFields);
                        tempCardModelList.get(0).mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        tempCardModelList.get(0).mRecognizedTime = tempCardModelList.get(0).mCreatedTime;
                        GroupModel tempGroup = new GroupModel();
                        // Group 1 is stored as group 100; other groups are kept.
                        if (MainActivity.mGroupID == 1) {
                            tempGroup.mID = 100;
                        } else {
                            tempGroup.mID = MainActivity.mGroupID;
                        }
                        tempCardModelList.get(0).mGroups.add(tempGroup);

                        ParserUtil.PARSER_PARAM tempFrontParam = new ParserUtil.PARSER_PARAM();

                        tempFrontParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                        tempFrontParam.mCardType = 2;
                        tempFrontParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                        tempFrontParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

                        intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                        intent.putExtra("card_id", tempCardModelList.get(0).mID);
                        intent.putExtra("parser_param_front", tempFrontParam);
                        intent.putExtra("new_mode", 4);
                        // The parsed card goes to the editor through a static field, not the
                        // intent.
                        CardEditorActivity.mCard = tempCardModelList.get(0);

                        startActivity(intent);
                    } else {
                        parserParam = new ParserUtil.PARSER_PARAM();
                        parserParam.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                        parserParam.mCardType = 2;
                        parserParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(Camera.this);
                        parserParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(Camera.this);

                        char[] tmpResult = new char[2048];

                        JNISDK.ParsingSignature(mQRCodeResult, tmpResult);
                        ParserUtil.parseKernelResult(getApplicationContext(), mCardModel, tmpResult, parserParam);
                        parserParam.mResult = tmpResult.clone();

                        intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                        intent.putExtra("new_mode", 2);
                        intent.putExtra("parser_param_front", parserParam);

                        // Nothing parsed: hand over the raw signature text.
                        if (tmpResult[0] == 0) {
                            intent.putExtra("e_signature_string", String.valueOf(mQRCodeResult).trim());
                        }

                        startActivity(intent);
                    }


                    finishCamera(0, true, mCameraResult);
                } else {
                    // Any other return clears the flags so the next frame is tried.
                    mIsRunning = false;
                    mIsQRRecog = false;
                }
            } else if (mIsDockMode == true) {
                Log.i("20161108_Tester12", "QRCodeRecognizeTask aReturnCode=" + aReturnCode);
                Log.i("20161108_Tester12", "QRCodeRecognizeTask mFocusState=" + mFocusState);
                // A result of 3 while focus has failed sets mIsFocusFail, so doAction snaps
                // without refocusing.
                if(aReturnCode == 3 && mFocusState == 4) {
                    mCanDetection = true;
                    mIsFocusFail = true;
                    mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
                }

                Log.i("20161108_Tester12", "QRCodeRecognizeTask mCanDetection=" + mCanDetection);
                if (mCanDetection) {
                    doAction(aReturnCode);
                } else {
                    JNISDK_ENHANCE.ResetCapRAM();
                }

                mIsRunning = false;
                mIsQRRecog = false;
            }

        }
    }

    /**
     * Runs for every frame while switchModeCameraSetting has it set. QR mode copies the frame and
     * starts a task when none is pending. Dock mode, with no dialog up, works one of two ways.
     * After ten failed focus tries on the first pass it dumps one frame to QRCode.jpg. Otherwise,
     * when idle, not auto-snapping and allowed by the periodic task, it copies the frame and, in
     * automatic mode, starts a check.
     */
    private final class PreviewCallback implements android.hardware.Camera.PreviewCallback {

        @Override
        public synchronized void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            Log.i("ZenveTia","onPreviewFrame mIsDock=" + mIsDock);
            Log.i("ZenveTia","onPreviewFrame mIsShowDialog=" + mIsShowDialog);
            Log.i("20161108_Tester", "onPreviewFrame mIsDock=" + mIsDock);
            Log.i("20161108_Tester", "onPreviewFrame mIsQRcode=" + mIsQRcode);
            Log.i("20161108_Tester", "onPreviewFrame mIsShowDialog=" + mIsShowDialog);
            if (mIsQRcode == true) {
                if (mIsRunning == false && mIsQRRecog == false) {
                    mIsQRRecog = true;
                    mYUVData = new byte[data.length];
                    System.arraycopy(data, 0, mYUVData, 0, data.length);
                    new QRCodeRecognizeTask().execute(mIsQRcode, mIsDock);
                }
            } else {
                if (mIsDock == true && mIsShowDialog == false) {
                    Log.i("ZenveTia","onPreviewFrame mIsFirst=" + mIsFirst);
                    Log.i("ZenveTia","onPreviewFrame mNoQRCodeCount=" + mNoQRCodeCount);
                    if (mIsFirst && mNoQRCodeCount >= 10) {

                        // This is the QRCode.jpg that the problem report in CreateWarning1DLG
                        // attaches; clearing mIsFirst makes the dump happen once.
                        if (Build.VERSION.SDK_INT >= 8) {
                            mIsFirst = false;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, mPreviewSize.width, mPreviewSize.height, null);
                            Rect rect = new Rect(0, 0, mPreviewSize.width, mPreviewSize.height);
                            yuvimage.compressToJpeg(rect, 100, baos);
                            FileOutputStream fos = null;
                            try {
                                String filename = FileManager.TEMP_PATH + "QRCode.jpg";
                                fos = new FileOutputStream(filename);
                                fos.write(baos.toByteArray());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }


                    } else {
                        Log.i("ZenveTia","onPreviewFrame mIsRunning=" + mIsRunning);
                        Log.i("ZenveTia","onPreviewFrame mIsQRRecog=" + mIsQRRecog);
                        Log.i("ZenveTia","onPreviewFrame mIsAutoSnap=" + mIsAutoSnap);
                        Log.i("ZenveTia","onPreviewFrame mCanDetectQRCode=" + mCanDetectQRCode);
                        Log.i("ZenveTia","onPreviewFrame mIsManually=" + mIsManually);
                        Log.i("20161108_Tester", "onPreviewFrame mIsRunning=" + mIsRunning);
                        Log.i("20161108_Tester", "onPreviewFrame mIsQRRecog=" + mIsQRRecog);
                        Log.i("20161108_Tester", "onPreviewFrame mIsAutoSnap=" + mIsAutoSnap);
                        Log.i("20161108_Tester", "onPreviewFrame mCanDetectQRCode=" + mCanDetectQRCode);
                        Log.i("20161108_Tester", "onPreviewFrame mIsManually=" + mIsManually);
                        if (mIsRunning == false && mIsQRRecog == false && mIsAutoSnap == false && mCanDetectQRCode == true) {
                            mIsRunning = true;
                            mYUVData = new byte[data.length];
                            System.arraycopy(data, 0, mYUVData, 0, data.length);
                            if (!mIsManually) {
                                new QRCodeRecognizeTask().execute(mIsQRcode, mIsDock);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Numeric messages: 2 runs first-time setup and then camera_mode after 1 s; 3 restarts the
     * preview after a dock shot and records the JPEG callback time; 4 is the keep-screen-on
     * timeout; 5 applies deferred parameters.
     */
    @SuppressLint("HandlerLeak")
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    initializeFirstTime();

                    // Post the camera mode message after a short delay.
                    Message cameraModeMsg = new Message();
                    cameraModeMsg.what = R.id.camera_mode;
                    mCameraHandler.sendMessageDelayed(cameraModeMsg, 1000);
                    break;
                }

                case 3: {
                    restartPreview();

                    // Zero means the JPEG callback has already recorded the time.
                    if (mJpegPictureCallbackTime != 0) {
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                        mJpegPictureCallbackTime = 0;
                    }
                    break;

                }

                case 4: {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                case 5: {
                    setCameraParametersWhenIdle(0);
                    break;
                }
            }
        }
    }
}
