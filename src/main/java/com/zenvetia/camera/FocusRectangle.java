package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outline of the focus area: white while focusing, green on success, red on failure, nothing
 * once cleared.
 */
public class FocusRectangle extends View {
    private static final int STATE_NONE = 0;
    private static final int STATE_START = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private int mState = STATE_NONE;
    private final Paint mPaint = new Paint();

    public FocusRectangle(Context aContext) {
        this(aContext, null);
    }

    public FocusRectangle(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void showStart() {
        setState(STATE_START);
    }

    public void showSuccess() {
        setState(STATE_SUCCESS);
    }

    public void showFail() {
        setState(STATE_FAIL);
    }

    public void clearFocusPoint() {
        setState(STATE_NONE);
    }

    private void setState(int aState) {
        mState = aState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        if (mState == STATE_NONE) {
            return;
        }
        mPaint.setColor(mState == STATE_SUCCESS ? Color.GREEN : (mState == STATE_FAIL ? Color.RED : Color.WHITE));
        float half = mPaint.getStrokeWidth() / 2;
        aCanvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
