package com.google.api.services.picasa.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Picasa photo. links maps each link rel ("self", "edit", the feed rel) to its href;
 * mediaGroup.content holds the image's MIME type and URL.
 */
public class PhotoEntry {
	public String title;
	public String etag;
	public String summary;
	public Map<String, String> links = new LinkedHashMap<String, String>();
	public MediaGroup mediaGroup = new MediaGroup();

	public static class MediaGroup {
		public MediaContent content = new MediaContent();
	}

	public static class MediaContent {
		public String type;
		public String url;
	}

	public String getSelfLink() {
		return links.get("self");
	}

	public String getEditLink() {
		return links.get("edit");
	}

	public String getFeedLink() {
		return links.get(AlbumEntry.FEED_REL);
	}
}
