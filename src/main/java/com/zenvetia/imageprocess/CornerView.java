/*
 * Draws and edits a four-corner crop quadrilateral over an image, with a round handle at each
 * corner and at each edge midpoint, and shows a popup magnifier while a handle is dragged. A touch
 * goes first to isHitCorner, which records in mHitDirect which handle or region was grabbed;
 * moveCorner and upCorner then act on that choice, so isHitCorner must run before them for each
 * gesture. moveCorner clamps every move to mValidRegion and keeps opposite corners at least mSpace
 * apart, and upCorner either commits the new shape into the mLast* snapshot or restores that
 * snapshot when a dragged corner has crossed the diagonal between its neighbours. Callers load and
 * read the corners through setCornerRect, setCornerFill and getCornerRect, and the magnifier reads
 * pixels from the shared PhotoView.mMagnifierBitmap using PhotoView.mScale and the static offsets.
 */
package com.zenvetia.imageprocess;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

/**
 * A transparent overlay view; all geometry is kept in view coordinates and redrawn from the point
 * fields on each invalidate.
 */
public class CornerView extends View {
	/**
	 * Static and shared by every instance; showMagnifier compares it with ORIENTATION_PORTRAIT to
	 * choose where the popup magnifier is placed, and any other value takes the landscape layout.
	 */
	public static int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Diameter of every handle circle in pixels; init replaces this default with the
     * imageprocess_corner_size dimension.
     */
    private float mSize = 25f;
    /**
     * Half of mSize; used both as the drawn circle radius and, times three, as the half-width of
     * each touch target.
     */
    private float mHalfSize = mSize / 2f;	// radius
    private static final int mSCALE = 2;
    /**
     * Half the side of the square magnifier bitmap, so the bitmap is 2 * mRADIUS wide; static, so
     * the value loaded by the most recent init applies to all instances.
     */
    private static int mRADIUS = 45;
    /**
     * Static offsets subtracted from touch coordinates in showMagnifier before dividing by
     * PhotoView.mScale, turning view coordinates into positions in the magnifier source bitmap.
     */
    public static int mOffsetX = 0;
    public static int mOffsetY = 0;
    /**
     * Set to true by every moveCorner call, whatever handle is active, and never reset here;
     * callers read it to learn that a drag happened.
     */
    public boolean mIsMoveCorner = false;
    
    /**
     * The four corners of the crop quadrilateral in view coordinates; they need not form an
     * axis-aligned rectangle.
     */
    private PointF mLeftTop;
    private PointF mRightTop;
    private PointF mRightBottom;
    private PointF mLeftBottom;

    /**
     * Edge midpoints, each the centre of one drawn middle handle; every method that moves a corner
     * recomputes the affected ones so the handles stay on their edges.
     */
    private PointF mLeftTopAndRightTop;
    private PointF mLeftTopAndLeftBottom;
    private PointF mRightTopAndRightBottom;
    private PointF mLeftBottomAndRightBottom;

    /**
     * Last accepted corner positions; upCorner copies the live corners here after a valid drag, or
     * copies them back when a corner drag left the shape self-crossing.
     */
    private PointF mLastLeftTop;
    private PointF mLastRightTop;
    private PointF mLastRightBottom;
    private PointF mLastLeftBottom;

    /**
     * Fill paint for handle circles, semi-opaque at alpha 150.
     */
    private Paint mPaint;
    /**
     * Stroke paint for the four edges, 3 pixels wide and the same colour and alpha as mPaint.
     */
    private Paint mLinePaint;

    /**
     * Scratch rectangle reused for every circle and hit test so onDraw and isHitCorner allocate no
     * new RectF.
     */
    private RectF mTempRectF = new RectF();
    /**
     * Area the corners may occupy, copied in by setValidRegion; moveCorner clamps to it and
     * setCornerFill snaps the corners to its edges, so it must be set before either is used.
     */
    private RectF mValidRegion = new RectF();
    /**
     * Latest magnifier image built by drawMagnifierPart; ReleaseBitmap recycles it.
     */
    private Bitmap mTargetBitmap;
    
    /**
     * Minimum distance kept between a moved handle and the corners on the opposite side; init
     * overwrites the constructor value with the imageprocess_corner_small_space dimension, so that
     * is the value in effect.
     */
    private int mSpace;	// space between corners
    /**
     * Kept for resource lookups in init and for the action bar height in showMagnifier.
     */
    private Context mContext;
    
    // Used to determine the range of middle point border moving
    private boolean mLRTMiddleOverTop = false;
    /**
     * Sticky flags for dragging the top edge: once a move is refused at the top or bottom limit,
     * the finger y is stored and further vertical movement is ignored until the finger goes back
     * past that y.
     */
    private boolean mLRTMiddleOverBottom = false;
    private float mLRTMiddleOverTopY;
    private float mLRTMiddleOverBottomY;
    
    /**
     * Same sticky scheme for the left edge, storing the finger x where a move was refused at the
     * left or right limit.
     */
    private boolean mLLLMiddleOverLeft = false;
    private boolean mLLLMiddleOverRight = false;
    private float mLLLMiddleOverLeftX;
    private float mLLLMiddleOverRightX;
    
    /**
     * Static, so one magnifier popup is shared by all instances; showMagnifier creates and
     * positions it once and afterwards only refreshes its content.
     */
    public static PopupWindow mMagnifierPopupWindow = null;
    /**
     * Button whose image is the round magnified crop and whose background is the magnifier frame
     * drawable.
     */
    private ImageButton mMagnifier = null;
    
    /**
     * Time in milliseconds of the last accepted interior touch; -1 means none yet, so the first
     * interior touch is never treated as a quick repeat.
     */
    private long mLastTouchTime = -1L;	// To control click/doubleclick
    
    /**
     * Finger position at the last applied frame translation; moveCorner measures each MoveFrame
     * step from here and only advances it when the step is applied.
     */
    public float mMoveFrameX;
    public float mMoveFrameY;

    /**
     * Which handle or region the current gesture controls: four corners, four edge midpoints, the
     * whole frame, or nothing.
     */
    private static enum Direct {
    	LeftTop, RightTop, LeftBottom, RightBottom, LRTMiddle, 
    	LLLMiddle, RRRMiddle, LRBMiddle, MoveFrame, None
    }

    /**
     * Written by isHitCorner and read by moveCorner, upCorner and showMagnifier; None makes
     * moveCorner and upCorner do nothing except redraw and set mIsMoveCorner.
     */
    private Direct mHitDirect = Direct.None;

    /**
     * Each of the three constructors reads mSpace from the same dimension and then calls init,
     * which replaces that value.
     */
    public CornerView(Context aContext) {
        super(aContext);
        mContext = aContext;

        // This constructor will be called when creating CornerView dynamically
        mSpace = (int) mContext.getResources().getDimension(R.dimen.imageprocess_corner_space);
        // Must run after mContext is assigned, because init reads dimensions and colours through
        // it.
        init();
    }

    public CornerView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        mContext = aContext;

