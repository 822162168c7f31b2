/*
 * Runs the capture screen for a card or head photo. It sizes the preview from the screen in
 * landscape and waits for the preview surface, then builds a CameraActivityHandler that opens the
 * camera. Shutter touches and capture keys post an auto-capture message to that handler, which
 * focuses and then shoots. CameraManager's JPEG callback reaches back through the static instance
 * to cameraFinish. Card images go into the first CardInfo and ShowImageActivity is opened; head
 * images go into the photo buffer and are returned as the activity result. mChangeFocus and the
 * handler's mIsFocusing and mIsCapturing flags block new requests while one is in flight.
 */
package com.zenvetia.bcr.worldcard.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.imageview.ShowImageActivity;
import com.zenvetia.bcr.worldcard.model.CardInfo;
import com.zenvetia.bcr.worldcard.model.CardInfoList;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.camera.ShutterButton;
import com.zenvetia.utility.Utility;

import java.io.FileInputStream;
import java.io.IOException;

public class CameraActivity extends Activity implements
ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {
	
    /**
     * Static so CameraManager's picture callback can reach the live activity through getInstance;
     * assigned in onCreate after the layout is set.
     */
    private static CameraActivity mInstance = null;
    /**
     * Built once a surface exists; its constructor opens the camera and sets
     * Global.mCameraOpenStatus. Cleared in onPause and onDestroy after the camera is closed.
     */
    private CameraActivityHandler mHandler = null;
	private ShutterButton mShutterButton;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide between
	 * initializing now and waiting for the callback.
	 */
	private boolean mHasSurface = false;
    private MediaPlayer mMediaPlayer = null;
    private Point mPreviewSize = null;
    /**
     * Requested JPEG size from dimension resources; CameraManager then picks the smallest
     * supported size whose pixel area is not below it.
     */
    private Point mPictureSize = null;
	/**
	 * Launch mode from the intent; "takeHeadPicture" selects head mode both for the view frame and
	 * for where cameraFinish stores the bytes.
	 */
	private String mCameraMode = null;
	private boolean mCapture = false;
	/**
	 * Guards against posting a second capture while one request is being made; cleared on key up
	 * and on touch up.
	 */
	private boolean mChangeFocus = false;
	
	public CameraView mCameraView = null;
    
    /**
     * Get the current instance of CameraActivity.
     * @return CameraActivity
     */
    public static CameraActivity getInstance() {
        return mInstance;
    }
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Window features must be requested before setContentView, so this stays ahead of the
		// layout call.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFormat(PixelFormat.TRANSLUCENT);
		
        // --- Get size of screen
		mPreviewSize = Utility.getScreenSize(this);
		
		// --- Make sure x is the longer side (landscape)
		if(mPreviewSize.y > mPreviewSize.x){
			int tmpSize = mPreviewSize.x; //--- swap x, y
			mPreviewSize.x = mPreviewSize.y;
			mPreviewSize.y = tmpSize;
		}
		
		mPictureSize = new Point();
		mPictureSize.x = getResources().getDimensionPixelSize(R.dimen.jpg_size_x);
		mPictureSize.y = getResources().getDimensionPixelSize(R.dimen.jpg_size_y);
		
		setContentView(R.layout.camera);
		mInstance = this;
		
		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);
		mShutterButton.setVisibility(ShutterButton.VISIBLE);
		mShutterButton.setLongClickable(true);
		mShutterButton.requestFocus();

		mShutterButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN posts a capture; the handler's flags stop repeats while a focus
				// or shot is still pending.
				if(!mCapture) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if((mChangeFocus == false) && (mHandler != null) && 
							(mHandler.mIsFocusing == false) && 
							(mHandler.mIsCapturing == false)) {
							mChangeFocus = true;
							
							SystemClock.sleep(100);
							mHandler.sendEmptyMessage(R.id.udm_camera_auto_capture);
							// On the touch path the flag is cleared right after posting, so later
							// presses are blocked only by the handler's own flags.
							mChangeFocus = false;
						}
						break;
					}
				}

				return false;//--- Not consumed, so the button still handles the press
			}
		});
		
		mCameraView = (CameraView) findViewById(R.id.aid_camera_view_cameraview);
		mCameraView.setPreviewSize(mPreviewSize);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCameraMode = extras.getString("takePictureMode");
			if(mCameraMode!=null && mCameraMode.compareTo("takeHeadPicture")==0){
				mCameraView.setViewMode(1);//--- head
			} else {
				mCameraView.setViewMode(0);//--- card
			}
			extras.remove("takePictureMode");
		}
		
		// The surface has not been created yet, so onResume installs the callback instead of
		// initializing directly.
		mHasSurface = false;
		
	    // --- Player for the shutter sound
		if (mMediaPlayer == null) {
			// MediaPlayer.create returns null if the sound cannot be prepared; playShutterSound
			// checks for that.
			mMediaPlayer = MediaPlayer.create(this, R.raw.camera_click);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = 
			(SurfaceView) findViewById(R.id.aid_camera_surface_preview);
	    SurfaceHolder surfaceHolder = surfaceView.getHolder();
	    
		if (mHasSurface) {
			// The surface already exists, so surfaceCreated() won't be called;
			// init the camera here.
			initHandler(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			// Push buffers are the surface type camera preview needs on older Android releases.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Touches outside the shutter button arrive here; lifting the finger releases the capture
		// guard.
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			//--- Just reset autofocus and button state
			mChangeFocus = false;
			break;
		}
		
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}

		// Leaving the screen ends the session; the handler is released first so the camera is
		// closed before finishing.
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnvalue = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			//--- Just reset autofocus and button state
			mChangeFocus = false;
			// Undoes the pressed look set in onKeyDown for the same key.
			mShutterButton.setPressed(false);
			returnvalue = true;
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			returnvalue = true;//--- Swallow menu and search keys
			break;
		default:
			returnvalue = super.onKeyUp(keyCode, event);
			break;
		}
		
		return returnvalue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnvalue = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			returnvalue = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Holding a capture key produces repeat events; only the first triggers a capture.
			if (event.getRepeatCount() == 0) {
				if(mHandler != null && (!mChangeFocus && 
				   (!mHandler.mIsFocusing && !mHandler.mIsCapturing))) {
					mChangeFocus = true;
					// Unlike the touch path, mChangeFocus stays true until onKeyUp, so one key
					// press yields at most one capture.
					mShutterButton.setPressed(true);
					
					SystemClock.sleep(100);
					mHandler.sendEmptyMessage(R.id.udm_camera_auto_capture);
				}
			}
			returnvalue = true;//--- Capture keys are always handled
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			returnvalue = true;//--- Swallow menu and search keys
			break;
		default:
			returnvalue = super.onKeyDown(keyCode, event);
			break;
		}
		
		return returnvalue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}

		if (mMediaPlayer != null) {
			// Stop before release so the player is idle when its resources are freed.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
		// Guards against initializing twice if the callback fires again before surfaceDestroyed.
		if (!mHasSurface) {
			mHasSurface = true;
			initHandler(holder);
		}
    }
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will wait for surfaceCreated rather than reuse a destroyed surface.
		mHasSurface = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	/**
	 * The handler is created only once per activity. If it already exists, the open flag checked
	 * below reflects that earlier open. A failed open shows a toast and closes the screen.
	 */
	private void initHandler(SurfaceHolder surfaceHolder) {
		if (mHandler == null) {
			mHandler = new CameraActivityHandler(this, surfaceHolder,
					mPreviewSize.x, mPreviewSize.y, 
					mPictureSize.x, mPictureSize.y);
		}
		
		if(!Global.mCameraOpenStatus) {
			Toast.makeText(this, 
					getResources().getString(R.string.ids_msg_cameraopen_failed), 
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * Loads a JPEG file into the first CardInfo's jpegCard buffer and opens ShowImageActivity.
	 */
	public void cameraFinish(String jpgfile) {
		//--- Read temp file to show
		try {
		    FileInputStream rdFile = new FileInputStream(jpgfile);
		    
		    // An existing entry keeps its own buffer, and that buffer's length caps how much is
		    // read.
		    if(CardInfoList.getInstance().size() == 0) {
		    	CardInfoList.getInstance().newObjectToSelf(rdFile.available());
		    }

		    CardInfo cardinfo = CardInfoList.getInstance().get(0);
		    cardinfo.imageRotateDir = 0;
		    cardinfo.recogLang = PreferenceInfo.getInstance().readRecogLang(this);
		    cardinfo.resultLang = 0;
		    
		    int offset = 0;
		    // Each read appends at offset, for example 2048 then 952 bytes moves offset 0, 2048,
		    // 3000. Once the buffer is full, a zero-length read returns 0 and ends the loop.
		    while(rdFile.available() > 0) {
			    int count = rdFile.read(cardinfo.jpegCard, offset, cardinfo.jpegCard.length - offset);
			    if(count <= 0){
			    	break;
			    }
			    offset += count;
		    }
		    
		    rdFile.close();
		} catch(IOException ex) {
		}

		Intent intent = new Intent(this, ShowImageActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Receives the JPEG bytes from the camera's picture callback. With null data it shows a toast
	 * and finishes without setting a result.
	 */
	public void cameraFinish(byte[] jpdata) {
		if(jpdata == null) {
			Toast.makeText(this,
					getResources().getString(R.string.ids_msg_dialog_nmemroy_body),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if(mCameraMode!=null && mCameraMode.compareTo("takeHeadPicture")==0) {
			Rect clipRect = mCameraView.getFrameRect();
			
			//--- Ratio picture size width, height
			float scalex = mPictureSize.x / mPreviewSize.x;
			float scaley = mPictureSize.y / mPreviewSize.y;
			
			//--- Reset clip rect
			clipRect.left	= 0;
			clipRect.top	= 0;
			clipRect.right	= 0;
			clipRect.bottom	= 0;
			
			// newPhoto is sized to this JPEG, so the full copy below fits.
			CardInfoList.getInstance().newPhoto(0, jpdata.length);
			CardInfo cardinfo = CardInfoList.getInstance().get(0);
        	System.arraycopy(jpdata, 0, cardinfo.jpegCamera, 0, jpdata.length);
			
			Bundle bundle = new Bundle();
			bundle.putParcelable("imageClipRect", clipRect);
			// Head mode returns to the caller with an empty clip rectangle under "imageClipRect"
			// and does not open ShowImageActivity.
			setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(bundle));
		} else {
			Utility.getBuildDateInfo();
			
			//--- Save jpeg data to CardInfoList.jpegCard for recognition
			if(CardInfoList.getInstance().size() == 0) {
				CardInfoList.getInstance().newObjectToSelf(jpdata.length);
			}
			
			CardInfo cardinfo = CardInfoList.getInstance().get(0);
			cardinfo.imageRotateDir = 0;
			cardinfo.recogLang = PreferenceInfo.getInstance().readRecogLang(this);
			cardinfo.resultLang = 0;
			// For example, a 200,000-byte buffer and a 250,000-byte picture show the toast and
			// finish without copying anything.
			if(jpdata == null || cardinfo.jpegCard == null || cardinfo.jpegCard.length < jpdata.length) {
				Toast.makeText(this,
						getResources().getString(R.string.ids_msg_dialog_nmemroy_body),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			System.arraycopy(jpdata, 0, cardinfo.jpegCard, 0, jpdata.length);
			
			Intent intent = new Intent(this, ShowImageActivity.class);
			startActivity(intent);
		}
		
		// Both modes close the camera screen after handing off the image.
		finish();
	}
	
	/**
	 * Capture is driven by the touch listener and the key handlers, so both button callbacks are
	 * left empty.
	 */
	@Override
	public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
	}
	
	@Override
	public void onShutterButtonClick(ShutterButton b) {
	}

	/**
	 * Plays the click loaded in onCreate; does nothing if loading failed.
	 */
	public void playShutterSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}
}
