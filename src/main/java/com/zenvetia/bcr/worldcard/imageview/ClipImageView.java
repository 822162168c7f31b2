/*
 * Shows a bitmap scaled down to fit and centered, dims everything outside a square selection, and
 * lets the user move or resize that square by touch and rotate the image in 90-degree steps. The
 * bitmap is drawn through a display matrix made of a base fit-and-center matrix followed by an
 * offset matrix that holds rotation and re-centering. The selection is stored in bitmap
 * coordinates and mapped through that matrix to draw and hit-test, then mapped back through its
 * inverse after each drag. setImage needs a laid-out view and otherwise defers itself to onLayout;
 * it rebuilds the selection and rotation state. The view owns the bitmap it is given: replacing it
 * or calling release recycles it, and getClipBitmap crops the selection and applies the display
 * matrix to the crop.
 */
package com.zenvetia.bcr.worldcard.imageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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

/**
 * ClipImageView can be used to clip a bitmap and rotate it. Call
 * setActivityLayout() to hook up the rotate controls, and getClipBitmap() to
 * obtain the clipped bitmap.
 */
public class ClipImageView extends RelativeLayout {
	/**
	 * View size in pixels as of the last layout change, -1 until then; rotations pivot on its
	 * center, and onLayout compares against it to detect a size change.
	 */
	private int mViewWidth = -1;
	private int mViewHeight = -1;
	private int mLastXTouchPos = 0;
	private int mLastYTouchPos = 0;
	private int mMaskColor = -1;
	private int mFrameColor = -1;
	/**
	 * Current rotation in degrees, kept at 0, 90, 180 or 270 by the rotate methods.
	 */
	private int mRotateDir = 0;

	private RectF mMaskRect = null;
	private RectF mClipRect = null;		// clip rect in bitmap coordinates
	/**
	 * mClipRect mapped into view pixels, refreshed at the start of every touch event and edited
	 * directly by drags.
	 */
	private RectF mTransClipRect = null;
	/**
	 * Bitmap bounds in view pixels, refreshed per touch event; corner drags stop the selection at
	 * these edges.
	 */
	private RectF mTransBmpRect = null;
	/**
	 * Bitmap bounds in its own pixels, (0, 0, width, height), set by setImage; the selection is
	 * kept inside it.
	 */
	private RectF mBmpRect = null;
	private Paint mPaint = null;
	private Bitmap mBitmap = null;

	/**
	 * Fit-and-center matrix, rebuilt whenever the image, rotation or layout changes.
	 */
	private Matrix mBaseMatrix = null;
	/**
	 * Rotation and re-centering translations applied after the base matrix; setImage resets it,
	 * rotateTo accumulates into it.
	 */
	private Matrix mOffsetMatrix = null;
	/**
	 * Scratch result of getImageViewMatrix, overwritten on each call.
	 */
	private Matrix mDisplayMatrix = null;
	/**
	 * Inverse of the display matrix, used to map a dragged view-space selection back to bitmap
	 * coordinates.
	 */
	private Matrix mTransMatrix = null;

	/**
	 * Result of dragType for the current gesture: -1 none, 0 moving the whole selection, 1 to 4
	 * the corner being resized; handles are drawn only while it is above 0.
	 */
	private int mDragType = 0;
	
	private Drawable mResizeDrawableWidth = null;
	private Drawable mResizeDrawableHeight = null;
	private ImageButton mRotateButton = null;

