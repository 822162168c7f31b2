/*
 * Tests Google contact sync against a local contacts server, mServer. A new server is started for
 * each test instance. The constructor points the ContactsSync feed URL and Picasa root URL system
 * properties at it; tearDown stops the server and clears those properties and the static service
 * reference. bindService creates a SyncService and registers its binder with Robolectric, so
 * MainActivity's own bindService receives it; tests that skip it run MainActivity with no service.
 * Login, sync and logout are driven through the header and the left drawer, and the results are
 * compared on the device and on the server as another client sees them.
 */
package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.api.services.contact.ContactSyncInfo;
import com.google.api.services.contact.ContactsSync;
import com.google.api.services.picasa.PicasaUrl;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.contacts.Birthday;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.extensions.FamilyName;
import com.google.gdata.data.extensions.GivenName;
import com.google.gdata.data.extensions.Name;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.device.ContactsServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContactsServerStandIn mServer;

    public SyncServiceTest() throws Exception {
        // JUnit 4 builds a new test instance for each test method, so every test gets its own
        // server and an empty contact store.
        mServer = new ContactsServerStandIn();
        // Set before any test body builds a ContactsSync, so clients created in the tests, and by
        // the app, talk to mServer.
        System.setProperty(ContactsSync.PROPERTY_FEEDS_URL, mServer.getUrl() + "/m8/feeds/");
        System.setProperty(PicasaUrl.PROPERTY_ROOT_URL, mServer.getUrl() + "/data/");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        // Only some tests set this; clearing it keeps their spinner behaviour out of the other
        // tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        System.clearProperty(ContactsSync.PROPERTY_FEEDS_URL);
        System.clearProperty(PicasaUrl.PROPERTY_ROOT_URL);
        // Set when MainActivity binds; as a static it would otherwise survive into the next test.
        MainActivity.mSyncService = null;
        AppTesting.reset();
    }

    /** The host's part of binding: MainActivity's bindService gets the service's binder. */
    private SyncService bindService() {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Robolectric has no service to hand to bindService unless told. Registering this binder
        // for the component makes MainActivity's binding connect to this exact instance.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, SyncService.class), service.onBind(null));
        return service;
    }

    @Test
    public void syncWithoutAnAccountAsksForTheLogin() throws Exception {
        SyncService service = bindService();
        MainActivity main = AppTesting.startMain().get();
        // assertSame proves the bind path stored the very instance created above.
        assertSame(service, MainActivity.mSyncService);

        // The pull-to-sync header offers the login; so does the left drawer's entry.
        View header = main.findViewById(R.id.btn_sync_status);
        // With no account stored, the pull-to-sync header offers the login.
        assertEquals(main.getString(R.string.Sync_Login), ((android.widget.TextView) header).getText().toString());
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("account_fragment"));

        // The stored account is removed so doSync finds none.
        MySetting.deleteData(MySetting.GOOGLE_ACCOUNT);
        service.doSync(true);
        // Without an account, doSync returns without leaving a sync running.
        assertFalse(service.isSyncing());
    }

    @Test
    public void loginWithTheDevicesAccountThenSyncSendsTheCardsAndBringsTheContactsBack() throws Exception {
        // The device: its Google account, a card of the app, room in the app's storage; its spinners report a
        // selection once, when laid out (the host's own call their listener on every setSelection).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // An account of type "com.google", which the login dialog lists; it is clicked below as
        // the dialog's first item.
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("someone@example.com", "com.google"));
        AppTesting.openStorage(mApp);
        AppTesting.addCard(mApp, "Ada", "Lovelace", "Engines Ltd");
        // The arguments are total, free and available blocks, so the app's free-space check sees
        // room before syncing.
        ShadowStatFs.registerStats(FileManager.PRIVATE_ROOT_PATH, 100000, 50000, 50000);
        // A contact of the account made elsewhere.
        ContactEntry elsewhere = new ContactEntry();
        Name name = new Name();
        name.setGivenName(new GivenName("Grace", null));
        name.setFamilyName(new FamilyName("Hopper", null));
        elsewhere.setName(name);
        // A second client with its own token acts as another device writing to the same account's
        // feed.
        ContactsService otherDevice = new ContactsSync().setAuthToken("other-device", 30000);
        // Inserted before the app syncs, so the sync has to download it.
        otherDevice.insert(new URL(mServer.getUrl() + "/m8/feeds/contacts/default/full"), elsewhere);
        SyncService service = bindService();
        MainActivity main = AppTesting.startMain().get();

        // Opening the drawer with its animation lays out the rows that are clicked next.
        AppTesting.clickAndAnimate(main.getWindow().getDecorView(), main.findViewById(R.id.frameLayout_LeftDrawerButton));
        AppTesting.row(main.mLeftFrame, main.getString(R.string.Sync_Login)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The sync icon is shown once login has finished, so the looper is run until then.
        AppTesting.idleUntil(() -> LeftDrawerFragment.mSyncImageView.isShown());
        assertEquals("someone@example.com", MySetting.queryData(MySetting.GOOGLE_ACCOUNT));
        assertTrue(AppTesting.shownTexts(main.mLeftFrame).contains(main.getString(R.string.Sync_Logout)));

        LeftDrawerFragment.mSyncImageView.performClick();
        // The sync runs off the main thread, so the looper is run until isSyncing turns false.
        AppTesting.idleUntil(() -> !service.isSyncing());
        List<String> remote = new ArrayList<String>();
        for (ContactSyncInfo contact : ContactsSync.queryAllContactsSyncTable(otherDevice)) {
            remote.add(ContactsSync.queryContact(otherDevice, contact.getContactID()).getNameFields().get(0).mFirst);
        }
        // In the server's order, the contact from the other device comes first and the uploaded
        // card follows it.
        assertEquals(Arrays.asList("Grace", "Ada"), remote);
        List<String> cards = new ArrayList<String>();
        for (CardModel each : DBManager.mCard.querySimpleCardList(mApp, 1, false)) {
            cards.add(each.mFirstName + " " + each.mLastName);
        }
        // Sorted because the test does not assert database order.
        Collections.sort(cards);
        assertEquals(Arrays.asList("Ada Lovelace", "Grace Hopper"), cards);
    }

    @Test
    public void aBirthdayWithoutAYearComesBackWithItsMonthAndDay() throws Exception {
        ContactsService device = new ContactsSync().setAuthToken("device", 30000);
        ContactEntry entry = new ContactEntry();
        // "--03-15" is a month and day with no year, in the XML schema gMonthDay form.
        entry.setBirthday(new Birthday("--03-15"));
        device.insert(new URL(mServer.getUrl() + "/m8/feeds/contacts/default/full"), entry);
        String id = ContactsSync.queryAllContactsSyncTable(device).get(0).getContactID();

        Calendar when = Calendar.getInstance();
        // Read back through the app's own query. The value is in milliseconds and is converted in
        // the default zone, so only month and day are checked.
        when.setTimeInMillis(ContactsSync.queryContact(device, id).getBirthday().mValue.getValue());
        assertEquals(Calendar.MARCH, when.get(Calendar.MONTH));
        assertEquals(15, when.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void logoutWhileTheServiceIsMissingClosesItsWaitDialog() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppTesting.openStorage(mApp);
        // The settings table is initialised before the account is written, so the drawer offers
        // logout rather than login.
        MySetting.init();
        MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "someone@example.com");
        MainActivity main = AppTesting.startMain().get();
        assertNull(MainActivity.mSyncService); // not bound: the host gives MainActivity no service

        AppTesting.clickAndAnimate(main.getWindow().getDecorView(), main.findViewById(R.id.frameLayout_LeftDrawerButton));
        // Logout shows a wait dialog; even with no service to stop, the dialog must close by
        // itself.
        AppTesting.row(main.mLeftFrame, main.getString(R.string.Sync_Logout)).performClick();
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        AppTesting.idleUntil(() -> !wait.isShowing());
    }

    @Test
    public void syncWithNoReachableGoogleServerFailsAndReleasesTheWaiters() throws Exception {
        // Stopped before the sync, so every connection to the feeds fails.
        mServer.stop();
        // The device's part: the app's storage has room (the host reports none unless told).
        AppTesting.openStorage(mApp);
        ShadowStatFs.registerStats(FileManager.PRIVATE_ROOT_PATH, 100000, 50000, 50000);
        MySetting.init();
        MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "someone@example.com");
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("someone@example.com", "com.google"));
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        final List<Integer> results = new ArrayList<Integer>();
        // Messages arrive on the main looper. Those with what 1 are skipped, so the first recorded
        // value is the sync's outcome, checked below.
        service.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMessage) {
                if (aMessage.what != 1) {
                    results.add(aMessage.what);
                }
            }
        });
        // As LeftDrawerFragment's logout waits for a running sync to end.
        Thread waiter = new Thread(() -> {
            synchronized (MainActivity.mSignal) {
                try {
                    MainActivity.mSignal.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        waiter.start();
        // Spins until the thread is really waiting; a notify sent before that would be lost and
        // the join would time out.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }

        service.doSync(true);
        // A bounded join, so a missing notify fails the assertion instead of hanging the build.
        waiter.join(20000);
        assertFalse("the waiter was not released", waiter.isAlive());
        // The result is posted to the main looper, so the looper is run until the handler has
        // recorded it.
        AppTesting.idleUntil(() -> !results.isEmpty());
        // A failure code (the header shows its message); never 2 (finished) nor a hang.
        assertTrue("result " + results.get(0), results.get(0) < 0);
        assertFalse(service.isSyncing());
    }
}
