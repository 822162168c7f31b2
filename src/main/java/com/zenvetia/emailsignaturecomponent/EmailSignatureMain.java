/*
 * Activity that lets the user edit signature text, parses it with the native JNISDK against a
 * database path supplied by the caller, and finishes with a result bundle describing the outcome.
 * Text starts from the clipboard, or from a default guide string when the clipboard yields
 * nothing, and is restored from saved state after recreation. The recognize button runs
 * RecognizingAsyncTask, whose onPostExecute posts a message to mEmailSignatureHandler, which then
 * calls returnActivity with SUCCESS or FAIL. The help button and the first-open flag both launch
 * GuidePage, and the resume that follows the guide shows a tip over the recognize button.
 * Orientation is locked while a parse or tip is running.
 */
package com.zenvetia.emailsignaturecomponent;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

public class EmailSignatureMain extends Activity {

	private String mConnectDatabasePath;
	private String mESignatureString;
	/**
	 * Output buffer for the native parser, reallocated before each run and returned to the caller
	 * only on success.
	 */
	private char[] mRecognizedResults;
	private ClipboardManager mClipBoard = null;
	private ClipData mClipData;
	private EditText mESignatureEditText = null;
	private Handler mEmailSignatureHandler;
	/**
	 * Taken from the launching intent; true makes onCreate open GuidePage at once and makes the
	 * first onResume skip the tip.
	 */
	private boolean mIsFirstOpen;
	private ProgressDialog mImageProcessDialog;
	private Handler mTipsHandler = new Handler();
	/**
	 * Set to false whenever GuidePage is launched from here; the next onResume sets it back to
	 * true and shows the recognize tip, so the tip appears only after returning from the guide.
	 */
	private boolean mIsFirstEntry ;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the on-screen text first so the saved string matches the current edit rather than
		// an older captured value.
		mESignatureString = mESignatureEditText.getText().toString();
		outState.putString("mConnectDatabasePath", mConnectDatabasePath);
		outState.putBoolean("mIsFirstOpen", mIsFirstOpen);
		outState.putBoolean("mIsFirstEntry", mIsFirstEntry);
		outState.putString("mESignatureString", mESignatureString);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_signal_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		// Defaults used when neither the intent nor saved state supplies a value; mIsFirstEntry
		// starts true so onResume shows no tip unless GuidePage was launched.
		mConnectDatabasePath = "";
		mIsFirstOpen = false;
		mIsFirstEntry = true;
		mESignatureString = "";
		// A fresh launch reads the intent and clipboard; a recreation restores all four saved
		// values instead, so the clipboard is not read again.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				if (getIntent().hasExtra(ESDefine.Pref.DATABASEPATH))
					mConnectDatabasePath = getIntent().getStringExtra(ESDefine.Pref.DATABASEPATH);
				if (getIntent().hasExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN))
					mIsFirstOpen = getIntent().getBooleanExtra(ESDefine.Pref.INTNET_ID_IS_FIRST_OPEN, false);
			}
			mClipBoard = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			mClipData = mClipBoard.getPrimaryClip();
//			check clipboard
			mESignatureString = checkClip();
