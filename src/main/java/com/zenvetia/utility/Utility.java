/*
 * Helper routines for an Android app that capture images, install dictionary files and choose
 * where new contacts are saved. The file helpers write the captured JPEG, probe external storage
 * and copy raw resources into the app data directory, where the checkdatabase/deletedatabase pair
 * works on the same four file names. Most of the account code runs the same
 * ContactsContract.Groups query through GROUP_PROJECTION and reads columns by the GROUP_*_INDEX
 * positions. InitTargetAccountAndCategory and updateAccountData save the chosen target account and
 * category through PreferenceInfo, and getAccountExpandList builds the parallel lists a picker
 * shows. getBuildDateInfo must run before writeJpgFile, because it sets the file name that
 * writeJpgFile needs.
 */
package com.zenvetia.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.WindowManager;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.model.Global;
import com.zenvetia.bcr.worldcard.model.PreferenceInfo;
import com.zenvetia.phonetic.JNISDK_PHONETIC;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utility {
	/**
	 * Column positions passed to Cursor.getString/getLong on every cursor opened with
	 * GROUP_PROJECTION; SYNC1 and SYNC3 sit at 5 and 6.
	 */
	final static int	GROUP_ACCOUNT_TYPE_INDEX = 0;
	final static int	GROUP_ACCOUNT_NAME_INDEX = 1;
	final static int	GROUP_DELETED_INDEX = 2;
	final static int	GROUP_TITLE_INDEX = 3;
	final static int	GROUP_ID_INDEX = 4;
	final static int	GROUP_SYNC1_INDEX = 5;
	final static int	GROUP_SYNC3_INDEX = 6;
	
	/**
	 * Sentinel category ID for the on-device category that has no Groups row; it is stored as the
	 * target category ID and appended by getCategory alongside the localcontact_none title.
	 */
	public final static Long		LOCAL_CATEGORY_INDEX = (long)-1;
	
	/**
	 * The order of these columns must match the GROUP_*_INDEX constants above.
	 */
	static String[] GROUP_PROJECTION =
		new String[] {
			ContactsContract.Groups.ACCOUNT_TYPE,
			ContactsContract.Groups.ACCOUNT_NAME,
			ContactsContract.Groups.DELETED,
			ContactsContract.Groups.TITLE,
			ContactsContract.Groups._ID,
			ContactsContract.Groups.SYNC1,
			ContactsContract.Groups.SYNC3,
	};
	

	/**
	 * Launches newActivityCls with an explicit intent; the old activity is finished only after the
	 * start request is issued, so it is not torn down before the new one is requested.
	 */
	public static void startActivity(Activity oldActivity, Class<?> newActivityCls, boolean bIsFinishOldActivity) {
		Intent intent = new Intent(oldActivity, newActivityCls);
		oldActivity.startActivity(intent);

		if(bIsFinishOldActivity)
			oldActivity.finish();
	}
	
	/**
	 * Falls back to a 1x1 size when no WindowManager is returned, so callers never divide by zero
	 * on width or height.
	 */
	public static Point getScreenSize(Context context) {		
		int w = 1;
		int h = 1;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);		
		if(wm != null) {
			w = wm.getDefaultDisplay().getWidth();
			h = wm.getDefaultDisplay().getHeight();	
		}	
		return new Point(w, h);
	}
	
	/**
	 * Returns false when the directory cannot be made, when Global.mBuildDateFile is null or empty
	 * (getBuildDateInfo not yet called), when the file cannot be created or on any IOException; an
	 * existing file with the same name is replaced.
	 */
	public static boolean writeJpgFile(Context context, byte[] aJpgData) {
		boolean bResult = false;
		String dir = Environment.getExternalStorageDirectory().toString() + context.getResources().getString(R.string.savejpg_path);
		File d = new File(dir);
		if (!d.isDirectory() && !d.mkdirs())
			return bResult;
		else {
			if(Global.mBuildDateFile!=null&&Global.mBuildDateFile.length()>0) {
				File f = new File(dir, Global.mBuildDateFile);
				try {
					if (f.exists())
						f.delete();
					if (!f.createNewFile())
						bResult = false;
					else {
						FileOutputStream fos = new FileOutputStream(f);
						DataOutputStream dos = new DataOutputStream(fos);
						try {
							dos.write(aJpgData);
						} finally {
							dos.close();
						}
						fos.close();
						
						String ScanFilePath = Environment.getExternalStorageDirectory() + context.getResources().getString(R.string.savejpg_path) + "/" + Global.mBuildDateFile;
						// Asks the media scanner to index the new file so gallery-style apps can
						// see it without a rescan of the whole card.
						context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ScanFilePath)));
						bResult = true;
					}
				} catch (IOException e) {
					bResult  = false;
				}
			}
		}
		return bResult;
	}
	
	/**
	 * Returns true only if a ".probe" file can be created and then removed in directoryName,
	 * creating the directory first if needed; any IOException counts as not writable.
	 */
	public static boolean checkFsWritable(String directoryName) {
		boolean bResult = false;
		
		// Directory creation is not currently guaranteed to succeed for a
		// read-only filesystem, so we'll have to attempt to create a file in
		// it.
		File directory = new File(directoryName);

		if (!directory.isDirectory() && !directory.mkdirs()) {
			return bResult;
		} else {
			File f = new File(directoryName, ".probe");
			try {
				// Remove stale file if any
				if (f.exists()) {
					f.delete();
				}
				if (!f.createNewFile())
					bResult = false;
				else {
					f.delete();
					bResult = true;
				}				
			} catch (IOException e) {
				bResult   = false;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Four outcomes: mounted and write needed → result of the probe in the save-image directory;
	 * mounted and read-only use → true; mounted read-only and no write needed → true; any other
	 * storage state → false.
	 */
	public static boolean hasStorageCard(Context context,
			boolean requireWriteAccess) {
		boolean bResult = false;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (requireWriteAccess) {
				String directoryName = Environment
						.getExternalStorageDirectory().toString()
						+ context.getResources().getString(
								R.string.savejpg_path);
				bResult = checkFsWritable(directoryName);
			} else
				bResult = true;
		} else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			bResult = true;

		return bResult;
	}
	
	public static String getStorageCardDir(){
		return Environment.getExternalStorageDirectory().toString();
	}
	
	/**
	 * Reads the device identifier from TelephonyManager; the result may be null on devices without
	 * telephony.
	 */
	public static String getImei(Context context){
		     TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		     String imei = tm.getDeviceId();    //GET DEVICE ID
		     return imei;
	 }
	
	/**
	 * Reads the whole raw resource in 4096-byte chunks and decodes it with the platform default
	 * charset; any exception yields "" because resultString is assigned only after the full read.
	 */
	public static String getStringFromRawRes(Context context, int aRawResId){
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String resultString = "";

		int readLength;
		try {
			InputStream inputStream = context.getResources().openRawResource(aRawResId);
			while ((readLength = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, readLength);
			}
			inputStream.close();
			baos.close();
			resultString = baos.toString();
		} catch (Exception e) {}
		
		return resultString;
	}
	
	/**
	 * Returns true when the file is absent or was removed, false only if it exists and delete()
	 * fails.
	 */
	public static  boolean IsDelete(String filename)
	{
		File  file_check;
		file_check=new File(filename);
		if (file_check.exists()==true)
			 return(file_check.delete()) ;//如果存在 则删除
		else
			return true;
	}
	
	/**
	 * Removes the four dictionary files that checkdatabase looks for, so a later copyto call will
	 * recreate them (copyto skips files that already exist).
	 */
	public static void deletedatabase(Context context){


		String fDb = context.getApplicationInfo().dataDir + "/" +"dict_eng.dat";   
		IsDelete(fDb);
		
		    fDb = context.getApplicationInfo().dataDir + "/" +"engdict.dat";   
			IsDelete(fDb);
			
			fDb = context.getApplicationInfo().dataDir + "/" +"dict_weu.dat";   
			IsDelete(fDb);
			
			fDb = context.getApplicationInfo().dataDir + "/" +"eupdict.dat";   
			IsDelete(fDb);

	}
	
	 public static boolean IsExist(String filename)
	 	{
			 File file_check;
			 file_check=new File(filename);
			 return(file_check.exists()) ;
	 	}
	 
	 /**
	  * Returns true only when all four dictionary files exist in the app data directory, checked
	  * in order and stopping at the first missing one.
	  */
	 public static boolean checkdatabase(Context context){
		   	String fDb = context.getApplicationInfo().dataDir + "/" +"dict_eng.dat";   
			if (IsExist(fDb)==false)
			{
				return false;
			}
			else
		    fDb = context.getApplicationInfo().dataDir + "/" +"engdict.dat";  
			if (IsExist(fDb)==false)
			{
					return false;
			}
			else
			fDb = context.getApplicationInfo().dataDir + "/" +"dict_weu.dat";   
			if (IsExist(fDb)==false)
			{
					return false;
			}
			else
			fDb = context.getApplicationInfo().dataDir + "/" +"eupdict.dat";   
			if (IsExist(fDb)==false)
			{
					return false;
			}	
			else
				return true;
	 }
	
	/**
	 * Returns available system memory in bytes from ActivityManager.MemoryInfo.availMem, or -1
	 * when the activity service is unavailable.
	 */
	public static long getMemoryInfo(Context context){
		long    AvailMem = -1;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			if(mi != null) {
				activityManager.getMemoryInfo(mi);
				AvailMem = mi.availMem;
			} else AvailMem = -2;
		} 
		return AvailMem;
	}
	
	/**
	 * Builds one file in the app data directory by concatenating up to three raw resources in
	 * order; pass -1 for dbFileId2 or dbFileId3 to skip them. Nothing is done if the file already
	 * exists, so a finished copy is never overwritten.
	 */
	public static void copyto(Context context,int dbFileId1,int dbFileId2,int dbFileId3,String name)
	{
	  String  filename = context.getApplicationInfo().dataDir + "/" +name;   
		File  file_new = new  File(filename); 
		boolean   exists=file_new.exists(); 
		if (exists==false) {
			
		try {
		 
					OutputStream myOutput =new FileOutputStream(file_new);
				    
					BufferedOutputStream myOutBuff = new BufferedOutputStream(myOutput, 2048);
					
					InputStream  myInput = context.getResources().openRawResource(dbFileId1);
					
			        BufferedInputStream myInBuff = new BufferedInputStream(myInput,2048);  
					
					byte buffer[] = new byte[2048];
					int  nRead =0;
					// Copies in 2048-byte blocks until read returns -1 (end of stream); the same
					// buffer is reused for every part.
					while ((nRead = myInBuff.read(buffer, 0, 2048)) > 0)
						 myOutBuff.write(buffer, 0, nRead); 		  				
		 
					myInBuff.close();
					
					
					// The second and third parts append to the same buffered output, so the
					// resulting file is part1+part2+part3 with no separators.
					if(dbFileId2!=-1){
					myInput = context.getResources().openRawResource(dbFileId2);
					myInBuff = new BufferedInputStream(myInput,2048);
					while ((nRead = myInBuff.read(buffer, 0, 2048)) > 0)
						 myOutBuff.write(buffer, 0, nRead); 
					
					myInBuff.close();
					}
					
					if(dbFileId3!=-1){
					myInput = context.getResources().openRawResource(dbFileId3);
					myInBuff = new BufferedInputStream(myInput,2048);
					while ((nRead = myInBuff.read(buffer, 0, 2048)) > 0)
						 myOutBuff.write(buffer, 0, nRead); 
					
					myInBuff.close();
					}
					
					 // Closing the buffered stream flushes the last partial block; without it the
					 // tail of the final part would be lost.
					 myOutBuff.close();
					 myOutput.close();
			

		}
		 catch (Exception ignored) { file_new.delete(); }		   
	}
	

	}
	 
	/**
	 * Single-resource version of copyto: same skip-if-exists and delete-on-failure behaviour;
	 * passing -1 creates an empty file.
	 */
	public static void copyto(Context context,int dbFileId1,String name)
	{
	  String  filename = context.getApplicationInfo().dataDir + "/" +name;   
		File  file_new = new  File(filename); 
		boolean   exists=file_new.exists(); 
		if (exists==false) {
			
		try {
		 
					OutputStream myOutput =new FileOutputStream(file_new);
				    
					BufferedOutputStream myOutBuff = new BufferedOutputStream(myOutput, 2048);
					
				
					byte buffer[] = new byte[2048];
					int  nRead =0;
					
					if(dbFileId1!=-1){
					InputStream  myInput = context.getResources().openRawResource(dbFileId1);
					
			        BufferedInputStream myInBuff = new BufferedInputStream(myInput,2048);  
					
					while ((nRead = myInBuff.read(buffer)) > 0)
						 myOutBuff.write(buffer, 0, nRead); 		  				
		 
					myInBuff.close();
					}
			
					
				   myOutBuff.flush();
					 myOutBuff.close();
					 myOutput.close();
			

		}
		 catch (Exception ignored) { file_new.delete(); }		   
	}
	

	}
	
	
	/**
	 * Linear search of the authenticator list by exact type; throws RuntimeException instead of
	 * returning null when nothing matches.
	 */
	private static AuthenticatorDescription getAuthenticatorDescription(String type,
            AuthenticatorDescription[] dictionary) {
        for (int i = 0; i < dictionary.length; i++) {
            if (dictionary[i].type.equals(type)) {
                return dictionary[i];
            }
        }
        // No match found
        throw new RuntimeException("Unable to find matching authenticator");
    }
	
	/**
	 * Fills the parallel lists aCategory (titles) and aCategoryIDList (group _IDs) for one
	 * account, in ascending _ID order. When aException is true it returns the raw title of the
	 * first accepted group at once. Otherwise it returns the localcontact_none string when it
	 * appends the local entry, or null when it does not.
	 */
	private static String getCategory(Activity aActivity, String aAccountName, String aAccountType, List<String> aCategory, List<Long> aCategoryIDList, boolean aException, boolean aLocal, boolean aFoundAccount) {
		String CategoryString = null;
		
		if (aFoundAccount) {
			// Get Category
			Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
					GROUP_PROJECTION, 									
					null, 
					null, 
					ContactsContract.Groups._ID);
					
			while (c.moveToNext())  {			  
				  // A row belongs to the account if its account name equals aAccountName, or, for
				  // the local account (aLocal), if its account name is "pcsc".
				  if ((c.getString(GROUP_ACCOUNT_NAME_INDEX)!=null && c.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName)==0) || (aLocal && c.getString(GROUP_ACCOUNT_NAME_INDEX)!=null && c.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo("pcsc") == 0))
					  if(c.getLong(GROUP_DELETED_INDEX)==0) {
						  String title = c.getString(GROUP_TITLE_INDEX);
						  // A title such as "System Group: Friends" is added as "Friends"; the
						  // filters below still test the unstripped title.
						  if(title!=null && c.getString(GROUP_TITLE_INDEX).startsWith("System Group: "))
							  title = c.getString(GROUP_TITLE_INDEX).replaceFirst("System Group: ", "");
						  // Skips the two fixed built-in group titles (compared ignoring case) and
						  // any title starting with "Favorite_".
						  if (title!=null && c.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Starred in Android")!=0 && c.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("Frequent Contacts")!=0 && !c.getString(GROUP_TITLE_INDEX).startsWith("Favorite_")) {
							  aCategory.add(title);
							  aCategoryIDList.add(c.getLong(GROUP_ID_INDEX));
							  if(aException) {
								  CategoryString = c.getString(GROUP_TITLE_INDEX);
								  c.close();
								  return CategoryString;
							  }
						  }
					  }					     			
			}
			
			c.close();
		}
		// The local entry is appended last whenever no group matched, the account is the local one
		// or no account was found; e.g. a local account with groups A and B yields [A, B,
		// localcontact_none] and [idA, idB, -1].
		if (aCategory.size()==0 || aLocal || !aFoundAccount) {
			CategoryString = aActivity.getResources().getString(R.string.localcontact_none);
			aCategory.add(CategoryString);
			aCategoryIDList.add(LOCAL_CATEGORY_INDEX);
		}
		return CategoryString;
	}	
	
	/**
	 * Returns true when a non-deleted group of aAccountName has a title that, with every "System
	 * Group:" removed, exactly equals aAccountCategory; rows are walked in account-type order and
	 * the loop stops at the first hit.
	 */
	public static boolean checkCategoryIsExist(Activity aActivity, String aAccountName, String aAccountCategory) {
		boolean bReturn = false;
		// Get Category		
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION, null, null, ContactsContract.Groups.ACCOUNT_TYPE);
		while (c.moveToNext())  {
			  if (c.getString(GROUP_ACCOUNT_NAME_INDEX)!=null && c.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName)==0)
				  if(c.getLong(GROUP_DELETED_INDEX)==0) {
					  if(c.getString(GROUP_TITLE_INDEX)!=null && c.getString(GROUP_TITLE_INDEX).compareTo("Starred in Android")!=0) {
						  String category = c.getString(GROUP_TITLE_INDEX).replace("System Group:","");
						  if(category.compareTo(aAccountCategory)==0){
							  bReturn = true;
							  break;
						  }
					  }
				  }					     			
		}		
		c.close();
		return bReturn;
	}

	/**
	 * Writes all seven projected columns of every group row to the info log, one line per column.
	 */
	public static void getMotoBlurLog(Activity aActivity) {
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
				
		while (c.moveToNext())  {
		  Log.i("Tobin", "-------------------->TYPE:" + c.getString(GROUP_ACCOUNT_TYPE_INDEX));
		  Log.i("Tobin", "-------------------->NAME:" + c.getString(GROUP_ACCOUNT_NAME_INDEX));
		  Log.i("Tobin", "-------------------->DELETED:" + c.getString(GROUP_DELETED_INDEX));
		  Log.i("Tobin", "-------------------->TITLE:" + c.getString(GROUP_TITLE_INDEX));
		  Log.i("Tobin", "-------------------->ID:" + c.getString(GROUP_ID_INDEX));
		  Log.i("Tobin", "-------------------->SYNC1:" + c.getString(GROUP_SYNC1_INDEX));
		  Log.i("Tobin", "-------------------->SYNC3:" + c.getString(GROUP_SYNC3_INDEX));			  	     			
		}		
		c.close();		
	}
	
	/**
	 * Returns 1 or 2 when an account's type equals entry 0 or entry 1 of IDS_SPECIAL_MODEL_ARRAY,
	 * and 0 otherwise. The first account whose type matches any entry decides: with accounts of
	 * types [x, y] and array [y, x], the first account matches entry 1 and the result is 2.
	 */
	public static int getDeviceModel(Activity aActivity) {
		int iReturn = 0;
		String SpecialModel[] = aActivity.getResources().getStringArray(R.array.IDS_SPECIAL_MODEL_ARRAY);
		boolean	bFound = false;
		int index = 0;
		AccountManager accountManager = AccountManager.get(aActivity);
		Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
		  if (SpecialModel!=null && SpecialModel.length>0 && !bFound){
			  for(int i=0;i<SpecialModel.length;i++){
				  if(account.type.compareTo(SpecialModel[i])==0){
					  bFound = true;
					  index = i;
					  break;
				  }
			  }
		  }
		  else
			  break;
		}
		if (bFound)
			switch(index) {
				case 0: iReturn = 1; break;
				case 1: iReturn = 2; break;
			}
		return iReturn;
	}
	
	/**
	 * Returns the account at that position in AccountManager.getAccounts(); an index outside the
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static Account getMotoModelAccount(Activity aActivity, int index) {
		AccountManager accountManager = AccountManager.get(aActivity);
		Account[] accounts = accountManager.getAccounts();
		return accounts[index];
	}
	
	/**
	 * Returns the account name of the lowest-_ID non-deleted group that has an account name, or
	 * null if there is none.
	 */
	public static String getMotoModelName(Activity aActivity, int index) {
		String blur_name = null;
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
				
		while (c.moveToNext())  {			  
			if (c.getString(GROUP_ACCOUNT_NAME_INDEX)!=null)
				if(c.getLong(GROUP_DELETED_INDEX)==0){
					blur_name = c.getString(GROUP_ACCOUNT_NAME_INDEX);					
					break;
				}					     			
		}		
		c.close();		
		return blur_name;
	}
	
	/**
	 * Returns the title of the lowest-_ID non-deleted group that has a title, or null if there is
	 * none.
	 */
	public static String getMotoBlurTitle(Activity aActivity) {
		String blur_title = null;
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
				
		while (c.moveToNext())  {			  
			if (c.getString(GROUP_TITLE_INDEX)!=null)
				if(c.getLong(GROUP_DELETED_INDEX)==0){
					blur_title = c.getString(GROUP_TITLE_INDEX);					
					break;
				}					     			
		}		
		c.close();		
		return blur_title;
	}
	
	/**
	 * Returns SYNC1, read as a long, of the first non-deleted group whose account type equals
	 * blur_type; -1 when none matches.
	 */
	public static Long getMotoBlurLocalID(Activity aActivity, String blur_type) {
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
		
		Long groupID = (long)-1;
		while (c.moveToNext()) {
			if (c.getString(GROUP_ACCOUNT_TYPE_INDEX)!=null && c.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(blur_type)==0) {
				if(c.getLong(GROUP_DELETED_INDEX)==0){
					groupID = c.getLong(GROUP_SYNC1_INDEX);					
					break;
				}
			}									
		}			
		c.close();
		return groupID;
	}
	
	/**
	 * A group matches when blur_name starts with its title followed by ":" (title "Work" matches
	 * "Work:abc"); there is no break, so the match with the highest _ID wins.
	 */
	public static Long getMotoDefyGroupID(Activity aActivity, String blur_name, String blur_type) {
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
		
		Long groupID = (long)-1;
		while (c.moveToNext()) {
			if (c.getLong(GROUP_DELETED_INDEX)==0 && c.getString(GROUP_TITLE_INDEX)!=null && blur_name.startsWith(c.getString(GROUP_TITLE_INDEX)+":"))
				groupID = c.getLong(GROUP_SYNC1_INDEX);										
		}			
		c.close();
		return groupID;
	}
	
	
	//Get android account ID.
	// MOTOROLA Defy
	public static Long getMotoDroidAccountID(Activity aActivity, String blur_name, String blur_type, boolean bSetting) {
		// Without bSetting, the result counts the accounts that come after the fixed credential
		// account type, up to and including the account with this type and name. With accounts [X,
		// CRED, Y, target], CRED sets bCount, Y makes it 0 and target makes it 1 before the break,
		// so 1 is returned; if CRED never appears the result stays -1.
		Long AndroidID = (long)-1;
		if(!bSetting){
			boolean bCount = false;
			AndroidID = (long)-1;
			AccountManager accountManager = AccountManager.get(aActivity);
			Account[] accounts = accountManager.getAccounts();				
			for (Account account : accounts) {
				if(bCount)
					AndroidID++;
				if(account.type.compareToIgnoreCase("com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE")==0)
					bCount = true;
				if(account.type.compareTo(blur_type)==0){
					if(account.name.compareTo(blur_name)==0)
						break;
				}				
			}
		}
		else{
			// Searches the eight stored account slots in PreferenceInfo for a name equal to
			// blur_name ignoring case and returns that slot's stored ID; -1 if no slot matches.
			for (int i = 0; i < 8; i++) {
				if(PreferenceInfo.getInstance().readEASAccountName(aActivity,i)!=null && blur_name.compareToIgnoreCase(PreferenceInfo.getInstance().readEASAccountName(aActivity,i))==0){
					AndroidID = PreferenceInfo.getInstance().readEASAccountID(aActivity,i);
					break;
				}
			}
		}		
		return AndroidID;
	}
	
	// get MOTOROLA Defy GroupID
	public static Long getMotoDroidGroupID(Activity aActivity, String blur_name, String blur_type) {
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
		
		// Unlike the lookups above, this returns the group _ID, not SYNC1, of the first
		// non-deleted group of blur_type; LOCAL_CATEGORY_INDEX when none exists.
		Long groupID = LOCAL_CATEGORY_INDEX;
		while (c.moveToNext()) {
			if (c.getLong(GROUP_DELETED_INDEX)==0 && c.getString(GROUP_ACCOUNT_TYPE_INDEX)!=null && blur_type.compareTo(c.getString(GROUP_ACCOUNT_TYPE_INDEX))==0) {
				groupID = c.getLong(GROUP_ID_INDEX);
				break;
			}									
		}			
		c.close();
		return groupID;
	}
	
	
	/**
	 * The account exists if its name is known to AccountManager or to any non-deleted group.
	 * Unless its type is in IDS_EXCEPTION_LOCAL_TYPE_ARRAY, the category must also exist for that
	 * name and type. The local category ID is always accepted once the account exists.
	 */
	public static boolean IsExistAccountAndCategory(Activity aActivity, String aAccountName, String aAccountType, Long aAccountCategoryID) {
		boolean bIsExist = IsExistAccountNameOnAccount(aActivity, aAccountName);
		if(!bIsExist) {
			bIsExist = IsExistAccountNameOnGroup(aActivity, aAccountName);
		}
		
		if(bIsExist) {
			boolean bException = false;
			String ExceptionLocalTypeArray[] = aActivity.getResources().getStringArray(R.array.IDS_EXCEPTION_LOCAL_TYPE_ARRAY);
			if (ExceptionLocalTypeArray!=null && ExceptionLocalTypeArray.length>0)
				for (int i=0; i<ExceptionLocalTypeArray.length; i++)
					if (aAccountType.compareTo(ExceptionLocalTypeArray[i])==0) {
						bException = true;
						break;
					}
			
			if(!bException) {
				bIsExist = IsExistCategoryOnGroup(aActivity, aAccountName, aAccountType, aAccountCategoryID);
			}
			if(aAccountCategoryID==LOCAL_CATEGORY_INDEX)
				bIsExist = true;
		}
		return bIsExist;
	}
	
	/**
	 * Resets the save target to the on-device account: first from AccountManager, then from the
	 * Groups table, trying IDS_LOCAL_TYPE_ARRAY entries in order. If both fail it uses the
	 * localcontact_* resource strings. The category ID saved is always LOCAL_CATEGORY_INDEX.
	 */
	public static void InitTargetAccountAndCategory(Activity aActivity) {
		String LocalName = null;
		String LocalType = null;
		Long LocalCategoryID = LOCAL_CATEGORY_INDEX;
		String[] LocalTypeArray = aActivity.getResources().getStringArray(R.array.IDS_LOCAL_TYPE_ARRAY);
		
		int index = getLocalTypeIndexOnAccount(aActivity, LocalTypeArray);
		if(index!=-1) {
			AccountManager accountManager = AccountManager.get(aActivity);
			Account[] accounts = accountManager.getAccounts();
			LocalType = accounts[index].type;
			LocalName = accounts[index].name;
		}
	
		if (index==-1) {
			index = getLocalTypeIndexOnGroup(aActivity, LocalTypeArray);
			if(index!=-1) {
				// Get Category
				Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
						GROUP_PROJECTION, 
						null, 
						null, 
						ContactsContract.Groups._ID);
				// The index is a cursor position from getLocalTypeIndexOnGroup, which runs the
				// same query with the same _ID order, so this lands on the matching row.
				c.moveToPosition(index);
				LocalType = c.getString(GROUP_ACCOUNT_TYPE_INDEX);
				LocalName = c.getString(GROUP_ACCOUNT_NAME_INDEX);
				c.close();
			}
		}
		
		String LocalCategory = "";
		boolean bFoundAccount = true;
		if (index==-1) {
			LocalName = aActivity.getResources().getString(R.string.localcontact_name);
			LocalType = aActivity.getResources().getString(R.string.localcontact_type);
			LocalCategory = aActivity.getResources().getString(R.string.localcontact_none);
		} else {
			List<String> myCategory = new ArrayList<String>();
			List<Long> myCategoryID = new ArrayList<Long>();
			boolean bException = false;
			String ExceptionLocalTypeArray[] = aActivity.getResources().getStringArray(R.array.IDS_EXCEPTION_LOCAL_TYPE_ARRAY);
			if (ExceptionLocalTypeArray!=null && ExceptionLocalTypeArray.length>0)
				for (int i=0; i<ExceptionLocalTypeArray.length; i++)
					if (LocalType.compareTo(ExceptionLocalTypeArray[i])==0)
						bException = true;
			
			// With aLocal true, this returns the localcontact_none title, or, for an exception
			// type, the first accepted group title.
			LocalCategory = getCategory(aActivity, LocalName, LocalType, myCategory, myCategoryID, bException, true, bFoundAccount);			
		}
		
		// Right now, just always save to local phone.
		PreferenceInfo.getInstance().writeIsSaveLocal(aActivity, true); 
					
		// Saved together with the save-local flag written just above, so updateAccountData stops
		// resetting the target on later calls.
		PreferenceInfo.getInstance().writeTargetAccountName(aActivity, LocalName); 
		PreferenceInfo.getInstance().writeTargetAccountType(aActivity, LocalType); 
		PreferenceInfo.getInstance().writeTargetAccountCategory(aActivity, LocalCategory); 
		PreferenceInfo.getInstance().writeTargetAccountCategoryID (aActivity, LocalCategoryID);  
				
	}
	
	/**
	 * Returns true only when it had to reset the target: saving to an account is enabled and
	 * either the saved account/category no longer exists or the saved category name is empty.
	 */
	public static boolean updateAccountData(Activity aActivity) {
		
		if (!PreferenceInfo.getInstance().readIsSaveLocal(aActivity) && !IsExistAccountAndCategory(aActivity, PreferenceInfo.getInstance().readTargetAccountName(aActivity), PreferenceInfo.getInstance().readTargetAccountType(aActivity), PreferenceInfo.getInstance().readTargetAccountCategoryID(aActivity))) {
			InitTargetAccountAndCategory(aActivity);
			return true;
		}
		
		if (!PreferenceInfo.getInstance().readIsSaveLocal(aActivity) && PreferenceInfo.getInstance().readTargetAccountCategory(aActivity).length()==0) {
			InitTargetAccountAndCategory(aActivity);
			return true;
		}
		return false;
		
	}	
	
	//
	// Private functions
	//	
	private static boolean IsExistAccountNameOnAccount(Activity aActivity, String aAccountName) {
		// Exact, case-sensitive name match against every registered account, whatever its type.
		AccountManager accountManager = AccountManager.get(aActivity);
		Account[] accounts = accountManager.getAccounts();				
		for (Account account : accounts) {
			if(account.name.compareTo(aAccountName) == 0)
				return true;				
		}
		return false;
	}
	
	/**
	 * True when any non-deleted group row carries this account name; used when the account is no
	 * longer registered but its groups remain.
	 */
	private static boolean IsExistAccountNameOnGroup(Activity aActivity, String aAccountName) {		
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
		
		while (c.moveToNext()) {
			if (c.getString(GROUP_ACCOUNT_NAME_INDEX)!=null && c.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName)==0)
				if(c.getLong(GROUP_DELETED_INDEX)==0) {
					c.close();
					return true;
				}			     			
		}	
		c.close();
		return false;
	}
	
	/**
	 * True when a non-deleted group of this name and type has _ID equal to aCategoryID. If the
	 * account has groups but none has that ID, true only for the local category ID.
	 */
	private static boolean IsExistCategoryOnGroup(Activity aActivity, String aAccountName, String aAccountType, Long aCategoryID) {
		boolean bAccountExist = false;
		// Get Category
		Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				GROUP_PROJECTION, 									
				null, 
				null, 
				ContactsContract.Groups._ID);
		while (c.moveToNext()){			  
			if (c.getString(GROUP_ACCOUNT_NAME_INDEX)!=null && c.getString(GROUP_ACCOUNT_NAME_INDEX).compareTo(aAccountName)==0)
			if (c.getString(GROUP_ACCOUNT_TYPE_INDEX)!=null && c.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aAccountType)==0) {
				bAccountExist = true;
				if (c.getLong(GROUP_ID_INDEX)==aCategoryID)
					if(c.getLong(GROUP_DELETED_INDEX)==0) {
						c.close();
						return true;					
					}
			}			     			
		}		
		c.close();
		
		if (bAccountExist && aCategoryID==LOCAL_CATEGORY_INDEX)
			return true;
		
		return false;
	}
	
	/**
	 * Earlier entries of aLocalType take priority. The result is the position in
	 * AccountManager.getAccounts() of the first account of the highest-priority type present, or
	 * -1; callers re-read getAccounts() and index into it.
	 */
	private static int getLocalTypeIndexOnAccount(Activity aActivity, String[] aLocalType) {
		AccountManager accountManager = AccountManager.get(aActivity);
		int index = 0;
		if(aLocalType!=null && aLocalType.length>0) {				
			for(int i=0; i<aLocalType.length; i++) {
				index = 0;
				Account[] accounts = accountManager.getAccounts();			
				for (Account account : accounts) {
					if(account.type.compareTo(aLocalType[i])==0)
						return index;    			
					index++;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * The index counts every cursor row, deleted or not, so it is a cursor position that callers
	 * pass to moveToPosition on an identical query.
	 */
	private static int getLocalTypeIndexOnGroup(Activity aActivity, String[] aLocalType) {
		int index = 0;
		if(aLocalType!=null && aLocalType.length>0) {
			// Get Category
			Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
					GROUP_PROJECTION, 									
					null, 
					null, 
					ContactsContract.Groups._ID);
			for(int i=0; i<aLocalType.length; i++) {
				index = 0;
				// Rewind before the first row so the index matches the cursor position
				c.moveToPosition(-1);
				while (c.moveToNext())  {
					if (c.getString(GROUP_ACCOUNT_TYPE_INDEX)!=null && c.getString(GROUP_ACCOUNT_TYPE_INDEX).compareTo(aLocalType[i])==0) 			
						if(c.getLong(GROUP_DELETED_INDEX)==0) {						
							// The cursor is closed before the early return because the close below
							// is not reached on this path.
							c.close();
							return index;
						}						
					index++;
				}
			}			
			c.close();
		}
		return -1;
	}
	
	
	/**
	 * Fills parallel lists: position 0 is the local entry with its categories, followed by every
	 * account whose type is in IDS_ACCOUNT_TYPE_ARRAY, grouped in array order. Returns the list
	 * position of the saved target account, 0 when the target is the local entry or is not listed,
	 * and -1 for a null activity.
	 */
	public static int getAccountExpandList(Activity aActivity, ArrayList<String> aAccountNameList, ArrayList<String> aAccountTypeList, ArrayList<List<String>> aCategoryList, ArrayList<List<Long>> aCategoryIDList){
		if (aActivity == null)
			return -1;
		else {
			int iSelectIndex = 0;
			String LocalName = null;
			String LocalType = null;
			// Get LocalType, LocalName
			String[] LocalTypeArray = aActivity.getResources().getStringArray(R.array.IDS_LOCAL_TYPE_ARRAY);
			int index = getLocalTypeIndexOnAccount(aActivity, LocalTypeArray);			
			if (index!=-1) {
				AccountManager accountManager = AccountManager.get(aActivity);
				Account[] accounts = accountManager.getAccounts();
				LocalType = accounts[index].type;
				LocalName = accounts[index].name;
			} 	
			
			if (index==-1) {
				index = getLocalTypeIndexOnGroup(aActivity, LocalTypeArray);
				if(index!=-1) {
					// Get Category
					Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
							GROUP_PROJECTION, 									
							null, 
							null, 
							ContactsContract.Groups._ID);
					c.moveToPosition(index);
					LocalType = c.getString(GROUP_ACCOUNT_TYPE_INDEX);
					LocalName = c.getString(GROUP_ACCOUNT_NAME_INDEX);
					c.close();
				}
			}
			
			boolean bFoundAccount = true;			
			if (index==-1) {
				// The local entry's display name always comes from the localcontact_name resource;
				// its type stays null when no local account was found.
				aAccountNameList.add(aActivity.getResources().getString(R.string.localcontact_name));
				aAccountTypeList.add(LocalType);
				bFoundAccount = false;
			} else {
				aAccountNameList.add(aActivity.getResources().getString(R.string.localcontact_name));
				aAccountTypeList.add(LocalType);
			}
			
			List<String> myLocalCategory = new ArrayList<String>();
			List<Long> myLocalCategoryID = new ArrayList<Long>();
			boolean	bException = false;
			
			if(bFoundAccount) {
				String ExceptionLocalTypeArray[] = aActivity.getResources().getStringArray(R.array.IDS_EXCEPTION_LOCAL_TYPE_ARRAY);
				if (ExceptionLocalTypeArray!=null && ExceptionLocalTypeArray.length>0)
					for (int i=0; i<ExceptionLocalTypeArray.length; i++) {
						if (LocalType.compareTo(ExceptionLocalTypeArray[i])==0) {
							bException = true;
							break;
						}
					}			
			}
			
			// The return value is not needed here because the category lists are filled in place.
			getCategory(aActivity, LocalName, LocalType, myLocalCategory, myLocalCategoryID, bException, true, bFoundAccount);
			aCategoryList.add(myLocalCategory); // Local
			aCategoryIDList.add(myLocalCategoryID);
					
			// Get other Accounts		
			iSelectIndex = 0;
			String[] AccountArray = aActivity.getResources().getStringArray(R.array.IDS_ACCOUNT_TYPE_ARRAY);
			AccountManager accountManager = AccountManager.get(aActivity);
			if (AccountArray!=null && AccountArray.length>0) {
				int count = 0;
				for(int i=0;i<AccountArray.length;i++){
					Account[] accounts = accountManager.getAccounts();				
					for (Account account : accounts) {
						if(account.type.compareTo(AccountArray[i])==0) {
							count++;
							aAccountNameList.add(account.name);
							aAccountTypeList.add(account.type);						
							List<String> myCategory = new ArrayList<String>();
							List<Long> myCategoryID = new ArrayList<Long>();
							// For ordinary accounts the local fallback entry is added only when
							// the account has no usable groups.
							getCategory(aActivity, account.name, account.type, myCategory, myCategoryID, false, false, true);
							String targetName = PreferenceInfo.getInstance().readTargetAccountName(aActivity);
							String targetType = PreferenceInfo.getInstance().readTargetAccountType(aActivity);
							// count is 1-based and the local entry occupies position 0, so count
							// equals this account's position in the lists; e.g. the second listed
							// account gives 2.
							if(iSelectIndex==0 && targetName!=null && targetName.compareTo(account.name)==0 && targetType!=null && targetType.compareTo(account.type)==0 && iSelectIndex==0)
								iSelectIndex = count;
							aCategoryList.add(myCategory);
							aCategoryIDList.add(myCategoryID);
						}				
					}
				}
			}
			return iSelectIndex;
		}
	}
	
	/**
	 * Appends every account of one fixed type to the two lists; the return value is always 0, or
	 * -1 for a null activity.
	 */
	public static int getExchangeAccountExpandList(Activity aActivity, ArrayList<String> aAccountNameList, ArrayList<String> aAccountTypeList) {
		if (aActivity == null)
			return -1;
		else {
			int iSelectIndex = 0;
			AccountManager accountManager = AccountManager.get(aActivity);
			Account[] accounts = accountManager.getAccounts();
			for (Account account : accounts) {
				if(account.type.compareTo("com.motorola.blur")==0) {
					aAccountNameList.add(account.name);
					aAccountTypeList.add(account.type);						
				}				
			}					
			return iSelectIndex;
		}
	}
		
	/**
	 * Returns SYNC1, read as a long, of the highest-_ID non-deleted group whose title equals a
	 * fixed string ignoring case; LOCAL_CATEGORY_INDEX when none matches or the activity is null.
	 */
	public static Long getExchangeAccountID(Activity aActivity) {		
		if (aActivity == null)
			return LOCAL_CATEGORY_INDEX;
		else {
			Long AccountID = LOCAL_CATEGORY_INDEX;
			// Get Category
			Cursor c =  aActivity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
					GROUP_PROJECTION, 									
					null, 
					null, 
					ContactsContract.Groups._ID);
			
			// The last row is tested separately because the loop below starts with moveToPrevious
			// and would otherwise skip it.
			c.moveToLast();
			
			if(c.getCount()>0 && c.getLong(GROUP_DELETED_INDEX)==0)
				if(c.getString(GROUP_TITLE_INDEX)!=null && c.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("86287778")==0) {
					AccountID = c.getLong(GROUP_SYNC1_INDEX);
					c.close();
					return AccountID;
				}
			
			while (c.moveToPrevious()) {			  					
				if(c.getLong(GROUP_DELETED_INDEX)==0)
					if(c.getString(GROUP_TITLE_INDEX)!=null && c.getString(GROUP_TITLE_INDEX).compareToIgnoreCase("86287778")==0) {
						AccountID = c.getLong(GROUP_SYNC1_INDEX);
						break;	
					}
			}
			c.close();
			return AccountID;
			
		}
	}
	
	/**
	 * A raw contact insert with null account type and name is stored as a device-local contact by
	 * the contacts provider.
	 */
	public static void selectLocalType(Activity aActivity, ContentProviderOperation.Builder builder) {   		    	
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
			builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
	}

	public static void getBuildDateInfo() {
		// The timestamp uses a 12-hour hour field with no AM/PM marker; the file name is the
		// timestamp plus ".jpg" and is read by writeJpgFile.
		CharSequence s  = DateFormat.format("yyyy-MM-dd_hhmmss", new Date().getTime());
		Global.mBuildDate =  String.valueOf(s);			
		Global.mBuildDateFile =  String.valueOf(s)+".jpg";		
	}
	
	/**
	 * Returns null for an empty name or for any aLang other than 16 or 15. Code 16 converts each
	 * character with Hanja2Hangul; code 15 asks PPFindVoice to fill the buffer, using the bytes of
	 * aPath and a zero byte as its last argument.
	 */
	public static String getPhonetic(String aName, int aLang, String aPath) {
		String	PhoneticBuffer = null;
		int len = aName.length();
		
		if(len<=0)
			return PhoneticBuffer;
		
		// The result is built in a fixed 1024-character zero-filled buffer.
		char	Phonetic[] = new char[1024];			
		if(aLang==16) {
			for(int i=0; i<len; i++) 
				Phonetic[i] = JNISDK_PHONETIC.Hanja2Hangul(aName.charAt(i));
			
			PhoneticBuffer = String.valueOf(Phonetic);			
		} else if(aLang==15) {
			JNISDK_PHONETIC.PPFindVoice(aName.toCharArray(), Phonetic, aPath.getBytes(), (byte) 0x00);
			PhoneticBuffer = String.valueOf(Phonetic);
		}
		
		// String.valueOf keeps all 1024 characters, so the text is cut at the first NUL; e.g. a
		// 3-character conversion returns just those 3 characters.
		if(PhoneticBuffer!=null && PhoneticBuffer.indexOf('\0')>=0)
			PhoneticBuffer = PhoneticBuffer.substring(0, PhoneticBuffer.indexOf('\0'));
		return PhoneticBuffer;
	}
}