	/**
	 * Deferred setImage call, run and cleared by the next onLayout that reports a change.
	 */
	private Runnable mOnLayoutRunnable = null;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint();
		mMaskRect = new RectF();
		mClipRect = new RectF();
		mTransClipRect = new RectF();
		mTransBmpRect = new RectF();
		mBmpRect = new RectF();
		mBaseMatrix = new Matrix();
		mOffsetMatrix = new Matrix();
		mDisplayMatrix = new Matrix();
		mTransMatrix = new Matrix();
// When Global.mFromCard is 1 the starting rotation comes from Global.mImageRotateDir, counted in
// quarter turns and converted to degrees here.
if (Global.mFromCard == 1)
    mRotateDir = Global.mImageRotateDir * 90;
		Resources res = this.getResources();
		mMaskColor = res.getColor(R.color.clipimageview_mask);
		mFrameColor = res.getColor(R.color.clipimageview_frame);
		mResizeDrawableWidth = res.getDrawable(R.drawable.ci_drag_width);
		mResizeDrawableHeight = res.getDrawable(R.drawable.ci_drag_height);
	}

	/**
	 * Get current rotate degree.
	 * 
	 * @return
	 * 		It will return 0, 1, 2, 3 which means 0, 90, 180, 270
	 */
	public int getRotate() {
		// Converts degrees back to quarter turns, e.g. 270 gives 3.
		return mRotateDir / 90;
	}

	/**
	 * Set control buttons. This method can be called after initializing
	 * ClipImageView.
	 */
	public void setActivityLayout() {
		/* Set button rotate */
		LinearLayout lv = (LinearLayout) findViewById(R.id.aid_clipimage_layout_rotate);
		// The layout and the button get the same three listeners, so either one rotates the image
		// and updates the button background.
		if (lv != null) {
			lv.setOnClickListener(rotateClickListener);
			lv.setOnTouchListener(rotateTouchListener);
			lv.setOnFocusChangeListener(rotateFocusChangeListener);
		}
		mRotateButton = (ImageButton) findViewById(R.id.aid_clipimage_button_rotate);
		if (mRotateButton != null) {
			mRotateButton.setBackgroundResource(R.drawable.si_rotate_btn);
			mRotateButton.setOnClickListener(rotateClickListener);
			mRotateButton.setOnTouchListener(rotateTouchListener);
			mRotateButton.setOnFocusChangeListener(rotateFocusChangeListener);
		}
	}

	/**
	 * rotate button listener.
	 */
	private OnClickListener rotateClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onRightRotateButtonClick();
		}
	};

	/**
	 * rotate button listener to display the pressed state.
	 */
	private OnTouchListener rotateTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRotateButton
						.setBackgroundResource(R.drawable.si_rotate_focus);
				break;
			case MotionEvent.ACTION_UP:
				mRotateButton.setBackgroundResource(R.drawable.si_rotate_normal);
				break;
			}
			// Returning false leaves the event unconsumed so the click listener still fires.
			return false;
		}
	};

	/**
	 * rotate button listener to display the focused and normal state.
	 */
	private OnFocusChangeListener rotateFocusChangeListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				mRotateButton
						.setBackgroundResource(R.drawable.si_rotate_focus);
			else
				mRotateButton
						.setBackgroundResource(R.drawable.si_rotate_normal);

		}
	};

	private void onRightRotateButtonClick() {
		// Each click adds a quarter turn through rotateTo; four clicks bring mRotateDir back to 0.
		rotateTo(90);
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			int w = right - left;
			int h = bottom - top;

			boolean sizeChanged = (mViewWidth != w) || (mViewHeight != h);

			// A size change refits the current image by queueing a setImage with the same bitmap
			// and rotation, unless a deferred setImage is already queued, which then runs instead.
			if (sizeChanged && (mOnLayoutRunnable == null)) {
				mOnLayoutRunnable = new Runnable() {
					@Override
					public void run() {
						setImage(mBitmap, mRotateDir / 90);
					}
				};
			}
			// The size is stored before the queued call runs, so rotations inside it pivot on the
			// new center.
			mViewWidth = right - left;
			mViewHeight = bottom - top;

			Runnable r = mOnLayoutRunnable;
			if (r != null) {
				// Cleared before running so that, if setImage defers once more, its new runnable
				// survives for the next layout.
				mOnLayoutRunnable = null;
				r.run();
			}

			// Rebuilds the base matrix for the current rotation with the degree-aware variant,
			// after any queued setImage has run.
			if (mBitmap != null) {
				setBaseMatrix(mBitmap, mRotateDir, mBaseMatrix);
			}
		}
	}

	public void onDraw(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// A copy, so the stored bitmap-space selection stays unchanged; rcClip is in view pixels.
		RectF rcClip = new RectF(mClipRect);
		getImageViewMatrix().mapRect(rcClip);

		canvas.drawColor(getResources().getColor(R.color.clip_background_color));

		if (mBitmap != null) {
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
					| Paint.DITHER_FLAG);
			canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);

			// Four bands cover the view above, left of, right of and below the selection; the +1
			// on right and bottom leaves the selection's last pixel row and column unmasked.
			mPaint.setColor(mMaskColor);
			mMaskRect.set(0, 0, width, rcClip.top);
			canvas.drawRect(mMaskRect, mPaint);
			mMaskRect.set(0, rcClip.top, rcClip.left, rcClip.bottom + 1);
			canvas.drawRect(mMaskRect, mPaint);
			mMaskRect.set(rcClip.right + 1, rcClip.top, width, rcClip.bottom + 1);
			canvas.drawRect(mMaskRect, mPaint);
			mMaskRect.set(0, rcClip.bottom + 1, width, height);
			canvas.drawRect(mMaskRect, mPaint);

			// A 2-pixel frame runs along the inside of the top and left edges and straddles the
			// right and bottom edges by one pixel.
			mPaint.setColor(mFrameColor);
			mMaskRect.set(rcClip.left, rcClip.top, rcClip.right + 1, rcClip.top + 2);
			canvas.drawRect(mMaskRect, mPaint);
			mMaskRect.set(rcClip.left, rcClip.top + 2, rcClip.left + 2, rcClip.bottom - 1);
			canvas.drawRect(mMaskRect, mPaint);
			mMaskRect.set(rcClip.right - 1, rcClip.top, rcClip.right + 1, rcClip.bottom - 1);
			canvas.drawRect(mMaskRect, mPaint);
			mMaskRect.set(rcClip.left, rcClip.bottom - 1, rcClip.right + 1, rcClip.bottom + 1);
			canvas.drawRect(mMaskRect, mPaint);

			// During a corner drag the two edges meeting at that corner get a resize handle
			// centered on the edge's midpoint, e.g. type 4 draws the width handle on the right
			// edge and the height handle on the bottom edge.
			if (mDragType > 0) {
				int l = (int) rcClip.left + 1;
				int r = (int) rcClip.right + 1;
				int t = (int) rcClip.top + 4;
				int b = (int) rcClip.bottom + 3;
				// Half sizes so each drawable is centered on its anchor point.
				int wHalfWidth = mResizeDrawableWidth.getIntrinsicWidth() / 2;
				int wHalfHeight = mResizeDrawableWidth.getIntrinsicHeight() / 2;
				int hHalfWidth = mResizeDrawableHeight.getIntrinsicWidth() / 2;
				int hHalfHeight = mResizeDrawableHeight.getIntrinsicHeight() / 2;
				int centerX = (int) rcClip.left + (((int) rcClip.right - (int) rcClip.left) / 2);
				int centerY = (int) rcClip.top + (((int) rcClip.bottom - (int) rcClip.top) / 2);

				if (mDragType == 2 || mDragType == 3) {
					mResizeDrawableWidth.setBounds(l - wHalfWidth, centerY - wHalfHeight, 
							l + wHalfWidth, centerY + wHalfHeight);
					mResizeDrawableWidth.draw(canvas);
				}

				if (mDragType == 1 || mDragType == 4) {
					mResizeDrawableWidth.setBounds(r - wHalfWidth, centerY - wHalfHeight,
							r + wHalfWidth, centerY + wHalfHeight);
					mResizeDrawableWidth.draw(canvas);
				}

				if (mDragType == 1 || mDragType == 2) {
					mResizeDrawableHeight.setBounds(centerX - hHalfWidth, t - hHalfHeight,
							centerX + hHalfWidth, t + hHalfHeight);
					mResizeDrawableHeight.draw(canvas);
				}

				if (mDragType == 3 || mDragType == 4) {
					mResizeDrawableHeight.setBounds(centerX - hHalfWidth, b - hHalfHeight,
							centerX + hHalfWidth, b + hHalfHeight);
					mResizeDrawableHeight.draw(canvas);
				}
			}
		}
	}

	/**
	 * Fits the bitmap as it will look after rotating by degree: for 90 or 270 its width and height
	 * are swapped, and the scale is capped at 1 so images are only shrunk. Example: view 600x800,
	 * bitmap 1000x500 at 90 degrees gives a 500x1000 box, scales 1 and 0.8, scale 0.8.
	 */
	private void setBaseMatrix(Bitmap bitmap, int degree, Matrix destination) {
		float width = 0f;
		float height = 0f;
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		if (degree == 90 || degree == 270) {
			width = bitmap.getHeight();
			height = bitmap.getWidth();
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		float widthScale = Math.min(viewWidth / width, 1.0f);
		float heightScale = Math.min(viewHeight / height, 1.0f);
		float scale = Math.min(widthScale, heightScale);
		float dx = 0;
		float dy = 0;

		destination.reset();
		destination.setScale(scale, scale);

		// The translation is for the unrotated scaled bitmap; the later rotation about the view
		// center and centerImage place it finally. After a pure scale left and top are 0, so
		// centering moves it: in the example the 800x400 rect gets dx 0 and dy (800-400)/2 = 200.
		RectF mTempDst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		destination.mapRect(mTempDst);
		width = mTempDst.width();
		height = mTempDst.height();

		if (width < viewWidth) {
			dx = (viewWidth - width) / 2 - mTempDst.left;
		} else if (mTempDst.left > 0) {
			dx = -mTempDst.left;
		} else if (mTempDst.right < viewWidth) {
			dx = viewWidth - mTempDst.right;
		}

		if (height < viewHeight) {
			dy = (viewHeight - height) / 2 - mTempDst.top;
		} else if (mTempDst.top > 0) {
			dy = -mTempDst.top;
		} else if (mTempDst.bottom < viewHeight) {
			dy = getHeight() - mTempDst.bottom;
		}

		destination.postTranslate(dx, dy);
	}

	/**
	 * Base first, then offset: a bitmap point is fitted, then rotated and shifted.
	 */
	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}
	
	/**
	 * Measures the bitmap through the full display matrix, rotation included, and adds a
	 * translation to the offset matrix: an axis smaller than the view is centered, otherwise a gap
	 * on one side is closed by pulling that edge flush. Example: a 400-wide image at left 50 in a
	 * 600-wide view shifts by (600-400)/2-50 = 50.
	 */
	private void centerImage(boolean horizontal, boolean vertical) {
		float deltaX = 0;
		float deltaY = 0;

		if (mBitmap != null) {
			float width = mBitmap.getWidth();
			float height = mBitmap.getHeight();
			RectF mTempDst = new RectF(0, 0, width, height);

			getImageViewMatrix().mapRect(mTempDst);
			width = mTempDst.width();
			height = mTempDst.height();

			if (horizontal) {
				int viewWidth = getWidth();
				if (width < viewWidth) {
					deltaX = (viewWidth - width) / 2 - mTempDst.left;
				} else if (mTempDst.left > 0) {
					deltaX = -mTempDst.left;
				} else if (mTempDst.right < viewWidth) {
					deltaX = viewWidth - mTempDst.right;
				}
			}

			if (vertical) {
				int viewHeight = getHeight();
				if (height < viewHeight) {
					deltaY = (viewHeight - height) / 2 - mTempDst.top;
				} else if (mTempDst.top > 0) {
					deltaY = -mTempDst.top;
				} else if (mTempDst.bottom < viewHeight) {
					deltaY = getHeight() - mTempDst.bottom;
				}
			}
			mOffsetMatrix.postTranslate(deltaX, deltaY);
		}
	}

	/**
	 * Resets the selection to a square of three fifths of the view's shorter side, using integer
	 * math (600x800 gives 360), placed at bitmap corner (0, 0).
	 */
	public void rotateCoordinate(){
		int clipSize = (getWidth() < getHeight() ? getWidth() : getHeight()) * 3 / 5;
	
		mClipRect.left = 0;
		mClipRect.top = 0;
		mClipRect.right = clipSize;
		mClipRect.bottom = clipSize;
	// For quarter turns 1, 2 and 3 the square moves to the bitmap's bottom-left, bottom-right and
	// top-right corner, the corner a clockwise turn by that many quarters brings to the top-left.
	if (Global.mFromCard == 1){
		if (Global.mImageRotateDir == 1) {
			mClipRect.left = 0;
			mClipRect.top = mBmpRect.height() - clipSize;
			mClipRect.right = clipSize;
			mClipRect.bottom = mBmpRect.height();
		} else if (Global.mImageRotateDir == 2) {
			mClipRect.left = mBmpRect.width() - clipSize;
			mClipRect.top = mBmpRect.height() - clipSize;
			mClipRect.right = mBmpRect.width();
			mClipRect.bottom = mBmpRect.height();
		} else if (Global.mImageRotateDir == 3) {
			mClipRect.left = mBmpRect.width() - clipSize;
			mClipRect.top = 0;
			mClipRect.right = mBmpRect.width();
			mClipRect.bottom = clipSize;
		}
	}
	}
	
	/**
	 * Always starts from a fresh rotateCoordinate selection, discarding the previous one; if it
	 * doesn't fit, out-of-range edges snap to the bitmap edges and the result is cut to a square
	 * anchored at left and top. Example: bitmap 300x1000 and selection (0,0,360,360) give right
	 * 300, then side min(300,360) = 300, so (0,0,300,300).
	 */
	private void checkClipRect() {

          rotateCoordinate();		
if (!mBmpRect.contains(mClipRect)) {
			if (mClipRect.left < mBmpRect.left
					|| mClipRect.left > mBmpRect.right) {
				mClipRect.left = mBmpRect.left;
			}
			if (mClipRect.top < mBmpRect.top
					|| mClipRect.top > mBmpRect.bottom) {
				mClipRect.top = mBmpRect.top;
			}
			if (mClipRect.right > mBmpRect.right
					|| mClipRect.right < mBmpRect.left) {
				mClipRect.right = mBmpRect.right;
			}
			if (mClipRect.bottom > mBmpRect.bottom
					|| mClipRect.bottom < mBmpRect.top) {
				mClipRect.bottom = mBmpRect.bottom;
			}
			float temp = Math.min(mClipRect.width(), mClipRect.height());
			mClipRect.right = (mClipRect.left + temp);
			mClipRect.bottom = (mClipRect.top + temp);
		}
	}

	/**
	 * Moves the selection back inside the bitmap without resizing it, e.g. left -20 with width 200
	 * shifts by 20 to span 0 to 200. Left and top are corrected before right and bottom, so the
	 * right or bottom shift is applied last when both apply.
	 */
	private void adjustClipRect() {
		if (!mBmpRect.contains(mClipRect)) {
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
	 * Returns the dragged corner: 1 top-right, 2 top-left, 3 bottom-left,
	 * 4 bottom-right; 0 inside the rectangle, -1 outside.
	 */
	private int dragType(RectF rc, float x, float y) {
		boolean bT, bB, bL, bR;
		// Each flag marks a band from 20 pixels outside an edge to the rect's middle, so a corner
		// grab needs the touch within 20 pixels of one edge and in the half of the adjacent edge
		// nearest that corner.
		bT = y >= (rc.top - 20) && y < (rc.top + (rc.height() / 2));
		bB = y >= (rc.bottom - (rc.height() / 2)) && y < rc.bottom + 20;
		bL = x >= (rc.left - 20) && x < (rc.left + (rc.width() / 2));
		bR = x >= (rc.right - (rc.width() / 2)) && x < rc.right + 20;

		// Corners are tested in order 1 to 4 before the inside test, so touches near an edge
		// resize rather than move. Example: rect (100,100,300,300), touch (295,150): |300-295| = 5
		// and 150 lies in [80,200), so 1.
		if ((Math.abs(rc.right - x) < 20 && bT)
				|| (Math.abs(rc.top - y) < 20 && bR)) {
			return 1;
		} else if ((Math.abs(rc.left - x) < 20 && bT)
				|| (Math.abs(rc.top - y) < 20 && bL)) {
			return 2;
		} else if ((Math.abs(rc.left - x) < 20 && bB)
				|| (Math.abs(rc.bottom - y) < 20 && bL)) {
			return 3;
		} else if ((Math.abs(rc.right - x) < 20 && bB)
				|| (Math.abs(rc.bottom - y) < 20 && bR)) {
			return 4;
		} else if (rc.contains((int) x, (int) y)) {
			return 0;
		}

		return -1;
	}

	/**
	 * Variant used by setImage and rotateTo: for 90 or 270 it swaps the view's sides, fits the
	 * unrotated bitmap into that box with the scale capped at 1 and centers it there. Example:
	 * view 600x800 at 90 degrees, bitmap 1000x500: box 800x600, scale 0.8, dx 0, dy (600-400)/2 =
	 * 100.
	 */
	private void setBaseMatrix(Bitmap bitmap, Matrix destination) {
		float viewWidth;
		float viewHeight;

		if (mRotateDir == 90 || mRotateDir == 270) {
			viewWidth = getHeight();
			viewHeight = getWidth();
		} else {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
		float widthScale = Math.min(viewWidth / (float) bitmap.getWidth(), 1.0f);
		float heightScale = Math.min(viewHeight / (float) bitmap.getHeight(), 1.0f);
		float scale = Math.min(widthScale, heightScale);
		float dx = (viewWidth - bitmap.getWidth() * scale) / 2;
		float dy = (viewHeight - bitmap.getHeight() * scale) / 2;

		destination.reset();
		destination.setScale(scale, scale);
		destination.postTranslate(dx, dy);
	}

	/**
	 * rotate is in quarter turns. With no view size the call is stored and replayed by onLayout; a
	 * different previous bitmap is recycled.
	 */
	public void setImage(final Bitmap bitmap, final int rotate) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();

		if (viewWidth <= 0 || viewHeight <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImage(bitmap, rotate);
				}
			};
			return;
		}

		mRotateDir = rotate * 90;

		if (mBitmap != bitmap) {
			if (mBitmap != null && !mBitmap.isRecycled())
				mBitmap.recycle();

			mBitmap = bitmap;
		}

		// A null bitmap clears the base matrix and leaves mBitmap null; no redraw is requested.
		if (bitmap == null) {
			mBaseMatrix.reset();
		} else {
			setBaseMatrix(bitmap, mBaseMatrix);
			// Resetting the offset drops any earlier rotation so SetRotateTo applies an absolute
			// angle.
			mOffsetMatrix.reset();
			mBmpRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			// The selection is rebuilt before and after rotating; each call restarts from
			// rotateCoordinate.
			checkClipRect();

			if (mRotateDir != 0) {
				SetRotateTo(mRotateDir);
			}
			checkClipRect();
			invalidate();
		}
	}
	
	/**
	 * Sets an absolute rotation: stores degree, rebuilds the base matrix for it, rotates the
	 * offset matrix about the view center and recenters. The offset matrix isn't reset here, so
	 * the angle is absolute only after setImage reset it. A zero degree or no bitmap just records
	 * 0.
	 */
	public void SetRotateTo(int degree) {
		if (mBitmap != null && degree != 0) {
			mRotateDir = (degree);
			setBaseMatrix(mBitmap, degree, mBaseMatrix);
			mOffsetMatrix.postRotate(degree, mViewWidth / 2.0f, mViewHeight / 2.0f);
			centerImage(true, true);
			invalidate();
		} else {
			mRotateDir = 0;
		}
	}

	/**
	 * Rotates the image further by the given angle.
	 * 
	 * @param degree
	 * 		angle added to the current rotation
	 */
	public void rotateTo(int degree) {
		// Relative rotation: mRotateDir wraps at 360, e.g. 270 + 90 gives 0, while the offset
		// matrix keeps its earlier rotation and gets the new turn added around the view center.
		// With no bitmap or a zero angle the stored rotation is reset to 0.
		if (mBitmap != null && degree != 0) {
			mRotateDir = (mRotateDir + degree) % 360;
			setBaseMatrix(mBitmap, mBaseMatrix);
			mOffsetMatrix.postRotate(degree, mViewWidth / 2.0f, mViewHeight / 2.0f);
			centerImage(true, true);
			invalidate();
		} else {
			mRotateDir = 0;
		}
	}

	/**
	 * Crops the selection in bitmap pixels and applies the display matrix with filtering, so the
	 * result has the on-screen rotation and scale. Any exception, such as no bitmap or a selection
	 * outside it, makes this return null.
	 */
	public Bitmap getClipBitmap() {
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmap, (int) mClipRect.left,
					(int) mClipRect.top, (int) mClipRect.width(),
					(int) mClipRect.height(), getImageViewMatrix(), true);
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * After this onDraw paints only the background and getClipBitmap returns null until setImage
	 * is called again.
	 */
	public void release() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}

		mBitmap = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int)event.getX();
		int y = (int)event.getY();

		// Recomputed on every event because rotations and layout can change the matrix between
		// gestures.
		mTransBmpRect.set(mBmpRect);
		getImageViewMatrix().mapRect(mTransBmpRect);
		mTransClipRect.set(mClipRect);
		getImageViewMatrix().mapRect(mTransClipRect);
		getImageViewMatrix().invert(mTransMatrix);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch outside the selection gives -1, so the moves that follow are ignored.
			mDragType = dragType(mTransClipRect, x, y);
			if (mDragType >= 0) {
				mLastXTouchPos = x;
				mLastYTouchPos = y;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Setting -1 ends the gesture and the redraw hides the resize handles.
			if (mDragType >= 0) {
				mDragType = -1;
				invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int offsetX = 0;
			int offsetY = 0;

			if (mBitmap != null && mDragType >= 0) {
				// A stored position of -1 yields a zero offset for this event.
				if (mLastXTouchPos == -1) {
					offsetX = 0;
					offsetY = 0;
				} else {
					offsetX = x - mLastXTouchPos;
					offsetY = y - mLastYTouchPos;
				}

				mLastXTouchPos = x;
				mLastYTouchPos = y;

				// Moving shifts the view-space rect, maps it back through the inverse matrix, then
				// adjustClipRect keeps it inside the bitmap.
				if (mDragType == 0) {
					if (offsetX != 0 || offsetY != 0) {
						mTransClipRect.offset(offsetX, offsetY);
						mTransMatrix.mapRect(mClipRect, mTransClipRect);
						adjustClipRect();
						invalidate();
					}
				} else if (mDragType >= 1 && (offsetX != 0 || offsetY != 0)) {
					int dx = Math.abs(offsetX);
					int dy = Math.abs(offsetY);
					int d = Math.max(dx, dy);
					if (mDragType == 1) {
						if (dx > dy && offsetX > 0 || dx < dy && offsetY < 0) {
							offsetX = d;
							offsetY = -d;
						} else {
							offsetX = -d;
							offsetY = d;
						}
						
						mTransClipRect.right += offsetX;
						mTransClipRect.top += offsetY;
						
						// If the corner crossed the opposite edges, it restarts as a 50-pixel
						// square from the fixed corner.
						if (mTransClipRect.right < mTransClipRect.left || mTransClipRect.top > mTransClipRect.bottom) {
							mTransClipRect.right = mTransClipRect.left + 50.0f;
							mTransClipRect.top = mTransClipRect.bottom - 50.0f;
						}

						// Overshoot past the bitmap is taken off both moving edges, shrinking the
						// square equally so it stays square.
						if (mTransClipRect.right > mTransBmpRect.right) {
							float temp = mTransClipRect.right - mTransBmpRect.right;
							mTransClipRect.right = mTransClipRect.right - temp;
							mTransClipRect.top = mTransClipRect.top + temp;
						}

						if (mTransClipRect.top < mTransBmpRect.top) {
							float temp = mTransBmpRect.top - mTransClipRect.top;
							mTransClipRect.right = mTransClipRect.right - temp;
							mTransClipRect.top = mTransClipRect.top + temp;
						}
					} else if (mDragType == 2) {
						if (dx > dy && offsetX < 0 || dx < dy && offsetY < 0) {
							offsetX = -d;
							offsetY = -d;
						} else {
							offsetX = d;
							offsetY = d;
						}

						mTransClipRect.left += offsetX;
						mTransClipRect.top += offsetY;

						if (mTransClipRect.left > mTransClipRect.right || mTransClipRect.top > mTransClipRect.bottom) {
							mTransClipRect.left = mTransClipRect.right - 50.0f;
							mTransClipRect.top = mTransClipRect.bottom - 50.0f;
						}

						if (mTransClipRect.left < mTransBmpRect.left) {
							float temp = mTransBmpRect.left - mTransClipRect.left;
							mTransClipRect.left += temp;
							mTransClipRect.top += temp;
						}

						if (mTransClipRect.top < mTransBmpRect.top) {
							float temp = mTransBmpRect.top - mTransClipRect.top;
							mTransClipRect.left += temp;
							mTransClipRect.top += temp;
						}
					} else if (mDragType == 3) {
						if (dx > dy && offsetX < 0 || dx < dy && offsetY > 0) {
							offsetX = -d;
							offsetY = d;
						} else {
							offsetX = d;
							offsetY = -d;
						}

						mTransClipRect.left += offsetX;
						mTransClipRect.bottom += offsetY;

						if (mTransClipRect.left > mTransClipRect.right || mTransClipRect.bottom < mTransClipRect.top) {
							mTransClipRect.left = mTransClipRect.right - 50.0f;
							mTransClipRect.bottom = mTransClipRect.top + 50.0f;
						}

						if (mTransClipRect.left < mTransBmpRect.left) {
							float temp = mTransBmpRect.left - mTransClipRect.left;
							mTransClipRect.left += temp;
							mTransClipRect.bottom -= temp;
						}

						if (mTransClipRect.bottom > mTransBmpRect.bottom) {
							float temp = mTransClipRect.bottom - mTransBmpRect.bottom;
							mTransClipRect.left += temp;
							mTransClipRect.bottom -= temp;
						}
					} else if (mDragType == 4) {
						if (dx > dy && offsetX > 0 || dx < dy && offsetY > 0) {
							offsetX = d;
							offsetY = d;
						} else {
							offsetX = -d;
							offsetY = -d;
						}

						mTransClipRect.right += offsetX;
						mTransClipRect.bottom += offsetY;

						if (mTransClipRect.right < mTransClipRect.left || mTransClipRect.bottom < mTransClipRect.top) {
							mTransClipRect.right = mTransClipRect.left + 50.0f;
							mTransClipRect.bottom = mTransClipRect.top + 50.0f;
						}

						if (mTransClipRect.right > mTransBmpRect.right) {
							float temp = mTransClipRect.right - mTransBmpRect.right;
							mTransClipRect.right -= temp;
							mTransClipRect.bottom -= temp;
						}

						if (mTransClipRect.bottom > mTransBmpRect.bottom) {
							float temp = mTransClipRect.bottom - mTransBmpRect.bottom;
							mTransClipRect.right -= temp;
							mTransClipRect.bottom -= temp;
						}
					}

					// The edited view-space rect is mapped back to bitmap coordinates and nudged
					// inside the bitmap.
					mTransMatrix.mapRect(mClipRect, mTransClipRect);
					adjustClipRect();
					invalidate();
				}
			}
			break;
		}

		// Consuming every event keeps the gesture's move and up events coming to this view.
		return true;
	}
}
