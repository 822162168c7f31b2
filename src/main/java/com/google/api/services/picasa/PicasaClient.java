/*
 * Sends Picasa Web Albums requests and maps the Atom XML answers onto the model classes. Each
 * public method goes through send or delete, which call prepare to add the GData-Version,
 * User-Agent, If-Match and Slug headers, and then parse the response body with a namespace-aware
 * DOM parser. toAlbum and toPhoto read an entry element's ETag, text children, links keyed by rel
 * and media content. Writes post Atom XML built by hand with escaped text, and PATCH travels as a
 * POST with a method-override header. Edits and deletes need the entry's "edit" link, which
 * readLinks fills while parsing. The only state is the request factory and the optional
 * application name, which is read on every request.
 */
package com.google.api.services.picasa;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.PhotoFeed;
import com.google.api.services.picasa.model.UserFeed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Picasa Web Albums (GData version 2, Atom) over an authorised HttpRequestFactory. HTTP errors
 * arrive as HttpResponseException (an IOException whose message starts with the status code).
 */
public class PicasaClient {

	/**
	 * These URIs are compared exactly with each node's namespace in children(); if one differs by
	 * a character, lookups find nothing and fields come back null or 0 without any error.
	 */
	private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	private static final String GD_NS = "http://schemas.google.com/g/2005";
	private static final String GPHOTO_NS = "http://schemas.google.com/photos/2007";
	private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
	private static final String OPENSEARCH_NS = "http://a9.com/-/spec/opensearch/1.1/";
	private static final String ATOM_TYPE = "application/atom+xml";

	private final HttpRequestFactory mRequestFactory;
	/**
	 * Null means no User-Agent header is set; prepare reads it on every request, so it must be set
	 * before the first call to take effect.
	 */
	private String mApplicationName;

	public PicasaClient(HttpRequestFactory aRequestFactory) {
		mRequestFactory = aRequestFactory;
	}

	public void setApplicationName(String aApplicationName) {
		mApplicationName = aApplicationName;
	}

	public UserFeed executeGetUserFeed(PicasaUrl aUrl) throws IOException {
		UserFeed feed = new UserFeed();
		// Each Atom entry directly under the feed root becomes one AlbumEntry, in document order;
		// no other feed-level element is read.
		for (Element entry : children(get(aUrl).getDocumentElement(), ATOM_NS, "entry")) {
			feed.albums.add(toAlbum(entry));
		}
		return feed;
	}

	public AlbumFeed executeGetAlbumFeed(PicasaUrl aUrl) throws IOException {
		Element root = get(aUrl).getDocumentElement();
		AlbumFeed feed = new AlbumFeed();
		// This is the opensearch total, not the size of this page; it is 0 when the element is
		// missing or is not an integer.
		feed.totalResults = toInt(text(root, OPENSEARCH_NS, "totalResults"));
		for (Element entry : children(root, ATOM_NS, "entry")) {
			feed.photos.add(toPhoto(entry));
		}
		return feed;
	}

	public AlbumEntry executeInsert(PicasaUrl aUrl, AlbumEntry aAlbum) throws IOException {
		// aIsNew adds the album category. The returned entry is parsed from the server's reply, so
		// it carries the server's ETag and links; aAlbum itself is not updated.
		return toAlbum(send("POST", aUrl, atomContent(albumXml(aAlbum.title, aAlbum.summary, true)), null, null).getDocumentElement());
	}

	public AlbumEntry executeGetAlbum(String aLink) throws IOException {
		return toAlbum(get(new PicasaUrl(aLink)).getDocumentElement());
	}

	/**
	 * Sends the title and summary that aPatched changes from aOriginal, as a PATCH of the
	 * original's edit link guarded by its ETag. With nothing changed the original comes back.
	 */
	public AlbumEntry executePatchRelativeToOriginal(AlbumEntry aOriginal, AlbumEntry aPatched) throws IOException {
		// Null marks an unchanged field, and albumXml leaves null fields out; for example,
		// original title "A" and summary "S" against patched "B" and "S" sends only the title "B".
		String title = equal(aOriginal.title, aPatched.title) ? null : aPatched.title;
		String summary = equal(aOriginal.summary, aPatched.summary) ? null : aPatched.summary;
		if (title == null && summary == null) {
			// No request is made, and the caller gets back the very same object it passed in.
			return aOriginal;
		}
		// With a non-null ETag, If-Match makes the PATCH conditional on the entry still having
		// that version; a null ETag sends no If-Match header.
		return toAlbum(send("PATCH", new PicasaUrl(editLink(aOriginal.links)), atomContent(albumXml(title, summary, false)), aOriginal.etag, null).getDocumentElement());
	}

