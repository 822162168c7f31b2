/*
 * Shows a promotion screen and, for the dock variant, a dialog that registers a product serial
 * number. onCreate reads the launch flags from the intent, sets up the two buttons and their
 * labels, then starts InitTask. InitTask runs a store check in the background and, on the UI
 * thread, shows one of three things: a more-apps web page, four local images, or a web ad page.
 * The buttons save reminder values in the default shared preferences, and onDestroy cancels the
 * task and releases the bitmaps and the WebView. ActiveCodeFragment collects an account and four
 * 4-character serial fields, registers them on a worker thread, and sends the server's result code
 * to a main-thread Handler.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.license.PPLicenseChecker;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.superstore.SuperStoreUtility;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.PromotionUtil;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PromotionAdActivity extends Activity {

	/**
	 * Shown before each web page load. Whichever comes first of page finished, load error or
	 * progress 100 dismisses it, and the isShowing checks make repeat dismissals harmless.
	 */
	private ProgressDialog mProgressBar = null;
	private WebView mWebView;
	private LinearLayout mImageLayout;
	private LinearLayout mWebViewLayout;
	private ImageView mInfo1 = null;
    private ImageView mInfo2 = null;
    private ImageView mInfo3 = null;
    private ImageView mInfo4 = null;
 	/**
 	 * Filled only on the local image branch of InitTask; onDestroy recycles any that are non-null
 	 * and clears them.
 	 */
 	private Bitmap mBmp1 = null;
 	private Bitmap mBmp2 = null;
 	private Bitmap mBmp3 = null;
 	private Bitmap mBmp4 = null;
 	/**
 	 * Read from the launch intent in onCreate. mIsManually is checked before mIsPhoneKit in both
 	 * label setup and the skip handler, and mIsPaied only matters when mIsPhoneKit is true.
 	 */
 	private boolean mIsMoreApp = false;
 	private boolean mIsManually = false;
 	private boolean mIsPaied = false;
 	private boolean mIsPhoneKit = false;
 	private boolean mIsShowButton = false;
 	/**
 	 * Created and started at the end of onCreate and cancelled in onDestroy, so its result is not
 	 * delivered to a destroyed activity.
 	 */
 	private InitTask mTask = null;
 	
	/**
	 * Sent as the Product parameter of getAdUrl: the dock name when the phonekit flag is set,
	 * otherwise the main name.
	 */
	private static final String DOCK_AD_NAME = "phonekit";
	private static final String MAIN_AD_NAME = "worldcardmobile";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_layout);
        
		// With no intent every flag keeps its false field default, including mIsShowButton, so the
		// plain ad path then hides the button row.
		Intent intent = getIntent();
		if(intent != null) {
			mIsManually = intent.getBooleanExtra("manually_key", false);
			mIsMoreApp = intent.getBooleanExtra("more_app_key", false);
			mIsPhoneKit = intent.getBooleanExtra("phonekit_extra_key", false);
			mIsPaied = intent.getBooleanExtra("paied_extra_key", false);
			
			// Show button or NOT
    		mIsShowButton = getIntent().getBooleanExtra("isShowButton", true);
		}
        
        Button remindButton = (Button)findViewById(R.id.ad_remind_button);
        remindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Phonekit mode resets its link reminder value to 0; every other mode sets the
				// plain reminder counter to 5.
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PromotionAdActivity.this);
            	SharedPreferences.Editor editor = sharedPref.edit();
            	if(mIsPhoneKit) {
            		editor.putInt("link_remind_me_later_key", 0);
            	} else {
            		// Reset the reminder counter
            		editor.putInt("remind_me_later_key", 5);
            	}
            	
            	// commit() writes synchronously, so it runs on a separate thread to keep the click
            	// off disk I/O; finish() does not wait for it.
            	new Thread(new Runnable() {
        			
    				@Override
    				public void run() {
    					editor.commit();
    				}
    			}).start();
            	
            	finish();
			}
		});
        
        Button skipButton = (Button)findViewById(R.id.ad_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order matters: a manual launch only closes, even if the phonekit flag is
				// also set.
				if(mIsManually) {
					finish();
				} else if(mIsPhoneKit) {
					if (mIsPaied) {
		            	AppPreferenceManager.getInstance().setPhoneKitADValue(PromotionAdActivity.this, true);
		            	AppPreferenceManager.getInstance().setGuideValue(PromotionAdActivity.this, 1);
		            	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PromotionAdActivity.this);
		            	SharedPreferences.Editor editor = sharedPref.edit();
		            	// A paid dock user who skips is marked done: -1 is stored for the link
		            	// reminder, matching the registration success path in ActiveCodeFragment.
		            	editor.putInt("link_remind_me_later_key", -1);
		            	editor.commit();
		            	finish();
					} else {
						// Show the input code dialog
						ActiveCodeFragment activeCodeDialog = new ActiveCodeFragment();
						activeCodeDialog.show(getFragmentManager(), "active_code");
					}
				} else {
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PromotionAdActivity.this);
	            	SharedPreferences.Editor editor = sharedPref.edit();
	            	// Skipping the plain ad stores -1, while the remind button stores 5 in the
	            	// same key.
	            	editor.putInt("remind_me_later_key", -1);
	            	editor.commit();
	            	finish();
				}
			}
		});
        
        // The labels follow the same priority as the skip handler: manual first, then phonekit
        // with its paid and unpaid labels, then the plain ad.
        if(mIsManually) {
        	remindButton.setVisibility(Button.GONE);
        	skipButton.setText(R.string.Ad_button_close);
        } else if(mIsPhoneKit) {
        	if (mIsPaied) {
        		remindButton.setText(R.string.Ad_active_code_no_purchase);
            	skipButton.setText(R.string.Ad_active_code_purchased);
			} else {
        		remindButton.setText(R.string.Ad_active_code_remind_me_later);
            	skipButton.setText(R.string.Ad_active_code_input);
			}
        } else {
        	// Only the plain ad honours the isShowButton extra; manual and phonekit launches keep
        	// their buttons.
        	if(!mIsShowButton) {
        		LinearLayout ll = (LinearLayout)findViewById(R.id.ad_button_linerlayout);
        		ll.setVisibility(LinearLayout.GONE);
        	}
        }
        
        mWebView = (WebView) findViewById(R.id.ad_webView);
		mImageLayout = (LinearLayout) findViewById(R.id.ad_viatalk_info_layout);
		mWebViewLayout = (LinearLayout) findViewById(R.id.ad_viatalk_webview_layout);
		
		mInfo1 = (ImageView) findViewById(R.id.ad_viatalk_info_image1);
        mInfo2 = (ImageView) findViewById(R.id.ad_viatalk_info_image2);
        mInfo3 = (ImageView) findViewById(R.id.ad_viatalk_info_image3);
        mInfo4 = (ImageView) findViewById(R.id.ad_viatalk_info_image4);
    
        // execute() runs doInBackground off the UI thread; the view fields above must already be
        // set because onPostExecute uses them.
        mTask = new InitTask();
        if(mTask != null)
        	mTask.execute();
    }


	// Scale the image and display better
	private int getMinPow(int value){
    	int i = 0;
    	int pow = (int)Math.pow(2, i);
    	while(value >= pow) {
    		pow = (int)Math.pow(2, i);
    		++i;
    	}
    	return i-1;
    }
	
	/*
	 * Get image from resources
	 */
	private Bitmap getScaledBitmap(int resourceID) {

		Bitmap bmp;

		// The first decode fills only outWidth and outHeight without allocating pixels; the
		// second, with inJustDecodeBounds cleared, decodes for real.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeResource(getResources(), resourceID, options);

		// Get device screen width
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Calculate the display zoom size
		int be = options.outWidth / screenWidth;
		// A ratio of exactly 1, for example 1000 over 720, gives getMinPow(1) = 1, so the image is
		// decoded at full size and the resize step below is skipped.
		if(be <= 0)
			be = 1;
		else
			be = getMinPow(be);

		options.inJustDecodeBounds = false;
		options.inSampleSize = be;

		bmp = BitmapFactory.decodeResource(getResources(), resourceID, options);

		// If the size doesn't to screen size need adjust
		if (bmp != null && be != 1) {
			int bmpWidth = bmp.getWidth();
			float newSize = (float)screenWidth/bmpWidth;
			if(newSize < 1) {
				int bmpHeight = bmp.getHeight();
				// The int times float product is truncated back to int, so the height can lose a
				// fraction of a pixel.
				bmpHeight *= newSize;
				bmp = Bitmap.createScaledBitmap(bmp, screenWidth, bmpHeight, false);
			}
		}

		return bmp;
	}
	
	/*
	 * Check the user is taiwan regional or not
	 */
	private boolean isTaiwanRegional() {
		String timeZoneID = TimeZone.getDefault().getID();
		// The default time zone ID is mapped to a region code, and only the code "TW" counts as a
		// match.
		String regional = PromotionUtil.convertIDToCode(timeZoneID);

		if(regional.equals("TW")) return true;
		else return false;
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
    	// Back first walks the WebView history, and only closes the activity when there is nothing
    	// to go back to; other keys go to the default handling.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		switch(keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			if (mWebView.canGoBack()) {
    				mWebView.goBack();
    				return ret;
    			}
    			finish();
    			return ret;
    		}
        }
    	ret = super.onKeyDown(keyCode, event);
		
		return ret;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// cancel(true) may interrupt the background check, and a cancelled AsyncTask does not call
		// onPostExecute.
		if(mTask != null)
			mTask.cancel(true);
		
		if (mBmp1 != null) {
			mBmp1.recycle();
			mBmp1 = null;
		}

		if (mBmp2 != null) {
			mBmp2.recycle();
			mBmp2 = null;
		}

		if (mBmp3 != null) {
			mBmp3.recycle();
			mBmp3 = null;
		}

		if (mBmp4 != null) {
			mBmp4.recycle();
			mBmp4 = null;
		}
		
		// The WebView is detached from its parent layout before destroy(); clearing its cache and
		// history first releases the page data it holds.
		if (mWebView != null) {
			SuperStoreUtility.unbindDrawables(mWebView);
			mWebViewLayout.removeView(mWebView);
			mWebViewLayout.removeAllViews();
			mWebView.clearCache(true);
			mWebView.removeAllViews();
			mWebView.clearHistory();
			mWebView.destroy();
		}
	}
	
	// MoreApp
     private String getMoreAppUrl(Context context) {
    	// The query string is built by plain concatenation in a fixed parameter order, and only
    	// the last parameter has no trailing "&".
    	String moreAppPath = "http://mobile.vendor.example/indexmore.asp?";
         
         // Get OS type
         String OS_Model = "Android," + android.os.Build.MODEL;
         
         // Get OS version
         String OS_Version = android.os.Build.VERSION.RELEASE;
         
		// Get regional code
		String currentID = TimeZone.getDefault().getID();
		String regional = PromotionUtil.convertIDToCode(currentID);
         
         PackageInfo pInfo = null;
         try {
         	pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
 		} catch (PackageManager.NameNotFoundException e) {
 			e.printStackTrace();
 		}

         // Get app version
         String ProductName = pInfo.versionName;
         
         
        // Get Version
         String language_version = "eng";
         // Maps the app version code to a language tag: 0 gives eng, 1 cht, 2 jap, 3 ksc, and any
         // other value gives all.
         int version = VersionManager.getAppVersion(context);
         
         if(version == 1)
        	 language_version = "cht";
         else if(version == 2)
        	 language_version = "jap";
         else if(version == 3)
        	 language_version = "ksc";
         else if(version == 0)
        	 language_version = "eng";
         else
        	 language_version = "all";
         
         // Get paid
         String paid = "lite";
         // Reports lite without a license. A licensed app reports active when the activation mode
         // is 1, which a successful registration in ActiveCodeFragment stores; otherwise it
         // reports paid.
         if (ProtectionUtil.checkLicense(context)) {
        	 paid = "paid";
        	 if (AppPreferenceManager.getInstance().getActivationMode(context) == 1) {
        		 paid = "active";
        	 } else {
        		 paid = "paid";
        	 }
         }
         
         moreAppPath += "HWV=" + OS_Model + "&";
         moreAppPath += "OSV=" + OS_Version + "&";
         moreAppPath += "Product=" + "WCM" + "&";
         moreAppPath += "SWV=" + ProductName + "&";
         moreAppPath += "lang-ver=" + language_version + "&";
         moreAppPath += "Regional=" + regional + "&";
         moreAppPath += "paid=" + paid;

         return moreAppPath;
     }
     
     /**
      * Unlike the more-apps URL, OSType is just "Android" without the model, and SWV appends the
      * build time to the version name after a dot.
      */
     public static String getAdUrl(Context context, boolean aIsPhoneKit) {
    	 String advertisetPath = "http://mobile.vendor.example/index.asp?";
    	 
    	// Get OS type
		String OS_Model = "Android";

		// Get OS version
		String OS_Version = android.os.Build.VERSION.RELEASE;

		// Get regional code
		String currentID = TimeZone.getDefault().getID();
		String regional = PromotionUtil.convertIDToCode(currentID);

		// Get language version
		String language_version = Locale.getDefault().getCountry();

		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Get app version with build time
		String ProductName = pInfo.versionName + "."
				+ SuperStoreUtility.getBuildTime(context);
		String productName = MAIN_AD_NAME;
		if (aIsPhoneKit)
			productName = DOCK_AD_NAME;

		advertisetPath += "OSType=" + OS_Model + "&";
		advertisetPath += "OSV=" + OS_Version + "&";
		advertisetPath += "SWV=" + ProductName + "&";
		advertisetPath += "Product=" + productName + "&";
		advertisetPath += "lang-ver=" + language_version + "&";
		advertisetPath += "Regional=" + regional;

		return advertisetPath;
	 }
     
     // Runs the store check in the background, then shows the ad images or web page.
     private class InitTask extends AsyncTask<Void, Void, Boolean> {

 		/**
 		 * Runs off the UI thread; the boolean from the store check is the only input to the choice
 		 * in onPostExecute.
 		 */
 		@Override
 		protected Boolean doInBackground(Void... params) {
 			boolean ret = SuperStoreUtility.executeCommand(SuperStoreUtility.Command_Check, null);
 			return ret;
 		}

 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}

 		@Override
 		protected void onPostExecute(Boolean result) {
 			super.onPostExecute(result);

 			// More-apps mode goes straight to the web page and ignores the check result.
 			if(mIsMoreApp) {
 				mWebView.setVisibility(WebView.VISIBLE);
 				mImageLayout.setVisibility(LinearLayout.GONE);

 				WebSettings websettings = mWebView.getSettings();
 				if(websettings != null) {
 					websettings.setLoadWithOverviewMode(true);
 					websettings.setUseWideViewPort(true);
 					websettings.setJavaScriptEnabled(true);
 				}

 				// Cancelable, so the user can hide the spinner with back while the page is still
 				// loading.
 				mProgressBar = ProgressDialog.show(PromotionAdActivity.this, null, getResources().getString(R.string.Tip_app_read_data_wait));
 				mProgressBar.setCancelable(true);

 				// One dialog is reused for every load error; each error replaces its message and
 				// button before showing it again.
 				final AlertDialog warmDialog = new AlertDialog.Builder(PromotionAdActivity.this).create();
 				mWebView.getSettings().setJavaScriptEnabled(true);

 				// setDisplayZoomControls exists only from API 11, hence the guard.
 				if(Build.VERSION.SDK_INT >= 11)
 					mWebView.getSettings().setDisplayZoomControls(true);

 				// Use the WebViewClient to prevent the user open in browser
 				mWebView.setWebViewClient(new WebViewClient() {

 					// Loading the URL in the same view and returning true keeps link navigation
 					// inside this WebView instead of handing it to a browser.
 					@Override
 					public boolean shouldOverrideUrlLoading(WebView view, String url) {
 						view.loadUrl(url);
 						return true;
 					}

 					// After the page load finish do something.
 					@Override
 					public void onPageFinished(WebView view, String url) {

 						// Hide progress bar
 						if(mProgressBar.isShowing()) {
 							mProgressBar.dismiss();					
 						}
 					}
 					@Override
 					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
 						// Hide progress bar
 						if(mProgressBar.isShowing()) {
 							mProgressBar.dismiss();
 						}

 						warmDialog.setMessage(description);
 						warmDialog.setButton(getResources().getString(R.string.Com_Button_OK), new DialogInterface.OnClickListener() {

 							@Override
 							public void onClick(
 									DialogInterface dialog,
 									int which) {

 							}
 						});

 						warmDialog.show();
 					}
 				});

 				// Progress bar
 				mWebView.setWebChromeClient(new WebChromeClient() {

 					@Override
 					public void onProgressChanged(WebView view, int progress) {

 						// Progress 100 is a second dismissal point, in case it arrives before
 						// onPageFinished.
 						if(progress == 100) {
 							if(mProgressBar.isShowing()) {
 								mProgressBar.dismiss();
 							}
 						}
 					}
 				});
 				mWebView.loadUrl(getMoreAppUrl(PromotionAdActivity.this));
 			} else {
 				int version = VersionManager.getAppVersion(PromotionAdActivity.this);
 				// Local images are shown only when all three hold: the store check succeeded, the
 				// region code is "TW", and the app version is 1. Otherwise the web ad is loaded.
 				if(result && isTaiwanRegional() && version == 1) {
 					mWebView.setVisibility(WebView.GONE);
 					mImageLayout.setVisibility(LinearLayout.VISIBLE);

 					// Display images
 					mBmp1 = getScaledBitmap(R.drawable.viatalk_info_01);
 					mBmp2 = getScaledBitmap(R.drawable.viatalk_info_02);
 					mBmp3 = getScaledBitmap(R.drawable.viatalk_info_03);
 					mBmp4 = getScaledBitmap(R.drawable.viatalk_info_04);

 					if(mBmp1 != null)
 						mInfo1.setImageBitmap(mBmp1);

 					if(mBmp2 != null)
 						mInfo2.setImageBitmap(mBmp2);

 					if(mBmp3 != null)
 						mInfo3.setImageBitmap(mBmp3);

 					if(mBmp4 != null)
 						mInfo4.setImageBitmap(mBmp4);

 					// Only the second and fourth images open the market screen, and the fourth
 					// checks the region again at click time.
 					mInfo2.setOnClickListener(new View.OnClickListener() {

 						@Override
 						public void onClick(View v) {
 							startPPMarket();
 						}
 					});

 					mInfo4.setOnClickListener(new View.OnClickListener() {

 						@Override
 						public void onClick(View v) {
 							if(isTaiwanRegional()) {
 								// Start the market
 								startPPMarket();
 							}						
 						}
 					});
 				} else {
 					mWebView.setVisibility(WebView.VISIBLE);
 					mImageLayout.setVisibility(LinearLayout.GONE);

 					WebSettings websettings = mWebView.getSettings();
 					if(websettings != null) {
 						websettings.setLoadWithOverviewMode(true);
 						websettings.setUseWideViewPort(true);
 						websettings.setJavaScriptEnabled(true);
 					}

 					mProgressBar = ProgressDialog.show(PromotionAdActivity.this, null, getResources().getString(R.string.Tip_app_read_data_wait));
 					mProgressBar.setCancelable(true);

 					final AlertDialog warmDialog = new AlertDialog.Builder(PromotionAdActivity.this).create();
 					mWebView.getSettings().setJavaScriptEnabled(true);

 					if(Build.VERSION.SDK_INT >= 11)
 						mWebView.getSettings().setDisplayZoomControls(true);

 					// Use the WebViewClient to prevent the user open in browser
 					mWebView.setWebViewClient(new WebViewClient() {

 						@Override
 						public boolean shouldOverrideUrlLoading(WebView view, String url) {
 							view.loadUrl(url);
 							return true;
 						}

 						// After the page load finish do something.
 						@Override
 						public void onPageFinished(WebView view, String url) {

 							// Hide progress bar
 							if(mProgressBar.isShowing()) {
 								mProgressBar.dismiss();					
 							}
 						}
 						@Override
 						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
 							// Hide progress bar
 							if(mProgressBar.isShowing()) {
 								mProgressBar.dismiss();
 							}

 							warmDialog.setMessage(description);
 							warmDialog.setButton(getResources().getString(R.string.Com_Button_OK), new DialogInterface.OnClickListener() {

 								@Override
 								public void onClick(
 										DialogInterface dialog,
 										int which) {

 								}
 							});

 							warmDialog.show();
 						}
 					});

 					// Progress bar
 					mWebView.setWebChromeClient(new WebChromeClient() {

 						@Override
 						public void onProgressChanged(WebView view, int progress) {

 							if(progress == 100) {
 								if(mProgressBar.isShowing()) {
 									mProgressBar.dismiss();
 								}
 							}
 						}
 					});
 					// The phonekit flag selects which product name the ad URL carries.
 					mWebView.loadUrl(getAdUrl(PromotionAdActivity.this, mIsPhoneKit));
 				}
 			}
 		}

 	}
     
     private void startPPMarket() {
    	 Intent intent = new Intent();
    	 intent.setClass(PromotionAdActivity.this, PPMarketActivity.class);
    	 startActivity(intent);
     }
	
		/**
		 * Static, so it can be recreated by the fragment manager without an enclosing activity
		 * instance; it reaches the activity only through getActivity().
		 */
		public static class ActiveCodeFragment extends DialogFragment {

			private ArrayList<String> mRegAccountNameList = new ArrayList<String>();
			private EditText mProduct_sn1 = null;
			private EditText mProduct_sn2 = null;
			private EditText mProduct_sn3 = null;
			private EditText mProduct_sn4 = null;
			private EditText mEmailAccount = null;
			private TextView mErrorMessage = null;
			private LinearLayout mErrorMessageLayout = null;
			/**
			 * Set either from the spinner selection or from the typed e-mail field in
			 * handleDialog; it is read by the registration thread.
			 */
			private String mSelectAccount = null;
			/**
			 * Holds the four serial fields joined, 16 characters when accepted.
			 */
			private String mProductSN = "";
			private ProgressDialog mProgressDialog = null;
			
			@Override
			public void onStart() {
			    super.onStart();
			    // The positive button is created with a null listener, and this replacement
			    // listener keeps the dialog open after a click so error messages stay visible; the
			    // dialog closes only on success.
			    final AlertDialog dialog = (AlertDialog)getDialog();
			    if(dialog != null) {
			        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			        if(positiveButton != null) {
			        	// Created here on the main thread, so it uses the main looper; the worker
			        	// thread posts its result code to it, and all view updates happen on the
			        	// UI thread.
			        	final Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								// The error row is made visible for every code, including success
								// and codes not listed below, which keep whatever text was there
								// before.
								mErrorMessageLayout.setVisibility(LinearLayout.VISIBLE);
								boolean isFinish = false;
								switch (msg.what) {
								case -1:// Unknown error
									mErrorMessage.setText(R.string.Menu_active_code_error_unknow);
									break;
								case -2:// Invalid E-mail account
									mErrorMessage.setText(R.string.Menu_active_code_error_account);
									break;
								case -3:// Invalid license code
									mErrorMessage.setText(R.string.Menu_active_code_error_licence_code);
									break;
								case -4:// Exceeds the registration capacity
									mErrorMessage.setText(R.string.Menu_active_code_error_quota);
									break;
								case -11:// SN not found
									mErrorMessage.setText(R.string.Menu_active_code_error_sn_not_found);
									break;
								case -21:// Invalid SN
									mErrorMessage.setText(R.string.Menu_active_code_error_sn);
									break;
								case -24:// Server error
									mErrorMessage.setText(R.string.Menu_active_code_error_server);
									break;
								case -25:// Device not found
									mErrorMessage.setText(R.string.Menu_active_code_error_device_not_found);
									break;
								case -30:// Platform not supported
									mErrorMessage.setText(R.string.Menu_active_code_error_platform);
									break;
								// Codes 1 and 3 both count as a successful registration; 1 falls
								// through to the same flag.
								case 1: // Registered
									isFinish = true;
								case 3: // Registered
									isFinish = true;
									break;
								}
								
								// On success the dialog closes and the same preferences as the
								// paid skip path are saved, including -1 for the link reminder.
								if (isFinish) {
									dialog.dismiss();
									AppPreferenceManager.getInstance().setPhoneKitADValue(getActivity(), true);
					            	AppPreferenceManager.getInstance().setGuideValue(getActivity(), 1);
					            	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					            	SharedPreferences.Editor editor = sharedPref.edit();
					            	editor.putInt("link_remind_me_later_key", -1);
					            	editor.commit();
								}
							}
			        	};
			            positiveButton.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                	handleDialog(handler);
			                }
			            });
			        }
			    }
			}
			
			/**
			 * Checks the network first, then the account, then the serial fields, and starts
			 * registration only when all pass. It returns false on every path, and the click
			 * listener ignores the value.
			 */
			private boolean handleDialog(final Handler handler) {
				if (!NetworkUtil.isAvailable(getActivity())) {
					Toast.makeText(getActivity(),
							getResources().getString(
									R.string.Net_network_error_unavailable),
							Toast.LENGTH_LONG).show();
				} else {
					// Cleared when a required account is missing, which blocks registration below.
					boolean enableDismiss = true;

					// If no support google account, then get account from user input
					if (!AccountUtil.isExistGoogleAccount(getActivity())) {
						if (mEmailAccount != null)
							mSelectAccount = mEmailAccount.getText().toString();

						if (mSelectAccount == null || mSelectAccount.length() == 0) {
							mErrorMessageLayout.setVisibility(LinearLayout.VISIBLE);
							mErrorMessage.setText(R.string.Menu_active_code_error_account);
							enableDismiss = false;
						}
					}

					if (enableDismiss && mProduct_sn1 != null && 
							mProduct_sn2 != null && 
							mProduct_sn3 != null && 
							mProduct_sn4 != null) {
						String sn1 = mProduct_sn1.getText().toString();
						String sn2 = mProduct_sn2.getText().toString();
						String sn3 = mProduct_sn3.getText().toString();
						String sn4 = mProduct_sn4.getText().toString();

						// Each field must hold exactly 4 characters; for example "AB12", "CD34",
						// "EF56" and "GH78" join into one 16-character serial.
						if (sn1.length() == 4 && sn2.length() == 4 
								&& sn3.length() == 4 && sn4.length() == 4) {
							mProductSN = sn1 + sn2 + sn3 + sn4;

								// Show progress dialog and call the registration
								mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.Tip_setting_active_code_message_activating), true);
								new Thread(){
									@Override
									public void run() {
										// The license files go in the app's data directory; the
										// trailing slash is added because the folder is passed as
										// a path prefix.
										String licenseFileFolder = getActivity().getApplicationInfo().dataDir + "/";
										String HWID = "";
										// The hardware ID is the upper-cased Wi-Fi MAC address
										// when isExistGoogleAccount is false, and the upper-cased
										// selected account otherwise; a null MAC leaves it empty.
										if (!AccountUtil.isExistGoogleAccount(getActivity())) {
											String macAddress = PPLicenseChecker.getWifiMacAddress(getActivity());
											if (macAddress != null)
												HWID = macAddress.toUpperCase();
										} else {
											HWID = mSelectAccount.toUpperCase();
										}
										
										String accountE_mail = mSelectAccount;
										String Product_SN = mProductSN;
										// Fixed request values passed to getUrlData along with the
										// serial, hardware ID and account.
										int DeviceType = 2;
										String action = "register";

						                // The server is contacted only when account, serial and
						                // hardware ID are all non-empty.
						                if(accountE_mail.length() > 0 && Product_SN.length() > 0 && HWID.length() > 0)
						                {
						                	String PackageData = PPLicenseChecker.getUrlData(action, Product_SN, HWID, DeviceType, accountE_mail);
						                	PPLicenseChecker licenseChecker = new PPLicenseChecker();
						                	
						                	// The server URL comes from a system property, with a
						                	// built-in default when it is not set.
						                	int nResult = licenseChecker.doServerChecker(getActivity(), System.getProperty(PPLicenseChecker.PROPERTY_LICENSE_URL, "http://sw-license.vendor.example/Register/PPRManage.dll?v=100&dt=YOUR_LICENSE_TOKEN"), PackageData, HWID, licenseFileFolder);
						                	// On a result of 1 or 3 the activation date, serial,
						                	// hardware ID and mode 1 are stored before the handler
						                	// is told, so the preferences are already written when
						                	// the dialog closes.
						                	if(nResult == 1 || nResult == 3) {
						                		String date = DateTimeUtil.getActivationDateInfo();

						                		AppPreferenceManager.getInstance().setActivationDate(getActivity(), date);
						                		AppPreferenceManager.getInstance().setActivationCode(getActivity(), Product_SN);
						                    	AppPreferenceManager.getInstance().setActivationAccount(getActivity(), HWID);
						                    	AppPreferenceManager.getInstance().setActivationMode(getActivity(), 1);
						                	}

											// The raw server result becomes msg.what, which the
											// handler maps to a message.
											Message msg = new Message();
											msg.what = nResult;
											handler.sendMessage(msg);
						                }								
						                else {
						                	// Without a server call: an empty hardware ID shows
						                	// the serial error, and a present hardware ID with an
						                	// empty account shows the account error.
						                	if(HWID != null && HWID.length() != 0) {
						                		if(accountE_mail == null || accountE_mail.length() == 0) {
						                			mErrorMessageLayout.setVisibility(LinearLayout.VISIBLE);
						                			mErrorMessage.setText(R.string.Menu_active_code_error_account);
						                		}
						                	} else {
						                		mErrorMessageLayout.setVisibility(LinearLayout.VISIBLE);
						                		mErrorMessage.setText(R.string.Menu_active_code_error_sn);
						                	}
						                }

										if (mProgressDialog != null)
											mProgressDialog.dismiss();
									}
								}.start();
						}
						else if(sn1.length() == 0 && sn2.length() == 0 
								&& sn3.length() == 0 && sn4.length() == 0) {
							mErrorMessageLayout.setVisibility(LinearLayout.VISIBLE);
							mErrorMessage.setText(R.string.Menu_active_code_error_no_sn);
						}
						else {
							mErrorMessageLayout.setVisibility(LinearLayout.VISIBLE);
							mErrorMessage.setText(R.string.Menu_active_code_error_sn);
						}						
					}
				}

				return false;
			}
			
			@Override
			public Dialog onCreateDialog(Bundle saveInstanceState) {
				LinearLayout registerLayout = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(R.layout.register, null);
				
				// Without an account from isExistGoogleAccount, the alternate layout with a typed
				// e-mail field replaces the one inflated above; otherwise the account spinner is
				// filled.
				if (!AccountUtil.isExistGoogleAccount(getActivity())){
					registerLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.register_cn, null);
					mEmailAccount = (EditText) registerLayout.findViewById(R.id.product_account);
				} else {
					// Reset data
					mRegAccountNameList.clear();
					AccountUtil.getGoogleAccounts(getActivity(), mRegAccountNameList);

					// Setting e-mail account spinner.
					Spinner accountSpinner = (Spinner) registerLayout.findViewById(R.id.account_spinner);
					if (accountSpinner != null) {
						accountSpinner.setFocusable(false);

						// The first account is preselected, so mSelectAccount is set even if the
						// user never touches the spinner; an empty list leaves it null.
						if (accountSpinner != null && mRegAccountNameList.size() > 0) {
							mSelectAccount = mRegAccountNameList.get(0);

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity() , android.R.layout.simple_spinner_item, mRegAccountNameList);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							accountSpinner.setAdapter(adapter);
							accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@SuppressWarnings({ "rawtypes", "unchecked" })
								public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
									mSelectAccount = adapterView.getSelectedItem().toString();
								}

								public void onNothingSelected(AdapterView adapterView) {
									// NONE
								}
							});
						}
					}
				}
				
				if (registerLayout != null) {
					TextView hyperlinkView = (TextView)registerLayout.findViewById(R.id.get_activation_code);
					if (hyperlinkView != null) {
						String hyperlink = AccountUtil.getActiveCodeUrl(getActivity());
						String hyperlinkContent = getActivity().getResources().getString(R.string.Menu_active_code_hint);
						// The hint text is wrapped in an HTML anchor for its look, and the click
						// listener below opens the same URL through ACTION_VIEW.
						String text = "<a href=\""+hyperlink+"\">"+hyperlinkContent+"</a>";
						hyperlinkView.setText(Html.fromHtml(text));
						hyperlinkView.setClickable(true);
						hyperlinkView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String hyperlink = AccountUtil.getActiveCodeUrl(getActivity());
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(hyperlink));
								startActivity(intent);
							}
						});
					}
				}
				
				// These error views are looked up after the layout choice, so they come from
				// whichever layout is in use.
				mErrorMessageLayout = (LinearLayout) registerLayout.findViewById(R.id.active_code_error_layout);
				mErrorMessage = (TextView)registerLayout.findViewById(R.id.active_code_error_message);

				mProduct_sn1 = (EditText) registerLayout.findViewById(R.id.product_sn1);
				if (mProduct_sn1 != null) {
					mProduct_sn1.requestFocus();
					// Typing the fourth character moves focus to the next field; the second to
					// fourth fields move focus back when they become empty.
					mProduct_sn1.addTextChangedListener(new TextWatcher() {
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s.toString().length() == 4) {
								mProduct_sn2.requestFocus();
							}
						}
	
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
						}
	
						@Override
						public void afterTextChanged(Editable s) {
	
						}
					});
				}
				
				mProduct_sn2 = (EditText) registerLayout.findViewById(R.id.product_sn2);
				if (mProduct_sn2 != null) {
					mProduct_sn2.addTextChangedListener(new TextWatcher() {
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s.toString().length() == 4) {
								mProduct_sn3.requestFocus();
							}
						}
	
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
						}
	
						@Override
						public void afterTextChanged(Editable s) {
							if (s.toString().length() == 0) {
								mProduct_sn1.requestFocus();
							}
						}
					});
				}
				
				mProduct_sn3 = (EditText) registerLayout.findViewById(R.id.product_sn3);
				if (mProduct_sn3 != null) {
					mProduct_sn3.addTextChangedListener(new TextWatcher() {
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (s.toString().length() == 4) {
								mProduct_sn4.requestFocus();
							}
						}
	
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
						}
	
						@Override
						public void afterTextChanged(Editable s) {
							if (s.toString().length() == 0) {
								mProduct_sn2.requestFocus();
							}
						}
					});
				}
					
				// The last field has no forward move, only the move back when it empties.
				mProduct_sn4 = (EditText) registerLayout.findViewById(R.id.product_sn4);
				if (mProduct_sn4 != null) {
					mProduct_sn4.addTextChangedListener(new TextWatcher() {
	
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
	
						}
	
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
						}
	
						@Override
						public void afterTextChanged(Editable s) {
							if (s.toString().length() == 0) {
								mProduct_sn3.requestFocus();
							}
						}
					});
				}
				// Here we build the dialog
				AlertDialog dialog = null;
				// A null positive listener is replaced in onStart; the negative button just
				// dismisses.
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.Menu_active_code_title)
						.setView(registerLayout)
						.setPositiveButton(R.string.Menu_active_code_button_send, null)
						.setNegativeButton(R.string.Menu_active_code_button_cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

							// Back dismisses the dialog; menu and search are consumed so they do
							// nothing while it is shown.
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								boolean result = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									result = true;
								}
								if (keyCode == KeyEvent.KEYCODE_MENU
										|| keyCode == KeyEvent.KEYCODE_SEARCH) {
									result = true;
								}
								return result;
							}
						}).create();

				return dialog;
			}

		}
}
