/*
 * Runs a license check when the screen opens and returns its outcome to the caller through
 * setResult and finish. onCreate shows a non-cancelable progress dialog, DES-encrypts the SIM
 * subscriber ID and hands it to HamiLicenseChecker together with mHamiHandler. The checker's
 * answer comes back as a message on that handler. On a success with a usable subscriber number,
 * the handler either repeats the check while a stored cache counter stays above zero, or, once it
 * reaches zero, may generate a payment file through the native SDK and returns RESULT_OK. Failures
 * return RESULT_CANCELED, after an exit dialog for result codes 014 and 015.
 */
package com.zenvetia.chunghwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.google.gdata.data.DateTime;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DESUtil;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.Date;

public class Verification extends Activity {
	/**
	 * License name passed as bytes to the native payment-file call.
	 */
	private static final String LICENSE = "bcr_license";
	/**
	 * Key given to DESUtil.encryptDES for the subscriber ID, in onCreate and on every repeated
	 * check.
	 */
	private static final String DES_KEY = "CHANGEME";
	private Context mContext = null;
	/**
	 * Set in onCreate and nulled by closeProgressDialog, so repeated checks run without a progress
	 * dialog.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		mContext = this;
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.Prot_license_validating_message_wait));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String SubscriberID = telManager.getSubscriberId();
		try {
			// The checker receives the encrypted ID, not the raw one. If encryption or starting
			// the check throws, the exception is only printed and no result is set here.
			String ShaSubscriberID = DESUtil.encryptDES(SubscriberID, DES_KEY);
			HamiLicenseChecker obj = new HamiLicenseChecker(mHamiHandler,
					ShaSubscriberID);
			obj.doHamiChecker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created when the activity is constructed, so it delivers on that thread's looper. Only
	 * messages with what == 1 are acted on; arg1 == 0 marks a success and obj carries the
	 * checker's RDATA.
	 */
	private Handler mHamiHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (aMessage.what == 1) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();

