/*
 * Data holder for one file or folder from a cloud storage service, with public fields filled in by
 * the caller.
 */
package com.zenvetia.cloudstorage;

public class CloudEntry implements Comparable<CloudEntry> {
	/**
	 * Pattern CloudComparators uses to parse mModifiedTime: date and time with milliseconds,
	 * followed by a literal Z.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static final String  TYPE_FOLDER    = "folder";

    // Service provider
    public int mServiceProvider;
    public String mId; 
    public String mName; 
    /**
     * Starts at 0 rather than null.
     */
    public Long mFileSize = 0L; 
    public String mCreatedTime;
    public String mModifiedTime;
    public String mType;
    public String mPath;
    public String mDownloadUrl;
    public String mAlternateLink;
    public String mThumbnailLink;
    public String mHashCode; 
    public String mDescription;
    
    @Override
    public int compareTo(CloudEntry another) {
    	// Under natural ordering all entries compare equal; actual ordering comes from the
    	// CloudComparators instances.
    	return 0;
    }
}
