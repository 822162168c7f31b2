/*
 * A layout view that draws one bitmap and lets the user pan it, pinch-zoom it and double-tap zoom
 * it. The drawn transform is the fit matrix, then the zoom matrix, then the offset matrix,
 * combined by getImageViewMatrix. Before every draw, centerImage corrects the offset so the image
 * stays centred or its edges stay flush. onTouchEvent updates zoom and offset and tells the parent
 * whether it may intercept touches. setComponentControl gives a target CardImage a listener that
 * tells taps from drags and posts show/hide messages to the handler, if one is set; mHandler puts
 * a loaded bitmap on that target.
 */
package com.zenvetia.cardviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvetia.bcr.worldcard.R;

public class CardImage extends RelativeLayout {

    /**
     * A touch that moves at least this many pixels from its down point counts as a drag, which
     * hides the bar, not as a tap.
     */
    private static final int MAX_DISTANCE = 50;

	/**
	 * Last touch position, used for per-move pan deltas; 0 means unset in the move handler.
	 */
	private int mLastXTouchPos = 0;
	private int mLastYTouchPos = 0;

	private Bitmap mBitmap = null;
	/**
	 * mOffsetMatrix gathers pan deltas, centring corrections and setZoomIn scaling; mDisplayMatrix
	 * is scratch space that each getImageViewMatrix call overwrites.
	 */
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mOffsetMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	
	/**
	 * Rebuilt from mScale at each zoom change, so it holds an absolute scale about a pivot.
	 */
	private Matrix mZoomMatrix = new Matrix();
    private Handler mShowHideToolHandler = null;
	
	private Paint mPaint = new Paint();
        
    /**
     * 0 is idle, 1 is one-finger pan, 2 is pinch.
     */
    private int mTouchMode = 0;
    private PointF mTouchStart = new PointF();
    private PointF mMidStart = new PointF();

    private float mOldDist = 0;
    private float mNewDist = 0;
    /**
     * Kept in the range 1..4; while mIsScale is true, down events ask the parent not to intercept.
     */
    private float mScale = 1;
    private boolean mIsScale = false;
        
    /**
     * Time of the previous down, for double-tap detection; -1 before any tap.
     */
    public long mLastTouchTime = -1;
  
    private Bitmap mAnimationBitmap = null;
    private boolean mIsZoomIn = false;

    
	/**
	 * Set to 1 on down, raised on each extra pointer, set to 0 on up; a move with exactly 2 blocks
	 * parent interception.
	 */
	private int nNumberPoints = 0;
    
	/**
	 * Target view wired by setComponentControl, updated by mHandler and read by MyGestureDetector.
	 */
	private CardImage mCardImage = null;	

	public CardImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		canvas.drawColor(getResources().getColor(R.color.image_background));
		
		if (mBitmap != null) {
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
			// Runs each frame, so a pan that leaves a gap at an edge is snapped back at the next
			// draw.
			centerImage(true, true);		
			
			if( !mBitmap.isRecycled() ) {
				canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(mBitmap != null){
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
			// finger.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
					this.nNumberPoints = 1;
					mLastXTouchPos = x;
					mLastYTouchPos = y;
					mOldDist = CommonUtility.getSpacing(event);
					mTouchStart.set(event.getX(), event.getY());
					
					mTouchMode = 1;
					if (mIsScale) {						
						getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						getParent().requestDisallowInterceptTouchEvent(false);
					}

			        long thisTime = System.currentTimeMillis();
			        // Double tap toggles between normal and maximum zoom.
			        if (mLastTouchTime != -1 && thisTime - mLastTouchTime < 250) {

			        	// A second down within 250 ms toggles: at 4 back to 1, otherwise up to 4,
			        	// with the pivot at this tap. The break leaves mLastTouchTime at the first
			        	// tap's time.
			        	if (mScale >= 4) {
			        		mScale = 1;
			        		mIsScale = false;
			        	} else {
			        		mScale = 4;
			        		mIsScale = true;
			        	}
						mZoomMatrix.reset();
						mZoomMatrix.postScale(mScale, mScale, x, y);
			        	invalidate();
			        	

			            break;				
			        } else {		

			            mLastTouchTime = thisTime;
			        }
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the last finger lets the parent intercept again.
				getParent().requestDisallowInterceptTouchEvent(false);
				this.nNumberPoints = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				this.nNumberPoints++;
				mOldDist = CommonUtility.getSpacing(event);
				CommonUtility.getMidPoint(mMidStart, event);				
				// Pinch starts only when the fingers are more than 10 px apart, which keeps
				// mOldDist away from zero before it is used as a divisor.
				if (mOldDist  > 10f) {
					mTouchMode = 2;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any extra finger ends pan and pinch until the next down.
				mTouchMode = 0;
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE: {
					if (this.nNumberPoints == 2) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}

					if (mTouchMode == 1) {
						int deltaX = 0;
						int deltaY = 0;			
						// The first move after a reset only records the position, with a zero
						// delta; a touch at exactly x = 0 also takes this path.
						if (mLastXTouchPos == 0) {
							mLastXTouchPos = x;
							mLastYTouchPos = y;
						}			
						else {
							deltaX = x - mLastXTouchPos;
							deltaY = y - mLastYTouchPos;

							mLastXTouchPos = x;
							mLastYTouchPos = y;
						}

						if (deltaX == 0 && deltaY == 0) {
							break;	
						}
							
						
						// We need to first check if the image is shifted
						// within the boundary.						
						RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
						// Maps the bitmap bounds to screen space; panning applies only when the
						// scaled image is wider or taller than the view.
						Matrix m = getImageViewMatrix();
						if(m!=null){
							m.mapRect(r);
						}
						boolean widthScollable = r.width() > getWidth();
						boolean heightScollable = r.height() > getHeight();

						if (!widthScollable
								&& !heightScollable) {
							// do nothing
							break;
						}else{
							// Keep translate image.
							mOffsetMatrix.postTranslate(deltaX, deltaY);														
						}
						
					} else if (mTouchMode == 2) {
						mNewDist = CommonUtility.getSpacing(event);						
						// Changes of 10 px or less are ignored as jitter. Spacing 100 to 150 gives
						// x1.5, so mScale goes from 2 to 3, then it is kept within 1..4.
						float dis = Math.abs(mNewDist - mOldDist);
						if (mNewDist > 10f && dis > 10) {
							mIsScale = true;
							
							float scale = mNewDist / mOldDist;
							mScale *= scale;
							
							if (mScale > 4) {
								mScale = 4;
								mIsScale = true;
							}
							
							if (mScale < 1) {
								mScale = 1;
								mIsScale = false;
							}

							mZoomMatrix.reset();
							// The pivot is the midpoint recorded at pointer-down; updating
							// mOldDist makes each step relative to the last applied spacing.
							mZoomMatrix.postScale(mScale, mScale, mMidStart.x, mMidStart.y);
							mOldDist = mNewDist;
						}
					}

					break;
				}
			}
		}
		// Redraws after every event and consumes it, so the move and up events of the gesture keep
		// arriving here.
		invalidate();
		
		return true;
	}

