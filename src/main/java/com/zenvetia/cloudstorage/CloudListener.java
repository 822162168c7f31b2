package com.zenvetia.cloudstorage;

/**
 * Receives the results of the cloud storage calls.<br>
 * returnCode: 0 ok, -1 error, -2 cancelled, -3, -4 too big / not enough space, -6 folder already exists.<br>
 * result: a CloudInfo, a CloudEntry or an ArrayList&lt;CloudEntry&gt;, or null.
 */
public interface CloudListener {
	void onReturn(int id, int returnCode, String message, Object result);

	void onProgress(int id, long completed, long total);
}
