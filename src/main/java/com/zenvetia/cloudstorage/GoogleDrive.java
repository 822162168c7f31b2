/*
 * Google Drive as a cloud provider. Login keeps the picked account name; every later call goes
 * through start(), which refuses when no account is stored, builds a Drive client and runs a
 * DriveTask on the thread pool. A task's run() resolves folders by walking path segments from
 * "root" with case-insensitive name matches, makes its request and sets mResult and
 * mReturnMessage, and onPostExecute hands the code to the listener, with the result only on 0 or
 * -6. LoginTask fetches and stores the token once an account is picked and finishes
 * CloudStorageActivity with the outcome.
 */
package com.zenvetia.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zenvetia.cloudstorage.dropbox.ProgressInputStream;
import com.zenvetia.cloudstorage.dropbox.ProgressOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Google Drive (provider 3) over the Drive v3 REST API. The account is chosen with the Android account
 * picker (request code 9001, answered in CloudStorageActivity), and the account name and its access
 * token are kept in preferences. Folders are addressed by path ("WorldCard/Backup"), resolved by name
 * from the root; an entry's mId is the Drive file id.
 */
public class GoogleDrive extends CloudBase {
	/**
	 * One preferences file holds both the account name and the token, so logout clears both at
	 * once.
	 */
	private static final String PREFERENCES_NAME = "com_zenvetia_cloudstorage_GoogleDrive";
	private static final String KEY_ACCOUNT_NAME = "account_name";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	/**
	 * System property with the root url of a replacement server (e.g. "http://127.0.0.1:8080/"); unset means Google.
	 */
	public static final String PROPERTY_ROOT_URL = "zenvetia.drive.root_url";
	/**
	 * Drive's mime type for folders; listing and folder creation tell folders from files by it.
	 */
	private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	/**
	 * Fields asked for on every file request; convertToCloudEntry reads only these, so a field it
	 * starts reading must be added here.
	 */
	private static final String FILE_FIELDS = "id,name,mimeType,size,createdTime,modifiedTime,webContentLink,webViewLink,thumbnailLink,md5Checksum,description";
	/**
	 * Package-visible; the account picker and the consent screen both use it, so their answers
	 * arrive under the same code.
	 */
	static final int REQUEST_CODE_LOGIN = 9001;
	/**
	 * The largest file Google Drive stores, 5 TB, used as the upper bound of mMaxFileSize.
	 */
	public static final long MAX_FILE_SIZE = 5497558138880L;

	/**
	 * Created on the first getInstance(); the class keeps no other state of its own, account and
	 * token live in preferences.
	 */
	private static GoogleDrive mInstance = null;

	private static void log(String msg) {
		// The empty-string prefix turns a null message into the text null.
		Log.d(GoogleDrive.class.getName(), "" + msg);
	}

	private GoogleDrive() {
	}

	public static synchronized GoogleDrive getInstance() {
		if (mInstance == null)
			mInstance = new GoogleDrive();
		return mInstance;
	}