	public void executeDelete(AlbumEntry aAlbum) throws IOException {
		delete(editLink(aAlbum.links), aAlbum.etag);
	}

	public void executeDelete(PhotoEntry aPhoto) throws IOException {
		delete(editLink(aPhoto.links), aPhoto.etag);
	}

	/**
	 * Uploads the image as a new photo of the album feed aUrl, named aFileName.
	 */
	public PhotoEntry executeInsertPhotoEntry(PicasaUrl aUrl, InputStreamContent aContent, String aFileName) throws IOException {
		return toPhoto(send("POST", aUrl, aContent, null, aFileName).getDocumentElement());
	}

	public PhotoFeed executeGetPhotoFeed(String aLink) throws IOException {
		get(new PicasaUrl(aLink));
		return new PhotoFeed();
	}

	public PhotoEntry executeGetPhoto(String aLink) throws IOException {
		return toPhoto(get(new PicasaUrl(aLink)).getDocumentElement());
	}

	private Document get(GenericUrl aUrl) throws IOException {
		return send("GET", aUrl, null, null, null);
	}

	private void delete(String aLink, String aEtag) throws IOException {
		HttpRequest request = mRequestFactory.buildDeleteRequest(new PicasaUrl(aLink));
		// Without an ETag, "*" is sent; If-Match "*" matches any current version, so the delete
		// does not depend on a version.
		prepare(request, aEtag != null ? aEtag : "*", null);
		// The body is never read; disconnect releases the connection.
		request.execute().disconnect();
	}

	/**
	 * PATCH goes as a POST with X-HTTP-Method-Override, which every transport can send.
	 */
	private Document send(String aMethod, GenericUrl aUrl, HttpContent aContent, String aEtag, String aSlug) throws IOException {
		HttpRequest request;
		// Any method other than GET, including PATCH, is built as a POST that carries aContent.
		if ("GET".equals(aMethod)) {
			request = mRequestFactory.buildGetRequest(aUrl);
		} else {
			request = mRequestFactory.buildPostRequest(aUrl, aContent);
			if ("PATCH".equals(aMethod)) {
				request.getHeaders().set("X-HTTP-Method-Override", "PATCH");
			}
		}
		prepare(request, aEtag, aSlug);

		// execute sits outside the try, so its HTTP errors reach the caller unchanged and are not
		// wrapped as an invalid response.
		HttpResponse response = request.execute();
		try {
			InputStream in = response.getContent();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed because children() matches on getNamespaceURI and
			// getLocalName, which would return null otherwise.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			// Parser and configuration errors are wrapped, so callers only ever handle
			// IOException.
			throw new IOException("Invalid Picasa response: " + e.getMessage(), e);
		} finally {
			// The Document is built fully in memory before this runs, so disconnecting does not
			// affect what is returned.
			response.disconnect();
		}
	}

	private void prepare(HttpRequest aRequest, String aEtag, String aSlug) {
		aRequest.getHeaders().set("GData-Version", "2");
		if (mApplicationName != null) {
			aRequest.getHeaders().setUserAgent(mApplicationName);
		}
		if (aEtag != null) {
			aRequest.getHeaders().setIfMatch(aEtag);
		}
		if (aSlug != null) {
			aRequest.getHeaders().set("Slug", aSlug);
		}
	}

	private static HttpContent atomContent(String aXml) throws IOException {
		// The text is encoded as UTF-8, which XML assumes when there is no declaration.
		return new ByteArrayContent(ATOM_TYPE, aXml.getBytes("UTF-8"));
	}

