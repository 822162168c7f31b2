package com.google.api.services.picasa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's feed: the albums.
 */
public class UserFeed {
	public List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
}
