/*
 * Runs a Google contacts sync on a worker thread and reports to up to two handlers. doSync is the
 * only place that starts a run, and it sets mIsRunning before starting the thread; runSync clears
 * the flag in its finally block. A run uploads pending local rows, downloads new or changed remote
 * contacts through one contacts service, then removes local cards whose contacts are gone from
 * Google. The volatile flags are shared between the caller's thread and the worker. The cached
 * service and token time are static fields of SyncServices, so every instance shares them.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.contact.ContactInfo;
import com.google.api.services.contact.ContactSyncInfo;
import com.google.api.services.contact.ContactsSync;
import com.google.api.services.model.PPContactEntry;
import com.google.api.services.model.SyncEntry;
import com.google.api.services.picasa.OAuthTask;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.util.ServiceException;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Google contacts sync, bound by MainActivity into MainActivity.mSyncService. One sync runs at a
 * time on a worker thread: pending local changes (GoogleContactSync rows with Status 1) go up,
 * then new and changed Google contacts come down, and contacts deleted on Google are deleted here
 * unless skip-delete is set. Progress and results go to both handlers: what 1 (obj: percent
 * text), 2 (finished), 100 (nothing to do), -1 (failed), -3 (no network), -4 (no permission), -5
 * (unexpected error), -7 (not enough storage). A stop request (setDestroy(true)) ends the run
 * between contacts; every run ends with notifyAll on MainActivity.mSignal.
 */
public class SyncService extends Service {
    private static final String TAG = "SyncService";
    /* The token is renewed after 50 minutes */
    private static final long TOKEN_LIFE_TIME = 50L * 60L * 1000L;
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes of free private storage are needed, or runSync ends with
     * -7 before anything is written.
     */
    private static final long MIN_STORAGE_SPACE = 10L * 1024L * 1024L;

    /**
     * AccountFragment hands this instance to OAuthTask when MainActivity holds a bound service;
     * otherwise it builds its own.
     */
    public SyncServices mSyncServices = new SyncServices();

    private final IBinder mBinder = new LocalBinder();
    private Activity mActivity = null;
    private Handler mHandler = null;
    private Handler mRefreshHandler = null;
    /**
     * These flags are written on the caller's thread and read by the worker between contacts,
     * hence volatile.
     */
    private volatile boolean mIsRunning = false;
    private volatile boolean mIsDestroy = false;
    private volatile boolean mIsSkipDelete = false;

