package com.zenvetia.camera;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera screen with three capture modes (dock, camera, QR code), switched by swiping or tapping
 * the pager title strip. Each switch is posted as a message to mCameraHandler rather than applied
 * directly.
 */
@SuppressWarnings("deprecation")
public class Camera extends NoSearchActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback, SensorEventListener {

	/**
	 * Static and posted to by the pager listeners without a null check, so it must be set before
	 * the pager can be touched.
	 */
	public static Handler mCameraHandler = null;
	// 1 = dock mode, 2 = camera and QR code modes
	private int mPictureMode;
	private ShutterButton mShutterButton;
	private ImageView mDuplexBtn;
	private ImageView mFlashBtn, mLightBtn;
	private RotateImageView mCancelButton;
	private ImageView mInfoBtn;
	private ImageView mCutBtn;
	private LinearLayout mHintLinearLayout;
	private TextView mHintTextView;
	private LinearLayout mPicCountLinearLayout;
	private TextView mPicCountTextView;
	private int mTakePictureCount = 0;
	private LinearLayout mLinearLayoutLanguage;
	private RotateImageView  mCancelQRcodeButton;
	private ImageView mQRcodeLightBtn;
	private boolean mHasQRcodeFlash;
	private boolean mIsRunning;
	private boolean mIsQRRecog;
	private Handler mPeriodicEventHandler;
	private Runnable doPeriodicTask;
	private android.hardware.Camera.Parameters mParameters;
	private SideRectangle mSideRectangle;
	public static boolean mIsDock = false, mIsQRcode = false;
	// 1 = front side, 2 = rear side
	private static int mCardSide = 1;
	private boolean mIsDuplex;
	/**
	 * Dock mode shows the phone-kit dialog only while this is false.
	 */
	public static boolean mIsShowDialog = false;
	private boolean mIsManually;
	private PagerTabStrip mPagerTitleStrip;
	private ViewPager mViewPager;
	private ArrayList<String> mTitleList;
	private float mDownX, mMoveX, mTotalOffset;
	private boolean mIsMove;

