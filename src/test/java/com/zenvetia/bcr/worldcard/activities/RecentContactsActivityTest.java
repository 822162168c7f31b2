/*
 * Checks the recent-contacts screen end to end. Three cards are added from the main screen, two of
 * them get a last action recorded, and the screen is opened from the right drawer as the app does.
 * The texts shown are filtered down to the three names to check the order and that the uncontacted
 * card is absent. A tap must then start the card viewer, with the viewer's static list set to the
 * recent list. tearDown clears the static lists both screens keep, since they outlive a single
 * activity instance.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class RecentContactsActivityTest {
    @After
    public void tearDown() throws Exception {
        RecentContactsActivity.mRecentContactsList = null;
        CardViewerActivity.mCustomSimpleCardList.clear();
        AppTesting.reset();
    }

    @Test
    public void listsContactedCardsNewestActionFirst() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null);
        CardModel bert = AppTesting.addCard(main, "Bert", "Birch", null);
        AppTesting.addCard(main, "Carl", "Cedar", null);
        // Bert is called, a second later Anna is mailed (as the card viewer records them); Carl never.
        Card.updateLastAction(bert.mID, 1);
        AppTesting.idleUntil(() -> true);
        // The sleep puts Anna's action more than a second after Bert's in wall-clock time; the
        // expected order lists Anna, the later one, first.
        Thread.sleep(1100);
        Card.updateLastAction(anna.mID, 3);

        // Right drawer → "Recent contacts".
        AppTesting.clickAndAnimate(main.getWindow().getDecorView(), main.findViewById(R.id.frameLayout_RightDrawerButton));
        AppTesting.row(main.mRightFrame, main.getString(R.string.Com_RecentContacts)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecentContactsActivity.REQUEST_CODE_RECENT_CONTACTS, started.requestCode);
        // Builds the screen from the exact intent main passed to startActivityForResult, so it
        // sees the same extras.
        RecentContactsActivity recent = Robolectric.buildActivity(RecentContactsActivity.class, started.intent).setup().get();
        AppTesting.idleUntil(() -> true);

        List<String> names = new ArrayList<String>();
        for (String text : AppTesting.shownTexts(recent.getWindow().getDecorView())) {
            // Carl is matched by substring, so any row showing his name at all would count and
            // break the expected list.
            if (text.equals(anna.mDisplayName) || text.equals(bert.mDisplayName) || text.contains("Carl")) {
                names.add(text);
            }
        }
        assertEquals(List.of(anna.mDisplayName, bert.mDisplayName), names);

        // A tap opens the viewer over the recent list at that card.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        AppTesting.row(recent.getWindow().getDecorView(), bert.mDisplayName).performClick();
        assertEquals(CardViewerActivity.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
        // The recent list is [Anna, Bert], so Bert sits at index 1 of the viewer's list.
        assertEquals(bert.mID, CardViewerActivity.mCustomSimpleCardList.get(1).mID);
    }
}
