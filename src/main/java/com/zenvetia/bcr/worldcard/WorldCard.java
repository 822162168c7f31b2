/*
 * Serves as the main menu screen and gets the native recognition engine ready before the user can
 * capture or open a card image. onCreate checks a stored agreement flag and then calls initkernel.
 * If the engine data files are missing, initkernel starts CopyThread behind a progress dialog. The
 * thread copies the files, connects the engine and posts a message to mHandler, and mHandler
 * closes the dialog on the UI thread. If the files are present, initkernel connects directly. The
 * camera and open buttons reset shared Global state before starting capture or a gallery pick. The
 * five focus flags let initControls restore focus each time the layout is rebuilt, and onDestroy
 * disconnects the engine.
 */
package com.zenvetia.bcr.worldcard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.WebActivity;
import com.zenvetia.bcr.worldcard.camera.CameraActivity;
import com.zenvetia.bcr.worldcard.imageview.ShowImageActivity;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.utility.BitmapUtility;
import com.zenvetia.utility.Utility;

import java.util.List;

/**
 * Uses the managed-dialog ids 9 (copy in progress), 10 (too little memory) and 15 (about) through
 * showDialog, onCreateDialog and removeDialog.
 */
public class WorldCard extends Activity 
{
	/**
	 * True only after this activity has connected the engine, on the UI thread or in the copy
	 * thread. uninit calls
	 * Disconnect only while it is true.
	 */
	private volatile boolean mIsConnect = false;
	
	/**
	 * At most one of these five flags is true at a time. Each focus listener sets its own flag
	 * through setFocus with the others false, or clears all of them through resetFocus, and
	 * initControls reads them to re-request focus on the matching button.
	 */
	private boolean mCameraFocus = false;
	private boolean mOpenFocus = false;
	private boolean mAboutFocus = false;
	private boolean mHelpFocus = false;
	private boolean mExitFocus = false;
		
	/**
	 * Runs the engine data copy off the UI thread so the progress dialog stays responsive. As an
	 * inner class it also reaches WorldCard.this, the same activity initkernel passes in.
	 */
	class CopyThread extends Thread 
	{
		private WorldCard mActivity = null;

		/**
		 * Keeps the activity whose context is used for the resource copies and preference writes.
		 */
		CopyThread(WorldCard activity) 
		{
			mActivity = activity;
		}
		
		/**
		 * copy引擎資料檔至手機端.
		 */
		private void copydatabylang()
		{
			if (null != mActivity)
			{
				// Each call copies one raw resource into the app's storage under the fixed file
				// name the engine expects.
				Utility.copyto(mActivity, R.raw.dict_eng, "dict_eng.dat");
				Utility.copyto(mActivity, R.raw.engdict, "engdict.dat");
				Utility.copyto(mActivity, R.raw.dict_weu, "dict_weu.dat");
				// Uses the Utility.copyto overload that takes two raw resources and -1; how they
				// are combined is decided inside Utility.
				Utility.copyto(mActivity, R.raw.eupdict, R.raw.eupdict1, -1, "eupdict.dat");
				
				// A stored value of 2 means the check for one contacts package has not been made
				// yet. The scan below settles it to 1 (found) or 0 (absent), so later runs skip
				// the scan.
				if(PreferenceInfo.getInstance().readIsMotoBlur(mActivity.getBaseContext()) == 2) 
				{
					PackageManager pm = WorldCard.this.getPackageManager();
					// The size is read once, and each pass re-queries the installed list and
					// indexes it with i.
					int size = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES).size();
					int i = 0;

					for(i = 0; i < size; i++) 
					{
						if(pm.getInstalledApplications(PackageManager.GET_ACTIVITIES).get(i).packageName.
								compareTo("com.motorola.blur.contacts") == 0) 
						{
							PreferenceInfo.getInstance().writeIsMotoBlur(mActivity.getBaseContext(), 1);
							break;
						}
					}
					
					// i only reaches size when the loop ended without a break, so no package
					// matched; for example, with 40 apps and no match, i ends at 40 and 0 is
					// written.
					if(i >= size) 
					{
						PreferenceInfo.getInstance().writeIsMotoBlur(mActivity.getBaseContext(), 0);
					}
				}
			}
		}
		
