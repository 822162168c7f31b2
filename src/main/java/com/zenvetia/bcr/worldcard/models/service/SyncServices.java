/*
 * Holds process-wide static objects for contact and photo syncing plus a long time value starting
 * at zero; any class may read or replace them, and two start null.
 */
package com.zenvetia.bcr.worldcard.models.service;

import com.google.api.services.contact.ContactsSync;
import com.google.api.services.picasa.PicasaClient;
import com.google.api.services.picasa.PicasaService;
import com.google.gdata.client.contacts.ContactsService;

public class SyncServices
{
   public static ContactsService mContactsService = null;
   public static ContactsSync mContactsSync = new ContactsSync();
   public static PicasaService mPicasaService = new PicasaService();
   public static PicasaClient mPicasaClient = null;
   public static long mTokenDateTime = 0;
}
