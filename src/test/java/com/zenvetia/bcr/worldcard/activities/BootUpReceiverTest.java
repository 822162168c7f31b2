/*
 * Checks when BootUpReceiver starts NotifyService. It must start the service on a boot-completed
 * broadcast while any of the three reminder modes in AppPreferenceManager is nonzero. It must
 * start nothing when all three are zero, or when the broadcast carries another action. The
 * receiver is called directly. Each started service is taken off the application's queue of
 * started services, so the final null shows that neither of the last two calls added one.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.services.NotifyService;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void bootStartsTheReminderServiceOnlyWhenAReminderIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BootUpReceiver receiver = new BootUpReceiver();

        // All three reminders on.
        setModes(app, 1, 3, 2);
        // getNextStartedService removes the entry it returns, so the next check sees only what the
        // next call started.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Only the birthday reminder on.
        setModes(app, 0, 0, 1);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A single nonzero mode is enough for the service to start.
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // All off; and other broadcasts never start it.
        setModes(app, 0, 0, 0);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        setModes(app, 1, 1, 1);
        // All modes are on here, so the only reason nothing starts is the action, which is not
        // boot-completed.
        receiver.onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Writes the three modes in the order backup, new card, dates; in these checks any nonzero
     * value counts as on.
     */
    private static void setModes(Application aApp, int aBackup, int aNewCard, int aDates) {
        AppPreferenceManager.setBackupNotifyMode(aApp, aBackup);
        AppPreferenceManager.setContactNotifyMode(aApp, aNewCard);
        AppPreferenceManager.setDateNotifyMode(aApp, aDates);
    }
}
