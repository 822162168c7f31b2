package com.google.api.services.picasa.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Picasa album. links maps each link rel ("self", "edit", the feed rel) to its href.
 */
public class AlbumEntry {
	public static final String FEED_REL = "http://schemas.google.com/g/2005#feed";

	public String title;
	public String updated;
	public String etag;
	public String summary;
	public int numPhotos;
	public Map<String, String> links = new LinkedHashMap<String, String>();

	/**
	 * The URL of the album's photo feed, or null.
	 */
	public String getFeedLink() {
		return links.get(FEED_REL);
	}
}
