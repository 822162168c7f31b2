/*
 * Short-lived screen that hosts a cloud-service login and reports its outcome to the listener
 * stored on the service instance. For ACTION_LOGIN, onCreate starts the login using the context,
 * id and listener held by CloudStorageManager's service instance. The result arrives in onResume
 * for Dropbox, after its auth screen, or in onActivityResult for the Google Drive account picker
 * and Google Sign-In. finishAndReturn only records an outcome and finishes; onDestroy delivers the
 * recorded result, or -2 if none, to the listener and clears the login fields. Return code 0 means
 * success, -1 failure and -2 cancelled.
 */
package com.zenvetia.cloudstorage;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dropbox.client2.android.AndroidAuthSession;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class CloudStorageActivity extends FragmentActivity {
	/**
	 * Read from the launch intent. It stays ACTION_NONE when the activity is restored, so onResume
	 * and onActivityResult then do nothing.
	 */
	private int mAction;
	/**
	 * True only between onCreate and the first onResume. The resume that follows creation
	 * therefore skips the Dropbox result check, and only a later resume, after returning from the
	 * auth screen, evaluates it.
	 */
	private boolean mIsAfterOnCreate;
	
	// Used for finish()
	private int mId;
	private int mReturnCode;
	private String mMessage;
	private Object mObject;
	/**
	 * Set by finishAndReturn; if still false at onDestroy, the login is reported as cancelled.
	 */
	private boolean mIsReturned;
	
	private static void log(String msg) {
		Log.d(CloudStorageActivity.class.getName(), "" + msg);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		log("onCreate()");
        super.onCreate(savedInstanceState);
        log("savedInstanceState = " + savedInstanceState);
        
		mAction = CloudStorageManager.Action.ACTION_NONE;

        if (savedInstanceState == null) {
        	if (getIntent() != null) {
        		mAction = getIntent().getIntExtra(CloudStorageManager.INTENT_ACTION, CloudStorageManager.Action.ACTION_NONE);
        		
            	switch (mAction) {
            	case CloudStorageManager.Action.ACTION_LOGIN: // login
            		// Login starts only when the manager, its service instance and the stored
            		// context and listener all exist; otherwise no login is started here.
            		if (CloudStorageManager.getInstance() != null && 
	    					CloudStorageManager.getInstance().getServiceInstance() != null && 
	    					CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin != null &&
	    					CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin != null) {
            			CloudStorageManager.getInstance().getServiceInstance().login(
            					this, 
            					CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin,
            					CloudStorageManager.getInstance().getServiceInstance().mIdForLogin,
            					CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin);
            		}
            		break;
            	default:
            		break;
            	}
			}
        } else {
    		// A recreated activity does not resume the login. It finishes at once, and onDestroy
    		// then reports -2 unless a result was recorded.
    		mAction = CloudStorageManager.Action.ACTION_NONE;
        	finish();
        }
        
        mIsAfterOnCreate = true;
    }

	@Override
    protected void onResume() {
		log("onResume()");
        
		super.onResume();
		
    	switch (mAction) {
    	case CloudStorageManager.Action.ACTION_LOGIN: // login
    		switch (CloudStorageManager.mServiceProvider) {
    		case CloudStorageManager.ServiceProvider.DROPBOX: { // Dropbox (API v1)
				if (!mIsAfterOnCreate) {
					// Clearing mApi makes getApi build a fresh session. A session that
					// authenticated must finish authentication and be stored before 0 is returned.
					Dropbox.getInstance().mApi = null;
					
			        AndroidAuthSession session = Dropbox.getInstance().getApi(this).getSession();
			        if (session.authenticationSuccessful()) {
			            try {
			                // Mandatory call to complete the auth
			                session.finishAuthentication();
	
					    	Dropbox.getInstance().storeAuth(session, this);
			                
			        		finishAndReturn(
			        				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
			        				0,
			        				"",
			                		null);		            
			            } catch (IllegalStateException e) {
			            	// The -1 result carries the exception text. A session that did not
			            	// authenticate is returned as -2 with an empty message.
			            	String msg = "Couldn't authenticate with Dropbox: " + e.getLocalizedMessage();
			            	log(msg);
			        		finishAndReturn(
			        				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
			        				-1,
			        				msg,
			                		null);		            
			            }
			        } else {
		        		finishAndReturn(
					    		CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
					    		-2,
					    		"",
				        		null);			    	
			        }
				}
				
				mIsAfterOnCreate = false;
				break;
				}
		        
			case CloudStorageManager.ServiceProvider.DROPBOX_V2: { // Dropbox (API v2)
				if (!mIsAfterOnCreate) {
					// The boolean from storeAuth decides the outcome: false returns -2, and true
					// is followed by creating the client, where any exception returns -1.
					DropboxV2.getInstance().mApi = null;
					
					// Need to set auth token.
					if (DropboxV2.getInstance().storeAuth(this)) {
			            try {
			            	// Make sure the Dropbox client can be created.
			            	DropboxV2.getInstance().getApi(this);
			            	
			        		finishAndReturn(
			        				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
			        				0,
			        				"",
			                		null);		            
			            } catch (Exception e) {
			            	String msg = "Couldn't get API with Dropbox: " + e.getLocalizedMessage();
			            	log(msg);
			        		finishAndReturn(
			        				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
			        				-1,
			        				msg,
			                		null);		            
			            }
			        }
					else {						
						finishAndReturn(
				    		CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
				    		-2,
				    		"",
			        		null);                 		
					}
				}
				
				mIsAfterOnCreate = false;
				break;
				}

		        
    		default:
    			break;
    		}
    		
    		break;

    	default:
    		break;
    	}
    }

	@Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		log("onActivityResult() [" + requestCode + "][" + resultCode + "]");
        
        // Nothing is handled unless this activity was started for ACTION_LOGIN.
        super.onActivityResult(requestCode, resultCode, data);
        
    	switch (mAction) {
    	case CloudStorageManager.Action.ACTION_LOGIN: // login
    		switch (CloudStorageManager.mServiceProvider) {
    		case CloudStorageManager.ServiceProvider.GOOGLE_DRIVE: // Google Drive
    			// Results for other request codes are ignored.
    			if (requestCode == GoogleDrive.REQUEST_CODE_LOGIN) {
    				if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                        // Receiving a result from the AccountPicker
                		String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                		log("accountName = " + accountName);
                		
	        			// The account name must be stored first. LoginTask then runs on the thread
	        			// pool and nothing is recorded here, while a failed store returns -1.
	        			if (GoogleDrive.storeName(this, accountName)) {
			        		new GoogleDrive.LoginTask(
					        		this, 
					        		CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin,
					        		CloudStorageManager.getInstance().getServiceInstance().mIdForLogin
					        		).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                	} else {
			        		finishAndReturn(
			            			CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
									-1,
									"",
			                		null);
	                	}
                	} else if (resultCode == RESULT_CANCELED) {
		        		// A cancelled picker returns -2; any other result code, or RESULT_OK
		        		// without extras, returns -1.
		        		finishAndReturn(
		            			CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
								-2,
								"",
		                		null);
                	} else {
		        		finishAndReturn(
		            			CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
								-1,
								"",
		                		null);		            
                	}
                }
                
				break;
    		case CloudStorageManager.ServiceProvider.GOOGLE_DRIVE_SIGN_IN: // Google Drive Sign-In
    			if (requestCode == 9001) {
    				if (data != null && data.getExtras() != null) {
    					// The sign-in client is disconnected as soon as the result is read, before
    					// the result is checked.
    					GoogleSignInResult GSIresult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    					GoogleDriveSignIn.disConnectApi();
    					if (GSIresult != null) {
	    					log("Result: [" + GSIresult.isSuccess() + "][" + GSIresult.getStatus().getStatusCode() + "]");
	    					if (GSIresult.isSuccess()) {
		    					GoogleSignInAccount acct = GSIresult.getSignInAccount();

		    					if (acct != null) {
				    				String accountName = acct.getEmail();
				    				String Token = acct.getIdToken();
				    				log("Name: [" + acct.getDisplayName() + "][" + accountName + "]");
				    				log("Token received: [" + CloudUtils.checkValidString(Token) + "]");
				    				// Name and token must both be valid strings and be stored. The
				    				// && chain stores the token only after the name is stored, and
				    				// any failure returns -1 with a message.
				    				if (CloudUtils.checkValidString(accountName) && CloudUtils.checkValidString(Token) 
				    						&& GoogleDriveSignIn.storeName(this, accountName)
				    						&& GoogleDriveSignIn.storeToken(this, Token)) {
				    					new GoogleDriveSignIn.LoginTask(
				    							this, 
				    							CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin,
				    							CloudStorageManager.getInstance().getServiceInstance().mIdForLogin
					    						).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				    				} else {
				    	        		finishAndReturn(
				    	        				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
				    	        				-1,
				    	        				"Name or token is not valid.",
				    	                		null);
				    				}
		    					} else {
			        				// Failure.
			        	    		finishAndReturn(
			        	    				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
			        	    				-1,
			        	    				"GoogleSignInAccount is null.",
					                		null);    			
		    					}
	    					} else {
	        	    			// Sign-in was not successful, reported as cancelled.
	        	        		finishAndReturn(
	        	    				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
	        	    				-2,
	        	    				"GoogleSignIn failed.",
			                		null);    			
	    					}
    					} else {
    						// Failure.
        	        		finishAndReturn(
        	    				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
        	    				-1,
        	    				"GoogleSignInResult is null.",
		                		null);    			
    	    			}
    				} else {
	        		// A result without extras counts as failure, -1.
	        		finishAndReturn(
		            				CloudStorageManager.getInstance().getServiceInstance().mIdForLogin, 
		            				-1,
		            				"",
		                		null);    			
    				}
            	}
        		break;
        		
    		default:
    			break;
    		}
    		
    		break;

    	default:
    		break;
    	}
    }

	@Override
    protected void onDestroy() {
		log("onDestroy()");
		    	
    	// A result is delivered only if a listener is present. If finishAndReturn was never
    	// called, the listener gets the login id with -2, an empty message and a null object.
    	if (CloudStorageManager.getInstance() != null && 
				CloudStorageManager.getInstance().getServiceInstance() != null && 
				CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin != null) {
    		if (!mIsReturned) {
    			// Login did not complete; report it as cancelled.
    			mId = CloudStorageManager.getInstance().getServiceInstance().mIdForLogin;
    			mReturnCode = -2;
    			mMessage = "";
    		}
    		CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin.onReturn(mId, mReturnCode, mMessage, mObject);	
        }
		    	
    	// After this clear, a later login must set these fields again, and the service instance no
    	// longer references the old context or listener.
    	if (CloudStorageManager.getInstance() != null && CloudStorageManager.getInstance().getServiceInstance() != null) {
    		CloudStorageManager.getInstance().getServiceInstance().mContextForAuthForLogin = null;
    		CloudStorageManager.getInstance().getServiceInstance().mIdForLogin = 0;
    		CloudStorageManager.getInstance().getServiceInstance().mCloudListenerForLogin = null;
        }

        super.onDestroy();      
    }
	
	/**
	 * Only stores the outcome and finishes; the listener receives it in onDestroy, and a second
	 * call before then overwrites the first.
	 */
	protected void finishAndReturn(final int id, final int returnCode, final String msg, final Object object) {
		mId = id;
		mReturnCode = returnCode;
		mMessage = msg;
		mObject = object;
		mIsReturned = true;
		
	    finish();
	}
}