	/**
	 * An album entry with the given title and summary (null ones are left out); aIsNew adds the
	 * album kind.
	 */
	private static String albumXml(String aTitle, String aSummary, boolean aIsNew) {
		StringBuilder xml = new StringBuilder();
		// Attributes use single quotes, which is why escape also replaces the apostrophe.
		xml.append("<entry xmlns='").append(ATOM_NS).append("' xmlns:gphoto='").append(GPHOTO_NS).append("'>");
		if (aTitle != null) {
			xml.append("<title type='text'>").append(escape(aTitle)).append("</title>");
		}
		if (aSummary != null) {
			xml.append("<summary type='text'>").append(escape(aSummary)).append("</summary>");
		}
		if (aIsNew) {
			// The kind category is sent only on create; a PATCH body carries just the changed
			// fields.
			xml.append("<category scheme='").append(GD_NS).append("#kind' term='").append(GPHOTO_NS).append("#album'/>");
		}
		xml.append("</entry>");
		return xml.toString();
	}

	private static String escape(String aText) {
		// The '&' is replaced first so the entities added by the later replacements are not
		// escaped twice; for example, "a<b&c" becomes "a&lt;b&amp;c".
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static AlbumEntry toAlbum(Element aEntry) {
		AlbumEntry album = new AlbumEntry();
		album.etag = etag(aEntry);
		album.title = text(aEntry, ATOM_NS, "title");
		album.updated = text(aEntry, ATOM_NS, "updated");
		album.summary = text(aEntry, ATOM_NS, "summary");
		album.numPhotos = toInt(text(aEntry, GPHOTO_NS, "numphotos"));
		readLinks(aEntry, album.links);
		return album;
	}

	private static PhotoEntry toPhoto(Element aEntry) {
		PhotoEntry photo = new PhotoEntry();
		photo.etag = etag(aEntry);
		photo.title = text(aEntry, ATOM_NS, "title");
		photo.summary = text(aEntry, ATOM_NS, "summary");
		readLinks(aEntry, photo.links);
		// The break leaves only the inner loop, so the first content of each group is taken and a
		// later group overwrites an earlier one; with no content element, type and url stay null.
		for (Element group : children(aEntry, MEDIA_NS, "group")) {
			for (Element content : children(group, MEDIA_NS, "content")) {
				photo.mediaGroup.content.type = content.getAttribute("type");
				photo.mediaGroup.content.url = content.getAttribute("url");
				break;
			}
		}
		return photo;
	}

	private static String etag(Element aEntry) {
		String etag = aEntry.getAttributeNS(GD_NS, "etag");
		// DOM returns "" for a missing attribute; turning it into null lets prepare skip If-Match.
		return etag != null && etag.length() > 0 ? etag : null;
	}

	private static void readLinks(Element aEntry, Map<String, String> aLinks) {
		for (Element link : children(aEntry, ATOM_NS, "link")) {
			// A later link with the same rel replaces the earlier one; missing attributes are
			// stored as "".
			aLinks.put(link.getAttribute("rel"), link.getAttribute("href"));
		}
	}

	private static String editLink(Map<String, String> aLinks) throws IOException {
		String link = aLinks.get("edit");
		if (link == null) {
			throw new IOException("Entry has no edit link");
		}
		return link;
	}

	/**
	 * The direct children of aParent with the given namespace and local name.
	 */
	private static List<Element> children(Element aParent, String aNamespace, String aName) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = aParent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct children are checked, not deeper descendants; equals on the expected URI
			// also handles nodes whose namespace is null.
			if (node instanceof Element && aNamespace.equals(node.getNamespaceURI()) && aName.equals(node.getLocalName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/**
	 * The text of the first such child, or null without one.
	 */
	private static String text(Element aParent, String aNamespace, String aName) {
		List<Element> found = children(aParent, aNamespace, aName);
		// getTextContent joins the text of every descendant of that element.
		return found.isEmpty() ? null : found.get(0).getTextContent();
	}

	private static int toInt(String aText) {
		try {
			// The text is trimmed before parsing: " 12 " gives 12, while "abc" or null gives 0.
			return aText != null ? Integer.parseInt(aText.trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean equal(String a, String b) {
		// Comparison that accepts null: two nulls count as equal, and null never equals a string.
		return a == null ? b == null : a.equals(b);
	}
}
