package com.zenvetia.cloudstorage;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

/**
 * Dropbox API v1 (provider 1). Its service is shut down and the current screens use DropboxV2, so this
 * provider is never logged in.
 */
public class Dropbox extends UnavailableCloud {
	private static Dropbox mInstance = null;
	protected DropboxAPI<AndroidAuthSession> mApi = null;

	private Dropbox() {
		super("Dropbox API v1 is not available.");
	}

	public static synchronized Dropbox getInstance() {
		if (mInstance == null)
			mInstance = new Dropbox();
		return mInstance;
	}

	protected synchronized DropboxAPI<AndroidAuthSession> getApi(Context context) {
		if (mApi == null)
			mApi = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession());
		return mApi;
	}

	protected boolean storeAuth(AndroidAuthSession session, Context context) {
		return false;
	}
}
