/*
 * Shows a captured card photo, optionally image-processes it first, and lets the user rotate, pan
 * and pinch-zoom it before choosing what happens next. onCreate reads the camera extras, builds
 * the static handler, wires the buttons in init, and then either posts image_processing_finish
 * directly or starts an ImageEditTask that is given the same handler. The handler displays the
 * image on that first pass. Once a button has gone through checkRotate, mIsFinish is set and the
 * handler instead records a batch entry, runs RecognizeCardTask, or returns. Every exit goes
 * through setResult(RESULT_OK) with a JUDGE_CODE_ID extra.
 */
package com.zenvetia.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.imageprocess.ZoomLayout;

import java.io.File;

public class ImagePreview extends Activity {
    private FrameLayout mFrameLayoutCardImage;
    private ProgressDialog mImageProcessDialog;
    private ProgressDialog mLoadingDialog = null;
    private ActionBar mActionBar;
    private LinearLayout mLinearLayoutRotate;
    private LinearLayout mRotateLeft, mRotateRight;
    private LinearLayout mLinearLayoutReTake, mLinearLayoutNext, mLinearLayoutBackSide;
    private RelativeLayout mRelativeLayoutDone;
    
    /**
     * Accumulated rotation in degrees, kept in 0, 90, 180 or 270 by the modulo in the rotate
     * buttons; it is written into the JPEG by checkRotate and returned as ROTATE_ANGLE.
     */
    private int mIsRotate = 0;
    private boolean mIsBackSide = false;
    /**
     * False while the first processing pass runs, so the handler only displays the image;
     * checkRotate sets it true so the next finish message ends the screen.
     */
    private boolean mIsFinish;
    private boolean mIsIntent = false;
    /**
     * Which button started finishing: 5 Next, 1 Back Side, 6 Done; RecognizeCardTask resets it to
     * 0 on success, so its onPostExecute returns 0 instead of 6.
     */
    private int mIsWhichFinish;
    /**
     * Value of the COUNT extra; a nonzero value is shown as a badge, and a value above 1 makes
     * Done queue a batch entry instead of recognizing at once.
     */
    private int mCount = 0;
    private boolean mIsStraightCard = false;
    private String mStorePath;
    /**
     * Replaced by the CARD_ID extra whenever extras are present; the generated ID only survives
     * when the activity starts without extras, which ends in error(3).
     */
    private String mCardID = CardModelManager.createUniqueID(10);
    private ZoomLayout mZoomLayout;
    /**
     * Set to 1 by the left-rotate button and 2 by the right-rotate button.
     */
    public static int mIsTurnImage ;
    private int mZoomLayoutHeight, mZoomLayoutWidth;

    private TextView mCountTV;

    private Matrix mInverse = new Matrix();

    /**
     * Both defaults are overwritten in onCreate from the recognize-language preference, with false
     * selecting the front value and true the rear value.
     */
    private Byte mFrontLanguage = (byte) 3;
    private Byte mRearLanguage = (byte) 3;

    /**
     * Zero acts as "no previous position" in zoomAndDragMove, so the first move after a position
     * of x = 0 produces no pan.
     */
    private int mLastXTouchPos, mLastYTouchPos; // Save last X,Y positions
    private float mOldDist;
    private PointF mMidStart = new PointF();
    private Point mPrevTouch = new Point();
    private PointF mTouchStart = new PointF();
    private long mLastTouchTime = -1;
    /**
     * 1 = one-finger drag (set on ACTION_DOWN), 2 = pinch (set on a second finger when the fingers
     * are more than 10 px apart), 0 = nothing after a finger lifts.
     */
    private int mTouchMode;
    private int nNumberPoints;
    private float[] mTempXY = new float[2];
    private PointF mXYPoint = new PointF();
    private ImageEditTask.IPType mIPType;

    /**
     * Created in onCreate on the main thread; checkRotate and the processing path both post to it.
     */
    public static Handler mImagePreviewHandler = null;
    /**
     * 0 skips processing; 1, 2 and 3 select the CLIP, LIGHT and LIGHT_AND_CLIP edit types in
     * onCreate.
     */
    private int mImageProcessSetting;
    private PhotoView mPtv;

