/*
 * Exercises the duplicate-contacts screen in its merge and delete tabs, reached from the main
 * screen's right drawer as a user would reach it. saveCard writes cards straight to storage with a
 * name, a phone and an e-mail, and queues each one for sync. This lets the tests check both the
 * card table and the sync records afterwards. Each test presses Done, confirms the alert and waits
 * for the activity to finish before querying. The activity's mode, pager and adapters are static,
 * which is why tearDown puts the mode back to merge.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.DeleteContactsAdapter;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class DuplicatedContactsActivityTest {
    @After
    public void tearDown() throws Exception {
        // The delete test switches the static mode. Resetting it here keeps the next test from
        // inheriting the delete tab.
        DuplicatedContactsActivity.mMode = DuplicatedContactsActivity.MODE_MERGE;
        AppTesting.reset();
    }

    @Test
    public void mergesCardsWithTheSameNameAndEmailIntoOne() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // first and second share a name and their e-mails differ only in letter case, so they land
        // in one group. other shares first's phone and e-mail but not its name, so it stays out of
        // that group.
        CardModel first = saveCard(main, "Anna", "Alder", "111", "anna@acme.com");
        CardModel second = saveCard(main, "Anna", "Alder", "222", "ANNA@acme.com");
        CardModel other = saveCard(main, "Bert", "Birch", "111", "anna@acme.com");

        final DuplicatedContactsActivity duplicates = open(main);
        // One group (Anna) with both cards, all checked for merging.
        assertEquals(3, DuplicatedContactsActivity.mMergeCardAdapter.getItems().size());
        duplicates.findViewById(R.id.frameLayout_doneButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(duplicates::isFinishing);

        // Exactly one of the pair survives the merge. Which one is not fixed, so the rest of the
        // test follows whichever card still exists.
        boolean firstKept = Card.queryCardExist(first.mID, 1);
        assertTrue(firstKept != Card.queryCardExist(second.mID, 1));
        CardModel merged = Card.queryCompletedCard(duplicates, firstKept ? first.mID : second.mID);
        List<String> phones = new ArrayList<String>();
        for (CardFieldModel phone : merged.mNormalizedFields.get(1)) {
            phones.add(phone.mValue);
        }
        // Sorting makes the check independent of the order in which the merged phones are stored.
        phones.sort(null);
        assertEquals(List.of("111", "222"), phones);
        // Ordinal 0 holds the name, and the merged card keeps a single name field rather than one
        // from each source card.
        assertEquals(1, merged.mNormalizedFields.get(0).size());
        // The removed card's sync record is gone, while the surviving card still has one.
        assertEquals(null, Sync.querySyncContact(firstKept ? second.mID : first.mID));
        assertNotNull(Sync.querySyncContact(merged.mID));
        // A card with a different name is untouched, even though its phone and e-mail match first.
        assertTrue(Card.queryCardExist(other.mID, 1));
    }

    @Test
    public void deleteTabKeepsTheFirstCardOfEachGroup() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        List<String> annas = new ArrayList<String>();
        // Three cards with the same name and e-mail but different phones form one group of three.
        for (String phone : new String[]{"111", "222", "333"}) {
            annas.add(saveCard(main, "Anna", "Alder", phone, "anna@acme.com").mID);
        }

        final DuplicatedContactsActivity duplicates = open(main);
        // Page 1 is the delete tab. The wait below lets the activity switch mMode before the
        // delete adapter is read.
        DuplicatedContactsActivity.mMainViewPager.setCurrentItem(1, false);
        AppTesting.idleUntil(() -> DuplicatedContactsActivity.mMode == DuplicatedContactsActivity.MODE_DELETE);
        // Row 0 is the group's title; its first card stays unchecked.
        String keptID = ((DeleteContactsAdapter.EntryItem) DuplicatedContactsActivity.mDeleteCardAdapter.getItems().get(1)).mCardID;
        duplicates.findViewById(R.id.frameLayout_doneButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTesting.idleUntil(duplicates::isFinishing);

        // Only the unchecked first card keeps both its card row and its sync record; the other two
        // lose both.
        for (String id : annas) {
            assertEquals(id.equals(keptID), Card.queryCardExist(id, 1));
            assertEquals(id.equals(keptID), Sync.querySyncContact(id) != null);
        }
    }

    /**
     * Opens the right drawer with its animation finished, taps the duplicate contacts row, and
     * builds the activity from the intent MainActivity started for a result. It returns only after
     * the merge adapter has items, so callers can read mMergeCardAdapter straight away.
     */
    static DuplicatedContactsActivity open(MainActivity aMain) throws Exception {
        AppTesting.clickAndAnimate(aMain.getWindow().getDecorView(), aMain.findViewById(R.id.frameLayout_RightDrawerButton));
        AppTesting.row(aMain.mRightFrame, aMain.getString(R.string.Com_DuplicateContacts)).performClick();
        Intent intent = shadowOf(aMain).getNextStartedActivityForResult().intent;
        assertEquals(DuplicatedContactsActivity.class.getName(), intent.getComponent().getClassName());
        DuplicatedContactsActivity duplicates = Robolectric.buildActivity(DuplicatedContactsActivity.class, intent).setup().get();
        AppTesting.idleUntil(() -> DuplicatedContactsActivity.mMergeCardAdapter.getItems().size() > 0);
        return duplicates;
    }

    /** A card with a name, a phone and an e-mail, stored and queued for sync as the editor does. */
    static CardModel saveCard(Context aContext, String aFirst, String aLast, String aPhone, String aEmail) {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        // The values are indexed by field ordinal. Ordinal 0 gets no value because the name goes
        // into its data slots below, 1 holds the phone and 2 the e-mail.
        String[] values = {null, aPhone, aEmail};
        for (int ordinal = 0; ordinal < 3; ordinal++) {
            // Each ordinal's list gets one default field. The name is written afterwards at index
            // 0 of ordinal 0, so that entry must already exist, which this loop ensures.
            CardFieldModel field = CardModelManager.createDefaultNormalizedField(ordinal);
            field.mValue = values[ordinal];
            card.mNormalizedFields.get(ordinal).add(field);
        }
        // The first name goes into data slot 1 and the last name into slot 3 of the single name
        // field.
        card.mNormalizedFields.get(0).get(0).mData[1] = aFirst;
        card.mNormalizedFields.get(0).get(0).mData[3] = aLast;
        Card.insertCompletedCard(aContext, card, false, true, false);
        // The tests later check this sync record to see whether the card was kept or removed.
        Sync.insertSyncContact(card.mID);
        return card;
    }
}
