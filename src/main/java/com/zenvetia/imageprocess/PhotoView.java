/*
 * Shows a bitmap loaded from a file path, scaled to fit the view and turned in 90-degree steps. It
 * also publishes the fit scale, picture size and centering offsets through static fields that
 * CornerView and other code read. The drawing matrix is base, then zoom, then offset (rotation
 * plus centering). onDraw, getImageLocation and mapPoint each rebuild zoom and offset from scratch
 * before use, so none depends on an earlier draw. centerImage must run right after that reset,
 * because it reads the composed matrix and appends its correction to the offset matrix.
 */
package com.zenvetia.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.util.Log;
import android.view.View;

public class PhotoView extends View
{
	/**
	 * Never changed in this class, so it stays identity and the display matrix reduces to zoom
	 * followed by offset.
	 */
	private Matrix mBaseMatrix = new Matrix();
	/**
	 * Holds the rotation about the view center plus the centering shift that centerImage appends;
	 * rebuilt with reset before each use.
	 */
	private Matrix mOffsetMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Uniform fit scale about the view center; rebuilt with reset before each use.
	 */
	private Matrix mZoomMatrix = new Matrix();

	private String mPath = "";
	/**
	 * Only rightRotate and leftRotate change it, so it stays one of 0, 90, 180 or 270.
	 */
	private float mAngle = 0;
	private Bitmap mBitmap = null;

	/** ベース座標とimageViewの座標の比例（縮小率） */
	public static float mScale = 0;
	/** 写真の幅 */
	public static int mPicWidth;
	/** 写真の高さ */
	public static int mPicHeight;

	private Matrix mMagnifierBaseMatrix = new Matrix();
	private Matrix mMagnifierOffsetMatrix = new Matrix();
	private Matrix mMagnifierDisplayMatrix = new Matrix();
	private Matrix mMagnifierZoomMatrix = new Matrix();

	/**
	 * Copy of the picture built in onDraw, either in its displayed size and orientation or at the
	 * original size, depending on ImageProcessMain.mIsTurnImage.
	 */
	public static Bitmap mMagnifierBitmap;

	/**
	 * Size multiplier for mMagnifierBitmap; at 1 the scaled copy has the same dimensions as its
	 * source.
	 */
	public static final int SCALE = 1;

	public PhotoView(Context context, String path) {
		super(context);
		// 设定背景色
		setBackgroundColor(getResources().getColor(R.color.image_cut_line_background));
		// Only the path is kept here; the bitmap is loaded on first onDraw or getImageLocation.
		mPath = path;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.d("20151110devLog","onDraw");
		int px = 0, py = 0, deltaX = 0, deltaY = 0, scaleWidth = 0, scaleHeight = 0;
		float scaleX = 0, scaleY = 0;

		// 第一次會去Load Bitmap
		if (mBitmap == null)
		{
			// On failure a no_file_path message goes to the activity handler, and the null check
			// below ends the draw; the next draw tries to load again.
			mBitmap = PPUtility.loadBitmap(mPath, 1);
			if (mBitmap != null)
			{
				mPicWidth = mBitmap.getWidth();
				mPicHeight = mBitmap.getHeight();
			}
			else {
				Message message = new Message();
				message.what = R.id.no_file_path;
				ImageProcessMain.mCutProcessActivityHandler.sendMessage(message);
			}
		}

		// 如果寬或高=0或Bitmap為null時會有exception
		if (getWidth() <= 0 || getHeight() <= 0 || mBitmap == null)
		{
			return;
		}
		if (mBitmap.isRecycled())
		{
			return;
		}

		px = getWidth() / 2;
		py = getHeight() / 2;

		// At 90 or 270 degrees the bitmap's width lies along the view's height, so the other
		// branch compares the view width against the bitmap height.
		if (mAngle == 0 || mAngle == 180)
		{
			scaleX = (float) getWidth() / mBitmap.getWidth();
			scaleY = (float) getHeight() / mBitmap.getHeight();
			
			// Example: a 1080x1920 view and a 4000x3000 bitmap give scaleX 0.27 and scaleY 0.64,
			// so mScale is 0.27, the scaled size is 1080x810, deltaX is 0/2+1 = 1 and deltaY is
			// 1110/2+1 = 556.
			mScale = Math.min(scaleX, scaleY);

			scaleWidth = (int) (mBitmap.getWidth() * mScale);
			scaleHeight = (int) (mBitmap.getHeight() * mScale);
			deltaX = (getWidth() - scaleWidth) / 2 + 1;
			deltaY = (getHeight() - scaleHeight) / 2 + 1;

			// Keeps the smaller factor so one uniform scale fits both axes inside the view.
			if (scaleX > scaleY)
			{
				scaleX = scaleY;
			}
			mZoomMatrix.reset();			
			// Scaling is about the view center, not the origin, so the bitmap lands off-center and
			// centerImage shifts it back.
			mZoomMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

			mOffsetMatrix.reset();			
			// Moves the view center to the origin, rotates, then moves it back, so the turn
			// happens about the view center.
			mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
			mOffsetMatrix.postRotate(mAngle);
			mOffsetMatrix.postTranslate(px, py);
			
			// 調整offset，讓offset不會超過ImageView
			centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());

			// 畫bitmap
			canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
			
			// 紀錄第一次Load 的時候調整大小的offset值
			CornerView.mOffsetX = deltaX;
			CornerView.mOffsetY = deltaY;
		}
		else
		{
			scaleX = (float) getWidth() / mBitmap.getHeight();
			scaleY = (float) getHeight() / mBitmap.getWidth();
			
			if (scaleX > scaleY) {
				scaleX = scaleY;
			}
			mScale = Math.min(scaleX, scaleY);
		
			scaleWidth = (int) (mBitmap.getWidth() * mScale);
			scaleHeight = (int) (mBitmap.getHeight() * mScale);
			deltaX = (getWidth() - scaleWidth) / 2 + 1;
			deltaY = (getHeight() - scaleHeight) / 2 + 1;

			mZoomMatrix.reset();
			mZoomMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

			mOffsetMatrix.reset();
			mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
			mOffsetMatrix.postRotate(mAngle);			
			mOffsetMatrix.postTranslate(px, py);

			// 調整offset，讓offset不會超過ImageView
			centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());

