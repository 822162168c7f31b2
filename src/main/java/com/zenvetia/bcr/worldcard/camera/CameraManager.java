package com.zenvetia.bcr.worldcard.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.utility.BitmapUtility;

import java.io.IOException;
import java.util.List;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. 
 */
final class CameraManager {
	/**
	 * Process-wide singleton. Since init creates it only once, sizes passed on later init calls
	 * are ignored.
	 */
	private static CameraManager mInstance = null;

	/**
	 * The first activity passed to init is kept. It is used only as a context for sizing helpers.
	 */
	private static CameraActivity mActivity = null;

	private boolean mFocusStatus = false;
	private Camera mCamera = null;
	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;
	private int mPictureWidth = 0;
	private int mPictureHeight = 0;

	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();

	private Handler mHandler = null;
	/**
	 * One handler and one message-id pair are shared by focus and picture requests. Each request
	 * overwrites them, so only the latest requester is notified.
	 */
	private int mFirstMessage = 0;
	private int mSecondMessage = 0;
	
	private boolean mIsPreviewing = false;

    /**
     * Construct
     * @param previewwidth  Preview Width
     * @param previewheight Preview Height
     * @param jpgwidth      JPEG Width
     * @param jpgheight     JPEG Height
     */
	private CameraManager(int previewwidth, int previewheight,
			int jpgwidth, int jpgheight) {
		mIsPreviewing = false;//--- Default is not preview

		mCamera = null;
		mPreviewWidth = previewwidth;
		mPreviewHeight = previewheight;
		mPictureWidth = jpgwidth;
		mPictureHeight = jpgheight;
	}

    /**
     * Init: Init CameraManager by itself
     * @param CameraActivity activity
     * @param int previewwidth
     * @param int previewheight
     * @param int jpgwidth
     * @param int jpgheight
     */
	public static void init(CameraActivity activity, int previewwidth,
			int previewheight, int jpgwidth, int jpgheight) {
		if (mInstance == null) {
			mInstance = new CameraManager(previewwidth,
					previewheight, jpgwidth, jpgheight);
		}

		if (mActivity == null) {
			mActivity = activity;
		}
	}

    /**
     * Get CameraManager: Get current CameraManager by itself
     * @return  CameraManager instance
     */
	public static CameraManager getInstance() {
		return mInstance;
	}
	
