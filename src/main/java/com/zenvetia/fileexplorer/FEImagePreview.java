/*
 * Shows one bitmap fitted to the view and lets the user pan it by dragging and zoom it by pinching
 * or double tapping. The drawn transform is rebuilt on each getImageViewMatrix call: first the
 * fit-to-view base matrix, then the zoom matrix, then the accumulated offset matrix. onTouchEvent
 * updates the zoom and offset matrices and requests a redraw. onDraw first calls centerImage,
 * which adds a correction to the offset so that an image smaller than the view is centred and a
 * larger one leaves no gap at its edges. The view also tells its parent whether it may intercept
 * touches, depending on whether the image is zoomed. setCardImage reads the view's current width
 * and height, so it needs a laid-out view.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FEImagePreview extends RelativeLayout {

    /**
     * Last touch position in whole pixels. An x of 0 is read by the move handler as "no previous
     * point", so no step is taken from it.
     */
    private int mLastXTouchPos = 0;
    private int mLastYTouchPos = 0;
    private Bitmap mBitmap = null;
    /**
     * Scales the bitmap to fit the view at its own aspect ratio and centres it; rebuilt by
     * setBaseMatrix for each new image.
     */
    private Matrix mBaseMatrix = new Matrix();
    /**
     * Collects drag translations, the centring corrections from centerImage and the 2x scale from
     * setZoomIn; reset when a new image is set.
     */
    private Matrix mOffsetMatrix = new Matrix();
    /**
     * Holds the result of getImageViewMatrix and is overwritten on every call, so callers must not
     * keep it across calls.
     */
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Scales by mScale about a focus point; rebuilt from scratch on each double tap or pinch step
     * rather than accumulated.
     */
    private Matrix mZoomMatrix = new Matrix();
    private Paint mPaint = new Paint();
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a pinch. It is set when a finger goes down and
     * cleared when any extra finger lifts.
     */
    private int mTouchMode = 0;
    private PointF mTouchStart = new PointF();
    private PointF mMidStart = new PointF();
    private float mOldDist = 0;
    private float mNewDist = 0;
    /**
     * Current zoom factor; the touch code keeps it between 1 and 2.
     */
    private float mScale = 1;
    /**
     * True while zoomed. On a new first finger it decides whether the parent may intercept the
     * touch.
     */
    private boolean mIsScale = false;
    /**
     * Time in milliseconds of the last counted tap, or -1 before any tap.
     */
    public long mLastTouchTime = -1;
    private Bitmap mAnimationBitmap = null;
    private boolean mIsZoomIn = false;
    /**
     * Fingers currently down, counted from the down and pointer-down events and cleared on the
     * final up.
     */
    private int nNumberPoints = 0;

    public FEImagePreview(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }
    
    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        // The background is painted even with no bitmap, so an empty view shows the preview
        // colour.
        aCanvas.drawColor(getResources().getColor(R.color.Image_Preview_Background_Color));

        if (mBitmap != null) {
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
            // Runs before every draw so the bitmap is drawn with the corrected offset. The
            // correction is written into mOffsetMatrix, so it also carries into later drags.
            centerImage(true, true);

            // Draw bitmap.
            if (!mBitmap.isRecycled()) {
                // The isRecycled check matters because clear, or another holder of the same
                // bitmap, may recycle it while the view still references it, and drawing a
                // recycled bitmap throws.
                aCanvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed and followed by a redraw, but gestures only act once a bitmap is
        // set.
        if (mBitmap != null) {
            int nCurrentXTouchPos = (int) event.getX();
            int nCurrentYTouchPos = (int) event.getY();
            // Masking drops the pointer index bits so that multi-touch down and up events match
            // the cases below.
            int nMotionEventAction = event.getAction() & MotionEvent.ACTION_MASK;
            
            float[] fPoint = null;            
            switch (nMotionEventAction) {
                case MotionEvent.ACTION_DOWN:
                    nNumberPoints = 1;
                    mLastXTouchPos = nCurrentXTouchPos;
                    mLastYTouchPos = nCurrentYTouchPos;
                    mOldDist = FECommonUtility.getSpacing(event);

                    mTouchStart.set(event.getX(), event.getY());
                    // A new first finger always starts a drag, which ends any earlier pinch.
                    mTouchMode = 1;
                                        
                    // When zoomed, the parent is blocked from taking the drag; at 1x it may
                    // intercept.
                    if(mIsScale) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                                        
                    // A second tap within 250 ms toggles between 1x and 2x zoom.
                    final long thisTime = System.currentTimeMillis();
                    // mLastTouchTime is not updated when a pair is detected, so the interval is
                    // measured from the tap that began the pair. Example: taps at 0 ms and 200 ms
                    // switch between 1x and 2x.
                    if(mLastTouchTime != -1 && (thisTime - mLastTouchTime < 250)) {
                        if(mScale >= 2) {
                            mScale = 1;
                            mIsScale = false;
                        } else {
                            mScale = 2;
                            mIsScale = true;
                        }                     

                        mZoomMatrix.reset();
                        // Zooms about the view centre; integer division drops half a pixel for odd
                        // sizes.
                        mZoomMatrix.postScale(mScale, mScale, getWidth() / 2, getHeight() / 2);
                        invalidate();
                    } else {
                        mLastTouchTime = thisTime;
                    }

                    fPoint = new float[] { nCurrentXTouchPos, nCurrentYTouchPos };
                    mDisplayMatrix.mapPoints(fPoint);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    nNumberPoints++;
                    mOldDist = FECommonUtility.getSpacing(event);
                    // The mid point is stored once here and used as the horizontal pinch focus for
                    // the whole gesture.
                    FECommonUtility.getMidPoint(mMidStart, event);

                    // Fingers closer than 10 px do not start a pinch.
                    if (mOldDist > 10f)
                        mTouchMode = 2;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any extra finger ends both drag and pinch until the next
                    // first-finger down, so the remaining finger does not pan.
                    mTouchMode = 0;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    nNumberPoints = 0;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // With two fingers down the parent is blocked so it cannot take over the
                    // pinch.
                    if (nNumberPoints == 2) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    int nMoveX, nMoveY;
                    if (mTouchMode == 1) {
                        // A drag that starts exactly at x = 0 skips its first step because of the
                        // 0 sentinel.
                        if (mLastXTouchPos == 0) {
                            nMoveX = nMoveY = 0;
                        } else {
                            nMoveX = nCurrentXTouchPos - mLastXTouchPos;
                            nMoveY = nCurrentYTouchPos - mLastYTouchPos;                        
                        }
                        
                        // The position is stored after the delta is taken, so each step moves by
                        // the increment since the previous event.
                        mLastXTouchPos = nCurrentXTouchPos;
                        mLastYTouchPos = nCurrentYTouchPos;
                        if (nMoveX != 0 || nMoveY != 0) {
                            // Pan only when the displayed image is larger than the view.
                            RectF rectf = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                            Matrix imageviewMatrix = this.getImageViewMatrix();
                            if (imageviewMatrix != null) {
                                imageviewMatrix.mapRect(rectf);
                            }
                            if (rectf.width() > getWidth() || rectf.height() > getHeight()) {
                                mOffsetMatrix.postTranslate(nMoveX, nMoveY);
                            }
                        }
                    } else if (mTouchMode == 2) {
                        mNewDist = FECommonUtility.getSpacing(event);
                        // Changes under 10 px are ignored and mOldDist is kept, so small finger
                        // moves add up until they pass the threshold.
                        float fDiff = Math.abs(mNewDist - mOldDist);
                        if (mNewDist > 10f && fDiff > 10f) {
                            mIsScale = true;
                            float scale = mNewDist / mOldDist;
                            // The ratio is added as a change rather than multiplied. Example:
                            // spacing going from 200 px to 240 px gives a ratio of 1.2, so mScale
                            // goes from 1 to 1.2.
                            mScale += scale - 1;
                            if (mScale > 4) {
                                mScale = 4;
                                mIsScale = true;
                            }
                            if (mScale < 1) {
                                mScale = 1;
                                mIsScale = false;
                            }
                            // Because this cap comes after the others, the scale always ends
                            // between 1 and 2, and the limit of 4 never survives.
                            if(mScale >= 2) {
                                mScale = 2;
                            }                            
                            mZoomMatrix.reset();
                            // The focus is the starting mid point horizontally and the view centre
                            // vertically.
                            mZoomMatrix.postScale(mScale, mScale, mMidStart.x, getHeight() / 2);
                            // Storing the new spacing makes each step relative to the previous
                            // one, not to the start of the pinch.
                            mOldDist = mNewDist;
                        }
                    }
                    break;
            }
        }
        invalidate();
        return true;
    }

    public boolean isScale() {
        // Because the touch code caps mScale at 2, this is true only at full 2x zoom.
        return mScale >= 2 ? true : false;
    }

    public void resetScale() {
        // Only the factor is reset. mZoomMatrix and mIsScale are left unchanged, so the drawn zoom
        // stays until the next double tap or pinch step.
        mScale = 1;
    }
        
    public void clear()
    {
        // Both bitmaps are recycled and dropped. The view then draws only its background, and
        // gestures stop until a new image is set.
        if (mAnimationBitmap != null) {
            mAnimationBitmap.recycle();
            mAnimationBitmap = null;
        }

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
        
    public void setCardImage(Bitmap aBitmap)
    {
        if (aBitmap != null) {
            // When the same object is passed again it is kept, and only the matrices are
            // recomputed.
            if (mBitmap != aBitmap) {
                // The previous bitmap is recycled here, so the caller must not use it afterwards.
                if ((mBitmap != null) && (!mBitmap.isRecycled())) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                mBitmap = aBitmap;
            }

            // Uses the view's current size. Before layout the width and height are 0, which gives
            // a fit scale of 0.
            setBaseMatrix(aBitmap, mBaseMatrix);

            // Pan and centring from the previous image are dropped; the zoom matrix is kept.
            mOffsetMatrix.reset();

            if (mIsZoomIn) {
                setZoomIn();
            } else {
                invalidate();
            }
        } else {
            // A null image keeps the current bitmap but removes its fit transform.
            mBaseMatrix.reset();

            invalidate();
        }
    }

    public boolean setZoomIn() {
        boolean bResult = false;

        if (mBitmap != null) {
            // Scales the offset about the view centre, on top of any zoom already in place. mScale
            // is not changed, so isScale does not report this zoom.
            mOffsetMatrix.postScale(2f, 2f, getWidth() / 2f, getHeight() / 2f);
            invalidate();
            bResult = true;
        }

        return bResult;
    }


    private void setBaseMatrix(Bitmap aBitmap, Matrix aMatrix) {
        if (aBitmap != null) {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            float widthScale = viewWidth / aBitmap.getWidth();
            float heightScale = viewHeight / aBitmap.getHeight();
            // The smaller ratio fits the whole image. Example: a 1080x1920 view and a 2160x1440
            // bitmap give ratios 0.5 and 1.333, so the scale is 0.5.
            float scale = Math.min(widthScale, heightScale);
            // Splits the leftover space evenly on each side. In the example above tw = (1080 -
            // 1080) / 2 = 0 and th = (1920 - 720) / 2 = 600.
            float tw = (viewWidth - scale * aBitmap.getWidth()) / 2.0f;
            float th = (viewHeight - scale * aBitmap.getHeight()) / 2.0f;
            aMatrix.reset();
            aMatrix.setScale(scale, scale);
            aMatrix.postTranslate(tw, th);
        }
    }

    /**
     * Measures the bitmap's on-screen rectangle under the full transform and adds a translation to
     * the offset so the image is centred or held against the view edges. Each axis can be switched
     * on or off.
     */
    protected void centerImage(boolean aHorizontal, boolean aVertical) {
        if (mBitmap != null) {
            float deltaX = 0;
            float deltaY = 0;

            float bmpWidth = mBitmap.getWidth();
            float bmpHeight = mBitmap.getHeight();
            RectF rect = new RectF(0, 0, bmpWidth, bmpHeight);
            Matrix matrix = getImageViewMatrix();
            matrix.mapRect(rect);

            // Exact float equality means this only fires when an edge sits exactly on the view
            // border. At such an edge of a zoomed image the parent is allowed to intercept again.
            if ((mIsScale) && ((rect.right == getWidth() || rect.left == 0))) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            bmpWidth = rect.width();
            bmpHeight = rect.height();
            if (aHorizontal) {
                int viewWidth = getWidth();
                if (bmpWidth < viewWidth) {
                    // Example: in a 1080 px wide view, an image 540 px wide with its left edge at
                    // 100 gives deltaX = 270 - 100 = 170, which moves the left edge to 270.
                    deltaX = (viewWidth - bmpWidth) / 2 - rect.left;
                } else if (rect.left > 0) {
                    // A wider image is only nudged when it leaves a gap. A gap on the left wins
                    // over a gap on the right.
                    deltaX = -rect.left;
                } else if (rect.right < viewWidth) {
                    deltaX = viewWidth - rect.right;
                }
            }
            if (aVertical) {
                int viewHeight = getHeight();
                if (bmpHeight < viewHeight) {
                    deltaY = (viewHeight - bmpHeight) / 2 - rect.top;
                } else if (rect.top > 0) {
                    deltaY = -rect.top;
                } else if (rect.bottom < viewHeight) {
                    deltaY = getHeight() - rect.bottom;
                }
            }

            // The translation is applied in screen space after all other transforms and stays in
            // the offset.
            mOffsetMatrix.postTranslate(deltaX, deltaY);
        }
    }

    protected Matrix getImageViewMatrix() {
        // Post-concatenation applies the fit first, then the zoom, then the offset, so offsets are
        // in screen pixels.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }
}