	private android.hardware.Camera mCameraDevice;
	
	
	// aMode: 0 = dock, 1 = camera, 2 = QR code
	private void switchModeInterface(int aMode) {

		// The info button is hidden in every mode unless the camera reports both auto and macro
		// focus. Nothing here makes it visible again, so otherwise it keeps the layout's
		// visibility.
		boolean hasAuto = false, hasMarco = false;
		
		for(String ptr:mParameters.getSupportedFocusModes()) {
			if(ptr.equals(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
				hasAuto = true;
				continue;
			}
			if(ptr.equals(android.hardware.Camera.Parameters.FOCUS_MODE_MACRO)) {
				hasMarco = true;
			}
		}
		

		// Dock mode without a purchased phone kit prompts for one, but the mode switch still
		// continues.
		if((aMode == 0) && !AppPreferenceManager.getIsBuyPhoneKit(this) && !mIsShowDialog) {
			showPhoneKitDLG();
		}

		switch (aMode) {
			case 0:
				mIsDock = true;
				mIsQRcode = false;
				mPictureMode = 1;
				mShutterButton.setOnShutterButtonListener(this);
				mCancelButton.setVisibility(View.VISIBLE);
				mLinearLayoutLanguage.setVisibility(View.VISIBLE);
				mCancelQRcodeButton.setVisibility(View.GONE);
				mFlashBtn.setVisibility(View.VISIBLE);
				mLightBtn.setVisibility(View.VISIBLE);
				mCutBtn.setVisibility(View.VISIBLE);

				if(!hasAuto || !hasMarco)
					mInfoBtn.setVisibility(View.GONE);

				mDuplexBtn.setVisibility(View.VISIBLE);
				mQRcodeLightBtn.setVisibility(View.GONE);
				mHintTextView.setVisibility(View.VISIBLE);
				mHintLinearLayout.setVisibility(View.VISIBLE);
				mPicCountLinearLayout.setVisibility(View.VISIBLE);

				// Before any picture is taken, the picture count is hidden and the cancel button
				// shows the cancel icon. After at least one, it shows the done icon instead.
				if (mTakePictureCount == 0) {
					mPicCountLinearLayout.setVisibility(View.GONE);
					mPicCountTextView.setVisibility(View.GONE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
				} else {
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
				}

				// If the dock engine cannot be created, the camera closes with code 3. The early
				// return skips the side reset, focus clearing and camera settings below.
				boolean getIsSuccess = JNISDK_ENHANCE.CreateCaptram();

				if (getIsSuccess == false) {
					finishCamera(3, false, null);
					return;
				}

				// In automatic detection the shutter is hidden. Manual mode shows it and picks the
				// hint from duplex state and the current card side.
				if (!mIsManually) {
					mShutterButton.setVisibility(View.INVISIBLE);
					mHintTextView.setText(R.string.Tip_dock_hint_detection);
				} else {
					mShutterButton.setVisibility(View.VISIBLE);

					if (!mIsDuplex) {
						mHintTextView.setText(R.string.Tip_dock_hint_insert);
					} else {
						if (mCardSide == 2) {
							mHintTextView.setText(R.string.Tip_dock_hint_insert_rear);
						} else if (mCardSide == 1) {
							mHintTextView.setText(R.string.Tip_dock_hint_insert_front);
						}
					}
				}

				updateSideIndicator();
				break;

			case 1:
				mIsDock = false;
				mIsQRcode = false;
				mPictureMode = 2;
				mShutterButton.setOnShutterButtonListener(this);
				mShutterButton.setVisibility(View.VISIBLE);
				mCancelButton.setVisibility(View.VISIBLE);
				mLinearLayoutLanguage.setVisibility(View.VISIBLE);
				mCancelQRcodeButton.setVisibility(View.GONE);
				mFlashBtn.setVisibility(View.VISIBLE);
				mLightBtn.setVisibility(View.VISIBLE);
				mCutBtn.setVisibility(View.VISIBLE);
				
				if(!hasAuto || !hasMarco)
					mInfoBtn.setVisibility(View.GONE);
				
				mDuplexBtn.setVisibility(View.GONE);
				mQRcodeLightBtn.setVisibility(View.GONE);
				mHintTextView.setVisibility(View.GONE);
				mHintLinearLayout.setVisibility(View.GONE);
				mPicCountLinearLayout.setVisibility(View.GONE);

				if (mTakePictureCount == 0) {
					mPicCountTextView.setVisibility(View.GONE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_cancel);
				} else {
					mPicCountLinearLayout.setVisibility(View.VISIBLE);
					mPicCountTextView.setVisibility(View.VISIBLE);
					mCancelButton.setImageResource(R.drawable.selector_camera_control_done);
				}
				
				// cancel the periodic task
				mPeriodicEventHandler.removeCallbacks(doPeriodicTask);
				
				updateSideIndicator();
				
				break;

			case 2:
				mIsDock = false;
				mIsQRcode = true;
				mPictureMode = 2;
				mShutterButton.setVisibility(View.GONE);
				mCancelButton.setVisibility(View.GONE);
				mLinearLayoutLanguage.setVisibility(View.GONE);
				mCancelQRcodeButton.setVisibility(View.VISIBLE);
				mFlashBtn.setVisibility(View.GONE);
				mLightBtn.setVisibility(View.GONE);
				mCutBtn.setVisibility(View.GONE);
				
				if(!hasAuto || !hasMarco)
					mInfoBtn.setVisibility(View.GONE);
				
				mDuplexBtn.setVisibility(View.GONE);
				mQRcodeLightBtn.setVisibility(View.VISIBLE);
				mHintTextView.setVisibility(View.GONE);
				mHintLinearLayout.setVisibility(View.GONE);
				mPicCountLinearLayout.setVisibility(View.GONE);
				mSideRectangle.setVisibility(View.GONE);
				break;
		}

		mCardSide = 1;
		clearFocusState();
		switchModeCameraSetting();
		
		// QR mode restores the saved light state. Torch keeps the light on continuously while
		// scanning, unlike a one-shot flash.
		if (aMode == 2) {
			mHasQRcodeFlash = AppPreferenceManager.getQRCodeCameraFlashValue(this);
			
			if(mHasQRcodeFlash) {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_on);
			} else {
				setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
				mQRcodeLightBtn.setImageResource(R.drawable.selector_camera_qrcode_flash_off);
			}
		}
		
		// If the default flash mode is unsupported, both flash buttons are hidden. This runs last,
		// so it overrides the visibility set by every mode above.
		final String flashMode = getString(R.string.pref_camera_flashmode_default);
		List<String> supportedFlash = mParameters.getSupportedFlashModes();
		if (!isSupported(flashMode, supportedFlash)) {
		 mFlashBtn.setVisibility(View.GONE);
		 mQRcodeLightBtn.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		mPagerTitleStrip = (PagerTabStrip) findViewById(R.id.viewpager_title);
	    mPagerTitleStrip.setGravity(Gravity.CENTER);  
	    mPagerTitleStrip.setVisibility(View.VISIBLE);
	    mPagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    mPagerTitleStrip.setDrawFullUnderline(false);
	    
	    mPagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.camera_background));
	    
	    // isDecor keeps ViewPager from treating the strip as one of its pages.
	    ViewPager.LayoutParams params = (ViewPager.LayoutParams) mPagerTitleStrip.getLayoutParams();
	    params.isDecor = true;


		// KDDI and tablet builds drop the dock page, so page indices shift. There, 0 = camera and
		// 1 = QR code; otherwise 0 = dock, 1 = camera and 2 = QR code. The saved camera mode is
		// this page index, not the aMode value of switchModeInterface.
		mTitleList = new ArrayList<String>();
		
	    if (!VersionManager.isKddiVersion(this) && !VersionManager.isTablet(this))
	    	mTitleList.add(getResources().getString(R.string.Com_camera_mode_base));
	    
	    mTitleList.add(getResources().getString(R.string.Com_camera_mode_capture));
	    mTitleList.add(getResources().getString(R.string.Com_camera_mode_qrcode));

	    final int getCameraMode = AppPreferenceManager.getCameraMode(this);
	    
	    mViewPager = (ViewPager)findViewById(R.id.viewpager);
	    mViewPager.setAdapter(new GuidePageAdapter(mTitleList));
	    mViewPager.setCurrentItem(getCameraMode);
	    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	       @Override
	       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	 
	       }
	       @Override
	       public void onPageSelected(int position) {
	    	   
	    	   // The same page position maps to a different mode message depending on whether the
	    	   // dock page exists.
	    	   if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)){
		    	   
				   Message msg = new Message();
				   switch (position) {
				   	   case 0:
				   		   mViewPager.setCurrentItem(0, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
				   		   msg.what = R.id.camera_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   	   
				   	   case 1:
				   		   // QR recognition state is cleared before entering QR mode, so scanning
				   		   // starts fresh.
				   		   mIsQRRecog = false;
						   mIsRunning = false;
				   		   mViewPager.setCurrentItem(1, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
				   		   msg.what = R.id.qrcode_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   }
				   
	    	   } else {
	    		   
				   Message msg = new Message();
				   switch (position) {
				   	   case 0:
				   		   mViewPager.setCurrentItem(0, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
				   		   msg.what = R.id.dock_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   	   
				   	   case 1:
				   		   mViewPager.setCurrentItem(1, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
				   		   msg.what = R.id.camera_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   	   
				   	   case 2:
				   		   mIsQRRecog = false;
						   mIsRunning = false;
				   		   mViewPager.setCurrentItem(2, true);
				   		   AppPreferenceManager.setCameraMode(Camera.this, 2);
				   		   msg.what = R.id.qrcode_mode;
				   		   mCameraHandler.sendMessage(msg);
				   	   break;
				   }
				   
	    	   }
   
	        }
	       @Override
	       public void onPageScrollStateChanged(int state) {
	       }
	    });
	    
	    mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// ACTION_MASK strips the pointer index bits, so multi-touch actions compare
				// correctly.
				final int getEvent = event.getAction() & MotionEvent.ACTION_MASK;
	            switch (getEvent) {
	                case MotionEvent.ACTION_DOWN:
	                	mDownX = event.getX();
	                	mMoveX = 0;
	                	mIsMove = false;
	                    break;
	                    
	                case MotionEvent.ACTION_MOVE:
	                	// While dragging, the parent is kept from intercepting, so the pager
	                	// receives the whole gesture.
	                	mViewPager.requestDisallowInterceptTouchEvent(true);
	                	mMoveX = event.getX();
	                	mIsMove = true;
	                	break;
	                    
	                case MotionEvent.ACTION_UP:
                    
	                	mTotalOffset = mDownX - mMoveX;

	                	// A release within 10 px of the down point counts as a tap. mMoveX is 0
	                	// when no MOVE arrived, and mIsMove is already false in that case.
	                	if(mMoveX > 0 && Math.abs(mTotalOffset) < 10) {
	                		mIsMove = false;
	                	}
	                	
	                	if(!mIsMove) {
		                	// A tap is judged by where it went down. With a width of 900 the
		                	// thirds are 300 wide: x = 120 goes to the previous page, x = 750 to
		                	// the next, and x = 450 does nothing.
		                	mTotalOffset = mDownX;
		                	final int getWidth = mViewPager.getWidth(), getButtonWidth = mViewPager.getWidth()/3;
		                	int moveDirect = 0;
		                	
		                	if(mTotalOffset > 0 && mTotalOffset < getButtonWidth)
		                		// tap on the left third: previous page
		                		moveDirect = 1;
		                	else if(mTotalOffset > getButtonWidth*2 && mTotalOffset < getWidth)
		                		// tap on the right third: next page
		                		moveDirect = -1;
		                	
		                	if(moveDirect == 1) {
		                		 
		                		// Only pages that have a previous page are handled. A left tap on
		                		// the first page matches no case and changes nothing.
		                		if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)){
		                	    	   
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 1:
		            				   		   mIsQRRecog = false;
											   mIsRunning = false;
		            				   		   mViewPager.setCurrentItem(0, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
		            				   		   msg.what = R.id.camera_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   } else {
		                		   
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 1:
		            				   		   mViewPager.setCurrentItem(0, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 0);
		            				   		   msg.what = R.id.dock_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   	   
		            				   	   case 2:
		            				   		   mIsQRRecog = false;
											   mIsRunning = false;
		            				   		   mViewPager.setCurrentItem(1, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
		            				   		   msg.what = R.id.camera_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   }

		                	} else if(moveDirect == -1) {

		                		// Only pages that have a next page are handled. A right tap on the
		                		// last page changes nothing.
		                		if (VersionManager.isKddiVersion(Camera.this) || VersionManager.isTablet(Camera.this)){
		                	    	   
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 0:
		            				   		   mViewPager.setCurrentItem(1, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
		            				   		   msg.what = R.id.qrcode_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   } else {
	
		            				   Message msg = new Message();
		            				   switch (mViewPager.getCurrentItem()) {
		            				   	   case 0:
		            				   		   mViewPager.setCurrentItem(1, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 1);
		            				   		   msg.what = R.id.camera_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   	   
		            				   	   case 1:
		            				   		   mViewPager.setCurrentItem(2, true);
		            				   		   AppPreferenceManager.setCameraMode(Camera.this, 2);
		            				   		   msg.what = R.id.qrcode_mode;
		            				   		   mCameraHandler.sendMessage(msg);
		            				   	   break;
		            				   }
		            				   
		                	   }
		                	}
	                	}

	                	// Lets the parent intercept touches again once the gesture ends.
	                	mViewPager.requestDisallowInterceptTouchEvent(false);
	                	
	                	break;
	            }
	            
				// Returning false leaves the event to the ViewPager, so its own swiping keeps
				// working alongside these taps.
				return false;
			}
	    });
	    
	}

	/**
	 * An unsupported mode leaves the current flash mode in place. If the device reports no flash
	 * mode at all, the main flash button is hidden. The parameters are pushed to the device on
	 * every call, even when unchanged.
	 */
	private void setFlashMode(String aMode) {
		String flashMode = aMode;
		List<String> supportedFlash = mParameters.getSupportedFlashModes();
		if (isSupported(flashMode, supportedFlash)) {
			mParameters.setFlashMode(flashMode);
		} else {
			flashMode = mParameters.getFlashMode();
			if (flashMode == null) {
				mFlashBtn.setVisibility(View.GONE);
			}
		}
		if (null != mCameraDevice && null != mParameters)
			mCameraDevice.setParameters(mParameters);
	}
}
