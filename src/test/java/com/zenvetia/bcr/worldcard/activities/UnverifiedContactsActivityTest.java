/*
 * Checks the screen that lists unverified cards. It is opened from the right drawer, must show
 * only the cards filed in group 3, and a tap opens the card editor for that card. When the editor
 * returns RESULT_OK and no card is left in group 3, the screen must itself finish with RESULT_OK.
 * The static list the screen keeps is cleared after each test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class UnverifiedContactsActivityTest {
    @After
    public void tearDown() throws Exception {
        UnverifiedContactsActivity.mUnverifiedContactsList.clear();
        AppTesting.reset();
    }

    @Test
    public void listsUnverifiedCardsAndClosesWhenTheLastIsChecked() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // A recognised card is filed in its category and in group 3 until the user checks it.
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null, 100, 3);
        // Bert gets no group argument, so he stays out of group 3 and off this screen.
        CardModel bert = AppTesting.addCard(main, "Bert", "Birch", null, 100);

        AppTesting.clickAndAnimate(main.getWindow().getDecorView(), main.findViewById(R.id.frameLayout_RightDrawerButton));
        AppTesting.row(main.mRightFrame, main.getString(R.string.Com_DefaultGroup_UnVerified)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UnverifiedContactsActivity.class.getName(), started.intent.getComponent().getClassName());
        final UnverifiedContactsActivity unverified = Robolectric.buildActivity(UnverifiedContactsActivity.class, started.intent).setup().get();
        AppTesting.idleUntil(() -> AppTesting.shownTexts(unverified.getWindow().getDecorView()).contains(anna.mDisplayName));
        assertFalse(AppTesting.shownTexts(unverified.getWindow().getDecorView()).contains(bert.mDisplayName));
        // One entry in the static list confirms Bert was not loaded at all, not merely hidden.
        assertEquals(1, UnverifiedContactsActivity.mUnverifiedContactsList.size());

        AppTesting.row(unverified.getWindow().getDecorView(), anna.mDisplayName).performClick();
        Intent editor = shadowOf(unverified).getNextStartedActivity();
        assertEquals(CardEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(anna.mID, editor.getStringExtra("card_id"));
        assertEquals(1, editor.getIntExtra("new_mode", 0));

        // Saved as checked, the card leaves group 3; with none left the screen closes.
        Card.deleteGroupOfCard(anna.mID, 3);
        // The editor never runs in this test, so the group change is made directly above before
        // the result is delivered. After this result the screen finds group 3 empty and finishes.
        shadowOf(unverified).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(unverified.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unverified).getResultCode());
    }
}
