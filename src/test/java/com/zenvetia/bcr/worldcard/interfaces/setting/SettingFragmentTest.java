/*
 * Opens SettingActivity under Robolectric and drives its SettingFragment preferences as a user
 * would. The open helper builds the activity and finds the fragment in its container. The choose
 * helper clicks a preference and picks an item in the choice dialog it shows. One test picks the
 * second name-order item and checks the stored order, the summary and the reloaded card holder
 * names. The other switches the three reminder preferences and watches NotifyService being stopped
 * and started. MainActivity is started first in each test, and the card lists it keeps are what
 * gets checked.
 */
package com.zenvetia.bcr.worldcard.interfaces.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.preference.Preference;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SettingActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.services.NotifyService;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void lastNameFirstReordersTheCardHolderNames() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppTesting.addCard(main, "Anna", "Alder", null);
        SettingFragment settings = open(main);

        // Item 1 of the name-order dialog; the assertions below read back 1 as the stored order
        // and the east summary.
        choose(settings, "operating_index_name_key", 1);

        assertEquals(1, AppPreferenceManager.getInstance().getWesternNameOrder(main));
        assertEquals(settings.getString(R.string.Menu_contact_name_order_east_summary),
                settings.findPreference("operating_index_name_key").getSummary());
        // The card holder reloads on the setting_update broadcast.
        AppTesting.idleUntil(() -> MainActivity.mGroupCardList.size() == 1
                && MainActivity.mGroupCardList.get(0).mDisplayName.equals("Alder Anna"));
    }

    @Test
    public void turningTheLastReminderOffStopsTheReminderServiceAndOnStartsIt() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // Written before the fragment opens: backup and birthday reminders non-zero, new-card
        // reminder zero, so the test controls which choice leaves no reminder on.
        AppPreferenceManager.setBackupNotifyMode(main, 2);
        AppPreferenceManager.setContactNotifyMode(main, 0);
        AppPreferenceManager.setDateNotifyMode(main, 1);
        SettingFragment settings = open(main);
        // Services started during setup are cleared, so the next-started check at the end sees
        // only the one the last choice starts.
        shadowOf(main.getApplication()).clearStartedServices();

        // Backup off: the birthday reminder is still on, so the service keeps running.
        choose(settings, "operating_backup_notify_key", 0);
        // Null here: turning off one of two active reminders stops nothing.
        assertNull(shadowOf(main.getApplication()).getNextStoppedService());
        // Birthdays off too: nothing left to remind of.
        choose(settings, "operating_date_notify_key", 0);
        assertEquals(0, AppPreferenceManager.getInstance().getDateNotifyMode(main));
        // The stopped-service intents come back in order, and the first one must be NotifyService.
        assertEquals(NotifyService.class.getName(),
                shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        // New cards on (1 day): started again.
        choose(settings, "operating_contact_notify_key", 1);
        assertEquals(1, AppPreferenceManager.getInstance().getContactNotifyMode(main));
        // With every reminder off just before, switching one back on must start NotifyService
        // again.
        assertEquals(NotifyService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Opens the settings as MainActivity's right drawer entry does. */
    private static SettingFragment open(MainActivity aMain) {
        // Uses the same explicit intent as the drawer entry, but builds the activity directly
        // instead of clicking.
        Intent intent = new Intent(aMain, SettingActivity.class);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Looks up the fragment in the framework fragment manager by its container id; the cast
        // fails if a fragment of another type sits there.
        return (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.frameLayout_SettingFragment);
    }

    /** Taps the preference and picks the item in its choice dialog. */
    private static void choose(SettingFragment aSettings, String aKey, int aItem) throws Exception {
        // Calls the click listener directly, so the preference must have one set or this throws a
        // NullPointerException.
        Preference preference = aSettings.findPreference(aKey);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // The dialog only appears after looper work; this waits for the latest dialog to be
        // showing before clicking.
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // aItem is the zero-based position in the dialog's list, for example 0 for the first
        // choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(aItem);
        // Waits until the dialog closes so the preference has handled the choice before the caller
        // asserts.
        AppTesting.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