//			if clipboard is empty then use the default direction
			if (mESignatureString.length() <= 0)
				mESignatureString = getString(R.string.Com_emailsignature_guide_direction_text);
		}
		else
		{
			mConnectDatabasePath = savedInstanceState.getString("mConnectDatabasePath");
			mIsFirstOpen = savedInstanceState.getBoolean("mIsFirstOpen");
			mIsFirstEntry = savedInstanceState.getBoolean("mIsFirstEntry");
			mESignatureString = savedInstanceState.getString("mESignatureString");
		}
		
		// A null or empty path sets the NO_DATABASE_PATH result and calls finish, but finish only
		// schedules the close, so the rest of onCreate still runs.
		if (mConnectDatabasePath == null || mConnectDatabasePath.length() <= 0)
		{
			// Return back to Mainpage
			returnActivity(ESDefine.ReturnCode.NO_DATABASE_PATH);			
		}
		
		//show data in esignature textbox		
		mESignatureEditText = (EditText) findViewById(R.id.esignature_context);
		mESignatureEditText.setText(mESignatureString);
		//get recognize result
		mEmailSignatureHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Recognition outcomes end the activity with the matching code; click_tips arrives
				// through the TipsManager that runnableTips builds with this handler, and it
				// releases the lock taken for the tip.
				if (msg.what == R.id.ident_result)
					returnActivity(ESDefine.ReturnCode.SUCCESS);
				else if (msg.what == R.id.ident_result_fail)
					returnActivity(ESDefine.ReturnCode.FAIL);
				if (msg.what == R.id.click_tips) {
					unlockOrientation();
				}
					
				super.handleMessage(msg);
			}

		};
		//help button
		FrameLayout buttonHelp = (FrameLayout) findViewById(R.id.button_help);
		buttonHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsFirstEntry = false;
				// Stores the current edit so onResume can put it back when GuidePage returns.
				mESignatureString = mESignatureEditText.getText().toString();
				Intent intent = new Intent();
				intent.setClass(EmailSignatureMain.this, GuidePage.class);
				startActivity(intent);

			}
		});

		setActionBar();
		// if first open
		if (mIsFirstOpen) {

			// Same steps as the help button; clearing mIsFirstEntry makes the resume after the
			// guide show the recognize tip.
			mIsFirstEntry = false;
			mESignatureString = mESignatureEditText.getText().toString();
			Intent intent = new Intent();
			intent.setClass(EmailSignatureMain.this, GuidePage.class);
			startActivity(intent);

		}
	}

	protected void onResume() {
		super.onResume();
		// Falls back to the default guide text when the stored string is empty, for example when
		// the user cleared the box before leaving.
		if (mESignatureString.length() <= 0)
			mESignatureString = getString(R.string.Com_emailsignature_guide_direction_text);
		mESignatureEditText.setText(mESignatureString);
		//if is the first time open
		if (mIsFirstOpen) {
			// The first resume comes directly after onCreate, before the guide has covered the
			// screen, so it only clears the flag and the tip waits for the resume after the guide.
			mIsFirstOpen = false;
		}
		else if (mIsFirstEntry == false){
			// Posting to the recognize view runs runnableTips later on the UI thread, after this
			// resume completes.
			mIsFirstEntry = true;
			findViewById(R.id.linearlayout_recognize).post(runnableTips);
		}
	}

	/**
	 * Builds the result bundle for code and finishes. Each known code is stored under JUDGECODEID;
	 * SUCCESS also adds the edited text and the parser's char buffer, FAIL adds only the text, and
	 * an unknown code yields an empty bundle. The result is always RESULT_OK, so callers must read
	 * JUDGECODEID to tell the outcomes apart.
	 */
	private void returnActivity(int code) {
		Bundle myBundle = new Bundle();
		Intent myI = new Intent();
		switch (code) {
		case ESDefine.ReturnCode.SUCCESS:
			myBundle.putInt(ESDefine.Pref.JUDGECODEID, ESDefine.ReturnCode.SUCCESS);
			myBundle.putString(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING, mESignatureString);
			myBundle.putCharArray(ESDefine.Pref.IDENTRESULT, mRecognizedResults);
			break;
		case ESDefine.ReturnCode.FAIL:
			myBundle.putInt(ESDefine.Pref.JUDGECODEID, ESDefine.ReturnCode.FAIL);
			myBundle.putString(ESDefine.Pref.INTNET_ID_E_SIGNATURE_STRING, mESignatureString);
			break;
		case ESDefine.ReturnCode.NONE:
			myBundle.putInt(ESDefine.Pref.JUDGECODEID, ESDefine.ReturnCode.NONE);
			break;
		case ESDefine.ReturnCode.NO_DATABASE_PATH:
			myBundle.putInt(ESDefine.Pref.JUDGECODEID, ESDefine.ReturnCode.NO_DATABASE_PATH);
			break;
		default:
			break;
		}
		myI.putExtras(myBundle);
		setResult(RESULT_OK, myI);
		finish();
	}

	/**
	 * Concatenates the text form of every item in the primary clip with no separator, so items "a"
	 * and "b" give "ab"; returns an empty string when there is no clipboard service or no clip.
	 */
	private String checkClip() {
//		get Clip from Clipboard
		String resultString = "";
		if (mClipBoard != null) {
			mClipData = mClipBoard.getPrimaryClip();
			if (mClipData != null) {
				int count = mClipData.getItemCount();
				for (int i = 0; i < count; i++) {
					Item item = mClipData.getItemAt(i);
					CharSequence text = item.coerceToText(this);
					resultString += text;
				}
			}
		}
		return resultString;
	}

	/**
	 * Installs a custom action bar view whose recognize button starts parsing and whose previous
	 * button finishes with NONE; with no action bar, neither button is created.
	 */
	private void setActionBar() {
//		get action bar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			LinearLayout mLinearLayoutESActionBar = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.email_signature_action_bar, null);
			FrameLayout mESPreviousBtn = (FrameLayout) mLinearLayoutESActionBar
					.findViewById(R.id.imageView_ES_previous);
			FrameLayout mLinearLayoutRecognize = (FrameLayout) mLinearLayoutESActionBar
					.findViewById(R.id.linearlayout_recognize);

			mLinearLayoutRecognize.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Captures the edited text before the task starts, because doInBackground
					// reads mESignatureString on a worker thread.
					mESignatureString = mESignatureEditText.getText().toString();
					new RecognizingAsyncTask().execute();
				}
			});

			mESPreviousBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Produces the same result as returnActivity(NONE), built inline.
					Bundle myBundle = new Bundle();
					Intent myI = new Intent();
					myBundle.putInt(ESDefine.Pref.JUDGECODEID, ESDefine.ReturnCode.NONE);
					myI.putExtras(myBundle);
					setResult(RESULT_OK, myI);
					finish();

				}
			});
			
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mLinearLayoutESActionBar,
					new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT));
			actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets a NONE result and calls finish, and the super call still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnActivity(ESDefine.ReturnCode.NONE);

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs the native parse off the UI thread: onPreExecute prepares the buffer and dialog,
	 * doInBackground connects, parses and disconnects, and onPostExecute turns the outcome into a
	 * handler message.
	 */
	class RecognizingAsyncTask extends
		AsyncTask<Void, Integer, String> {
		/**
		 * Native return value, or -1 when any exception was thrown.
		 */
		private int mResultNumber;
		boolean mHasResult = false;
		
		@Override
		protected void onPreExecute() {
			// A new zero-filled buffer each run; because success is judged by its first char being
			// nonzero, reusing an old buffer could let an empty parse pass.
			mRecognizedResults = new char[2048];
			// Orientation is locked until onPostExecute, so a rotation cannot rebuild the screen
			// while the parse is running.
			lockOrientation();
			// Pop a ProgressDialog to user
			mImageProcessDialog = new ProgressDialog(EmailSignatureMain.this);
			mImageProcessDialog
					.setMessage(getString(R.string.Com_emailsignature_image_process_prograss_title));
			// Not cancelable, so only onPostExecute closes it.
			mImageProcessDialog.setCancelable(false);

			mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mImageProcessDialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// Do recognize step
			boolean connected = false;
			// connected becomes true only after Connect returns, so Disconnect runs only after a
			// successful connect, even when parsing throws.
			try {
				// Connect database
				JNISDK.Connect(mConnectDatabasePath.getBytes());
				connected = true;
				// Do Recognize
				mResultNumber = JNISDK.ParsingSignature(mESignatureString.toCharArray(),
						mRecognizedResults);

			} catch (Exception e) {
				e.printStackTrace();
				mResultNumber = -1;
			} finally {
				// Disconnect databasea
				if (connected) {
					try {
						JNISDK.Disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Success needs both a nonnegative return and a nonzero first char; for example, a
			// return of 0 with nothing written to the buffer counts as failure.
			if (mResultNumber >= 0 && mRecognizedResults[0] > '\0')
				mHasResult = true;

			// Always "ok", so onPostExecute always posts one of the two messages and the outcome
			// travels in mHasResult.
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// show recognize result
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message msg = new Message();
				if (mHasResult) {
					msg.what = R.id.ident_result;
					mEmailSignatureHandler.sendMessage(msg);
				} else {
					msg.what = R.id.ident_result_fail;
					mEmailSignatureHandler.sendMessage(msg);
				}
			}
			// The message is handled later on the UI thread, so the dialog is dismissed and
			// orientation released before returnActivity finishes the activity.
			mImageProcessDialog.dismiss();
			unlockOrientation();
		}
	}
	
	/**
	 * Locks orientation and plays one tip window pointing at the recognize button. The title,
	 * value and id arrays are parallel, with one entry per tip, and the lock is released when the
	 * handler receives click_tips.
	 */
	final Runnable runnableTips = new Runnable() {

		@Override
		public void run() {
			lockOrientation();
			TipsManager mTipsManager = new TipsManager(mEmailSignatureHandler);

			String[] title = { getString(R.string.Tip_common_recognize_label)};

			String[] value = { getString(R.string.Tip_email_signature_recognize_btn)};

			// The id of the UI component.
			int[] id = { R.id.linearlayout_recognize};

			for (int i = 0; i < title.length; i++) {
				TipsWindow mTipsWindow = new TipsWindow(
						EmailSignatureMain.this);

				mTipsWindow.setTitle(title[i]);

				mTipsWindow.setDescription(value[i]);

				mTipsWindow.setMainTarget(new ViewTarget(id[i], EmailSignatureMain.this));

				mTipsWindow.setMainTargetVisible(true);
				
				mTipsWindow.setButtonDismiss(true);

				mTipsManager.add(mTipsWindow);

			}

			mTipsManager.play();
		}
	};
	
	/**
	 * Pins the current orientation but allows its sensor-flipped variant, so landscape locks to
	 * sensor landscape and can turn 180 degrees but not to portrait. Any value other than
	 * landscape, including undefined, maps to portrait.
	 */
	private void lockOrientation() {

		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	/**
	 * Hands rotation back to the user's own rotation setting.
	 */
	private void unlockOrientation() {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
