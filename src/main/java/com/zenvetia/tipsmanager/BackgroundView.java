/*
 * Draws the cut-outs of a guide overlay. Each onDraw pass first calls the optional before-draw
 * listener, then re-reads the screen, status bar and navigation bar heights and picks a vertical
 * offset between the targets' coordinates and this view. Then, for the first and the second target
 * when set, it clears a circle, rounded rectangle or rectangle with a CLEAR paint; both targets
 * share one draw type and corner size. In circle mode it also scales the highlight drawable to the
 * circle's size and draws it centred there through a paint tinted by the showcase color.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.utils.Utility;

public class BackgroundView extends View {

    /**
     * Scratch values of the circle branch of onDraw, rewritten for each target on each pass, so
     * after a pass they hold the last circle target's figures.
     */
    int two_radius;
    int sourceWidth;
    int sourceHeight;
    float scale_rate;
    float targetWidth;
    float targetHeight;
    /**
     * These three heights are refreshed at the start of each onDraw and decide mOffset.
     */
    int mViewHeight;
    int mStatusBarHeight;
    int mNavigationBarHeight;

    public BackgroundView(Context context) {
        super(context);
        mContext = context;

        // Highlight drawable for the cling
        highlightDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cling_bleached);

        // The filter is built from the color held at construction; setShowcaseColor
        // rebuilds it.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY);
        showcasePaint.setColorFilter(cf);

        display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        mScreenHeight = screenSize.y;
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        mNavigationBarHeight = Utility.getNavigationBarHeight((Activity) mContext);
        mStatusBarHeight = Utility.getStatusBarHeight((Activity) mContext);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Highlight drawable for the cling
        highlightDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.cling_bleached);

        // Field initializers have already run, so showcaseColor still holds its default color at
        // this point.
        PorterDuffColorFilter cf = new PorterDuffColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY);
        showcasePaint.setColorFilter(cf);

        display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        mScreenHeight = screenSize.y;
        mNavigationBarHeight = Utility.getNavigationBarHeight((Activity) mContext);
        mStatusBarHeight = Utility.getStatusBarHeight((Activity) mContext);

    }

    private Context mContext;
    Display display;
    Point screenSize;
    int mScreenHeight;

    /**
     * Called with the context at the very start of every onDraw, so anything it changes in targets
     * or settings takes effect in that same pass.
     */
    BeforeOnDrawInterface beforeOnDrawHandler;
    public void setOnBeforeDrawListener(BeforeOnDrawInterface listener){
        beforeOnDrawHandler = listener;
    }
    private int mWidth;
    private int mHeight;
    private Target target = null;
    private Target secondTarget = null;                 //第二個Target的物件
    private FocusRegionType drawType = FocusRegionType.CIRCLE;
    /**
     * Corner radius in pixels, used for both x and y of ROUND_RECT shapes of both targets.
     */
    private int roundSize = 14;
    private RectF rectF = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CLEAR sets every covered pixel to transparent, so each shape drawn with this paint becomes a
     * hole in the canvas.
     */
    private Xfermode paintMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private BitmapDrawable highlightDrawable;
    private float radius;
    private Bitmap scaledBitmap;
    private Bitmap secondScaledBitmap;
    /**
     * The MULTIPLY filter built from this color multiplies the highlight bitmap's pixels by it,
     * tinting the bitmap.
     */
    private int showcaseColor = Color.parseColor("#33B5E5");
    private Paint showcasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int showcaseLeft;
    private int showcaseTop;

    public void setRoundSize(int roundSize) {
        this.roundSize = roundSize;
    }

    public int getRoundSize() {
        return roundSize;
    }

    public void setShowcaseColor(int showcaseColor) {
        this.showcaseColor = showcaseColor;
        // The paint keeps its old filter until it is replaced here; the new tint shows from the
        // next draw.
        showcasePaint.setColorFilter(new PorterDuffColorFilter(showcaseColor, PorterDuff.Mode.MULTIPLY));
    }

    public int getShowcaseColor() {
        return showcaseColor;
    }

    public void setTarget(Target target){
        this.target = target;
    }

    public void setSecondTarget(Target target) {                    //第二個Target的setter
        this.secondTarget = target;
    }

    public FocusRegionType getDrawType(){
        return this.drawType;
    }

    public void setDrawType(FocusRegionType drawType){
        this.drawType = drawType;
    }

    public Target getTarget(){
        return this.target;
    }

    int mOffset;
    Rect tempRect;
    @Override
    protected void onDraw(Canvas canvas) {
        if(beforeOnDrawHandler != null)
            beforeOnDrawHandler.OnBeforeDraw(mContext);

        // Re-read on every pass, so the offset follows changes of display size or bar heights
        // since construction.
        display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(screenSize);
        mScreenHeight = screenSize.y;
        mNavigationBarHeight = Utility.getNavigationBarHeight((Activity) mContext);
        mStatusBarHeight = Utility.getStatusBarHeight((Activity) mContext);

        mViewHeight = canvas.getHeight();
        // Example: screen height 1920 and status bar 72 with a view height of 1848 match the third
        // case, so mOffset is 72 and a target at y 500 is drawn at y 428; a view height of 1700
        // falls to the fourth case, giving an offset of 220.
        if (mViewHeight == mScreenHeight+mNavigationBarHeight)
            mOffset = 0;
        else if (mViewHeight == mScreenHeight)
            mOffset = 0;
        else if (mViewHeight == mScreenHeight - mStatusBarHeight)
            mOffset = mStatusBarHeight;
        else if (mViewHeight < mScreenHeight)
            mOffset = mScreenHeight - mViewHeight;
        else
            mOffset = 0;

        //第一個Target的繪圖計算
        if (target != null) {
            // Refreshed before its point or rect is read, so the shape uses the values current for
            // this pass.
            target.refreshTarget();
            if (drawType == FocusRegionType.CIRCLE) {
                //==================繪圓方法====================
                //計算要畫的圓的半徑
                radius = Utility.caculateRadius(target);

                //取得showcase圖片參數
                sourceWidth = highlightDrawable.getIntrinsicWidth();
                sourceHeight = highlightDrawable.getIntrinsicHeight();
                // two_radius is the source width in pixels mapped onto the circle's diameter.
                // Example: a source width of 800 gives 372; a radius of 93 gives scale_rate
                // 186/372 = 0.5, so the bitmap is scaled to 400 wide and half its source height.
                two_radius = (int)(sourceWidth*372/800f); //之後若有需要在bmp長寬比移位可以修改這邊
                //推算要設定的長寬(camera畫素可為分數)
                scale_rate = radius*2/(float)two_radius;
                targetWidth = sourceWidth*scale_rate;
                targetHeight = sourceHeight*scale_rate;

                // The previous pass's bitmap is recycled before a new one is made, so this target
                // holds one scaled bitmap between passes.
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                    scaledBitmap = null;
                }
                //產生放大後的showcase
                scaledBitmap = Bitmap.createScaledBitmap(highlightDrawable.getBitmap(), (int)targetWidth, (int)targetHeight,
                    false);
                paint.setXfermode(paintMode);

                // 繪製要留空的圓
                canvas.drawCircle(target.getPoint().x, target.getPoint().y-mOffset, radius, paint);

                // 計算圖片（showcase）的位置
                showcaseLeft = target.getPoint().x - scaledBitmap.getWidth()/2;
                showcaseTop = target.getPoint().y - scaledBitmap.getHeight()/2-mOffset;
                // showcase 畫出來
                canvas.drawBitmap(scaledBitmap, showcaseLeft, showcaseTop, showcasePaint);
                //==================繪圓方法====================
            } else if (drawType == FocusRegionType.ROUND_RECT) {
                // The target's rect is shifted up by mOffset on both its top and bottom edges;
                // left and right are unchanged.
                tempRect = target.getRect();
                // 繪製 ROUND_RECT
                rectF.set(tempRect.left, tempRect.top-mOffset, tempRect.right, tempRect.bottom-mOffset);
                paint.setXfermode(paintMode);
                canvas.drawRoundRect(rectF, roundSize, roundSize, paint);
            } else {
                tempRect = target.getRect();
                // 繪製 RECT
                rectF.set(tempRect.left, tempRect.top-mOffset, tempRect.right, tempRect.bottom-mOffset);
                paint.setXfermode(paintMode);
                canvas.drawRect(rectF, paint);
            }
        }

        //第二個Target的繪圖計算
        if (secondTarget != null) {
            secondTarget.refreshTarget();
            // The second target uses the same drawType and roundSize as the first; it has no
            // settings of its own.
            if (drawType == FocusRegionType.CIRCLE) {
                //==================繪圓方法====================
                //計算要畫的圓的半徑
                radius = Utility.caculateRadius(secondTarget);

                //取得showcase圖片參數
                sourceWidth = highlightDrawable.getIntrinsicWidth();
                sourceHeight = highlightDrawable.getIntrinsicHeight();
                two_radius = (int)(sourceWidth*372/800f); //之後若有需要在bmp長寬比移位可以修改這邊
                //推算要設定的長寬(camera畫素可為分數)
                scale_rate = radius*2/(float)two_radius;
                targetWidth = sourceWidth*scale_rate;
                targetHeight = sourceHeight*scale_rate;

                // The second target keeps its own bitmap; only its previous one is recycled.
                if (secondScaledBitmap != null) {
                    secondScaledBitmap.recycle();
                    secondScaledBitmap = null;
                }
                //產生放大後的showcase
                secondScaledBitmap = Bitmap.createScaledBitmap(highlightDrawable.getBitmap(), (int)targetWidth, (int)targetHeight,
                        false);
                paint.setXfermode(paintMode);

                // 繪製要留空的圓
                canvas.drawCircle(secondTarget.getPoint().x, secondTarget.getPoint().y-mOffset, radius, paint);

                // 計算圖片（showcase）的位置
                showcaseLeft = secondTarget.getPoint().x - secondScaledBitmap.getWidth()/2;
                showcaseTop = secondTarget.getPoint().y - secondScaledBitmap.getHeight()/2-mOffset;
                // showcase 畫出來
                canvas.drawBitmap(secondScaledBitmap, showcaseLeft, showcaseTop, showcasePaint);
                //==================繪圓方法====================
            } else if (drawType == FocusRegionType.ROUND_RECT) {
                tempRect = secondTarget.getRect();
                // 繪製 ROUND_RECT
                rectF.set(tempRect.left, tempRect.top-mOffset, tempRect.right, tempRect.bottom-mOffset);
                paint.setXfermode(paintMode);
                canvas.drawRoundRect(rectF, roundSize, roundSize, paint);
            } else {
                tempRect = secondTarget.getRect();
                // 繪製 RECT
                rectF.set(tempRect.left, tempRect.top-mOffset, tempRect.right, tempRect.bottom-mOffset);
                paint.setXfermode(paintMode);
                canvas.drawRect(rectF, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are taken as given whatever the spec mode, so the view always measures to
        // exactly what its parent offers.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
    }
}
