/*
 * Android view that loads one bitmap from a path on its first draw and paints it scaled to fit,
 * rotated in 90-degree steps about the view centre. Each draw rebuilds a uniform zoom matrix and
 * an offset matrix (rotation, then a centring shift from centerImage); getImageViewMatrix combines
 * base, zoom and offset into the drawing matrix. rightRotate and leftRotate change the angle and
 * invalidate to force a redraw. A failed load posts a message to ImagePreview's static handler,
 * and releaseBitmap recycles the bitmap so the next draw reloads it.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.view.View;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.imageprocess.PPUtility;

public class PhotoView extends View
{
	/**
	 * Last fit scale computed in onDraw, shared by all instances.
	 */
	public static float mScale = 0f;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mOffsetMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	private Matrix mZoomMatrix = new Matrix();
	private Bitmap mBitmap = null;	
	private float mAngle = 0;
	private String mPath = "";
	public static int mPicWidth = 0;
	public static int mPicHeight = 0;
	/**
	 * Index 0 holds the bitmap width and index 1 its height, set on each successful draw.
	 */
	private int[] mPrievewHeightWidth = new int[2];	

	public PhotoView(Context context, String path)
	{
		super(context);
		
		setBackgroundColor(getResources().getColor(R.color.image_preview_background));
		this.mPath = path;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{				
		super.onDraw(canvas);
		float scaleWidth = 0;
		float scaleHeight = 0;
		
		if (mBitmap == null)
		{
			// Loaded only while null, so after releaseBitmap the next draw reloads from mPath.
			mBitmap = PPUtility.loadBitmap(mPath, 1);
			
			if (mBitmap != null)
			{
				mPicWidth = mBitmap.getWidth();
				mPicHeight = mBitmap.getHeight();			
			}
			else
			{
				// Nothing is drawn this pass, and the load is tried again on the next draw.
				Message msg = new Message();
				msg.what = R.id.no_file_path;
				ImagePreview.mImagePreviewHandler.sendMessage(msg);
			}
		}	
			
		// Skips drawing until the view has a non-zero size and a usable bitmap.
		if (this.getWidth() > 0 && this.getHeight() > 0 && mBitmap != null && !mBitmap.isRecycled())
		{					
			// Setting image matrix.
			float centerWidth = (this.getWidth() / 2);
			float centerHeight = (this.getHeight() / 2);
	
			if (mAngle == 0 || mAngle == 180)
			{
				// The smaller ratio keeps the whole image visible: view 480x800 with bitmap
				// 1000x1000 gives 0.48 and 0.8, so 0.48 is used.
				scaleWidth = ((float) this.getWidth()) / mBitmap.getWidth();
				scaleHeight = ((float) this.getHeight()) / mBitmap.getHeight();

				mScale = Math.min(scaleWidth, scaleHeight);

				if (scaleWidth > scaleHeight)
				{
					scaleWidth = scaleHeight;
				}
				
				mZoomMatrix.reset();
				mZoomMatrix.postScale(scaleWidth, scaleWidth, (this.getWidth() / 2), (this.getHeight() / 2));
	
				mOffsetMatrix.reset();			
				// Rotates about the view centre: move the centre to the origin, rotate, then move
				// it back.
				mOffsetMatrix.postTranslate((-this.getWidth() / 2), (-this.getHeight() / 2));
				mOffsetMatrix.postRotate(mAngle);
				mOffsetMatrix.postTranslate(centerWidth, centerHeight);	
				
				// Must follow the zoom and offset setup, since it maps the bitmap through the
				// combined matrix and adds its shift to mOffsetMatrix.
				centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());			
				canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
			}
			else // For rotating picture purpose.
			{
				// At 90 or 270 degrees the bitmap's sides swap on screen, so each view side is
				// divided by the opposite bitmap side.
				scaleWidth = ((float) this.getWidth()) / mBitmap.getHeight();
				scaleHeight = ((float) this.getHeight()) / mBitmap.getWidth();
				
				if (scaleWidth > scaleHeight)
				{
					scaleWidth = scaleHeight;
				}
				
				mScale = Math.min(scaleWidth, scaleHeight);

				mZoomMatrix.reset();
				mZoomMatrix.postScale(scaleWidth, scaleWidth, (this.getWidth() / 2), (this.getHeight() / 2));
					
				mOffsetMatrix.reset();			
				mOffsetMatrix.postTranslate((-this.getWidth() / 2), (-this.getHeight() / 2));
				mOffsetMatrix.postRotate(mAngle);
				mOffsetMatrix.postTranslate(centerWidth, centerHeight);	
				
				// Refine the image to move into the center of the screen.
				centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());				
				canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
				
			}
			
			mPrievewHeightWidth[0] = mBitmap.getWidth();
			mPrievewHeightWidth[1] = mBitmap.getHeight();						
		}	
	}

	public void releaseBitmap()
	{
		// Repeated calls do nothing; nulling the field makes onDraw reload.
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public int[] getPreviewHeightWidth()
	{
		// Returns the live array, so later draws change what callers hold.
		return mPrievewHeightWidth;
	}
	
	protected void centerImage(boolean horizontal, boolean vertical, float picWidth, float picHeight)
	{
		float deltaX = 0, deltaY = 0;
		float width = 0;
		float height = 0;
					
		// Maps the bitmap bounds through the display matrix to get its on-screen rectangle.
		RectF mapRect = new RectF(0, 0, picWidth, picHeight);
		Matrix matrix = getImageViewMatrix();
		matrix.mapRect(mapRect);	
		
		// Lets the parent View intercept touch events once the image reaches an edge.
		if (mapRect.right == this.getWidth() || mapRect.left == 0)
		{					
        	getParent().requestDisallowInterceptTouchEvent(false);
		}
     
		width = mapRect.width();
		height = mapRect.height();
			
		if (horizontal)
		{
			// Get real size.
			int viewWidth = getWidth();

			// Narrower than the view, so centre it: view 480, mapped width 400 at left 60 gives
			// (480-400)/2-60 = -20.
			if (width < viewWidth)
			{
				deltaX = (viewWidth - width) / 2 - mapRect.left;
			}
			else if (mapRect.left > 0)
			{
				deltaX = -mapRect.left;
			}
			else if (mapRect.right < viewWidth)
			{
				deltaX = viewWidth - mapRect.right;
			}
		}
				
		if (vertical)
		{
			int viewHeight = getHeight();

			if (height < viewHeight)
			{
				deltaY = (viewHeight - height) / 2 - mapRect.top;
			}
			else if (mapRect.top > 0)
			{
				deltaY = -mapRect.top;
			}
			else if (mapRect.bottom < viewHeight)
			{
				deltaY = getHeight() - mapRect.bottom;
			}
		}

		// Applied after the rotation, so the shift is in screen coordinates.
		mOffsetMatrix.postTranslate(deltaX, deltaY);
	}	
	
	public Matrix getImageViewMatrix()
	{
		// Points are scaled about the centre first, then rotated and shifted.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
				
		return mDisplayMatrix;
	}
	
	public void rightRotate()
	{
		// The angle stays in 0, 90, 180 or 270; 270 wraps to 0.
		mAngle += 90;
		
		if (mAngle >= 360)
		{
			mAngle = 0;
		}
		
		// The redraw rebuilds both matrices from the new angle.
		invalidate();
	}
	
	public void leftRotate()
	{
		mAngle -= 90;

		// 0 wraps to 270.
		if (mAngle < 0)
		{
			mAngle = 270;
		}

		invalidate();
	}	
}
