/*
 * Tests the multi-select screen that lists cards with check marks and offers deletion. The screen
 * is entered either by a long press in the card holder or from a prefilled static
 * mSelectingCardList plus an intent, and mCheckedList follows that list's order. Confirmed
 * deletion must remove the checked cards and their sync rows, keep the screen open while cards
 * remain, and close it with RESULT_OK once none are left. The checks must also survive recreation.
 * mSelectingCardList is static, so tearDown empties it.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class SelectingActivityTest {
    @After
    public void tearDown() throws Exception {
        SelectingActivity.mSelectingCardList.clear();
        AppTesting.reset();
    }

    @Test
    public void deletesTheCheckedCardsWithTheirSyncRows() throws Exception {
        final MainActivity main = AppTesting.startMain().get();
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null);
        CardModel bert = AppTesting.addCard(main, "Bert", "Birch", null);
        CardModel carl = AppTesting.addCard(main, "Carl", "Cedar", null);
        for (CardModel card : Arrays.asList(anna, bert, carl)) {
            // Each card gets a sync row first, so the test can show that deletion removes the
            // checked cards' rows and leaves Carl's.
            Sync.insertSyncContact(card.mID);
        }
        // After the update broadcast, the wait below ends once Carl, the last card added, is shown
        // in the card holder, so there are rows to long-press.
        main.sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[]{anna.mID}));
        AppTesting.idleUntil(() -> AppTesting.shownTexts(main.getWindow().getDecorView()).contains(carl.mDisplayName));

        // A long press on Anna in the card holder opens the selection with Anna checked; Bert is tapped.
        AppTesting.row(main.getWindow().getDecorView(), anna.mDisplayName).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectingActivity.REQUEST_CODE_SELECTING, started.requestCode);
        final SelectingActivity selecting = Robolectric.buildActivity(SelectingActivity.class, started.intent).setup().get();
        AppTesting.idleUntil(() -> AppTesting.shownTexts(selecting.getWindow().getDecorView()).contains(bert.mDisplayName));
        AppTesting.row(selecting.getWindow().getDecorView(), bert.mDisplayName).performClick();
        // The order is Anna, Bert, Carl: Anna is checked by the long press, Bert by the tap, and
        // Carl is untouched.
        assertEquals(Arrays.asList(true, true, false), selecting.mCheckedList);

        // More → Delete → confirm.
        selecting.findViewById(R.id.frameLayout_OtherButton).performClick();
        // The More button opens a popup window; its Delete row is reached through the latest popup
        // recorded by the application shadow.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textView_Delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list shrinks to the one unchecked card once deletion completes, which marks the
        // point to check the database.
        AppTesting.idleUntil(() -> SelectingActivity.mSelectingCardList.size() == 1);

        assertFalse(Card.queryCardExist(anna.mID, 1));
        assertFalse(Card.queryCardExist(bert.mID, 1));
        assertTrue(Card.queryCardExist(carl.mID, 1));
        assertNull(Sync.querySyncContact(anna.mID));
        assertNull(Sync.querySyncContact(bert.mID));
        assertNotNull(Sync.querySyncContact(carl.mID));
        assertEquals(carl.mID, SelectingActivity.mSelectingCardList.get(0).mID);
        // One card remains, so the screen stays open here, unlike in the second test.
        assertFalse(selecting.isFinishing());
        // The card holder drops the deleted cards on the update broadcast.
        AppTesting.idleUntil(() -> MainActivity.mGroupCardList.size() == 1);
        assertEquals(carl.mID, MainActivity.mGroupCardList.get(0).mID);
    }

    @Test
    public void deleteNeedsASelectionAndClosesWhenNoCardIsLeft() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null);
        CardModel bert = AppTesting.addCard(main, "Bert", "Birch", null);
        // Cleared first so that the list holds exactly these two cards.
        SelectingActivity.mSelectingCardList.clear();
        SelectingActivity.mSelectingCardList.addAll(Arrays.asList(anna, bert));
        SelectingActivity selecting = Robolectric.buildActivity(SelectingActivity.class,
                new Intent(main, SelectingActivity.class)).setup().get();

        // Nothing checked: a hint, no question.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        selecting.findViewById(R.id.frameLayout_OtherButton).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textView_Delete).performClick();
        assertEquals(selecting.getString(R.string.Tip_NoSelectedItem), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Select all, delete: the screen closes and reports the change.
        selecting.findViewById(R.id.frameLayout_SelectAllButton).performClick();
        selecting.findViewById(R.id.frameLayout_OtherButton).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textView_Delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the screen finishes, which it does once no card is left after the deletion.
        AppTesting.idleUntil(selecting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(selecting).getResultCode());
        assertFalse(Card.queryCardExist(anna.mID, 1));
        assertFalse(Card.queryCardExist(bert.mID, 1));
    }

    @Test
    public void checkedCardsStayCheckedAfterTheScreenTurns() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null);
        CardModel bert = AppTesting.addCard(main, "Bert", "Birch", null);
        CardModel carl = AppTesting.addCard(main, "Carl", "Cedar", null);
        SelectingActivity.mSelectingCardList.addAll(Arrays.asList(anna, bert, carl));
        AppPreferenceManager.getInstance().setIsFirstOpenSelecting(main, false);
        ActivityController<SelectingActivity> controller = Robolectric.buildActivity(SelectingActivity.class,
                new Intent(main, SelectingActivity.class).putExtra("click_position", 0)).setup();
        final SelectingActivity selecting = controller.get();
        AppTesting.idleUntil(() -> AppTesting.shownTexts(selecting.getWindow().getDecorView()).contains(bert.mDisplayName));
        AppTesting.row(selecting.getWindow().getDecorView(), bert.mDisplayName).performClick();

        // recreate destroys and rebuilds the activity as a configuration change does, and the new
        // instance must report the same check list.
        assertEquals(Arrays.asList(true, true, false), controller.recreate().get().mCheckedList);
    }
}
