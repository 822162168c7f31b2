package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogCollector;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/****************************************************************************
 *
 * Purpose: BCR SDK Camera Activity
 *
 *****************************************************************************/

public class Camera extends NoSearchActivity implements
        View.OnClickListener, ShutterButton.OnShutterButtonListener,
        SurfaceHolder.Callback, SensorEventListener {

    public static SurfaceView mSurfaceView;

    public static Handler mCameraHandler;
    /**
     * Static, so the side survives across Camera instances. 1 is the front and 2 the rear, as used
     * by the checks in doAction.
     */
    private static int mCardSide = 1; //For the front/rear of a card.

    private android.hardware.Camera mCameraDevice;
    private android.hardware.Camera.Size mPreviewSize;
    private ComboPreferences mPreferences;
    private ImageCapture mImageCapture;
    private int mFocusState;

    private String mFocusMode;

    private TextView mHintTextView;

    private ArrayList<Byte> mCardLanguageOrder;
    private SideRectangle mSideRectangle;

    private Button mSkipBtn;

    private ViewPager mViewPager;
    private int mTakePictureCount;
    private boolean mIsDuplex;
    public static boolean mIsQRcode = false;
    public static boolean mIsDock = false;
    private boolean mIsRunning;
    private boolean mCanDetection;
    private boolean mIsManually;
    private boolean mHasRecogText;
    private boolean mIsFirst;
    private boolean mIsCanTakeCardImage;
    private boolean mIsAutoSnap;
    private boolean mIsFocusFail;

    /* QR Code*/
    private boolean mIsQRRecog;
    private int mNoQRCodeCount;
    private Point mFirstFocusPoint;

    private ArrayList<Integer> mImageRotateAngle;

    private ArrayList<Integer> mDockImageProcessOrder;
    private CardModel mCardModel;
    private int mTripleImageCount;

    public static boolean mIsShowDialog = false;

    private CameraResult mCameraResult;

    private Handler mPeriodicEventHandler;
    private Runnable doPeriodicTask;


    private void addIdleHandler() {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                // Called on the OS version X compatible scanned folder
                ImageManager.ensureOSXCompatibleFolder();
                // Returning false removes this idle handler, so the folder check runs once, the
                // first time the queue goes idle.
                return false;
            }
        });
    }

    private void initializeSecondTime() {
        initializeFocusTone();
        keepMediaProviderInstance();
    }


    private void doAction(int aReturnCode) {
        // For -1000, CreateCaptram is called before the common handling below runs.
        if (aReturnCode == -1000) {
            JNISDK_ENHANCE.CreateCaptram();
        }

        Log.d("CardCamera", "doAction aReturnCode = " + aReturnCode);

        Log.d("CardCamera", "doAction mFocusState = " + mFocusState);

        mSkipBtn.setVisibility(View.GONE);

        // The skip button is only offered for the rear side of a duplex card in dock mode. It is
        // hidden for every other return code and state.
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

            // After an earlier focus failure the snap is taken at once without autofocus, and auto
            // snap is turned off for it.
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
            // After 10 refocus attempts without a QR code, only the first pass shows the warning
            // dialog. Detection also stops, so the dialog is not raised again for later frames.
            if (mNoQRCodeCount >= 10) {
                if (mIsFirst) {
                    CreateWarning1DLG();
                    mCanDetection = false;
                }
            } else {
                // A refocus is only requested, and counted, when mFocusState is not 1. So frames
                // arriving while in that state do not use up the 10 attempts.
                if (mFocusState != 1) {
                    focusOnDefault(mFirstFocusPoint.x, mFirstFocusPoint.y, mIsFirst);
                    mNoQRCodeCount++;
                }
            }
        } else if (aReturnCode == 3) {
            if (mIsFirst) {
                int y = JNISDK_ENHANCE.getQRPosy();
                if (y > 0) {
                    // Map the QR code position from preview to surface coordinates
                    float scale = (float) mSurfaceView.getHeight() / mPreviewSize.width;
                    mFirstFocusPoint.y = (int) (y * scale);
                    // The mapped point is persisted so later sessions can focus there. It is only
                    // written while mIsFirst is true, which is cleared just below.
                    mPreferences.edit().putInt("pref_camera_focus_position_key", mFirstFocusPoint.y).commit();
                }
            }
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
        // Cleared for every return code, including unknown ones.
        mIsRunning = false;
    }

    public void focusOnDefault(float aX, float aY, boolean aIsFirst) {

        if (mCameraDevice != null) {
            android.hardware.Camera.Parameters parameters = mCameraDevice.getParameters();

            if (parameters != null && parameters.getMaxNumFocusAreas() > 0) {
                // getMaxNumFocusAreas() may return 0 even the API is supported
                // (If Auto-Focus is not supported.)

                // The rect is in the range of [-1000, 1000]
                Rect focusRect = calculateTapArea(aX, aY, 1f);

                List<android.hardware.Camera.Area> focusAreas = new ArrayList<android.hardware.Camera.Area>();
                // 1000 is the highest weight a Camera.Area accepts. It is the only area in the
                // list.
                android.hardware.Camera.Area area = new android.hardware.Camera.Area(focusRect, 1000);
                focusAreas.add(area);

                parameters.setFocusAreas(focusAreas);
            }

            // The first pass always forces auto focus and stores it. Later passes reuse the stored
            // mode only when macro is supported, with macro as the default.
            if (aIsFirst) {
                mFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
                mPreferences.edit().putString("pref_camera_focusmode_key", mFocusMode).commit();
                parameters.setFocusMode(mFocusMode);
            } else {
                // IF this device support macro mode
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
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

            // setParameters throws RuntimeException when the driver rejects a value. The error is
            // only printed, so focusing goes on with whatever the camera keeps.
            try {
                mCameraDevice.setParameters(parameters);
            } catch (java.lang.RuntimeException e) {
                e.printStackTrace();
            }

        }
    }


    private Rect calculateTapArea(float aX, float aY, float aCoefficient) {
        // The focus area size, scaled by aCoefficient.

        RectF rect = null;
        final int FOCUS_AREA_SIZE_IN_DP_LOW = 400;
        // With aCoefficient 1 the area is 400 units wide on the [-1000, 1000] focus grid. A
        // coefficient above 2.5 makes the size exceed 1000, and then the clamp bounds below cross.
        int focusAreaSize = Float.valueOf(FOCUS_AREA_SIZE_IN_DP_LOW * aCoefficient).intValue();

        // With no laid-out surface there is nothing to map against, so a fixed 200 by 200 area is
        // used.
        if (mSurfaceView == null || mSurfaceView.getHeight() == 0 || mSurfaceView.getWidth() == 0) {
            rect = new RectF(0, -100, 200, 100);
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        } else if (getCorrectCameraOrientation() == 270) {
            float x = aY;
            float y = (mSurfaceView.getWidth() - aX);
            // This undoes the subtraction above, so y ends up equal to aX.
            y = mSurfaceView.getWidth() - y;
            if (y < 0) {
                y = 0;
            }
            int xPer = (int) (2000 * x / mSurfaceView.getHeight() - 1000);
            int YPer = (int) (2000 * y / mSurfaceView.getWidth() - 1000);

            // In this branch the x range is clamped before negation, so left lies in [-600, 0] and
            // right in [-200, 400] with the default size 400. With the surface at 1080 wide and
            // 1920 high and aY = 1920, xPer is 1000, clamp gives 600, and left becomes -600 with
            // right -200.
            int left = clamp(xPer - focusAreaSize / 2, 0, 1000 - focusAreaSize) * -1;
            int top = clamp(YPer - focusAreaSize / 2, focusAreaSize - 1000, 0);

            int right = left + focusAreaSize;
            int bottom = top + focusAreaSize;

            rect = new RectF(left, top, right, bottom);
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));

        } else {

            float x = aY;
            float y = (mSurfaceView.getWidth() - aX);
            // Mapping, with aY along the surface height and the mirrored aX along the width, both
            // to [-1000, 1000]. With a 1080 by 1920 surface and a tap at (540, 960), xPer and YPer
            // are both 0. That gives left = clamp(-200, 0, 600) = 0 and top = clamp(-200, -600, 0)
            // = -200, so the rect is (0, -200, 400, 200).
            int xPer = (int) (2000 * x / mSurfaceView.getHeight() - 1000);
            int YPer = (int) (2000 * y / mSurfaceView.getWidth() - 1000);

            // left stays in [0, 1000 - size] and top in [size - 1000, 0]. This keeps right at most
            // 1000 and bottom at most size.
            int left = clamp(xPer - focusAreaSize / 2, 0, 1000 - focusAreaSize);
            int top = clamp(YPer - focusAreaSize / 2, focusAreaSize - 1000, 0);
            int right = left + focusAreaSize;
            int bottom = top + focusAreaSize;

            rect = new RectF(left, top, right, bottom);
            return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        }


    }

    /**
     * The max test runs first. So when min exceeds max, values above max return max and values
     * below min return min.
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

    private void CreateWarning1DLG() {
        // The dialog cannot be cancelled, so the user must choose manual mode or sending a problem
        // report.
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
                                // The logs are collected off the UI thread while a progress dialog
                                // blocks input. The mail is then built in onPostExecute on the UI
                                // thread.
                                new AsyncTask<Void, Void, Boolean>() {
                                    private ProgressDialog mProgressDialog;
                                    private LogCollector mLogCollector;

                                    {
                                        mLogCollector = new LogCollector(Camera.this);
                                    }


                                    @Override
                                    protected Boolean doInBackground(Void... params) {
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
                                        // The file name is the timestamp with spaces turned into
                                        // underscores and colons and dashes removed. This keeps it
                                        // usable as a file name.
                                        String strExtraStorage = currentDateTimeString;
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
                                        // If the log file cannot be sent, a plain mail with the
                                        // same subject and body is offered through a chooser, with
                                        // no attachment.
                                        if (!ret) {
                                            String emailaddr = "mailto:" + getResources().getString(
                                                    R.string.Com_app_feedback_email_address);
                                            Intent data = new Intent(Intent.ACTION_SENDTO, Uri.parse(emailaddr));
                                            data.putExtra(Intent.EXTRA_SUBJECT, subject);
                                            data.putExtra(Intent.EXTRA_TEXT, body);
                                            startActivity(Intent
                                                    .createChooser(data, null));

                                        }
                                        // Dock mode clears both static dock and QR flags before
                                        // finishing. Otherwise, exactly one taken picture goes
                                        // through saveHasTokenPic, and more than one finishes with
                                        // the result. With no pictures the camera finishes with 2
                                        // and no result.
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

    private void showPhoneKitDLG() {
        // mIsShowDialog stays true while this dialog is up, and every button clears it.
        mIsShowDialog = true;
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.Tip_PhoneKit_Warning_Dialog_Message)
                .setNeutralButton(R.string.Com_Button_purchased,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss(); // Close the dialog
                                // Only records the purchase; the camera mode is left unchanged.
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
                                // Leaving for the promotion screen first switches to mode 1, stops
                                // QR recognition and persists the mode. It then notifies the
                                // camera handler, the same as the close button.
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
                                // Closing switches to mode 1, stops QR recognition, persists the
                                // mode and notifies the handler, without opening the promotion
                                // screen.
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

    @SuppressLint("SimpleDateFormat")
    private String createName(long aDateTaken) {
        // The pattern comes from a string resource, so the name format can differ between resource
        // locales.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.image_file_name_format));
        return dateFormat.format(new Date(aDateTaken));
    }

    @Override
    protected void onSaveInstanceState(Bundle aOutState) {
        super.onSaveInstanceState(aOutState);
        aOutState.putInt("mTakePictureCount", mTakePictureCount);
        // mCardModel must already be set, because its mID is read unconditionally here.
        aOutState.putString("mCardModel.mID", mCardModel.mID);
    }
}
