/*
 * Connects the app's cloud-storage layer to the Dropbox API v2 through one shared instance. The
 * app key and the access token live in two separate SharedPreferences files, and a lazily built
 * DbxClientV2 is cached in mApi. Each public operation first calls isLoggedIn, which builds the
 * client from the stored token. It then launches an AsyncTask and returns true only if a task was
 * started. The task calls the Dropbox routes on a worker thread and reports on the main thread
 * through CloudListener.onReturn, with 0 for success, -1 for failure, -4 for a size limit or -6
 * for a folder that already exists. The listing and conversion helpers turn Dropbox metadata into
 * CloudEntry objects.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DownloadBuilder;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.DbxUserUsersRequests;
import com.dropbox.core.v2.users.FullAccount;
import com.zenvetia.cloudstorage.dropbox.FileThumbnailRequestHandler;
import com.zenvetia.cloudstorage.dropbox.ServerUrlRequestor;
import com.zenvetia.cloudstorage.dropbox.ProgressInputStream;
import com.zenvetia.cloudstorage.dropbox.ProgressOutputStream;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one shared instance, so mKey, mApi and the Picasso fields are shared by every caller and
 * every background task.
 */
public class DropboxV2 extends CloudBase
{
// Constants
	private static final String PREFERENCES_NAME_APP_KEY = "com_zenvetia_cloudstorage_Dropbox_2_AppKey";
	/**
	 * Entry inside the PREFERENCES_NAME_APP_KEY file; setKey writes it, and getKey reads it back
	 * into mKey.
	 */
	private static final String KEY_APP_KEY = "app_key";
	/**
	 * The token is kept in its own preferences file, so clearAuth can wipe the whole file on
	 * logout without losing the app key.
	 */
	private static final String PREFERENCES_NAME_ACCESS = "com_zenvetia_cloudstorage_Dropbox_2";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	/**
	 * Length of each ranged request in DownloadFileTask, equal to 4 * 1024 * 1024 bytes.
	 */
	private static final int CHUNK_SIZE = 4194304; // Download chunk size, 4MB.
	/**
	 * System property with the base url of a replacement server (e.g. "http://127.0.0.1:8080"); unset means Dropbox.
	 */
	public static final String PROPERTY_SERVER_URL = "zenvetia.dropbox.url";
	/**
	 * Upper bound applied to CloudInfo.mMaxFileSize in getDriveInfo, which UploadFileTask then
	 * checks against.
	 */
	public static final long MAX_FILE_SIZE = 20000000000L; // 20GB.


// Fields
	private static DropboxV2 mInstance = null;
	/**
	 * App key cache; getKey overwrites it from preferences on every call, and login passes it to
	 * the OAuth flow.
	 */
	private String mKey = null;
	/**
	 * Null means no client has been built yet; code that sets it to null forces getApi to rebuild
	 * it from the stored token.
	 */
	protected DbxClientV2 mApi = null;
	/**
	 * Picasso instance for thumbnails, together with the client it was built around, so that
	 * getPicassoApi can tell when it is stale.
	 */
	private Picasso mPicassoApi = null;
	private DbxClientV2 mPicassoClient = null;


// Methods
    private static void log(final String msg)
    {
        // Concatenating with "" turns a null msg into the text "null", so Log.d always receives a
        // string.
        Log.d(DropboxV2.class.getName(), "" + msg);
    }
	/**
	 * Private so that instances come only from getInstance.
	 */
	private DropboxV2()
	{
	}


// Singleton access
	public static synchronized DropboxV2 getInstance()
	{
		// The method is synchronized on the class, so two threads cannot both see null here and
		// create two instances.
		if(mInstance == null)
			mInstance = new DropboxV2();
		return mInstance;
	}

//////////////////////////////////////////////////////
// Override abstract methods from CloudBase.
//////////////////////////////////////////////////////
	
	@Override protected boolean isLoggedIn(Context context)
	{
        log("isLoggedIn()");

		boolean success = true;
		// Only checks that a client can be built from a stored token; no request is sent, so a
		// token the server no longer accepts still counts as logged in here.
		if(getApi(context) != null)
		{
			success = true;
		}
		else
		{
			mApi = null;
			success = false;
		}
		
		return success;
	}

	@Override protected boolean setKey(Context context, String... keys)
	{
        log("setKey()");

		boolean success = false;
		
		// Only the first key is used, and it must pass CloudUtils.checkValidString; extra keys are
		// ignored.
		if(keys != null && keys.length >= 1 && CloudUtils.checkValidString(keys[0]))
		{
			// mKey is updated before the write, so memory holds the new key even when commit
			// returns false.
			mKey = keys[0];
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_APP_KEY, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_APP_KEY, mKey);
			// commit writes synchronously and reports whether the value reached storage; that
			// result is what this method returns.
			success = editor.commit();
		}
		
