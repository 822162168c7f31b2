/*
 * Works out the image matrix that fits the card image into the view and, when a field is set,
 * zooms and pans so that field sits in view with an orange frame around it. Every change goes
 * through updateMatrix: initial, setCenterImage, moveToLocation, resetImageAndCleanHighLine and a
 * size change all store their state and then recompute. The frame rectangle is worked out there in
 * view coordinates and drawn in onDraw over the image. Calls made before the view has a size only
 * store state; the matrix is applied once onSizeChanged runs.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a card image and, for a recognised field, moves the image so the field's rectangle is in
 * view and marks it with a frame. Field rectangles are in the coordinates of the original image;
 * the shown bitmap was loaded with the sample size given to {@link #initial}.
 */
public class CardFieldImage extends ImageView {

    private Bitmap mBitmap = null;
    /**
     * Divisor that turns original-image coordinates into coordinates of the shown bitmap; it is
     * kept at 1 or more.
     */
    private int mSampleScale = 1;
    /**
     * Which card side this view shows; moveToLocation only moves for fields of the same side.
     */
    private boolean mIsFrontImage = true;
    /**
     * The centring flags are used only when no field is set; a field's position decides the
     * offsets.
     */
    private boolean mIsCenterHorizontal = false;
    private boolean mIsCenterVertical = false;

    private Rect mFieldRect = null;          // in original image coordinates
    private boolean mIsPortrait = true;
    private RectF mHighLineRect = null;     // in view coordinates

    private Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CardFieldImage(Context aContext) {
        super(aContext);
        init();
    }

    public CardFieldImage(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(255, 152, 0));
        // A 2dp stroke, so the frame has the same physical thickness at any screen density.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void initial(Context aContext, Bitmap aBitmap, int aSampleScale) {
        mBitmap = aBitmap;
        // Clamped so the division in updateMatrix never uses zero or a negative value.
        mSampleScale = Math.max(1, aSampleScale);
        mFieldRect = null;
        mHighLineRect = null;
        setImageBitmap(aBitmap);
        updateMatrix();
    }

    public void setFrontImage(boolean aIsFrontImage) {
        mIsFrontImage = aIsFrontImage;
    }

    public void setCenterImage(boolean aIsCenterHorizontal, boolean aIsCenterVertical) {
        mIsCenterHorizontal = aIsCenterHorizontal;
        mIsCenterVertical = aIsCenterVertical;
        updateMatrix();
    }

    /**
     * Moves to the field's rectangle and marks it. In portrait the image is also enlarged so the
     * field fills most of the width. A rectangle of the other side only resets the image.
     */
    public void moveToLocation(boolean aIsFrontImage, Rect aFieldRect, boolean aIsPortrait) {
        if (aFieldRect == null || aIsFrontImage != mIsFrontImage) {
            resetImageAndCleanHighLine();
            return;
        }
        // Copied, so later changes to the caller's Rect do not move the frame.
        mFieldRect = new Rect(aFieldRect);
        mIsPortrait = aIsPortrait;
        updateMatrix();
    }

    public void resetImageAndCleanHighLine() {
        mFieldRect = null;
        mHighLineRect = null;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the view has no size and nothing can be fitted; onSizeChanged calls this
        // again later.
        if (mBitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            invalidate();
            return;
        }
        float bitmapWidth = mBitmap.getWidth();
        float bitmapHeight = mBitmap.getHeight();
        // The base scale fits the whole bitmap inside the view with its proportions kept.
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float dx = mIsCenterHorizontal ? (viewWidth - bitmapWidth * scale) / 2 : 0;
        float dy = mIsCenterVertical ? (viewHeight - bitmapHeight * scale) / 2 : 0;
        // Cleared on every pass, so the frame is drawn only when a field was placed below.
        mHighLineRect = null;

        if (mFieldRect != null) {
            // For example, with sample scale 2, the original rect (400,200,1200,400) becomes
            // (200,100,600,200) in bitmap pixels.
            RectF field = new RectF(mFieldRect.left / (float) mSampleScale, mFieldRect.top / (float) mSampleScale,
                    mFieldRect.right / (float) mSampleScale, mFieldRect.bottom / (float) mSampleScale);
            if (mIsPortrait && field.width() > 0 && field.height() > 0) {
                // This zooms until the field fills 90% of the width or height, whichever comes
                // first, and never shrinks below the fit scale. Example: view 1000x600, field
                // 400x100 gives min(900/400, 540/100) = 2.25.
                scale = Math.max(scale, Math.min(viewWidth * 0.9f / field.width(), viewHeight * 0.9f / field.height()));
            }
            // These offsets put the field's centre at the view's centre. Continuing the example:
            // dx = 500 - 400*2.25 = -400, which lies inside [1000-4500, 0] and is kept.
            dx = clampOffset(viewWidth / 2f - field.centerX() * scale, viewWidth, bitmapWidth * scale);
            dy = clampOffset(viewHeight / 2f - field.centerY() * scale, viewHeight, bitmapHeight * scale);
            // The frame is the field rect through the same scale and offset as the image, so it
            // lines up with the pixels. In the example its left and right come to 50 and 950.
            mHighLineRect = new RectF(field.left * scale + dx, field.top * scale + dy,
                    field.right * scale + dx, field.bottom * scale + dy);
        }

        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
        invalidate();
    }

    private float clampOffset(float aOffset, float aViewSize, float aImageSize) {
        // An image no larger than the view on this axis is centred, whatever offset was asked for.
        if (aImageSize <= aViewSize) {
            return (aViewSize - aImageSize) / 2;
        }
        // Otherwise the offset is kept between (view - image) and 0, so the image always covers
        // the view and no empty band shows at an edge.
        return Math.max(aViewSize - aImageSize, Math.min(0, aOffset));
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        if (mHighLineRect != null) {
            aCanvas.drawRect(mHighLineRect, mPaint);
        }
    }
}
