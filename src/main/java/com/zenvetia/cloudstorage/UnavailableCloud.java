package com.zenvetia.cloudstorage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A provider that is never logged in: login ends CloudStorageActivity with -1, and every other call
 * fails through the listener with the provider's message. Dropbox (API v1) and GoogleDriveSignIn.
 */
abstract class UnavailableCloud extends CloudBase {
	private final String mMessage;

	UnavailableCloud(String message) {
		mMessage = message;
	}

	/**
	 * Reports the failure to the listener after the caller has stored the returned flag.
	 */
	private boolean fail(final int id, final CloudListener cloudListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cloudListener.onReturn(id, -1, mMessage, null);
			}
		});
		return true;
	}

	@Override
	protected boolean isLoggedIn(Context context) {
		return false;
	}

	@Override
	protected boolean setAccessTokenManually(Context context, String... keys) {
		return false;
	}

	@Override
	protected String[] getAccessToken(Context context) {
		return new String[]{};
	}

	@Override
	protected boolean login(Context context, Context contextForAuth, int id, CloudListener cloudListener) {
		if (context instanceof CloudStorageActivity)
			((CloudStorageActivity) context).finishAndReturn(id, -1, mMessage, null);
		return false;
	}

	@Override
	protected boolean logout(Context contextForAuth, int id, CloudListener cloudListener) {
		cloudListener.onReturn(id, 0, "", null);
		return true;
	}

	@Override
	protected boolean getDriveInfo(Context context, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean listFiles(Context context, CloudEntry parentFolder, String filenameExtension, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean getFile(Context context, CloudEntry parentFolder, String sourceFileName, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean getFile(Context context, String parentFolderId, String sourceFileName, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean getFile(Context context, String sourceFileId, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean downloadFile(Context context, String destFolder, CloudEntry sourceFile, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean downloadFile(Context context, String destFolder, String sourceFileId, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean uploadFile(Context context, CloudEntry destFolder, String destFileName, String sourceFile, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean deleteFile(Context context, CloudEntry file, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean getFolder(Context context, CloudEntry parentFolder, String sourceFolderName, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean getFolder(Context context, String parentFolderId, String sourceFolderName, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean createFolder(Context context, CloudEntry parentFolder, String destFolderName, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}

	@Override
	protected boolean createFolder(Context context, String parentFolderId, String destFolderName, int id, CloudListener cloudListener) {
		return fail(id, cloudListener);
	}
}
