/*
 * Shows the first queued card's photo, lets the user pick a recognition language, and then starts
 * recognition or goes back to the camera or an image picker. onResume decodes the card's JPEG on a
 * worker thread, which also hands the bytes to the native binarizer. The worker posts its result
 * to mHandler, which runs the load and recognition completions on the UI thread. Dialog 14 covers
 * the load, and dialogs 11 and 13 report a failed load or a failed recognition. Four flags stop
 * repeated taps or resumes from starting the same work twice, and the back paths free the native
 * image and clear the shared card list.
 */
package com.zenvetia.bcr.worldcard.imageview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.camera.CameraActivity;
import com.zenvetia.bcr.worldcard.model.CardInfo;
import com.zenvetia.bcr.worldcard.model.CardInfoList;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.bcr.worldcard.viewer.ViewContactActivity;
import com.zenvetia.utility.BitmapUtility;

public class ShowImageActivity extends Activity {

	/**
	 * Set in onRecogButtonClick and cleared in finishUnderstanding; while it is true the back key
	 * is swallowed and further recognise taps are ignored.
	 */
	private boolean mIsRecognising = false;
	/**
	 * Blocks a second back tap; it is reset only when the image picker returns RESULT_OK.
	 */
	private boolean mIsBackPress = false;
	private boolean mIsLangPress = false;
	/**
	 * Set on the UI thread just before the load thread starts and cleared in finishLoadPicture, so
	 * a resume during the load does not start a second thread.
	 */
	private boolean mIsLoading = false;
	
	/**
	 * First entry of the shared CardInfoList, or null when the list is empty; later entries are
	 * never read here.
	 */
	private CardInfo mCardInfo = null;
	private ShowImageView mImageView = null;
	/**
	 * Written by the load thread and read on the UI thread only after the finish message arrives
	 * through mHandler.
	 */
	private Bitmap mBitmap = null;
		
