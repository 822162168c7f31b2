/*
 * Abstract base of a cloud storage provider. Each operation takes a caller's id and a
 * CloudListener, and its outcome reaches that listener through onReturn and onProgress, in
 * GoogleDrive from a background task. Subclasses must supply login state, token handling, drive
 * info, listing, and file and folder operations; key storage and shared links have defaults that
 * report failure.
 */
package com.zenvetia.cloudstorage;

import android.content.Context;

/**
 * A cloud service provider, reached through CloudStorageManager.getServiceInstance().
 */
public abstract class CloudBase {
	/**
	 * Kept by CloudStorageManager.login() for CloudStorageActivity, which runs the login.
	 */
	protected Context mContextForAuthForLogin;
	/**
	 * Id and listener of the login call, kept beside mContextForAuthForLogin for the same login
	 * run.
	 */
	protected int mIdForLogin;
	protected CloudListener mCloudListenerForLogin;

	protected abstract boolean isLoggedIn(Context context);

	/**
	 * A provider without an app key (GoogleDrive, UnavailableCloud) keeps this; DropboxV2 stores one.
	 */
	protected boolean setKey(Context context, String... keys) {
		// false tells the caller that no key was stored.
		return false;
	}

	protected String[] getKey(Context context) {
		// An empty array rather than null for a provider without a key.
		return new String[]{};
	}

	/**
	 * keys hold the provider's own token data; GoogleDrive takes the account name first and its
	 * token second.
	 */
	protected abstract boolean setAccessTokenManually(Context context, String... keys);

	protected abstract String[] getAccessToken(Context context);

	/**
	 * context shows the login screen and contextForAuth holds the stored credentials; in
	 * GoogleDrive true only means the account picker was opened.
	 */
	protected abstract boolean login(Context context, Context contextForAuth, int id, CloudListener cloudListener);

	protected abstract boolean logout(Context contextForAuth, int id, CloudListener cloudListener);

	protected abstract boolean getDriveInfo(Context context, int id, CloudListener cloudListener);

	/**
	 * filenameExtension filters the listing by the text after the last dot; GoogleDrive treats an
	 * empty one as no filter.
	 */
	protected abstract boolean listFiles(Context context, CloudEntry parentFolder, String filenameExtension, int id, CloudListener cloudListener);

	/**
	 * Three ways to find a file: by parent entry and name, by parent folder (a path in
	 * GoogleDrive) and name, or by the file's own id.
	 */
	protected abstract boolean getFile(Context context, CloudEntry parentFolder, String sourceFileName, int id, CloudListener cloudListener);

	protected abstract boolean getFile(Context context, String parentFolderId, String sourceFileName, int id, CloudListener cloudListener);

	protected abstract boolean getFile(Context context, String sourceFileId, int id, CloudListener cloudListener);

	/**
	 * In GoogleDrive destFolder is the local target file that the content is written to.
	 */
	protected abstract boolean downloadFile(Context context, String destFolder, CloudEntry sourceFile, int id, CloudListener cloudListener);

	protected abstract boolean downloadFile(Context context, String destFolder, String sourceFileId, int id, CloudListener cloudListener);

	protected abstract boolean uploadFile(Context context, CloudEntry destFolder, String destFileName, String sourceFile, int id, CloudListener cloudListener);

	protected abstract boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener);

	protected abstract boolean getFolder(Context context, CloudEntry parentFolder, String sourceFolderName, int id, CloudListener cloudListener);

	protected abstract boolean getFolder(Context context, String parentFolderId, String sourceFolderName, int id, CloudListener cloudListener);

	protected abstract boolean createFolder(Context context, CloudEntry parentFolder, String destFolderName, int id, CloudListener cloudListener);

	protected abstract boolean createFolder(Context context, String parentFolderId, String destFolderName, int id, CloudListener cloudListener);

	/**
	 * Shared links are not offered.
	 */
	protected boolean createSharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
		// Returns false without running the call or calling the listener.
		return false;
	}

	protected boolean destroySharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
		return false;
	}
}