        // This constructor will be called to inflate CornerView from layout
        mSpace = (int) mContext.getResources().getDimension(R.dimen.imageprocess_corner_space);
        init();
    }

    public CornerView(Context aContext, AttributeSet attrs, int aDefStyleAttr) {
        super(aContext ,attrs , aDefStyleAttr );
        mContext = aContext;
    	
    	// Read here for parity with the other constructors; init overwrites it right after.
    	mSpace = (int) mContext.getResources().getDimension(R.dimen.imageprocess_corner_space);
    	init();
	}

	/**
	 * Loads sizes, allocates the twelve point objects and paints, and sets starting positions;
	 * during construction the view has not been laid out, so getWidth and getHeight return zero
	 * and real positions come later from setCornerFill or setCornerRect.
	 */
	private void init() {
        // Circle size
        mSize = (int) mContext.getResources().getDimension(R.dimen.imageprocess_corner_size);
        // Magnifier half-size; stored in the static field, so it affects every instance.
        mRADIUS = (int) mContext.getResources().getDimension(R.dimen.imageprocess_Magnifier_size);
        // Recomputed here because the field initializer derived mHalfSize from the default 25
        // before mSize was reloaded.
        mHalfSize = mSize / 2f;
        // This value is the one moveCorner uses as the minimum gap between handles.
        mSpace = (int) mContext.getResources().getDimension(R.dimen.imageprocess_corner_small_space);
        
        // Each point object is allocated once and then mutated in place by the other methods,
        // never replaced.
        mLeftTop = new PointF();
        mRightTop = new PointF();
        mRightBottom = new PointF();
        mLeftBottom = new PointF();
        
        // Midpoints start halfway between the starting corners along each side.
        mLeftTopAndRightTop = new PointF();
        mLeftTopAndLeftBottom = new PointF();
        mRightTopAndRightBottom = new PointF();
        mLeftBottomAndRightBottom = new PointF();
        
        // Snapshot points start at zero; setCornerFill or setCornerRect fills them before upCorner
        // can restore from them.
        mLastLeftTop = new PointF();
        mLastRightTop = new PointF();
        mLastRightBottom = new PointF();
        mLastLeftBottom = new PointF();
        
        // left top
        mLeftTop.set(mSize / 2f, mSize / 2f);
        // right top
        mRightTop.set(this.getWidth() - mSize / 2f, mSize / 2f);
        // left bottom
        mLeftBottom.set(mSize / 2f, this.getHeight() - mSize / 2f);
        // right bottom
        mRightBottom.set(this.getWidth() - mSize / 2f, this.getHeight() - mSize / 2f);
        
        // The right and bottom midpoints reuse the top-edge x and right-edge y so all four sit on
        // the starting rectangle.
        mLeftTopAndRightTop.set((mLeftTop.x + mRightTop.x) / 2f, mSize / 2f);
        mLeftTopAndLeftBottom.set(mSize / 2f, (mLeftTop.y + mLeftBottom.y) / 2f);
        mRightTopAndRightBottom.set(mRightTop.x, (mRightTop.y + mRightBottom.y) / 2f);
        mLeftBottomAndRightBottom.set(
                (mLeftTop.x + mRightTop.x) / 2f, 
                (mRightTop.y + mRightBottom.y) / 2f);
        
        // Both paints take the imageprocess_image_cut_line colour; setAlpha after setColor keeps
        // the 150 alpha, since setColor would reset it.
        mPaint = new Paint();
        // Set circle color
        mPaint.setColor(getResources().getColor(R.color.imageprocess_image_cut_line));
        // Alpha 150 of 255 leaves the image partly visible through the handles.
        mPaint.setAlpha(150);
        
        // STROKE style makes drawLine and any shape drawn with this paint outline only.
        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.imageprocess_image_cut_line));
        mLinePaint.setAlpha(150);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Stroke width of 3 pixels for the crop edges.
        mLinePaint.setStrokeWidth(3);
        
        // Set the view backgroud
        setBackgroundColor(Color.TRANSPARENT);
    }
	
    /**
     * Paints the four edges first and then the handles on top, so circles cover the line ends.
     */
    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        
        // Nothing is drawn before layout gives the view a size.
        if (this.getWidth() == 0 || this.getHeight() == 0) {
        	return;
        }
        
        // Line
        aCanvas.drawLine(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLinePaint);
        // Edges join LeftTop–RightTop, LeftTop–LeftBottom, LeftBottom–RightBottom and
        // RightTop–RightBottom, giving a closed quadrilateral even when it is skewed.
        aCanvas.drawLine(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLinePaint);
        aCanvas.drawLine(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLinePaint);
        aCanvas.drawLine(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mLinePaint);
        
        // draw middle point of edges
        // left top and right top
        mTempRectF.set(mLeftTopAndRightTop.x - mHalfSize,
                       mLeftTopAndRightTop.y - mHalfSize,
		               mLeftTopAndRightTop.x + mHalfSize,
		               mLeftTopAndRightTop.y + mHalfSize);
		// Each handle is drawn as an oval inside a square of side mSize centred on the point,
		// which gives a circle of radius mHalfSize.
		aCanvas.drawOval(mTempRectF, mPaint);
        // left top and left bottom
		mTempRectF.set(mLeftTopAndLeftBottom.x - mHalfSize,
                       mLeftTopAndLeftBottom.y - mHalfSize,
		               mLeftTopAndLeftBottom.x + mHalfSize,
		               mLeftTopAndLeftBottom.y + mHalfSize);
		aCanvas.drawOval(mTempRectF, mPaint);
        // right top and right bottom
        mTempRectF.set(mRightTopAndRightBottom.x - mHalfSize,
                       mRightTopAndRightBottom.y - mHalfSize,
		               mRightTopAndRightBottom.x + mHalfSize,
                       mRightTopAndRightBottom.y + mHalfSize);
		aCanvas.drawOval(mTempRectF, mPaint);
        // left bottom and right bottom
        mTempRectF.set(mLeftBottomAndRightBottom.x - mHalfSize,
                       mLeftBottomAndRightBottom.y - mHalfSize,
		               mLeftBottomAndRightBottom.x + mHalfSize,
		               mLeftBottomAndRightBottom.y + mHalfSize);
		aCanvas.drawOval(mTempRectF, mPaint);
		
        // With entry types 1 and 2 the corner handles use a paint built from R.color.transparent
        // instead of mPaint; isHitCorner likewise only tests corners when mEntryType is 0.
        if (ImageProcessMain.mEntryType == 1
        		|| ImageProcessMain.mEntryType == 2) {
        	// Draw transparent corners
        	Paint transparentPaint = new Paint();
        	// A fresh Paint is allocated on every draw in this branch.
        	transparentPaint.setColor(getResources().getColor(R.color.transparent));
        	// Same circle geometry as the midpoint handles, centred on each corner.
        	mTempRectF.set(mLeftTop.x - mHalfSize,
                    mLeftTop.y - mHalfSize,
		            mLeftTop.x + mHalfSize,
		            mLeftTop.y + mHalfSize);
        	aCanvas.drawOval(mTempRectF, transparentPaint);
        	mTempRectF.set(mRightTop.x - mHalfSize,
        			mRightTop.y - mHalfSize,
		            mRightTop.x + mHalfSize,
		            mRightTop.y + mHalfSize);
        	aCanvas.drawOval(mTempRectF, transparentPaint);
        	mTempRectF.set(mLeftBottom.x - mHalfSize,
        			mLeftBottom.y - mHalfSize,
		            mLeftBottom.x + mHalfSize,
		            mLeftBottom.y + mHalfSize);
        	aCanvas.drawOval(mTempRectF, transparentPaint);
        	mTempRectF.set(mRightBottom.x - mHalfSize,
        			mRightBottom.y - mHalfSize,
		            mRightBottom.x + mHalfSize,
		            mRightBottom.y + mHalfSize);  
        	aCanvas.drawOval(mTempRectF, transparentPaint);
        }
        else {
        	// left top
            mTempRectF.set(mLeftTop.x - mHalfSize,
                           mLeftTop.y - mHalfSize,
		                   mLeftTop.x + mHalfSize,
		                   mLeftTop.y + mHalfSize);
		    // In the remaining entry types the corners use the same semi-opaque paint as the
		    // midpoints.
		    aCanvas.drawOval(mTempRectF, mPaint);
            // right top
		    mTempRectF.set(mRightTop.x - mHalfSize,
		    		       mRightTop.y - mHalfSize,
		    		       mRightTop.x + mHalfSize,
		    		       mRightTop.y + mHalfSize);
		    aCanvas.drawOval(mTempRectF, mPaint);
            // left bottom
            mTempRectF.set(mLeftBottom.x - mHalfSize,
            		       mLeftBottom.y - mHalfSize,
		                   mLeftBottom.x + mHalfSize,
		                   mLeftBottom.y + mHalfSize);  
            aCanvas.drawOval(mTempRectF, mPaint);
            // right bottom
            mTempRectF.set(mRightBottom.x - mHalfSize,
            		       mRightBottom.y - mHalfSize,
		                   mRightBottom.x + mHalfSize,
		                   mRightBottom.y + mHalfSize);  
            aCanvas.drawOval(mTempRectF, mPaint);
        }
    }

    /**
     * Decides what a touch-down grabs and stores it in mHitDirect; returns true when a handle or
     * the interior was hit. Tests run in a fixed order, midpoints first, then corners, then the
     * interior, so where touch areas overlap the earlier test wins. Each handle's target is a
     * square of half-width 3 * mHalfSize; with mSize 30 that is 45 pixels each way, a 90 pixel
     * square.
     */
    public boolean isHitCorner(float aX, float aY) {
        // Starts true; only the interior and miss paths can turn it false.
        boolean bReturn = true;
        
        // Check if already touchesthe middle point of border
        // left top and right top
        mTempRectF.set(mLeftTopAndRightTop.x - (mHalfSize * 3f),
                       mLeftTopAndRightTop.y - (mHalfSize * 3f),
		               mLeftTopAndRightTop.x + (mHalfSize * 3f),
		               mLeftTopAndRightTop.y + (mHalfSize * 3f));
        
        // On a hit the magnifier is shown at the touch point at once, before any movement.
        if (mTempRectF.contains(aX, aY)) {
        	mHitDirect = Direct.LRTMiddle;
        	showMagnifier((int) aX, (int) aY);
        	return bReturn;
        }
        
        // left top and left bottom
        mTempRectF.set(mLeftTopAndLeftBottom.x - (mHalfSize * 3f),
                       mLeftTopAndLeftBottom.y - (mHalfSize * 3f),
		               mLeftTopAndLeftBottom.x + (mHalfSize * 3f),
		               mLeftTopAndLeftBottom.y + (mHalfSize * 3f));

        // Left-edge midpoint; reached only when the top midpoint target missed.
        if (mTempRectF.contains(aX, aY)) {
        	mHitDirect = Direct.LLLMiddle;
        	showMagnifier((int) aX, (int) aY);
        	return bReturn;
        }
        
        // right top and right bottom
        mTempRectF.set(mRightTopAndRightBottom.x - (mHalfSize * 3f),
                       mRightTopAndRightBottom.y - (mHalfSize * 3f),
		               mRightTopAndRightBottom.x + (mHalfSize * 3f),
		               mRightTopAndRightBottom.y + (mHalfSize * 3f));

        if (mTempRectF.contains(aX, aY)) {
        	mHitDirect = Direct.RRRMiddle;
        	showMagnifier((int) aX, (int) aY);
        	return bReturn;
        }
        
        // left bottom and right bottom
        mTempRectF.set(mLeftBottomAndRightBottom.x - (mHalfSize * 3f),
                       mLeftBottomAndRightBottom.y - (mHalfSize * 3f),
		               mLeftBottomAndRightBottom.x + (mHalfSize * 3f),
		               mLeftBottomAndRightBottom.y + (mHalfSize * 3f));

        if (mTempRectF.contains(aX, aY)) {
        	mHitDirect = Direct.LRBMiddle;
        	showMagnifier((int) aX, (int) aY);
        	return bReturn;
        }
        
        // Corners are grabbable only for entry type 0; for other types a touch near a corner falls
        // through to the interior test.
        if (ImageProcessMain.mEntryType == 0) {
	        // Check if already touches a corner
	        // left top
	        mTempRectF.set(mLeftTop.x - (mHalfSize * 3f),
	                       mLeftTop.y - (mHalfSize * 3f),
			               mLeftTop.x + (mHalfSize * 3f),
			               mLeftTop.y + (mHalfSize * 3f));
	        // A hit on a corner takes precedence over the frame drag tested below.
	        if (mTempRectF.contains(aX, aY)) {
	            mHitDirect = Direct.LeftTop;
	            showMagnifier((int) aX, (int) aY);
	            return bReturn;
	        }
	
	        // right top
	        mTempRectF.set(mRightTop.x - (mHalfSize * 3f),
			               mRightTop.y - (mHalfSize * 3f),
			               mRightTop.x + (mHalfSize * 3f),
			               mRightTop.y + (mHalfSize * 3f));
	        if (mTempRectF.contains(aX, aY)) {
	           mHitDirect = Direct.RightTop;
	           showMagnifier((int) aX, (int) aY);
	           return bReturn;
	        }
	
	        // left bottom
	        mTempRectF.set(mLeftBottom.x - (mHalfSize * 3f),
		                   mLeftBottom.y - (mHalfSize * 3f),
		                   mLeftBottom.x + (mHalfSize * 3f),
		                   mLeftBottom.y + (mHalfSize * 3f));
	        if (mTempRectF.contains(aX, aY)) {
	           mHitDirect = Direct.LeftBottom;
	           showMagnifier((int) aX, (int) aY);
	           return bReturn;
	        }
	
	        // right bottom
	        mTempRectF.set(mRightBottom.x - (mHalfSize * 3f),
	                       mRightBottom.y - (mHalfSize * 3f),
		                   mRightBottom.x + (mHalfSize * 3f),
		                   mRightBottom.y + (mHalfSize * 3f));
	        if (mTempRectF.contains(aX, aY)) {
	          mHitDirect = Direct.RightBottom;
	          showMagnifier((int) aX, (int) aY);
	          return bReturn;
	        }
        }

        // Check for single/double click on CornerView
        mTempRectF.set(mLeftTop.x, mLeftTop.y, mRightBottom.x, mRightBottom.y);
        // The interior test uses the axis-aligned box from LeftTop to RightBottom, so for a skewed
        // quadrilateral it only approximates the drawn shape.
        if (mTempRectF.contains(aX, aY)) {
        	// Wall-clock time is compared with the previous interior touch to spot a quick second
        	// tap.
        	long thisTime = System.currentTimeMillis();
        	
        	// A second touch within 250 ms is not treated as a hit
        	if (mLastTouchTime != -1 &&
        			thisTime - mLastTouchTime < 250L) {
				// A second interior touch within 250 ms returns false and leaves mHitDirect
				// unchanged, while the timestamp moves on, so a third quick tap is judged against
				// the second.
				mLastTouchTime = thisTime;
				bReturn = false;
        	}
        	else {
        		// A slower interior touch starts a whole-frame drag anchored at the touch point.
        		mLastTouchTime = thisTime;
        		mHitDirect = Direct.MoveFrame;
        		mMoveFrameX = aX;
        		mMoveFrameY = aY;
        	}
        }
        else {
        	// Touches outside the frame clear the handle so later moveCorner and upCorner calls do
        	// nothing.
        	mHitDirect = Direct.None;
        	bReturn = false;
        }
        
        // Reached only by the interior and miss paths, which are the only ones that can make the
        // result false.
        return bReturn;
    }

    /**
     * Snaps the crop to the full valid region as an axis-aligned rectangle, updates all midpoints,
     * and copies the same corners into the snapshot so upCorner treats it as the last accepted
     * shape.
     */
    public void setCornerFill() {
    	mLeftBottom.x = mValidRegion.left;
		mLeftBottom.y = mValidRegion.bottom;
		mRightBottom.x = mValidRegion.right;
		mRightBottom.y = mValidRegion.bottom;
		mLeftTop.x = mValidRegion.left;
		mLeftTop.y = mValidRegion.top;
		mRightTop.x = mValidRegion.right;
		mRightTop.y = mValidRegion.top;
		
        // Midpoints are exact averages of their two corners here because every edge is straight
        // between them.
        mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
        mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
        mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
        mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
        mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
        mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
        mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
        mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
        
        // The snapshot must match the new corners, or a later rejected drag would restore an older
        // shape.
        mLastLeftBottom.x = mValidRegion.left;
		mLastLeftBottom.y = mValidRegion.bottom;
		mLastRightBottom.x = mValidRegion.right;
		mLastRightBottom.y = mValidRegion.bottom;
		mLastLeftTop.x = mValidRegion.left;
		mLastLeftTop.y = mValidRegion.top;
		mLastRightTop.x = mValidRegion.right;
		mLastRightTop.y = mValidRegion.top;
		
		// Requests a redraw so onDraw shows the new rectangle.
		invalidate();
    }
    /**
     * Loads corners from an array of at least eight floats and marks them as the accepted
     * snapshot. With mIsTurnImage 0 the layout is [LBx, LBy, RBx, RBy, LTx, LTy, RTx, RTy], the
     * same that getCornerRect writes; values 1 and 2 map the four pairs to different corners. For
     * any other value the corners and snapshot keep their old positions and only the midpoints and
     * redraw run.
     */
    public void setCornerRect(float[] aRect) {
    	// For mode 1 the pairs at 4, 0, 6 and 2 go to LeftBottom, RightBottom, LeftTop and
    	// RightTop, so a mode-0 array read here assigns each corner the point of another.
    	if (ImageProcessMain.mIsTurnImage==1) {
            mLeftBottom.x = aRect[4];
    		mLeftBottom.y = aRect[5];
    		mRightBottom.x = aRect[0];;
    		mRightBottom.y = aRect[1];
    		mLeftTop.x = aRect[6];;
    		mLeftTop.y = aRect[7];
    		mRightTop.x = aRect[2];;
    		mRightTop.y = aRect[3];
		}
    	else if (ImageProcessMain.mIsTurnImage==2) {
    		
    		// For mode 2 the pairs at 2, 6, 0 and 4 go to LeftBottom, RightBottom, LeftTop and
    		// RightTop.
    		mLeftBottom.x = aRect[2];
    		mLeftBottom.y = aRect[3];
    		mRightBottom.x = aRect[6];
    		mRightBottom.y = aRect[7];
    		mLeftTop.x = aRect[0];
    		mLeftTop.y = aRect[1];
    		mRightTop.x = aRect[4];
    		mRightTop.y = aRect[5];
		}
    	else if (ImageProcessMain.mIsTurnImage==0)
    {
		// Mode 0 is the identity mapping, the inverse of getCornerRect.
		mLeftBottom.x = aRect[0];
		mLeftBottom.y = aRect[1];
		mRightBottom.x = aRect[2];
		mRightBottom.y = aRect[3];
		mLeftTop.x = aRect[4];
		mLeftTop.y = aRect[5];
		mRightTop.x = aRect[6];
		mRightTop.y = aRect[7];
	}
    			

        
        // Midpoints are recomputed from whichever mapping ran above.
        mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
        mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
        mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
        mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
        mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
        mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
        mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
        mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
        
        // The snapshot uses the same index mapping as the corners, so the loaded shape is the one
        // upCorner restores.
        if (ImageProcessMain.mIsTurnImage==1) {
        	
        	mLastLeftBottom.x = aRect[4];
    		mLastLeftBottom.y = aRect[5];
    		mLastRightBottom.x = aRect[0];;
    		mLastRightBottom.y = aRect[1];
    		mLastLeftTop.x = aRect[6];;
    		mLastLeftTop.y = aRect[7];
    		mLastRightTop.x = aRect[2];;
    		mLastRightTop.y = aRect[3];
		}
    	else if (ImageProcessMain.mIsTurnImage==2) {
    		
    		mLastLeftBottom.x = aRect[2];
    		mLastLeftBottom.y = aRect[3];
    		mLastRightBottom.x = aRect[6];
    		mLastRightBottom.y = aRect[7];
    		mLastLeftTop.x = aRect[0];
    		mLastLeftTop.y = aRect[1];
    		mLastRightTop.x = aRect[4];
    		mLastRightTop.y = aRect[5];
		}
    	else if (ImageProcessMain.mIsTurnImage==0)
    {
        mLastLeftBottom.x = aRect[0];
		mLastLeftBottom.y = aRect[1];
		mLastRightBottom.x = aRect[2];
		mLastRightBottom.y = aRect[3];
		mLastLeftTop.x = aRect[4];
		mLastLeftTop.y = aRect[5];
		mLastRightTop.x = aRect[6];
		mLastRightTop.y = aRect[7];
	}
        
        // Redraw so the loaded quadrilateral appears.
        invalidate();
    }
    
    /**
     * Writes the live corners into an array of at least eight floats in the mode-0 order, whatever
     * mIsTurnImage holds.
     */
    public void getCornerRect(float[] aRectF) {
        aRectF[0] = mLeftBottom.x;
        aRectF[1] = mLeftBottom.y;
        aRectF[2] = mRightBottom.x;
        aRectF[3] = mRightBottom.y;
        aRectF[4] = mLeftTop.x;
        aRectF[5] = mLeftTop.y;
        aRectF[6] = mRightTop.x;
        aRectF[7] = mRightTop.y;
    }
    
    /**
     * Returns which side of the line through (aX1, aY1) and (aX2, aY2) the check point lies on, as
     * the line's y at aCheckX minus aCheckY, truncated to int. In screen coordinates, with y
     * growing downward, a positive value means the point is above the line. Example: line through
     * (100, 0) and (0, 100), point (0, 0): k = -1, b = 100, judge = 100; point (80, 80) gives -60.
     */
    public int calculationPoints(float aX1, float aY1, float aX2, float aY2, float aCheckX, float aCheckY)
    {
        // Deltas of the line; a zero x delta means a vertical line with no finite slope.
        float x = aX2 - aX1;
        float y = aY2 - aY1;
        // Slope k of the line.
        float k = y / x;
        // Intercept b, so the line is y = k * x + b.
        float b = aY1 - k * aX1;
        // Line y at the check x minus the check y.
        float judge = k * aCheckX - aCheckY + b;
        // The int cast truncates toward zero, so a point less than one pixel from the line counts
        // as 0, which neither the < 0 nor the > 0 test in upCorner rejects.
        return (int) judge;
    }
    // up event
    public void upCorner() {
        // Ends a drag by accepting or rejecting it. For a corner, calculationPoints checks that
        // the corner has stayed on its own side of the diagonal joining its two neighbours; if
        // not, all corners and midpoints go back to the mLast* snapshot, otherwise the snapshot is
        // updated. Edge drags are always accepted.
        switch (mHitDirect) {
            // LeftTop must stay above the RightTop–LeftBottom diagonal. Example: RightTop (100,
            // 0), LeftBottom (0, 100), LeftTop dropped at (80, 80) gives -60 < 0, so the drag is
            // undone.
            case LeftTop:
                // A negative value means LeftTop lies below that diagonal, which would make the
                // outline fold over itself.
                if(calculationPoints(mRightTop.x, mRightTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTop.x, mLeftTop.y) < 0)
                {
                    // Restores every corner, not just LeftTop, so the shape returns to the last
                    // accepted one as a whole.
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;

                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;

                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;

                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;

                    // Midpoints must be rebuilt from the restored corners, since moveCorner moved
                    // them during the drag.
                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
                }
                else
                {
                    // Valid drop: the current shape becomes the new baseline for later rejections.
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;

                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;

                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;

                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            // RightTop must stay above the LeftTop–RightBottom diagonal; a negative value rejects
            // it.
            case RightTop:
            	// Same side test as LeftTop, with the diagonal running the other way.
            	if(calculationPoints(mLeftTop.x, mLeftTop.y, mRightBottom.x, mRightBottom.y, mRightTop.x, mRightTop.y) < 0)
                {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;

                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;

                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;

                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;

                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
                }
                else
                {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;

                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;

                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;

                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            // LeftBottom must stay below the LeftTop–RightBottom diagonal, so a positive value
            // rejects it. Example: LeftTop (0, 0), RightBottom (100, 100) gives judge = x - y;
            // LeftBottom at (80, 20) gives 60 > 0 and the drag is undone.
            case LeftBottom:
            	// The sign is reversed relative to the top corners because a bottom corner belongs
            	// below its diagonal.
            	if(calculationPoints(mLeftTop.x, mLeftTop.y, mRightBottom.x, mRightBottom.y, mLeftBottom.x, mLeftBottom.y) > 0)
                {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;

                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;

                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;

                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;

                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
                }
                else
                {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;

                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;

                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;

                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            // RightBottom must stay below the RightTop–LeftBottom diagonal; a positive value
            // rejects it.
            case RightBottom:
            	// Same reversed-sign test as LeftBottom.
            	if(calculationPoints(mRightTop.x, mRightTop.y, mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y) > 0)
                {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;

                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;

                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;

                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;

                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
                }
                else
                {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;

                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;

                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;

                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            // Edge drags are committed without a side test; moveCorner already limits how far the
            // edge may move.
            case LRTMiddle:
            	// The snapshot now matches the moved edge.
            	mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
            	break;
            case LLLMiddle:
            	mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
            	break;
            case RRRMiddle:
            	mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
            	break;
            case LRBMiddle:
            	mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
            	break;
            // MoveFrame and None keep the old snapshot; a frame drag is still drawn where it
            // ended.
            default:
                break;
        }
        
        // Redraw, which matters most after a restore so the reverted shape shows at once.
        invalidate();
    }
    
    // move event
    public void moveCorner(float aX, float aY) {
        // Clamps the finger into the valid region first; the right and bottom limits are one pixel
        // inside the edge. Example: region right 600 and aX 650 give aX 599.
        if (aX <= mValidRegion.left) {
        	aX = mValidRegion.left;
        }
        if (aX >= mValidRegion.right) {
        	aX = mValidRegion.right - 1f;
        }
        if (aY <= mValidRegion.top) {
        	aY = mValidRegion.top;
        }
        if (aY >= mValidRegion.bottom) {
        	aY = mValidRegion.bottom - 1f;
        }
        
        // Each case moves only the grabbed handle and recomputes only the midpoints it affects;
        // MoveFrame translates the whole shape.
        switch (mHitDirect) {
            // A corner keeps at least mSpace from both corners on the opposite side in each axis.
            case LeftTop:
                // Two bounds per axis because the quadrilateral may be skewed. Example:
                // mRightTop.x 300, mRightBottom.x 280, mSpace 40, aX 270: the first test passes,
                // the second gives aX = 240.
                if (aX > mRightTop.x - mSpace) {
                	aX = mRightTop.x - mSpace;
                }
                // The tighter of the two right-hand bounds wins because it is applied after the
                // first.
                if (aX > mRightBottom.x - mSpace) {
                	aX = mRightBottom.x - mSpace;
                }
                if (aY > mLeftBottom.y - mSpace) {
                	aY = mLeftBottom.y - mSpace;
                }
                if (aY > mRightBottom.y - mSpace) {
                	aY = mRightBottom.y - mSpace;
                }
            	// The corner takes the clamped finger position directly, with no diagonal check;
            	// upCorner does that on release.
            	mLeftTop.x = aX;
            	mLeftTop.y = aY;
            	
            	// The magnifier follows the corner, showing the image under the clamped point.
            	showMagnifier((int) aX, (int) aY);

                // Only the top and left midpoints touch LeftTop, so the other two stay where they
                // were.
                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
                mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
                mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
                mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;

            	invalidate();
            	break;
            // Mirror of LeftTop: x bounded below by the left corners plus mSpace, y bounded above
            // by the bottom corners minus mSpace.
            case RightTop:
            	// Keeps RightTop at least mSpace to the right of LeftTop.
            	if (aX < mLeftTop.x + mSpace) {
            		aX = mLeftTop.x + mSpace;
            	}
            	if (aX < mLeftBottom.x + mSpace) {
            		aX = mLeftBottom.x + mSpace;
            	}
            	if (aY > mLeftBottom.y - mSpace) {
            		aY = mLeftBottom.y - mSpace;
            	}
            	if (aY > mRightBottom.y - mSpace) {
            		aY = mRightBottom.y - mSpace;
            	}
            	mRightTop.x = aX;
            	mRightTop.y = aY;
            	
            	showMagnifier((int) aX, (int) aY);

                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
                mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2f;
                mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
                mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
            	
            	invalidate();
            	break;
            // x bounded above by the right corners minus mSpace, y bounded below by the top
            // corners plus mSpace.
            case LeftBottom:
            	if (aX > mRightTop.x - mSpace) {
            		aX = mRightTop.x - mSpace;
            	}
            	if (aX > mRightBottom.x - mSpace) {
            		aX = mRightBottom.x - mSpace;
            	}
            	if (aY < mLeftTop.y + mSpace) {
            		aY = mLeftTop.y + mSpace;
            	}
            	if (aY < mRightTop.y + mSpace) {
            		aY = mRightTop.y + mSpace;
            	}
            	mLeftBottom.x = aX;
            	mLeftBottom.y = aY;
            	
            	showMagnifier((int) aX, (int) aY);
            	
                mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2f;
                mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2f;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
                mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
            	
            	invalidate();
            	break;
            // x and y bounded below by the left and top corners plus mSpace.
            case RightBottom:
            	if (aX < mLeftTop.x + mSpace) {
            		aX = mLeftTop.x + mSpace;
            	}
            	if (aX < mLeftBottom.x + mSpace) {
            		aX = mLeftBottom.x + mSpace;
            	}
            	if (aY < mLeftTop.y + mSpace) {
            		aY = mLeftTop.y + mSpace;
            	}
            	if (aY < mRightTop.y + mSpace) {
            		aY = mRightTop.y + mSpace;
            	}
            	mRightBottom.x = aX;
            	mRightBottom.y = aY;
            	
            	showMagnifier((int) aX, (int) aY);
            	
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
                mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2f;
                mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2f;
                mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2f;
            	
            	invalidate();
            	break;
            // Moves the whole top edge vertically by one shared offset applied to both top
            // corners, then rebuilds the three midpoints that depend on them. The offset is
            // dropped to zero whenever either top corner would leave the region or come within
            // mSpace of a bottom corner.
            case LRTMiddle:
            {
            	// control vertical range
            	if (aY > mLeftBottom.y - mSpace) {
            		// Finger y is first kept mSpace above both bottom corners, the same rule as
            		// dragging a top corner.
            		aY = mLeftBottom.y - mSpace;
            	}
            	if (aY > mRightBottom.y - mSpace) {
            		aY = mRightBottom.y - mSpace;
            	}
            	
            	// Repeats the top clamp from the start of moveCorner for this case.
            	if (aY < mValidRegion.top) {
            		aY = mValidRegion.top;
            	}
            	
            	// average vertical offset of both top corners, dropped if it leaves the valid range
            	int diffy = (int) ((aY - mLeftTop.y) + (aY - mRightTop.y)) / 2;
            	// diffy is the mean offset of the two top corners from the finger; the cast
            	// truncates the sum before integer division. Example: aY 100, mLeftTop.y 80,
            	// mRightTop.y 85 give (20 + 15) / 2 = 17.
            	if (mRightTop.y + diffy < mValidRegion.top) {
            		diffy = 0;
            	}
            	else if (mLeftTop.y + diffy < mValidRegion.top) {
            		diffy = 0;
            	}

            	// Either top corner ending within mSpace of either bottom corner cancels the move.
            	if (mRightTop.y + diffy > mLeftBottom.y - mSpace
            		|| mRightTop.y + diffy > mRightBottom.y - mSpace)
            	{
            		diffy = 0;
            	}
            	else if (mLeftTop.y + diffy > mLeftBottom.y - mSpace
            		|| mLeftTop.y + diffy > mRightBottom.y - mSpace)
            	{
            		diffy = 0;
            	}

            	// once the edge hits the top/bottom limit, remember the finger y
            	// and stop moving until the finger goes back past it
            	if (mLRTMiddleOverTop) {
            		// While stuck at a limit, only moving the finger back past the stored y
            		// releases the edge; that move itself releases the flag and may move the edge.
            		if (aY > mLRTMiddleOverTopY) {
            			mLRTMiddleOverTop = false;
            		}
            		else {
            			diffy = 0;
            		}
            	}
            	else if (aY - mLeftTop.y < aY - mRightTop.y) {
            		// The comparison above equals mLeftTop.y > mRightTop.y, so here RightTop is
            		// the higher corner and the one that would cross the top first.
            		if (mRightTop.y + diffy < mValidRegion.top) {
            			diffy = 0;
            			mLRTMiddleOverTop = true;
            			mLRTMiddleOverTopY = aY;
            		}
            	}
            	else if (mLeftTop.y + diffy < mValidRegion.top) {
            		// Otherwise LeftTop is the higher corner and is the one tested.
            		diffy = 0;
        			mLRTMiddleOverTop = true;
        			mLRTMiddleOverTopY = aY;
            	}
            	
            	// Same sticky release for the bottom limit, released only when the finger moves
            	// back above the stored y.
            	if (mLRTMiddleOverBottom) {
            		if (aY < mLRTMiddleOverBottomY) {
            			mLRTMiddleOverBottom = false;
            		}
            		else {
            			diffy = 0;
            		}
            	}
            	else if (aY - mLeftTop.y < aY - mRightTop.y) {
            		// LeftTop is the lower top corner here, so it is tested against the higher of
            		// the two bottom corners, minus mSpace.
            		if (mLeftBottom.y < mRightBottom.y) {
		        		// Crossing sets the sticky flag so further downward finger motion is
		        		// ignored until the finger comes back above this y.
		        		if (mLeftTop.y + diffy > mLeftBottom.y - mSpace) {
		        			diffy = 0;
		        			mLRTMiddleOverBottom = true;
		        			mLRTMiddleOverBottomY = aY;
		        		}
            		}
            		else {
            			if (mLeftTop.y + diffy > mRightBottom.y - mSpace) {
		        			diffy = 0;
		        			mLRTMiddleOverBottom = true;
		        			mLRTMiddleOverBottomY = aY;
		        		}
            		}
            	}
            	else {
            		// RightTop is the lower top corner here, tested against the higher bottom
            		// corner in the same way.
            		if (mLeftBottom.y < mRightBottom.y) {
            			if (mRightTop.y + diffy > mLeftBottom.y - mSpace) {
		        			diffy = 0;
		        			mLRTMiddleOverBottom = true;
		        			mLRTMiddleOverBottomY = aY;
		        		}
            		}
            		else {
            			if (mRightTop.y + diffy > mRightBottom.y - mSpace) {
		        			diffy = 0;
		        			mLRTMiddleOverBottom = true;
		        			mLRTMiddleOverBottomY = aY;
		        		}
            		}
            	}
        		
        		// adjust x coordinates along the side edges
        		mLeftTop.y = mLeftTop.y + diffy;
        		// getCorrespondX finds x on the line through its first two points at the given y.
        		mLeftTop.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTop.y);
        		
        		// The same offset applies to RightTop so the top edge keeps its slope.
        		mRightTop.y = mRightTop.y + diffy;
        		mRightTop.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTop.y);
        		
        		// The side midpoints move halfway toward the new top, with x taken from the side
        		// line at that y.
        		mLeftTopAndLeftBottom.y = (mLeftBottom.y + mLeftTop.y) / 2f;
        		mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTopAndLeftBottom.y);
        		
        		// Same for the right side.
        		mRightTopAndRightBottom.y = (mRightBottom.y + mRightTop.y) / 2f;
        		mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTopAndRightBottom.y);

        		// The top midpoint takes the mean x of the top corners and y from the line between
        		// them.
        		mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
            	mLeftTopAndRightTop.y = getCorrespondY(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLeftTopAndRightTop.x);

            	// The magnifier tracks the top midpoint rather than the finger.
            	showMagnifier((int) mLeftTopAndRightTop.x, (int) mLeftTopAndRightTop.y);
            	
            	// Redraw after every step, including those where diffy was zero.
            	invalidate();
            	break;
            }
            // Moves the left edge horizontally by one shared offset applied to both left corners,
            // with the same offset limits and sticky flags as the top edge but in x.
            case LLLMiddle:
            {
            	// control horizontal range
    			if (aX > mRightTop.x - mSpace) {
            		// The finger x is kept mSpace left of both right corners.
            		aX = mRightTop.x - mSpace;
            	}
            	if (aX > mRightBottom.x - mSpace) {
            		aX = mRightBottom.x - mSpace;
            	}
            	
            	// average horizontal offset of both left corners, dropped if it leaves the valid range
            	int diffx = (int) ((aX - mLeftTop.x) + (aX - mLeftBottom.x)) / 2;
            	// diffx is the mean offset of the two left corners from the finger, with the same
            	// truncation as diffy; it is cancelled if either corner would go past the region's
            	// left side.
            	if (mLeftTop.x + diffx < mValidRegion.left) {
            		diffx = 0;
            	}
            	else if (mLeftBottom.x + diffx < mValidRegion.left) {
            		diffx = 0;
            	}
            	
            	// Either left corner ending within mSpace of either right corner cancels the move.
            	if (mLeftTop.x + diffx > mRightTop.x - mSpace
                	|| mLeftTop.x + diffx > mRightBottom.x - mSpace)
            	{
            		diffx = 0;
            	}
            	else if (mLeftBottom.x + diffx > mRightTop.x - mSpace
                	|| mLeftBottom.x + diffx > mRightBottom.x - mSpace)
            	{
            		diffx = 0;
            	}
            	
            	// While stuck at the left limit, only moving the finger right past the stored x
            	// releases the edge.
            	if (mLLLMiddleOverLeft) {
            		if (aX > mLLLMiddleOverLeftX) {
            			mLLLMiddleOverLeft = false;
            		}
            		else {
            			diffx = 0;
            		}
            	}
            	else if (aX - mLeftTop.x < aX - mLeftBottom.x) {
            		// The comparison above equals mLeftTop.x > mLeftBottom.x, so LeftBottom is the
            		// leftmost corner; it is judged by its current position with a 20 pixel
            		// margin, not by its position after the move.
            		if (mLeftBottom.x - 20f < mValidRegion.left) {
            			diffx = 0;
            			mLLLMiddleOverLeft = true;
            			mLLLMiddleOverLeftX = aX;
            		}
            	}
            	else if (mLeftTop.x - 20f < mValidRegion.left) {
            		// Otherwise LeftTop is leftmost and gets the same 20 pixel test.
            		diffx = 0;
        			mLLLMiddleOverLeft = true;
        			mLLLMiddleOverLeftX = aX;
            	}
            	
            	// While stuck at the right limit, only moving the finger left past the stored x
            	// releases the edge.
            	if (mLLLMiddleOverRight) {
            		if (aX < mLLLMiddleOverRightX) {
            			mLLLMiddleOverRight = false;
            		}
            		else {
            			diffx = 0;
            		}
            	}
            	else if (aX - mLeftTop.x < aX - mLeftBottom.x) {
            		// LeftTop is the rightmost left corner here; it is tested against the nearer
            		// right corner, which is RightBottom when that one lies further left.
            		if (mRightBottom.x < mRightTop.x) {
		        		// The test uses LeftTop's current x plus 20 pixels against RightBottom
		        		// minus mSpace.
		        		if (mLeftTop.x + 20f > mRightBottom.x - mSpace) {
		        			diffx = 0;
		        			mLLLMiddleOverRight = true;
		        			mLLLMiddleOverRightX = aX;
		        		}
            		}
            		else {
            			// When RightTop is the nearer right corner the limit is RightTop's x
            			// itself, without mSpace.
            			if (mLeftTop.x + 20f > mRightTop.x) {
		        			diffx = 0;
		        			mLLLMiddleOverRight = true;
		        			mLLLMiddleOverRightX = aX;
		        		}
            		}
            	}
            	else {
            		// LeftBottom is the rightmost left corner here, tested the same way against
            		// the nearer right corner.
            		if (mRightBottom.x < mRightTop.x) {
            			if (mLeftBottom.x + 20f > mRightBottom.x - mSpace) {
            				diffx = 0;
            				mLLLMiddleOverRight = true;
            				mLLLMiddleOverRightX = aX;
            			}	
            		}
            		else {
            			if (mLeftBottom.x + 20f > mRightTop.x) {
	        				diffx = 0;
	        				mLLLMiddleOverRight = true;
	        				mLLLMiddleOverRightX = aX;
	        			}
            		}
            	}
            	
        		// Both left corners shift by the same diffx, so the left edge keeps its slope and
        		// the corner y values stay put.
        		mLeftTop.x = mLeftTop.x + diffx;
        		mLeftBottom.x = mLeftBottom.x + diffx;
        		
        		// The top and bottom midpoints are rebuilt from their corners' x; their y is left
        		// unchanged.
        		mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
        		mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
        		
        		// The left midpoint keeps its y and takes x from the moved left edge.
        		mLeftTopAndLeftBottom.x = getCorrespondX(
        				mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTopAndLeftBottom.y);
        		
            	// The magnifier tracks the left midpoint.
            	showMagnifier((int) mLeftTopAndLeftBottom.x, (int) mLeftTopAndLeftBottom.y);
            	
            	invalidate();
            	break;
            }
            // Moves the right edge horizontally by a shared offset; unlike the left edge it uses
            // no sticky flags, so the edge responds again as soon as a move fits.
            case RRRMiddle:
            {
            	// The finger x is kept mSpace right of both left corners.
            	if (aX < mLeftTop.x + mSpace) {
            		aX = mLeftTop.x + mSpace;
            	}
            	if (aX < mLeftBottom.x + mSpace) {
            		aX = mLeftBottom.x + mSpace;
            	}
            	
            	// Mean offset of the two right corners from the finger, truncated like diffx on
            	// the left.
            	int diffx = (int) ((aX - mRightTop.x) + (aX - mRightBottom.x)) / 2;
            	
            	// Either right corner ending within mSpace of either left corner cancels the move.
            	if (mRightTop.x + diffx < mLeftTop.x + mSpace) {
            		diffx = 0;
            	}
            	else if (mRightTop.x + diffx < mLeftBottom.x + mSpace) {
            		diffx = 0;
            	}
            	
            	if (mRightBottom.x + diffx < mLeftTop.x + mSpace) {
            		diffx = 0;
            	}
            	else if (mRightBottom.x + diffx < mLeftBottom.x + mSpace) {
            		diffx = 0;
            	}
            	
            	// The comparison equals mRightTop.x > mRightBottom.x, so the rightmost right
            	// corner is the one checked against the region's right side.
            	if (aX - mRightTop.x < aX - mRightBottom.x) {
            		if (mRightTop.x + diffx > mValidRegion.right) {
            			diffx = 0;
            		}
            	}
            	else if (mRightBottom.x + diffx > mValidRegion.right) {
            		diffx = 0;
            	}
            	
            	// A second gap check against the nearer left corner, chosen by comparing
            	// mLeftTop.x with mRightTop.x.
            	if (aX - mRightTop.x < aX - mRightBottom.x) {
            		if (mLeftTop.x < mRightTop.x) {
            			if (mRightBottom.x + diffx < mLeftTop.x + mSpace) {
            				diffx = 0;
            			}
            		}
            		else {
            			if (mRightBottom.x + diffx < mRightTop.x + mSpace) {
            				diffx = 0;
            			}
            		}
            	}
            	else {
            		if (mLeftTop.x < mRightTop.x) {
            			if (mRightTop.x + diffx < mLeftTop.x + mSpace) {
            				diffx = 0;
            			}
            		}
            		else {
            			if (mRightTop.x + diffx < mRightTop.x + mSpace) {
            				diffx = 0;
            			}
            		}
            	}
            	
        		// Both right corners shift together, keeping the right edge's slope.
        		mRightTop.x = mRightTop.x + diffx;
        		mRightBottom.x = mRightBottom.x + diffx;
        		
        		mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2f;
        		mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
        		
        		// The right midpoint keeps its y and takes x from the moved right edge.
        		mRightTopAndRightBottom.x = getCorrespondX(
        				mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTopAndRightBottom.y);
        		
            	showMagnifier((int) mRightTopAndRightBottom.x, (int) mRightTopAndRightBottom.y);
            	
            	invalidate();
            	break;
            }
            // Moves the bottom edge vertically by a shared offset, the mirror of the top-edge case
            // but without sticky flags.
            case LRBMiddle:
            {
            	// The finger y is kept mSpace below both top corners.
            	if (aY < mLeftTop.y + mSpace) {
            		aY = mLeftTop.y + mSpace;
            	}
            	if (aY < mRightTop.y + mSpace) {
            		aY = mRightTop.y + mSpace;
            	}
            	
            	// Mean offset of the two bottom corners from the finger, truncated the same way as
            	// the other edges.
            	int diffy = (int) ((aY - mLeftBottom.y) + (aY - mRightBottom.y)) / 2;
            	// Cancelled if either bottom corner would go past the region's bottom.
            	if (mLeftBottom.y + diffy > mValidRegion.bottom) {
            		diffy = 0;
            	}
            	else if (mRightBottom.y + diffy > mValidRegion.bottom) {
            		diffy = 0;
            	}
            	
            	// Cancelled if either bottom corner would come within mSpace of either top corner.
            	if (mLeftBottom.y + diffy < mLeftTop.y + mSpace) {
            		diffy = 0;
            	}
            	else if (mLeftBottom.y + diffy < mRightTop.y + mSpace) {
            		diffy = 0;
            	}
            	
            	if (mRightBottom.y + diffy < mLeftTop.y + mSpace) {
            		diffy = 0;
            	}
            	else if (mRightBottom.y + diffy < mRightTop.y + mSpace) {
            		diffy = 0;
            	}
            	
            	// The comparison equals mLeftBottom.y > mRightBottom.y, so the lower bottom corner
            	// is checked against the region's bottom.
            	if (aY - mLeftBottom.y < aY - mRightBottom.y) {
            		if (mLeftBottom.y + diffy > mValidRegion.bottom) {
            			diffy = 0;
            		}
            	}
            	else if (mRightBottom.y + diffy > mValidRegion.bottom) {
            		diffy = 0;
            	}
            	
            	// A further gap check for the higher bottom corner, choosing the reference top
            	// corner by comparing the two top corners' y.
            	if (aY - mLeftBottom.y < aY - mRightBottom.y) {
            		if (mRightTop.y < mLeftTop.y) {
            			if (mRightBottom.y + diffy < mRightTop.y + mSpace) {
            				diffy = 0;
            			}
            		}
            		else {
            			if (mRightBottom.y + diffy < mLeftTop.y + mSpace) {
            				diffy = 0;
            			}
            		}
            	}
            	else {
            		if (mRightTop.y < mLeftTop.y) {
            			if (mLeftBottom.y + diffy < mRightTop.y + mSpace) {
	        				diffy = 0;
	        			}
            		}
            		else {
            			if (mLeftBottom.y + diffy < mRightTop.y + mSpace) {
            				diffy = 0;
            			}
            		}
            	}
            	
        		// Both bottom corners shift by the same diffy.
        		mLeftBottom.y = mLeftBottom.y + diffy;
        		// getCorrespondX with the moved corner as both the second point and the target y
        		// evaluates at that corner's own y.
        		mLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftBottom.y);
        		
        		mRightBottom.y = mRightBottom.y + diffy;
        		mRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightBottom.y);
        		
        		// The bottom midpoint takes the mean x of the bottom corners and y from the line
        		// between them.
        		mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2f;
        		// getCorrespondY finds y on that bottom line at the midpoint's x.
        		mLeftBottomAndRightBottom.y = getCorrespondY(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLeftBottomAndRightBottom.x);
        		
        		// The side midpoints are moved halfway toward the new bottom, with x taken from
        		// each side line.
        		mLeftTopAndLeftBottom.y = (mLeftBottom.y + mLeftTop.y) / 2f;
        		mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTopAndLeftBottom.y);
        		
        		mRightTopAndRightBottom.y = (mRightBottom.y + mRightTop.y) / 2f;
        		mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTopAndRightBottom.y);
        		
            	showMagnifier((int) mLeftBottomAndRightBottom.x, (int) mLeftBottomAndRightBottom.y);
            	
            	invalidate();
            	break;
            }
            // Translates the whole quadrilateral by the finger's movement since the last applied
            // step, handling x and y separately so one axis can move while the other is blocked.
            case MoveFrame:
            {
            	// Holds the extreme corner coordinate in the direction of motion.
            	float limit;
            	
            	// Move the entire frame of CornerView
            	// Deal with horizontal movement
            	if (aX - mMoveFrameX > 0f)
            	{
            		// Moving right, the rightmost corner decides whether the move fits.
            		limit = Math.max(mRightTop.x, mRightBottom.x);
            		// The step is applied only if that corner stays strictly inside the right
            		// edge. Example: limit 590, region right 600, anchor 100, aX 115: 15 + 590 =
            		// 605 is not below 600, so nothing moves.
            		if (aX - mMoveFrameX + limit < mValidRegion.right) {
            			mLeftTop.x = mLeftTop.x + (aX - mMoveFrameX);
    	        		mLeftBottom.x = mLeftBottom.x + (aX - mMoveFrameX);
    	        		mRightTop.x = mRightTop.x + (aX - mMoveFrameX);
    	        		mRightBottom.x = mRightBottom.x + (aX - mMoveFrameX);
    	        		mLeftTopAndRightTop.x = mLeftTopAndRightTop.x + (aX - mMoveFrameX);
    	        		mLeftTopAndLeftBottom.x = mLeftTopAndLeftBottom.x + (aX - mMoveFrameX);
    	        		mLeftBottomAndRightBottom.x = mLeftBottomAndRightBottom.x + (aX - mMoveFrameX);
    	        		mRightTopAndRightBottom.x = mRightTopAndRightBottom.x + (aX -  mMoveFrameX);
    	        		
    	        		// The anchor advances only when a step is applied; after a refused step
    	        		// the next move is still measured from the old anchor.
    	        		mMoveFrameX = aX;
                	}
            	}            	
            	else {
            		// Moving left or not moving, the leftmost corner is the limit; a zero step
            		// passes the test and changes nothing.
            		limit = Math.min(mLeftTop.x, mLeftBottom.x);
            		// Applied only if the leftmost corner stays strictly right of the region's
            		// left side.
            		if (limit - (mMoveFrameX - aX) > mValidRegion.left) {
                		mLeftTop.x = mLeftTop.x - (mMoveFrameX - aX);
    	        		mLeftBottom.x = mLeftBottom.x - (mMoveFrameX - aX);
    	        		mRightTop.x = mRightTop.x - (mMoveFrameX - aX);
    	        		mRightBottom.x = mRightBottom.x - (mMoveFrameX - aX);
    	        		mLeftTopAndRightTop.x = mLeftTopAndRightTop.x - (mMoveFrameX - aX);
    	        		mLeftTopAndLeftBottom.x = mLeftTopAndLeftBottom.x - (mMoveFrameX - aX);
    	        		mLeftBottomAndRightBottom.x = mLeftBottomAndRightBottom.x - (mMoveFrameX - aX);
    	        		mRightTopAndRightBottom.x = mRightTopAndRightBottom.x - (mMoveFrameX -  aX);
    	        		
    	        		mMoveFrameX = aX;
                	}
            	}
            	
            	// deal with vertical movement
            	if (aY - mMoveFrameY > 0f)
            	{
            		// Moving down, the lowest corner must stay strictly above the region's bottom.
            		limit = Math.max(mLeftBottom.y, mRightBottom.y);
            		if (aY - mMoveFrameY + limit < mValidRegion.bottom) {
            			mLeftTop.y = mLeftTop.y + (aY - mMoveFrameY);
    	        		mLeftBottom.y = mLeftBottom.y + (aY - mMoveFrameY);
    	        		mRightTop.y = mRightTop.y + (aY - mMoveFrameY);
    	        		mRightBottom.y = mRightBottom.y + (aY - mMoveFrameY);
    	        		mLeftTopAndRightTop.y = mLeftTopAndRightTop.y + (aY - mMoveFrameY);
    	        		mLeftTopAndLeftBottom.y = mLeftTopAndLeftBottom.y + (aY - mMoveFrameY);
    	        		mLeftBottomAndRightBottom.y = mLeftBottomAndRightBottom.y + (aY - mMoveFrameY);
    	        		mRightTopAndRightBottom.y = mRightTopAndRightBottom.y + (aY -  mMoveFrameY);
    	        		
    	        		mMoveFrameY = aY;
                	}
            	}
            	else
            	{
            		// Moving up, the highest corner must stay strictly below the region's top.
            		limit = Math.min(mLeftTop.y, mRightTop.y);
            		if (limit - (mMoveFrameY - aY) > mValidRegion.top) {
	            		mLeftTop.y = mLeftTop.y - (mMoveFrameY - aY);
		        		mLeftBottom.y = mLeftBottom.y - (mMoveFrameY - aY);
		        		mRightTop.y = mRightTop.y - (mMoveFrameY - aY);
		        		mRightBottom.y = mRightBottom.y - (mMoveFrameY - aY);
		        		mLeftTopAndRightTop.y = mLeftTopAndRightTop.y - (mMoveFrameY - aY);
		        		mLeftTopAndLeftBottom.y = mLeftTopAndLeftBottom.y - (mMoveFrameY - aY);
		        		mLeftBottomAndRightBottom.y = mLeftBottomAndRightBottom.y - (mMoveFrameY - aY);
		        		mRightTopAndRightBottom.y = mRightTopAndRightBottom.y - (mMoveFrameY -  aY);
		        		
		        		mMoveFrameY = aY;
                	}
            	}

            	// No magnifier is shown for frame moves; only the outline is redrawn.
            	invalidate();
            	break;
            }
            default:
            	break;
        }
        
        // Set after every case, including None and refused moves.
        mIsMoveCorner = true;
    }

    /**
     * Copies the values, so later changes to the caller's RectF do not reach this view.
     */
    public void setValidRegion(RectF validRegion) {
    	mValidRegion.set(validRegion);
    }
    
    // Formula: X = X1 + (X2 - X1) * (Y - Y1) / (Y2 - Y1)
    // Given specific X1, Y1, X2, Y2 to calculate the corresponding X value based on given Y value
    public float getCorrespondX(float aX1, float aY1, float aX2, float aY2, float aMoveY) {
    	// Returns the x of the line through (aX1, aY1) and (aX2, aY2) at height aMoveY.
    	float getX;
    	
    	// A vertical line has the same x at every height.
    	if (aX1 == aX2) {
    		getX = aX1;
    	}
    	else if (aY1 == aY2) {
    		getX = (aMoveY - aY1) * (aX2 - aX1) + aX1;
    	}
    	else {
    		// General case by linear interpolation. Example: points (0, 0) and (10, 100) at y 50
    		// give 0 + 10 * 50 / 100 = 5.
    		getX = aX1 + (aX2 - aX1) * (aMoveY - aY1) / (aY2 - aY1);
    	}
    	
    	return getX;
    }
    
    // Formula: Y = Y1 + (Y2 - Y1) * (X - X1) / (X2 - X1)
    // Given specific X1, Y1, X2, Y2 to calculate the corresponding Y value based on given X value
    public float getCorrespondY(float x1, float y1, float x2, float y2, float moveX) {
    	// Returns the y of the line through (x1, y1) and (x2, y2) at position moveX.
    	float getY;
    	
    	if (x1 == x2) {
    		getY = (moveX - x1) / (x2 - x1) + y1;
    	}
    	else if (y1 == y2) {
    		getY = (moveX - x1) * (y2 - y1) + y1;
    	}
    	else {
    		// General case: slope times distance from x1, plus y1. Example: points (0, 100) and
    		// (200, 120) at x 100 give 100 * (20 / 200) + 100 = 110.
    		getY = (moveX - x1) * ((y2 - y1) / (x2 - x1)) + y1;
    	}
    	
    	return getY;
    }
    
    /**
     * Shows the magnifier for a view point: the first call creates the popup and places it on
     * screen, and later calls only redraw its image and refresh it, so the position chosen at
     * creation stays.
     */
    private void showMagnifier(int aX, int aY) {
    	// Converts the view point to source-bitmap coordinates. Example: aX 300, mOffsetX 50,
    	// PhotoView.mScale 2.5 give (300 - 50) / 2.5 = 100.
    	int offsetX = (int) ((aX - mOffsetX) / PhotoView.mScale);
    	int offsetY = (int) ((aY - mOffsetY) / PhotoView.mScale);    	
    	
    	// The static popup is shared, so only the first call across all instances takes this
    	// branch.
    	if (mMagnifierPopupWindow == null) {
    		// The button shows the clipped image, and the frame drawable sets the popup size.
    		mMagnifier = new ImageButton(getContext());
    		Drawable getBackground = getResources().getDrawable(R.drawable.magnifier);
    		
    		if (mMagnifier != null) {
    			mMagnifier.setBackgroundDrawable(getBackground);
        		// The image is rendered before the popup is built so it appears with content.
        		drawMagnifierPart(offsetX * 1, offsetY * 1);
        		
        		// The popup is sized to the frame drawable's intrinsic width and height.
        		mMagnifierPopupWindow = new PopupWindow(
        				mMagnifier,
        				getBackground.getIntrinsicWidth(),
        				getBackground.getIntrinsicHeight());
        		// Added to the vertical offset so the popup clears the action bar.
        		int actionbarHight = PPUtility.getActionBarHeight(mContext);

        		if (mMagnifierPopupWindow != null) {
        			// Portrait: the popup is centred horizontally; gravity places it at the bottom
        			// when a top handle is grabbed and at the top for a bottom handle or the left
        			// midpoint.
        			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
        				// Centring x; the vertical offset is half the drawable's width.
        				int getStartX = (this.getWidth() - getBackground.getIntrinsicWidth()) / 2;
        				int getStartY = getBackground.getIntrinsicWidth() / 2;
        				
        				// Top corners and the top midpoint put the magnifier at the screen bottom,
        				// away from the finger.
        				if (mHitDirect == Direct.LeftTop ||
        					mHitDirect == Direct.RightTop ||
        					mHitDirect == Direct.LRTMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.BOTTOM | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        				else if (mHitDirect == Direct.LeftBottom ||
        						mHitDirect == Direct.RightBottom ||
        						mHitDirect == Direct.LLLMiddle) {
        					// Bottom corners and the left midpoint put it at the top.
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.TOP | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        				else if (mHitDirect == Direct.RRRMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.BOTTOM | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        				else if (mHitDirect == Direct.LRBMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.TOP | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        			}
        			else {
        				// Landscape: the popup sits at the left edge, with a vertical offset from
        				// the view height minus the drawable width, halved.
        				int getStartX = 0;
        				// Same gravity choices as portrait; only the offsets differ.
        				int getStartY = (this.getHeight() - getBackground.getIntrinsicWidth()) / 2;
        				
        				if (mHitDirect == Direct.LeftTop ||
        					mHitDirect == Direct.RightTop ||
        					mHitDirect == Direct.LRTMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.BOTTOM | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        				else if (mHitDirect == Direct.LeftBottom ||
        						mHitDirect == Direct.RightBottom ||
        						mHitDirect == Direct.LLLMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.TOP | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        				else if (mHitDirect == Direct.RRRMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.BOTTOM | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        				else if (mHitDirect == Direct.LRBMiddle) {
        					mMagnifierPopupWindow.showAtLocation(
		        				this.getRootView(),
		        				Gravity.TOP | Gravity.LEFT,
		        				getStartX,
		        				getStartY + actionbarHight);
        				}
        			}
        		}
    		}
    	}
    	else {
    		// Later calls redraw the crop at the new point; the popup keeps its first position.
    		drawMagnifierPart(offsetX * 1, offsetY * 1);
    		// Setting the same content view again and calling update makes the popup show the new
    		// bitmap.
    		mMagnifierPopupWindow.setContentView(mMagnifier);
    		mMagnifierPopupWindow.update();
    	}
    }

	/**
	 * Recycles this view's magnifier bitmap and the shared PhotoView.mMagnifierBitmap and clears
	 * both references, so later magnifier drawing needs a new source bitmap.
	 */
	public void ReleaseBitmap() {
        if (mTargetBitmap != null) {
        	mTargetBitmap.recycle();
        	mTargetBitmap = null;
        }
        // The source bitmap is static and shared, so releasing it here affects every user of
        // PhotoView.mMagnifierBitmap.
        if (PhotoView.mMagnifierBitmap != null) {
        	PhotoView.mMagnifierBitmap.recycle();
        	PhotoView.mMagnifierBitmap = null;
        }
	}
	
    /**
     * Copies a 2 * mRADIUS square of the source bitmap centred on (aX, aY) into a new bitmap of
     * the same size, clipped to a circle, draws a red crosshair at the centre and sets the result
     * on the magnifier button.
     */
    private void drawMagnifierPart(int aX, int aY) {
    	// Source and target squares have the same size, so the image is copied at 1:1 with no
    	// scaling.
    	int getTargetWidth = mRADIUS * 2;
    	int getTargetHeight = mRADIUS * 2;
    	// A new ARGB_8888 bitmap is created on every call, replacing the reference to the previous
    	// one.
    	mTargetBitmap = Bitmap.createBitmap(getTargetWidth, getTargetHeight, Bitmap.Config.ARGB_8888);
    	if (mTargetBitmap != null) {
    		Canvas ptrCanvas = new Canvas(mTargetBitmap);
    		Path path = new Path();
    		path.addCircle(getTargetWidth / 2, getTargetHeight / 2, mRADIUS, Path.Direction.CCW);
    		
    		// Source rectangle centred on the touch point; near the image edge part of it lies
    		// outside the bitmap.
    		int getLeft = aX - mRADIUS;
    		int getTop = aY - mRADIUS;
    		int getRight = aX + mRADIUS;
    		int getBottom = aY + mRADIUS;
    		
    		// The circular clip limits the copied pixels to the round lens area.
    		ptrCanvas.clipPath(path);
    		// Copies the source square into the whole target; the null paint draws with defaults.
    		ptrCanvas.drawBitmap(PhotoView.mMagnifierBitmap,
    				new Rect(getLeft, getTop, getRight, getBottom),
    				new Rect(0, 0, getTargetWidth, getTargetHeight),
    				null);
    		
    		// Crosshair paint: red, 2 pixels wide.
    		Paint getPaint = new Paint();
    		getPaint.setColor(Color.RED);
    		getPaint.setStrokeWidth(2f);
    		
    		// horizontal line
    		int getSartX =  mRADIUS - 10;
    		// Horizontal bar of the crosshair, 10 pixels each side of the centre at (mRADIUS,
    		// mRADIUS).
    		int getStopX =  mRADIUS + 10;
    		int getSartY =  mRADIUS;
    		int getStopY =  mRADIUS;
    		ptrCanvas.drawLine(getSartX, getSartY, getStopX, getStopY, getPaint);

        	// vertical line
    		getSartX =  mRADIUS;
    		getStopX =  mRADIUS;
    		getSartY =  mRADIUS - 10;
    		getStopY =  mRADIUS + 10;
    		// Vertical bar over the same 20 pixel span, completing the crosshair.
    		ptrCanvas.drawLine(getSartX, getSartY, getStopX, getStopY, getPaint);
    		
    		// The button exists only after showMagnifier first creates it; the image goes in the
    		// foreground and the frame drawable stays as the background.
    		if (mMagnifier != null) {
    			mMagnifier.setImageBitmap(mTargetBitmap);
    			mMagnifier.setBackgroundResource(R.drawable.magnifier);
    		}
    	}
    }
}
