package com.zenvetia.cloudstorage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Google Drive through Google Sign-In (provider 7). The current screens use GoogleDrive (provider 3),
 * so this provider is never logged in.
 */
public class GoogleDriveSignIn extends UnavailableCloud {
	private static final String MESSAGE = "Google Drive Sign-In is not available.";

	private static GoogleDriveSignIn mInstance = null;

	private GoogleDriveSignIn() {
		super(MESSAGE);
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
}