	public boolean isScale() {
		// True only at maximum zoom.
		return mScale >= 4;
	}

	public void resetScale() {
		// Only mScale changes; mZoomMatrix and mIsScale stay as they are until the next zoom
		// gesture.
		mScale = 1;	
	}
	
	/**
	 * Both bitmaps are recycled and dropped, so they must not be drawn afterwards.
	 */
	public void clear() {
		
		if( mAnimationBitmap != null ) { 
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}
		
		if( mBitmap != null ) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
	}

	public void setCardImage(Bitmap aBitmap) {
		if(aBitmap == null)
            Log.d("20160215devLog", "aBitmap=null");
        else
            Log.d("20160215devLog", "aBitmap!=null");


		// A non-null bitmap has its fit recomputed from the view's current size; a null one keeps
		// the old mBitmap but resets the fit.
		if (aBitmap != null) {
			if( mBitmap != aBitmap ) {
				mBitmap = aBitmap;
			}

		    setBaseMatrix(aBitmap, mBaseMatrix);
			
			// Clears the pan; the zoom matrix is kept.
			mOffsetMatrix.reset();
			
			if (mIsZoomIn)
				setZoomIn();
			else
				invalidate();
		}else {
	        mBaseMatrix.reset();
	        invalidate();
        }
	}
	
	public boolean setZoomIn() {
		boolean result = false;
		if(mBitmap != null){
			// Scales the offset about the view centre; calls add up, so two calls give 4x.
			mOffsetMatrix.postScale(2f, 2f, getWidth() / 2f, getHeight() / 2f);
			invalidate();
			
			result = true;
		}
		
		return result;
	}

	/**
	 * Fits and centres the bitmap. In a 1080x1920 view, a 2000x1000 bitmap gets scale min(0.54,
	 * 1.92) = 0.54, becoming 1080x540 with dx 0 and dy (1920-540)/2 = 690.
	 */
	private void setBaseMatrix(Bitmap aBitmap, Matrix aMatrix) {
		if (aBitmap != null) {
			float viewWidth = getWidth();
			float viewHeight = getHeight();

			float w = aBitmap.getWidth();
			float h = aBitmap.getHeight();
			float widthScale = viewWidth / w;
			float heightScale = viewHeight / h;

			float scale;
			scale = Math.min(widthScale, heightScale);
			float dx = (viewWidth - w * scale) / 2;
			float dy = (viewHeight - h * scale) / 2;

			aMatrix.reset();
			aMatrix.setScale(scale, scale);
			aMatrix.postTranslate(dx, dy);
		}
	}

