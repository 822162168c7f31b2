/*
 * Shows a guide screen with default signature text and walks the user through two tip windows
 * before closing itself. Half a second after creation, tipsRunnable shows the first tip. The first
 * click_tips message selects all the text and shows the second tip, and the second one clears
 * mESignatureString and releases the orientation lock. runnable polls mESignatureString every 500
 * ms and finishes the activity once it is empty, which is how the second click ends the guide.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

public class GuidePage extends Activity {
	public static final String INTENT_ID_E_SIGNATURE_STRING = "e_signature_string";
	private ActionBar mActionBar;
	private LinearLayout mLinearLayoutGuideActionBar;
	public String mESignatureString = "";
	public Handler mGuideActivityHandler;
	private EditText mEditText;
	private Handler mHandler;
	private Handler mTipsHandler = new Handler();
	/**
	 * False until the first click_tips; it tells the handler whether to show the second tip or end
	 * the guide.
	 */
	private boolean mIsFirst = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mESignatureString = getString(R.string.Com_emailsignature_guide_direction_text);
		mEditText = (EditText) findViewById(R.id.guide_esignature_context);
		mEditText.setText(mESignatureString);
		mHandler = new Handler();
		// The first tip waits 500 ms, while the polling loop starts at once and keeps rescheduling
		// itself.
		mTipsHandler.postDelayed(tipsRunnable, 500);
		mHandler.post(runnable);
		setActionBar();
		// The handler is created after the posts, which still works because posted runnables run
		// only after onCreate returns on this thread.
		mGuideActivityHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == R.id.click_tips)
				{
					// Cancels the first tip if it has not been shown yet.
					mTipsHandler.removeCallbacks(tipsRunnable);
					if (!mIsFirst)
					{
						mIsFirst = true;
						mEditText.setSelection(0, mEditText.getText().length());
						showTipsStep();
					}
					else
					{
						// Emptying the string makes the polling runnable finish the activity on
						// its next pass.
						mESignatureString = "";
						unlockOrientation();
					}
				}
				super.handleMessage(msg);
			}
		};
	
	}
	
	/**
	 * Locks orientation and plays the second tip, aimed at the same text view as the first; its
	 * click_tips then takes the handler's ending branch.
	 */
	private void showTipsStep()
	{
		lockOrientation();
		TipsManager mTipsManager = new TipsManager( mGuideActivityHandler);
		
		String[] title = { getString(R.string.Tip_guide_tips_title2)};

		String[] value = { getString(R.string.Tip_guide_tips_content_two)};

		// The id of the UI component.
		int[] targetIds = { R.id.text};
		for (int i = 0; i < 1; i++) {
			TipsWindow mTipsWindow = new TipsWindow(GuidePage.this);

			mTipsWindow.setTitle(title[i]);

			mTipsWindow.setDescription(value[i]);

			mTipsWindow.setMainTarget(new ViewTarget(targetIds[i], GuidePage.this));

			mTipsWindow.setMainTargetVisible(true);
			
			mTipsWindow.setButtonDismiss(true);

			mTipsManager.add(mTipsWindow);

		}

		mTipsManager.play();
	}
	
	@Override
	protected void onDestroy() {
		// Removes both pending callbacks so neither runs after the activity is destroyed.
		if (runnable != null)
		{
			mHandler.removeCallbacks(runnable);
		}
		if (tipsRunnable != null)
		{
			mTipsHandler.removeCallbacks(tipsRunnable);
		}
		
		super.onDestroy();
	}
	
	final Runnable tipsRunnable = new Runnable() {
		
		@Override
		public void run() {
			lockOrientation();
			
			TipsManager mTipsManager = new TipsManager(mGuideActivityHandler);

			String[] title = { getString(R.string.Data_guide_tips_title)};

			String[] value = { getString(R.string.Tip_guide_tips_content)};

			// The id of the UI component.
			int[] targetIds = { R.id.text};
			
			for (int i = 0; i < 1; i++) {
				TipsWindow mTipsWindow = new TipsWindow(GuidePage.this);

				mTipsWindow.setTitle(title[i]);

				mTipsWindow.setDescription(value[i]);

				mTipsWindow.setMainTarget(new ViewTarget(targetIds[i], GuidePage.this));

				mTipsWindow.setMainTargetVisible(true);
				
				mTipsWindow.setButtonDismiss(true);

				mTipsManager.add(mTipsWindow);

			}

			mTipsManager.play();
		}
	};

	final Runnable runnable = new Runnable() 
	{
	
		@Override
		public void run() {
			// An empty or null string cancels the pending tip and the next poll, then closes the
			// guide; otherwise it checks again in 500 ms.
			if (mESignatureString == null || mESignatureString.length() <= 0)
			{
				mTipsHandler.removeCallbacks(tipsRunnable);
				mHandler.removeCallbacks(runnable);
				finish();
			}
			else
			{
				mHandler.postDelayed(runnable, 500);
			}
			
		}
	};

	private void setActionBar() {
		mActionBar = getActionBar();
		mLinearLayoutGuideActionBar = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.guide_action_bar, null);

		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mLinearLayoutGuideActionBar,
					new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
	
	/**
	 * The back key stops polling and cancels a pending tip before the default handling
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key cancels the polling loop and the pending tip; other keys go straight
		// to the default handling.
		if (runnable != null && keyCode == KeyEvent.KEYCODE_BACK)
		{
			mHandler.removeCallbacks(runnable);
		}
		if (tipsRunnable != null && keyCode == KeyEvent.KEYCODE_BACK)
		{
			mTipsHandler.removeCallbacks(tipsRunnable);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pins the current orientation family as in the main screen; any value other than landscape
	 * maps to portrait.
	 */
	private void lockOrientation() {

			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
	}

	private void unlockOrientation() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