		/**
		 * Copies the data, connects the engine if it is not yet connected, and then posts
		 * udm_copydata_finish so finishCopydata runs on the UI thread and removes dialog 9.
		 */
		public void run() 
		{
            if (mActivity.mHandler != null) 
            {
            	copydatabylang();
            	
				if (!mIsConnect)
				{
					// The engine receives the app's data directory with a trailing slash, encoded
					// as bytes in the platform default charset.
					String path = WorldCard.this.getApplicationInfo().dataDir + "/";
	                JNISDK.Connect(path.getBytes()); 
	                // Setting the flag here stops initkernel from connecting a second time and
	                // lets uninit disconnect later.
	                mIsConnect = true;
				}
            	
				// obtainMessage binds the message to mHandler, and sendToTarget queues it on the
				// looper mHandler was created on.
				Message message = mHandler.obtainMessage(R.id.udm_copydata_finish);
                message.sendToTarget();
            } 
        }
	}
	
	/**
	 * Created during field initialisation, so it is bound to the UI thread's looper. It reacts
	 * only to udm_copydata_finish and ignores every other message.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what == R.id.udm_copydata_finish)
			{
				finishCopydata();
			}
        }
	};
	
    /**
     * Builds the plain-text diagnostics appended to the support email: device and OS fields,
     * screen size, free memory, account types, stored preferences, camera sizes and contact
     * groups. When opening or querying the camera throws a RuntimeException, it returns the text
     * gathered so far, without the contact-group section.
     */
    private String getLogMessage()
    {

    	String str = this.getResources().getString(R.string.ids_email_prompt) + "\n";
    	
    	str += "=================================\n";
    	str += "MANUFACTURER = " + Build.MANUFACTURER + "\n";
    	str += "MODEL = " + Build.MODEL + "\n";

    	// VERSION.SDK is the string form of the API level.
    	str += "VERSION.SDK = " + Build.VERSION.SDK + "\n";
    	str += "VERSION.RELEASE = " + Build.VERSION.RELEASE + "\n";
    	
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	if (windowManager != null) 
    	{
    		str += "SCREEN " + "WIDTH = " + windowManager.getDefaultDisplay().getWidth() + "\n";
    		str += "SCREEN " + "HEIGHT = " + windowManager.getDefaultDisplay().getHeight() +"\n";
    	}
    	
    	str += "AVAILABLE MEMORY = " + Utility.getMemoryInfo(this) + "\n";
    	
	    AccountManager accountManager = AccountManager.get(this);
	    if(accountManager != null)
	    {
	    	// Writes one line per registered account, labelled with its index, such as ACCOUNT
	    	// TYPE[0].
	    	Account accountslog[] = accountManager.getAccounts();
	    	if(accountslog != null) 
	    	{
	    		for(int i = 0; i < accountslog.length; i++) 
	    		{
	    			str += "ACCOUNT TYPE[" + i + "] = " + accountslog[i].type + "\n";
	    		}
	    	}
	    }
	    
    	str += "ExportLang = "+PreferenceInfo.getInstance().readExportLang(this)+"\n";
    	str += "RecogLang = "+PreferenceInfo.getInstance().readRecogLang(this)+"\n";
    	str += "TargetAccountCategory = "+PreferenceInfo.getInstance().readTargetAccountCategory(this)+"\n";
    	str += "TargetAccountType = "+PreferenceInfo.getInstance().readTargetAccountType(this)+"\n";
    	str += "IsSaveDate = "+PreferenceInfo.getInstance().readIsSaveDate(this)+"\n";
    	str += "IsSaveJpg = "+PreferenceInfo.getInstance().readIsSaveJpg(this)+"\n";
    	str += "IsSaveLocal = "+PreferenceInfo.getInstance().readIsSaveLocal(this)+"\n";
    	
    	// Reports the eight stored EAS slots, numbered 1 to 8, as name and ID pairs.
    	str += "EAS_Name_1 = "+PreferenceInfo.getInstance().readEASAccountName(this, 1)+"\n";
    	str += "EAS_ID_1 = "+PreferenceInfo.getInstance().readEASAccountID(this, 1)+"\n";
    	str += "EAS_Name_2 = "+PreferenceInfo.getInstance().readEASAccountName(this, 2)+"\n";
    	str += "EAS_ID_2 = "+PreferenceInfo.getInstance().readEASAccountID(this, 2)+"\n";
    	str += "EAS_Name_3 = "+PreferenceInfo.getInstance().readEASAccountName(this, 3)+"\n";
    	str += "EAS_ID_3 = "+PreferenceInfo.getInstance().readEASAccountID(this, 3)+"\n";
    	str += "EAS_Name_4 = "+PreferenceInfo.getInstance().readEASAccountName(this, 4)+"\n";
    	str += "EAS_ID_4 = "+PreferenceInfo.getInstance().readEASAccountID(this, 4)+"\n";
    	str += "EAS_Name_5 = "+PreferenceInfo.getInstance().readEASAccountName(this, 5)+"\n";
    	str += "EAS_ID_5 = "+PreferenceInfo.getInstance().readEASAccountID(this, 5)+"\n";
    	str += "EAS_Name_6 = "+PreferenceInfo.getInstance().readEASAccountName(this, 6)+"\n";
    	str += "EAS_ID_6 = "+PreferenceInfo.getInstance().readEASAccountID(this, 6)+"\n";
    	str += "EAS_Name_7 = "+PreferenceInfo.getInstance().readEASAccountName(this, 7)+"\n";
    	str += "EAS_ID_7 = "+PreferenceInfo.getInstance().readEASAccountID(this, 7)+"\n";
    	str += "EAS_Name_8 = "+PreferenceInfo.getInstance().readEASAccountName(this, 8)+"\n";
    	str += "EAS_ID_8 = "+PreferenceInfo.getInstance().readEASAccountID(this, 8)+"\n";
    	
        Camera camera = null;
        
        // Camera.open throws a RuntimeException when the camera is busy or unavailable. The catch
        // releases any opened instance and ends the report early.
        try
        {
	        camera = Camera.open();
	        if (camera != null) 
	        {
			    Camera.Parameters parameters = camera.getParameters();
			    int i = 0;
			    List<Camera.Size> presize = parameters.getSupportedPreviewSizes();
			    if (null != presize && presize.size() > 0)
			    {
			        for (i = 0; i < presize.size(); i++)
			        {
		    			str += "CAMERA[" + i + "].WIDTH = " + parameters.getSupportedPreviewSizes().get(i).width + "\n";
		    			str += "CAMERA[" + i + "].HEIGHT = " + parameters.getSupportedPreviewSizes().get(i).height + "\n";
		    		}
			    }
			    
			    List<Camera.Size> jpgsize = parameters.getSupportedPictureSizes();
			    if (null != jpgsize && jpgsize.size() > 0)
			    {
			        for (i = 0; i < jpgsize.size(); i++) 
			        {
		    			str += "JPG[" + i + "].WIDTH = " + parameters.getSupportedPictureSizes().get(i).width + "\n";
		    			str += "JPG[" + i + "].HEIGHT = " + parameters.getSupportedPictureSizes().get(i).height + "\n";
		    		}
			    }
			    
			    // Releases the camera so other activities, such as the capture screen, can open it
			    // again.
			    camera.release();
	        }
        }
        catch(RuntimeException e)
        {
	    	if(camera != null) 
	        {
	    		camera.release();
	        }
	    	return str;
        }
        
    	final String[] GROUP_PROJECTION = new String[]{
    	        android.provider.ContactsContract.Groups.ACCOUNT_TYPE,
    	        android.provider.ContactsContract.Groups.ACCOUNT_NAME,
    	        android.provider.ContactsContract.Groups.TITLE,
    	        android.provider.ContactsContract.Groups._ID,
    	        android.provider.ContactsContract.Groups.SYNC1,
    	        android.provider.ContactsContract.Groups.SYNC3
    	    };
    	
    	
    	// Groups are sorted by _ID, and each column is read by its position in GROUP_PROJECTION,
    	// so reordering the projection changes which value each label shows.
    	Cursor c = this.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null, android.provider.ContactsContract.Groups._ID);

        while (c.moveToNext()) 
        {
        	str += "Account TYPE = " + c.getString(0) + "\n";
            
        	str += "Account NAME = " + c.getString(1) + "\n";
        	
        	str += "Account TITLE = " + c.getString(2) + "\n";
        	
        	str += "Account ID = " + c.getString(3) + "\n";
        	
        	str += "Account SYNC1 = " + c.getString(4) + "\n";
        	
        	str += "Account SYNC3 = " + c.getString(5) + "\n";
        	
        }
        // Closes the cursor once every group row has been appended.
        c.close();
        
    	return str;
    }
    
	/**
	 * showDialog calls this the first time it meets each id. Id 9 is the copy progress, 10 the
	 * low-memory stop and 15 the about box, and any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

        // copy data wait dialog
        if (id == 9)
        {
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getResources().getString(R.string.ids_msg_copydata_wait));
        	progressDialog.setIndeterminate(true);
        	// Not cancelable, so the user cannot close it before finishCopydata removes it when
        	// the copy ends.
        	progressDialog.setCancelable(false);
        	dialog = progressDialog;
        }
        // not enough memory dialog
        else if (id == 10)
        {
        	dialog = new AlertDialog.Builder(WorldCard.this)
        		.setIcon(R.drawable.logo)
                .setTitle(R.string.ids_msg_dialog_nmemroy_title)
                .setCancelable(false)
                .setMessage(R.string.ids_msg_dialog_nmemroy_body)
                .setPositiveButton(R.string.ids_dialog_ok_button_label, new DialogInterface.OnClickListener() 
                {
                	@Override
                    public void onClick(DialogInterface dialogInterface, int i) 
                    {
                    	// Closes the activity, since without enough memory the engine data cannot
                    	// be copied.
                    	finish();  
                    }
                })
                .create();
        }
        // about dialog
        else if (id == 15)
        {
        	// The about layout is inflated without a parent and then set as the dialog's custom
        	// view.
        	ScrollView sv = (ScrollView) getLayoutInflater().inflate(R.layout.about, null);
        	
        	Button emailButton = (Button)sv.findViewById(R.id.about_email_button);
        	if (null != emailButton)
        	{
        		emailButton.setOnClickListener(new View.OnClickListener() 
        		{
	    			@Override
		            public void onClick(View v) 
		            {
		            	// Builds a mailto URI from a string resource, and ACTION_SENDTO opens an
		            	// email app addressed to it.
		            	String emailaddr = "mailto:"+getResources().getString(R.string.ids_about_product_sendemail);
		            	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(emailaddr));
		            	
		            	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.ids_email_subject)+" "+getResources().getString(R.string.ids_about_product_version_label));
		            	// The body is a resource text followed by getLogMessage. That report is
		            	// built on the UI thread at click time, so it opens the camera and queries
		            	// contacts then.
		            	intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.ids_email_context)+getLogMessage());
		            	
		                if (null != intent) 
		                {
		                    startActivity(intent); 
		                }
		            }
	    		});
        	}
        	
        	// Not cancelable, so the Back key is handled by the key listener below rather than by
        	// the default cancel.
        	dialog = new AlertDialog.Builder(WorldCard.this)
				.setIcon(R.drawable.logo)
				.setTitle(R.string.ids_main_title)
				.setCancelable(false)
				.setView(sv)
				.setPositiveButton(R.string.ids_button_share_label, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int i) 
					{
                    	// Shares a plain-text message ending with this app's package name through
                    	// a system chooser.
                    	Intent intentToSend = new Intent(Intent.ACTION_SEND);
                    	intentToSend.setType("text/plain");
                    	intentToSend.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.ids_about_subject));
                    	intentToSend.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.ids_about_context)+getPackageName());
                    	startActivity(Intent.createChooser(intentToSend, getResources().getString(R.string.ids_about_list_title)));
                    	dialog.dismiss();
					}
				})
                .setNegativeButton(R.string.ids_button_rating_label, new DialogInterface.OnClickListener() 
                {
                    @Override
                	public void onClick(DialogInterface dialog, int i) 
                    {
                            // Opens the store page for this package.
                            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(market);  
                            dialog.dismiss();     	
                    }
                })
                .setNeutralButton(R.string.ids_button_more_label, new DialogInterface.OnClickListener() 
                {
                	@Override
		            public void onClick(DialogInterface dialog, int i) 
		            {
		                // Opens a store search for one publisher's apps.
		                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample Soft Co.\""));
		                startActivity(market);  
		                dialog.dismiss();     	
		            }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                	@Override
                	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                	{
                		// The dialog is dismissed explicitly on Back because setCancelable(false)
                		// blocks the default. Returning false leaves the event unconsumed.
                		if(keyCode == KeyEvent.KEYCODE_BACK)
                		{
                			dialog.dismiss();
                		}
                		return false;
                	}
                })
                .create();
        }

        return dialog;
	}

	/**================================================================================================================
	 *  Life Cycle
	 ================================================================================================================*/
    @Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		// Lets the sensor choose portrait or landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// The agreement flag lives in the "eula" preferences. If it is not accepted, the activity
		// finishes without a layout or engine set-up, and uninit later does nothing because
		// mIsConnect is still false.
		SharedPreferences settings = getSharedPreferences("eula", Context.MODE_PRIVATE);
		boolean needToDisplayEULA = !settings.getBoolean("eula.accepted", false);
	
		if (needToDisplayEULA)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.main);
			initkernel();
		}
    }
    
    /**
     * Reloads the layout so resources for the new orientation apply. The views are new objects, so
     * initControls must attach the listeners again, while the engine connection is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	setContentView(R.layout.main);
    	initControls();
    }
    
   	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs after onCreate and on each return to this screen, binding listeners and restoring
		// the focused button.
		initControls();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Disconnects the engine when the activity is destroyed.
		uninit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back finishes the activity and still passes the key to the superclass. Menu and Search
		// return true, which consumes them and suppresses their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish(); 
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**================================================================================================================
	 *  Init Methods
	 ================================================================================================================*/
		
	/**
	 * 檢查需要的資料檔案是否存在, copy資料檔至手機端.
	 * 固定資料檔的部分只要kernel版本有更新, 已經copy至手機端的資料檔 
	 * 都會被刪除並且重新copy至手機端.
	 */
	private void initkernel()
	{		
		// PreferenceInfo must be initialised before getInstance is used below.
		PreferenceInfo.init(this);
		
		String saveVersion = PreferenceInfo.getInstance().readKernelVersion();
		String currentVersion = this.getResources().getString(R.string.ids_kernel_version_label);
		// If the stored kernel version differs from the resource, the copied data files are
		// deleted and the new version is stored, so checkdatabase fails and a fresh copy runs. For
		// example, stored "1.0" and resource "1.1" lead to a delete, a write of "1.1" and a copy.
		if(currentVersion.compareTo(saveVersion) != 0)
		{
			Utility.deletedatabase(this);
			PreferenceInfo.getInstance().writeKernelVersion(this, this.getResources().getString(R.string.ids_kernel_version_label));
		}
	
		if (!Utility.checkdatabase(this))
		{
			// The threshold is 2560*1024 = 2,621,440, in whatever unit Utility.getMemoryInfo
			// returns. Below it the copy is not attempted, and dialog 10 ends the activity.
			if(Utility.getMemoryInfo(this) < 2560*1024)
			{
				showDialog(10);
			}
			else
			{
				// The dialog is shown before the thread starts so it is visible for the whole
				// copy. mHandler removes it when the thread reports completion.
				showDialog(9);	
				CopyThread copyThread = new CopyThread(this);		
				copyThread.start();
			}
		}
		else
		{
			// The data is already present, so the engine is connected synchronously on the UI
			// thread.
			if (!mIsConnect)
			{
				String path = this.getApplicationInfo().dataDir + "/";
                JNISDK.Connect(path.getBytes()); 
            	mIsConnect = true;
            }
		}
	}
	
	private void uninit()
	{
		// Disconnects only a live connection and clears the flag, so a second call does nothing.
		if (mIsConnect)
		{
			JNISDK.Disconnect(); 
			mIsConnect = false;
	        
		}
	}
	
	/**
	 * Finds the views in the current layout and attaches the shared listener fields, so it has to
	 * run after every setContentView. Help, about and exit each have a layout row and an image
	 * button sharing the same listeners, so touching either one changes the button's background.
	 */
	private void initControls()
	{
		// camera button
		ImageButton cameraButton = (ImageButton)findViewById(R.id.main_button_camera);
		if (null != cameraButton)
    	{
			cameraButton.setOnClickListener(cameraButtonClickListener);
			cameraButton.setOnFocusChangeListener(cameraFocusChangeListener);
			// Puts focus back on the camera button if it had focus before the layout was rebuilt.
			if (mCameraFocus)
				cameraButton.requestFocus();
    	}
		
		// open button
		ImageButton openButton = (ImageButton)findViewById(R.id.main_button_open);
		if (null != openButton)
    	{
			openButton.setOnClickListener(openButtonClickListener);
			openButton.setOnFocusChangeListener(openFocusChangeListener);
			if (mOpenFocus)
				openButton.requestFocus();
    	}

    	// help button
		LinearLayout helpLayout = (LinearLayout)findViewById(R.id.main_layout_help);
		if (null != helpLayout)
		{
			helpLayout.setOnClickListener(helpClickListener);
			helpLayout.setOnTouchListener(helpTouchListener);
			helpLayout.setOnFocusChangeListener(helpFocusChangeListener);
		}
		ImageButton helpButton = (ImageButton)findViewById(R.id.main_button_help);
		if (null != helpButton)
    	{
			helpButton.setOnClickListener(helpClickListener);
			helpButton.setOnTouchListener(helpTouchListener);
			helpButton.setOnFocusChangeListener(helpFocusChangeListener);
			if (mHelpFocus)
				helpButton.requestFocus();
    	}
		
		// about button    	
		LinearLayout aboutLayout = (LinearLayout)findViewById(R.id.main_layout_about);
		if (null != aboutLayout)
		{
			aboutLayout.setOnClickListener(aboutClickListener);
			aboutLayout.setOnTouchListener(aboutTouchListener);
			aboutLayout.setOnFocusChangeListener(aboutFocusChangeListener);
		}
		ImageButton aboutButton = (ImageButton)findViewById(R.id.main_button_about);
		if (null != aboutButton)
    	{
			aboutButton.setOnClickListener(aboutClickListener);
			aboutButton.setOnTouchListener(aboutTouchListener);
			aboutButton.setOnFocusChangeListener(aboutFocusChangeListener);
			if (mAboutFocus)
				aboutButton.requestFocus();
    	}
		
		// exit button
		LinearLayout exitLayout = (LinearLayout)findViewById(R.id.main_layout_exit);
		if (null != exitLayout)
		{
			exitLayout.setOnClickListener(exitClickListener);
			exitLayout.setOnTouchListener(exitTouchListener);
			exitLayout.setOnFocusChangeListener(exitFocusChangeListener);
		}
		ImageButton exitButton = (ImageButton)findViewById(R.id.main_button_exit);
		if (null != exitButton)
    	{
			exitButton.setOnClickListener(exitClickListener);
			exitButton.setOnTouchListener(exitTouchListener);
			exitButton.setOnFocusChangeListener(exitFocusChangeListener);
			if (mExitFocus)
				exitButton.requestFocus();
    	}
	}
	
	/**
	 * Records which single button holds focus, with one argument per button.
	 */
	private void setFocus(boolean camera, boolean open, boolean about, boolean help, boolean exit)
	{
		mCameraFocus = camera;
		mOpenFocus = open;
		mAboutFocus = about;
		mHelpFocus = help;
		mExitFocus = exit;
	}
	
	/**
	 * Called when a button loses focus, clearing every flag.
	 */
	private void resetFocus()
	{
		mCameraFocus = false;
		mOpenFocus = false;
		mAboutFocus = false;
		mHelpFocus = false;
		mExitFocus = false;
	}
	
	/*======================================================================================================================
	 *  Camera Button Event
	 ======================================================================================================================*/
	private View.OnClickListener cameraButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onCameraButtonClick();
		}
	};
	
	private View.OnFocusChangeListener cameraFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if (hasFocus)
				setFocus(true, false, false, false, false);
			else
				resetFocus();
		}
	};
	
	/**
	 * Starts a new card capture. It sets mode 0, clears the recognised, favourite and photo flags
	 * and resets both ratios to 1 so no state from an earlier card carries over.
	 */
	private void onCameraButtonClick()
	{
		Global.mOperateMode = 0;
		Global.mRecognized = false;
		Global.mFavorites = false; 
		Global.mHaveSetPhoto = false;
		
		Global.mKerenlRatio = 1;
		Global.mShowRatio = 1;
		
		Intent intent = new Intent(this, CameraActivity.class);
		// CameraActivity reads this extra to choose its picture mode.
		intent.putExtra("takePictureMode", "takeCardPicture");
		startActivity(intent);
	}
	
	/*======================================================================================================================
	 *  Open Button Event
	 ======================================================================================================================*/
	private View.OnClickListener openButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onOpenButtonClick();
		}
	};
	
	private View.OnFocusChangeListener openFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if (hasFocus)
				setFocus(false, true, false, false, false);
			else
				resetFocus();
		}
	};
	
	/**
	 * Prepares the same Global state as a capture but with mode 1, then asks any image picker for
	 * a picture using request code 0.
	 */
	private void onOpenButtonClick()
	{	
		Global.mOperateMode = 1;
		Global.mRecognized = false;
		Global.mFavorites = false;
		Global.mHaveSetPhoto = false;
		Global.mShowRatio = 1;
		Global.mKerenlRatio = 1;
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK result is handed to doLoadJpgFile.
        // ShowImageActivity opens only if that load succeeds, and a cancelled pick does nothing.
        if (resultCode == RESULT_OK) 
        {
        	if(BitmapUtility.doLoadJpgFile(this, data))
        	{
        		Intent intent = new Intent(this, ShowImageActivity.class);
				startActivity(intent);
        	}
        }
    }
	
	/*======================================================================================================================
	 *  Help Button Event
	 ======================================================================================================================*/
	private View.OnClickListener helpClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onHelpButtonClick();
		}
	};
	
	private View.OnTouchListener helpTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Swaps the help button's background on press and release. Returning false lets the
			// click listener still fire.
			ImageButton helpButton = (ImageButton)findViewById(R.id.main_button_help);
			switch (event.getAction()) 
			{
           		case MotionEvent.ACTION_DOWN: 
           			helpButton.setBackgroundResource(R.drawable.main_help_down);
           			break;
           		case MotionEvent.ACTION_UP:  
           			helpButton.setBackgroundResource(R.drawable.main_help_normal);	
           			break;
			}
			return false;
		}
	};
	
	private View.OnFocusChangeListener helpFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			// Records help as the focused button and shows its focus background, or clears the
			// flags and restores the normal background.
			ImageButton helpButton = (ImageButton)findViewById(R.id.main_button_help);
			if (hasFocus)
			{
				setFocus(false, false, false, true, false);
				helpButton.setBackgroundResource(R.drawable.main_help_focus);
			}
			else
			{
				resetFocus();
				helpButton.setBackgroundResource(R.drawable.main_help_normal);
			}
		}
	};
	
	private void onHelpButtonClick()
	{
		// Opens WebActivity through Utility.startActivity, and the meaning of the false argument
		// is decided inside Utility.
		Utility.startActivity(this, WebActivity.class, false);
	}
	
	/*======================================================================================================================
	 *  About Button Event
	 ======================================================================================================================*/
	private View.OnClickListener aboutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onAboutButtonClick();
		}
	};
	
	private View.OnTouchListener aboutTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Works like the help touch listener, using the about button's images.
			ImageButton aboutButton = (ImageButton)findViewById(R.id.main_button_about);
			switch (event.getAction()) 
			{
           		case MotionEvent.ACTION_DOWN: 
           			aboutButton.setBackgroundResource(R.drawable.main_about_down);
           			break;
           		case MotionEvent.ACTION_UP:  
           			aboutButton.setBackgroundResource(R.drawable.main_about_normal);	
           			break;
			}
			return false;
		}
	};
	
	private View.OnFocusChangeListener aboutFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			// Works like the help focus listener, using the about flag and images.
			ImageButton aboutButton = (ImageButton)findViewById(R.id.main_button_about);
			if (hasFocus)
			{
				setFocus(false, false, true, false, false);
				aboutButton.setBackgroundResource(R.drawable.main_about_focus);	
			}
			else
			{
				resetFocus();
				aboutButton.setBackgroundResource(R.drawable.main_about_normal);	
			}
		}
	};
	
	private void onAboutButtonClick()
	{
		// The first call builds the about dialog through onCreateDialog, and later calls reuse
		// that instance.
		showDialog(15);
	}
	
	/*======================================================================================================================
	 *  Exit Button Event
	 ======================================================================================================================*/
	private View.OnClickListener exitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			onExitButtonClick();
		}
	};
	
	private View.OnTouchListener exitTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Works like the help touch listener, using the exit button's images.
			ImageButton exitButton = (ImageButton)findViewById(R.id.main_button_exit);
			switch (event.getAction()) 
			{
           		case MotionEvent.ACTION_DOWN: 
        			exitButton.setBackgroundResource(R.drawable.main_exit_down);	
           			break;
           		case MotionEvent.ACTION_UP:  
        			exitButton.setBackgroundResource(R.drawable.main_exit_normal);	
           			break;
			}
			return false;
		}
	};
	
	private View.OnFocusChangeListener exitFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			// Works like the help focus listener, using the exit flag and images.
			ImageButton exitButton = (ImageButton)findViewById(R.id.main_button_exit);
			if (hasFocus)
			{
				setFocus(false, false, false, false, true);
				exitButton.setBackgroundResource(R.drawable.main_exit_focus);	
			}
			else
			{
				resetFocus();
				exitButton.setBackgroundResource(R.drawable.main_exit_normal);		
			}
		}
	};
	
	private void launchSettings()
	{
		Intent intent = new Intent();
		
		intent.setClass(this,SettingsActivity.class);
		// FLAG_ACTIVITY_NEW_TASK starts the settings screen as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}
	
	private void onExitButtonClick()
	{
		// The exit control does not close this activity; it opens SettingsActivity.
		launchSettings();
	}
	/*======================================================================================================================
	 *  Other Methods
	 ======================================================================================================================*/
	private void finishCopydata()
	{
		// removeDialog also drops the managed instance, so a later showDialog(9) would build a new
		// progress dialog.
		removeDialog(9);
	}
}
