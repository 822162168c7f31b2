package com.google.api.services.picasa;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GenericUrl {

	public static final String ROOT_URL = "https://picasaweb.google.com/data/";
	/**
	 * System property with the root url of a replacement server (e.g. "http://127.0.0.1:8080/data/"); unset means
	 * ROOT_URL.
	 */
	public static final String PROPERTY_ROOT_URL = "zenvetia.picasa.url";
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

	public static String getRootUrl() {
		return System.getProperty(PROPERTY_ROOT_URL, ROOT_URL);
	}

	/**
	 * "feed/api/user/default" becomes the root url followed directly by that path; no slash is
	 * inserted.
	 */
	public static PicasaUrl relativeToRoot(String aRelativePath) {
		return new PicasaUrl(getRootUrl() + aRelativePath);
	}

}
