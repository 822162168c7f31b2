/*
 * Restores the card database and media folders from a chosen backup file on a background task,
 * then records the restore in preferences and closes the activity. onCreate sets up directories
 * and the fragment and resets mCheckedPosition; a picker result in onActivityResult, or any caller
 * of the static Restore, starts a RestoreTask. The task reads the static mCheckedPosition, so the
 * caller must set it (0 for local storage, 1 to 3 for cloud storages, per the code's own comments)
 * before Restore runs. A path not ending in .zip is imported as a WCXF record file into a freshly
 * recreated database, while a zip is unpacked into the temp folder and its database and media
 * folders swapped in. The static fields are state shared with the fragment, the adapter and the
 * nested task.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.interfaces.backuprestore.BackupRestoreEditorAdapter;
import com.zenvetia.bcr.worldcard.interfaces.backuprestore.BackupRestoreFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BackupRestoreActivity extends FragmentActivity {
	
	private static final String TAG = "BackupRestoreActivity";
	public static final int REQUEST_CODE_BACKUP_RESTORE = 9011;

	/**
	 * Picker result from onActivityResult; only its first path is used.
	 */
	private FEResult mFEResult;
	/**
	 * Static so RestoreTask, a static nested class, can reach the fragment to refresh its history
	 * after a successful restore.
	 */
	public static BackupRestoreFragment mBackupRestoreFragment;
	public static BackupRestoreEditorAdapter mBackupRestoreEditorAdapter;
	public static List<CloudEntry> mCloudEntryList = new ArrayList<CloudEntry>();
	public static List<File> mLocalFileList = new ArrayList<File>();
	
	public static String mRecordBackupTime = "";
	public static long mRecordBackupFileSize = 0;
	public static String mRecordRestoreTime = "";
	public static int mListFileReason;
	/**
	 * Selected storage row: -1 means none, 0 local storage, 1 to 3 cloud storages; RestoreTask and
	 * its onPostExecute both switch on it.
	 */
	public static int mCheckedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_backuprestore);
		
		// Runs before the fragment is added, so directory setup is done before the user can choose
		// any storage.
		FileManager.initDir(this);

		// Reset on every create; while it stays -1 the restore switch matches no case, so nothing
		// is restored.
		mCheckedPosition = -1;
		mBackupRestoreFragment = BackupRestoreFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_BackupRestoreFragment, mBackupRestoreFragment).commit();
		
		mBackupRestoreEditorAdapter = new BackupRestoreEditorAdapter(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // A restore starts only for an OK result of this request carrying an FEResult whose first
        // path exists; the file's own name, not its full path, is what gets recorded as the last
        // restore file name.
        if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_BACKUP_RESTORE) {
				if (data != null && data.getExtras() != null) {
					mFEResult = (FEResult) data.getSerializableExtra("FERESULT");
					String[] azPathArray = mFEResult.mAllPath;
					if (azPathArray != null && azPathArray.length > 0 && FileUtil.isFileExists(azPathArray[0])) {
						File selectedZipFile = new File(azPathArray[0]);
						Restore(this, azPathArray[0], selectedZipFile.getName());
					}
				}
			}
		}
	}
	
	public static final class LIST_FILE_REASON {
		public static final int SELECT_RESTORE_FILE = 0; // Select file to restore
		public static final int BACKUP_REQUIRE_STORAGE = 1;
	}
	
	/**
	 * Runs on the thread pool executor rather than the default serial one, so it does not queue
	 * behind other AsyncTasks; aContext must be an Activity, because onPostExecute casts it to set
	 * the result and finish.
	 */
	public static void Restore(final Context aContext, String aZipPath, String aFilenameToRecord) {
		new RestoreTask(aContext, aFilenameToRecord).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, aZipPath);
	}
	
	/**
	 * Shows a blocking spinner, does the restore in doInBackground, then records time, file name
	 * and storage on the UI thread; the Boolean result is true on success.
	 */
	public static class RestoreTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog mProgressDialog = null;
		private Context mContext;
		private String mFilenameToRecord;
		
		RestoreTask(Context aContext, String aFilenameToRecord) {
			mContext = aContext;
			mFilenameToRecord = aFilenameToRecord;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // The dialog ignores back and outside touches and keeps the screen on, so the restore
	        // cannot be interrupted from the UI while the database and folders are being deleted
	        // and replaced.
	        mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mProgressDialog.show();
	    }

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts true: when mCheckedPosition matches no case, nothing is restored and the task
			// still reports success.
			boolean azReturn = true;
			switch (mCheckedPosition) {
				// Local storage and cloud storages
				case 0:
				case 1:
				case 2:
				case 3:
					// A non-zip path is treated as a WCXF file; it must be readable and hold at
					// least one record, otherwise the task fails before anything is deleted.
					if (!params[0].endsWith(".zip")) {
						if (FileUtil.isReadableFile(params[0])) {
							if (WCXF_IO.getWCXFRecordNumber(params[0]) > 0) {
								FileUtil.deleteFile(FileManager.TEMP_PATH + "worldcard.sqlite");
								// Each of the three media folders is emptied file by file and then
								// removed, so no images of the current cards remain after the
								// import.
								File azImagesFolder = new File(FileManager.IMAGES_PATH);
								File azBitmapFolder = new File(FileManager.BITMAPS_PATH);
								File azThumbnailsFolder = new File(FileManager.THUMBNAILS_PATH);
								
								if (FileUtil.isFileExists(azImagesFolder) && azImagesFolder.isDirectory()) {
									File[] files = azImagesFolder.listFiles();
									for (File file : files)
										FileUtil.deleteFile(file);
									FileUtil.deleteFile(azImagesFolder);
								}
								if (FileUtil.isFileExists(azBitmapFolder) && azBitmapFolder.isDirectory()) {
									File[] files = azBitmapFolder.listFiles();
									for (File file : files)
										FileUtil.deleteFile(file);
									FileUtil.deleteFile(azBitmapFolder);
								}
								if (FileUtil.isFileExists(azThumbnailsFolder) && azThumbnailsFolder.isDirectory()) {
									File[] files = azThumbnailsFolder.listFiles();
									for (File file : files)
										FileUtil.deleteFile(file);
									FileUtil.deleteFile(azThumbnailsFolder);
								}
	
								final String azDBPath = FileManager.PRIVATE_DB_PATH + "worldcard.sqlite";
								
								// Saved here, before the database is deleted, and written back after
								// settings 101 and 104 are cleared, so this value survives the import.
								String backupUserID = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
								
								// Close card database
								Card.closeDatabase();
								// Deleted only after closeDatabase, so no open connection still
								// points at the file being removed.
								File file = new File(azDBPath);
								FileUtil.deleteFile(file);
								
								// Create directories
								FileManager.createDirs(mContext);
								// Open card database
								Card.openDatabase(mContext);
								// The recreated database has no setting rows for the updates below to change
								MySetting.init();
								
								// Initial group to database
								Group.initGroupToDatabase(mContext);
								Group.updateGroupToDatabase(mContext);
								
								// Restore card from worldcard.wcxf
								if (FileUtil.isReadableFile(params[0])) {
									if (WCXF_IO.getWCXFRecordNumber(params[0]) > 0) {
										WCXF_IO.importWCXF(mContext, null, params[0], -1, true, true);
									}
								}

								// Insert sync contact
								List<CardModel> backupAzList = Card.querySimpleCardList(mContext, 1, false);
								// Each card returned after the import gets a sync contact row.
								for (CardModel backupAz : backupAzList) {
									Sync.insertSyncContact(backupAz.mID);
								}
								// Update variable : LAST_SYNC_TIME & LAST_TOKEN_TIME
								MySetting.updateData(MySetting.SYNC_FINISH_TIME, "");
								MySetting.updateData(MySetting.SYNC_START_TIME, "");
								
								// Restore backup user ID
								MySetting.updateData(MySetting.GOOGLE_ACCOUNT, backupUserID);
								
							} else
								azReturn = false;
						} else
							azReturn = false;
					} else {
						// The archive keeps its database inside its images folder, so after
						// unzipping into TEMP_PATH it is copied up to TEMP_PATH, replacing any
						// older temp copy.
						FileUtil.unzipFile(params[0], FileManager.TEMP_PATH);
						FileUtil.deleteFile(FileManager.TEMP_PATH + "worldcard.sqlite");
						FileUtil.copyFile(FileManager.TEMP_PATH + "images" + File.separator + "worldcard.sqlite", FileManager.TEMP_PATH + "worldcard.sqlite");
						
						File azImagesFolder = new File(FileManager.IMAGES_PATH);
						File azBitmapFolder = new File(FileManager.BITMAPS_PATH);
						File azThumbnailsFolder = new File(FileManager.THUMBNAILS_PATH);

						File azTempImagesFolder = new File(FileManager.TEMP_PATH + "images");
						File azTempBitmapFolder = new File(FileManager.TEMP_PATH + "bitmap");
						File azTempThumbnailsFolder = new File(FileManager.TEMP_PATH + "thumbnails");
						
						// Media is swapped in only if the unpacked images folder holds at least
						// one file ending in .jpg, in any letter case; otherwise all three
						// unpacked folders are deleted and the current media is kept.
						boolean bHaveImage = false;
						
						if (FileUtil.isFileExists(azTempImagesFolder)) {
							File[] azFileList = azTempImagesFolder.listFiles();
							if (azFileList != null) {
								for (File file : azFileList) {
									if (file.getName().toLowerCase().endsWith(".jpg")) {
										bHaveImage = true;
										break;
									}
								}
							}
						}
						if (bHaveImage) {
							if (FileUtil.isFileExists(azTempImagesFolder)) {
								if (FileUtil.isFileExists(azImagesFolder) && azImagesFolder.isDirectory()) {
									File[] files = azImagesFolder.listFiles();
									for (File file : files)
										FileUtil.deleteFile(file);
									FileUtil.deleteFile(azImagesFolder);
								}
								// The current folder is removed first so renameTo can move the
								// unpacked folder into its place.
								azTempImagesFolder.renameTo(azImagesFolder);
							}
							if (FileUtil.isFileExists(azTempBitmapFolder)) {
								if (FileUtil.isFileExists(azBitmapFolder) && azBitmapFolder.isDirectory()) {
									File[] files = azBitmapFolder.listFiles();
									for (File file : files)
										FileUtil.deleteFile(file);
									FileUtil.deleteFile(azBitmapFolder);
								}
								azTempBitmapFolder.renameTo(azBitmapFolder);
							}
							if (FileUtil.isFileExists(azTempThumbnailsFolder)) {
								if (FileUtil.isFileExists(azThumbnailsFolder) && azThumbnailsFolder.isDirectory()) {
									File[] files = azThumbnailsFolder.listFiles();
									for (File file : files)
										FileUtil.deleteFile(file);
									FileUtil.deleteFile(azThumbnailsFolder);
								}
								azTempThumbnailsFolder.renameTo(azThumbnailsFolder);
							}
						} else {
							FileUtil.deleteFile(azTempImagesFolder);
							FileUtil.deleteFile(azTempBitmapFolder);
							FileUtil.deleteFile(azTempThumbnailsFolder);
						}
						
						// The extracted database, a side name for the current database, and the
						// live database path.
						final String azDBTempPath = FileManager.TEMP_PATH + "worldcard.sqlite";
						final String azDBNewPath = FileManager.PRIVATE_DB_PATH + "worldcard_tmp.sqlite";
						final String azDBPath = FileManager.PRIVATE_DB_PATH + "worldcard.sqlite";
						
						File azTempDB = new File(azDBNewPath);
						File azDB = new File(azDBPath);
						
						// The current database is renamed aside first so it can be put back if the
						// copy fails; with no current database nothing is renamed and the copy
						// goes ahead.
						boolean isSuccessful = true;
						// Rename worldcard.sqlite in the database folder to the temporary one
						if(FileUtil.isFileExists(azDB) && !azDB.renameTo(azTempDB))
							isSuccessful = false;
						if(isSuccessful) {
							// Copy worldcard.sqlite in the temp folder to database folder
							if(FileUtil.copyFile(azDBTempPath, azDBPath)) {
								// Delete the old database copy and the extracted worldcard.sqlite files
								FileUtil.deleteFile(azTempDB);
								FileUtil.deleteFile(azDBTempPath);
								// Also removes the database copy that came along inside the
								// unpacked images folder now sitting at IMAGES_PATH.
								FileUtil.deleteFile(FileManager.IMAGES_PATH + "worldcard.sqlite");
							}else {
								isSuccessful = false;
								// On copy failure the partial live file is deleted and the side
								// copy renamed back, leaving the old database in place, and the
								// task returns false.
								FileUtil.deleteFile(azDB);
								azTempDB.renameTo(azDB);
							}
						}
						
						if(isSuccessful) {
							// backupUserID is read before the database is reopened and
							// restoreUserID after; backupUserID is the one written back, while
							// restoreUserID only decides login sync below.
							String backupUserID = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
							// Close database
							Card.closeDatabase();
							// Create directories
							FileManager.createDirs(mContext);
							// Open database
							Card.openDatabase(mContext);
							String restoreUserID = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
							// Initial group to database
							Group.initGroupToDatabase(mContext);
							Group.updateGroupToDatabase(mContext);
							// Insert sync contact
							List<CardModel> backupAzList = Card.querySimpleCardList(mContext, 1, false);
							for (CardModel backupAz : backupAzList) {
								Sync.insertSyncContact(backupAz.mID);
							}
							// Update variable : LAST_SYNC_TIME & LAST_TOKEN_TIME
							MySetting.updateData(MySetting.SYNC_FINISH_TIME, "");
							MySetting.updateData(MySetting.SYNC_START_TIME, "");
							// Restore account info
							MySetting.updateData(MySetting.GOOGLE_ACCOUNT, backupUserID);
							Card.upgradeSimpleCards(mContext);
							Card.upgradeFavorites(mContext);
							Sync.rebuildSyncTable(mContext);
							FileManager.deleteBackupDatabase(mContext);
							// Enable login sync depending on the restored groups and account
			    			if (Group.queryGroupSize(7) <= 0 
			    					&& Group.queryGroupSize(5) <= 0
			    					&& Group.queryGroupSize(4) <= 0
			    					&& Group.queryGroupSize(6) <= 0) {
			    				// When groups 7, 5, 4 and 6 all have size zero or less, login sync
			    				// is turned on only if the restored database holds a non-empty
			    				// account; if any of them has cards, it is turned on regardless.
			    				if (restoreUserID != null && restoreUserID.length() > 0) {
			    					AppPreferenceManager.getInstance().setLoginSyncValue(mContext, true);
				    			}
			    			} else {
			    				AppPreferenceManager.getInstance().setLoginSyncValue(mContext, true);
			    			}
							
							// Limit the number of card
							int total = Group.queryGroupSize(1);
							Log.i("ZenveTia", "mIsLitePurchased=" + MainActivity.mIsLitePurchased);
							Log.i("ZenveTia", "total=" + total);
							// Example: 101 cards in group 1 without mIsLitePurchased calls
							// OverTrialTimes, while exactly 100 does not.
							if (total > 100 && !MainActivity.mIsLitePurchased) {
								JNISDK_LITE.OverTrialTimes(FileManager.PRIVATE_ROOT_PATH.getBytes(), CardModelManager.createUniqueID(10).toCharArray(), 20);
							}
							// The count is only logged; it does not affect the result.
							int count = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 2);
							Log.i("ZenveTia", "GetCount=" + count);
						}else
							azReturn = false;
					}
					break;
			}
			// Runs for every case and outcome, so a downloaded cloud zip left in the temp folder
			// is always removed.
			FileUtil.deleteFile(FileManager.TEMP_PATH + "cloud_download.zip");
			return azReturn;
		}

		@Override
		protected void onPostExecute(Boolean aResult) {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if (aResult) {
				// Time is formatted in UTC with a literal Z suffix before being stored as the last
				// restore time.
				mRecordRestoreTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
				AppPreferenceManager.getInstance().setLastRestoreTime(mContext, mRecordRestoreTime);
				AppPreferenceManager.getInstance().setLastRestoreFileName(mContext, mFilenameToRecord);
				switch (mCheckedPosition) {
					// Local storage
					case 0:
						// Storage -1 with an empty username marks a local restore.
						AppPreferenceManager.getInstance().setLastRestoreStorage(mContext, -1);
						AppPreferenceManager.getInstance().setLastRestoreStorageUsername(mContext, "");
						break;
					// Cloud storages
					case 1:
					case 2:
					case 3:
						// The username comes from the current provider; a provider matching none
						// of the three cases records an empty username.
						AppPreferenceManager.getInstance().setLastRestoreStorage(mContext, CloudStorageManager.getServiceProvider());
						String usernameToRecord = "";
						switch (CloudStorageManager.getServiceProvider()) {
							case CloudStorageManager.ServiceProvider.GOOGLE_DRIVE:
								usernameToRecord = AppPreferenceManager.getInstance().getUsernameGoogleDrive(mContext);
								break;
							case CloudStorageManager.ServiceProvider.DROPBOX_V2:
								usernameToRecord = AppPreferenceManager.getInstance().getUsernameDropbox(mContext);
								break;
							case CloudStorageManager.ServiceProvider.HUAWEI_DBANK:
								usernameToRecord = AppPreferenceManager.getInstance().getUsernameHuaweiDbank(mContext);
								break;
						}
						AppPreferenceManager.getInstance().setLastRestoreStorageUsername(mContext, usernameToRecord);
						break;
				}
				
				if (mBackupRestoreFragment != null)
					mBackupRestoreFragment.refreshHistoryInfo();
				
				// setResult and finish act on mContext, so the task must have been started from
				// this activity or another Activity.
				Toast.makeText(mContext, R.string.Tip_RestoreFinished, Toast.LENGTH_SHORT).show();
				((Activity) mContext).setResult(Activity.RESULT_OK);
				((Activity) mContext).finish();
			} else
				Toast.makeText(mContext, R.string.Tip_RestoreFailed, Toast.LENGTH_SHORT).show();
			super.onPostExecute(aResult);
		}
	}
}
