package com.zenvetia.cloudstorage.dropbox;

import com.dropbox.core.DbxHost;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.net.URI;

/**
 * Sends the Dropbox client's requests to a server set by its base url (scheme, host and port, e.g.
 * "http://127.0.0.1:8080"), so that a local replacement can serve them. DbxHost carries host names
 * only and the SDK always puts "https://" before them, so the client is given getHost(serverUrl) and
 * this requestor swaps "https://&lt;host&gt;" for the base url.
 */
public class ServerUrlRequestor extends HttpRequestor {
	private final String mServerUrl;
	private final String mHostPrefix;

	public ServerUrlRequestor(String serverUrl) {
		mServerUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		mHostPrefix = "https://" + URI.create(serverUrl).getHost();
	}

	public static DbxHost getHost(String serverUrl) {
		String host = URI.create(serverUrl).getHost();
		return new DbxHost(host, host, host, host);
	}

	private String toServerUrl(String url) {
		return url.startsWith(mHostPrefix) ? mServerUrl + url.substring(mHostPrefix.length()) : url;
	}

	@Override
	public Response doGet(String url, Iterable<Header> headers) throws IOException {
		return StandardHttpRequestor.INSTANCE.doGet(toServerUrl(url), headers);
	}

	@Override
	public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
		return StandardHttpRequestor.INSTANCE.startPost(toServerUrl(url), headers);
	}

	@Override
	public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
		return StandardHttpRequestor.INSTANCE.startPut(toServerUrl(url), headers);
	}
}