	/**
	 * Per axis: if the image is smaller than the view, centre it; else close a gap at left/top;
	 * else close a gap at right/bottom. With view width 1000, left -100 and width 900, deltaX = 50
	 * - (-100) = 150.
	 */
	protected void centerImage(boolean horizontal, boolean vertical) {
		if (mBitmap != null) {
			float deltaX = 0, deltaY = 0;

			float w = mBitmap.getWidth();
			float h = mBitmap.getHeight();

			RectF r = new RectF(0, 0, w, h);
			Matrix m = getImageViewMatrix();
			m.mapRect(r);

			if(mIsScale){
				// When zoomed and an edge lies exactly on the view border, the parent may
				// intercept again.
				if(r.right == getWidth() || r.left == 0){
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			w = r.width();
			h = r.height();

			if (horizontal) {
				int viewWidth = getWidth();
				if (w < viewWidth) {
					deltaX = (viewWidth - w) / 2 - r.left;
				} else if (r.left > 0) {
					deltaX = -r.left;
				} else if (r.right < viewWidth) {
					deltaX = viewWidth - r.right;
				}
			}

			if (vertical) {
				int viewHeight = getHeight();
				if (h < viewHeight) {
					deltaY = (viewHeight - h) / 2 - r.top;
				} else if (r.top > 0) {
					deltaY = -r.top;
				} else if (r.bottom < viewHeight) {
					deltaY = getHeight() - r.bottom;
				}
			}
			mOffsetMatrix.postTranslate(deltaX, deltaY);
		}
	}

	protected Matrix getImageViewMatrix() {
		// postConcat applies later matrices after earlier ones, so zoom acts on the fitted image
		// in view space and the pan comes last; callers share the returned instance.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}
	
	public void gc() {
		
		try {					
			// Recycles only a bitmap that is not already recycled; the reference is cleared either
			// way.
			if( mBitmap != null ) {				
				if( !mBitmap.isRecycled() ) {
					mBitmap.recycle();
					mBitmap = null;
				}
			}		
			
			mBitmap = null;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    //notify main handler to do some thing.
    private void runShowHideToolHandler(boolean aIsShowActionBar) {
        // what 1 means show and 0 means hide; nothing is sent without a handler.
        if (mShowHideToolHandler != null) {
            Message aMsg = new Message();
            if (aIsShowActionBar) {
                aMsg.what = 1;
            } else {
                aMsg.what = 0;
            }
            mShowHideToolHandler.sendMessage(aMsg);
        }
    }

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Horizontal thresholds: more than 100 px apart and more than 1000 px/s. When the target
         * is at maximum zoom, the default result is returned straight away.
         */
        private static final int MIN_DISTANCE = 100;
        private static final int MIN_VELOCITY = 1000;

        @Override
        public boolean onFling(MotionEvent aMe1, MotionEvent aMe2, float velocityX, float velocityY) {

            if(mCardImage.isScale()){
                return super.onFling(aMe1, aMe2, velocityX, velocityY);
            }
            // X distance
            if (Math.abs(velocityX) > MIN_VELOCITY &&
                    aMe1.getX() - aMe2.getX() > MIN_DISTANCE) {

            } else if (Math.abs(velocityX) > MIN_VELOCITY &&
                    aMe2.getX() - aMe1.getX() > MIN_DISTANCE) {

            }
            return super.onFling(aMe1, aMe2, velocityX, velocityY);
        }
    }

    /**
     * The listener returns false, so the target's own onTouchEvent still runs. Down at (100,100),
     * up at (130,140) gives a largest move of 40 < 50, so a one-pointer up counts as a tap and
     * posts show.
     */
    public void setComponentControl(CardImage aCardImage) {

		this.mCardImage = aCardImage;

		if (this.mCardImage != null) {
			this.mCardImage.requestFocus();
            this.mCardImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mIsShowActionBar) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            int xDistance = Math.abs(x - mStartX);
                            int yDistance = Math.abs(y - mStartY);
                            int maxDistance = Math.max(xDistance, yDistance);
                            if (maxDistance >= MAX_DISTANCE) {
                                runShowHideToolHandler(false);
                                mIsShowActionBar = false;
                            } else {
                                if (event.getPointerCount() == 1) {
                                    runShowHideToolHandler(true);
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int xDistance = Math.abs(x - mStartX);
                        int yDistance = Math.abs(y - mStartY);
                        int maxDistance = Math.max(xDistance, yDistance);
                        if (maxDistance >= MAX_DISTANCE) {
                            runShowHideToolHandler(false);
                            mIsShowActionBar = false;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mIsShowActionBar = true;
                        mStartX = (int) event.getX();
                        mStartY = (int) event.getY();
                    }
                    return false;
                }
            });
		}
	}

    /**
     * True from a down until the touch moves past MAX_DISTANCE.
     */
    private boolean mIsShowActionBar = true;
    private int mStartX = 0;
    private int mStartY = 0;

    private Bitmap mCardBitmap = null;
	private boolean mIsLoading = false;
	/**
	 * Created without a Looper, so it runs on the thread that built the view. On load-finished it
	 * resets the target's scale before setting mCardBitmap, if both exist, then clears mIsLoading.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message aMessage) {
			if (aMessage.what == R.id.udm_loadbusinesscard_finish) {
				if (mCardBitmap != null && mCardImage != null) {
					mCardImage.resetScale();
					mCardImage.setCardImage(mCardBitmap);
				}

				mIsLoading = false;
			}
		}
	};
}
