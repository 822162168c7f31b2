package com.zenvetia.camera;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera capture screen. It owns the android.hardware.Camera device, picks picture and preview
 * sizes, and turns preview touches into focus and metering areas. mSurfaceView is static, so the
 * last instance to set it is the one every caller sees.
 */
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener
{
	public static SurfaceView mSurfaceView;
	
	private ComboPreferences mPreferences;
	
	private int[] mTouch;
	private int mCheckTouchAres;
	private final ErrorCallback mErrorCallback;
	private final Handler mHandler;
	private boolean mPreviewing;
	private int mCameraID;
	private android.hardware.Camera mCameraDevice;
	private String mFocusMode;
	/**
	 * Bit set of parameter groups still waiting to be applied. Only bit 4 (preference-based
	 * parameters) is acted on.
	 */
	private int mUpdateSet;
	private boolean mHasFlash;
	private boolean mPausing;
	private SurfaceHolder mSurfaceHolder;
	private int mStatus;
	private String mSceneMode;

    private byte mDefaultLanguage;
    public static boolean mIsQRcode = false;

    private android.hardware.Camera.Size mPreviewSize;

    private Parameters mParameters;

    /**
     * Static, so the chosen card side outlives the activity instance. Value 2 makes
     * saveHasTokenPic reload the language.
     */
    private static int mCardSide = 1;

    /**
     * Starts the camera preview on the current surface holder.
     */
    private void startPreview() throws CameraHardwareException {
		
		Log.i("20161108_Trace", "startPreview mPausing=" + mPausing);
		
		Log.i("20161108_Trace", "startPreview isFinishing()=" + isFinishing());
		
        // While finishing, return before touching the device or any preview state.
        if (isFinishing() == true) {
            return;
        }
		
        Log.i("20161108_Trace", "startPreview mPreviewing=" + mPreviewing);
        if (mPreviewing == true) {
            stopPreview();
        }

        // The display surface and orientation must be set before startPreview, and parameters
        // applied before it too. The driver uses whatever is set at that moment.
        setPreviewDisplay(mSurfaceHolder);
        Util.setCameraDisplayOrientation(this, mCameraID, mCameraDevice);

        // -1: update every parameter group
        setCameraParameters(-1);

        mCameraDevice.setErrorCallback(mErrorCallback);

        try {
            mCameraDevice.startPreview();
        } catch (Throwable ex) {
            // On failure the device is released and a RuntimeException is thrown, not
            // CameraHardwareException. mPreviewing and mStatus stay unchanged.
            closeCamera();
			Log.i("20161108_Trace", "startPreview Throwable=" + ex.getMessage());
            throw new RuntimeException("startPreview failed", ex);
        }
        mPreviewing = true;
        mStatus = 1;
    }

    private void stopPreview() {
        Log.i("20161108_Trace", "stopPreview mPreviewing=" + mPreviewing);
        if (mCameraDevice != null && mPreviewing == true) {
            mCameraDevice.stopPreview();
            // Autofocus is cancelled only while previewing. The flag and focus state are reset in
            // every case.
            mCameraDevice.cancelAutoFocus();
        }
        mPreviewing = false;
        clearFocusState();
    }   

    /**
     * Returns 1600x1200 at once if listed. Otherwise it returns the first 16:9 size above 1267200
     * pixels whose count is nearest 1920000. Returns null for a null list or when nothing
     * qualifies, and then the caller keeps the current picture size.
     */
    private Size getOptimalPictureSize(List<Size> aSupportedPictureSizes) {
    	
		Log.d("CardScan", "getOptimalPictureSize");
		
        if (aSupportedPictureSizes == null)
        {
        	return null;
        }
        
		Size getOptimalSize = null;
		int getIndex = -1;
		int i = 0;
		Long minDiff2 = Long.MAX_VALUE;
		Log.d("CardScan", "aSupportedPictureSizes.size() = " + aSupportedPictureSizes.size() );
        for (Size ptrSize: aSupportedPictureSizes)
        {
        	Log.d("CardScan", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
			
			//if 1600x1200 can support, the other size won't need to process 
			if(ptrSize.width == 1600 && ptrSize.height == 1200) {
				getOptimalSize = ptrSize;
				break;
			}
			
			//otherwise choose the 16:9 size whose pixel count is nearest to 1600*1200
			Long getPixels = (long)(ptrSize.width*ptrSize.height);
			float aRate = 1.7777778F;
			float aPicRate = (float)ptrSize.width/ptrSize.height;
			// Exact float equality, so only sizes whose ratio rounds to this same float pass. For
			// example, 1920x1080 scores |2073600 - 1920000| = 153600.
			if(getPixels > 1267200L && aPicRate == aRate) {
				Long getDiff = Math.abs(getPixels - 1920000L);
				Log.d("CardScan", "getDiff = " + getDiff) ;
				// Strict < keeps the earliest of equally close sizes.
				if(getDiff < minDiff2) {
					minDiff2 = Math.abs(getPixels - 1920000L);
					getIndex = i;
					Log.d("CardScan", "minDiff = " + minDiff2) ;
					Log.d("CardScan", "getIndex = " + getIndex) ;
				}
			}
			
            i++;
        }
		
		if((getOptimalSize == null) && (getIndex >= 0)) 
			getOptimalSize = aSupportedPictureSizes.get(getIndex);
		
		if (getOptimalSize == null)              
		{
			Log.d("CardScan", "getOptimalSize = " + getOptimalSize);
			return getOptimalSize;
		}
		else
		{
			Log.d("CardScan","getOptimalSize: ["+getOptimalSize.width+"] ["+getOptimalSize.height+"]");
			return getOptimalSize;
		}
    }

	/**
	 * First pass: ratio within 0.05 of aTargetRatio, height at least 400, and height nearest the
	 * shorter display side. If none matches, a second pass drops both filters and only matches
	 * height.
	 */
	private Size getOptimalPreviewSize(List<Size> aSizes, double aTargetRatio)
	{
		Log.d("CardScan", "getOptimalPreviewSize");
		Log.d("CardScan", "aTargetRatio: " + aTargetRatio);
		if (aSizes == null)
		{
			return null;
		}
		
		Size getOptimalSize = null;
		double minDiff = Double.MAX_VALUE;
		Display getDisplay = getWindowManager().getDefaultDisplay();
		int getTargetHeight = Math.min(getDisplay.getHeight(), getDisplay.getWidth());
		Log.d("CardScan", "getTargetHeight: " + getTargetHeight);
		
		// Falls back to the window service display height when the first reading is not positive.
		if (getTargetHeight <= 0)
		{
			WindowManager aWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			getTargetHeight = aWindowManager.getDefaultDisplay().getHeight();
		}
		
		for (Size ptrSize: aSizes)
		{
			Log.d("CardScan","ptrSize: ["+ptrSize.width+"] ["+ptrSize.height+"]");
			double aRatio = ((double)ptrSize.width)/ptrSize.height;
			if (Math.abs(aRatio - aTargetRatio) > 0.05)
			{
				continue;
			}
			
			if (ptrSize.height < 400)
			{
				continue;
			}
			
			if (Math.abs(ptrSize.height - getTargetHeight) < minDiff)
			{
				getOptimalSize = ptrSize;
				minDiff = Math.abs(ptrSize.height - getTargetHeight) ;
				Log.d("CardScan", "minDiff = " + minDiff);
			}
		} // for
		
		if (getOptimalSize == null)
		{
			Log.d("CardScan", "getOptimalSize = " + getOptimalSize);
			Log.i("CardScan", "No preview size match the aspect ratio");
			minDiff = Double.MAX_VALUE;
			for (Size ptrSize : aSizes)
			{
				Log.d("CardScan", "ptrSize: [" + ptrSize.width + "] [" + ptrSize.height + "]");
				if (Math.abs(ptrSize.height - getTargetHeight) < minDiff)
				{
					getOptimalSize = ptrSize;
					minDiff = Math.abs(ptrSize.height - getTargetHeight);
					Log.d("CardScan", "minDiff = " + minDiff) ;
				}
			}
		}
		else
		{
			Log.d("CardScan","getOptimalSize: ["+getOptimalSize.width+"] ["+getOptimalSize.height+"]");
			
			// minDiff carries over from the first pass. So a size near half the height replaces
			// the pick only if it is closer to half than the pick was to the full height. For
			// example, with target 1200 and 4:3 sizes 1440x1080 and 800x600, 1080 is picked first
			// (diff 120), then 600 wins (diff 0).
			if (getTargetHeight > 1000)
			{
				for (Size ptrSize: aSizes)
				{
					Log.d("CardScan","ptrSize: ["+ptrSize.width+"] ["+ptrSize.height+"]");
					double aRatio = ((double)ptrSize.width)/ptrSize.height;
					if (Math.abs(aRatio - aTargetRatio) > 0.05)
					{
						continue;
					}
					
					if ((Math.abs(ptrSize.height - getTargetHeight / 2) < minDiff) || (minDiff == 0)) // on large screens prefer a size near half the screen height
					{
						getOptimalSize = ptrSize;
						minDiff = Math.abs(ptrSize.height - getTargetHeight / 2) ;
						Log.d("CardScan", "minDiff = " + minDiff);
					}
				}
			}
		} // if getOptimalSize is not null
		
		Log.d("CardScan", "getOptimalSize = " + getOptimalSize);
		return getOptimalSize;
	} // getOptimalPreviewSize
    
    private boolean isSupported(String aValue, List<String> aSupported) {
        return aSupported == null ? false : aSupported.indexOf(aValue) >= 0;
    }
    
    private void updateCameraParametersPreference()
    {
        // Update Picture Size
        List<android.hardware.Camera.Size> getPictureSizes = mParameters.getSupportedPictureSizes();
		Log.d("CardScan", "getPictureSizes="+getPictureSizes);
		
        // Using a fixed resolution chosen as the best option, instead of choosing by user
        android.hardware.Camera.Size getPictureOptimalSize = getOptimalPictureSize(getPictureSizes);
		Log.d("CardScan", "getPictureOptimalSize="+getPictureOptimalSize);

		if (getPictureOptimalSize != null)
			mParameters.setPictureSize(getPictureOptimalSize.width, getPictureOptimalSize.height);

		android.hardware.Camera.Size getPictureSize = mParameters.getPictureSize();
		Log.d("CardScan", "getPictureSize="+getPictureSize);
		
		// Update Preview Size
        PreviewFrameLayout getFrameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        double newRatio = 0;
        if (getPictureSize != null)
		{
			// The frame layout takes height/width, while the preview search below takes
			// width/height.
			newRatio = (double)getPictureSize.height / getPictureSize.width;
			getFrameLayout.setAspectRatio(newRatio);
			Log.d("CardScan", "getPictureSize.width: " + getPictureSize.width + " getPictureSize.height: " + getPictureSize.height);
		}
		
        List<android.hardware.Camera.Size> getSizes = mParameters.getSupportedPreviewSizes();
        Log.d("CardScan", "getSizes="+getSizes);
        android.hardware.Camera.Size getOptimalSize = getOptimalPreviewSize(getSizes, getPictureSize.width/(double)getPictureSize.height);
        Log.d("CardScan", "getOptimalSize="+getOptimalSize);   
		
		if(getOptimalSize != null)
		{
			Log.d("CardScan", "getOptimalSize.width: " + getOptimalSize.width + " getOptimalSize.height: " + getOptimalSize.height);
			
			mPreviewSize = getOptimalSize;
			
			android.hardware.Camera.Size original = mParameters.getPreviewSize();

			// The preview size is written and read back at once, so the checks below see the
			// values the driver accepted.
			if (!original.equals(getOptimalSize)) {
				mParameters.setPreviewSize(getOptimalSize.width, getOptimalSize.height);
				mCameraDevice.setParameters(mParameters);
				mParameters = mCameraDevice.getParameters();
			}
        }
        
        if(!mIsQRcode)
        {
            mSceneMode = mPreferences.getString("pref_camera_imagemode_key", getString(R.string.pref_camera_scenemode_default));
	        if(isSupported(mSceneMode, mParameters.getSupportedSceneModes()))
	        {
	            if (!mParameters.getSceneMode().equals(mSceneMode)) {
	            	mParameters.setSceneMode(mSceneMode);
	            	// Read back after changing scene mode, so the flash and focus support lists
	            	// reflect the new scene.
	            	mCameraDevice.setParameters(mParameters);
				    mParameters = mCameraDevice.getParameters();
	            }
	        } else {
	            mSceneMode = mParameters.getSceneMode();
	            if (mSceneMode == null) {
	                mSceneMode = Parameters.SCENE_MODE_AUTO;
	            }
	        }
	        
	        
	        // Flash and focus preferences apply only in auto scene mode. Other scenes keep the
	        // device's focus mode.
	        if (Parameters.SCENE_MODE_AUTO.equals(mSceneMode)) {
	            // Set flash mode.
	            mHasFlash = AppPreferenceManager.getCameraFlashValue(getApplicationContext());
	            if (mHasFlash){
		            String flashMode = mPreferences.getString("pref_camera_flashmode_key", getString(R.string.pref_camera_flashmode_default));
	                List<String> supportedFlash = mParameters.getSupportedFlashModes();
	                if (isSupported(flashMode, supportedFlash)) {
	                    mParameters.setFlashMode(flashMode);
	                } else {
						setFlashMode("off");
	                }
	            } else {
					setFlashMode("off");
	            }

	            // Set focus mode.
	            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", getString(R.string.pref_camera_focusmode_default));
	            if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
	                mParameters.setFocusMode(mFocusMode);
	            } else {
	                mFocusMode = mParameters.getFocusMode();
	                if (mFocusMode == null) {
	                    mFocusMode = Parameters.FOCUS_MODE_AUTO;
	                }
	            }
	            
	        } else {
	            mFocusMode = mParameters.getFocusMode();
	        }
	        
        } else {
        	// Set focus mode.
            mFocusMode = mPreferences.getString("pref_camera_focusmode_key", "auto");

            if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
                mParameters.setFocusMode(mFocusMode);
            } else {
                mFocusMode = mParameters.getFocusMode();
                if (mFocusMode == null) {
                    mFocusMode = Parameters.FOCUS_MODE_AUTO;
                }
                mParameters.setFocusMode(mFocusMode);
            }
        }
    }

    /**
     * Always starts from fresh device parameters and always writes them back, even when no bit
     * selects a group. -1 has every bit set, so it includes bit 4.
     */
    private void setCameraParameters(int aUpdateSet) {
    	mParameters = mCameraDevice.getParameters();

        // bit 4: preference-based parameters
        if ((aUpdateSet & 4) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    private void setCameraParametersWhenIdle(int aAdditionalUpdateSet) {
        mUpdateSet |= aAdditionalUpdateSet;
        // Pending bits are dropped because startPreview applies everything with -1.
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do anything now.
            mUpdateSet = 0;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            // message 5: retry setting the parameters when idle
            if (!mHandler.hasMessages(5)) {
                // At most one retry is queued, every 1000 ms, until the camera is idle.
                mHandler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    // message 4: clear the keep-screen-on flag
    private void resetScreenOn() {
        mHandler.removeMessages(4);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOnAwhile() {
        // Removing the pending message 4 first restarts the 120000 ms (2 minute) timer on every
        // interaction.
        mHandler.removeMessages(4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(4, 120000);
    }

    @Override
    public void onClick(View v) {
    }



	public static void setFocusRect(ImageView aFocusRect, int aLeft, int aTop) {
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams)aFocusRect.getLayoutParams();
        
        if (aLeft < 0)
        	aLeft = 0;
        else if ((aLeft + aFocusRect.getHeight()) > mSurfaceView.getWidth())
        	aLeft = mSurfaceView.getWidth() - aFocusRect.getHeight();
       	
       	if (aTop < 0)
       		aTop = 0;
        else if ((aTop + aFocusRect.getWidth()) > mSurfaceView.getHeight())
        	aTop = mSurfaceView.getHeight() - aFocusRect.getHeight();
        
        para.leftMargin = aLeft;
        para.topMargin = aTop;
        aFocusRect.setLayoutParams(para);
        aFocusRect.setVisibility(View.VISIBLE);
    }



    protected void setPreviewMeteringAreaDetect(int[] aTouchArea) { // touchAreaIndex
		
		if (mCameraDevice != null) {		
		    Parameters params = mCameraDevice.getParameters();

		    List<android.hardware.Camera.Area> MeteringArea = new ArrayList<android.hardware.Camera.Area>();
		
		    // Applies only when transCoordinate has flagged a touch. This method leaves the flag
		    // set, so call it before setPreviewFocusAreaDetect for the same touch.
		    if (params.getMaxNumMeteringAreas() > 0 && mCheckTouchAres != 0) {
		        Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
		        MeteringArea.add(new android.hardware.Camera.Area(areaRect1, 400));
		
		        params.setMeteringAreas(MeteringArea);
		        mCameraDevice.setParameters(params);
		    }
        }
    }

    protected void setPreviewFocusAreaDetect(int[] aTouchArea) { // touchAreaIndex
		
		if (mCameraDevice != null) {		
		    Parameters params = mCameraDevice.getParameters();
		
		    List<android.hardware.Camera.Area> FocusAreas = new ArrayList<android.hardware.Camera.Area>();
		    if (params.getMaxNumFocusAreas() > 0 && mCheckTouchAres != 0) {
		        Rect areaRect1 = new Rect(aTouchArea[0], aTouchArea[1], aTouchArea[2], aTouchArea[3]);
		        Log.d("CardScan", "setPreviewFocusAreaDetect: " + areaRect1);
		        FocusAreas.add(new android.hardware.Camera.Area(areaRect1, 1000));
		
		        params.setFocusAreas(FocusAreas);
		        mCameraDevice.setParameters(params);
		    }
        }
        
	    // Cleared even when no area was set, so each touch sets focus areas at most once.
	    mCheckTouchAres = 0;
    }
    
	// Maps a touch point on the preview to a camera area rectangle in the -1000..1000 space.
	private int[] transCoordinate(int touchX, int touchY) {
        // Sensor at 270: the Y axis is mirrored before mapping.
        if (getCorrectCameraOrientation() == 270) {
            touchY = mSurfaceView.getHeight()- touchY;
        }

        // Half sizes are swapped because the touch point is rotated into sensor orientation below.
        // tranAndroidPixel scales a half size to 1000 units.
        int vHalfWidth = mSurfaceView.getHeight() / 2;
        int vHalfHeight = mSurfaceView.getWidth() / 2;

		int left = 0, top = 0;
		int right = 0, bottom = 0;
		
        // Half side of the area. It is shrunk to the touch's pixel distance from the nearer center
        // line, and set to 10 at a zero edge.
        int touchArea = 250;
        float tranAndroidPixelX = 1000 / (float) vHalfWidth;
        float tranAndroidPixelY = 1000 / (float) vHalfHeight;
		        
        // Example: view 1080x1920, touch (100, 200). Swapped, this gives (200, 980), with halves
        // 960 and 540. touchArea becomes 200, distX = -791, distY = 814, so the rect is (-991,
        // 614, -591, 1014). The clamp then lowers bottom to 1000.
        if (touchX < mSurfaceView.getWidth() && touchY < mSurfaceView.getHeight()) {

            // rotate the touch point into the sensor's orientation
            int tmp = touchX;
            touchX = touchY;
            touchY = mSurfaceView.getWidth() - tmp;

            mCheckTouchAres = 1;

            if (touchX >= 0 && touchX < vHalfWidth && touchY >= 0 && touchY < vHalfHeight) {

                if (touchX == 0 && touchY == 0) {
                    touchX = 10;
                    touchY = 10;
                    touchArea = 10;
                } else if (touchX != 0 && touchY != 0) {
                    if (touchX >= touchArea && touchY >= touchArea) {
                        if (touchX < touchArea || touchY < touchArea) {
                            if (touchX < touchY) {
                                touchArea = touchX;
                            } else {
                                touchArea = touchY;
                            }
                        }
                    } else if (touchX <= touchY) {
                        touchArea = touchX;
                    } else if (touchX >= touchY) {
                        touchArea = touchY;
                    }

                } else if (touchX == 0) {
                    touchX = 10;
                    touchArea = 10;
                } else {
                    touchY = 10;
                    touchArea = 10;
                }

                int distX = (int) ((vHalfWidth - touchX) * tranAndroidPixelX);
                int distY = (int) ((vHalfHeight - touchY) * tranAndroidPixelY);

                distX = distX * (-1);
                distY =  distY * (-1);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;

            } else if (touchX > vHalfWidth && touchY >= 0 && touchY < vHalfHeight) {

                if ((touchX - vHalfWidth) < touchArea || touchY < touchArea) {
                    if (touchX - vHalfWidth < touchY) {
                        touchArea = touchX - vHalfWidth;
                    } else if (touchX - vHalfWidth > touchY) {
                        touchArea = touchY;
                    }
                }

                int distX = (int) ((touchX - vHalfWidth) * tranAndroidPixelX);
                int distY = (int) (touchY * tranAndroidPixelY);

                distY =  distY * (-1);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;

            } else if (touchX >= 0 && touchX < vHalfWidth && touchY > vHalfHeight) {
                if (touchX < touchArea || touchY - vHalfHeight < touchArea) {
                    if (touchX < touchY - vHalfHeight) {
                        touchArea = touchX;
                    } else {
                        touchArea = touchY - vHalfHeight;
                    }
                }

                int distX = (int) ((vHalfWidth - touchX) * tranAndroidPixelX);
                int distY = (int) ((touchY - vHalfHeight) * tranAndroidPixelY);

                distX = distX * (-1);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;

            } else if (touchX > vHalfWidth && touchY > vHalfHeight) {

                if (touchX - vHalfWidth < touchArea || touchY - vHalfHeight < touchArea) {

                    if (touchX - vHalfWidth < touchY - vHalfHeight) {
                        touchArea = touchX - vHalfWidth;
                    } else {
                        touchArea = touchY - vHalfHeight;
                    }
                }

                int distX = (int) ((touchX - vHalfWidth) * tranAndroidPixelX);
                int distY = (int) ((touchY - vHalfHeight) * tranAndroidPixelY);

                left = distX - touchArea;
                top = distY - touchArea;
                right = distX + touchArea;
                bottom = distY + touchArea;
            }
		}
		// A point on a center line matches no branch and leaves all zeros. A fixed 2x2 area is
		// used instead.
		if (left == 0 && top == 0 && right == 0 && bottom == 0) {
			left = 203;
			top = -80;
			right = 205;
			bottom = -78;
		}
		left = clamp(left, -1000, 1000);
		top = clamp(top, -1000, 1000);
		right = clamp(right, -1000, 1000);
		bottom = clamp(bottom, -1000, 1000);
		
		// Camera.Area needs a non-empty rect. After clamping, equal edges are pulled one unit
		// inward.
		if (left == right) {
			if (left > 0)
				left--;
			else
				left++;
		}
		if (top == bottom) {
			if (top > 0)
				top--;
			else
				top ++;
		}
		
		// Set even for the fallback rect, so the next area update is applied.
		mCheckTouchAres = 1;
		
        mTouch = new int[] { left, top, right, bottom };
        return mTouch;
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    /* 
     * return touch point   
     * aTryTimes : TryTimes , 0: get first point, 1: get next point,...
    */
    private Point getDefaultFocusPoint(int aTryTimes) {
    	Point getFocusPoint = new Point();
    	int Xdiff = mSurfaceView.getWidth() / 2;
    	int Ydiff = mSurfaceView.getHeight() / 2;
    	// Tries step 150 px down from the center. For example, on a 1920-high view tries 0, 1 and
    	// 2 give y = 960, 1110 and 1260.
    	Ydiff = Ydiff + aTryTimes * 150;
    	getFocusPoint.x = Xdiff;
    	getFocusPoint.y = Ydiff;
    	return getFocusPoint;
    }

    private void saveHasTokenPic() {
        // Only side 2 reloads the language. Other sides reuse the last value.
        if (mCardSide == 2) {
            mDefaultLanguage = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
        }
    	// Runs on the thread pool, so tasks from repeated calls can run in parallel.
    	new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDefaultLanguage);
    }
	
	public int getCorrectCameraOrientation() {
		CameraInfo info = new CameraInfo();
		// Always reads camera id 0, whatever mCameraID is.
		android.hardware.Camera.getCameraInfo(0, info);

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;

		switch (rotation) {
		  case Surface.ROTATION_0:
			degrees = 0;
			break;
		  case Surface.ROTATION_90:
			degrees = 90;
			break;
		  case Surface.ROTATION_180: 
			degrees = 180; 
			break;
		  case Surface.ROTATION_270: 
			degrees = 270; 
			break;
		}

		int result;

		if(info.facing == CameraInfo.CAMERA_FACING_FRONT)
		{
		  // Example: front sensor 270 at display rotation 90 gives (270 + 90) % 360 = 0, then 0
		  // after mirroring. A back sensor 90 at rotation 270 gives (90 - 270 + 360) % 360 = 180.
		  result = (info.orientation + degrees) % 360;
		  result = (360 - result) % 360; // compensate the mirror
		}
		else
		{  // back-facing
		  result = (info.orientation - degrees + 360) % 360;
		}
		
		return result;
	}
}
