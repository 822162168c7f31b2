/*
 * Obtains a Google OAuth2 token in the background for one account and passes it to the sync
 * services. The constructor builds a credential for the Picasa, contacts and Drive scopes.
 * doInBackground then clears stale or previous-account tokens, fetches a fresh token, hands it to
 * cloud storage and contacts sync, builds a PicasaClient once a token exists and probes albums
 * through isPlusAccount. onPostExecute, on the UI thread, posts a FETCH_OAUTH_FINISH message with
 * token, email, client and a STATUS code to the caller's Handler. mExceptionStatus is shared
 * across these steps, and fetchToken resets it on every call, so only the last fetch's outcome or
 * a later NOT_PLUS survives to onPostExecute.
 */
package com.google.api.services.picasa;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.contact.ContactsSync;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The Integer params are not read by doInBackground, and the result is the PicasaClient, which
 * stays null unless a token was fetched.
 */
public class OAuthTask extends
	AsyncTask<Integer, Void, PicasaClient> {

    private static final String TAG = "CardSync";

    /**
     * The task itself starts the consent screen with the aRequestCode given to its constructor,
     * not with this constant.
     */
    public static final int OAUTH_REQUEST_CODE = 9101;
    /**
     * Message.what of the single message sent to the handler when the task ends, whether or not a
     * token was obtained.
     */
    public static final int FETCH_OAUTH_FINISH = 9102;

    /**
     * ACCOUNT_NAME and TOKEN_NAME key the result Bundle; ACCOUNT_NAME and OLD_ACCOUNT_NAME also
     * tag the consent Intent launched by fetchToken.
     */
    public static final String ACCOUNT_NAME = "account_key";
    public static final String OLD_ACCOUNT_NAME = "old_account_key";
    public static final String TOKEN_NAME = "token_key";

    private static final String APPLICATION_NAME = "google-service";
    /**
     * The credential joins these scopes into the single scope string that fetchToken passes to
     * GoogleAuthUtil.
     */
    public static final String CONTACT_SCOPE = "https://www.google.com/m8/feeds/";
    public static final String PICASA_SCOPE = "https://picasaweb.google.com/data/";

    /**
     * Filled once in the constructor with the Picasa, contacts and Drive scopes; fetchToken reuses
     * it when it has to rebuild the credential.
     */
    private ArrayList<String> mScope = new ArrayList<String>();
    /**
     * Created at most once per task, in fetchTokenFromServer, and only after a token was fetched;
     * doInBackground and onPostExecute both publish it to SyncServices.
     */
    protected PicasaClient mPicasaClient = null;
    /**
     * If non-empty when doInBackground starts, it is invalidated before the new fetch; afterwards
     * it holds the fresh token or null.
     */
    protected String mToken;
    protected GoogleAccountCredential mCredential = null;
    /**
     * Its request factory, combined with mCredential, authorizes the requests of the PicasaClient
     * built here.
     */
    private HttpTransport mHttpTransport;

    private Activity mActivity = null;
    /**
     * May be null, in which case the outcome is only stored in SyncServices and nobody is
     * messaged.
     */
    private Handler mHandler;

    protected String mEmail;
    protected String mOldEmail;
    /**
     * Request code used with startActivityForResult when the user must grant access.
     */
    protected int mRequestCode;

    private SyncServices mSyncServices;

    /**
     * One of the STATUS codes; it becomes arg1 of the finish message.
     */
    private int mExceptionStatus = STATUS.SUCCESS;

    /**
     * aOldEmail, when non-empty, names an account whose cached token is cleared before the token
     * for aEmail is fetched.
     */
    public OAuthTask(Activity aActivity, SyncServices aSyncServices,
	    Handler aHandler, String aOldEmail, String aEmail, int aRequestCode) {
	mPicasaClient = null;
	mSyncServices = aSyncServices;
	mActivity = aActivity;
	mEmail = aEmail;
	mOldEmail = aOldEmail;
	mRequestCode = aRequestCode;
	mScope.add(PICASA_SCOPE);
	mScope.add(CONTACT_SCOPE);
	mScope.add("https://www.googleapis.com/auth/drive");

	LogUtil.writeToLogFile(mActivity, "OAuthTask Context=" + mActivity
		+ "\n");
	mCredential = GoogleAccountCredential.usingOAuth2(mActivity, mScope);
	mCredential.setSelectedAccountName(mEmail);
	mHttpTransport = AndroidHttp.newCompatibleTransport();
	mHandler = aHandler;
	Log.i(TAG, "OAuthTask usingOAuth2");

	// Drive is selected as the cloud storage provider here and again in doInBackground before the
	// logout.
	CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
    }

    @Override
    protected PicasaClient doInBackground(Integer... aParams) {
	try {
	    
	    // two days in milliseconds
	    int twoDaysMillis = 1000 * 60 * 60 * 24 * 2;
	    String getStartSyncTime = MySetting.queryData(MySetting.SYNC_START_TIME);
	    long getLastSyncTime,  getNowTime = 0;
	    
	    LogUtil.writeToLogFile(mActivity, "doInBackground getStartSyncTime="
		    + getStartSyncTime + "\n");
	    
	    // Without a recorded sync start time the age check is skipped and the current account's
	    // cached token is kept.
	    if( getStartSyncTime!= null && getStartSyncTime.length()> 0)
	    {
	    	getLastSyncTime = DateTimeUtil.convertSSSDateToLong( getStartSyncTime);
	    	getNowTime = DateTimeUtil.getPhoneUTCTime();
	    	
	    	LogUtil.writeToLogFile(mActivity, "doInBackground (getNowTime-getLastSyncTime)="
	    			+ (getNowTime-getLastSyncTime) + "\n");
	    	// For example, a sync started three days ago gives a gap of about 259,200,000 ms,
	    	// above the limit, so the current account's token is fetched and cleared from the
	    	// cache to force a fresh one.
	    	if( ( getNowTime - getLastSyncTime ) > twoDaysMillis )
	    	{
	    		String getOldToken = fetchToken(mActivity, mEmail);
		    	Log.i(TAG, "doInBackground DAY_TIME_SECOND=" + (getOldToken != null) );
		    	if (getOldToken != null)
		    	    GoogleAuthUtil.clearToken(mActivity, getOldToken );
	    	}
	    }
	    
	    Log.i(TAG, "doInBackground mOldEmail=" + mOldEmail);
	    LogUtil.writeToLogFile(mActivity,
		    "doInBackground mOldEmail=" + mOldEmail + "\n");
	    // After an account switch, the previous account's cached token is cleared as well.
	    if (mOldEmail != null && mOldEmail.length() > 0) 
	    {
		String getOldToken = fetchToken(mActivity, mOldEmail);
		Log.i(TAG, "doInBackground getOldToken=" + (getOldToken != null));
		LogUtil.writeToLogFile(mActivity,
			"doInBackground getOldToken=" + (getOldToken != null) + "\n");
		if (getOldToken != null)
		    GoogleAuthUtil.clearToken(mActivity, getOldToken);
	    }

	    Log.i(TAG, "doInBackground mToken=" + (mToken != null));
	    LogUtil.writeToLogFile(mActivity,
		    "doInBackground mToken=" + (mToken != null) + "\n");
	    LogUtil.writeToLogFile(mActivity, "doInBackground mActivity="
		    + mActivity + "\n");
	    // A token this task still holds is invalidated first, so GoogleAuthUtil cannot hand the
	    // same one back.
	    if (mToken != null && mToken.length() > 0)
		GoogleAuthUtil.invalidateToken(mActivity, mToken);

	    Log.i(TAG, "doInBackground mEmail=" + mEmail);
	    LogUtil.writeToLogFile(mActivity,
		    "doInBackground mEmail=" + mEmail + "\n");
	    
	    // This fetch resets mExceptionStatus, so its result replaces whatever the earlier fetches
	    // set.
	    mToken = fetchTokenFromServer(mActivity, mEmail);

	    Log.i(TAG, "doInBackground mToken=" + (mToken != null));

	    CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
	    // The Drive session is logged out and then given the new token directly; the empty
	    // listener means the logout result is not checked.
	    CloudStorageManager.getInstance().logout(mActivity,
		    0, new CloudListener() 
	    {
		@Override
		public void onReturn(int action, int status, String token,
			Object optional) {
		}

		@Override
		public void onProgress(int action, long writeByte,
			long lengthByte) {
		}
	    });
	    // This runs even when mToken is null; only the contacts and Picasa setup below requires a
	    // non-empty token.
	    CloudStorageManager.getInstance().setAccessTokenManually(
		    mActivity, mEmail, mToken);

	    LogUtil.writeToLogFile(mActivity,
		    "doInBackground new mToken=" + (mToken != null) + "\n");

	  /**
	 	 * Try the Token to do the Cloud function...
	 	 */
	    if (mToken != null && mToken.length() > 0) {
		// Each successful fetch replaces the shared ContactsSync and records the token time in
		// SyncServices.mTokenDateTime.
		SyncServices.mContactsSync = new ContactsSync();

		if (mSyncServices != null && SyncServices.mContactsSync != null) {
		    SyncServices.mTokenDateTime = DateTimeUtil
			    .getPhoneUTCTime();
		    LogUtil.writeToLogFile(mActivity,
			    "doInBackground mTokenDateTime="
				    + SyncServices.mTokenDateTime + "\n");
		    LogUtil.writeToLogFile(mActivity, "doInBackground mToken="
			    + (mToken != null) + "\n");
		    LogUtil.writeToLogFile(mActivity, "doInBackground mContext="
			    + mActivity + "\n");
		    SyncServices.mContactsService = SyncServices.mContactsSync
			    .setAuthToken(mToken, 30000); // 30
							  // seconds.

		}

		// NOT_PLUS is set when the album probe fails with a 404, an auth exception or a non-IO
		// exception, or when no client exists; other IO errors still count as a usable account.
		if (mSyncServices != null) {
		    SyncServices.mPicasaClient = mPicasaClient;
		    if (!isPlusAccount(SyncServices.mPicasaService))
			mExceptionStatus = STATUS.NOT_PLUS;
		}
	    }

	} catch (IOException ex) {
	     
	    Log.i(TAG, "doInBackground doInBackground=" + ex.getMessage());
	} catch (JSONException e) {
	     
	    Log.i(TAG, "doInBackground JSONException=" + e.getMessage());
	} catch (GooglePlayServicesAvailabilityException e) {
	     
	    Log.i(TAG,
		    "doInBackground GooglePlayServicesAvailabilityException="
			    + e.getMessage());
	    e.printStackTrace();
	} catch (GoogleAuthException e) {
	     
	    Log.i(TAG,
		    "doInBackground GoogleAuthException=" + e.getMessage());
	    e.printStackTrace();
	}
	// The field is returned, so a client built before a later exception is still handed back.
	return mPicasaClient;
    }

    @Override
    protected void onPostExecute(PicasaClient aPicasaClient) {

	if (mSyncServices != null) {
	    SyncServices.mPicasaClient = mPicasaClient;
	}

	Bundle getBundle = new Bundle();
	getBundle.putString(OAuthTask.TOKEN_NAME, mToken);
	getBundle.putString(OAuthTask.ACCOUNT_NAME, mEmail);

	Message getMessage = Message.obtain();
	getMessage.what = FETCH_OAUTH_FINISH;
	getMessage.setData(getBundle);
	getMessage.obj = mPicasaClient;

	Log.i(TAG, "onPostExecute mToken=" + (mToken != null));
	Log.i(TAG, "onPostExecute mEmail=" + mEmail);
	Log.i(TAG, "onPostExecute mPicasaClient=" + mPicasaClient);
	Log.i(TAG, "onPostExecute mExceptionStatus=" + mExceptionStatus);

	// A missing client overrides any other status; for example, NO_PERMISSION from the final fetch
	// leaves no client and reaches the handler as FAILED.
	if (mPicasaClient == null) {
	    mExceptionStatus = STATUS.FAILED;
	}
	getMessage.arg1 = mExceptionStatus;

	if (mHandler != null)
	    mHandler.sendMessage(getMessage);
    }

    /**
     * Probes the albums service by running aPicasaService.queryAlbums with mPicasaClient and
     * ignores the returned list. Returns true on success or on an IOException whose message lacks
     * 404 or is null, and false when no client exists, on a 404, on UserRecoverableAuthException
     * or on any other exception.
     */
    private boolean isPlusAccount(PicasaService aPicasaService) {
	boolean isPlustAccount = false;
	Log.i(TAG, "isPlusAccount mPicasaClient=" + mPicasaClient);
	Log.i(TAG, "isPlusAccount aPicasaService=" + aPicasaService);
	if (mPicasaClient != null) {
	    try {
		aPicasaService.queryAlbums(mPicasaClient);
		isPlustAccount = true;
	    } catch (IOException e) {
		Log.i(TAG,
			"isPlusAccount IOException=" + e.getMessage());
		e.printStackTrace();
		// only a 404 means the account has no albums service
		if (e.getMessage() == null || !e.getMessage().contains("404"))
		    isPlustAccount = true;
	    } catch (UserRecoverableAuthException e) {
		Log.i(TAG,
			"isPlusAccount UserRecoverableAuthException="
				+ e.getMessage());
		e.printStackTrace();
	    } catch (Exception e) {
		Log.i(TAG,
			"isPlusAccount Exception=" + e.getMessage());
		e.printStackTrace();
	    }
	}
	return isPlustAccount;
    }

    /**
     * Gets a token for aEmail from GoogleAuthUtil using the credential's scope string, and as a
     * side effect selects aEmail on the shared credential. Every Exception is caught and logged,
     * so failure yields null instead of a throw.
     */
    protected String fetchToken(Activity aActivity, String aEmail)
	    throws IOException {
	// Reset first so the status reflects only this call.
	mExceptionStatus = STATUS.SUCCESS;
	String getToken = null;
	try 
	{
	    LogUtil.writeToLogFile(mActivity, "fetchToken mActivity="
	    	    + mActivity + "\n");
	    // The credential is rebuilt from mScope only when the field is null.
	    if (mCredential == null) {
	    	mCredential = GoogleAccountCredential.usingOAuth2(mActivity, mScope);
	    }
	    if (mCredential != null) 
	    {
	    	mCredential.setSelectedAccountName(aEmail);
	    	Log.i(TAG, "fetchToken mCredential.getScope()=" + mCredential.getScope());
	    	// The account type com.google selects the device's Google account with that name.
	    	Account account = new Account(aEmail, "com.google");
	    	getToken = GoogleAuthUtil.getToken(mActivity,account, mCredential.getScope());
	    }
	} 
	catch (GooglePlayServicesAvailabilityException e) 
	{
	    Log.i(TAG,
		    "fetchToken GooglePlayServicesAvailabilityException="
			    + e.getMessage());
	} 
	catch (UserRecoverableAuthException e) 
	{
	    Log.i(TAG, "fetchToken UserRecoverableAuthException="
			    + e.getMessage());
	    // The consent Intent is launched with mRequestCode, and its extras carry mEmail and
	    // mOldEmail even when aEmail is the old account.
	    mExceptionStatus = STATUS.NO_PERMISSION;
	    
	    if (mActivity != null && e != null&& e.getIntent() != null) 
	    {
		Intent getIntent = e.getIntent();
		getIntent.putExtra(ACCOUNT_NAME, mEmail);
		getIntent.putExtra(OLD_ACCOUNT_NAME, mOldEmail);
		mActivity.startActivityForResult(getIntent, mRequestCode);
	    }
	} 
	catch (GoogleAuthException e) 
	{
	    Log.i(TAG,"fetchToken GoogleAuthException="	+ e.getMessage());
	} 
	catch (IOException e) 
	{
	    Log.i(TAG, "fetchToken IOException=" + e.getMessage());
	} 
	catch (IllegalArgumentException e) 
	{
	    Log.i(TAG,
		    "fetchToken IllegalArgumentException=" + e.getMessage());
	} 
	catch (Exception e) 
	{
	    Log.i(TAG, "fetchToken Exception=" + e.getMessage());
	}

	return getToken;
    }

    /**
     * Wraps fetchToken and, on the first token obtained, builds mPicasaClient from the transport
     * and mCredential, so the client's requests are authorized through the credential; later calls
     * keep the existing client.
     */
    private String fetchTokenFromServer(Activity aActivity, String aEmail)
	    throws IOException, JSONException {
	String getToken = fetchToken(aActivity, aEmail);

	if (getToken != null && mPicasaClient == null) {
	    mPicasaClient = new PicasaClient(mHttpTransport.createRequestFactory(mCredential));
	    mPicasaClient.setApplicationName(APPLICATION_NAME);
	}
	return getToken;
    }

    /**
     * SUCCESS is zero and every other code is negative, so arg1 >= 0 in the finish message means
     * success.
     */
    public static final class STATUS {
	public static final int FAILED = -1;
	public static final int SUCCESS = 0;
	public static final int NOT_PLUS = -2;
	public static final int RETRY = -3;
	public static final int NO_PERMISSION = -4;
    }
}