	/**
	 * Among sizes whose aspect ratio is within 0.05 of w/h, picks the one closest to w*h pixels.
	 * If none qualifies, the ratio is ignored. Returns null for a null list or before init has
	 * stored an activity. Example: for a 2048x1536 target (1.333), 640x480 qualifies but 800x480
	 * (1.667) does not.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        if ((sizes == null) || (mActivity == null)) return null;
        
        Size optimalSize = null;
        long minDiff = Long.MAX_VALUE;
        
        double targetRatio = (double) w / h;
        long defaultTotal = w*h;
        
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.05) continue;
            
            long optimalTotal = size.width * size.height;
            long diff = Math.abs(optimalTotal - defaultTotal);
            if (diff < minDiff) {
            	optimalSize = size;
                minDiff = diff;
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Long.MAX_VALUE;
            for (Size size : sizes) {
                long optimalTotal = size.width * size.height;
                long diff = Math.abs(optimalTotal - defaultTotal);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }
        
        return optimalSize;
    }
	
    /**
     * openCamera: open current camera by itself
     * @param SurfaceHolder surfaceHolder
     * @return boolean open camera success return true, else return false
     */
	public synchronized boolean openCamera(SurfaceHolder surfaceHolder) {
		Parameters param = null;
		
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
				if (mCamera == null) {
					return false;
				}
				
				param = mCamera.getParameters();
				if (param != null) {
                	long deftotal = mPictureWidth*mPictureHeight;
                	long min = Long.MAX_VALUE-1;
                	int index = 0;
                	List<Size> jpgsize = param.getSupportedPictureSizes();

                	//--- Pick the smallest picture size not below the requested one
                	if ((jpgsize != null) && jpgsize.size() > 0) {  
                		// Picks the supported size with the smallest non-negative pixel surplus.
                		// Example: a 1600x1200 request (1,920,000) with 1280x960 and 2048x1536 on
                		// offer picks 2048x1536. If every size is smaller, index stays 0 and the
                		// first listed size is used.
                		for(int i = 0; i < jpgsize.size(); i++) {
                			long total = param.getSupportedPictureSizes().get(i).width *						
                					param.getSupportedPictureSizes().get(i).height;
                			long diff = total - deftotal;
                			if (diff >= 0 && diff < min){
                				min = diff;
                				index = i;
                			}
               			}
                	}
                	mPictureWidth = param.getSupportedPictureSizes().get(index).width;// width
                	mPictureHeight = param.getSupportedPictureSizes().get(index).height;// height
                	Global.mShowRatio = BitmapUtility.getShowRatio(mActivity, mPictureWidth, mPictureHeight);
				}
				
				// Preview is matched to the chosen picture size, not the screen. The constructor's
				// preview size is kept only when nothing is returned.
				List<Size> presize = param.getSupportedPreviewSizes();
				Size optimalSize = getOptimalPreviewSize(presize, mPictureWidth, mPictureHeight);
				if(optimalSize != null){
					mPreviewWidth = optimalSize.width;// width
					mPreviewHeight = optimalSize.height;// height
				}
				// The surface must be attached before startPreview, which the handler calls after
				// this returns true.
				mCamera.setPreviewDisplay(surfaceHolder);
				setCameraParameters(mPreviewWidth, mPreviewHeight,
					mPictureWidth, mPictureHeight);
				
				return true;
				
			} catch (IOException ex) {
				closeCamera();
			} catch (RuntimeException rex) {
				closeCamera();
				return false;
			}
		}

		return false;
	}

    /**
     * closeCamera: close current camera by itself, if it has open. if not,
     *              do nothing.
     */
	public synchronized void closeCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
    /**
     * startPreview: start current camera preview by itself, if it has open. 
     *               if not, do nothing.
     */
	public void startPreview() {
		//--- If camera not opened, or it preview , return;
		if ((mCamera != null) && (mIsPreviewing == false)) {
			mCamera.startPreview();
			mIsPreviewing = true;
		}
	}

    /**
     * stopPreview: stop current camera preview, if it has opened and preview.
     *              if not, do nothing.
     */
	public void stopPreview() {
		//--- If camera not opened, or not preview , return;
		if ((mCamera != null) && (mIsPreviewing == true)) {
			mCamera.stopPreview();
			// With the handler cleared, later focus, shutter and picture callbacks drop their
			// messages.
			mHandler = null;
			mIsPreviewing = false;
		}
	}

    /**
     * setFocusStatus: set current camera focus status as status
     * @param boolean  status, the device focus status
     */
	public void setFocusStatus(boolean status) {
		mFocusStatus = status;
	}

    /**
     * getFocusStatus: get current camera focus status
     * @return boolean mFocusStatus, current focus status
     */
	public boolean getFocusStatus() {
		return mFocusStatus;
	}
	
    /**
     * setCameraParameters: set Camera Parameters
     * @param int previewwidth  Preview Width
     * @param int previewheight Preview Height
     * @param int jpgwidth      JPEG Width
     * @param int jpgheight     JPEG Height
     * @return None
     */
	private void setCameraParameters(int previewwidth, int previewheight,
			int jpgwidth, int jpgheight) {
		if (mCamera != null) {
			Parameters param = mCamera.getParameters();
		    param.setPreviewSize(previewwidth, previewheight);

		    param.setPictureSize(jpgwidth, jpgheight);
		    param.setPictureFormat(ImageFormat.JPEG);//--- set picture format
		    	    
			mCamera.setParameters(param);            
		}
	}
	
	/**
	 * Sets the touch focus point.
	 * @param x float
	 * @param y float
	 * @return none.
	 */
	void setCameraFocusParameters(float x, float y){
		if (mCamera != null) {
			Parameters param = mCamera.getParameters();
			
            // Sent as text "x,y", e.g. "120.0,80.5".
            param.set("touch-focus", x+","+y);
            mCamera.setParameters(param);
		}
	}

    /**
     * requestAutoFocus: send message to handler, when auto focus complete.
     * @param Handler handler   Handler for send message when function complete
     * @param int message       Message info
     * @return None
     */
	public void requestAutoFocus(Handler handler, int message) {		
		// Without a running preview no callback is registered, so no finish message will follow.
		if ((mCamera != null) && (mIsPreviewing == true)) {
			mHandler = handler;
			mFirstMessage = message;
			mCamera.autoFocus(mAutoFocusCallback);
		}
	}
	
    /**
     * requestTakePicture: send messages to handler on shutter and when take picture completes.
     * @param Handler handler       Handler for send message
     * @param int firstmessage      message sent when the picture is taken
     * @param int secondmessage     message sent on shutter
     * @return None
     */
	public void requestTakePicture(Handler handler, int firstmessage, int secondmessage) {
		if ((mCamera != null) && (mIsPreviewing == true)) {
			mHandler = handler;
			mFirstMessage = firstmessage;
			mSecondMessage = secondmessage;

			// No raw callback. Only shutter and JPEG events notify the handler.
			mCamera.takePicture(mShutterCallback, null, new JpegPictureCallback());
		}
	}

    /**
     * Callback, for camera auto focus
     */
	private final class AutoFocusCallback implements
			Camera.AutoFocusCallback {
		public void onAutoFocus(boolean success, Camera camera) {
			if (mHandler != null) {
				// Recorded for getFocusStatus before the pending message is posted.
				mFocusStatus = success;
				Message message = mHandler.obtainMessage(mFirstMessage);  
				message.sendToTarget();
			}
		}
	}

    /**
     * Callback, for camera take picture complete
     */
	private final class JpegPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {
			if (mHandler != null) {
				// The activity receives the JPEG, and finishes itself, before the finish message
				// is posted.
				CameraActivity.getInstance().cameraFinish(data);
				
				Message message = mHandler.obtainMessage(mFirstMessage);  
				message.sendToTarget();
			}
		}
	}

    /**
     * Callback, for camera shut event
     */
	private final class ShutterCallback implements Camera.ShutterCallback {

		public void onShutter() {
			if (mHandler != null) {				
				Message message = mHandler.obtainMessage(mSecondMessage);
				message.sendToTarget();
			}
		}
	}
}
