package com.zenvetia.cloudstorage.dropbox;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Loads the thumbnail of a Dropbox file for Picasso, from a uri "dropbox://dropbox/&lt;file path&gt;".
 */
public class FileThumbnailRequestHandler extends RequestHandler {
	private static final String SCHEME = "dropbox";
	private static final String HOST = "dropbox";

	private final DbxClientV2 mDbxClient;

	public FileThumbnailRequestHandler(DbxClientV2 dbxClient) {
		mDbxClient = dbxClient;
	}

	@Override
	public boolean canHandleRequest(Request data) {
		return data.uri != null && SCHEME.equals(data.uri.getScheme()) && HOST.equals(data.uri.getHost());
	}

	@Override
	public Result load(Request request, int networkPolicy) throws IOException {
		try {
			DbxDownloader<FileMetadata> downloader = mDbxClient.files().getThumbnailBuilder(request.uri.getPath())
					.withFormat(ThumbnailFormat.JPEG)
					.start();
			return new Result(downloader.getInputStream(), Picasso.LoadedFrom.NETWORK);
		} catch (DbxException e) {
			throw new IOException(e);
		}
	}
}
