/*
 * Stand-in for Google's contacts (GData Contacts v3) and Picasa Web Albums servers: a small local replacement on
 * 127.0.0.1 (a free port) that serves the calls ContactsSync and OAuthTask make, keeping the contacts and their
 * photos in memory; the Atom is read and written by the gdata library's own classes. Point the clients at it with
 * the system properties zenvetia.contacts.url = getUrl() + "/m8/feeds/" and zenvetia.picasa.url = getUrl() + "/data/".
 * Any AuthSub or Bearer token is accepted; sign-in itself is not served. The album list is empty: nothing the app
 * calls makes albums.
 */
package com.zenvetia.device;

import static com.zenvetia.device.CloudServerStandIn.parseQuery;
import static com.zenvetia.device.CloudServerStandIn.readAll;
import static com.zenvetia.device.CloudServerStandIn.send;

import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.BaseFeed;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.ExtensionProfile;
import com.google.gdata.data.Feed;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.contacts.ContactLink;
import com.google.gdata.util.VersionRegistry;
import com.google.gdata.util.common.xml.XmlWriter;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsServerStandIn extends LoopbackServer {
	private static final String FEED = "/m8/feeds/contacts/default/full";
	private static final String PHOTOS = "/m8/feeds/photos/media/default/";
	private static final String ATOM_TYPE = "application/atom+xml; charset=UTF-8";

	/** A contact: its entry as last written, and its photo (null: none) with the photo's etag. */
	private static class Contact {
		ContactEntry mEntry;
		byte[] mPhoto;
		String mPhotoTag;
	}

	private final ExtensionProfile mProfile = new ExtensionProfile();
	private final Map<String, Contact> mContacts = new LinkedHashMap<String, Contact>();
	private int mNextId = 1;
	private int mNextTag = 1;

	public ContactsServerStandIn() throws IOException {
		new ContactFeed().declareExtensions(mProfile);
	}

	synchronized void serve(HttpExchange aExchange) throws Exception {
		String auth = aExchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.matches("AuthSub token=\"[^\"]+\"|Bearer \\S+")) {
			send(aExchange, 401, "text/plain", "unauthorized".getBytes("UTF-8"));
			return;
		}
		// The entries are written as the version the client speaks (etags, app:edited of 2007).
		VersionRegistry.ensureRegistry().setThreadVersion(ContactsService.Versions.V3);
		String path = aExchange.getRequestURI().getPath();
		String method = aExchange.getRequestMethod();
		byte[] body = readAll(aExchange.getRequestBody());
		String ifMatch = aExchange.getRequestHeaders().getFirst("If-Match");
		if (path.equals("/data/feed/api/user/default")) {
			sendAtom(aExchange, 200, new Feed());
		} else if (path.equals(FEED) && method.equals("GET")) {
			Map<String, String> query = parseQuery(aExchange.getRequestURI().getRawQuery());
			List<Contact> all = new ArrayList<Contact>(mContacts.values());
			int start = query.containsKey("start-index") ? Integer.parseInt(query.get("start-index")) : 1;
			int max = query.containsKey("max-results") ? Integer.parseInt(query.get("max-results")) : all.size();
			ContactFeed feed = new ContactFeed();
			for (int i = start - 1; i < Math.min(all.size(), start - 1 + max); i++)
				feed.getEntries().add(all.get(i).mEntry);
			feed.setTotalResults(all.size());
			feed.setStartIndex(start);
			sendAtom(aExchange, 200, feed);
		} else if (path.equals(FEED) && method.equals("POST")) {
			Contact contact = new Contact();
			String id = String.valueOf(mNextId++);
			store(id, contact, parseEntry(body));
			contact.mEntry.setId(getUrl() + "/m8/feeds/contacts/default/base/" + id);
			contact.mEntry.setPublished(contact.mEntry.getUpdated());
			mContacts.put(id, contact);
			sendAtom(aExchange, 201, contact.mEntry);
		} else if (path.startsWith(FEED + "/") || path.startsWith(PHOTOS)) {
			boolean photo = path.startsWith(PHOTOS);
			String id = path.substring(photo ? PHOTOS.length() : FEED.length() + 1);
			Contact contact = mContacts.get(id);
			String tag = contact == null ? null : photo ? contact.mPhotoTag : contact.mEntry.getEtag();
			if (contact == null) {
				send(aExchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else if (!method.equals("GET") && ifMatch != null && !ifMatch.equals("*") && !ifMatch.equals(tag)) {
				send(aExchange, 412, "text/plain", "etag mismatch".getBytes("UTF-8"));
			} else if (photo && method.equals("GET")) {
				send(aExchange, contact.mPhoto != null ? 200 : 404, "image/jpeg", contact.mPhoto);
			} else if (photo && method.equals("PUT")) {
				contact.mPhoto = body;
				contact.mPhotoTag = newTag();
				contact.mEntry.getContactPhotoLink().setEtag(contact.mPhotoTag);
				send(aExchange, 200, null, null);
			} else if (photo && method.equals("DELETE")) {
				contact.mPhoto = null;
				contact.mPhotoTag = null;
				contact.mEntry.getContactPhotoLink().setEtag(null);
				send(aExchange, 200, null, null);
			} else if (method.equals("GET")) {
				sendAtom(aExchange, 200, contact.mEntry);
			} else if (method.equals("PUT")) {
				ContactEntry old = contact.mEntry;
				store(id, contact, parseEntry(body));
				contact.mEntry.setId(old.getId());
				contact.mEntry.setPublished(old.getPublished());
				sendAtom(aExchange, 200, contact.mEntry);
			} else if (method.equals("DELETE")) {
				mContacts.remove(id);
				send(aExchange, 200, null, null);
			} else {
				send(aExchange, 405, "text/plain", "unsupported".getBytes("UTF-8"));
			}
		} else {
			send(aExchange, 404, "text/plain", "unknown call".getBytes("UTF-8"));
		}
	}

	/** Keeps the entry as the contact's, with a new etag, edit time and the links the client follows. */
	private void store(String aId, Contact aContact, ContactEntry aEntry) {
		DateTime now = DateTime.now();
		aEntry.setUpdated(now);
		aEntry.setEdited(now);
		aEntry.setEtag(newTag());
		aEntry.removeLinks();
		aEntry.addLink("self", "application/atom+xml", getUrl() + FEED + "/" + aId);
		aEntry.addLink("edit", "application/atom+xml", getUrl() + FEED + "/" + aId);
		aEntry.addLink(ContactLink.Rel.CONTACT_PHOTO, "image/*", getUrl() + PHOTOS + aId).setEtag(aContact.mPhotoTag);
		aContact.mEntry = aEntry;
	}

	private String newTag() {
		return "\"" + (mNextTag++) + "\"";
	}

	private ContactEntry parseEntry(byte[] aBody) throws Exception {
		ContactEntry entry = new ContactEntry();
		entry.parseAtom(mProfile, new ByteArrayInputStream(aBody));
		return entry;
	}

	private void sendAtom(HttpExchange aExchange, int aStatus, Object aAtom) throws IOException {
		StringWriter text = new StringWriter();
		XmlWriter writer = new XmlWriter(text);
		if (aAtom instanceof BaseFeed)
			((BaseFeed<?, ?>) aAtom).generateAtom(writer, mProfile);
		else
			((ContactEntry) aAtom).generateAtom(writer, mProfile);
		writer.flush();
		send(aExchange, aStatus, ATOM_TYPE, text.toString().getBytes("UTF-8"));
	}
}
