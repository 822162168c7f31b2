/*
 * Plain data holder for one card's Picasa album and photo IDs and links, with mSide starting at 1.
 */
package com.google.api.services.model;

public final class PicasaInfo
{
	public String mCardID;
	public String mAlbumID;
	public String mPhotoID;
	public int mSide;

	public String mSelfLink;
	public String mExt1;

	public PicasaInfo()
	{
		mSelfLink = null;
		mSide = 1;
	}
}