	/**
	 * Keeps the account chosen in the account picker. Its old token is dropped.
	 */
	protected static boolean storeName(Context context, String accountName) {
		// A blank name stores nothing and returns false.
		if (!CloudUtils.checkValidString(accountName))
			return false;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, 0).edit();
		editor.putString(KEY_ACCOUNT_NAME, accountName);
		// Removed in the same commit, so a token never stays paired with another account.
		editor.remove(KEY_ACCESS_TOKEN);
		// commit() writes at once and reports whether the write succeeded.
		return editor.commit();
	}

	private static boolean storeToken(Context context, String token) {
		if (!CloudUtils.checkValidString(token))
			return false;
		// A blank token is not stored and gives false, which the 401 handler treats as a failed
		// renewal.
		return context.getSharedPreferences(PREFERENCES_NAME, 0).edit().putString(KEY_ACCESS_TOKEN, token).commit();
	}

	private static String loadName(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, 0).getString(KEY_ACCOUNT_NAME, null);
	}

	private static String loadToken(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, 0).getString(KEY_ACCESS_TOKEN, null);
	}

	private static GoogleAccountCredential getCredential(Context context) {
		// Full Drive scope, for the stored account name, which is null when none is stored.
		return GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE)).setSelectedAccountName(loadName(context));
	}

	/**
	 * A Drive client with the stored token (renewed through the account's credential when it is refused),
	 * or with the account's credential when no token is stored.
	 */
	private static Drive getApi(final Context context) {
		// One credential per client, shared by every request the client makes.
		final GoogleAccountCredential credential = getCredential(context);
		// When the system property is set its url replaces Drive's default root url.
		String rootUrl = System.getProperty(PROPERTY_ROOT_URL, Drive.DEFAULT_ROOT_URL);
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory.getDefaultInstance(), new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) throws IOException {
				// Read for each request, so a token stored after the client was built is still
				// used.
				final String token = loadToken(context);
				if (CloudUtils.checkValidString(token)) {
					// With a stored token the request carries it directly and the credential is
					// used only to renew it.
					request.getHeaders().setAuthorization("Bearer " + token);
					request.setUnsuccessfulResponseHandler(new HttpUnsuccessfulResponseHandler() {
						// A new handler per request, so each request renews its token at most
						// once.
						private boolean mRetried = false;

						@Override
						public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) throws IOException {
							// Only a first 401 (unauthorized) on a retryable request starts a
							// renewal; any other response returns false and the failure stands.
							if (response.getStatusCode() != 401 || !supportsRetry || mRetried)
								return false;
							mRetried = true;
							try {
								// The refused token is cleared from the account's cache first, so
								// getToken() fetches a new one instead of returning the same.
								GoogleAuthUtil.clearToken(context, token);
								String fresh = credential.getToken();
								if (!storeToken(context, fresh))
									return false;
								request.getHeaders().setAuthorization("Bearer " + fresh);
								// true makes the client send the request again with the new
								// header.
								return true;
							} catch (GoogleAuthException e) {
								log("GoogleAuthException: " + e.getMessage());
								return false;
							}
						}
					});
				} else
					credential.initialize(request);
			}
		}).setRootUrl(rootUrl.endsWith("/") ? rootUrl : rootUrl + "/").setApplicationName("WorldCard").build();
	}