		return success;
	}

	@Override protected String[] getKey(Context context)
	{
        log("getKey()");

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_APP_KEY, 0);
		// Reading also refreshes mKey, which login depends on before it starts authentication.
		mKey = prefs.getString(KEY_APP_KEY, null);
		
		if(CloudUtils.checkValidString(mKey))
			return new String[]{ mKey };
		// An empty array rather than null, so callers test length, as login does.
		return new String[]{ };
	}

	@Override protected boolean setAccessTokenManually(Context context, String... keys)
	{
        log("setAccessTokenManually()");

		boolean success = false;
		
		// Same acceptance rule as setKey: only the first value counts, and it must pass
		// checkValidString.
		if(keys != null && keys.length >= 1 && CloudUtils.checkValidString(keys[0]))
		{
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, 0);
			SharedPreferences.Editor editor = prefs.edit();
			// mApi is reset here, so the next getApi builds a client with the new token.
			editor.putString(KEY_ACCESS_TOKEN, keys[0]);
			success = editor.commit();
			mApi = null;
		}
		
		return success;
	}

	@Override protected String[] getAccessToken(Context context)
	{
        log("getAccessToken()");

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, 0);
		// Reads the same entry that loadAuth reads and that storeAuth and setAccessTokenManually
		// write.
		String token = prefs.getString(KEY_ACCESS_TOKEN, null);
		
		if(CloudUtils.checkValidString(token))
			return new String[]{ token };
		return new String[]{ };
	}

	@Override protected boolean login(Context context, Context contextForAuth, int id, CloudListener cloudListener)
	{
        log("login()");

		boolean success = true;
		
		// Start OAuth2 authentication if there is a valid app key.
		if(getKey(contextForAuth).length >= 1)
		{
			// Use a locale with language and country only.
			Locale defaultLocale = Locale.getDefault();
			Locale locale = new Locale(defaultLocale.getLanguage(), defaultLocale.getCountry());
			Configuration config = new Configuration();
			config.locale = locale;
			// The locale is applied to the passed context's resources right before the
			// authentication screen is started from that context.
			context.getResources().updateConfiguration(config, null);
			log(String.format("Locale: [%s][%s]", defaultLocale.toString(), locale.toString()));

			// mKey here is the value just reloaded by getKey from contextForAuth's preferences.
			Auth.startOAuth2Authentication(context, mKey);
		}
		else
			success = false;

		// True only means the authentication screen was started; no token exists until storeAuth
		// later saves one.
		return success;
	}

	@Override protected boolean logout(Context contextForAuth, int id, CloudListener cloudListener)
	{
        log("logout()");

		// The listener is called synchronously, before this method returns: code 0 on a successful
		// wipe, -1 with a message otherwise.
		if(clearAuth(contextForAuth))
			cloudListener.onReturn(id, 0, "", null);
		else
			cloudListener.onReturn(id, -1, "Clear auth failed.", null);

		// Cleared whatever the commit result was, so the next isLoggedIn rebuilds the client from
		// whatever token is still stored.
		mApi = null;

		// Always true; the outcome is reported only through the listener.
		return true;
	}

	@Override protected boolean getDriveInfo(Context context, int id, CloudListener cloudListener)
	{
        log("getDriveInfo()");

		// Stays false when not logged in, and in that case the listener is never called.
		boolean success = false;

		if(isLoggedIn(context))
		{
			// THREAD_POOL_EXECUTOR lets several tasks run at the same time instead of queuing them
			// on the serial default executor.
			new GetDriveInfoTask(id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

    	return success;
	}

	@Override protected boolean listFiles(Context context, CloudEntry parentFolder, String filenameExtension, int id, CloudListener cloudListener)
	{
        log("listFiles()");

		boolean success = false;
		
		if(isLoggedIn(context))
		{
			new ListFilesTask(parentFolder, filenameExtension, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean getFile(Context context, CloudEntry parentFolder, String sourceFileName, int id, CloudListener cloudListener)
	{
        log("getFile()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// The folder's mPath is used as the Dropbox path to list.
			new GetFileTask(parentFolder.mPath, sourceFileName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean getFile(Context context, String parentFolderId, String sourceFileName, int id, CloudListener cloudListener)
	{
        log("getFile()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// The string is passed in the same place where the other overload passes mPath, so it
			// is treated as a Dropbox path.
			new GetFileTask(parentFolderId, sourceFileName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean getFile(Context context, String sourceFileId, int id, CloudListener cloudListener)
	{
        log("getFile()");

		// Lookup by file id alone is not supported; it returns false and the listener is never
		// called.
		return false;
	}

	@Override protected boolean downloadFile(Context context, String destFolder, CloudEntry sourceFile, int id, CloudListener cloudListener)
	{
        log("downloadFile()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// destFolder is passed as the task's target file path, so it must name the local file
			// to write, not a directory.
			new DownloadFileTask(destFolder, sourceFile, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean downloadFile(Context context, String destFolder, String sourceFileId, int id, CloudListener cloudListener)
	{
        log("downloadFile()");

		// Id-based download is not supported; it returns false without calling the listener.
		return false;
	}

	@Override protected boolean uploadFile(Context context, CloudEntry destFolder, String destFileName, String sourceFile, int id, CloudListener cloudListener)
	{
        log("uploadFile()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// The remote path is the folder path joined with the name, for example "/Photos" and
			// "a.jpg" give "/Photos/a.jpg".
			new UploadFileTask(destFolder.mPath + "/" + destFileName, sourceFile, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener)
	{
        log("deleteFile()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// mPath of the entry is the path sent to the delete request.
			new DeleteFileTask(file, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean getFolder(Context context, CloudEntry parentFolder, String sourceFolderName, int id, CloudListener cloudListener)
	{
        log("getFolder()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// Looks up a subfolder by name under the parent's mPath; the match ignores case.
			new GetFolderTask(parentFolder.mPath, sourceFolderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean getFolder(Context context, String parentFolderId, String sourceFolderName, int id, CloudListener cloudListener)
	{
        log("getFolder()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// As with getFile, the string is used as a parent path.
			new GetFolderTask(parentFolderId, sourceFolderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean createFolder(Context context, CloudEntry parentFolder, String destFolderName, int id, CloudListener cloudListener)
	{
        log("createFolder()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// The task checks each path segment before creating anything, so an existing folder is
			// reported as -6.
			new CreateFolderTask(parentFolder.mPath, destFolderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;

	}

	@Override protected boolean createFolder(Context context, String parentFolderId, String destFolderName, int id, CloudListener cloudListener)
	{
        log("createFolder()");

		boolean success = false;

		if(isLoggedIn(context))
		{
			// The string is used as the parent path, the same way as mPath in the other overload.
			new CreateFolderTask(parentFolderId, destFolderName, id, cloudListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			success = true;
		}

		return success;
	}

	@Override protected boolean createSharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener)
	{
		// Shared links are not supported; it returns false and the listener is not called.
		return false;
	}

	@Override protected boolean destroySharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener)
	{
		// Not supported; returns false.
		return false;
	}

//////////////////////////////////////////////////////
// Helper methods for Dropbox API v2.
//////////////////////////////////////////////////////

	protected synchronized DbxClientV2 getApi(Context context)
	{
		// Initialize mApi if it is not.
		if(mApi == null)
		{
			// Get access token which is prepared for Dropbox API.
			String accessToken = loadAuth(context);

			// Without a valid stored token, mApi stays null and isLoggedIn reports false.
			if(CloudUtils.checkValidString(accessToken))
			{
				// Create Dropbox client
				String serverUrl = System.getProperty(PROPERTY_SERVER_URL);
				// When PROPERTY_SERVER_URL is set, requests go through ServerUrlRequestor for that
				// URL; otherwise the standard OkHttp3 requestor is used. The first argument is the
				// client identifier the SDK sends.
				DbxRequestConfig config = DbxRequestConfig.newBuilder("dropbox/java-tutorial").withHttpRequestor(CloudUtils.checkValidString(serverUrl) ? new ServerUrlRequestor(serverUrl) : OkHttp3Requestor.INSTANCE).build();
				// The client is cached, so a token stored later by storeAuth is not used until mApi
				// is cleared, as logout, setAccessTokenManually and a failed isLoggedIn do.
				mApi = CloudUtils.checkValidString(serverUrl) ? new DbxClientV2(config, accessToken, ServerUrlRequestor.getHost(serverUrl)) : new DbxClientV2(config, accessToken);
			}
		}

		// May be null, and callers treat null as not logged in.
		return mApi;
	}

	protected synchronized Picasso getPicassoApi(Context context)
	{
		DbxClientV2 api = getApi(context);
		// The client is compared by reference, so any rebuilt mApi, including one that became
		// null, triggers a new Picasso.
		if(mPicassoApi == null || mPicassoClient != api)
		{
			// The thumbnail handler keeps the client returned by getApi, so this Picasso
			// instance is rebuilt whenever mApi changes.
			mPicassoClient = api;
			// Uses the application context, which outlives the passed context, because this
			// Picasso instance is cached in a field.
			mPicassoApi = new Picasso.Builder(context.getApplicationContext())
					.downloader(new OkHttpDownloader(context.getApplicationContext()))
					.addRequestHandler(new FileThumbnailRequestHandler(api)).build();
		}

		return mPicassoApi;
	}

	protected String loadAuth(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, 0);
		// Null when no token has been stored or after clearAuth.
		return prefs.getString(KEY_ACCESS_TOKEN, null);
	}
	protected boolean storeAuth(Context context)
	{
		boolean success = false;
		
		// Get the access token auth, which is prepared for Dropbox API.
		String token = Auth.getOAuth2Token();
		if(CloudUtils.checkValidString(token))
		{
			// Store it for later use.
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_ACCESS_TOKEN, token);
			success = editor.commit();
		}
		return success;
	}
	private boolean clearAuth(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME_ACCESS, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears every entry in the token file; the app key file is left alone.
        return editor.clear().commit();
	}
	/**
	 * Runs on task threads and reads mApi directly, so the client must already have been built by
	 * isLoggedIn.
	 */
	private CloudInfo getDriveInfo() throws DbxException
	{
		CloudInfo cloudInfo = new CloudInfo();
		DbxUserUsersRequests userApiRequest = mApi.users();
		// Each getSpaceUsage call below is its own request to the server, so one call here can
		// make several round trips.
		FullAccount account = userApiRequest != null ? userApiRequest.getCurrentAccount() : null;
		if(account != null
				&& account.getName() != null
				&& userApiRequest.getSpaceUsage() != null
				&& userApiRequest.getSpaceUsage().getAllocation() != null
				&& userApiRequest.getSpaceUsage().getAllocation().getIndividualValue() != null)
		{
			cloudInfo.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX_V2;
			cloudInfo.mDisplayName = CloudUtils.filterNull(account.getName().getDisplayName());
			cloudInfo.mTotalSpace = userApiRequest.getSpaceUsage().getAllocation().getIndividualValue().getAllocated();
			cloudInfo.mUsedSpace = userApiRequest.getSpaceUsage().getUsed();
			// Free space capped by MAX_FILE_SIZE and floored at 0; for example 2,000,000,000
			// allocated and 500,000,000 used gives 1,500,000,000, and usage above the allocation
			// gives 0.
			cloudInfo.mMaxFileSize = Math.max(0, Math.min(MAX_FILE_SIZE, cloudInfo.mTotalSpace - cloudInfo.mUsedSpace));
		}
		else
		{
			// Null whenever any piece is missing, such as an allocation without an individual
			// value; GetDriveInfoTask and UploadFileTask then report -1.
			cloudInfo = null;
		}

		return cloudInfo;
	}
	/**
	 * Returns the first folder directly under the parent whose name matches ignoring case, or
	 * null; folderName must not be null.
	 */
	private CloudEntry getFolder(String parentFolderPath, String folderName) throws DbxException
	{
		CloudEntry folderEntry = null;
		List<CloudEntry> entryList = getFolderListFromDirectory(parentFolderPath);
		if(entryList != null)
		{
			for(CloudEntry entry : entryList)
			{
				// Both sides are lower-cased, so "Docs" matches "docs"; if two folders differ only
				// by case, the first one listed wins.
				if(entry.mName.toLowerCase().equals(folderName.toLowerCase()))
				{
					folderEntry = entry;
					break;
				}
			}
		}

		return folderEntry;
	}
	/**
	 * Lists only files, not folders, from all result pages, keeping those whose last dot-separated
	 * segment equals the extension ignoring case; an empty extension keeps every file.
	 */
	private ArrayList<CloudEntry> getFileListFromDirectory(String parentFolderPath, String filenameExtension) throws DbxException
	{
		ArrayList<CloudEntry> entryList = null;
		// In API v2 the root folder is addressed as "" rather than "/".
		ListFolderResult listFolderResult = mApi.files().listFolder(parentFolderPath);
		if(listFolderResult != null)
		{
			entryList = new ArrayList<CloudEntry>();
			// Each pass handles one page of results; listFolderContinue with the cursor fetches
			// the next page until getHasMore is false.
			while(listFolderResult.getEntries() != null)
			{
				// For each file.
				for(Metadata metadata : listFolderResult.getEntries())
				{
					if(metadata instanceof FileMetadata)
					{
						// Get file information.
						CloudEntry cloudEntry = convertToCloudEntry(metadata);

						// Filter by filename extension.
						String[] segs = cloudEntry.mName.split("\\.");
						// "photo.JPG" with "jpg" splits into ["photo","JPG"] and is kept; "README"
						// has one segment and is dropped whenever an extension is given.
						if(!CloudUtils.checkValidString(filenameExtension)
								|| (segs.length > 1 && segs[segs.length - 1].toLowerCase().equals(filenameExtension.toLowerCase())))
						{
							entryList.add(cloudEntry);
						}
					}
				}

				// Check if there are more entries.
				if(listFolderResult.getHasMore())
					listFolderResult = mApi.files().listFolderContinue(listFolderResult.getCursor());
				else
					break;
			}
		}
		return entryList;
	}
	/**
	 * Same paging as getFileListFromDirectory, but it keeps only folders and applies no name
	 * filter.
	 */
	private ArrayList<CloudEntry> getFolderListFromDirectory(String parentFolderPath) throws DbxException
	{
		ArrayList<CloudEntry> entryList = null;
		ListFolderResult listFolderResult = mApi.files().listFolder(parentFolderPath);
		if(listFolderResult != null)
		{
			entryList = new ArrayList<CloudEntry>();
			while(listFolderResult.getEntries() != null)
			{
				// For each folder.
				for(Metadata metadata : listFolderResult.getEntries())
				{
					if(metadata instanceof FolderMetadata)
					{
						// Get folder information.
						CloudEntry cloudEntry = convertToCloudEntry(metadata);
						entryList.add(cloudEntry);
					}
				}

				// Check if there are more entries.
				if(listFolderResult.getHasMore())
					listFolderResult = mApi.files().listFolderContinue(listFolderResult.getCursor());
				else
					break;
			}
		}
		return entryList;
	}

	/**
	 * Returns null for null input and for any metadata that is neither a file nor a folder.
	 */
	private CloudEntry convertToCloudEntry(Metadata metadata)
	{
		CloudEntry entry = null;

		if(metadata == null)
		{
			entry = null;
		}
		else if(metadata instanceof FolderMetadata)
		{
			// Get file information.
			FolderMetadata folderEntry = (FolderMetadata)metadata;
			entry = new CloudEntry();
			entry.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX_V2;
			entry.mType = "folder";
			entry.mPath = CloudUtils.trimPath(folderEntry.getPathDisplay());
			// The name is the last segment of the display path, for example "/Docs/Work" gives
			// "Work".
			String[] segs = entry.mPath.split("/");
			entry.mName = segs[segs.length - 1];
			entry.mId = null;
			entry.mFileSize = 0L;
			entry.mDownloadUrl = null;
			entry.mCreatedTime = null;
			entry.mModifiedTime = null;
			// Taken from the metadata object's hashCode, not from any hash the server sends.
			entry.mHashCode = String.valueOf(folderEntry.hashCode());
			entry.mThumbnailLink = null;
			entry.mDescription = null;
		}
		else if(metadata instanceof FileMetadata)
		{
			// Get file information.
			FileMetadata fileEntry = (FileMetadata)metadata;
			entry = new CloudEntry();
			entry.mServiceProvider = CloudStorageManager.ServiceProvider.DROPBOX_V2;
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// Text after the last dot, so "a.tar.gz" gives "gz"; a name without a dot gives
			// lastIndexOf -1, and the whole name is used.
			String extension = fileEntry.getName().substring(fileEntry.getName().lastIndexOf(".") + 1);
			// getMimeTypeFromExtension returns null for an unknown extension, so mType can be null
			// for files.
			entry.mType = mimeTypeMap.getMimeTypeFromExtension(extension);
			entry.mPath = CloudUtils.trimPath(fileEntry.getPathDisplay());
			String[] segs = entry.mPath.split("/");
			entry.mName = segs[segs.length - 1];
			entry.mId = null;
			// Floored at 0, so the size is never negative.
			entry.mFileSize = Math.max(0, fileEntry.getSize());
			entry.mDownloadUrl = null;
			entry.mCreatedTime = null;
			entry.mModifiedTime = null;
			if(fileEntry.getServerModified() != null)
			{
				try
				{
					// On a formatting failure the exception is only logged and mModifiedTime stays
					// null.
					entry.mModifiedTime = CloudUtils.changeDateFormat(fileEntry.getServerModified(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
				}
				catch(ParseException pe)
				{
					pe.printStackTrace();
					log("ParseException: " + pe.getMessage());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					log("Exception: " + e.getMessage());
				}
			}
			entry.mHashCode = String.valueOf(fileEntry.hashCode());
			entry.mThumbnailLink = null;
			// The file revision is stored in mDescription.
			entry.mDescription = fileEntry.getRev();
			entry.mAlternateLink = null;
		}

		return entry;
	}

//////////////////////////////////////////////////////
// Inner async tasks for Dropbox API v2.
//////////////////////////////////////////////////////
	
	private class GetDriveInfoTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private CloudInfo mCloudInfo = new CloudInfo();
		/**
		 * Each task keeps its own result and message: doInBackground fills them on a worker
		 * thread, and onPostExecute hands them to the listener on the main thread.
		 */
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;

// Methods
		private GetDriveInfoTask(int id, CloudListener cloudListener)
		{
			super();
			mId = id;
			mCloudListener = cloudListener;
		}
		@Override protected Integer doInBackground(Void... voids)
		{
			int returnCode = -1;
			
			try
			{
				// A null result means the account or space data was incomplete; it is reported as
				// -1 with a message.
				mCloudInfo = getDriveInfo();
				if(mCloudInfo != null)
					returnCode = 0;
				else
					mReturnMessage = "Account info is null.";
			}
			catch(DbxException dbe)
			{
				dbe.printStackTrace();
				mReturnMessage = "DbxException: " + dbe.getMessage();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}
			
			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			// doInBackground only produces 0 or -1 here; any other code would get no callback.
			switch(returnCode)
			{
			case 0:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudInfo);
				break;
			case -1:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			case -3:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			default:
				break;
			}

			super.onPostExecute(returnCode);
		}
	}
	
	private class ListFilesTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private CloudEntry mParentFolder = null;
		private String mFilenameExtensions = null;
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;
		private ArrayList<CloudEntry> mCloudEntryList = null;

// Methods
		private ListFilesTask(CloudEntry parentFolder, String filenameExtension, int id, CloudListener cloudListener)
		{
			super();
			mParentFolder = parentFolder;
			mFilenameExtensions = filenameExtension;
			mId = id;
			mCloudListener = cloudListener;
		}
		/**
		 * The parent folder must be non-null; a null parent throws, and that is reported as -1.
		 */
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;
			try
			{
				// Clear list.
				mCloudEntryList = null;

				// Get files with filename extension.
				mCloudEntryList = getFileListFromDirectory(mParentFolder.mPath, mFilenameExtensions);
				returnCode = 0;
			}
			catch(DbxException dbe)
			{
				dbe.printStackTrace();
				mReturnMessage = "DbxException: " + dbe.getMessage();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}
			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			// Every nonzero code is reported, with no payload.
			switch(returnCode)
			{
			case 0:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntryList);
				break;
			default:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			}

			super.onPostExecute(returnCode);
		}
	}
	
	private class GetFileTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private String mParentFolderPath = null;
		private String mFileName = null;
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;
		private CloudEntry mCloudEntry = null;

// Methods
		private GetFileTask(String directoryPath, String sourceFileName, int id, CloudListener cloudListener)
		{
			super();
			mParentFolderPath = directoryPath;
			mFileName = sourceFileName;
			mId = id;
			mCloudListener = cloudListener;
		}
		/**
		 * Lists every file (no extension filter) and picks a name match ignoring case; code 0 with
		 * a null entry means the folder was listed but no file matched.
		 */
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;
			try
			{
				// Clear cloud entry.
				mCloudEntry = null;

				// Travel all files and pick the file named mFileName.
				List<CloudEntry> entryList = getFileListFromDirectory(mParentFolderPath, null);
				if(entryList != null)
				{
					for(CloudEntry entry : entryList)
					{
						if(entry.mName.toLowerCase().equals(mFileName.toLowerCase()))
						{
							mCloudEntry = entry;
							break;
						}
					}
					returnCode = 0;
				}
				else
					mReturnMessage = "Fail to get entry list.";
			}
			catch(DbxException dbe)
			{
				dbe.printStackTrace();
				mReturnMessage = "DbxException: " + dbe.getMessage();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}
			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			switch(returnCode)
			{
			case 0:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
				break;
			case -3:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			case -1:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			default:
				break;
			}

			super.onPostExecute(returnCode);
		}
	}

	private class DownloadFileTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private String mTargetFilePath = null;
		private CloudEntry mSourceFile = null;
		private String mReturnMessage = "";
		private long mCompletedSize = 0;
		private long mTotalSize = 0;
		private int mId = -1;
		private CloudListener mCloudListener = null;
// Methods
		private DownloadFileTask(String targetFilePath, CloudEntry sourceFile, int id, CloudListener cloudListener)
		{
			super();
			mTargetFilePath = targetFilePath;
			mSourceFile = sourceFile;
			mId = id;
			mCloudListener = cloudListener;
		}
		/**
		 * Writes the whole remote file into mTargetFilePath in CHUNK_SIZE ranges and reports
		 * progress as it goes.
		 */
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;

			FileOutputStream targetStream = null;

			try
			{
				// Prepare the destination file.
				File targetFile = new File(mTargetFilePath);
				// A missing target is created empty first; if creation fails the task ends with -1
				// before any network call.
				if(targetFile.exists() == false)
				{
					boolean createNewFile = targetFile.createNewFile();
					if(!createNewFile)
					{
						returnCode = -1;
						mReturnMessage = "Target file does not exist.";
						return returnCode;
					}
				}

				// Check if the storage contains not enough space to save the downloaded file.
				if(mSourceFile.mFileSize >= CloudUtils.getAvailableStorageSize(targetFile))
				{
					returnCode = -4;
					return returnCode;
				}

				// Opening without append truncates any existing content of the target.
				targetStream = new FileOutputStream(targetFile);

				// Download with multiple requests.
				DownloadBuilder downloadBuilder = mApi.files().downloadBuilder(mSourceFile.mPath);
				// The first start opens a full download only to read the file size from its
				// metadata; it is closed before the ranged requests begin.
				DbxDownloader<FileMetadata> downloader = downloadBuilder.start();
				mTotalSize = downloader.getResult().getSize();
				downloader.close();
				mCompletedSize = 0;
				// A size of 0 skips the loop and leaves an empty file, still reported as 0.
				while(mCompletedSize < mTotalSize)
				{
					// Requests CHUNK_SIZE bytes starting at mCompletedSize, so each loop appends
					// the next range to the same stream.
					downloadBuilder.range(mCompletedSize, CHUNK_SIZE);
					downloadBuilder.download(new ProgressOutputStream(mTotalSize, targetStream, new ProgressOutputStream.Listener()
					{
						@Override public void progress(long completedSize, long totalSize)
						{
							// Progress inside a chunk is offset by the bytes of earlier chunks, so
							// the listener sees the overall count.
							completedSize = mCompletedSize + completedSize;
							mCloudListener.onProgress(mId, completedSize, totalSize);
						}
					}));
					// Advances by a full chunk even for the final partial one; a 10,000,000-byte
					// file uses offsets 0, 4194304 and 8388608, then 12582912 ends the loop.
					mCompletedSize = mCompletedSize + CHUNK_SIZE;
				}

				returnCode = 0;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}
			finally
			{
				if(targetStream != null)
					try
					{
						// A failing close changes only the message, not the return code.
						targetStream.close();
					}
					catch(IOException ioe)
					{
						ioe.printStackTrace();
						mReturnMessage = "IOException: " + ioe.getMessage();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						mReturnMessage = "Exception: " + e.getMessage();
					}
			}
			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			// Every code, including -4, is reported here, always without a payload.
			mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);

			super.onPostExecute(returnCode);
		}
	}

	private class UploadFileTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private String mTargetFilePath = null;
		private String mSourceFilePath = null;
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;
		private CloudEntry mCloudEntry = null;

// Methods
		private UploadFileTask(String targetFilePath, String sourceFilePath, int id, CloudListener cloudListener)
		{
			super();
			mTargetFilePath = targetFilePath;
			mSourceFilePath = sourceFilePath;
			mId = id;
			mCloudListener = cloudListener;
		}
		/**
		 * Checks the local file, fetches drive info to get the size limit, then uploads in one
		 * call and converts the returned metadata.
		 */
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;

			FileInputStream sourceStream = null;

			try
			{
				// Prepare source file.
				File sourceFile = new File(mSourceFilePath);
				// A missing source returns -1 before any network request.
				if(!sourceFile.exists())
				{
					mReturnMessage = "File does not exist.";
					return returnCode;
				}

				// Get drive info.
				CloudInfo cloudInfo = getDriveInfo();
				if(cloudInfo == null)
				{
					mReturnMessage = "Fail to get drive info.";
					returnCode = -1;
				}
				// Check if source file is too large.
				else if(sourceFile.length() > cloudInfo.mMaxFileSize)
				{
					returnCode = -4;
				}
				// Upload file.
				else
				{
					// Upload file.
					sourceStream = new FileInputStream(sourceFile);
					// OVERWRITE replaces any file already at the target path instead of failing or
					// renaming.
					FileMetadata fileMetadata = mApi.files().uploadBuilder(mTargetFilePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(new ProgressInputStream(sourceFile.length(), sourceStream, new ProgressInputStream.Listener()
					{
						@Override public void progress(long completedSize, long totalSize)
						{
							mCloudListener.onProgress(mId, completedSize, totalSize);
						}
					}));
					// A null metadata result still yields 0, but with a null entry.
					if(fileMetadata != null)
					{
						// Get file information.
						mCloudEntry = convertToCloudEntry(fileMetadata);
					}
					returnCode = 0;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}
			finally
			{
				if(sourceStream != null)
					try
					{
						sourceStream.close();
					}
					catch(IOException ioe)
					{
						ioe.printStackTrace();
						mReturnMessage = "IOException: " + ioe.getMessage();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						mReturnMessage = "Exception: " + e.getMessage();
					}
			}
			
			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			// The entry is passed with every code; it is null unless the upload succeeded.
			mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);

			super.onPostExecute(returnCode);
		}
	}

	private class DeleteFileTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private CloudEntry mFile = null;
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;
// Methods
		private DeleteFileTask(CloudEntry file, int id, CloudListener cloudListener)
		{
			super();
			mFile = file;
			mId = id;
			mCloudListener = cloudListener;
		}
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;
			try
			{
				// Delete file or folder.
				mApi.files().delete(mFile.mPath);
				returnCode = 0;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}
			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			switch(returnCode)
			{
			case 0:
				// Only 0, -1 and -3 produce a callback, and doInBackground yields just 0 or -1.
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			case -3:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			case -1:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			default:
				break;
			}

			super.onPostExecute(returnCode);
		}
	}
	
	private class GetFolderTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private String mParentFolderPath = null;
		private String mFolderName = null;
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;
		private CloudEntry mCloudEntry = null;
// Methods
		private GetFolderTask(String directoryPath, String sourceFolderName, int id, CloudListener cloudListener)
		{
			super();
			mParentFolderPath = directoryPath;
			mFolderName = sourceFolderName;
			mId = id;
			mCloudListener = cloudListener;
		}
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;
			try
			{
				// Code 0 is used even when no folder matched, in which case mCloudEntry is null.
				mCloudEntry = getFolder(mParentFolderPath, mFolderName);
				returnCode = 0;
			}
			catch(DbxException dbe)
			{
				dbe.printStackTrace();
				mReturnMessage = "DbxException: " + dbe.getMessage();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}

			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			switch(returnCode)
			{
			case 0:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
				break;
			case -3:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			case -1:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			default:
				break;
			}

			super.onPostExecute(returnCode);
		}
	}
	
	private class CreateFolderTask extends AsyncTask<Void, Long, Integer>
	{
// Fields
		private String mParentFolderPath = null;
		private String mFolderName = null;
		private String mReturnMessage = "";
		private int mId = -1;
		private CloudListener mCloudListener = null;
		private CloudEntry mCloudEntry = null;
// Methods
		private CreateFolderTask(String parentFolderPath, String folderName, int id, CloudListener cloudListener)
		{
			super();
			mParentFolderPath = parentFolderPath;
			mFolderName = folderName;
			mId = id;
			mCloudListener = cloudListener;
		}
		@Override protected Integer doInBackground(Void... args)
		{
			int returnCode = -1;
			try
			{
				// Check if the folder to be created already exists.
				String[] segs = (mParentFolderPath + "/" + mFolderName).split("/");
				String path = "";
				for(int i = 1; i < segs.length; i++)
				{
					// Check if directory already exists.
					mCloudEntry = getFolder(path, segs[i]);
					path = path + "/" + segs[i];
					if(mCloudEntry == null)
					{
						mCloudEntry = null;
						break;
					}
					else if(i == segs.length - 1)
					{
						// Every segment exists down to the leaf, so -6 is returned and mCloudEntry
						// holds the existing folder.
						returnCode = -6;
						return returnCode;
					}
				}

				// Create folder.
				mCloudEntry = convertToCloudEntry(mApi.files().createFolder(mParentFolderPath + "/" +  mFolderName));
				if(mCloudEntry != null)
				{
					mCloudEntry.mType = "folder";
					returnCode = 0;
				}
				else
				{
					mReturnMessage = "CloudEntry is null.";
				}
			}
			catch(CreateFolderErrorException cfee)
			{
				cfee.printStackTrace();
				mReturnMessage = "CreateFolderErrorException: " + cfee.getMessage();
			}
			catch(DbxException dbe)
			{
				dbe.printStackTrace();
				mReturnMessage = "DbxException: " + dbe.getMessage();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mReturnMessage = "Exception: " + e.getMessage();
			}

			return returnCode;
		}
		@Override protected void onPostExecute(Integer returnCode)
		{
            log(mReturnMessage);

			switch(returnCode)
			{
			case 0:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
				break;
			// For -6 the listener receives the folder that already exists.
			case -6:
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, mCloudEntry);
				break;
			case -1:
				// Failures from the check or from creation arrive here without an entry.
				mCloudListener.onReturn(mId, returnCode, mReturnMessage, null);
				break;
			default:
				break;
			}

			super.onPostExecute(returnCode);
		}
	}
}
