package com.zenvetia.cloudstorage;

/**
 * The account and quota of a cloud service, as getDriveInfo() returns it.
 */
public class CloudInfo {
	public int mServiceProvider;
	public String mDisplayName;
	public long mTotalSpace;
	public long mUsedSpace;
	public long mMaxFileSize;
}
