/*
 * Shows a bitmap behind a dimmed mask with a framed clip rectangle. The user moves the rectangle
 * by dragging inside it, resizes it along a diagonal by dragging a corner, and can zoom, pan and
 * rotate the image. Two matrices place the image: mBaseMatrix fits the bitmap into the view
 * without upscaling, and mOffsetMatrix collects zoom, rotation and panning; getImageViewMatrix
 * chains them for drawing and hit testing. The clip rectangle and bitmap bounds are kept in bitmap
 * pixels, while touch handling maps them into view pixels, edits them there and maps the result
 * back through the inverse matrix. setImage needs a measured view, so before the first layout it
 * leaves a runnable that onLayout runs once the size is known.
 */
package com.zenvetia.bcr.worldcard.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.Global;

public class AreaRecogImageView extends RelativeLayout {

    /**
     * Factor for one zoom step: zoomIn multiplies the offset scale by it and zoomOut divides by
     * it, both about the view centre.
     */
    static final float sScaleRate = 2.0f;

    /**
     * Output of computeRealCoordinate: the clip rectangle in rotated image coordinates, multiplied
     * by the ratio taken from Global.
     */
    public Rect mRecogRect = new Rect();

    /**
     * Size from the last changed layout, -1 until then; zoom and rotation pivot on its centre.
     */
    private int mViewWidth = -1;
    private int mViewHeight = -1;

    /**
     * Touch point of the previous event, used to turn each ACTION_MOVE into a delta.
     */
    private int mLastXTouchPos = 0;
    private int mLastYTouchPos = 0;

    /**
     * The mask colour dims everything outside the rectangle and the frame colour outlines it.
     */
    private int mMaskColor = getResources().getColor(R.color.clipimageview_mask);
    private int mFrameColor = getResources().getColor(R.color.clipimageview_frame);

    /**
     * Rotation in degrees; setImage stores quarter turns times 90 here and getRotate divides back.
     */
    private int mRotateDir = 0;
    private int mDragType = 0;      // 0: inside, -1:outside
                                    // 1:right_top corner, 2:left_top corner,
                                    // 3:left_bottom corner, 4:right_bottom corner

    private RectF mMaskRect = new RectF();
    /**
     * Clip rectangle in bitmap pixels; it is mapped through the display matrix to draw it and used
     * as the source area when cutting and converting.
     */
    private RectF mClipRect = new RectF();
    /**
     * View-pixel copy of mClipRect, rebuilt on every touch event; drags edit this copy before it
     * is mapped back.
     */
    private RectF mTransClipRect = new RectF();

    /**
     * View-pixel image of mBmpRect, used as the limit when a corner drag grows the rectangle.
     */
    private RectF mTransBmpRect = new RectF();
    /**
     * Bitmap bounds (0, 0, width, height) in bitmap pixels, set by setImage; the clip rectangle is
     * kept inside it.
     */
    private RectF mBmpRect = new RectF();

    private Paint mPaint = new Paint();
    private Bitmap mBitmap = null;

    /**
     * mBaseMatrix fits the bitmap into the view; mOffsetMatrix holds zoom, rotation and panning on
     * top of that fit.
     */
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mOffsetMatrix = new Matrix();
    /**
     * Shared result of getImageViewMatrix, overwritten on each call.
     */
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Inverse of the display matrix, refreshed on each touch event to map view-pixel edits back to
     * bitmap pixels.
     */
    private Matrix mTransMatrix = new Matrix();

    /**
     * Handles drawn at the middle of the two edges next to the corner being dragged.
     */
    private Drawable mResizeDrawableWidth = getResources().getDrawable(R.drawable.ci_drag_width);
    private Drawable mResizeDrawableHeight = getResources().getDrawable(R.drawable.ci_drag_height);

    /**
     * Work to replay once onLayout has a size; setImage fills it while the view is still
     * unmeasured.
     */
    private Runnable mOnLayoutRunnable = null;

    private ImageButton mZoomButton = null;
    /**
     * True while zoomed in; decides both the next zoom action and which button icon is shown.
     */
    private boolean mIsZoomin = false;

