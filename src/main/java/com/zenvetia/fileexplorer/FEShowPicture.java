/*
 * Activity that shows, without a title bar, the image file named by the "filePath" intent extra,
 * using the FEImagePreview view for pan and zoom. Each resume finds the preview, installs a touch
 * listener that tracks drag distance, and starts a background thread. That thread decodes a
 * downsampled RGB_565 bitmap sized to the display and posts a message back. The Handler, running
 * on the main thread, gives the decoded bitmap to the preview and clears the loading flag.
 * mCardBitmap is shared between the loader thread, the handler, the back key and onDestroy, and
 * mIsLoading stops a second decode while one is running.
 */
package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class FEShowPicture extends Activity {

    /**
     * Sees every touch before normal view dispatch; its listener is the inner MyGestureDetector.
     */
    private GestureDetector mDetector = new GestureDetector(new MyGestureDetector());
    private FEImagePreview mFEImagePreview = null;
    /**
     * Written by the loader thread and read on the main thread. The preview is handed this same
     * object, so recycling it here also affects what the preview holds.
     */
    private Bitmap mCardBitmap = null;
    /**
     * True while a decode thread runs, so a resume during loading starts no second thread. Only
     * the handler clears it.
     */
    private boolean mIsLoading = false;
    /**
     * Cleared once a touch moves 50 px or more from its down point, and set again on each new
     * down.
     */
    private boolean mIsShowActionBar = true;
    private int mStartX = 0;
    private int mStartY = 0;
    private String mFilePath;
    private Handler mHandler;  
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, the event is turned into ACTION_CANCEL
        // before normal dispatch, so views see the gesture end instead.
        if (mDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onCreate(Bundle aIcicle) {
        super.onCreate(aIcicle);       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_picture_layout);
        // Requires an Intent carrying extras; without any, getExtras() returns null and this line
        // throws.
        mFilePath = this.getIntent().getExtras().getString("filePath");
        initHandler();
    }
    
    public void initHandler() {
        // A Handler built with no looper binds to the calling thread. Here that is the main thread
        // via onCreate, so handleMessage may touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message aMessage) {
                if (aMessage.what == R.id.udm_loadbusinesscard_finish) {
                    // If decoding failed the bitmap is null, and the preview keeps whatever it
                    // showed before.
                    if ((mCardBitmap != null) && (mFEImagePreview != null)) {
                        // The scale factor is reset before the new image is set.
                        mFEImagePreview.resetScale();
                        mFEImagePreview.setCardImage(mCardBitmap);
                    } 
                    mIsLoading = false;
                    // Runs whether or not a bitmap arrived, so a failed load still re-enables the
                    // preview.
                    setEnableComponent(true);
                } 
            }
        };
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The preview is looked up before loading starts, so mFEImagePreview is assigned by the
        // time the finish message arrives.
        setComponentControl();
        loadBusinessCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity's reference is recycled first; preview.clear then recycles the preview's
        // own references.
        if (mCardBitmap != null) {
            mCardBitmap.recycle();
            mCardBitmap = null;
        }
        if (mFEImagePreview != null) {
            mFEImagePreview.clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
         // The bitmap is recycled before default back handling runs.
         if (keyCode == KeyEvent.KEYCODE_BACK){ 
             if (mCardBitmap != null) {
                 mCardBitmap.recycle();
                 mCardBitmap = null;
             } 
         } else if (keyCode == KeyEvent.KEYCODE_SEARCH){
             // Returning true consumes the search key so it goes no further.
             return true;
         }       
        return super.onKeyDown(keyCode, event);
    }
    
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * MIN_DISTANCE is in pixels along x between the fling's first and last events;
         * MIN_VELOCITY is compared with the fling velocity in pixels per second.
         */
        private static final int MIN_DISTANCE = 100;
        private static final int MIN_VELOCITY = 1000;
        
        @Override
        public boolean onFling(MotionEvent  aMotionEvent1, 
                               MotionEvent  aMotionEvent2, 
                               float        aVelocityX, 
                               float        aVelocityY) {
            boolean isReturn = false; 
            // While the preview is at 2x the fling goes straight to default handling.
            if (mFEImagePreview.isScale()) {
                isReturn = super.onFling(aMotionEvent1, aMotionEvent2, aVelocityX, aVelocityY);
            } else {
                if (Math.abs(aVelocityX) > MIN_VELOCITY) {
                    if ((aMotionEvent1.getX() - aMotionEvent2.getX() > MIN_DISTANCE)) {
                        // Swipe to the left is not handled.
                    } else if (aMotionEvent2.getX() - aMotionEvent1.getX() > MIN_DISTANCE) {  
                        // Swipe to the right is not handled.
                    } 
                }
                // The method returns the default listener's result whichever branch ran above.
                isReturn = super.onFling(aMotionEvent1, aMotionEvent2, aVelocityX, aVelocityY);
            }
            return isReturn; 
       } 
    }
    
    private void loadBusinessCard() {
        // A decode already in progress makes this call do nothing.
        if (!mIsLoading) {
            mIsLoading = true;
            new Thread(new Runnable() {
                @Override
                public void run()
                {                    
                    // Release the previous bitmap
                    if (mCardBitmap != null) {
                        // The preview may still hold this same object. Its onDraw skips a recycled
                        // bitmap until the handler hands over the new one.
                        mCardBitmap.recycle();
                        mCardBitmap = null;
                    }
                    try {    

                        // Load new image from file
                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay(); 
                        // The display height is passed as aScreenWidth and the width as
                        // aScreenHeight. getScale compares the long side with the long side and
                        // the short side with the short side, so the order makes no difference.
                        mCardBitmap = loadBitmapFromFile(mFilePath, display.getHeight(), display.getWidth());                                              
                        
                    } catch (Exception e) {
                        // A failure is only printed; mCardBitmap stays null.
                        e.printStackTrace();
                    }
                    
                    // Post message to UI thread for view image
                    Message loadBusinesCardMsg = 
                        mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish);
                    // The message is sent even after a failure, so the loading flag is always
                    // cleared.
                    loadBusinesCardMsg.sendToTarget();
                }
            }).start();
        }
    }
    
    private void setEnableComponent(boolean aIsEnable) {
        // The view is looked up again on each call rather than relying on the stored field.
        mFEImagePreview  = (FEImagePreview)findViewById(R.id.image_preview_layout);
        if (mFEImagePreview != null) {
            mFEImagePreview.setEnabled(aIsEnable);
        }
    }
    
    private void setComponentControl() {
        mFEImagePreview  = (FEImagePreview)findViewById(R.id.image_preview_layout);
        if (mFEImagePreview != null) {
            mFEImagePreview.requestFocus();
            mFEImagePreview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch (View    aView, 
                                        MotionEvent aEvent) {
                    // Compares the raw action, so multi-touch actions, which carry a pointer
                    // index, match none of these branches.
                    if (aEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (mIsShowActionBar) {
                            int moveX = (int)aEvent.getX();
                            int moveY = (int)aEvent.getY();
                            int moveDistanceX = Math.abs(moveX - mStartX);
                            int moveDistanceY = Math.abs(moveY - mStartY);
                            // Uses the larger axis distance. Example: a down at (100,100) and a
                            // finger at (130,160) give max(30,60) = 60, which passes the 50 px
                            // limit.
                            int moveDistance = Math.max(moveDistanceX, moveDistanceY);
                            if (moveDistance >= 50) { 
                                mIsShowActionBar = false;                            
                            }                                                
                        }                                
                    } else if (aEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        int moveX = (int)aEvent.getX();
                        int moveY = (int)aEvent.getY();
                        int moveDistanceX = Math.abs(moveX - mStartX);
                        int moveDistanceY = Math.abs(moveY - mStartY);
                        int moveDistance = Math.max(moveDistanceX, moveDistanceY);
                        if (moveDistance >= 50) { 
                            mIsShowActionBar = false;                            
                        }                           
                    } else if (aEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mIsShowActionBar = true;
                        mStartX = (int)aEvent.getX();
                        mStartY = (int)aEvent.getY();
                    }
                    // Returning false lets the preview's own onTouchEvent still handle pan and
                    // zoom.
                    return false;
                }
            });   
        }
    }    
    
    private Bitmap loadBitmapFromFile(String aFilePath,
                                      int    aScreenWidth,
                                      int    aScreenHeight) throws Exception
    {
        Bitmap bm = null;
        BitmapFactory.Options opts = null;
        File file = new File(aFilePath);

        // A missing file returns null without any decoding.
        if ((file != null) && (file.exists())) {
            // --- Get image original size as bitmap ---
            opts = new BitmapFactory.Options();
            // Reads only the image size into opts.outWidth and opts.outHeight, without allocating
            // pixels.
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(aFilePath, opts);
            int value = getScale(opts, aScreenWidth, aScreenHeight);
            // The sample size becomes a power of two derived from the ratio, which cuts each side
            // by that factor.
            opts.inSampleSize = get2Square(value);

            // --- Decode the image with the computed sample size
            opts.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel and has no alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            bm = BitmapFactory.decodeFile(aFilePath, opts);
        }

        return bm;
    }

    private int getScale(BitmapFactory.Options    aOptions,
                         int        aScreenWidth,
                         int        aScreenHeight)
    {
        int imgWidth = aOptions.outWidth;// image width
        int imgHeight = aOptions.outHeight;// image height
        float scaleWidth = 0;
        float scaleHeight = 0;
        // Example: a 4000x3000 image on a 1920x1080 screen gives 4000/1920 = 2.08 for the long
        // sides and 3000/1080 = 2.78 for the short sides.
        scaleWidth = (float) Math.max(imgWidth, imgHeight) / Math.max(aScreenWidth, aScreenHeight);
        scaleHeight = (float) Math.min(imgWidth, imgHeight) / Math.min(aScreenWidth, aScreenHeight);
        float scale = Math.max(scaleWidth, scaleHeight);
        // The larger ratio is rounded up, so 2.78 becomes 3.
        int value = (int) Math.ceil(scale);

        return value;
    }
    
    private int get2Square(int value)
    {
        int result=1; // 2^0=1

        // A negative value gives 1.
        if(value < 0)
            return result;

        int exponent = 1;
        // Doubles until the power reaches or passes value.
        for(result = (int)Math.pow(2, exponent); result < value; result = (int)Math.pow(2, exponent))
                exponent++;

        // Steps back one power, so the result is the largest power of two strictly below value, or
        // 1 when value is 2 or less. Examples: 3 gives 2, 4 gives 2, 8 gives 4.
        result = (int)Math.pow(2, exponent - 1);

        return result;
    }
}
