package com.zenvetia.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.qrcode.JNISDK_QRCODE;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {
    public static boolean mIsQRcode = false;

    public static boolean mIsDock = false;
    private boolean mIsManually;

    private boolean mIsQRRecog;
    private boolean mIsRunning;

    private byte[] mYUVData;
    private int mNoQRCodeCount;
    private boolean mIsFirst;

    public static Handler mCameraHandler;

    private CardModel mCardModel;

    public static boolean mIsShowDialog = false;
    private CameraResult mCameraResult;
    public long mJpegCallbackFinishTime;
    private int mFocusState;
    private boolean mCanDetection;
    private boolean mIsFocusFail;
    private boolean mIsAutoSnap;
    private boolean mCanDetectQRCode;
    private Handler mPeriodicEventHandler;
    private android.hardware.Camera.Size mPreviewSize;
    private long mJpegPictureCallbackTime;

    private Runnable doPeriodicTask;

    /**
     * Runs QR decoding (QR mode) or the dock stability check (dock mode) on a copied preview frame
     * off the UI thread. The result is handled on the UI thread.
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
            if (mIsQRCodeMode == true) {
                // In QR mode a return code of 0 means a code was decoded. onPostExecute relies on
                // this.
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

            // Clear both flags on cancel, otherwise no later frame could start a new task.
            if (isCancelled() == true) {
                mIsQRRecog = false;
                mIsRunning = false;
                return;
            }

            if (mIsQRCodeMode == true) {
                if (aReturnCode == 0) {
                    // Stop the preview first so no further frames start tasks while the editor
                    // opens.
                    stopPreview();

                    ArrayList<CardModel> tempCardModelList = null;
                    tempCardModelList = VCard_IO.parserVCard(getApplicationContext(), String.valueOf(mQRCodeResult).trim());

                    // Text that does not parse as a vCard is handed to the signature parser
                    // instead.
                    if (tempCardModelList != null && tempCardModelList.size() != 0) {
                        CardModelManager.filterEmptyOrDuplicateFields(tempCardModelList.get(0).mNormalizedFields);
                        tempCardModelList.get(0).mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        tempCardModelList.get(0).mRecognizedTime = tempCardModelList.get(0).mCreatedTime;
                        GroupModel tempGroup = new GroupModel();
                        // A current group ID of 1 is stored as group 100. Any other ID is used as
                        // is.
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
                        // The card object is passed through a static field. The intent carries
                        // only its ID.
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
                        // Clone so the parser parameters keep their own copy of the result.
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
                    // No QR code in this frame: clear the flags so the next frame is tried.
                    mIsRunning = false;
                    mIsQRRecog = false;
                }
            } else if (mIsDockMode == true) {
                Log.i("20161108_Tester12", "QRCodeRecognizeTask aReturnCode=" + aReturnCode);
                Log.i("20161108_Tester12", "QRCodeRecognizeTask mFocusState=" + mFocusState);
                // Return code 3 while the focus state is 4 forces detection on and stops the
                // periodic task.
                if(aReturnCode == 3 && mFocusState == 4) {
                    mCanDetection = true;
                    mIsFocusFail = true;
                    mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
                }

                Log.i("20161108_Tester12", "QRCodeRecognizeTask mCanDetection=" + mCanDetection);
                if (mCanDetection) {
                    doAction(aReturnCode);
                } else {
                    // Frames that do not trigger an action reset the enhance engine's capture
                    // memory.
                    JNISDK_ENHANCE.ResetCapRAM();
                }

                // Dock mode always releases the gate, whatever the return code was.
                mIsRunning = false;
                mIsQRRecog = false;
            }

        }
    }

    /**
     * Feeds preview frames to recognition according to the static mode flags.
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
                // Only one recognition task runs at a time. Frames that arrive while a task is
                // pending are dropped, and the task clears these flags when it finishes.
                if (mIsRunning == false && mIsQRRecog == false) {
                    mIsQRRecog = true;
                    // The task gets its own copy of this frame's bytes, so later frames cannot
                    // change what it decodes.
                    mYUVData = new byte[data.length];
                    System.arraycopy(data, 0, mYUVData, 0, data.length);
                    // Argument order matters: doInBackground reads the QR flag at index 0 and the
                    // dock flag at index 1.
                    new QRCodeRecognizeTask().execute(mIsQRcode, mIsDock);
                }
            } else {
                if (mIsDock == true && mIsShowDialog == false) {
                    Log.i("ZenveTia","onPreviewFrame mIsFirst=" + mIsFirst);
                    Log.i("ZenveTia","onPreviewFrame mNoQRCodeCount=" + mNoQRCodeCount);
                    // Once mNoQRCodeCount reaches 10, the current frame is saved as a JPEG.
                    // mIsFirst is cleared, so this happens only once.
                    if (mIsFirst && mNoQRCodeCount >= 10) {

                        // YuvImage exists only from API level 8.
                        if (Build.VERSION.SDK_INT >= 8) {
                            mIsFirst = false;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The frame is treated as NV21 with the current preview dimensions, so
                            // the preview size must match the frame.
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
                                // Closed in finally so the file handle is released even when the
                                // write fails.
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
                        // Dock frames go to the task only when no task is pending, auto-snap is
                        // off and QR detection is enabled. In manual mode the frame is copied but
                        // no task is started.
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
                    // The camera mode message is posted 1000 ms after first-time setup.
                    mCameraHandler.sendMessageDelayed(cameraModeMsg, 1000);
                    break;
                }

                case 3: {
                    restartPreview();

                    // A value of 0 means no JPEG callback is waiting to be timed. For example, a
                    // callback at 1000 ms and a restart at 1350 ms give 350 ms. The time is reset
                    // so each callback is counted once.
                    if (mJpegPictureCallbackTime != 0) {
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - mJpegPictureCallbackTime;
                        mJpegPictureCallbackTime = 0;
                    }
                    break;

                }

                case 4: {
                    // Lets the screen turn off again.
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
