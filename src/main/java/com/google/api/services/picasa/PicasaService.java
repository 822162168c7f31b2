/*
 * Wraps PicasaClient calls for the Picasa Web Albums data feeds: listing, creating, reading,
 * patching and deleting albums, and uploading, reading and deleting photos. It keeps no state.
 * Each method takes the client to use, builds feed URLs from PicasaUrl's root (which a system
 * property can replace) where needed, and lets IO and authorization exceptions reach the caller.
 */
package com.google.api.services.picasa;

import android.util.Log;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.PhotoFeed;
import com.google.api.services.picasa.model.UserFeed;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PicasaService {

	private static final String TAG = "CardSync";

	/**
	 * Returns null when the feed or its album list is missing, so callers must handle null as well
	 * as an empty list; OAuthTask only checks whether the call throws.
	 */
	public List<AlbumEntry> queryAlbums(PicasaClient aPicasaClient) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
		PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default");
		UserFeed getUserFeed = aPicasaClient.executeGetUserFeed(url);

		return getUserFeed != null && getUserFeed.albums != null ? getUserFeed.albums : null;
	}

	/**
	 * Only logs; the album feed is fetched, and each photo logged, only when numPhotos is nonzero.
	 */
	public void showAlbum(PicasaClient aPicasaClient, AlbumEntry aAlbumEntry) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
		Log.i(TAG, "-----------------------------------------------");
		Log.i(TAG, "Album title: " + aAlbumEntry.title);
		Log.i(TAG, "Updated: " + aAlbumEntry.updated);
		Log.i(TAG, "Album ETag: " + aAlbumEntry.etag);

		if (aAlbumEntry.summary != null)
			Log.i(TAG, "Description: " + aAlbumEntry.summary);
		if (aAlbumEntry.numPhotos != 0) {
			Log.i(TAG, "Total number of photos: " + aAlbumEntry.numPhotos);
			PicasaUrl url = new PicasaUrl(aAlbumEntry.getFeedLink());
			AlbumFeed feed = aPicasaClient.executeGetAlbumFeed(url);
			Log.i(TAG, "Album Feed: " + feed.totalResults);
			for (PhotoEntry ptrPhoto : feed.photos) {
				Log.i(TAG, "Photo title: " + ptrPhoto.title);
				Log.i(TAG, "Photo etag: " + ptrPhoto.etag);
				if (ptrPhoto.summary != null)
					Log.i(TAG, "Photo description: " + ptrPhoto.summary);
				Log.i(TAG, "Image MIME type: " + ptrPhoto.mediaGroup.content.type);
				Log.i(TAG, "Image URL: " + ptrPhoto.mediaGroup.content.url);
				Log.i(TAG, "Image SelfLink: " + ptrPhoto.getSelfLink());
				Log.i(TAG, "Image EditLink: " + ptrPhoto.getEditLink());
				Log.i(TAG, "Image FeedLink: " + ptrPhoto.getFeedLink());
				Log.i(TAG, "Image FeedLink: " + ptrPhoto.mediaGroup);
			}
		}
	}

	/**
	 * Posts aAlbumEntry to the same default-user feed that queryAlbums reads and returns the entry
	 * the server created.
	 */
	public AlbumEntry createAlbum(PicasaClient aPicasaClient, AlbumEntry aAlbumEntry) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
		PicasaUrl url = PicasaUrl.relativeToRoot("feed/api/user/default");
		return aPicasaClient.executeInsert(url, aAlbumEntry);
	}

	/**
	 * aSelfLink is used as the full URL, so the root URL property does not apply here.
	 */
	public AlbumEntry getAlbum(PicasaClient aPicasaClient, String aSelfLink) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
	    
		return aPicasaClient.executeGetAlbum(aSelfLink);
	}

	public AlbumEntry updateTitle(PicasaClient aPicasaClient, AlbumEntry aOriginal, AlbumEntry aPatched) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {

		return aPicasaClient.executePatchRelativeToOriginal(aOriginal, aPatched);
	}

	public void deleteAlbum(PicasaClient aPicasaClient, AlbumEntry aAlbum) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException {
		aPicasaClient.executeDelete(aAlbum);
	}

	/**
	 * Uploads the file into aAlbum's feed as image/jpeg whatever its extension, with aFileName
	 * passed alongside the content. Returns null without any request when the file does not exist.
	 */
	public PhotoEntry uploadPhoto(PicasaClient aPicasaClient, AlbumEntry aAlbum,String aFileName,String aFilePath) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException 
	{
		File getFile;
		PhotoEntry getPhotoEntry = null;
		BufferedInputStream getInputStream;
		InputStreamContent getInputStreamContent;

		getFile = new File(aFilePath);
		if (getFile!=null && getFile.exists() )
		{
			getInputStream = new BufferedInputStream(new FileInputStream(getFile));
			// The finally block closes the file stream even when the insert throws.
			try {
				getInputStreamContent = new InputStreamContent("image/jpeg",getInputStream);
				getPhotoEntry = aPicasaClient.executeInsertPhotoEntry(new PicasaUrl(aAlbum.getFeedLink()),getInputStreamContent,aFileName);
				getInputStreamContent.setCloseInputStream(true);
			} finally {
				getInputStream.close();
			}
			Log.i(TAG, "uploadPhoto getFeedLink=" + getPhotoEntry.getFeedLink());
			Log.i(TAG, "uploadPhoto getSelfLink=" + getPhotoEntry.getSelfLink());
			Log.i(TAG, "uploadPhoto getEditLink=" + getPhotoEntry.getEditLink());
			Log.i(TAG, "uploadPhoto links=" + getPhotoEntry.links.toString());
		}
		
		return getPhotoEntry;
	}

	/**
	 * With aGoogleID "A1" and aImageName "P9", this reads the root url +
	 * "feed/api/user/default/albumid/A1/photoid/P9/?imgmax=d" as a photo feed.
	 */
	public PhotoFeed downloadPhoto( PicasaClient aPicasaClient, String aGoogleID, String aImageName) throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException 
	{
		String getAlbumFeedUrl = PicasaUrl.getRootUrl()+"feed/api/user/default/";
		String getAlbumFeedID = "albumid/"+aGoogleID;
		String getPhotoID = "/photoid/" + aImageName;
		String getImageMax = "/?imgmax=d";
		String getLink = getAlbumFeedUrl+getAlbumFeedID+getPhotoID+getImageMax;
		
		// The response is parsed as a PhotoFeed; downloadPhotoEntry requests the same URL but
		// parses a single PhotoEntry.
		return aPicasaClient.executeGetPhotoFeed(getLink);
	}
	
	/**
	 * Builds the same URL as downloadPhoto, with aGoogleID as the album ID and aImageName as the
	 * photo ID, and reads it as one PhotoEntry instead of a feed.
	 */
	public PhotoEntry downloadPhotoEntry( 
	        PicasaClient aPicasaClient, String aGoogleID, String aImageName) 
	                throws UserRecoverableAuthIOException, IOException, UserRecoverableAuthException 
	{
	    String getImageMax = "/?imgmax=d";
	    String getAlbumFeedUrl = PicasaUrl.getRootUrl()+"feed/api/user/default/";
	    String getAlbumFeedID = "albumid/"+aGoogleID;
	    String getPhotoID = "/photoid/" + aImageName;
	    String getLink = getAlbumFeedUrl+getAlbumFeedID+getPhotoID+getImageMax;
	    return aPicasaClient.executeGetPhoto(getLink);
	}

	/**
	 * Uses the same executeDelete as deleteAlbum, but does not declare
	 * UserRecoverableAuthException.
	 */
	public void deletePhoto(PicasaClient aPicasaClient, PhotoEntry aPhotoToDelete) throws UserRecoverableAuthIOException, IOException {
		aPicasaClient.executeDelete(aPhotoToDelete);
	}

	/**
	 * aSelfLink is an absolute link, so no root URL is prepended; EOFException is listed on its
	 * own although it is an IOException.
	 */
	public PhotoEntry getPhoto(PicasaClient aPicasaClient, String aSelfLink) throws UserRecoverableAuthIOException, IOException, EOFException {

		return aPicasaClient.executeGetPhoto(aSelfLink);
	}

}
