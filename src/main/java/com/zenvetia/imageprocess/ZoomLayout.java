/*
 * Frame layout that draws its content through a zoom and pan transform. The first onDraw stores
 * the canvas matrix as the base. Each draw then adjusts the pan and concatenates base, zoom and
 * offset onto the canvas. The zoom and offset matrices are public, so other code sets the zoom and
 * pan, and centerImage keeps the transformed bounds centered or free of edge gaps.
 */
package com.zenvetia.imageprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout
{
	public Matrix mBaseMatrix = new Matrix();
	public Matrix mOffsetMatrix = new Matrix();
	public Matrix mDisplayMatrix = new Matrix();
	public Matrix mZoomMatrix = new Matrix();

	/**
	 * Set once the base matrix is taken from the canvas, so later draws keep the first capture.
	 */
	private boolean isGetCanvas = false;
	public boolean mIsScale = false;

	public float mScale = 1.0f;
	public float mBaseScale = 1.0f;
	
	public float mBaseScaleX = 1.0f;
	public float mBaseScaleY = 1.0f;

	public ZoomLayout(Context context)
	{
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public ZoomLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public ZoomLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isGetCanvas) {
			mBaseMatrix = canvas.getMatrix();
			isGetCanvas = true;

		}
		// Centering runs before the matrix is composed, so the canvas gets the corrected pan.
		centerImage(true, true);
		Matrix aMatrix = getImageViewMatrix();
		canvas.concat(aMatrix);
	}

	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Uses the layout's own size as the content bounds. Since mOffsetMatrix is not reset here, the
	 * shift adds to the pan set elsewhere. Once the bounds are centered or edge-aligned the shift
	 * is zero, so repeated draws add nothing.
	 */
	protected void centerImage(boolean aHorizontal, boolean aVertical) {
		float deltaX = 0, deltaY = 0;
		float bmpWidth = getWidth();
		float bmpHeight = getHeight();
		RectF mapRect = new RectF(0, 0, bmpWidth, bmpHeight);
		Matrix matrix = getImageViewMatrix();
		matrix.mapRect(mapRect);
		// When zoomed and at an edge, let the parent intercept touch events again
		if (mIsScale && (mapRect.right == getWidth() || mapRect.left == 0)) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}

		bmpWidth = mapRect.width();
		bmpHeight = mapRect.height();

		if (aHorizontal) {
			int screenWidth = getWidth();
			if (bmpWidth < screenWidth) {
				deltaX = (screenWidth - bmpWidth) / 2 - mapRect.left;
			} else if (mapRect.left > 0) {
				deltaX = -mapRect.left;
			} else if (mapRect.right < screenWidth) {
				deltaX = screenWidth - mapRect.right;
			}
		}

		if (aVertical) {
			int screenHeight = getHeight();
			if (bmpHeight < screenHeight) {
				deltaY = (screenHeight - bmpHeight) / 2 - mapRect.top;
			} else if (mapRect.top > 0) {
				deltaY = -mapRect.top;
			} else if (mapRect.bottom < screenHeight) {
				deltaY = getHeight() - mapRect.bottom;
			}
		}

		mOffsetMatrix.postTranslate(deltaX, deltaY);

	}

	/**
	 * Returns the shared mDisplayMatrix, rebuilt on every call, not a copy.
	 */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}
}