    /**
     * Hands the service object itself to the binder, so callers in the same process use it
     * directly.
     */
    public class LocalBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent aIntent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Does not interrupt the worker: a running sync stops only at its next mIsDestroy check.
        mIsDestroy = true;
        super.onDestroy();
    }

    public void setActivity(Activity aActivity) {
        mActivity = aActivity;
    }

    /**
     * The activity OAuthTask runs on (its consent screen reports to the activity).
     */
    public Activity getActivity() {
        return mActivity;
    }

    public void setHandler(Handler aHandler) {
        mHandler = aHandler;
    }

    public void setRefreshHandler(Handler aHandler) {
        mRefreshHandler = aHandler;
    }

    public boolean isSyncing() {
        return mIsRunning;
    }

    public void setRunning(boolean aIsRunning) {
        mIsRunning = aIsRunning;
    }

    public void setSkipDelete(boolean aIsSkipDelete) {
        mIsSkipDelete = aIsSkipDelete;
    }

    /**
     * Asks a running sync to stop. When none runs, waiters on MainActivity.mSignal are released
     * at once.
     */
    public void setDestroy(boolean aIsDestroy) {
        // When a run is active, runSync's finally block does the notify instead; a later doSync
        // resets this flag to false.
        mIsDestroy = aIsDestroy;
        if (aIsDestroy && !mIsRunning) {
            synchronized (MainActivity.mSignal) {
                MainActivity.mSignal.notifyAll();
            }
        }
    }

    /**
     * Starts a sync of the signed-in account unless one is running.
     */
    public synchronized void doSync(final boolean aIsManual) {
        // The method is synchronized and mIsRunning is set before the thread starts, so a second
        // call made before the worker begins still returns here.
        if (mIsRunning)
            return;
        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        if (account == null || account.length() == 0) {
            // mIsRunning is not touched and MainActivity.mSignal is not notified on this path;
            // only the two handlers hear of it.
            sendMessage(100, null);
            return;
        }
        mIsRunning = true;
        // Clears any stop request left from an earlier run so this one does not end at its first
        // check.
        mIsDestroy = false;
        final String syncAccount = account;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSync(syncAccount, aIsManual);
            }
        }).start();
    }

    /**
     * Syncs only when an account is signed in, the sync method is not manual (0) and no screen
     * has asked to hold the sync (MainActivity.mIsStopSync).
     */
    public void doAutoSync(boolean aIsManual) {
        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        if (account == null || account.length() == 0)
            return;
        // Sync method 0 means manual here, so automatic starts are dropped silently; no handler
        // message is sent on any of these early returns.
        if (AppPreferenceManager.getInstance().getSyncMethod(this) == 0 || MainActivity.mIsStopSync)
            return;
        if (!NetworkUtil.isConnected(this))
            return;
        doSync(aIsManual);
    }

    public void autoSync() {
        // The manual flag reaches nothing but the log line written at the start of runSync.
        doAutoSync(false);
    }

    private void sendMessage(int aWhat, Object aObject) {
        // The same message goes to each handler that is set; a null handler is skipped.
        Handler[] handlers = {mHandler, mRefreshHandler};
        for (Handler handler : handlers) {
            if (handler != null) {
                Message.obtain(handler, aWhat, aObject).sendToTarget();
            }
        }
    }

    private void sendProgress(int aDone, int aTotal) {
        // Integer division rounds down, e.g. 3 done of 8 gives 37; a total of zero or less reports
        // 100.
        int percent = (aTotal <= 0) ? 100 : (aDone * 100 / aTotal);
        sendMessage(1, String.valueOf(percent));
    }

    /**
     * Renews the contacts service token when there is none or it is old.
     */
    private ContactsService getContactsService(String aAccount) throws IOException, GoogleAuthException {
        // A new token is fetched only when no service is cached or the time since the last fetch
        // exceeds TOKEN_LIFE_TIME.
        if (SyncServices.mContactsService == null
                || DateTimeUtil.getPhoneUTCTime() - SyncServices.mTokenDateTime > TOKEN_LIFE_TIME) {
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this,
                    Arrays.asList(OAuthTask.PICASA_SCOPE, OAuthTask.CONTACT_SCOPE, "https://www.googleapis.com/auth/drive"));
            credential.setSelectedAccountName(aAccount);
            // getToken can throw UserRecoverableAuthException when the user must consent; runSync
            // turns that into -4.
            String token = credential.getToken();
            SyncServices.mContactsService = SyncServices.mContactsSync.setAuthToken(token, 30000);
            // The fetch time is stored only after setAuthToken returns, so a failed fetch leaves
            // the next call retrying.
            SyncServices.mTokenDateTime = DateTimeUtil.getPhoneUTCTime();
        }
        return SyncServices.mContactsService;
    }

    private void runSync(String aAccount, boolean aIsManual) {
        // Starts as 2 (finished); the early returns inside try still pass through finally, which
        // reports whatever result holds.
        int result = 2;
        try {
            LogUtil.writeToLogFile(this, "SyncService start manual=" + aIsManual + "\n");
            sendProgress(0, 1);
            // Both checks run before SYNC_START_TIME is written, so a refused run leaves the
            // stored start time as it was.
            if (!NetworkUtil.isConnected(this)) {
                result = -3;
                return;
            }
            if (FileUtil.getAvailableStorageSpace(FileManager.PRIVATE_ROOT_PATH) < MIN_STORAGE_SPACE) {
                result = -7;
                return;
            }
            MySetting.updateData(MySetting.SYNC_START_TIME, DateTimeUtil.getSyncNowDate());
            ContactsService service = getContactsService(aAccount);
            // The group table is read once and used for conversions in both directions.
            ArrayList<SyncEntry> groupTable = DBManager.mSync.querySyncGroup();

            // (1) local changes go up
            ArrayList<SyncEntry> pending = new ArrayList<SyncEntry>();
            // Pending rows are collected before uploading, since each upload resets its row's
            // Status to 0.
            for (SyncEntry entry : DBManager.mSync.querySyncContacts()) {
                if (entry.mStatus == 1)
                    pending.add(entry);
            }
            int done = 0;
            for (SyncEntry entry : pending) {
                if (mIsDestroy)
                    return;
                uploadContact(service, entry, groupTable);
                // Uploads fill the first half of the progress, downloads the second.
                sendProgress(++done, pending.size() * 2);
            }

            // (2) Google changes come down
            if (mIsDestroy)
                return;
            ArrayList<ContactSyncInfo> remoteList = ContactsSync.queryAllContactsSyncTable(service);
            // Built after the uploads, so Google IDs just assigned by creates are included; rows
            // without a Google ID are left out and can be neither matched nor deleted. Two rows
            // with one Google ID keep only the later.
            HashMap<String, SyncEntry> localByGoogleID = new HashMap<String, SyncEntry>();
            for (SyncEntry entry : DBManager.mSync.querySyncContacts()) {
                if (entry.mGoogleID != null && entry.mGoogleID.length() > 0)
                    localByGoogleID.put(entry.mGoogleID, entry);
            }
            HashSet<String> remoteIDs = new HashSet<String>();
            done = 0;
            for (ContactSyncInfo remote : remoteList) {
                if (mIsDestroy)
                    return;
                remoteIDs.add(remote.getContactID());
                downloadContact(service, remote, localByGoogleID.get(remote.getContactID()), groupTable);
                // Download progress has its own scale: with 10 remote contacts the third sends (10
                // + 3) × 100 / 20 = 65.
                sendProgress(remoteList.size() + (++done), remoteList.size() * 2);
            }

            // (3) contacts deleted on Google
            if (!mIsSkipDelete) {
                for (SyncEntry entry : localByGoogleID.values()) {
                    if (mIsDestroy)
                        return;
                    // Only rows with no pending change are removed, so a local edit still waiting
                    // to upload keeps its card.
                    if (entry.mStatus == 0 && !remoteIDs.contains(entry.mGoogleID)) {
                        DBManager.mCard.deleteCompletedCard(entry.mLocalID);
                        DBManager.mSync.deleteSyncContact(entry.mLocalID, "", false);
                    }
                }
            }
            // Written only when all three steps end without a stop request or exception.
            MySetting.updateData(MySetting.SYNC_FINISH_TIME, DateTimeUtil.getSyncNowDate());
        } catch (UserRecoverableAuthException e) {
            Log.i(TAG, "runSync UserRecoverableAuthException=" + e.getMessage());
            result = -4;
        } catch (UserRecoverableAuthIOException e) {
            Log.i(TAG, "runSync UserRecoverableAuthIOException=" + e.getMessage());
            result = -4;
        } catch (GoogleAuthException e) {
            Log.i(TAG, "runSync GoogleAuthException=" + e.getMessage());
            result = -1;
        } catch (ServiceException e) {
            Log.i(TAG, "runSync ServiceException=" + e.getMessage());
            // Dropping the cached service makes the next run fetch a fresh token.
            SyncServices.mContactsService = null;
            result = -1;
        } catch (IOException e) {
            Log.i(TAG, "runSync IOException=" + e.getMessage());
            result = -1;
        } catch (Exception e) {
            Log.i(TAG, "runSync Exception=" + e);
            result = -5;
        } finally {
            LogUtil.writeToLogFile(this, "SyncService end result=" + result + " destroy=" + mIsDestroy + "\n");
            mIsRunning = false;
            // A stopped run that would report 2 stays silent; a stopped run that failed, e.g. -3,
            // still reports.
            if (!mIsDestroy || result != 2)
                sendMessage(result, null);
            // Notified on every outcome, so a thread waiting on mSignal for the sync to end is
            // released.
            synchronized (MainActivity.mSignal) {
                MainActivity.mSignal.notifyAll();
            }
        }
    }

    /**
     * Sends one pending local change: Action 3 deletes the Google contact, Action 1 updates it,
     * Action 2 (or an update without a Google contact) creates it.
     */
    private void uploadContact(ContactsService aService, SyncEntry aEntry, ArrayList<SyncEntry> aGroupTable) throws Exception {
        boolean hasGoogleID = aEntry.mGoogleID != null && aEntry.mGoogleID.length() > 0;
        // The Google contact is deleted only when one is known; the local sync row goes in both
        // cases.
        if (aEntry.mAction == 3) {
            if (hasGoogleID)
                ContactsSync.deleteContact(aService, new URL(aEntry.mGoogleID));
            DBManager.mSync.deleteSyncContact(aEntry.mLocalID, "", false);
            return;
        }
        // The card is gone locally, so its sync row is dropped and nothing is sent.
        if (!DBManager.mCard.queryCardExist(aEntry.mLocalID, 1)) {
            DBManager.mSync.deleteSyncContact(aEntry.mLocalID);
            return;
        }
        CardModel card = DBManager.mCard.queryCompletedCard(this, aEntry.mLocalID);
        ContactInfo info = SyncUtil.convertToContactInfo(this, card, aGroupTable);
        PPContactEntry result;
        // Action 1 without a Google ID, Action 2 and any other value all fall to createContact.
        if (aEntry.mAction == 1 && hasGoogleID) {
            info.setContactID(aEntry.mGoogleID);
            result = ContactsSync.updateContact(this, aEntry, aService, aEntry.mGoogleID, info);
        } else {
            result = ContactsSync.createContact(this, aEntry, aService, info);
        }
        // Both branches reset Status and Action and the row is written either way, so it leaves
        // the pending set.
        if (result.mIsEmpty || result.mContactEntry == null) {
            // An empty card has nothing to send; it stays out of the upload queue.
            aEntry.mStatus = 0;
            aEntry.mAction = 0;
        } else {
            // The Google ID is taken from the entry's self link href, the form the delete path
            // passes to new URL.
            aEntry.mGoogleID = result.mContactEntry.getSelfLink().getHref();
            aEntry.mETag = result.mContactEntry.getEtag();
            aEntry.mModifiedTime = DateTimeUtil.getSyncNowDate();
            aEntry.mStatus = 0;
            aEntry.mAction = 0;
        }
        DBManager.mSync.updateSyncContactByGoogle(aEntry);
    }

    /**
     * Brings one Google contact down: a new one becomes a new card, a changed one (other etag, no
     * pending local change) replaces the card's fields.
     */
    private void downloadContact(ContactsService aService, ContactSyncInfo aRemote, SyncEntry aLocal,
                                 ArrayList<SyncEntry> aGroupTable) throws Exception {
        if (aLocal != null) {
            // A row with a pending local change is skipped, so the local change wins until it is
            // uploaded; a null local etag never matches and forces a download.
            if (aLocal.mStatus != 0 || (aLocal.mETag != null && aLocal.mETag.equals(aRemote.getContactETag())))
                return;
        }
        ContactInfo info = ContactsSync.queryContact(aService, aRemote.getContactID());
        // A contact that cannot be fetched leaves the local card and its row untouched.
        if (info == null)
            return;
        CardModel card = SyncUtil.convertToCardModel(this, info, aGroupTable);
        SyncEntry entry = (aLocal != null) ? aLocal : new SyncEntry();
        if (aLocal != null) {
            // An existing row keeps its card ID and the card's fields are replaced.
            card.mID = aLocal.mLocalID;
            DBManager.mCard.updateCompletedCard(this, card);
        } else {
            // When a card with the ID the conversion gave already exists, no card or sync row is
            // created.
            if (DBManager.mCard.queryCardExist(card.mID, 1))
                return;
            DBManager.mSync.saveSyncFieldToDatabase(this, card, 1);
            entry.mLocalID = card.mID;
        }
        // The row records the remote contact ID and etag, so an unchanged contact is skipped on
        // the next run.
        entry.mGoogleID = aRemote.getContactID();
        entry.mETag = aRemote.getContactETag();
        entry.mModifiedTime = DateTimeUtil.getSyncNowDate();
        entry.mStatus = 0;
        entry.mAction = 0;
        // Existing rows are updated in place; a new card gets a new sync row.
        if (aLocal != null)
            DBManager.mSync.updateSyncContactByGoogle(entry);
        else
            DBManager.mSync.insertSyncContact(entry);
    }
}
