package com.zenvetia.bcr.worldcard.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the frame to hold the card (or, in head mode, the face) in,
 * white while focusing and green once focused.
 */
public class CameraView extends View {
	
	private Point mPreviewSize = new Point(1, 1);
	private int mViewMode = 0;
	private boolean mFocused = false;
	private Paint mPaint = new Paint();
	
	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}
	
	public void setPreviewSize(Point previewSize) {
		mPreviewSize = previewSize;
		invalidate();
	}
	
	/**
	 * 0 card: a frame of a business card's proportions (5:3); 1 head: a portrait frame (3:4).
	 */
	public void setViewMode(int mode) {
		mViewMode = mode;
		invalidate();
	}
	
	public void setFocusState(boolean focused) {
		mFocused = focused;
		invalidate();
	}
	
	/**
	 * A new rect each call, in preview pixels: the largest frame of the mode's proportions that
	 * fits four fifths of the preview, centred.
	 */
	public Rect getFrameRect() {
		int ratioW = (mViewMode == 1) ? 3 : 5;
		int ratioH = (mViewMode == 1) ? 4 : 3;
		int w = mPreviewSize.x * 4 / 5;
		int h = mPreviewSize.y * 4 / 5;
		if (w * ratioH > h * ratioW)
			w = h * ratioW / ratioH;
		else
			h = w * ratioH / ratioW;
		int left = (mPreviewSize.x - w) / 2;
		int top = (mPreviewSize.y - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mFocused ? Color.GREEN : Color.WHITE);
		Rect frame = getFrameRect();
		float scaleX = (float) getWidth() / mPreviewSize.x;
		float scaleY = (float) getHeight() / mPreviewSize.y;
		canvas.drawRect(frame.left * scaleX, frame.top * scaleY,
				frame.right * scaleX, frame.bottom * scaleY, mPaint);
	}
}