	/**
	 * Language labels; an index into this array converts to and from the stored language through
	 * PreferenceInfo.transRecogLang2Pos and transPos2RecogLang.
	 */
	private String[] mRecogLangStrings = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.showimage);
		
		if (CardInfoList.getInstance().size() >= 1) {
			mCardInfo = CardInfoList.getInstance().get(0);
		}
				
		if (icicle != null) {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}

		// Resets the shared rotation state; onRecogButtonClick overwrites Global.mImageRotateDir
		// with the rotation it actually sends.
		Global.mHaveSetPhoto = false;
		mIsRecognising = false;
		mIsBackPress = false;
		Global.mImageRotateDir = 0;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// setContentView replaces every view, so initControls must wire the new ones, and a
		// decoded bitmap is shown again through the same finish message posted 250 ms later rather
		// than set directly.
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.showimage);
		initControls();

		if (mBitmap != null) {
			Message message = mHandler.obtainMessage(R.id.udm_loadpicture_finish, Boolean.valueOf(true));
			mHandler.sendMessageDelayed(message, 250);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        
		initControls();

		// With a bitmap already decoded, the image is shown again through finishLoadPicture, which
		// also clears mIsLoading; removing dialog 14 there is harmless when it is not showing.
		if (mBitmap != null) {
			Message message = mHandler.obtainMessage(R.id.udm_loadpicture_finish, Boolean.valueOf(true));
			mHandler.sendMessageDelayed(message, 250);
		} else if (!mIsLoading) {
			showDialog(14);
			Thread thread = new Thread(new Runnable() {
						public void run() {
							boolean bResult = false;
							try {
								if (mBitmap != null && !mBitmap.isRecycled()) {
									mBitmap.recycle();
								}

								if (CardInfoList.getInstance().size() >= 1) {
									mCardInfo = CardInfoList.getInstance().get(0);
								}
								
								// With no card or no JPEG bytes, bResult stays false and the
								// handler shows dialog 11.
								if (mCardInfo != null && mCardInfo.jpegCard != null) {
									// The native copy made here is what RotateBinarize later turns
									// and what DeleteBinarize releases on each exit path.
									JNISDK.CreateBinarize(mCardInfo.jpegCard, (byte) 3, Global.mKerenlRatio);
									Global.mAutoRotate = false;
									mBitmap = BitmapUtility.loadBitmapFromData(mCardInfo.jpegCard, Global.mShowRatio);
									// A portrait bitmap, for example 600 wide by 1000 high, sets
									// Global.mAutoRotate, which onRecogButtonClick uses to choose
									// the rotation.
									if (null != mBitmap && mBitmap.getHeight() > mBitmap.getWidth()) {
										Global.mAutoRotate = true;
									}
									if (mBitmap != null) {
										bResult = true;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even after an exception, with bResult false, so dialog 14 is
							// always dismissed; mHandler delivers it on the UI thread.
							Message message = mHandler.obtainMessage(R.id.udm_loadpicture_finish, Boolean.valueOf(bResult));
							message.sendToTarget();
						}
					});
			mIsLoading = true;
			thread.start();
		}
	}
			
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCardInfo = null;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		
		if (mImageView != null) {
			mImageView.release();
		}
	}

	/**
	 * Back does nothing while recognition runs. Otherwise it frees the native image and the card
	 * list, then opens the image picker in operate mode 1 or returns to the camera. Menu and
	 * search are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Return
			if (this.mIsRecognising) {
				return true;
			}
			JNISDK.DeleteBinarize();
			CardInfoList.getInstance().clear();
			if (Global.mOperateMode == 1) {
				this.onLoadFileButtonClick();
				return true;
			} else {
				this.onBackButtonClick();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 14: {
				ProgressDialog pdProgressDialog = new ProgressDialog(this);
				pdProgressDialog.setMessage(getResources().getString(R.string.ids_msg_loadpicture_wait));
				pdProgressDialog.setIndeterminate(true);
				pdProgressDialog.setCancelable(false);
				dialog = pdProgressDialog;
			}
			break;
		case 12: {
				ProgressDialog pdProgressDialog = new ProgressDialog(this);
				pdProgressDialog.setMessage(getResources().getString(R.string.ids_msg_recog_wait));
				pdProgressDialog.setIndeterminate(true);
				pdProgressDialog.setCancelable(false);
				dialog = pdProgressDialog;
			}
			break;
		case 13: {
				dialog = new AlertDialog.Builder(ShowImageActivity.this)
						.setIcon(R.drawable.logo)
						.setTitle(getResources().getString(R.string.ids_main_title))
						.setMessage(getResources().getString(R.string.ids_msg_recog_failed))
						.setPositiveButton(getResources().getString(R.string.ids_button_ok_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Disable recognition unit
										JNISDK.DeleteBinarize();
										CardInfoList.getInstance().clear();
										finish();
									}
								}
								)
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
									// Back on the failure dialog does the same cleanup as OK;
									// returning false leaves the key to the dialog's default
									// handling.
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) { // Return
											JNISDK.DeleteBinarize();
											CardInfoList.getInstance().clear();
											finish();
										}
										return false;
									}
								}
								)
						.create();
			}
			break;
		case 11: {
				dialog = new AlertDialog.Builder(ShowImageActivity.this)
						.setIcon(R.drawable.logo)
						.setTitle(getResources().getString(R.string.ids_main_title))
						.setMessage(getResources().getString(R.string.ids_msg_loadpicture_failed))
						.setPositiveButton(getResources().getString(R.string.ids_button_ok_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Disable recognition unit
										JNISDK.DeleteBinarize();
										CardInfoList.getInstance().clear();
										finish();
									}
								}
								)
						.create();
			}
			break;
		}
		return dialog;
	}

	/**
	 * Runs from onResume and after each configuration change because the views are replaced. The
	 * image view is used without a null check, so the layout must contain it. Each button's layout
	 * and text view share one set of listeners.
	 */
	private void initControls() {
    	mRecogLangStrings = getResources().getStringArray(R.array.IDS_SETTING_WESTEUP_LANG_ARRAY);

    	mImageView = (ShowImageView) findViewById(R.id.aid_showimage_imageview_image);
    	mImageView.setActivityLayout();
    	mImageView.requestFocus();
    	
    	LinearLayout langLayout = (LinearLayout) findViewById(R.id.aid_showimage_lang_layout);
    	if (langLayout != null) {
            langLayout.setOnClickListener(langClickListener);
            langLayout.setOnTouchListener(langTouchListener);
            langLayout.setOnFocusChangeListener(langFocusChangeListener);
    	}

    	TextView langTextView = (TextView) findViewById(R.id.aid_showimage_lang_button);

    	if (langTextView != null) {
        	// The stored language becomes an index into mRecogLangStrings, which picks the label
        	// to show.
        	int pos = PreferenceInfo.transRecogLang2Pos(PreferenceInfo.getInstance().readRecogLang(this));
        	
            langTextView.setText(mRecogLangStrings[pos]);

            langTextView.setOnClickListener(langClickListener);
            langTextView.setOnTouchListener(langTouchListener);
            langTextView.setOnFocusChangeListener(langFocusChangeListener);
    	}

    	LinearLayout backLayout = (LinearLayout) findViewById(R.id.aid_showimage_back_layout);
    	if (backLayout != null) {
            backLayout.setOnClickListener(backClickListener);
            backLayout.setOnTouchListener(backTouchListener);
            backLayout.setOnFocusChangeListener(backFocusChangeListener);
    	}

    	TextView backTextView = (TextView) findViewById(R.id.aid_showimage_back_button);
    	if (backTextView != null) {
            backTextView.setOnClickListener(backClickListener);
            backTextView.setOnTouchListener(backTouchListener);
            backTextView.setOnFocusChangeListener(backFocusChangeListener);
    	}

    	LinearLayout recogLayout = (LinearLayout) findViewById(R.id.aid_showimage_recog_layout);
    	if (recogLayout != null) {
            recogLayout.setOnClickListener(recogClickListener);
            recogLayout.setOnTouchListener(recogTouchListener);
            recogLayout.setOnFocusChangeListener(recogFocusChangeListener);
    	}

    	
    	TextView recogTextView = (TextView) findViewById(R.id.aid_showimage_recog_button);
    	if (recogTextView != null) {
            recogTextView.setOnClickListener(recogClickListener);
            recogTextView.setOnTouchListener(recogTouchListener);
            recogTextView.setOnFocusChangeListener(recogFocusChangeListener);
    	}
	}

	private View.OnClickListener langClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// mIsLangPress keeps a second tap from stacking another picker. ClickPickedListener,
			// KeyPickedListener and the cancel listener clear it.
			if (!mIsLangPress) {
				// A picker opens only when there are at least two languages to choose from.
				if (mRecogLangStrings.length > 1) {
					mIsLangPress = true;
					new AlertDialog.Builder(ShowImageActivity.this)
					.setItems(mRecogLangStrings, new ClickPickedListener())
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							mIsLangPress = false;
						}
					})
					.setOnKeyListener(new KeyPickedListener()).show();
				}
			}
		}
	};

	private View.OnTouchListener langTouchListener = new View.OnTouchListener() {
		// Only swaps the layout's background, even when the touch lands on the text view;
		// returning false lets the click still fire.
		public boolean onTouch(View v, MotionEvent event) {
			final LinearLayout langLayout = (LinearLayout) findViewById(R.id.aid_showimage_lang_layout);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				langLayout.setBackgroundResource(R.drawable.common_button_down);
				break;
			case MotionEvent.ACTION_UP:
				langLayout.setBackgroundResource(R.drawable.common_button_normal);
				break;
			}
			return false;
		}
	};

	
	private View.OnFocusChangeListener langFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundResource(R.drawable.common_button_down);
			} else {
				v.setBackgroundResource(R.drawable.common_button_normal);
			}
		}
	};

	/** Clicked back button */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((LinearLayout) findViewById(R.id.aid_showimage_back_layout))
					.setBackgroundResource(R.drawable.common_button_normal);
			// A second tap is ignored until the picker returns RESULT_OK and resets the flag.
			if (!mIsBackPress) {
				mIsBackPress = true;
				if (Global.mOperateMode == 1) {
					onLoadFileButtonClick();
				} else {
					onBackButtonClick();
				}
			}
		}
	};

	private View.OnTouchListener backTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			final LinearLayout backLayout = (LinearLayout) findViewById(R.id.aid_showimage_back_layout);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Once back has been pressed, the button no longer takes on its pressed look.
				if (mIsBackPress) {
					backLayout
							.setBackgroundResource(R.drawable.common_button_normal);
				} else {
					backLayout.setBackgroundResource(R.drawable.common_button_down);
				}
				break;
			case MotionEvent.ACTION_UP:
				backLayout.setBackgroundResource(R.drawable.common_button_normal);
				break;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener backFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundResource(R.drawable.common_button_down);
			} else {
				v.setBackgroundResource(R.drawable.common_button_normal);
			}
		}
	};

	private View.OnClickListener recogClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onRecogButtonClick();
		}
	};

	private View.OnTouchListener recogTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			final LinearLayout recogLayout = (LinearLayout) findViewById(R.id.aid_showimage_recog_layout);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recogLayout.setBackgroundResource(R.drawable.common_button_down);
				break;

			case MotionEvent.ACTION_UP:
				recogLayout.setBackgroundResource(R.drawable.common_button_normal);
				break;
			}
			return false;
		}
	};
	
	private View.OnFocusChangeListener recogFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setBackgroundResource(R.drawable.common_button_down);
			} else {
				v.setBackgroundResource(R.drawable.common_button_normal);
			}
		}
	};

	private void onBackButtonClick() {
		// Frees the native image and the card list before opening the camera in card-picture mode,
		// and finishes so this screen is closed.
		JNISDK.DeleteBinarize();
		CardInfoList.getInstance().clear();
		Intent intent = new Intent(ShowImageActivity.this, CameraActivity.class);
		intent.putExtra("takePictureMode", "takeCardPicture");
		startActivity(intent);
		finish();
	}

	private void onLoadFileButtonClick() {
		// Clears all card state so that mBitmap is null when onResume runs after the picker; a
		// fresh load then reads whatever CardInfoList holds at that point.
		JNISDK.DeleteBinarize();
		CardInfoList.getInstance().clear();
		mCardInfo = null;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		if (mImageView != null) {
			mImageView.release();
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		Intent destIntent = Intent.createChooser(intent, getResources().getString(R.string.ids_main_openfile));
		// Request code 0 is not checked in onActivityResult; any result other than RESULT_OK
		// finishes this screen.
		startActivityForResult(destIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker closes this screen.
		if (resultCode == RESULT_OK) {
			mIsBackPress = false;
			// onActivityResult runs before onResume, so whatever this call leaves in CardInfoList
			// is what the onResume load reads.
			BitmapUtility.doLoadJpgFile(this, data);
		} else {
			finish();
		}
	}

	private void onRecogButtonClick() {
		// Ignored while recognition runs or when there is no card.
		if (!mIsRecognising && mCardInfo != null) {
			showDialog(12);
			mIsRecognising = true;

			// With auto-rotate on, a stored direction of 0 sends 1 and 2 sends 3, while 1 and any
			// other value pass through unchanged. Global.mImageRotateDir records the value sent.
			if (Global.mAutoRotate == true) {
				// image is taller than wide: adjust the card's rotation before recognition
				if (mCardInfo.imageRotateDir == 0) {
					JNISDK.RotateBinarize((byte) 1);
					Global.mImageRotateDir = 1;
				} else if (mCardInfo.imageRotateDir == 1) {
					JNISDK.RotateBinarize((byte) mCardInfo.imageRotateDir);
					Global.mImageRotateDir = (byte) mCardInfo.imageRotateDir;
				} else if (mCardInfo.imageRotateDir == 2) {
					JNISDK.RotateBinarize((byte) 3);
					Global.mImageRotateDir = 3;
				} else {
					JNISDK.RotateBinarize((byte) mCardInfo.imageRotateDir);
					Global.mImageRotateDir = (byte) mCardInfo.imageRotateDir;
				}
			} else {
				// use the card's own rotation setting
				JNISDK.RotateBinarize((byte) mCardInfo.imageRotateDir);
				Global.mImageRotateDir = (byte) mCardInfo.imageRotateDir;
			}

			// The card's rotation and result language are reset to 0 after being used, before the
			// card is handed to the recognition thread.
			mCardInfo.imageRotateDir = 0;
			mCardInfo.resultLang = 0;

			// When recognition is done, it is handled as the udm_recog_finish message in mHandler,
			// which calls finishUnderstanding.
			UnderstandThread understandThread = new UnderstandThread(this, mCardInfo);
			understandThread.start();
		}
	}

	private final class ClickPickedListener implements DialogInterface.OnClickListener {
		/**
		 * which is the tapped index: its label is shown, its language is stored, and the card gets
		 * the value read back from the preference, so the card matches what was saved.
		 */
		public void onClick(DialogInterface dialog, int which) {
			mIsLangPress = false;
			final TextView langTextView = (TextView) findViewById(R.id.aid_showimage_lang_button);
			langTextView.setText(mRecogLangStrings[which]);
			
        	PreferenceInfo.writeRecogLang(ShowImageActivity.this, PreferenceInfo.transPos2RecogLang(which));
			if (mCardInfo != null) {
				mCardInfo.recogLang = PreferenceInfo.getInstance().readRecogLang(ShowImageActivity.this);
			}
		}
	}

	private final class KeyPickedListener implements DialogInterface.OnKeyListener {
		/**
		 * Back, menu, home and search all clear mIsLangPress; returning false leaves the key to
		 * the dialog, so back still cancels it.
		 */
		public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
			if (keycode == KeyEvent.KEYCODE_BACK) {
				mIsLangPress = false;
			} else if (keycode == KeyEvent.KEYCODE_MENU) {
				mIsLangPress = false;
			} else if (keycode == KeyEvent.KEYCODE_HOME) {
				mIsLangPress = false;
			} else if (keycode == KeyEvent.KEYCODE_SEARCH) {
				mIsLangPress = false;
			}
			return false;
		}
	}
	
	/** Thread Handler */
	public Handler mHandler = new Handler() {
		// Both messages must carry a Boolean in obj; the cast fails for anything else.
		public void handleMessage(Message msg) {
			boolean bResult = false;
			switch (msg.what) {
			case R.id.udm_loadpicture_finish:
				bResult = ((Boolean) msg.obj).booleanValue();
				finishLoadPicture(bResult);
				break;
			case R.id.udm_recog_finish:
				bResult = ((Boolean) msg.obj).booleanValue();
				finishUnderstanding(bResult);
				break;
			}
		}
	};
	
	/**
	 * On success the image is shown turned by imageRotateDir times 90 degrees, for example 1 gives
	 * 90. On failure, dialog 14 gives way to dialog 11, whose OK frees the native image and
	 * finishes.
	 */
	private void finishLoadPicture(boolean bResult) {
		mIsLoading = false;
		if (bResult == false) {
			removeDialog(14);
			showDialog(11);
		} else {
			if (mBitmap != null && mImageView != null) {
				mImageView.setImage(mBitmap, false, mCardInfo.imageRotateDir * 90);
			}
			removeDialog(14);
		}
	}
	
	private void finishUnderstanding(boolean bResult) {
		// With a hardware keyboard open the orientation stops following the sensor; otherwise it
		// follows it again.
		if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// Success opens the contact viewer and finishes. Failure replaces progress dialog 12 with
		// dialog 13, whose OK or back frees the native image and finishes.
		if (bResult == true) {
			Intent intent = new Intent(ShowImageActivity.this, ViewContactActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Understand failed.
			removeDialog(12);
			showDialog(13);
		}
		mIsRecognising = false;
	}
}