			// 畫bitmap
			canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);

			// 紀錄第一次Load 的時候調整大小的offset值
			CornerView.mOffsetX = deltaX;
			CornerView.mOffsetY = deltaY;
		}
		
		// 建立可以直接使用的PhotoView的Bitmap
		if (mBitmap != null)
		{
			// For 1 and 2 the whole display matrix is baked into b, so b has the on-screen size
			// and orientation. The offsets are then recomputed from b and overwrite the values set
			// above.
			if (ImageProcessMain.mIsTurnImage == 1)
			{
				Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), getImageViewMatrix(), true);
				
				Log.d("20151110devLog","PhotoView onDraw trunleftBitmap b: "+ b.getByteCount());
				if (b != null)
				{
					mMagnifierBitmap = Bitmap.createScaledBitmap(b, b.getWidth() * SCALE, b.getHeight() * SCALE, true);
					Log.d("20151110devLog","PhotoView onDraw mMagnifierBitmap b: "+ mMagnifierBitmap.getByteCount());
					
					scaleX = (float) getWidth() / b.getWidth();
					scaleY = (float) getHeight() / b.getHeight();			
					if (scaleX > scaleY) {
						scaleX = scaleY;
					}
					// Because b already fits the view, this is normally 1. For example, a 1080x810
					// b in a 1080x1920 view gives mScale 1, deltaX 1 and deltaY 556.
					mScale = Math.min(scaleX, scaleY);
										
					scaleWidth = (int) (b.getWidth() * mScale);
					scaleHeight = (int) (b.getHeight() * mScale);
					deltaX = (getWidth() - scaleWidth) / 2 + 1;
					deltaY = (getHeight() - scaleHeight) / 2 + 1;

					// 紀錄第一次Load 的時候調整大小的offset值
					CornerView.mOffsetX = deltaX;
					CornerView.mOffsetY = deltaY;
					// createScaledBitmap can return b itself when the size does not change, as
					// with SCALE 1. b is recycled only when it is a separate object, so the
					// magnifier bitmap stays usable.
					if (b != mMagnifierBitmap) {
						b.recycle();
					}
				}
				else {
					Message message = new Message();
					message.what = R.id.no_file_path;
					ImageProcessMain.mCutProcessActivityHandler.sendMessage(message);
				}
			}
			else if (ImageProcessMain.mIsTurnImage == 2)
			{
				Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), getImageViewMatrix(), true);
				
				Log.d("20151110devLog","PhotoView onDraw trunrightBitmap c: "+ b.getByteCount());
				if (b != null)
				{
					mMagnifierBitmap = Bitmap.createScaledBitmap(b, b.getWidth() * SCALE, b.getHeight() * SCALE, true);
					Log.d("20151110devLog","PhotoView onDraw mMagnifierBitmap c: "+ mMagnifierBitmap.getByteCount());
										
					scaleX = (float) getWidth() / b.getWidth();
					scaleY = (float) getHeight() / b.getHeight();
					
					if (scaleX > scaleY) {
						scaleX = scaleY;
					}
					mScale = Math.min(scaleX, scaleY);
					                    
					scaleWidth = (int) (b.getWidth() * mScale);
					scaleHeight = (int) (b.getHeight() * mScale);
					deltaX = (getWidth() - scaleWidth) / 2 + 1;
					deltaY = (getHeight() - scaleHeight) / 2 + 1;

					// 紀錄第一次Load 的時候調整大小的offset值
					CornerView.mOffsetX = deltaX;
					CornerView.mOffsetY = deltaY;
					if (b != mMagnifierBitmap) {
						b.recycle();
					}
				}
				else {
					Message message = new Message();
					message.what = R.id.no_file_path;
					ImageProcessMain.mCutProcessActivityHandler.sendMessage(message);
				}
			}
			else if (ImageProcessMain.mIsTurnImage == 0)
			{
				// For 0 the copy keeps the original unrotated size, and CornerView keeps the
				// offsets set in the angle branches above.
				Bitmap d = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() * SCALE, mBitmap.getHeight() * SCALE, true);
				mMagnifierBitmap = d;
				Log.d("20151110devLog","PhotoView onDraw mMagnifierBitmap d: "+ d.getByteCount());
			}
		}
	}

	/**
	 * Recycles the bitmap and clears it, so the next onDraw or getImageLocation loads it again
	 * from mPath.
	 */
	public void releaseBitmap()
	{
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * Maps the bitmap bounds through the current display matrix. On each axis it centers the image
	 * if it is smaller than the view, or else closes a gap at the leading or trailing edge.
	 * Example from the 4000x3000 case: the mapped rect starts at 394.2,700.8 with size 1080x810.
	 * The width is not smaller than 1080 and left is above 0, so deltaX is -394.2, and deltaY is
	 * 555-700.8 = -145.8.
	 */
	protected void centerImage(boolean aHorizontal, boolean aVertical, float bmpWidth, float bmpHeight)
	{
		float deltaX = 0, deltaY = 0;
		RectF mapRect = new RectF(0, 0, bmpWidth, bmpHeight);
		Matrix matrix = getImageViewMatrix();
		matrix.mapRect(mapRect);
		// At an edge, let the parent intercept touch events again
		if (mapRect.right == getWidth() || mapRect.left == 0) {
		    getParent().requestDisallowInterceptTouchEvent(false);
		}

		float height = mapRect.height();
		float width = mapRect.width();

		if (aHorizontal)
		{
			int screenWidth = getWidth();
			if (width < screenWidth)
			{
				deltaX = (screenWidth - width) / 2 - mapRect.left;
			}
			else if (mapRect.left > 0)
			{
				deltaX = -mapRect.left;
			}
			else if (mapRect.right < screenWidth)
			{
				deltaX = screenWidth - mapRect.right;
			}
		}

		if (aVertical)
		{
			int screenHeight = getHeight();
			if (height < screenHeight)
			{
				deltaY = (screenHeight - height) / 2 - mapRect.top;
			}
			else if (mapRect.top > 0)
			{
				deltaY = -mapRect.top;
			}
			else if (mapRect.bottom < screenHeight)
			{
				deltaY = getHeight() - mapRect.bottom;
			}
		}

		// The shift adds to the offset, so callers must reset mOffsetMatrix first or corrections
		// from earlier calls would pile up.
		mOffsetMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Returns the bitmap's on-screen bounds under the current angle, or null if it cannot be
	 * loaded or is recycled. Unlike onDraw, it leaves mScale and CornerView's offsets unchanged
	 * and posts no message.
	 */
	public RectF getImageLocation()
	{
		RectF location = null;
		
		// 第一次會去Load Bitmap
		if (mBitmap == null) {
			mBitmap = PPUtility.loadBitmap(mPath, 1);
			if (mBitmap == null) {
				return location;
			}
		}

		if (mBitmap.isRecycled())
		{
			return location;
		}

		int px = 0, py = 0;
		float scaleX = 0, scaleY = 0;
		px = getWidth() / 2;
		py = getHeight() / 2;

		if (mAngle == 0 || mAngle == 180)
		{
			scaleX = (float) getWidth() / mBitmap.getWidth();
			scaleY = (float) getHeight() / mBitmap.getHeight();
			
			if (scaleX > scaleY) {
				scaleX = scaleY;
			}
			
			mZoomMatrix.reset();			
			mZoomMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

			mOffsetMatrix.reset();			
			mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
			mOffsetMatrix.postRotate(mAngle);
			mOffsetMatrix.postTranslate(px, py);
			
			// 調整offset，讓offset不會超過ImageView
			centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
		}
		else
		{
			scaleX = (float) getWidth() / mBitmap.getHeight();
			scaleY = (float) getHeight() / mBitmap.getWidth();
			
			if (scaleX > scaleY) {
				scaleX = scaleY;
			}
			
			mZoomMatrix.reset();
			mZoomMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

			mOffsetMatrix.reset();
			mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
			mOffsetMatrix.postRotate(mAngle);			
			mOffsetMatrix.postTranslate(px, py);

			// 調整offset，讓offset不會超過ImageView
			centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
		}

		location = new RectF();
		// Called only to refresh mDisplayMatrix, which the mapping below reads.
		getImageViewMatrix();
		
		float[] p0 = { 0, 0 };
		// A 90, 180 or 270 degree turn maps opposite bitmap corners to opposite corners of the
		// screen rect, but possibly swapped. The two checks below sort them so left <= right and
		// top <= bottom.
		mDisplayMatrix.mapPoints(p0);

		float[] p1 = { 0, 0 };
		p1[0] = mBitmap.getWidth();
		p1[1] = mBitmap.getHeight();
		
		mDisplayMatrix.mapPoints(p1);

		float left = p0[0];
		float top = p0[1];
		float right = p1[0];
		float bottom = p1[1];

		if (left > right) {
			float temp = left;
			left = right;
			right = temp;
		}

		if (top > bottom) {
			float temp = top;
			top = bottom;
			bottom = temp;
		}

		location.set(left, top, right, bottom);
		return location;
	}

	/**
	 * Returns the shared mDisplayMatrix, not a copy. A caller that edits it alters it until the
	 * next call rebuilds it.
	 */
	public Matrix getImageViewMatrix()
	{
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}

	public void rightRotate()
	{
		// Steps clockwise by 90, wrapping 270 to 0; invalidate redraws with the new angle.
		mAngle = mAngle + 90;
		if (mAngle >= 360)
		{
			mAngle = 0;
		}
		invalidate();
	}

	public void leftRotate()
	{
		// Steps back by 90, wrapping 0 to 270.
		mAngle = mAngle - 90;
		if (mAngle < 0)
		{
			mAngle = 270;
		}
		invalidate();
	}

	/**
	 * Rebuilds the matrices as onDraw does, then maps x,y pairs in aRect from bitmap coordinates
	 * to view coordinates in place. Relies on the bitmap already loaded by onDraw or
	 * getImageLocation.
	 */
	public void mapPoint(float[] aRect)
	{
		Bitmap bitmap = mBitmap;
		if (!bitmap.isRecycled())
		{
			int px = 0, py = 0;
			float scaleX = 0, scaleY = 0;

			px = getWidth() / 2;
			py = getHeight() / 2;

			if (mAngle == 0 || mAngle == 180)
			{
				scaleX = (float) getWidth() / bitmap.getWidth();
				scaleY = (float) getHeight() / bitmap.getHeight();
				
				if (scaleX > scaleY) {
					scaleX = scaleY;
				}
				
				mZoomMatrix.reset();				
				mZoomMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

				mOffsetMatrix.reset();				
				mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
				mOffsetMatrix.postRotate(mAngle);
				mOffsetMatrix.postTranslate(px, py);
				
				// 調整offset，讓offset不會超過ImageView
				centerImage(true, true, bitmap.getWidth(), bitmap.getHeight());
			}
			else
			{
				scaleX = (float) getWidth() / bitmap.getHeight();
				scaleY = (float) getHeight() / bitmap.getWidth();
				
				if (scaleX > scaleY) {
					scaleX = scaleY;
				}
				
				mZoomMatrix.reset();				
				mZoomMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);

				mOffsetMatrix.reset();				
				mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
				mOffsetMatrix.postRotate(mAngle);
				mOffsetMatrix.postTranslate(px, py);

				// 調整offset，讓offset不會超過ImageView
				centerImage(true, true, bitmap.getWidth(), bitmap.getHeight());
			}

			getImageViewMatrix();
			mDisplayMatrix.mapPoints(aRect);
		}
	}
}
