/*
 * Runs the focus-then-shoot sequence on the UI thread. Construction opens the camera through
 * CameraManager and starts the preview, recording the outcome in Global.mCameraOpenStatus. An
 * auto-capture message requests autofocus, and its finish message posts take-picture. Take-picture
 * asks CameraManager to shoot; its JPEG callback delivers the bytes to the activity and then posts
 * takepicture-finish. The activity reads the public flags to ignore presses while a sequence is
 * running.
 */
package com.zenvetia.bcr.worldcard.camera;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.Global;

public class CameraActivityHandler extends Handler {
	
	private CameraActivity mCameraActivity;
	
	public boolean mIsFocusing = false; //--- use in UI thread, for auto focus
	public boolean mIsCapturing = false; //-- use in UI thread
	
	/**
	 * CameraManager.init builds its singleton and stores the activity only on the first call, so
	 * sizes passed here later do not replace the first ones.
	 */
	CameraActivityHandler(CameraActivity activity, SurfaceHolder surfaceHolder,
		int previewwidth, int previewheight,
		int jpgwidth, int jpgheight) {
		mCameraActivity = activity;
		mIsFocusing = false;
		CameraManager.init(mCameraActivity, previewwidth, previewheight, jpgwidth, jpgheight);
		// openCamera returns false when CameraManager already holds an open camera, as well as
		// when opening fails.
		Global.mCameraOpenStatus = CameraManager.getInstance().openCamera(surfaceHolder);
		if(Global.mCameraOpenStatus) { 
			CameraManager.getInstance().startPreview();
		}
	}

	/**
	 * stopPreview also clears CameraManager's handler, so late focus or picture callbacks post
	 * nothing and skip cameraFinish.
	 */
	public void quitSynchronously() {
		CameraManager.getInstance().stopPreview();
		CameraManager.getInstance().closeCamera();
	}
	
	public void setCameraFocusParameters(float x, float y){
		//--- Touch focus is not used
	}

	@Override
    public void handleMessage(Message msg) {
		CameraManager.getInstance().getFocusStatus();
		//--- Focus result is ignored; capture always proceeds
		boolean focusStatus = true;

		switch (msg.what) {
		case R.id.udm_camera_auto_focus:
			if(mIsFocusing == false) {
				mIsFocusing = true;
				// Cleared before the request; CameraManager's autofocus callback stores the real
				// result before posting the finish message.
				CameraManager.getInstance().setFocusStatus(false);
				mCameraActivity.mCameraView.setFocusState(false);

				CameraManager.getInstance().requestAutoFocus(this, 
					R.id.udm_camera_auto_focus_finish);
			}
			break;
		case R.id.udm_camera_auto_focus_finish:
			mCameraActivity.mCameraView.setFocusState(focusStatus);
			mIsFocusing = false;
			break;
		case R.id.udm_camera_auto_capture:
			if(mIsFocusing == false) {
				mIsFocusing = true;
				CameraManager.getInstance().setFocusStatus(false);
			    mCameraActivity.mCameraView.setFocusState(false);

			    CameraManager.getInstance().requestAutoFocus(this, 
					R.id.udm_camera_auto_capture_finish);
			}
			break;
		case R.id.udm_camera_auto_capture_finish:
			mCameraActivity.mCameraView.setFocusState(focusStatus);
			
			if(focusStatus) {
				// Set before posting so the activity blocks presses in the gap between the end of
				// focusing and the shot.
				mIsCapturing = true;
				sendEmptyMessage(R.id.udm_camera_take_picture);
			}
			mIsFocusing = false;
			break;
		case R.id.udm_camera_take_picture:
			mCameraActivity.mCameraView.setFocusState(focusStatus);
			
			if(focusStatus) {
				SystemClock.sleep(100);
				// The first message id is posted after the JPEG is delivered, the second on the
				// shutter event.
				CameraManager.getInstance().requestTakePicture(this, 
					R.id.udm_camera_takepicture_finish,
					R.id.udm_camera_shutter);
			} else {
				mIsCapturing = false;//--- Reset taking picture state
			}
			break;
		case R.id.udm_camera_takepicture_finish:
			// Posted by CameraManager's JPEG callback after cameraFinish has handled the image.
			mIsCapturing = false;//--- Reset taking picture state
			break;
		}
	}
}
