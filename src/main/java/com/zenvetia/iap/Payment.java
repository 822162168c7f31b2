/*
 * Decides whether the user owns the "bcr_license" item, then hands control on. onCreate reads the
 * VERIFY_ENABLE extra, which picks one of two modes. In verify mode a blocking progress dialog is
 * shown and ownership is only checked. Otherwise a network is required, and the purchase flow
 * starts once setup and the inventory query succeed. Control runs from onCreate through the setup
 * listener to mGotInventoryListener, then either to startAppLauncher or to launchPurchaseFlow,
 * onActivityResult and mPurchaseFinishedListener. When billing setup or the inventory query fails,
 * a payment file stored on the device is verified against the buyer account instead, and mHelper
 * and mProgressDialog are shared by every callback.
 */
package com.zenvetia.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

/** Verifies or purchases the license through in-app billing, then launches the app. */
public class Payment extends Activity {

	// tag for Logcat
	private static final String TAG = "Payment";
	/**
	 * Intent extra key: true means only check existing ownership and open the next screen; false,
	 * the default, means buy the license.
	 */
	public static final String VERIFY_ENABLE = "VERIFY_ENABLE";
	/**
	 * Read once in onCreate and consulted again by the inventory listener and startAppLauncher, so
	 * this one value steers the whole flow.
	 */
	private boolean mVerifyEnable = false;
	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	// The helper object
	private IabHelper mHelper;

