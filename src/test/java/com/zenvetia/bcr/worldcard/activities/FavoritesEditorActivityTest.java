/*
 * Checks that reordering favourites by dragging in the favourites editor is written to the
 * database on each drop. It also checks that the new order reaches MainActivity's static
 * favourites list once the editor returns. The editor is built from the intent that the favourites
 * tab's sort button actually started. Its result code is then handed back to MainActivity by hand
 * through receiveResult.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class FavoritesEditorActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void draggedFavouritesKeepTheirNewOrder() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // Cards added in groups 100 and 2 show up as favourites. The drags below show that their
        // starting order is Ada, Grace, Alan.
        AppTesting.addCard(main, "Ada", "Lovelace", null, 100, 2);
        AppTesting.addCard(main, "Grace", "Hopper", null, 100, 2);
        AppTesting.addCard(main, "Alan", "Turing", null, 100, 2);
        // Reloads the card holders so the favourites tab reflects the three cards that were
        // written straight to storage.
        main.reloadCardHolders(true, true, false, true);

        // The favourites tab's sort button opens the editor.
        shadowOf(main).clearNextStartedActivities();
        main.mMainFragmentPagerAdapter.mFavoritesFragment.getView().findViewById(R.id.floatingActionButton_Sort).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FavoritesEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        FavoritesEditorActivity editor = Robolectric.buildActivity(FavoritesEditorActivity.class, started.intent).setup().get();
        ListView list = (ListView) editor.findViewById(R.id.listView_ItemList);

        // Down: Ada below Turing; up: Ada back above Turing.
        AppTesting.drag(list, 0, 2);
        // Each drop is checked against the order stored in the database, not the list view, and
        // polled until it matches. Example: moving row 0 (Ada) to row 2 gives Grace, Alan, Ada.
        AppTesting.idleUntil(() -> names(Card.queryFavoritesInOrder(editor)).equals(Arrays.asList("Grace", "Alan", "Ada")));
        // Moving row 2 back to row 1 puts Ada between Grace and Alan.
        AppTesting.drag(list, 2, 1);
        AppTesting.idleUntil(() -> names(Card.queryFavoritesInOrder(editor)).equals(Arrays.asList("Grace", "Ada", "Alan")));

        editor.findViewById(R.id.frameLayout_BackButton).performClick();
        // This is the step that lets MainActivity refresh mFavoritesList from the editor's result.
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(Arrays.asList("Grace", "Ada", "Alan"), names(MainActivity.mFavoritesList));
    }

    /**
     * Collects first names in list order so lists of cards can be compared as plain strings.
     */
    private static List<String> names(List<CardModel> aCards) {
        List<String> names = new ArrayList<String>();
        for (CardModel card : aCards) {
            names.add(card.mFirstName);
        }
        return names;
    }
}