    public AreaRecogImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires the zoom layout and zoom button found among this view's children, giving both the same
     * listeners so a tap on either zooms. Run it once the children exist, because the listeners
     * and onZoomButtonClick use mZoomButton without a null check.
     */
    public void setActivityLayout() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.aid_area_recog_image_zoom_layout);
        if (layout != null) {
            layout.setOnClickListener(zoomClickListener);
            layout.setOnTouchListener(zoomTouchListener);
            layout.setOnFocusChangeListener(zoomFocusChangeListener);
        }

        mZoomButton = (ImageButton) findViewById(
                R.id.aid_area_recog_image_zoom_button);

        if (mZoomButton != null) {
            mZoomButton.setBackgroundResource(R.drawable.si_zoomin_normal);
            mZoomButton.setOnClickListener(zoomClickListener);
            mZoomButton.setOnTouchListener(zoomTouchListener);
            mZoomButton.setOnFocusChangeListener(zoomFocusChangeListener);
        }
    }

    private View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onZoomButtonClick();
        }
    };

    private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Shows the focused icon while pressed and the normal icon on release, each matching
            // the current zoom state.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mIsZoomin) {
                        mZoomButton.setBackgroundResource(R.drawable.si_zoomout_focus);
                    } else {
                        mZoomButton.setBackgroundResource(R.drawable.si_zoomin_focus);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (mIsZoomin) {
                        mZoomButton.setBackgroundResource(R.drawable.si_zoomout_normal);
                    } else {
                        mZoomButton.setBackgroundResource(R.drawable.si_zoomin_normal);
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    private View.OnFocusChangeListener zoomFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same icon choice as the touch listener, driven by focus instead of a press.
            if (hasFocus) {
                if (mIsZoomin) {
                    mZoomButton.setBackgroundResource(R.drawable.si_zoomout_focus);
                } else {
                    mZoomButton.setBackgroundResource(R.drawable.si_zoomin_focus);
                }
            } else {
                if (mIsZoomin) {
                    mZoomButton.setBackgroundResource(R.drawable.si_zoomout_normal);
                } else {
                    mZoomButton.setBackgroundResource(R.drawable.si_zoomin_normal);
                }
            }
        }
    };

    /**
     * Flips mIsZoomin and the icon only when the zoom step succeeds; if zoomIn or zoomOut returns
     * false the flag stays as it was.
     */
    public void onZoomButtonClick() {
        if (mIsZoomin) {
            if (zoomOut()) {
                mIsZoomin = false;
                mZoomButton.setBackgroundResource(R.drawable.si_zoomin_normal);
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.aid_area_recog_image_zoom_layout);
            // A focused button or layout then gets the focused icon in place of the normal one;
            // the zoom layout must exist here, as it is used without a null check.
            if (mZoomButton.isFocused() || layout.isFocused()) {
                mZoomButton.setBackgroundResource(R.drawable.si_zoomin_focus);
            }
        } else {
            if (zoomIn()) {
                mIsZoomin = true;
                mZoomButton.setBackgroundResource(R.drawable.si_zoomout_normal);
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.aid_area_recog_image_zoom_layout);
            if (mZoomButton.isFocused() || layout.isFocused()) {
                mZoomButton.setBackgroundResource(R.drawable.si_zoomout_focus);
            }
        }
    }

    public boolean zoomIn() {
        return zoomIn(sScaleRate);
    }

    public boolean zoomOut() {
        return zoomOut(sScaleRate);
    }

    /**
     * Refuses to enlarge once the shown bitmap is both wider and taller than its own pixel size.
     * Example: a 1000x600 bitmap shown at 0.5 maps to 500x300 and scales to 1000x600. That size
     * still passes, because the test is strictly larger, so the next step gives 2000x1200, after
     * which calls return false.
     */
    protected boolean zoomIn(float rate) {
        if (mBitmap == null) {
           return false;
        }

        float bmpWidth = mBitmap.getWidth();
        float bmpHeight = mBitmap.getHeight();

        RectF rect = new RectF(0, 0, bmpWidth, bmpHeight);
        getImageViewMatrix().mapRect(rect);

        if (rect.width() > bmpWidth && rect.height() > bmpHeight) {
            return false;
        }

        // Post-scaling the offset matrix about the view centre keeps the centre point fixed on
        // screen.
        mOffsetMatrix.postScale(rate, rate, mViewWidth / 2F, mViewHeight / 2F);

        invalidate();
        return true;
    }

    /**
     * Refuses when the shown bitmap already fits inside the view on both axes.
     */
    protected boolean zoomOut(float rate) {
        if (mBitmap == null) {
            return false;
        }

        float bmpWidth = mBitmap.getWidth();
        float bmpHeight = mBitmap.getHeight();

        RectF rect = new RectF(0, 0, bmpWidth, bmpHeight);
        getImageViewMatrix().mapRect(rect);

        if (rect.width() <= mViewWidth && rect.height() <= mViewHeight) {
            return false;
        }

        // Shrinking can open gaps at the edges, so centerImage re-centres the image or pulls it
        // back to the view edges.
        mOffsetMatrix.postScale(1F / rate, 1F / rate, mViewWidth / 2F, mViewHeight / 2F);
        centerImage(true, true);
        invalidate();
        return true;    
    }

    /**
     * Quarter turns from the stored degree value.
     */
    public int getRotate() {
        return mRotateDir / 90;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            final int w = right - left;
            final int h = bottom - top;

            if (mViewWidth != w || mViewHeight != h) {
                
                if (mOnLayoutRunnable == null) {
                    mOnLayoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Passing the current bitmap means setImage does not recycle it, but
                            // it still resets the offset matrix and the clip rectangle.
                            setImage(mBitmap, mRotateDir / 90);
                            if (mIsZoomin) {
                                zoomIn();
                            } else {
                                zoomOut();
                            }
                        }
                    };
                }
            }

            // Stored before the runnable runs, because setImage reads the size and the zoom steps
            // pivot on mViewWidth and mViewHeight.
            mViewWidth = right - left;
            mViewHeight = bottom - top;

            Runnable r = mOnLayoutRunnable;
            if (r != null) {
                // Cleared before running, so a runnable that setImage sets during the run is kept
                // rather than wiped.
                mOnLayoutRunnable = null;
                r.run();
            }

            // Replaces the base matrix with the rotation-aware fit, so the final placement uses
            // the rotated bitmap size.
            if (mBitmap != null) {
                setBaseMatrix(mBitmap, mRotateDir, mBaseMatrix);
            }
        }
    }
 
    @Override
    public void onDraw(Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        RectF rect = new RectF();

        // Clip rectangle mapped into view pixels; every mask band, frame line and handle below is
        // placed around it.
        rect.set(mClipRect);
        getImageViewMatrix().mapRect(rect);
        canvas.drawColor(getResources().getColor(R.color.clip_background_color));
        if (mBitmap != null) {
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

            canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);

            // Four bands cover the rest of the canvas: full width above and below, and left and
            // right strips as tall as the rectangle. The +1 offsets keep the bands off the
            // rectangle's own last column and row.
            mPaint.setColor(mMaskColor);
            mMaskRect.set(0, 0, canvasWidth, rect.top);
            canvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(0, rect.top, rect.left, rect.bottom + 1);
            canvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rect.right + 1, rect.top, canvasWidth, rect.bottom + 1);
            canvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(0, rect.bottom + 1, canvasWidth, canvasHeight);
            canvas.drawRect(mMaskRect, mPaint);

            mPaint.setColor(mFrameColor);
            mMaskRect.set(rect.left, rect.top, rect.right + 1, rect.top + 2);
            canvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rect.left, rect.top + 2, rect.left + 2, rect.bottom - 1);
            canvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rect.right - 1, rect.top, rect.right + 1, rect.bottom - 1);
            canvas.drawRect(mMaskRect, mPaint);

            mMaskRect.set(rect.left, rect.bottom - 1, rect.right + 1, rect.bottom + 1);
            canvas.drawRect(mMaskRect, mPaint);

            // Only corner drags, types 1 to 4, get handles. The width handle goes on the vertical
            // edge at that corner and the height handle on the horizontal edge, each centred on
            // the edge midpoint by half its intrinsic size.
            if (mDragType > 0) {
                int TopLeftX = (int) rect.left + 1;
                int TopLeftY = (int) rect.top + 4;
                int RightBottomX = (int) rect.right + 1;
                int RightBottomY = (int) rect.bottom + 3;

                int offsetWidthX = mResizeDrawableWidth.getIntrinsicWidth() / 2;
                int offsetWidthY = mResizeDrawableWidth.getIntrinsicHeight() / 2;
                int offsetHeightX = mResizeDrawableHeight.getIntrinsicWidth() / 2;
                int offsetHeightY = mResizeDrawableHeight.getIntrinsicHeight() / 2;

                Rect rect2 = new Rect();
                // Integer midpoint. Example: left 100 and right 301 give 100 + 201 / 2 = 200.
                int centerWidth = (int) rect.left + (((int) (rect.right)) - ((int) (rect.left))) / 2;
                int centerHeight = (int)rect.top + (((int) (rect.bottom)) - ((int)(rect.top))) / 2;

                if (mDragType == 2 || mDragType == 3) {
                    rect2.set(TopLeftX - offsetWidthX, centerHeight - offsetWidthY,
                        TopLeftX + offsetWidthX, centerHeight + offsetWidthY);

                    mResizeDrawableWidth.setBounds(rect2);
                    mResizeDrawableWidth.draw(canvas);
                }

                if (mDragType == 1 || mDragType == 4) {
                    rect2.set(RightBottomX - offsetWidthX, centerHeight - offsetWidthY,
                        RightBottomX + offsetWidthX, centerHeight + offsetWidthY);

                    mResizeDrawableWidth.setBounds(rect2);
                    mResizeDrawableWidth.draw(canvas);
                }

                if (mDragType == 1 || mDragType == 2) {
                    rect2.set(centerWidth - offsetHeightX, TopLeftY - offsetHeightY,
                        centerWidth + offsetHeightX, TopLeftY + offsetHeightY);

                    mResizeDrawableHeight.setBounds(rect2);
                    mResizeDrawableHeight.draw(canvas);
                }

                if (mDragType == 3 || mDragType == 4) {
                    rect2.set(centerWidth - offsetHeightX, RightBottomY - offsetHeightY,
                        centerWidth + offsetHeightX, RightBottomY + offsetHeightY);

                    mResizeDrawableHeight.setBounds(rect2);
                    mResizeDrawableHeight.draw(canvas);
                }
            }
        }
    }

    /**
     * Fits the bitmap with its width and height swapped for 90 or 270 degrees, never scaling above
     * 1. Example: a 1080x1920 view and a 2000x1000 bitmap at 0 degrees give scaleX 0.54 and scaleY
     * min(1.92, 1) = 1, so the scale is 0.54. The scaled 1080x540 image then gets tx 0 and ty
     * (1920 - 540) / 2 = 690.
     */
    private void setBaseMatrix(Bitmap bitmap, int rotate, Matrix matrix) {
        float width, height;
        float scaleX = 1.0F;
        float scaleY = 1.0F;

        width = getWidth();
        height = getHeight();

        float w, h;

        if (rotate == 90 || rotate == 270) {
            w = bitmap.getHeight();
            h = bitmap.getWidth();
        } else {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }

        scaleX = Math.min(width / w, 1.0F);
        scaleY = Math.min(height / h, 1.0F);

        float scale = Math.min(scaleX, scaleY);

        matrix.reset();
        matrix.setScale(scale, scale);

        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);

        w = rect.width();
        h = rect.height();

        float tx = 0.0F;
        float ty = 0.0F;

        // An image smaller than the view is centred; a larger one moves only when an edge leaves a
        // gap, and then by the size of that gap.
        if (w < width) {
            tx = (width - w) / 2 - rect.left;
        } else {
            if (rect.left > 0) {
                tx = -rect.left;
            } else if (rect.right < width) {
                tx = width - rect.right;
            }
        }

        if (h < height) {
            ty = (height - h) / 2 - rect.top;
        } else {
            if (rect.top > 0) {
                ty = -rect.top;
            } else if (rect.bottom < height) {
                ty = getHeight() - rect.bottom;
            }
        }

        matrix.postTranslate(tx, ty);
    }

    /**
     * Base first, then offset, so zoom, rotation and pan act on the already fitted image in view
     * pixels. The shared mDisplayMatrix is returned, so a caller must finish with it before
     * calling again.
     */
    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    /**
     * Adds a translation to mOffsetMatrix for each requested axis: it centres the image when the
     * image is narrower than the view, otherwise it closes a gap at one edge. Example: view width
     * 1080, with the image mapped to left 100 and width 2160, gives tx = -100, moving its left
     * edge to 0.
     */
    private void centerImage(boolean horizontal, boolean vertical) {
        float tx = 0.0F;
        float ty = 0.0F;

        if (mBitmap != null) {
            float bmpWidth = mBitmap.getWidth();
            float bmpHeight = mBitmap.getHeight();
            RectF rect = new RectF(0, 0, bmpWidth, bmpHeight);
            getImageViewMatrix().mapRect(rect);

            bmpWidth = rect.width();
            bmpHeight = rect.height();

            if (horizontal) {
                int width = getWidth();
                if (bmpWidth < width) {
                    tx = (width - bmpWidth) / 2 - rect.left;
                } else {
                    if (rect.left > 0) {
                        tx = -rect.left;
                    } else if (rect.right < width) {
                        tx = width - rect.right;
                    }
                }
            }

            if (vertical) {
                int height = getHeight();
                if (bmpHeight < height) {
                    ty = (height - bmpHeight) / 2 - rect.top;
                } else {
                    if (rect.top > 0) {
                        ty = -rect.top;
                    } else if (rect.bottom < height) {
                        ty = getHeight() - rect.bottom;
                    }
                }
            }
            mOffsetMatrix.postTranslate(tx, ty);
        }
    }

    /**
     * Converts mClipRect to the image as rotated by Global.mImageRotateDir (1, 2 and 3 are 90, 180
     * and 270; any other value means no rotation) and multiplies it by the Global ratio. The
     * rotated cases read mBitmap, so a bitmap must be set.
     */
    public void computeRealCoordinate() {
        // Integer division, so any remainder of the ratio is dropped.
        int ratio = Global.mShowRatio / Global.mKerenlRatio;

        if (Global.mImageRotateDir == 1) { // rotate 90
            // Example for 90 degrees with an 800x600 bitmap, clip (100, 50, 300, 150) and ratio 2:
            // left 2 * (600 - 150) = 900, top 200, right 2 * (600 - 50) = 1100, bottom 600.
            mRecogRect.left = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.bottom));
            mRecogRect.top = (int) (ratio * mClipRect.left);

            mRecogRect.right = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.top));
            mRecogRect.bottom = (int) (ratio * mClipRect.right);
        } else if(Global.mImageRotateDir == 2) { // rotate 180
            mRecogRect.left = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.right));
            mRecogRect.top = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.bottom));

            mRecogRect.right = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.left));
            mRecogRect.bottom = (int) (ratio * Math.abs(mBitmap.getHeight() - mClipRect.top));
        } else if (Global.mImageRotateDir == 3) { // rotate 270
            mRecogRect.left = (int) (ratio* mClipRect.top);
            mRecogRect.top = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.right));

            mRecogRect.right = (int)(ratio * mClipRect.bottom);
            mRecogRect.bottom = (int) (ratio * Math.abs(mBitmap.getWidth() - mClipRect.left));
        } else{ // no rotation

            mRecogRect.left = (int) (ratio * mClipRect.left);
            mRecogRect.top = (int) (ratio* mClipRect.top);

            mRecogRect.right = (int)(ratio * mClipRect.right);
            mRecogRect.bottom = (int) (ratio * mClipRect.bottom);
        }
    }

    /**
     * Replaces mClipRect with a default rectangle centred in mBmpRect. Its long side is two fifths
     * of the view's shorter side, applied in bitmap pixels. It is landscape for directions 0 and 2
     * and portrait for 1 and 3, per Global.mImageRotateDir.
     */
    public void rotateCoordinate() {
        int offsetX = 0;
        int offsetY = 0;
        int w = (int) mBmpRect.width();
        int h = (int) mBmpRect.height();

        // Example: view 1080x1920, bitmap 2000x1000, direction 0: width 432, offsets (2000 - 432)
        // / 2 = 784 and (1000 - 216) / 2 = 392, rectangle (784, 392, 1216, 608).
        int width = (getWidth() < getHeight() ? getWidth() : getHeight()) * 2 / 5;
        if(Global.mImageRotateDir == 1){ //right 90
            offsetX = (w  - width / 2) / 2;
            offsetY = (h - width) / 2;
            mClipRect.left = offsetX;
            mClipRect.top = offsetY;
            mClipRect.right = width / 2 + offsetX;
            mClipRect.bottom = width + offsetY;
        } else if (Global.mImageRotateDir == 2) { //180
            offsetX = (w - width) / 2;
            offsetY = (h - width / 2) / 2;
            // Measured from the far edges with the same offsets, which gives the same centred
            // position up to integer rounding.
            mClipRect.left = mBmpRect.width() - width - offsetX;
            mClipRect.top = mBmpRect.height() - width / 2 - offsetY;
            mClipRect.right = mBmpRect.width() - offsetX;
            mClipRect.bottom = mBmpRect.height() - offsetY;
        } else if (Global.mImageRotateDir == 3) { // 270
            offsetX = (w - width / 2) / 2;
            offsetY = (h - width) / 2;
            mClipRect.left = mBmpRect.width() - width / 2 - offsetX;
            mClipRect.top = offsetY;
            mClipRect.right = mBmpRect.width() - offsetX;
            mClipRect.bottom = width + offsetY;
        } else { // no rotation
            offsetX = (w - width) / 2;
            offsetY = (h - width / 2) / 2;
            mClipRect.left = offsetX;
            mClipRect.top = offsetY;
            mClipRect.right = width + offsetX;
            mClipRect.bottom = width / 2 + offsetY;
        }
    }

    /**
     * Places the default rectangle. When the bitmap is smaller than that rectangle, it clamps each
     * stray edge to the bitmap and cuts the result to a square of its shorter side at the
     * top-left. Example: a 300x200 bitmap with the 432-wide default at direction 0 gives (-66, -8,
     * 366, 208), then (0, 0, 300, 200) after clamping, then (0, 0, 200, 200).
     */
    private void checkClipRect() {
        rotateCoordinate();

        if (mBmpRect.contains(mClipRect) == false) {
            if (mClipRect.left < mBmpRect.left || mClipRect.left > mBmpRect.right) {
                mClipRect.left = mBmpRect.left;
            }

            if (mClipRect.top < mBmpRect.top || mClipRect.top > mBmpRect.bottom) {
                mClipRect.top = mBmpRect.top;
            }

            if (mClipRect.right > mBmpRect.right || mClipRect.right < mBmpRect.left) {
                mClipRect.right = mBmpRect.right;
            }

            if (mClipRect.bottom > mBmpRect.bottom|| mClipRect.bottom < mBmpRect.top) {
                mClipRect.bottom = mBmpRect.bottom;
            }

            float t = Math.min(mClipRect.width(), mClipRect.height());
            mClipRect.right = mClipRect.left + t;
            mClipRect.bottom = mClipRect.top + t;
        }
    }

    /**
     * Slides the rectangle back inside the bitmap without resizing it; on an axis where it is
     * larger than the bitmap, the right or bottom shift runs last and wins.
     */
    private void adjustClipRect() {
        if (mBmpRect.contains(mClipRect) == false) {
            if (mClipRect.left < mBmpRect.left) {
                mClipRect.offset(mBmpRect.left - mClipRect.left, 0);
            }

            if (mClipRect.top < mBmpRect.top) {
                mClipRect.offset(0, mBmpRect.top - mClipRect.top);
            }

            if (mClipRect.right > mBmpRect.right) {
                mClipRect.offset(mBmpRect.right - mClipRect.right, 0);
            }

            if (mClipRect.bottom > mBmpRect.bottom) {
                mClipRect.offset(0, mBmpRect.bottom - mClipRect.bottom);
            }
        }
    }

    /**
     * Hit test in view pixels with a 20-pixel slop. The corner checks run first, from 1 to 4, and
     * each accepts a point near one of its two edges and in the matching half of the rectangle;
     * after that, inside gives 0 and anything else -1.
     */
    private int dragType(RectF clipRect, float x, float y) {
        int SCOPE = 20;
    
        //Top
        boolean isInTopCheck = false;
        if ((y >= clipRect.top - SCOPE) && (y < clipRect.top + clipRect.height()/2)) {
            isInTopCheck = true;
        }

        //Bottom
        boolean isInBottomCheck = false;
        if ((y >= clipRect.bottom - clipRect.height()/2) && (y < clipRect.bottom + SCOPE)) {
            isInBottomCheck = true;
        }

        //Left
        boolean isInLeftCheck = false;
        if((x >= clipRect.left - SCOPE) && ( x <clipRect.left + clipRect.width()/2)) {
            isInLeftCheck = true;
        }


        //Right
        boolean isInRightCheck = false;
        if((x >= clipRect.right - clipRect.width()/2) && ( x <clipRect.right + SCOPE)) {
            isInRightCheck = true;
        }

        //Right-Top
        if((Math.abs(clipRect.right - x) < SCOPE && isInTopCheck)
                || (Math.abs(clipRect.top - y) < SCOPE && isInRightCheck)) {
            return 1;
        }

        //Left-Top
        if((Math.abs(clipRect.left - x) < SCOPE && isInTopCheck)
                || (Math.abs(clipRect.top - y) < SCOPE && isInLeftCheck)) {
            return 2;
        }

        //Left-Bottom
        if((Math.abs(clipRect.left - x ) < SCOPE && isInBottomCheck)
                || (Math.abs(clipRect.bottom - y) < SCOPE && isInLeftCheck)) {
            return 3;
        }

        //Right-Bottom
        if((Math.abs(clipRect.right - x) < SCOPE && isInBottomCheck)
                || (Math.abs(clipRect.bottom - y) < SCOPE && isInRightCheck)) {
            return 4;
        }

        // Example with rectangle (100, 100, 300, 200): (295, 110) is in the top half and 5 px from
        // the right edge, so corner 1 matched above; (200, 150) is near no edge and reaches here,
        // returning 0.
        if (clipRect.contains((int)x, (int)y)) {
            return 0;
        }

        return -1;
    }

    /**
     * Fits the bitmap into the view with the view's width and height swapped when mRotateDir is 90
     * or 270, never scaling above 1, and centres it in that space.
     */
    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float width, height;
        float scaleX = 1.0F;
        float scaleY = 1.0F;

        if (mRotateDir == 90 || mRotateDir == 270) {
            width = getHeight();
            height = getWidth();
        } else {
            width = getWidth();
            height = getHeight();
        }

        scaleX = Math.min(width / bitmap.getWidth(), 1.0F);
        scaleY = Math.min(height / bitmap.getHeight(), 1.0F);

        float scale = Math.min(scaleX, scaleY);

        float tx = (width - (bitmap.getWidth() * scale)) / 2F;
        float ty = (height - (bitmap.getHeight() * scale)) / 2F;

        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
    }

    /**
     * Before the view has a size, this only records a runnable for onLayout to replay. Otherwise
     * the view takes over the bitmap: a different previous bitmap is recycled, so callers must not
     * use it afterwards. The offset matrix is reset, the rotation is reapplied and the clip
     * rectangle returns to its default, replacing any earlier setClipRect.
     */
    public void setImage(final Bitmap bitmap, final int rotateDir) {
        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) {
            mOnLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImage(bitmap, rotateDir);
                    // The zoom state is reapplied as it is; only a tap on the zoom button changes it.
                    if (mIsZoomin) {
                        zoomIn();
                    } else {
                        zoomOut();
                    }
                }
            };
            return;
        }

        // 0:0, 1:90, 2:180, 3:270
        mRotateDir = rotateDir * 90;

        if(mBitmap != bitmap){
            if (mBitmap != null && (!mBitmap.isRecycled())) {
                mBitmap.recycle();
            }
            mBitmap = bitmap;
        }

        // A null bitmap only resets the base matrix; mOffsetMatrix, mBmpRect and mClipRect keep
        // their values and no redraw is requested.
        if (bitmap == null) {
            mBaseMatrix.reset();
        } else {

            setBaseMatrix(bitmap, mBaseMatrix);
            mOffsetMatrix.reset();

            mBmpRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

            // Runs after mOffsetMatrix is reset, so the rotation enters it once.
            if (mRotateDir != 0) {
                SetRotateTo(mRotateDir);
            }

            checkClipRect();

            invalidate();
        }
    }

    /**
     * Takes an absolute angle in degrees. It refits with the rotation-aware base matrix, adds the
     * rotation to mOffsetMatrix about the view centre and re-centres; an angle of 0 or a missing
     * bitmap only zeroes mRotateDir.
     */
    public void SetRotateTo(int rotate) {
        if (mBitmap == null || rotate == 0) {
            mRotateDir = 0;
        } else {
            mRotateDir = rotate;
            setBaseMatrix(mBitmap, rotate, mBaseMatrix);

            mOffsetMatrix.postRotate(rotate, mViewWidth / 2F, mViewHeight / 2F);
            centerImage(true, true);
            invalidate();
        }
    }

    /**
     * Relative rotation: adds the angle to mRotateDir modulo 360, so 270 + 90 gives 0. Java's %
     * keeps the sign, so -90 from 0 stays -90. An angle of 0 or a missing bitmap sets mRotateDir
     * to 0 without touching the matrices.
     */
    public void rotateTo(int angle) {
        if (mBitmap == null || angle == 0) {
             mRotateDir = 0;
        } else {
            mRotateDir = (mRotateDir + angle) % 360;
            setBaseMatrix(mBitmap, mBaseMatrix);
            mOffsetMatrix.postRotate(angle, mViewWidth / 2F, mViewHeight / 2F);
            
            centerImage(true, true);
            invalidate();
        }
    }

    /**
     * Expects bitmap pixels; null gives an empty rectangle at the origin. setImage overwrites the
     * rectangle, including the setImage that onLayout replays on a resize, so call this
     * afterwards.
     */
    public void setClipRect(Rect clipRect) {
        if (clipRect == null) {
            mClipRect.set(0, 0, 0, 0);
        } else {
            mClipRect.set(clipRect);
        }
    }

    /**
     * Cuts the clip area out of the bitmap and applies the display matrix to it, so the result has
     * the on-screen scale and rotation. Any exception, such as a missing bitmap, an empty
     * rectangle or one reaching past the bitmap, yields null.
     */
    public Bitmap getClipBitmap() {
        Bitmap clipBitmap = null;

        try {
            clipBitmap = Bitmap.createBitmap(mBitmap, (int) mClipRect.left, (int) mClipRect.top,
                    (int) mClipRect.width(), (int) mClipRect.height(),
                    getImageViewMatrix(), true);
        } catch (Exception e) {
            clipBitmap = null;
        }

        return clipBitmap;
    }

    /**
     * After this the view draws only its background until setImage supplies a new bitmap.
     */
    public void release() {
        if (mBitmap != null && (mBitmap.isRecycled() == false)) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int deltaX, deltaY;

        int x = (int) event.getX();
        int y = (int) event.getY();

        mTransBmpRect.set(mBmpRect);
        getImageViewMatrix().mapRect(mTransBmpRect);

        mTransClipRect.set(mClipRect);
        getImageViewMatrix().mapRect(mTransClipRect);

        getImageViewMatrix().invert(mTransMatrix);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The drag type chosen on press holds for the whole gesture.
            mDragType = dragType(mTransClipRect, x, y);
            mLastXTouchPos = x;
            mLastYTouchPos = y;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mBitmap == null) {
                break;
            }

            // A stored -1 counts as no previous point and yields a zero delta.
            if (mLastXTouchPos == -1) {
                deltaX = 0;
                deltaY = 0;
            } else {
                deltaX = x - mLastXTouchPos;
                deltaY = y - mLastYTouchPos;
            }

            // Stored even when the step is ignored below, so moves of 5 pixels or less per event
            // are dropped rather than added up.
            mLastXTouchPos = x;
            mLastYTouchPos = y;

            // A press outside the rectangle pans the image, but only when the image is larger than
            // the view on some axis; centerImage then closes any gap.
            if (mDragType == -1) {
                if (Math.abs(deltaX) > 5 || Math.abs(deltaY) > 5) {
                    RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                    Matrix matrix = getImageViewMatrix();

                    matrix.mapRect(rect);

                    if (rect.width() > mViewWidth || rect.height() > mViewHeight) {
                        mOffsetMatrix.postTranslate(deltaX, deltaY);
                        centerImage(true, true);
                        invalidate();
                    }
                }
            } else if (mDragType == 0) {
                // Moves the view-space copy, maps it back to bitmap pixels and slides it inside
                // the bitmap.
                if (deltaX != 0 || deltaY != 0) {
                    mTransClipRect.offset(deltaX, deltaY);

                    mTransMatrix.mapRect(mClipRect, mTransClipRect);
                    adjustClipRect();
                    invalidate();
                }
            } else if (mDragType >= 1) {
                // Corner drag. Each axis keeps its size but gets a forced sign, so the corner
                // moves along its diagonal: the larger of |dx| and |dy| decides between growing
                // and shrinking, and equal sizes take the else branch. Example for corner 4 with
                // delta (10, -3): |dx| wins and is positive, so right grows by 10 and bottom by 3.
                if (deltaX != 0 || deltaY != 0) {

                    int temp_x = Math.abs(deltaX);
                    int temp_y = Math.abs(deltaY);

                    // Side length used to rebuild the rectangle from the fixed corner when a drag
                    // turns it inside out.
                    float resetSize = 50F;
                    float add = 0;

                    if (mDragType == 1) {
                        if ((temp_x > temp_y && deltaX > 0) || (temp_x < temp_y && deltaY < 0)){
                            deltaX = temp_x;
                            deltaY = -temp_y;
                        }else{
                            deltaX = -temp_x;
                            deltaY = temp_y;
                        }

                        mTransClipRect.right = mTransClipRect.right + deltaX;
                        mTransClipRect.top = mTransClipRect.top + deltaY;

                        if (mTransClipRect.right < mTransClipRect.left
                                || mTransClipRect.top > mTransClipRect.bottom) {
                            mTransClipRect.right = mTransClipRect.left + resetSize;
                            mTransClipRect.top = mTransClipRect.bottom - resetSize;
                        }

                        // Any overshoot past the bitmap is taken off both moved edges equally,
                        // pulling the corner back along its diagonal.
                        if(mTransClipRect.right > mTransBmpRect.right){
                            add = (mTransClipRect.right-mTransBmpRect.right);
                            mTransClipRect.right = mTransClipRect.right - add;
                            mTransClipRect.top = mTransClipRect.top + add;
                        }

                        if (mTransClipRect.top < mTransBmpRect.top) {
                            add = mTransBmpRect.top - mTransClipRect.top;
                            mTransClipRect.right = mTransClipRect.right - add;
                            mTransClipRect.top = mTransClipRect.top + add;
                        }
                    } else if (mDragType == 2) {
                       if ((temp_x > temp_y && deltaX < 0) || (temp_x < temp_y && deltaY < 0)) {
                            deltaX = -temp_x;
                            deltaY = -temp_y;
                        }else{
                            deltaX = temp_x;
                            deltaY = temp_y;
                        }

                        mTransClipRect.left = mTransClipRect.left + deltaX;
                        mTransClipRect.top = mTransClipRect.top + deltaY;


                        if (mTransClipRect.left > mTransClipRect.right
                                || mTransClipRect.top > mTransClipRect.bottom) {
                            mTransClipRect.left = mTransClipRect.right  - resetSize;
                            mTransClipRect.top = mTransClipRect.bottom - resetSize;
                        }

                        if(mTransClipRect.left < mTransBmpRect.left){
                            add = mTransBmpRect.left - mTransClipRect.left;
                            mTransClipRect.left = mTransClipRect.left + add;
                            mTransClipRect.top = mTransClipRect.top + add;
                        }

                        if (mTransClipRect.top < mTransBmpRect.top) {
                            add = mTransBmpRect.top - mTransClipRect.top;
                            mTransClipRect.left = mTransClipRect.left + add;
                            mTransClipRect.top = mTransClipRect.top + add;
                        }
                    } else if(mDragType == 3) {
                        if ((temp_x > temp_y && deltaX < 0) || (temp_x < temp_y && deltaY > 0)) {
                            deltaX = -temp_x;
                            deltaY = temp_y;
                        }else{
                            deltaX = temp_x;
                            deltaY = -temp_y;
                        }

                        mTransClipRect.left = mTransClipRect.left + deltaX;
                        mTransClipRect.bottom = mTransClipRect.bottom + deltaY;


                        if (mTransClipRect.left > mTransClipRect.right
                                || mTransClipRect.bottom < mTransClipRect.top) {
                            mTransClipRect.left = mTransClipRect.right - resetSize;
                            mTransClipRect.bottom = mTransClipRect.top + resetSize;
                        }

                        if(mTransClipRect.left < mTransBmpRect.left){
                            add = mTransBmpRect.left-mTransClipRect.left;
                            mTransClipRect.left = mTransClipRect.left + add;
                            mTransClipRect.bottom = mTransClipRect.bottom - add;
                        }

                        if(mTransClipRect.bottom > mTransBmpRect.bottom){
                            add = mTransClipRect.bottom - mTransBmpRect.bottom;
                            mTransClipRect.left = mTransClipRect.left + add;
                            mTransClipRect.bottom = mTransClipRect.bottom - add;
                        }
                    } else if (mDragType == 4) {
                        if ((temp_x > temp_y && deltaX > 0) || (temp_x < temp_y && deltaY > 0)) {
                            deltaX = temp_x;
                            deltaY = temp_y;
                        }else{
                            deltaX = -temp_x;
                            deltaY = -temp_y;
                        }

                        mTransClipRect.right = mTransClipRect.right + deltaX;
                        mTransClipRect.bottom = mTransClipRect.bottom + deltaY;

                        if (mTransClipRect.right < mTransClipRect.left
                                || mTransClipRect.bottom < mTransClipRect.top) {
                            mTransClipRect.right = mTransClipRect.left + resetSize;
                            mTransClipRect.bottom = mTransClipRect.top + resetSize;
                        }

                        if(mTransClipRect.right > mTransBmpRect.right){
                            add = mTransClipRect.right - mTransBmpRect.right;
                            mTransClipRect.right = mTransClipRect.right - add;
                            mTransClipRect.bottom = mTransClipRect.bottom - add;
                        }

                        if(mTransClipRect.bottom > mTransBmpRect.bottom){
                            add = mTransClipRect.bottom - mTransBmpRect.bottom;
                            mTransClipRect.right = mTransClipRect.right - add;
                            mTransClipRect.bottom = mTransClipRect.bottom - add;
                        }
                    }

                    // Converts the edited view-space rectangle back to bitmap pixels, then slides
                    // it inside the bitmap as a last step.
                    mTransMatrix.mapRect(mClipRect, mTransClipRect);
                    adjustClipRect();
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            // Release ends the drag and redraws so the corner handles disappear; the next press
            // runs a fresh hit test.
            if (mDragType >= 0 ) {
                mDragType = -1;
                invalidate();
            }
            break;
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }
}
