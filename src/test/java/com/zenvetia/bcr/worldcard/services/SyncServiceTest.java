package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        MainActivity.mSyncService = null;
        AppTesting.reset();
    }

    @Test
    public void syncWithoutAnAccountAsksForTheLogin() throws Exception {
        // The host's part of binding: MainActivity's bindService gets the service's binder.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, SyncService.class), service.onBind(null));
        MainActivity main = AppTesting.startMain().get();
        assertSame(service, MainActivity.mSyncService);

        // The pull-to-sync header offers the login; so does the left drawer's entry.
        View header = main.findViewById(R.id.btn_sync_status);
        assertEquals(main.getString(R.string.Sync_Login), ((android.widget.TextView) header).getText().toString());
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("account_fragment"));

        MySetting.deleteData(MySetting.GOOGLE_ACCOUNT);
        service.doSync(true);
        assertFalse(service.isSyncing());
    }

    @Test
    public void syncWithNoReachableGoogleServerFailsAndReleasesTheWaiters() throws Exception {
        // The device's part: the app's storage has room (the host reports none unless told).
        AppTesting.openStorage(mApp);
        ShadowStatFs.registerStats(FileManager.PRIVATE_ROOT_PATH, 100000, 50000, 50000);
        MySetting.init();
        MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "someone@example.com");
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("someone@example.com", "com.google"));
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        final List<Integer> results = new ArrayList<Integer>();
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
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }

        service.doSync(true);
        waiter.join(20000);
        assertFalse("the waiter was not released", waiter.isAlive());
        AppTesting.idleUntil(() -> !results.isEmpty());
        // A failure code (the header shows its message); never 2 (finished) nor a hang.
        assertTrue("result " + results.get(0), results.get(0) < 0);
        assertFalse(service.isSyncing());
    }
}