    private String mCardName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);

        // Without extras nothing is set up and the screen ends through error(3).
        Bundle aFromCamera = getIntent().getExtras();
        if (aFromCamera != null) {
            mStorePath = aFromCamera.getString("STORE_PATH");
            mCardID = aFromCamera.getString("CARD_ID");
            mCardName = aFromCamera.getString("IMAGE_NAME");
            mIsBackSide = aFromCamera.getBoolean("BACKSIDE");
            mIsIntent = aFromCamera.getBoolean("INTENT");
            mFrontLanguage = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(this, false);
            mRearLanguage = (byte) AppPreferenceManager.getInstance().getRecognizeLanguage(this, true);
            mImageProcessSetting = aFromCamera.getInt("IMAGE_PROCESS_SETTING");
            mCount = aFromCamera.getInt("COUNT");
            
            // The image named by IMAGE_NAME must exist on disk; otherwise the activity returns
            // code 3 before the dialogs or handler are built.
            File checkFile = new File(mCardName);
            if (checkFile == null) {
                error(3);
                return;
            } else if (!checkFile.exists()) {
                error(3);
                return;
            }

            // Not cancelable, so the user cannot dismiss it while the image is still being
            // processed.
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
                mLoadingDialog.setCancelable(false);
            }

            // The handler is bound to the main thread's looper, so a message posted during
            // onCreate is only handled after onCreate returns. By then init has found
            // mFrameLayoutCardImage.
            mImagePreviewHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == R.id.copy_load_pages) {
                        // Displays the image at mStorePath, replaces whatever the frame held, and
                        // only then installs the zoom and drag listener.
                        mPtv = new PhotoView(ImagePreview.this, mStorePath);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        if (mPtv == null) {
                            error(3);
                            return;
                        }
                        mPtv.setLayoutParams(params);
                        mFrameLayoutCardImage.removeAllViews();
                        mFrameLayoutCardImage.addView(mPtv);
                        setZoomLayoutOnTouch();
                    } else if (msg.what == R.id.image_processing_finish) {
                        // Both dialogs are closed first: the loading one from onCreate and the
                        // wait spinner that checkRotate shows.
                        mLoadingDialog.dismiss();
                        if(mImageProcessDialog != null){
                        	mImageProcessDialog.dismiss();
                        }

                        // Done: with more than one capture, the card is queued. For example,
                        // mCount = 3 with a back side gives a batch entry with two ModelInfo
                        // records, sides 0 and 1. Otherwise it is recognized right away.
                        if (mIsWhichFinish == 6) {

                            if (mCount > 1) {
                                BatchModel newBatchModel = new BatchModel();
                                newBatchModel.mCardID = mCardID;
                                newBatchModel.mGroupID = MainActivity.mGroupID;
                                newBatchModel.mStatus = 0;
                                newBatchModel.mImageSource = 0;
                                newBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(ImagePreview.this);

                                ModelInfo frontInfo = new ModelInfo();
                                frontInfo.mAngle = 0;
                                frontInfo.mZoomSize = 1;
                                frontInfo.mImageProcessType = mImageProcessSetting;
                                frontInfo.mCardSide = 0;
                                frontInfo.mRecogLang = mFrontLanguage;
                                newBatchModel.mInfos.add(frontInfo);

                                if (mIsBackSide) {
                                    ModelInfo rearInfo = new ModelInfo();
                                    rearInfo.mAngle = 0;
                                    rearInfo.mZoomSize = 1;
                                    rearInfo.mImageProcessType = mImageProcessSetting;
                                    rearInfo.mCardSide = 1;
                                    rearInfo.mRecogLang = mRearLanguage;

                                    newBatchModel.mInfos.add(rearInfo);
                                }

                                // The batch row is inserted before the result is set and the
                                // update broadcast is sent, so receivers of batch_recognize see
                                // the new entry.
                                DBManager.mBatch.insertBatchCard(newBatchModel);

                                if (mIsStraightCard) {
                                    mIsRotate = 90;
                                }

                                // Returns code 0 rather than 6, with FINISH_CAMERA true.
                                finishPreview(0, mIsRotate, true);

                                Intent intent = new Intent();
                                intent.setAction("com.zenvetia.update");
                                intent.putExtra("batch_recognize", true);
                                sendBroadcast(intent);

                            } else {
                                // One language byte per side is passed, so RecognizeCardTask
                                // processes only the front image when there is no back side and
                                // both images otherwise.
                                if (!mIsBackSide) {
                                    new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new Byte[] { mFrontLanguage });
                                } else {
                                    new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new Byte[] { mFrontLanguage, mRearLanguage });
                                }
                            }
                        } else {
                            // Next always queues a batch entry, whatever mCount is; Back Side (1)
                            // does not record anything here.
                            if (mIsWhichFinish == 5) {

                                BatchModel newBatchModel = new BatchModel();
                                newBatchModel.mCardID = mCardID;
                                newBatchModel.mGroupID = MainActivity.mGroupID;
                                newBatchModel.mStatus = 0;
                                newBatchModel.mImageSource = 0;
                                newBatchModel.mTransLang = AppPreferenceManager.getInstance().getExportLang(ImagePreview.this);

                                ModelInfo frontInfo = new ModelInfo();
                                frontInfo.mAngle = 0;
                                frontInfo.mZoomSize = 1;
                                frontInfo.mImageProcessType = mImageProcessSetting;
                                frontInfo.mCardSide = 0;
                                frontInfo.mRecogLang = mFrontLanguage;
                                newBatchModel.mInfos.add(frontInfo);

                                if (mIsBackSide) {
                                    ModelInfo rearInfo = new ModelInfo();
                                    rearInfo.mAngle = 0;
                                    rearInfo.mZoomSize = 1;
                                    rearInfo.mImageProcessType = mImageProcessSetting;
                                    rearInfo.mCardSide = 1;
                                    rearInfo.mRecogLang = mRearLanguage;

                                    newBatchModel.mInfos.add(rearInfo);
                                }

                                DBManager.mBatch.insertBatchCard(newBatchModel);
                            }

                            // True only after checkRotate; the first pass falls through to display
                            // the processed image at mCardName.
                            if (mIsFinish) {
                                if (mIsStraightCard) {
                                    mIsRotate = 90;
                                }

                                // Returns the button code (1 or 5) with FINISH_CAMERA false.
                                finishPreview(mIsWhichFinish, mIsRotate, false);
                            } else {
                                mPtv = new PhotoView(ImagePreview.this, mCardName);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                                if (mPtv == null) {
                                    error(3);
                                    return;
                                }
                                mPtv.setLayoutParams(params);
                                mFrameLayoutCardImage.removeAllViews();
                                mFrameLayoutCardImage.addView(mPtv);
                                setZoomLayoutOnTouch();
                            }
                        }
                    } else if (msg.what == R.id.image_processing_fail) {
                        mLoadingDialog.dismiss();
                        error(3);
                    } else if (msg.what == R.id.no_file_path) {
                        mLoadingDialog.dismiss();
                        error(3);
                    }

                    super.handleMessage(msg);
                }
            };

            // init must run before setActionBar and before any handler message, because both use
            // views it looks up.
            init();

            setActionBar();
            mLoadingDialog.show();
            
            // aIsClip is true only for setting 1 and aIsLight only for setting 3; setting 2 leaves
            // both false.
            boolean aIsLight = false;
            boolean aIsClip = false;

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
                aIsLight = true;
                break;
            }

            // With no processing requested, the finish message is posted directly and the handler
            // shows the original image unchanged.
            if (mImageProcessSetting == 0) {
                Message msg = new Message();
                msg.what = R.id.image_processing_finish;
                mImagePreviewHandler.sendMessage(msg);
            } else {
                // For every nonzero setting, HoughTrans_Color fills eight ints that are copied
                // into the float array given to ImageEditTask; if the JPEG cannot be read, they
                // stay zero.
                float aRect[] = new float[8];
                int aCoreRect[] = new int[8];

                if (aIsClip) {
                    byte[] picByte = ImageProcessingLib.getJpegBuffer(mCardName);
                    if (picByte != null) {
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
                } else {
                    byte[] picByte = ImageProcessingLib.getJpegBuffer(mCardName);
                    if (picByte != null) {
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

                // The edit task receives the handler, so its outcome arrives as one of the message
                // ids handled above.
                PhotoInfo mPhotoInfo = new PhotoInfo(mCardName);
                ImageEditTask mImageEditTask = new ImageEditTask(mIPType, mPhotoInfo, aRect, mImagePreviewHandler, mCardName, aIsLight);
                mImageEditTask.execute();
            }
        } else {
            error(3);
        }
    }

    private void setActionBar() {
        mActionBar = getActionBar();

        mLinearLayoutRotate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_preview_action_bar, null);
        mRotateLeft = (LinearLayout) mLinearLayoutRotate.findViewById(R.id.imageView_left);
        mRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 270 modulo 360 turns the angle back by 90 degrees: 0 becomes 270, and 90
                // becomes 0.
                mIsRotate = (mIsRotate + 270) % 360;
                mIsTurnImage = 1;
                float[] temprectF = new float[8];
                mInverse.reset();
                mPtv.getImageViewMatrix().invert(mInverse);
                mInverse.mapPoints(temprectF);

                mPtv.leftRotate();
            }
        });

        mRotateRight = (LinearLayout) mLinearLayoutRotate.findViewById(R.id.imageView_right);
        mRotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding 90 modulo 360 turns it forward: 270 wraps to 0.
                mIsRotate = (mIsRotate + 90) % 360;
                mIsTurnImage = 2;
                float[] tempRectF = new float[8];
                mInverse.reset();
                mPtv.getImageViewMatrix().invert(mInverse);
                mInverse.mapPoints(tempRectF);

                mPtv.rightRotate();
            }
        });

        // The inflated rotate bar replaces the title and home icon and fills the whole action bar.
        if (mActionBar != null) {
            // 幫ActionBar指定客製化的View
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mLinearLayoutRotate, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));

            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);

        }

    }

    private void init() {
        // Spinner shown by checkRotate while the rotation is written and the result is handled.
        mImageProcessDialog = new ProgressDialog(ImagePreview.this);
        mImageProcessDialog.setMessage(getString(R.string.Tip_PleaseWait));
        mImageProcessDialog.setCancelable(false);
        mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        mFrameLayoutCardImage = (FrameLayout) findViewById(R.id.FrameLayout_card_image);
        mZoomLayout = (ZoomLayout) findViewById(R.id.cut_zoom_layout);
        mZoomLayout.setWillNotDraw(false);


        mLinearLayoutNext = (LinearLayout) findViewById(R.id.linearLayout_next);
        mLinearLayoutReTake = (LinearLayout) findViewById(R.id.linearLayout_re_take);
        mLinearLayoutBackSide = (LinearLayout) findViewById(R.id.linearLayout_backside);
        mRelativeLayoutDone = (RelativeLayout) findViewById(R.id.framelayout_done);
        mCountTV = (TextView) findViewById(R.id.textview_single_pic_count);

        // A count of 0 hides the badge but keeps its space, because it uses INVISIBLE rather than
        // GONE.
        if (mCount != 0) {
            mCountTV.setVisibility(View.VISIBLE);
            mCountTV.setText(String.valueOf(mCount));
        } else {
            mCountTV.setVisibility(View.INVISIBLE);
        }

        // When the back side is already being captured, the Back Side button is disabled and
        // hidden.
        if (mIsBackSide) {
            mLinearLayoutBackSide.setEnabled(false);
            mLinearLayoutBackSide.setClickable(false);
            mLinearLayoutBackSide.setBackgroundColor(Color.GRAY);
            mLinearLayoutBackSide.setVisibility(View.GONE);
        } else {
            mLinearLayoutBackSide.setVisibility(View.VISIBLE);
        }

        // Next, Back Side and Done go through checkRotate so the rotation is saved first; Retake
        // returns code 4 at once and leaves the file unrotated.
        mLinearLayoutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRotate(5);
            }
        });

        mLinearLayoutReTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finishPreview(4, mIsRotate, false);

            }
        });

        mLinearLayoutBackSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRotate(1);
            }
        });

        mRelativeLayoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkRotate(6);
            }
        });

        // When started for an external intent, only Retake and Done stay available.
        if(mIsIntent){
            mLinearLayoutNext.setVisibility(View.GONE);
            mLinearLayoutBackSide.setVisibility(View.GONE);
        }
    }

    /**
     * aIsWhichFinish is 5 for Next, 1 for Back Side and 6 for Done; Retake and the Back key bypass
     * this and finish directly with 4.
     */
    private void checkRotate(int aIsWhichFinish) {
    	// mIsFinish and mIsWhichFinish are set before the message is posted, so the handler's
    	// finish branch sees the chosen button.
    	if(mImageProcessDialog != null){
    		mImageProcessDialog.show();
    	}
    	
    	mIsFinish = true;
        mIsWhichFinish = aIsWhichFinish;

        // Write the rotation into the JPEG file itself
        if (mIsRotate > 0) {
            // The source and destination paths are the same, so the file at mCardName is rotated
            // in place; an angle of 0 skips the native call.
            JNISDK.JpegFileRotation(mCardName.getBytes(), mIsRotate, mCardName.getBytes());
        }

        Message msg = new Message();
        msg.what = R.id.image_processing_finish;
        mImagePreviewHandler.sendMessage(msg);
    }

    private void error(int aErrorCode) {
        Bundle myBundle = new Bundle();
        Intent myI = new Intent();

        // Only JUDGE_CODE_ID is set; ROTATE_ANGLE and FINISH_CAMERA are absent from error results.
        myBundle.putInt("JUDGE_CODE_ID", aErrorCode);
        myI.putExtras(myBundle);
        // Errors also return RESULT_OK, so the caller must tell errors from normal exits by
        // JUDGE_CODE_ID.
        setResult(RESULT_OK, myI);
        finish();
    }

    private void zoomAndDragUP(int aUp) {
        switch (aUp) {
        // A last-finger lift clears the pointer count and lets the parent intercept touches again;
        // a second-finger lift sets mode 0, so moves are ignored until the next ACTION_DOWN.
        case MotionEvent.ACTION_UP:
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
            nNumberPoints = 0;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            mTouchMode = 0;
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
    }

    private void setZoomLayoutOnTouch() {
        mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking drops the pointer index bits, so secondary-finger events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                int getEvent = event.getAction() & MotionEvent.ACTION_MASK;
                switch (getEvent) {
                case MotionEvent.ACTION_MOVE: // move
                    zoomAndDragMove(event);
                    break;
                case MotionEvent.ACTION_DOWN: // first finger down only
                    nNumberPoints = 1;
                    zoomAndDragDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // point 2 down
                    mOldDist = getSpacing(event); // calculates the distance between two points where user touched
                    getMidPoint(mMidStart, event);
                    // Fingers closer than 10 px do not enter pinch mode, and moves keep the
                    // previous mode.
                    if (mOldDist > 10f) // min distance between two points where user tocuhed
                        mTouchMode = 2;
                    break;
                case MotionEvent.ACTION_UP: // first finger lifted
                    zoomAndDragUP(MotionEvent.ACTION_UP);
                    break;
                case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                    zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
                    break;
                }
                // The layout is redrawn after every event, and returning true consumes all
                // touches.
                mZoomLayout.invalidate();
                return true; // indicate event was handled
            }
        });
    }

    private void zoomAndDragMove(MotionEvent aEvent) {
        int x = (int) aEvent.getX();
        int y = (int) aEvent.getY();

        int deltaX, deltaY;
        if (nNumberPoints == 2) {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // One-finger drag pans by the change since the last event. The pan applies only when the
        // image matrix maps the layout rectangle larger than the layout, i.e. when zoomed in. For
        // example, a 1000x600 layout at scale 2 maps to 2000x1200 and pans, but at scale 1 it
        // stays put.
        if (mTouchMode == 1) {
            if (mLastXTouchPos == 0) {
                deltaX = 0;
                deltaY = 0;
            } else {
                deltaX = x - mLastXTouchPos;
                deltaY = y - mLastYTouchPos;
            }

            mLastXTouchPos = x;
            mLastYTouchPos = y;
            // Move image only if the image size is larger than display
            if ((deltaX != 0) || (deltaY != 0)) {
                RectF mapRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                Matrix ptrMatrix = mZoomLayout.getImageViewMatrix();
                if (ptrMatrix != null)
                    ptrMatrix.mapRect(mapRect);
                if (mapRect.width() > mZoomLayoutWidth || mapRect.height() > mZoomLayoutHeight) {
                    mZoomLayout.mOffsetMatrix.postTranslate(deltaX, deltaY);
                }
            }

        } else if (mTouchMode == 2) {
            // Pinch zooming needs both a spacing above 10 px and a change above 10 px since the
            // last zoom step; smaller changes are treated as a two-finger drag.
            float newDist = getSpacing(aEvent);
            float diff = Math.abs(newDist - mOldDist);
            if ((newDist > 10f && diff > 10f)) {
                mZoomLayout.mIsScale = true;
                // calculate a scale
                float scale = newDist / mOldDist;
                mZoomLayout.mScale = mZoomLayout.mScale + (scale - 1.0f);

                if (mZoomLayout.mScale > 4.0f) {
                    mZoomLayout.mScale = 4.0f;
                    mZoomLayout.mIsScale = true;
                }
                mZoomLayout.mZoomMatrix.reset();
                if (mZoomLayout.mScale < mZoomLayout.mBaseScale) // we can't go back fartest than the initial scale
                {
                    mZoomLayout.mScale = mZoomLayout.mBaseScale;
                    mZoomLayout.mIsScale = false;
                    // The pivot is the horizontal midpoint where the pinch began and the vertical
                    // centre of the layout.
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mBaseScaleX, mZoomLayout.mBaseScaleY, mMidStart.x,
                            mZoomLayoutHeight / 2);
                } else {
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale, mMidStart.x,
                            mZoomLayoutHeight / 2);
                }

                // Storing the new spacing makes each step relative to the previous one, and
                // clearing mPrevTouch makes the next two-finger drag start without a jump.
                mOldDist = newDist;
                mPrevTouch.x = 0;
                mPrevTouch.y = 0;
            } else if(aEvent.getPointerCount() == 2){  // two-finger drag
                // The cast applies to the sum before integer division: 101.7 + 200.4 becomes 302,
                // and 302 / 2 gives 151.
                x = (int) (aEvent.getX(0) + aEvent.getX(1)) / 2;
                y = (int) (aEvent.getY(0) + aEvent.getY(1)) / 2;

                // A stored midpoint of (0, 0) means no previous midpoint, so the first two-finger
                // move only records its position.
                if (mPrevTouch.x != 0 || mPrevTouch.y != 0) {
                    deltaX = x - mPrevTouch.x;
                    deltaY = y - mPrevTouch.y;
                    if ((deltaX != 0) || (deltaY != 0)) {
                        RectF mapRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                        Matrix ptrMatrix = mZoomLayout.getImageViewMatrix();
                        if (ptrMatrix != null)
                            ptrMatrix.mapRect(mapRect);
                        if (mapRect.width() > mZoomLayoutWidth || mapRect.height() > mZoomLayoutHeight) {
                            mZoomLayout.mOffsetMatrix.postTranslate(deltaX, deltaY);
                        }
                    }
                }
                mPrevTouch.x = x;
                mPrevTouch.y = y;
                // Resetting the spacing during a drag keeps a later zoom step from reacting to
                // distance that changed while dragging.
                mOldDist = getSpacing(aEvent);
            }
        }
    }

    // determine the space between the first two fingers
    public static float getSpacing(MotionEvent aEvent) {
        // With one pointer, the value is that point's distance from the view origin. With two, it
        // is the finger distance: (100,100) and (400,500) give dx = -300, dy = -400, spacing 500.
        float x = aEvent.getX();
        float y = aEvent.getY();

        if (aEvent.getPointerCount() > 1) {

            x = aEvent.getX(0) - aEvent.getX(1);
            y = aEvent.getY(0) - aEvent.getY(1);

        }

        return (float) Math.sqrt(x * x + y * y);
    }

    private void zoomAndDragDown(MotionEvent event) {

        // The layout size is captured on every press because the pan checks and the zoom pivot use
        // it.
        getRealPoint(event);
        mZoomLayoutWidth = mZoomLayout.getWidth();
        mZoomLayoutHeight = mZoomLayout.getHeight();
        int x = (int) event.getX();
        int y = (int) event.getY();

        mLastXTouchPos = x;
        mLastYTouchPos = y;

        mOldDist = getSpacing(event);
        mTouchStart.set(event.getX(), event.getY());

        mTouchMode = 1;
        // The parent may intercept, for example to scroll, only while the image is not zoomed.
        if (mZoomLayout.mIsScale)
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
        else
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);

        long thisTime = System.currentTimeMillis();
        // Two presses within 250 ms toggle the zoom: any scale other than 1.0 returns to
        // mBaseScale, and 1.0 jumps to 4.0. Both are centred on the layout.
        if (mLastTouchTime != -1 && thisTime - mLastTouchTime < 250L) {

            // double tap
            mZoomLayoutWidth = mZoomLayout.getWidth();
            mZoomLayoutHeight = mZoomLayout.getHeight();
            if (mZoomLayout.mScale != 1.0f) {
                mZoomLayout.mScale = mZoomLayout.mBaseScale;
            } else {
                mZoomLayout.mScale = 4.0f;
            }
            mZoomLayout.mZoomMatrix.reset();
            mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale, mZoomLayoutWidth / 2, mZoomLayoutHeight / 2);
            mZoomLayout.invalidate();
            mLastTouchTime = thisTime;

        } else {
            mLastTouchTime = thisTime;
        }
    }

    /**
     * Called only for ACTION_POINTER_DOWN, where pointers 0 and 1 both exist; writes the average
     * of their positions into aPoint.
     */
    public static void getMidPoint(PointF aPoint, MotionEvent aEvent) {
        float x = aEvent.getX(0) + aEvent.getX(1);
        float y = aEvent.getY(0) + aEvent.getY(1);
        aPoint.set(x / 2, y / 2);
    }

    /**
     * Maps the touch from screen coordinates into image coordinates through the inverse of the
     * display matrix, truncating to whole pixels in mXYPoint. mTempXY is reused so no array is
     * allocated per touch.
     */
    private void getRealPoint(MotionEvent aEvent) {
        mInverse.reset();
        mZoomLayout.mDisplayMatrix.invert(mInverse);

        mTempXY[0] = aEvent.getX();
        mTempXY[1] = aEvent.getY();
        mInverse.mapPoints(mTempXY);

        mXYPoint.x = (int) mTempXY[0];
        mXYPoint.y = (int) mTempXY[1];

    }

    /**
     * JUDGE_CODE_ID is 0, 1, 4, 5 or 6 here; FINISH_CAMERA is true only on the Done paths and
     * after RecognizeCardTask.
     */
    private void finishPreview(int aResultCode, int aRoateAngle, boolean aIsFinishCamera) {
        Bundle myBundle = new Bundle();
        myBundle.putInt("JUDGE_CODE_ID", aResultCode);
        myBundle.putInt("ROTATE_ANGLE", aRoateAngle);
        myBundle.putBoolean("FINISH_CAMERA", aIsFinishCamera);

        Intent myI = new Intent();
        myI.putExtras(myBundle);
        setResult(RESULT_OK, myI);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the screen with the same code as the Retake button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPreview(4, mIsRotate, false);
        }
        return super.onKeyDown(keyCode, event);
    }

    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Byte... params) {
            boolean isSuccessful = true;
            try {
                // The first signing certificate of this package is passed to the native recognizer
                // as its char-string bytes.
                Signature[] signature = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                String dataPath = getApplicationContext().getApplicationInfo().dataDir + File.separator;
                CardModel newCardModel = new CardModel();
                newCardModel.mID = mCardID;
                // Creation and recognition times are the same moment, formatted to the ISO-style
                // pattern shown.
                newCardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(),
                        "yyyy-MM-dd'T'HH:mm:ss'Z'");
                newCardModel.mRecognizedTime = newCardModel.mCreatedTime;
                // Both sides share the same parser settings; only the side, language and result
                // differ once recognition fills them in.
                ParserUtil.PARSER_PARAM parserParamFront = new ParserUtil.PARSER_PARAM();
                parserParamFront.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParamFront.mCardType = 0;
                parserParamFront.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(ImagePreview.this);
                parserParamFront.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(ImagePreview.this);

                ParserUtil.PARSER_PARAM parserParamRear = new ParserUtil.PARSER_PARAM();
                parserParamRear.mUILanguage = VersionManager.getUILanguage(getApplicationContext());
                parserParamRear.mCardType = 0;
                parserParamRear.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(ImagePreview.this);
                parserParamRear.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(ImagePreview.this);

                byte[] bytesOfFrontImage;
                byte[] bytesOfRearImage;
                char result[][] = new char[2][2048];
                for (int i = 0; i < params.length; i++) {
                    if (i == 0) {
                        bytesOfFrontImage = FileUtil.readBytesFromFile(com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(newCardModel.mID, true));
                    } else {
                        bytesOfRearImage = FileUtil.readBytesFromFile(com.zenvetia.bcr.worldcard.managers.ImageManager.getCardImagePath(newCardModel.mID, false));
                        bytesOfFrontImage = bytesOfRearImage;
                    }

                    if (bytesOfFrontImage == null) {
                        isSuccessful = false;
                        break;
                    }

                    int returnCode = JNISDK.Understanding_BizCard_Batch(
                            dataPath.getBytes(),
                            bytesOfFrontImage,
                            1,
                            1,
                            result[i],
                            (byte) 0,
                            params[i], // recognize language
                            (byte) AppPreferenceManager.getInstance().getExportLang(ImagePreview.this.getApplicationContext()), signature[0].toCharsString().getBytes());

                    if (returnCode < 0) {
                        isSuccessful = false;
                        break;
                    }

                    if (i == 0) {
                        newCardModel.mFrontRecognizedLang = String.valueOf(params[i]);
                        parserParamFront.mCardSide = 0;
                        parserParamFront.mRecogLang = params[i];
                        // The buffer is cloned so the parser parameters keep their own copy of the
                        // recognized text.
                        parserParamFront.mResult = result[i].clone();
                    } else {
                        newCardModel.mRearRecognizedLang = String.valueOf(params[i]);
                        parserParamRear.mCardSide = 1;
                        parserParamRear.mRecogLang = params[i];
                        parserParamRear.mResult = result[i].clone();
                    }
                }

                if(mProgressDialog != null){
                	mProgressDialog.dismiss();
                }
                // On success, the editor opens with new_mode 3 in intent mode and 2 otherwise, and
                // mIsWhichFinish is reset so this screen returns code 0.
                if (isSuccessful) {
                    Intent intent = new Intent(getApplicationContext(), CardEditorActivity.class);
                    intent.putExtra("card_id", newCardModel.mID);
                    intent.putExtra("parser_param_front", parserParamFront);
                    intent.putExtra("parser_param_rear", parserParamRear);
                    if(mIsIntent){
                       intent.putExtra("new_mode", 3);
                    }else {
                       intent.putExtra("new_mode", 2);
                    }
                    startActivity(intent);
                    mIsWhichFinish = 0;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                isSuccessful = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccessful = false;
            }

            return isSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean aIsSuccessful) {
            super.onPostExecute(aIsSuccessful);
            // Runs on the main thread whatever the outcome, returning mIsWhichFinish (0 after
            // success, 6 after failure) with FINISH_CAMERA true.
            finishPreview(mIsWhichFinish, mIsRotate, true);
        }
    }
}
