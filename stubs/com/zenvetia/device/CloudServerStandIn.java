/*
 * Stand-in for the Google Drive (v3) and Dropbox (v2) servers: a small local replacement on
 * 127.0.0.1 (a free port) that serves the calls GoogleDrive and DropboxV2 make, keeping the files in
 * memory. Point the clients at it with the system properties zenvetia.drive.root_url = getUrl() + "/"
 * and zenvetia.dropbox.url = getUrl(). Any "Bearer" token is accepted; sign-in itself is not served.
 */
package com.zenvetia.device;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CloudServerStandIn extends LoopbackServer {
	private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	private static final Pattern DRIVE_QUERY = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents and trashed = false and mimeType (=|!=) '([^']*)'");
	/**
	 * Lists come back two entries a page, which is far fewer than the real services' default page
	 * sizes, so paging code gets exercised even with a handful of files.
	 */
	private static final int PAGE_SIZE = 2;
	/**
	 * The quota is a fixed 1 GiB for both services, not the account's real limit; usage is the sum
	 * of the stored file sizes.
	 */
	private static final long QUOTA = 1L << 30;

	/** A file or folder; for Drive mParent is the parent's id, for Dropbox the parent's lower-case path. */
	private static class Item {
		String mId, mName, mParent;
		boolean mFolder;
		byte[] mData = new byte[0];
		long mTime = System.currentTimeMillis();
	}

	private final Map<String, Item> mDrive = new LinkedHashMap<String, Item>();
	private final Map<String, Item> mDropbox = new LinkedHashMap<String, Item>();
	private int mNextId = 1;

	public CloudServerStandIn() throws IOException {
	}

	synchronized void serve(HttpExchange aExchange) throws IOException, JSONException {
		String auth = aExchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
			send(aExchange, 401, "text/plain", "unauthorized".getBytes("UTF-8"));
			return;
		}
		InputStream in = aExchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(aExchange.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		byte[] body = readAll(in);
		String path = aExchange.getRequestURI().getPath();
		String method = aExchange.getRequestHeaders().containsKey("X-HTTP-Method-Override")
				? aExchange.getRequestHeaders().getFirst("X-HTTP-Method-Override") : aExchange.getRequestMethod();
		Map<String, String> query = parseQuery(aExchange.getRequestURI().getRawQuery());
		if (path.startsWith("/2/"))
			serveDropbox(aExchange, path.substring(2), body);
		else
			serveDrive(aExchange, method, path, query, body);
	}

	// ---- Google Drive v3 ----

	private void serveDrive(HttpExchange aExchange, String aMethod, String aPath, Map<String, String> aQuery, byte[] aBody) throws IOException, JSONException {
		if (aPath.equals("/drive/v3/about")) {
			long used = 0;
			for (Item item : mDrive.values())
				used += item.mData.length;
			sendJson(aExchange, 200, new JSONObject()
					.put("user", new JSONObject().put("displayName", "Stand-in User").put("emailAddress", "user@example.com"))
					.put("storageQuota", new JSONObject().put("limit", String.valueOf(QUOTA)).put("usage", String.valueOf(used))));
		} else if (aPath.equals("/drive/v3/files") && aMethod.equals("GET")) {
			// Only this one query shape (files or folders in one parent, not trashed) is
			// understood; any other q gets a 400 here, whereas the real Drive service accepts its
			// full query language.
			Matcher m = DRIVE_QUERY.matcher(aQuery.containsKey("q") ? aQuery.get("q") : "");
			if (!m.matches()) {
				sendJson(aExchange, 400, new JSONObject().put("error", "unsupported query"));
				return;
			}
			String parent = m.group(1).replaceAll("\\\\(.)", "$1");
			boolean folders = m.group(2).equals("=") == m.group(3).equals(FOLDER_MIME_TYPE);
			List<Item> found = new ArrayList<Item>();
			for (Item item : mDrive.values()) {
				if (item.mParent.equals(parent) && item.mFolder == folders)
					found.add(item);
			}
			int start = aQuery.containsKey("pageToken") ? Integer.parseInt(aQuery.get("pageToken")) : 0;
			JSONArray files = new JSONArray();
			for (int i = start; i < Math.min(found.size(), start + PAGE_SIZE); i++)
				files.put(driveJson(found.get(i)));
			JSONObject list = new JSONObject().put("files", files);
			if (start + PAGE_SIZE < found.size())
				list.put("nextPageToken", String.valueOf(start + PAGE_SIZE));
			sendJson(aExchange, 200, list);
		} else if (aPath.equals("/drive/v3/files") && aMethod.equals("POST")) {
			JSONObject meta = new JSONObject(new String(aBody, "UTF-8"));
			sendJson(aExchange, 200, driveJson(newDriveItem(meta, null)));
		} else if (aPath.equals("/upload/drive/v3/files")) {
			byte[][] parts = multipart(aExchange, aBody);
			sendJson(aExchange, 200, driveJson(newDriveItem(new JSONObject(new String(parts[0], "UTF-8")), parts[1])));
		} else if (aPath.startsWith("/upload/drive/v3/files/") && aMethod.equals("PATCH")) {
			Item item = mDrive.get(aPath.substring("/upload/drive/v3/files/".length()));
			if (item == null) {
				sendJson(aExchange, 404, new JSONObject().put("error", "not found"));
				return;
			}
			byte[][] parts = multipart(aExchange, aBody);
			item.mName = new JSONObject(new String(parts[0], "UTF-8")).optString("name", item.mName);
			item.mData = parts[1];
			item.mTime = System.currentTimeMillis();
			sendJson(aExchange, 200, driveJson(item));
		} else if (aPath.startsWith("/drive/v3/files/")) {
			Item item = mDrive.get(aPath.substring("/drive/v3/files/".length()));
			if (item == null) {
				sendJson(aExchange, 404, new JSONObject().put("error", "not found"));
			} else if (aMethod.equals("DELETE")) {
				// Only this entry is removed: a deleted folder's children stay in the map under
				// the old parent id, whereas Drive also deletes a folder's descendants.
				mDrive.remove(item.mId);
				send(aExchange, 204, null, null);
			} else if ("media".equals(aQuery.get("alt"))) {
				send(aExchange, 200, "application/octet-stream", item.mData);
			} else {
				sendJson(aExchange, 200, driveJson(item));
			}
		} else {
			sendJson(aExchange, 404, new JSONObject().put("error", "unknown call"));
		}
	}

	private Item newDriveItem(JSONObject aMeta, byte[] aData) throws JSONException {
		Item item = new Item();
		item.mId = "id" + (mNextId++);
		item.mName = aMeta.getString("name");
		JSONArray parents = aMeta.optJSONArray("parents");
		item.mParent = parents != null && parents.length() > 0 ? parents.getString(0) : "root";
		item.mFolder = FOLDER_MIME_TYPE.equals(aMeta.optString("mimeType"));
		if (aData != null)
			item.mData = aData;
		mDrive.put(item.mId, item);
		return item;
	}

	private static JSONObject driveJson(Item aItem) throws JSONException {
		String time = format(aItem.mTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		JSONObject json = new JSONObject().put("id", aItem.mId).put("name", aItem.mName)
				.put("mimeType", aItem.mFolder ? FOLDER_MIME_TYPE : "application/octet-stream")
				.put("createdTime", time).put("modifiedTime", time);
		if (!aItem.mFolder)
			json.put("size", String.valueOf(aItem.mData.length));
		return json;
	}

	/** The two parts (metadata JSON, content) of a multipart/related body. */
	private static byte[][] multipart(HttpExchange aExchange, byte[] aBody) throws IOException {
		String type = aExchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		byte[] mark = boundary.getBytes("UTF-8");
		byte[][] parts = new byte[2][];
		int pos = indexOf(aBody, mark, 0);
		for (int k = 0; k < 2; k++) {
			int headersEnd = indexOf(aBody, "\r\n\r\n".getBytes("UTF-8"), pos) + 4;
			int next = indexOf(aBody, mark, headersEnd);
			parts[k] = Arrays.copyOfRange(aBody, headersEnd, next - 2);
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] aData, byte[] aPattern, int aFrom) {
		outer:
		for (int i = aFrom; i <= aData.length - aPattern.length; i++) {
			for (int j = 0; j < aPattern.length; j++) {
				if (aData[i + j] != aPattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- Dropbox v2 ----

	private void serveDropbox(HttpExchange aExchange, String aCall, byte[] aBody) throws IOException, JSONException {
		String argText = aExchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
		JSONObject arg = argText != null ? new JSONObject(argText)
				: aBody.length > 0 && aBody[0] == '{' ? new JSONObject(new String(aBody, "UTF-8")) : new JSONObject();
		String path = arg.optString("path", "");
		String key = path.toLowerCase(Locale.US);
		Item item = mDropbox.get(key);
		if (aCall.equals("/users/get_current_account")) {
			sendJson(aExchange, 200, new JSONObject().put("account_id", "dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")
					.put("name", new JSONObject().put("given_name", "Stand-in").put("surname", "User")
							.put("familiar_name", "Stand-in").put("display_name", "Stand-in User").put("abbreviated_name", "SU"))
					.put("email", "user@example.com").put("email_verified", true).put("disabled", false).put("locale", "en")
					.put("referral_link", "https://example.com/r").put("is_paired", false)
					.put("account_type", new JSONObject().put(".tag", "basic")));
		} else if (aCall.equals("/users/get_space_usage")) {
			long used = 0;
			for (Item each : mDropbox.values())
				used += each.mData.length;
			sendJson(aExchange, 200, new JSONObject().put("used", used)
					.put("allocation", new JSONObject().put(".tag", "individual").put("allocated", QUOTA)));
		} else if (aCall.equals("/files/list_folder") || aCall.equals("/files/list_folder/continue")) {
			// Pages of PAGE_SIZE; the cursor is "<next index>:<folder>".
			String cursor = arg.optString("cursor", "0:" + key);
			String folder = cursor.substring(cursor.indexOf(':') + 1);
			if (folder.length() > 0 && (mDropbox.get(folder) == null || !mDropbox.get(folder).mFolder)) {
				sendDropboxError(aExchange, "path", "not_found");
				return;
			}
			List<Item> found = new ArrayList<Item>();
			for (Item each : mDropbox.values()) {
				if (each.mParent.equals(folder))
					found.add(each);
			}
			int start = Integer.parseInt(cursor.substring(0, cursor.indexOf(':')));
			JSONArray entries = new JSONArray();
			for (int i = start; i < Math.min(found.size(), start + PAGE_SIZE); i++)
				entries.put(dropboxJson(found.get(i)));
			sendJson(aExchange, 200, new JSONObject().put("entries", entries)
					.put("cursor", (start + PAGE_SIZE) + ":" + folder).put("has_more", start + PAGE_SIZE < found.size()));
		} else if (aCall.equals("/files/create_folder")) {
			if (item != null) {
				sendDropboxError(aExchange, "path", "conflict");
				return;
			}
			sendJson(aExchange, 200, dropboxJson(putDropbox(path, true, null)));
		} else if (aCall.equals("/files/upload")) {
			// Always overwrites whatever is stored at the path, a folder included, and ignores any
			// mode or autorename argument; by default Dropbox does not overwrite an existing file
			// but reports a conflict.
			sendJson(aExchange, 200, dropboxJson(putDropbox(path, false, aBody)));
		} else if (aCall.equals("/files/download") || aCall.equals("/files/delete")) {
			if (item == null) {
				sendDropboxError(aExchange, aCall.equals("/files/delete") ? "path_lookup" : "path", "not_found");
				return;
			}
			JSONObject meta = dropboxJson(item);
			if (aCall.equals("/files/delete")) {
				for (String each : new ArrayList<String>(mDropbox.keySet())) {
					if (each.equals(key) || each.startsWith(key + "/"))
						mDropbox.remove(each);
				}
				sendJson(aExchange, 200, meta);
				return;
			}
			byte[] data = item.mData;
			String range = aExchange.getRequestHeaders().getFirst("Range");
			if (range != null) {
				String[] bounds = range.substring(range.indexOf('=') + 1).split("-", -1);
				int from = (int) Math.min(data.length, Long.parseLong(bounds[0]));
				int to = bounds[1].length() > 0 ? (int) Math.min(data.length, Long.parseLong(bounds[1]) + 1) : data.length;
				data = Arrays.copyOfRange(data, from, to);
			}
			aExchange.getResponseHeaders().add("Dropbox-API-Result", meta.toString());
			send(aExchange, range != null ? 206 : 200, "application/octet-stream", data);
		} else {
			sendJson(aExchange, 404, new JSONObject().put("error_summary", "unknown call"));
		}
	}

	/** Stores a file or folder at the path, making the missing parent folders as Dropbox does. */
	private Item putDropbox(String aPath, boolean aFolder, byte[] aData) {
		int slash = aPath.lastIndexOf('/');
		String parent = aPath.substring(0, slash);
		if (parent.length() > 0 && !mDropbox.containsKey(parent.toLowerCase(Locale.US)))
			putDropbox(parent, true, null);
		Item item = mDropbox.get(aPath.toLowerCase(Locale.US));
		if (item == null) {
			item = new Item();
			item.mId = "id:" + (mNextId++);
			mDropbox.put(aPath.toLowerCase(Locale.US), item);
		}
		item.mName = aPath.substring(slash + 1);
		item.mParent = parent.toLowerCase(Locale.US);
		item.mFolder = aFolder;
		item.mData = aData != null ? aData : new byte[0];
		item.mTime = System.currentTimeMillis();
		return item;
	}

	private static JSONObject dropboxJson(Item aItem) throws JSONException {
		// The display path is built from the stored lower-case parent path, so only the last name
		// keeps its case, whereas Dropbox keeps the case of every part in path_display.
		String display = aItem.mParent + "/" + aItem.mName;
		JSONObject json = new JSONObject().put(".tag", aItem.mFolder ? "folder" : "file").put("name", aItem.mName)
				.put("id", aItem.mId).put("path_lower", display.toLowerCase(Locale.US)).put("path_display", display);
		if (!aItem.mFolder) {
			String time = format(aItem.mTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
			json.put("client_modified", time).put("server_modified", time).put("size", aItem.mData.length)
					.put("rev", String.format(Locale.US, "%09x", aItem.mTime & 0xfffffffffL));
		}
		return json;
	}

	private static void sendDropboxError(HttpExchange aExchange, String aTag, String aReason) throws IOException, JSONException {
		sendJson(aExchange, 409, new JSONObject().put("error_summary", aTag + "/" + aReason + "/")
				.put("error", new JSONObject().put(".tag", aTag).put(aTag, new JSONObject().put(".tag", aReason))));
	}

	// ---- plumbing ----

	private static String format(long aTime, String aPattern) {
		SimpleDateFormat format = new SimpleDateFormat(aPattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(aTime));
	}

	static Map<String, String> parseQuery(String aRawQuery) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (aRawQuery != null) {
			for (String pair : aRawQuery.split("&")) {
				int equal = pair.indexOf('=');
				if (equal > 0)
					query.put(URLDecoder.decode(pair.substring(0, equal), "UTF-8"), URLDecoder.decode(pair.substring(equal + 1), "UTF-8"));
			}
		}
		return query;
	}

	static byte[] readAll(InputStream aIn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = aIn.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static void sendJson(HttpExchange aExchange, int aStatus, JSONObject aJson) throws IOException {
		send(aExchange, aStatus, "application/json; charset=utf-8", aJson.toString().getBytes("UTF-8"));
	}

	static void send(HttpExchange aExchange, int aStatus, String aType, byte[] aBody) throws IOException {
		if (aType != null)
			aExchange.getResponseHeaders().set("Content-Type", aType);
		aExchange.sendResponseHeaders(aStatus, aBody == null || aBody.length == 0 ? -1 : aBody.length);
		OutputStream out = aExchange.getResponseBody();
		if (aBody != null)
			out.write(aBody);
		out.close();
	}
}