//////////////////////////////////////////////////////
// Override abstract methods from CloudBase.
//////////////////////////////////////////////////////

	@Override
	protected boolean isLoggedIn(Context context) {
		// Logged in means only that an account name is stored; its token may be missing or
		// expired.
		return CloudUtils.checkValidString(loadName(context));
	}

	/**
	 * keys: the account name and its access token (which may be empty).
	 */
	@Override
	protected boolean setAccessTokenManually(Context context, String... keys) {
		// keys[0] must be a non-blank account name, or nothing is changed.
		if (keys == null || keys.length < 1 || !CloudUtils.checkValidString(keys[0]))
			return false;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, 0).edit();
		editor.putString(KEY_ACCOUNT_NAME, keys[0]);
		// A missing token is stored as empty, which getApi treats as no token and so uses the
		// account credential.
		editor.putString(KEY_ACCESS_TOKEN, keys.length >= 2 ? CloudUtils.filterNull(keys[1]) : "");
		return editor.commit();
	}

	/**
	 * @return the account name and its access token
	 */
	@Override
	protected String[] getAccessToken(Context context) {
		// Always two items, account name first.
		return new String[]{CloudUtils.filterNull(loadName(context)), CloudUtils.filterNull(loadToken(context))};
	}

	/**
	 * Opens the account picker; CloudStorageActivity takes its answer and runs LoginTask.
	 */
	@Override
	protected boolean login(Context context, Context contextForAuth, int id, CloudListener cloudListener) {
		log("login()");
		// Only an Activity can receive the picker's answer; any other context gives false and no
		// listener call.
		if (!(context instanceof Activity))
			return false;
		((Activity) context).startActivityForResult(getCredential(contextForAuth).newChooseAccountIntent(), REQUEST_CODE_LOGIN);
		// cloudListener is not called here; CloudStorageActivity reports the outcome after
		// LoginTask.
		return true;
	}

	@Override
	protected boolean logout(Context contextForAuth, int id, CloudListener cloudListener) {
		log("logout()");
		// Answers on the calling thread, unlike the task-based calls.
		if (contextForAuth.getSharedPreferences(PREFERENCES_NAME, 0).edit().clear().commit())
			cloudListener.onReturn(id, 0, "", null);
		else
			cloudListener.onReturn(id, -1, "Clear auth failed.", null);
		// true whether or not the clear worked; the listener carries the outcome.
		return true;
	}

	@Override
	protected boolean getDriveInfo(Context context, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				// Calls the static getDriveInfo(Drive), not this method.
				mResult = getDriveInfo(mDrive);
				return 0;
			}
		});
	}

	@Override
	protected boolean listFiles(Context context, final CloudEntry parentFolder, final String filenameExtension, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				String parentId = getFolderId(mDrive, parentFolder);
				if (parentId == null) {
					mReturnMessage = "Folder not found.";
					return -1;
				}
				ArrayList<CloudEntry> entryList = new ArrayList<CloudEntry>();
				// Files only; subfolders are never listed here.
				for (File file : listChildren(mDrive, parentId, false)) {
					// The text after the last dot must match the extension, ignoring case; an empty extension keeps every file.
					String[] segs = file.getName().split("\\.");
					// e.g. "card.VCF" matches "vcf", while a file named just "vcf" splits into one
					// segment and is skipped.
					if (!CloudUtils.checkValidString(filenameExtension)
							|| (segs.length > 1 && segs[segs.length - 1].equalsIgnoreCase(filenameExtension)))
						entryList.add(convertToCloudEntry(file, parentFolder.mPath));
				}
				mResult = entryList;
				return 0;
			}
		});
	}

	@Override
	protected boolean getFile(Context context, CloudEntry parentFolder, String sourceFileName, int id, CloudListener cloudListener) {
		// Looks among files only, not folders.
		return findEntry(context, parentFolder, sourceFileName, false, id, cloudListener);
	}

	@Override
	protected boolean getFile(Context context, String parentFolderId, String sourceFileName, int id, CloudListener cloudListener) {
		// parentFolderId is read as a path here, not a Drive id.
		return findEntry(context, folderAt(parentFolderId), sourceFileName, false, id, cloudListener);
	}

	@Override
	protected boolean getFile(Context context, final String sourceFileId, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				// Looked up by id, so the parent path is unknown and the entry's mPath is null.
				mResult = convertToCloudEntry(mDrive.files().get(sourceFileId).setFields(FILE_FIELDS).execute(), null);
				return 0;
			}
		});
	}

	@Override
	protected boolean downloadFile(Context context, String destFolder, CloudEntry sourceFile, int id, CloudListener cloudListener) {
		// Passes the known size, so no extra metadata request is made.
		return downloadFile(context, destFolder, sourceFile.mId, CloudUtils.filterNull(sourceFile.mFileSize), id, cloudListener);
	}

	@Override
	protected boolean downloadFile(Context context, String destFolder, String sourceFileId, int id, CloudListener cloudListener) {
		// A null size makes the task read the size from Drive first.
		return downloadFile(context, destFolder, sourceFileId, null, id, cloudListener);
	}

	/**
	 * @param fileSize the size of the file, or null to read it from Drive first
	 */
	private boolean downloadFile(Context context, final String destFolder, final String sourceFileId, final Long fileSize, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				// The metadata request is made only when no size was passed in.
				long size = fileSize != null ? fileSize : CloudUtils.filterNull(mDrive.files().get(sourceFileId).setFields(FILE_FIELDS).execute().getSize());
				return download(this, destFolder, sourceFileId, size);
			}
		});
	}

	/**
	 * Uploads into the folder; a file of the same name there is replaced, as DropboxV2 does.
	 */
	@Override
	protected boolean uploadFile(Context context, final CloudEntry destFolder, final String destFileName, final String sourceFile, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				// Existence, size and folder checks all come before any upload request.
				java.io.File source = new java.io.File(sourceFile);
				if (!source.exists()) {
					mReturnMessage = "File does not exist.";
					return -1;
				}
				// Costs one about request; -4 when the file is larger than the free space cap in
				// mMaxFileSize.
				if (source.length() > getDriveInfo(mDrive).mMaxFileSize)
					return -4;
				String parentId = getFolderId(mDrive, destFolder);
				if (parentId == null) {
					mReturnMessage = "Folder not found.";
					return -1;
				}
				// A file of that name, matched ignoring case, is updated in place and keeps its
				// id.
				File existing = findChild(mDrive, parentId, destFileName, false);
				// Extension is the text after the last dot; a name without a dot uses the whole
				// name, and when no mime type is found octet-stream is sent.
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(destFileName.substring(destFileName.lastIndexOf(".") + 1));
				FileInputStream sourceStream = new FileInputStream(source);
				try {
					InputStreamContent content = new InputStreamContent(mimeType != null ? mimeType : "application/octet-stream",
							new ProgressInputStream(source.length(), sourceStream, new ProgressInputStream.Listener() {
								@Override
								public void progress(long completedSize, long totalSize) {
									// Called on the task's background thread, not the UI thread.
									mCloudListener.onProgress(mId, completedSize, totalSize);
								}
							}));
					// The known length lets the content be sent with a fixed size.
					content.setLength(source.length());
					DriveRequest<File> request;
					// create sets the parent folder; update keeps the file's parents and sets only
					// the name.
					if (existing == null)
						request = mDrive.files().create(new File().setName(destFileName).setParents(Collections.singletonList(parentId)), content);
					else
						request = mDrive.files().update(existing.getId(), new File().setName(destFileName), content);
					// One multipart request rather than a resumable session.
					request.getMediaHttpUploader().setDirectUploadEnabled(true);
					// The result entry's path is the folder's path plus the file name.
					mResult = convertToCloudEntry(request.setFields(FILE_FIELDS).execute(), destFolder.mPath);
				} finally {
					// Closed whether or not the request succeeds.
					sourceStream.close();
				}
				return 0;
			}
		});
	}

	@Override
	protected boolean deleteFile(Context context, final CloudEntry file, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				// Deletes by id, so the entry must carry mId; its path is not used.
				mDrive.files().delete(file.mId).execute();
				return 0;
			}
		});
	}

	@Override
	protected boolean getFolder(Context context, CloudEntry parentFolder, String sourceFolderName, int id, CloudListener cloudListener) {
		return findEntry(context, parentFolder, sourceFolderName, true, id, cloudListener);
	}

	@Override
	protected boolean getFolder(Context context, String parentFolderId, String sourceFolderName, int id, CloudListener cloudListener) {
		return findEntry(context, folderAt(parentFolderId), sourceFolderName, true, id, cloudListener);
	}

	/**
	 * 0 with the new folder, or -6 with the folder that already exists.
	 */
	@Override
	protected boolean createFolder(Context context, final CloudEntry parentFolder, final String destFolderName, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				String parentId = getFolderId(mDrive, parentFolder);
				if (parentId == null) {
					mReturnMessage = "Folder not found.";
					return -1;
				}
				// Matches ignoring case, so "backup" finds "Backup" and no second folder is made.
				File folder = findChild(mDrive, parentId, destFolderName, true);
				boolean exists = folder != null;
				if (!exists)
					folder = createFolder(mDrive, parentId, destFolderName);
				mResult = convertToCloudEntry(folder, parentFolder.mPath);
				return exists ? -6 : 0;
			}
		});
	}

	/**
	 * Creates every missing folder of the path; 0 with the new folder, or -6 with the folder that already exists.
	 */
	@Override
	protected boolean createFolder(Context context, final String parentFolderId, final String destFolderName, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				// Walk starts at the root; parentFolderId is a path here.
				String folderId = "root";
				String path = "";
				boolean created = false;
				File folder = null;
				// e.g. parent "WorldCard" and name "Backup/Cards" give WorldCard, Backup, Cards;
				// empty segments from extra slashes are skipped.
				for (String seg : (CloudUtils.trimPath(parentFolderId) + "/" + destFolderName).split("/")) {
					if (seg.length() == 0)
						continue;
					// Once a folder has been created it has no children yet, so later segments
					// skip the lookup and are created directly.
					folder = created ? null : findChild(mDrive, folderId, seg, true);
					if (folder == null) {
						folder = createFolder(mDrive, folderId, seg);
						created = true;
					}
					// mResult ends as the entry of the last segment.
					mResult = convertToCloudEntry(folder, path);
					folderId = folder.getId();
					// path becomes the parent path of the next segment.
					path = path + "/" + seg;
				}
				// -6 only when every segment already existed; with no segments at all nothing is
				// made and -6 comes with a null result.
				return created ? 0 : -6;
			}
		});
	}

	/**
	 * The folder (or file) of that name in the folder; 0 with a null entry when none matches.
	 */
	private boolean findEntry(Context context, final CloudEntry parentFolder, final String name, final boolean folder, int id, CloudListener cloudListener) {
		return start(context, new DriveTask(id, cloudListener) {
			@Override
			protected int run() throws IOException {
				String parentId = getFolderId(mDrive, parentFolder);
				// A missing parent folder also ends in 0 with a null result, not an error.
				File file = parentId != null ? findChild(mDrive, parentId, name, folder) : null;
				mResult = file != null ? convertToCloudEntry(file, parentFolder.mPath) : null;
				return 0;
			}
		});
	}

	/**
	 * Runs the task when an account is stored; false otherwise.
	 */
	private boolean start(Context context, DriveTask task) {
		// No account stored: false, and the listener is not called.
		if (!isLoggedIn(context))
			return false;
		// A new client for each call.
		task.mDrive = getApi(context);
		// THREAD_POOL_EXECUTOR lets several calls run at once instead of queuing on the serial
		// executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

//////////////////////////////////////////////////////
// Helper methods for the Drive API.
//////////////////////////////////////////////////////

	/**
	 * The folder entry of a path, so that a path is resolved as an entry without id is.
	 */
	private static CloudEntry folderAt(String path) {
		// Without an id, getFolderId resolves the entry by walking its path.
		CloudEntry folder = new CloudEntry();
		folder.mPath = path;
		return folder;
	}

	private static CloudInfo getDriveInfo(Drive drive) throws IOException {
		// Only user names and quota are fetched.
		About about = drive.about().get().setFields("user(displayName,emailAddress),storageQuota(limit,usage)").execute();
		CloudInfo cloudInfo = new CloudInfo();
		cloudInfo.mServiceProvider = CloudStorageManager.ServiceProvider.GOOGLE_DRIVE;
		// The display name falls back to the email address when it is blank.
		if (about.getUser() != null)
			cloudInfo.mDisplayName = CloudUtils.filterNull(CloudUtils.checkValidString(about.getUser().getDisplayName())
					? about.getUser().getDisplayName() : about.getUser().getEmailAddress());
		else
			cloudInfo.mDisplayName = "";
		// e.g. limit 15 GB and usage 14 GB give mMaxFileSize 1 GB; usage above the limit gives 0.
		if (about.getStorageQuota() != null) {
			cloudInfo.mTotalSpace = CloudUtils.filterNull(about.getStorageQuota().getLimit());
			cloudInfo.mUsedSpace = CloudUtils.filterNull(about.getStorageQuota().getUsage());
		}
		// Free space capped at MAX_FILE_SIZE; an account without a limit has no limit field.
		if (about.getStorageQuota() != null && about.getStorageQuota().getLimit() == null)
			cloudInfo.mMaxFileSize = MAX_FILE_SIZE;
		else
			cloudInfo.mMaxFileSize = Math.max(0, Math.min(MAX_FILE_SIZE, cloudInfo.mTotalSpace - cloudInfo.mUsedSpace));
		return cloudInfo;
	}

	/**
	 * The Drive id of a folder entry: its mId, or else the folder at its path.
	 */
	private static String getFolderId(Drive drive, CloudEntry folder) throws IOException {
		return CloudUtils.checkValidString(folder.mId) ? folder.mId : getFolderId(drive, folder.mPath);
	}

	/**
	 * The Drive id of the folder at a path ("" is the root), or null when a folder on the way is missing.
	 */
	private static String getFolderId(Drive drive, String path) throws IOException {
		String folderId = "root";
		// A null path is the root as well.
		if (path == null)
			return folderId;
		// e.g. "/WorldCard//Backup" splits into "", "WorldCard", "", "Backup", and the empty parts
		// are skipped.
		for (String seg : path.split("/")) {
			if (seg.length() == 0)
				continue;
			File folder = findChild(drive, folderId, seg, true);
			// The first missing segment ends the walk with null.
			if (folder == null)
				return null;
			folderId = folder.getId();
		}
		return folderId;
	}

	/**
	 * The folders (or the files) in a folder, all pages.
	 */
	private static List<File> listChildren(Drive drive, String parentId, boolean folders) throws IOException {
		List<File> files = new ArrayList<File>();
		String pageToken = null;
		do {
			// The parent id is escaped for the query: backslashes first, then single quotes, so
			// the added backslashes are not escaped again.
			FileList fileList = drive.files().list()
					.setQ("'" + parentId.replace("\\", "\\\\").replace("'", "\\'") + "' in parents and trashed = false and mimeType "
							+ (folders ? "=" : "!=") + " '" + FOLDER_MIME_TYPE + "'")
					.setFields("nextPageToken,files(" + FILE_FIELDS + ")")
					.setPageToken(pageToken)
					.execute();
			if (fileList.getFiles() != null)
				files.addAll(fileList.getFiles());
			// A null token on the last page ends the loop.
			pageToken = fileList.getNextPageToken();
		} while (pageToken != null);
		return files;
	}

	/**
	 * The first folder (or file) in a folder whose name matches, ignoring case, or null.
	 */
	private static File findChild(Drive drive, String parentId, String name, boolean folder) throws IOException {
		// Reads every page before matching, so a large folder costs several requests per lookup;
		// when names repeat, the first in list order wins.
		for (File file : listChildren(drive, parentId, folder)) {
			if (file.getName() != null && file.getName().equalsIgnoreCase(name))
				return file;
		}
		return null;
	}

	private static File createFolder(Drive drive, String parentId, String name) throws IOException {
		return drive.files().create(new File().setName(name).setMimeType(FOLDER_MIME_TYPE).setParents(Collections.singletonList(parentId)))
				.setFields(FILE_FIELDS).execute();
	}

	private static int download(final DriveTask task, String targetFilePath, String fileId, long fileSize) throws IOException {
		java.io.File targetFile = new java.io.File(targetFilePath);
		// The target file is created when missing; -1 only when that creation fails.
		if (!targetFile.exists() && !targetFile.createNewFile()) {
			task.mReturnMessage = "Target file does not exist.";
			return -1;
		}
		// Not enough space for the file.
		if (fileSize >= CloudUtils.getAvailableStorageSize(targetFile))
			return -4;
		// FileOutputStream replaces any existing content of the target.
		FileOutputStream targetStream = new FileOutputStream(targetFile);
		try {
			// Progress goes straight to the listener from the background thread, not through
			// publishProgress.
			task.mDrive.files().get(fileId).executeMediaAndDownloadTo(new ProgressOutputStream(fileSize, targetStream, new ProgressOutputStream.Listener() {
				@Override
				public void progress(long completedSize, long totalSize) {
					task.mCloudListener.onProgress(task.mId, completedSize, totalSize);
				}
			}));
		} finally {
			targetStream.close();
		}
		return 0;
	}

	/**
	 * @param parentPath the path of the folder the file is in, or null when unknown
	 */
	private static CloudEntry convertToCloudEntry(File file, String parentPath) {
		CloudEntry entry = new CloudEntry();
		entry.mServiceProvider = CloudStorageManager.ServiceProvider.GOOGLE_DRIVE;
		entry.mId = file.getId();
		entry.mName = file.getName();
		// Folders get TYPE_FOLDER; files keep their Drive mime type.
		entry.mType = FOLDER_MIME_TYPE.equals(file.getMimeType()) ? CloudEntry.TYPE_FOLDER : file.getMimeType();
		entry.mPath = parentPath != null ? CloudUtils.trimPath(parentPath + "/" + file.getName()) : null;
		entry.mFileSize = CloudUtils.filterNull(file.getSize());
		// A date that fails to convert is logged and left unset; the other fields are still
		// filled.
		try {
			if (file.getCreatedTime() != null)
				entry.mCreatedTime = CloudUtils.changeDateFormat(new Date(file.getCreatedTime().getValue()), CloudEntry.DATE_PATTERN, TimeZone.getTimeZone("UTC"));
			if (file.getModifiedTime() != null)
				entry.mModifiedTime = CloudUtils.changeDateFormat(new Date(file.getModifiedTime().getValue()), CloudEntry.DATE_PATTERN, TimeZone.getTimeZone("UTC"));
		} catch (Exception e) {
			log("Exception: " + e.getMessage());
		}
		entry.mDownloadUrl = file.getWebContentLink();
		entry.mAlternateLink = file.getWebViewLink();
		entry.mThumbnailLink = file.getThumbnailLink();
		entry.mHashCode = file.getMd5Checksum();
		entry.mDescription = file.getDescription();
		return entry;
	}

//////////////////////////////////////////////////////
// Inner async tasks.
//////////////////////////////////////////////////////

	/**
	 * Runs one call in the background and hands its code, message and result to the listener.
	 */
	private abstract static class DriveTask extends AsyncTask<Void, Long, Integer> {
		/**
		 * Set by start() before the task runs.
		 */
		protected Drive mDrive;
		protected final int mId;
		protected final CloudListener mCloudListener;
		protected String mReturnMessage = "";
		protected Object mResult = null;

		protected DriveTask(int id, CloudListener cloudListener) {
			mId = id;
			mCloudListener = cloudListener;
		}

		protected abstract int run() throws IOException;

		@Override
		protected Integer doInBackground(Void... voids) {
			try {
				// Any exception, runtime ones included, becomes -1 with its class name and
				// message.
				return run();
			} catch (Exception e) {
				e.printStackTrace();
				mReturnMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer returnCode) {
			log(mReturnMessage);
			// Runs on the UI thread once run() has finished.
			mCloudListener.onReturn(mId, returnCode, mReturnMessage, returnCode == 0 || returnCode == -6 ? mResult : null);
		}
	}

	/**
	 * Gets the access token of the account stored by storeName() and ends CloudStorageActivity with
	 * its result. When the account must first grant access, its consent screen is opened with request
	 * code 9001, whose answer carries the account name again.
	 */
	protected static class LoginTask extends AsyncTask<Void, Void, Integer> {
		private Activity mActivity;
		private Context mContext;
		private int mId;
		private Intent mRecoveryIntent = null;
		private String mReturnMessage = "";

		protected LoginTask(Activity ui, Context contextForAuth, int id) {
			mActivity = ui;
			// Falls back to the activity when no auth context is given.
			mContext = contextForAuth != null ? contextForAuth : ui;
			mId = id;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			try {
				// getToken() blocks, so it runs here in the background; a token that cannot be
				// stored gives -1.
				return storeToken(mContext, getCredential(mContext).getToken()) ? 0 : -1;
			} catch (GooglePlayServicesAvailabilityException e) {
				mReturnMessage = "GooglePlayServicesAvailabilityException: " + e.getMessage();
			} catch (UserRecoverableAuthException e) {
				// 1 marks the consent case; a missing intent makes it an error instead.
				mRecoveryIntent = e.getIntent();
				if (mRecoveryIntent != null)
					return 1;
				mReturnMessage = "UserRecoverableAuthException: " + e.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				mReturnMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer returnCode) {
			log("LoginTask: " + returnCode + " " + mReturnMessage);
			// Code 1 keeps the activity open for the consent screen; 0 or -1 finishes it only when
			// it is a CloudStorageActivity.
			if (returnCode == 1)
				mActivity.startActivityForResult(mRecoveryIntent, REQUEST_CODE_LOGIN);
			else if (mActivity instanceof CloudStorageActivity)
				((CloudStorageActivity) mActivity).finishAndReturn(mId, returnCode, mReturnMessage, null);
		}
	}
}