	/**
	 * Keys passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_NOT_NETWORK_ID = 3;

	private static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Created only in verify mode, which is why every dismiss first checks for null and isShowing.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Product ID that is looked up in the inventory, bought in the purchase flow and written into
	 * the generated payment file.
	 */
	private static final String LICENSE = "bcr_license";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "Creating IAB helper.");
		
		// Extras can be null when the activity is started without any, and mVerifyEnable then
		// stays false.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mVerifyEnable = bundle.getBoolean(VERIFY_ENABLE,false);
		}
		
		// In purchase mode a missing connection stops here, before mHelper is created, so
		// onDestroy's null check on mHelper matters.
		if (!mVerifyEnable) {
			if (NetworkUtil.isWifiOrMobileConnected(this) ) {
			}
			else {
				showDialog(DIALOG_NOT_NETWORK_ID);
				return;
			}
		}
		
		if (mVerifyEnable) {
			// Not cancelable, so the user waits until a callback dismisses it or startAppLauncher
			// finishes the activity.
			mProgressDialog = new ProgressDialog(this); 
			mProgressDialog.setMessage(getResources().getString(R.string.Prot_license_validating_message_wait));
			mProgressDialog.setIndeterminate(true); 
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		mHelper = new IabHelper(this, PUBLIC_KEY);
		
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// A failed setup does not end the flow; it falls back to verifying the locally
				// stored payment file.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					
					checkLocalLicense();
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				try {
					// The result arrives in mGotInventoryListener; if another async operation is
					// running, the exception is only logged and no further step is taken.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.d(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		};
		if (listener != null) {
			try {
				// Exceptions thrown synchronously by startSetup take the same local-license
				// fallback as a failed setup result.
				mHelper.startSetup(listener); 
			} catch(Exception e) {
				e.printStackTrace();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				checkLocalLicense();
			}
		} else {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			checkLocalLicense();
		}
	}
	
	private void checkLocalLicense() {
		
		final int language = VersionManager.getLiteLanguage(Payment.this);
		String account = new String();
		
		if (VersionManager.isAmazonMarket(this)) {
			account = AppPreferenceManager.getInstance().getIAPAccount(Payment.this);
		}
		else {
			account = AccountUtil.getBuyAccount(Payment.this);
			if (!account.contains("@")) {
				account = "";
			}
		}

		Log.d(TAG, "Account=" + account);
		if (account != null && account.length() > 0) {
			// The native call receives the data directory with a trailing separator, and both
			// strings as bytes in the platform default charset.
			String path = getApplicationInfo().dataDir + File.separator;
			int iRet = JNISDK_LITE.VerifyPaymentFile(path.getBytes(), account.getBytes(), language);
			Log.d(TAG, "VerifyPaymentFile=" + iRet);

			if (iRet == 0) {
				startAppLauncher(true);
			} else
				startAppLauncher(false);
		} else {
			startAppLauncher(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// handleActivityResult reports whether the helper consumed this request code; otherwise
		// the result goes to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		
		// Runs in both branches, so any returned activity result closes this activity.
		finish();
	}

	/**
	 * Reads the developer payload of a purchase; every purchase is accepted.
	 * 
	 * @param p
	 *            The purchase information.
	 * @return Always true.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		// The payload is read but not used in the decision.
		p.getDeveloperPayload();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			// disposeWhenFinished lets a running helper operation complete before releasing the
			// billing connection.
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
		
		// Dismissing here keeps the dialog's window from outliving the activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Same fallback as checkLocalLicense, repeated inline with its own log tags.
			if (result.isFailure()) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				Log.d(TAG, "Failed to query inventory: " + result);
				
				final int language = VersionManager.getLiteLanguage(Payment.this);
				String account = new String();
				
				if (VersionManager.isAmazonMarket(Payment.this)) {
					account = AppPreferenceManager.getInstance().getIAPAccount(Payment.this);
				}
				else {
					account = AccountUtil.getBuyAccount(Payment.this);
					if (!account.contains("@")) {
						account = "";
					}
				}
				
				Log.d(TAG, "mGotInventoryListener Account=" + account);
				
				if (account != null && account.length() > 0) {
					String path = getApplicationInfo().dataDir + File.separator;
					int iRet = JNISDK_LITE.VerifyPaymentFile(path.getBytes(), account.getBytes(), language);
					Log.d(TAG, "mGotInventoryListener VerifyPaymentFile=" + iRet);

					if (iRet == 0)
						startAppLauncher(true);
					else
						startAppLauncher(false);
				} else {
					startAppLauncher(false);
				}
			} else {
				
				// does the user have the license?
				boolean mIsPurchase = inventory.hasPurchase(LICENSE);
				Log.d(TAG, "isPurchase="+mIsPurchase);
				Log.d(TAG, "mVerifyEnable="+mVerifyEnable);
				
				// In verify mode ownership alone decides the result; in purchase mode the purchase
				// flow is started without consulting mIsPurchase.
				if (mVerifyEnable) {
					if (mIsPurchase) {
						// The result intent set here is replaced, because startAppLauncher calls
						// setResult again with its launch intent.
						Bundle bundle=new Bundle();  
						bundle.putBoolean("BCR_LICENSE", true);
						Intent intent=new Intent();  
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						
						String account = AccountUtil.getBuyAccount(Payment.this);
						Log.d(TAG, "getAccount=" + account);
				
						if (account != null && account.length() > 0) {
							
							String path = getApplicationInfo().dataDir + File.separator;
							// Writes the payment file that later offline checks read through
							// VerifyPaymentFile; activation mode and check time are recorded only
							// when an account exists. Unlike the fallback, this account is not
							// required to contain "@".
							JNISDK_LITE.GeneratePaymentFile(path.getBytes(), getPackageName().getBytes(), LICENSE.getBytes(), account.getBytes());
							AppPreferenceManager.getInstance().setActivationMode(Payment.this, 4);
							AppPreferenceManager.getInstance().setLicenseCheckTime(Payment.this,DateTimeUtil.getCurrentUnixTime());
						}
						
						startAppLauncher(true);
					}
					else {
						Bundle bundle=new Bundle();  
						bundle.putBoolean("BCR_LICENSE", false);
						Intent intent=new Intent();  
						intent.putExtras(bundle);
						setResult(RESULT_CANCELED, intent);
						
						startAppLauncher(false);
					}
				} else {
					// Empty payload; verifyDeveloperPayload accepts any payload anyway.
					String payload = "";
					try {
						// The outcome comes back through onActivityResult with RC_REQUEST and is
						// delivered to mPurchaseFinishedListener.
						mHelper.launchPurchaseFlow(Payment.this, LICENSE, RC_REQUEST, mPurchaseFinishedListener, payload);
					} catch (IabHelper.IabAsyncInProgressException e) {
						Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
					}
				}

				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Failure and payload rejection finish without calling setResult, so the caller gets
			// the activity's default RESULT_CANCELED.
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				finish();
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
				
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				finish();
				return;
			}

			// Only the LICENSE SKU counts as licensed; any other SKU reports BCR_LICENSE false.
			if (purchase.getSku().equals(LICENSE)) {
				Bundle bundle=new Bundle();  
				bundle.putBoolean("BCR_LICENSE", true);
				Intent intent=new Intent();  
				intent.putExtras(bundle);  
				setResult(RESULT_OK, intent);
				
				String account = AccountUtil.getBuyAccount(Payment.this);
		
				if (account != null && account.length() > 0) {
					
					String path = getApplicationInfo().dataDir + File.separator;
					// iRet is only logged; the preferences are updated whatever it returns.
					int iRet = JNISDK_LITE.GeneratePaymentFile(path.getBytes(), getPackageName().getBytes(), LICENSE.getBytes(), account.getBytes());
					AppPreferenceManager.getInstance().setActivationMode(Payment.this, 4);
					AppPreferenceManager.getInstance().setLicenseCheckTime(Payment.this,DateTimeUtil.getCurrentUnixTime());
					Log.d(TAG, "GeneratePaymentFile=" + iRet);
				}

			} else {
				Bundle bundle=new Bundle();  
				bundle.putBoolean("BCR_LICENSE", false);
				Intent intent=new Intent();  
				intent.putExtras(bundle);  
				setResult(RESULT_CANCELED, intent);
			}
			
			// This path returns to the caller rather than opening MainActivity as startAppLauncher
			// does.
			finish();
		}
	};

	
	/**
	 * In verify mode opens MainActivity, or ImportActivity when a pending VIEW intent points to a
	 * .wcxf or .vcf path, passes BCR_LICENSE along, and returns that same intent as the result.
	 * Outside verify mode only RESULT_OK is set, even when aIsLicensed is false. Every path
	 * finishes the activity. Example: the import flag is set and the path is "/x/Card.VCF";
	 * lowercasing gives ".vcf", so ImportActivity receives the URI.
	 */
	private void startAppLauncher(boolean aIsLicensed ) {
		if (mVerifyEnable) {
			Intent launchIntent =new Intent(this, MainActivity.class);
	    	// Every import that cannot be served clears the import flag, so it is not retried on a
	    	// later launch.
	    	if(AppPreferenceManager.getInstance().getImportValue(this)){
	    		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.VIEW")){
					Uri uri = getIntent().getData();//gets a uri to the selected file
					if (uri != null && uri.getPath() != null)
					{
						String MimeFile = uri.getPath().toLowerCase();
						
						//we only want to view the file if it is a vcf/wcxf file
						if(MimeFile != null && (MimeFile.endsWith(".wcxf") || MimeFile.endsWith(".vcf"))){
							//create the intent and pass the uri to the next activity
							launchIntent = new Intent(this, ImportActivity.class);
							launchIntent.setAction("android.intent.action.VIEW");
							launchIntent.setData(uri);
						}else
							AppPreferenceManager.getInstance().setImportValue(this, false);
					}else
						AppPreferenceManager.getInstance().setImportValue(this, false);
	    		}else
	    			AppPreferenceManager.getInstance().setImportValue(this, false);
	    	}
	    	
			Bundle bundle=new Bundle();  
			bundle.putBoolean("BCR_LICENSE", aIsLicensed);
			launchIntent.putExtras(bundle);
			
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// stacking a new one.
			startActivity(launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			if (!aIsLicensed) {
				setResult(RESULT_CANCELED, launchIntent);
			} else {
				setResult(RESULT_OK, launchIntent);
			}
		} else {
			setResult(RESULT_OK);
		}
		
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int aDialogID) {
		Dialog dialog = null;
		
		// The framework calls this once per ID through showDialog and caches the dialog it
		// returns.
		switch (aDialogID) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.Com_AppName_WorldCardMobile)
			.setCancelable(false)
			.setMessage(R.string.Net_network_error_unavailable)
			.setNegativeButton(R.string.Prot_dialog_button_exit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					dialoginterface.dismiss();
					startAppLauncher(false);
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back dismisses and launches as unlicensed; returning false leaves the key
					// event unconsumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						startAppLauncher(false);
					}
					return false;
				}
			})
			.create();	
			break;
		
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.Com_AppName_WorldCardMobile)
			.setCancelable(false)
			.setMessage(R.string.Prot_license_validating_message_not_support)
			.setNegativeButton(R.string.Prot_dialog_button_exit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					dialoginterface.dismiss();
					startAppLauncher(false);
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						startAppLauncher(false);
					}
					return false;
				}
			})
			.create();
			break;
		
		case DIALOG_NOT_NETWORK_ID:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.Com_AppName_WorldCardMobile)
			.setMessage(R.string.Net_network_error_unavailable)
			.setNegativeButton(R.string.Prot_dialog_button_exit_label, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface aDialog, int aWhich) {
					aDialog.dismiss();
					// Unlike the two dialogs above, this one finishes without going through
					// startAppLauncher, so no next screen is opened.
					finish();
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface aDialog, int aKeyCode, KeyEvent aEvent) {
					if (aKeyCode == KeyEvent.KEYCODE_BACK) {
						aDialog.dismiss();
						finish();
					}
					return false;
				}
			})
			.setCancelable(false)
			.create();
			
			break;

		default:
			break;
		}
		
		return dialog;
	}	
}
