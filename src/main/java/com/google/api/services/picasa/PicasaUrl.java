package com.google.api.services.picasa;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GenericUrl {

	public static final String ROOT_URL = "https://picasaweb.google.com/data/";
	private static final boolean PRETTY_PRINT = true;
	@Key("max-results")
	public Integer maxResults;
	@Key
	public String kinds;

	/**
	 * Every URL gets prettyPrint=true added as a query parameter.
	 */
	public PicasaUrl(String url) {
		super(url);
		set("prettyPrint", PRETTY_PRINT);
	}

	/**
	 * "feed/api/user/default" becomes ROOT_URL followed directly by that path; no slash is
	 * inserted.
	 */
	public static PicasaUrl relativeToRoot(String aRelativePath) {
		return new PicasaUrl(ROOT_URL + aRelativePath);
	}

}
