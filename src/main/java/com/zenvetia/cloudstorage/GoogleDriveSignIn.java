package com.zenvetia.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Google Drive through Google Sign-In (provider 7). The current screens use GoogleDrive (provider 3),
 * so this provider is never logged in: login ends CloudStorageActivity with -1, and every other call
 * fails through the listener.
 */
public class GoogleDriveSignIn extends CloudBase {
	private static final String MESSAGE = "Google Drive Sign-In is not available.";

	private static GoogleDriveSignIn mInstance = null;

	private GoogleDriveSignIn() {
	}

	public static synchronized GoogleDriveSignIn getInstance() {
		if (mInstance == null)
			mInstance = new GoogleDriveSignIn();
		return mInstance;
	}

	protected static boolean storeName(Context context, String accountName) {
		return false;
	}

	protected static boolean storeToken(Context context, String token) {
		return false;
	}

	protected static void disConnectApi() {
	}

	/**
	 * Ends the login with -1.
	 */
	protected static class LoginTask extends AsyncTask<Void, Void, Integer> {
		private Activity mActivity;
		private int mId;

		protected LoginTask(Activity ui, Context contextForAuth, int id) {
			mActivity = ui;
			mId = id;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			return -1;
		}

		@Override
		protected void onPostExecute(Integer returnCode) {
			if (mActivity instanceof CloudStorageActivity)
				((CloudStorageActivity) mActivity).finishAndReturn(mId, returnCode, MESSAGE, null);
		}
	}

	/**
	 * Reports the failure to the listener after the caller has stored the returned flag.
	 */
	private boolean fail(final int id, final CloudListener cloudListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cloudListener.onReturn(id, -1, MESSAGE, null);
			}
		});
		return true;
	}

	@Override
	protected boolean isLoggedIn(Context context) {
		return false;
	}

	@Override
	protected boolean setKey(Context context, String... keys) {
		return false;
	}

	@Override
	protected String[] getKey(Context context) {
		return new String[]{};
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
			((CloudStorageActivity) context).finishAndReturn(id, -1, MESSAGE, null);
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

	@Override
	protected boolean createSharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
		return false;
	}

	@Override
	protected boolean destroySharedLink(Context context, CloudEntry file, int id, CloudListener cloudListener) {
		return false;
	}
}
