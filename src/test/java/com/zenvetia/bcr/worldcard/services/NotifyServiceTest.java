/*
 * Tests the reminder service that fills the notify table. Each test sets preference modes, saves
 * cards with saveCard and starts NotifyService through Robolectric. Where the daily work is
 * needed, runDailyCheck runs the service's PeriodicTask directly instead of waiting for its Timer.
 * Results are read back with rows as sorted "type:cardID:value" strings, so the assertions don't
 * depend on query order. tearDown resets the static service ID, the viewer's shared card list and
 * the app state, so one test's state can't leak into the next.
 */
package com.zenvetia.bcr.worldcard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NotifyActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.notify.NotifyModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    private static final long DAY = 86400000L;

    @After
    public void tearDown() throws Exception {
        // mServiceID is static, so a value left by one test's startCommand would otherwise carry
        // into the next test.
        NotifyService.mServiceID = -1;
        // The notify list's click handler fills this static list; clearing it keeps the index-0
        // check in the first test about that test's own card.
        CardViewerActivity.mCustomSimpleCardList.clear();
        AppTesting.reset();
    }

    @Test
    public void dailyCheckWritesBackupBirthdayAndNewCardRemindersThatTheListShows() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // These are preference values the service reads. The assertions below show their effect:
        // backup mode 2 reminds after 15 days, date mode 1 reminds of a date one day ahead, and
        // contact mode 1 reminds of a card created a day earlier.
        AppPreferenceManager.setBackupNotifyMode(main, 2);
        AppPreferenceManager.setDateNotifyMode(main, 1);
        AppPreferenceManager.setContactNotifyMode(main, 1);
        // Fifteen days back in UTC, in the yyyy-MM-dd form the preference holds. With backup mode
        // 2 this is overdue, which gives the "0::" row carrying this date as its value.
        String lastBackup = DateTimeUtil.getFutureDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC"), -15 * DAY);
        AppPreferenceManager.setLastBackupNotifyDate(main, lastBackup);
        // Only month and day move to tomorrow, in the default zone. The fixed year is far in the
        // past, so a match shows the year is ignored.
        String birthday = "1990-" + DateTimeUtil.getFutureDate("MM-dd", TimeZone.getDefault(), DAY);
        // An empty created time keeps this card out of the new-card reminders; its birthday gives
        // a type-1 row.
        CardModel anna = saveCard(main, "Anna", "", 7, birthday);
        // No date field, but created one day ago as an ISO UTC timestamp, which contact mode 1
        // turns into a type-3 row with an empty value.
        CardModel bert = saveCard(main, "Bert", DateTimeUtil.getFutureDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), -DAY), 7, null);

        runDailyCheck(main);

        List<String> rows = rows(main);
        // Sorted rows: the backup row has no card ID and carries the last backup date, the
        // birthday row carries the whole stored date, and the new-card row has an empty value.
        assertEquals(List.of("0::" + lastBackup, "1:" + anna.mID + ":" + birthday, "3:" + bert.mID + ":"), rows);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three reminders still produce a single status-bar notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The notification list (right drawer) shows the birthday and the new card.
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class, new Intent(main, NotifyActivity.class)).setup().get();
        // The list is filled after setup, so the looper is run until the card's name is shown
        // before anything is checked.
        AppTesting.idleUntil(() -> AppTesting.shownTexts(list.getWindow().getDecorView()).contains(anna.mDisplayName));
        assertTrue(AppTesting.shownTexts(list.getWindow().getDecorView()).contains(bert.mDisplayName));
        // The static list behind the drawer holds one entry per notify row.
        assertEquals(3, NotifyActivity.mNotifyList.size());
        // A birthday opens the card; the backup reminder opens backup and restore.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        AppTesting.row(list.getWindow().getDecorView(), anna.mDisplayName).performClick();
        assertEquals(CardViewerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The click puts the chosen card at index 0 of the viewer's static list before the viewer
        // opens.
        assertEquals(anna.mID, CardViewerActivity.mCustomSimpleCardList.get(0).mID);
        AppTesting.row(list.getWindow().getDecorView(), list.getString(R.string.Com_notify_backup_content)).performClick();
        assertEquals(BackupRestoreActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remindsOfDatesExactlyTheChosenLeadTimeAhead() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppPreferenceManager.setBackupNotifyMode(main, 2);
        // Thirteen days since the last backup reminder does not trigger one under mode 2, unlike
        // the fifteen days in the first test.
        AppPreferenceManager.setLastBackupNotifyDate(main, DateTimeUtil.getFutureDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC"), -13 * DAY));
        // Date mode 3 means a seven-day lead: only the dates a week ahead are expected, not
        // tomorrow's birthday.
        AppPreferenceManager.setDateNotifyMode(main, 3);
        // Contact mode 0: the card created a day ago below yields no new-card row.
        AppPreferenceManager.setContactNotifyMode(main, 0);
        String inAWeek = DateTimeUtil.getFutureDate("MM-dd", TimeZone.getDefault(), 7 * DAY);
        String tomorrow = DateTimeUtil.getFutureDate("MM-dd", TimeZone.getDefault(), DAY);
        CardModel anna = saveCard(main, "Anna", "", 7, "1980-" + inAWeek);
        saveCard(main, "Bert", "", 7, "1980-" + tomorrow);
        // Ordinal 8 is an anniversary field, which gives a type-2 row.
        CardModel carl = saveCard(main, "Carl", "", 8, "2001-" + inAWeek);
        saveCard(main, "Dora", DateTimeUtil.getFutureDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), -DAY), 7, null);

        runDailyCheck(main);
        // A second run on the same day must not duplicate rows for the same dates.
        runDailyCheck(main);

        // A second run adds nothing. 7 days ahead: Anna's birthday and Carl's anniversary; no backup after 13 of 14 days; no new cards.
        assertEquals(List.of("1:" + anna.mID + ":1980-" + inAWeek, "2:" + carl.mID + ":2001-" + inAWeek), rows(main));
    }

    @Test
    public void firstStartWithCardsRemindsToBackUpAtOnce() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppTesting.addCard(main, "Anna", "Alder", null);

        // startCommand alone, without the periodic task, already writes the backup reminder when a
        // card exists and no last backup date is stored.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);

        // The value is empty here, unlike the daily-check row, which carries the previous reminder
        // date.
        assertEquals(List.of("0::"), rows(main));
        // The service stores today's UTC date, so the next backup reminder is counted from now.
        assertEquals(DateTimeUtil.getCurrentDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC")),
                AppPreferenceManager.getInstance().getLastBackupNotifyDate(main));
    }

    @Test
    public void tappingASectionHeaderOpensNothing() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppTesting.addCard(main, "Anna", "Alder", null);
        // The backup reminder gives the list a section header titled with the backup title.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class, new Intent(main, NotifyActivity.class)).setup().get();
        String header = list.getString(R.string.Com_notify_backup_title);
        AppTesting.idleUntil(() -> AppTesting.shownTexts(list.getWindow().getDecorView()).contains(header));
        shadowOf(main.getApplication()).clearNextStartedActivities();

        AppTesting.row(list.getWindow().getDecorView(), header).performClick();

        // A header row starts no activity, so the queue stays empty.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Starts the service as the app does, then runs its daily 09:00 task now (the Timer would wait). */
    private static void runDailyCheck(Context aContext) throws Exception {
        // startCommand runs first, as the app does, so the task sees the service in its started
        // state.
        NotifyService service = Robolectric.buildService(NotifyService.class).create().startCommand(0, 1).get();
        // PeriodicTask is a private inner class whose constructor takes the enclosing service, so
        // it is found by its binary name and made accessible.
        Constructor<?> task = Class.forName(NotifyService.class.getName() + "$PeriodicTask").getDeclaredConstructor(NotifyService.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance(service)).run();
    }

    /** Notify rows as "type:cardID:value", in type order. */
    private static List<String> rows(Context aContext) {
        List<String> rows = new ArrayList<String>();
        for (NotifyModel notify : Notify.queryNotify(aContext)) {
            rows.add(notify.mNotifyType + ":" + notify.mNotifyCardID + ":" + notify.mNotifyValue);
        }
        // sort(null) uses natural String order, which groups rows by their leading type digit and
        // then by card ID.
        rows.sort(null);
        return rows;
    }

    /** A card with a first name and one date field (ordinal 7 birthday, 8 anniversary), created at aCreated. */
    private static CardModel saveCard(Context aContext, String aFirst, String aCreated, int aOrdinal, String aDate) {
        CardModel card = new CardModel();
        // A fresh 10-character ID, so cards saved in one test never collide.
        card.mID = CardModelManager.createUniqueID(10);
        card.mCreatedTime = aCreated;
        // Ordinal 0 is the name list; mData[1] holds the first name.
        CardFieldModel name = CardModelManager.createDefaultNormalizedField(0);
        name.mData[1] = aFirst;
        card.mNormalizedFields.get(0).add(name);
        if (aDate != null) {
            CardFieldModel date = CardModelManager.createDefaultNormalizedField(aOrdinal);
            date.mValue = aDate;
            // mNormalizedFields is indexed by ordinal, so the date lands in the birthday or
            // anniversary list.
            card.mNormalizedFields.get(aOrdinal).add(date);
        }
        // Written straight to the database, bypassing the editor; the service reads cards from
        // there.
        Card.insertCompletedCard(aContext, card, false, true, false);
        return card;
    }
}