				if (aMessage.arg1 == 0) {
					HamiLicenseChecker.RDATA getResult = (HamiLicenseChecker.RDATA)aMessage.obj;
					// A missing result, a missing subscriber number, or one containing "*" ends
					// the screen as RESULT_CANCELED with an empty RESULT_CODE.
					if (getResult == null || getResult.mSubNo == null || getResult.mSubNo.contains("*"))
					{
						closeProgressDialog();
						if (getResult != null)
							getResult.mMessage = "";
						bundle.putString("RESULT_CODE", "");
						intent.putExtras(bundle);
						setResult(RESULT_CANCELED, intent);
						finish();
						return;
					}
					closeProgressDialog();
					// The cache counter decides whether this success is final: at zero or below
					// the result is returned, and above zero one count is spent and the check runs
					// again.
					long getCacheTimes = AppPreferenceManager.getInstance()
							.getCacheTimes(mContext);
					if (getCacheTimes <= 0) {
						String walletMail = AccountUtil.getBuyAccount(mContext);
						// Only with a buy account on file is the check time stored in
						// milliseconds, the payment file written into the app data directory and
						// activation mode 3 recorded; both branches then return RESULT_OK with the
						// checker's message as RESULT_CODE.
						if (walletMail != null && walletMail.length() > 0) {
							AppPreferenceManager.getInstance().setCheckTime(
									mContext, getCurrentTime());
							String path = getApplicationInfo().dataDir
									+ File.separator;
							// Create the payment file through the native SDK.
							JNISDK_LITE.GeneratePaymentFile(path.getBytes(), 
									getPackageName().getBytes(), 
									LICENSE.getBytes(),
									walletMail.getBytes());
							AppPreferenceManager.getInstance()
									.setActivationMode(mContext, 3);
							bundle.putString("RESULT_CODE", getResult.mMessage);
						} else {
							bundle.putString("RESULT_CODE", getResult.mMessage);
						}
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// Example: a stored counter of 2 becomes 1 with a new check, then 0 with
						// another check, and the third success returns the result; the stored
						// value never drops below zero.
						--getCacheTimes;
						if (getCacheTimes < 0)
							getCacheTimes = 0;
						AppPreferenceManager.getInstance().setCacheTimes(
								mContext, getCacheTimes);
						// Same request as in onCreate, answered again on this handler.
						TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String SubscriberID = telManager.getSubscriberId();
						try {
							String ShaSubscriberID = DESUtil.encryptDES(
									SubscriberID, DES_KEY);
							HamiLicenseChecker obj = new HamiLicenseChecker(
									mHamiHandler, ShaSubscriberID);
							obj.doHamiChecker();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {

					// A non-zero arg1 means failure; the progress dialog is closed before any
					// error dialog or finish.
					closeProgressDialog();
					HamiLicenseChecker.RDATA getResult = (HamiLicenseChecker.RDATA) aMessage.obj;
				
					// Result codes 014 and 015 are shown in an error dialog.
					if ((getResult != null && getResult.mMessage != null)
							&& (getResult.mMessage.compareTo("014") == 0 || getResult.mMessage
									.compareTo("015") == 0)) {
						String getMessage = "";
						if (getResult != null && getResult.mMessage != null) {
							if (getResult.mMessage.compareTo("011") == 0) {
								getMessage = String
										.format(
												mContext.getResources()
														.getString(
																R.string.Prot_chunghwa_error_2),
												"OOO", getResult.mMessage,
												"OOO");
							} else if (getResult.mMessage.compareTo("013") == 0
									|| getResult.mMessage.compareTo("016") == 0) {
								getMessage = String
										.format(
												mContext.getResources()
														.getString(
																R.string.Prot_chunghwa_error_3),
												"OOO", getResult.mMessage);
							} else {
								getMessage = String
										.format(
												mContext.getResources()
														.getString(
																R.string.Prot_chunghwa_error_1),
												getResult.mMessage);
							}
						}
						// Touching outside does not close the dialog. Leaving through the exit
						// button or the back key both return RESULT_CANCELED with the result code
						// as RESULT_CODE.
						Dialog getWarningDialog = null;
						getWarningDialog = new AlertDialog.Builder(
								Verification.this)
								.setTitle(R.string.Com_AppName_WorldCardMobile)
								.setMessage(getMessage)
								.setNegativeButton(
										R.string.Prot_dialog_button_exit_label,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString("RESULT_CODE",
														getResult.mMessage);
												intent.putExtras(bundle);
												setResult(RESULT_CANCELED,
														intent);
												finish();
											}
										})
								.setOnKeyListener(
										new DialogInterface.OnKeyListener() {

											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												// Because setCancelable(false) stops back from
												// dismissing the dialog on its own, this listener
												// dismisses and finishes. It returns false, so the
												// event is not consumed.
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													dialog.dismiss();
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putString(
															"RESULT_CODE",
															getResult.mMessage);
													intent.putExtras(bundle);
													setResult(RESULT_CANCELED,
															intent);
													finish();
												}

												return false;
											}
										}).setCancelable(false).create();
						if (getWarningDialog != null)
							getWarningDialog.show();
					} else {
						// Every other failure finishes as RESULT_CANCELED; with no result object,
						// no Intent is passed.
						if (getResult != null){
							if (getResult.mMessage == null){
								getResult.mMessage = "";
								bundle.putString("RESULT_CODE", getResult.mMessage);
							}
							intent.putExtras(bundle);
							setResult(RESULT_CANCELED, intent);
						}
						else
							setResult(RESULT_CANCELED, null);
						finish();
					}
				}
			}
		}
	};

	/**
	 * Dismisses only a showing dialog and then drops the reference, so later calls do nothing.
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Wraps the current epoch milliseconds in a gdata DateTime and reads the same millisecond
	 * value back.
	 */
	private long getCurrentTime() {
		DateTime getDateTime = new DateTime(new Date().getTime());
		return getDateTime.getValue();
	}
}
