package com.google.api.services.picasa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's feed: the number of photos and the photos of this page.
 */
public class AlbumFeed {
	public int totalResults;
	public List<PhotoEntry> photos = new ArrayList<PhotoEntry>();
}
