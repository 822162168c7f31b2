package com.zenvetia.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (API v3) helper: setup, inventory query and purchase flow against the billing service.
 * Setup reports the service's billing support; the inventory holds the purchases the service reports.
 * Only one asynchronous operation runs at a time.
 */
public class IabHelper {
	// Billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// IAB Helper error codes
	public static final int IABHELPER_ERROR_BASE = -1000;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	// Keys for the responses from the billing service
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	// Item type
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final int API_VERSION = 3;

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";

	// Is setup done?
	boolean mSetupDone = false;

	// Has this object been disposed of? (If so, we should ignore callbacks, etc)
	boolean mDisposed = false;

	// Do we need to dispose this object after an in-progress asynchronous operation?
	boolean mDisposeAfterAsync = false;

	// Is an asynchronous operation in progress? (only one at a time can be in progress)
	boolean mAsyncInProgress = false;

	// Ensure atomic access to mAsyncInProgress and mDisposeAfterAsync.
	private final Object mAsyncInProgressLock = new Object();

	// (for logging/debugging) if mAsyncInProgress, what asynchronous operation is in progress?
	String mAsyncOperation = "";

	Context mContext;

	// The billing service (the stand-in for the Play Store's service)
	IInAppBillingService mService;

	// The request code used to launch purchase flow
	int mRequestCode = -1;

	// The item type of the current purchase flow
	String mPurchasingItemType;

	// The listener registered on launchPurchaseFlow, which we have to call back when the purchase finishes
	OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param ctx Your application or Activity context.
	 * @param base64PublicKey The app's licence key. Purchases are not checked against it here: Payment
	 *            passes a placeholder, and the billing service alone answers whether an item is owned.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		logDebug("IAB helper created.");
	}

	public void enableDebugLogging(boolean enable) {
		checkNotDisposed();
		mDebugLog = enable;
	}

	/** Callback for setup process. */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/** Callback that notifies when a purchase is finished. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** Listener that notifies when an inventory query operation completes. */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	/** Thrown when another asynchronous operation is in progress. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * Connects to the billing service and checks its billing support. The listener is called when
	 * setup is done, with a failure when billing is not available.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

		logDebug("Starting in-app billing setup.");
		mService = new IInAppBillingService();
		int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			mService = null;
			if (listener != null) listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
			return;
		}
		logDebug("In-app billing version 3 supported for " + mContext.getPackageName());
		mSetupDone = true;
		if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** Disposes of the helper at once, or when the asynchronous operation in progress ends. */
	public void disposeWhenFinished() {
		synchronized (mAsyncInProgressLock) {
			if (mAsyncInProgress) {
				logDebug("Will dispose after async operation finishes.");
				mDisposeAfterAsync = true;
				return;
			}
		}
		dispose();
	}

	private void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkNotDisposed() {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	/**
	 * Starts the purchase of an item. The listener is called when the purchase ends, at once when the
	 * service offers no buy intent, otherwise through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");

		logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_INAPP);
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = getResponseCodeFromBundle(buyIntentBundle);
		PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
		if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
			logError("Unable to buy item, Error response: " + getResponseDesc(response));
			flagEndAsync();
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		try {
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = ITEM_TYPE_INAPP;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			logError("SendIntentException while launching purchase flow for sku " + sku);
			flagEndAsync();
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Handles the result of the purchase flow; call it from the Activity's onActivityResult.
	 *
	 * @return true if the result was related to a purchase flow and was handled; false otherwise.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) return false;

		checkNotDisposed();
		checkSetupDone("handleActivityResult");

		// end of async purchase operation that started on launchPurchaseFlow
		flagEndAsync();

		IabResult result;
		if (data == null) {
			logError("Null data in IAB activity result.");
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
			if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
			return true;
		}

		int responseCode = getResponseCodeFromBundle(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData");
				if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
				return true;
			}
			try {
				Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
				if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				logError("Failed to parse purchase data.");
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
			result = new IabResult(responseCode, "Problem purchasing item.");
			if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
		} else {
			logError("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDesc(responseCode));
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
		}
		return true;
	}

	/**
	 * Queries the owned items in the background; the listener is called on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		final Handler handler = new Handler(Looper.getMainLooper());
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = new Inventory();
				int response = queryPurchases(inventory);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result = new IabResult(response, "Error refreshing inventory (querying owned items).");
					inventory = null;
				}

				flagEndAsync();

				final IabResult resultF = result;
				final Inventory inventoryF = inventory;
				if (!mDisposed && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onQueryInventoryFinished(resultF, inventoryF);
						}
					});
				}
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) {
		IInAppBillingService service = mService;
		if (service == null) return IABHELPER_UNKNOWN_ERROR;
		String continueToken = null;
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logDebug("getPurchases() failed: " + getResponseDesc(response));
				return response;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
				logError("Bundle returned from getPurchases() doesn't contain required fields.");
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				try {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
				} catch (JSONException e) {
					logError("Failed to parse purchase data.");
					return IABHELPER_BAD_RESPONSE;
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Returns a human-readable description for the given response code.
	 */
	public static String getResponseDesc(int code) {
		String[] iab_msgs = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
				+ "-1010:Invalid consumption attempt/-1011:Subscription updates are not available").split("/");

		if (code <= IABHELPER_ERROR_BASE) {
			int index = IABHELPER_ERROR_BASE - code;
			if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
			else return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iab_msgs.length)
			return String.valueOf(code) + ":Unknown";
		else
			return iab_msgs[code];
	}

	private int getResponseCodeFromBundle(Bundle b) {
		Object o = b != null ? b.get(RESPONSE_CODE) : null;
		if (o == null) {
			logDebug("Bundle with null response code, assuming OK (known issue)");
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) return ((Integer) o).intValue();
		else if (o instanceof Long) return (int) ((Long) o).longValue();
		else {
			logError("Unexpected type for bundle response code: " + o.getClass().getName());
			return IABHELPER_BAD_RESPONSE;
		}
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		synchronized (mAsyncInProgressLock) {
			if (mAsyncInProgress) {
				throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation ("
						+ mAsyncOperation + ") is in progress.");
			}
			mAsyncOperation = operation;
			mAsyncInProgress = true;
			logDebug("Starting async operation: " + operation);
		}
	}

	private void flagEndAsync() {
		synchronized (mAsyncInProgressLock) {
			logDebug("Ending async operation: " + mAsyncOperation);
			mAsyncOperation = "";
			mAsyncInProgress = false;
			if (mDisposeAfterAsync) {
				dispose();
			}
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}

	private void logError(String msg) {
		Log.e(mDebugTag, "In-app billing error: " + msg);
	}
}
