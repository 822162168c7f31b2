/*
 * Shows the online user manual in a WebView, choosing the page from the app version, the system
 * language and, for version 2, a further VersionManager flag. The WebView is built from the
 * application context, added to the web_container frame, and destroyed in onDestroy. A cancelable
 * progress dialog covers the load, and load errors appear in an alert holding the WebView's error
 * description. The USE_TYPE extra selects HELP_TYPE or PRIVACY_TYPE and defaults to help.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.VersionManager;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {

	public static final String USE_TYPE = "USE_TYPE";
	public static final int HELP_TYPE = 1;
	public static final int PRIVACY_TYPE = 2;

	private ProgressDialog mProgressBar;
	private FrameLayout mWebContainer = null;
	private WebView mHelpWebView = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		int useType = HELP_TYPE;
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves HELP_TYPE in place.
			useType = intent.getIntExtra(USE_TYPE, HELP_TYPE);
		}

		setContentView(R.layout.help);

		// the frame layout which will hold the web view
		if (mWebContainer == null) {
			mWebContainer = (FrameLayout) findViewById(R.id.web_container);
		}
		if (mHelpWebView == null) {
			// Built from the application context rather than from this activity.
			mHelpWebView = new WebView(getApplicationContext());
		}
		mWebContainer.addView(mHelpWebView);

		String url = null;
		// Versions 1, 2 and 3 choose the page by system language, each with a default page for any
		// other language; version 0 and any other value share one page. Example: version 3 with
		// JNISDK.KS_LANG takes the first case of its switch, and any other language takes the
		// default case.
		int version = VersionManager.getAppVersion(this);
		if (version == 1) {
			int uiLang = VersionManager.getSystemLang(this);
			switch (uiLang) {
			case JNISDK.B5_LANG:
				if (useType == PRIVACY_TYPE) {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_CHT_v520a.htm";
				} else {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_CHT_v520a.htm";
				}
				break;
			case JNISDK.GB_LANG:
				if (useType == PRIVACY_TYPE) {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_CHS_v520a.htm";
				} else {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_CHS_v520a.htm";
				}
				break;
			default:
				if (useType == PRIVACY_TYPE) {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_CHT_EN_v520a.htm";
				} else {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_CHT_EN_v520a.htm";
				}
				break;
			}
		} else if (version == 2) {
			int uiLang = VersionManager.getSystemLang(this);
			switch (uiLang) {
			case JNISDK.JP_LANG:
				if (useType == PRIVACY_TYPE) {
					if (VersionManager.isKddiVersion(this)) {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_KDDI_v520a.htm";
					} else {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_v520a.htm";
					}
				} else {
					if (VersionManager.isKddiVersion(this)) {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_KDDI_v520a.htm";
					} else {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_v520a.htm";
					}
				}
				break;
			default:
				if (useType == PRIVACY_TYPE) {
					if (VersionManager.isKddiVersion(this)) {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_EN_KDDI_v520a.htm";
					} else {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_EN_v520a.htm";
					}
				} else {
					if (VersionManager.isKddiVersion(this)) {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_EN_KDDI_v520a.htm";
					} else {
						url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_JPN_EN_v520a.htm";
					}
				}
				break;
			}
		} else if (version == 3) {
			int uiLang = VersionManager.getSystemLang(this);
			switch (uiLang) {
			case JNISDK.KS_LANG:
				if (useType == PRIVACY_TYPE) {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_KOR_v520a.htm";
				} else {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_KOR_v520a.htm";
				}
				break;
			default:
				if (useType == PRIVACY_TYPE) {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_KOR_EN_v520a.htm";
				} else {
					url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_KOR_EN_v520a.htm";
				}
				break;
			}
		} else if (version == 0) {
			if (useType == PRIVACY_TYPE) {
				url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
			} else {
				url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
			}
		} else {
			if (useType == PRIVACY_TYPE) {
				url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
			} else {
				url = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";
			}
		}
		
		// Dismissed by whichever comes first: onPageFinished, progress reaching 100, a load
		// error, or onDestroy. Each dismissal first checks isShowing. It is cancelable, so Back can close it
		// while loading.
		mProgressBar = ProgressDialog.show(this, "", this.getResources().getString(R.string.Tip_network_loading_data));
		mProgressBar.setCancelable(true);
		
		// Created once and reused; each error resets its message and OK button before the dialog
		// is shown again.
		final AlertDialog warningDialog = new AlertDialog.Builder(this).create();
		
    	// JavaScript is enabled for the manual pages, and the class-level annotation silences the
    	// lint warning this raises.
    	mHelpWebView.getSettings().setJavaScriptEnabled(true);
    	
		// setDisplayZoomControls exists only from API 11 (Honeycomb) on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mHelpWebView.getSettings().setDisplayZoomControls(true);
		} 
		
    	mHelpWebView.setWebViewClient(new WebViewClient() {
    		
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl) {
    			// Loading the link in this WebView and returning true keeps navigation inside the
    			// activity instead of passing the URL to a browser.
    			aWebView.loadUrl(aUrl);
    			return true;
    		}
    		
    		@Override
    		public void onPageFinished(WebView aWebView, String aUrl) {
    			// This fires again for every navigation inside the view, and the isShowing check
    			// stops a second dismiss.
    			if (mProgressBar.isShowing()) {
    				mProgressBar.dismiss();
    			}
    		}
    		
    		@Override
    		public void onReceivedError(WebView aWebView, int aErrorCode,
    				String aDescription, String aFailingUrl) {
    			
    			if (mProgressBar.isShowing()) {
    				mProgressBar.dismiss();
    			}
    			
    			// aDescription is the WebView's own error text, and the OK button only closes the
    			// alert.
    			warningDialog.setMessage(aDescription);
    			warningDialog.setButton(
        				DialogInterface.BUTTON_POSITIVE, 
        				getResources().getString(R.string.Com_Button_OK), 
        				new DialogInterface.OnClickListener() { 
        					public void onClick(DialogInterface dialog, int whichButton) { 

        						dialog.dismiss(); 
        					}
        				} 
        			);
    			warningDialog.show();
    		}
    	}); 
    	
    	mHelpWebView.setWebChromeClient(new WebChromeClient() {

    		public void onProgressChanged(WebView aWebView, int aProgress) {
    			// Progress reaches 100 when loading completes, which can happen before
    			// onPageFinished.
    			if (aProgress == 100 && mProgressBar.isShowing()) {
    				mProgressBar.dismiss();
    			}
    		}
    	});
    	
    	
    	if (mHelpWebView != null && url != null) {
    		mHelpWebView.loadUrl(url);
    	}
	}

	@Override
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		// 偵測back鍵
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			// finish() runs, and the key is then still passed to the default handler.
			finish();
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing the dialog here keeps it from staying attached to a destroyed window.
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}

		// The WebView is removed from its container before destroy() so it is no longer attached
		// to the view tree, and nulling the field drops the reference.
		if (mWebContainer != null) {
			mWebContainer.removeAllViews();
		}
		
		if (mHelpWebView != null) {
			mHelpWebView.removeAllViews();
			mHelpWebView.destroy();
			mHelpWebView = null;
		}
	}	
}
