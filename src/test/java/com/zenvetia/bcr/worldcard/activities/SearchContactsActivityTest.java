/*
 * Exercises the contact search. Cards are added, the search screen is opened from the card
 * holder's button, and keywords are typed through find, which returns the card names the result
 * list shows. It checks a match on part of a surname, a keyword with an apostrophe, a Simplified
 * keyword against Traditional text, and a miss. A second search opened from the favourites tab
 * carries category 2 and returns only the card filed there.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class SearchContactsActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void keywordFindsCardsAlsoAcrossChineseScriptsAndQuotes() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppTesting.addCard(main, "Grace", "Hopper", "Navy");
        AppTesting.addCard(main, "Conan", "O'Brien", null, 100, 2);
        CardModel chinese = AppTesting.addCard(main, "大華", "陳", "東方電子");
        // Reloads the card holder lists so that mGroupCardList holds the new cards; the Chinese
        // card's display name is read from there, as the app shows it.
        main.reloadCardHolders(true, true, false, true);
        String chineseName = null;
        for (CardModel card : MainActivity.mGroupCardList) {
            if (card.mID.equals(chinese.mID)) {
                chineseName = card.mDisplayName;
            }
        }

        // The card holder's search button.
        shadowOf(main).clearNextStartedActivities();
        main.mMainFragmentPagerAdapter.mCardHolderFragment.getView().findViewById(R.id.floatingActionButton_Search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchContactsActivity.class.getName(), intent.getComponent().getClassName());
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class, intent).setup().get();

        assertEquals(Arrays.asList("Grace Hopper"), find(search, "hop"));
        assertEquals(Arrays.asList("Conan O'Brien"), find(search, "O'B"));
        // Stored in Traditional script, found with the Simplified keyword.
        assertEquals(Arrays.asList(chineseName), find(search, "东方"));
        // A miss must still fire the adapter's onChanged, or find would keep waiting in idleUntil.
        assertEquals(Arrays.asList(), find(search, "Lovelace"));

        // From the favourites tab only favourites are searched.
        main.mMainFragmentPagerAdapter.mFavoritesFragment.getView().findViewById(R.id.floatingActionButton_Search).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra(SearchContactsActivity.INTENT_ID_CATEGORY_ID, 0));
        search = Robolectric.buildActivity(SearchContactsActivity.class, intent).setup().get();
        // Conan was added with 2 as the last addCard argument, matching this intent's category 2.
        // "o" also occurs in "Grace Hopper", which is not returned, so only that category is
        // searched.
        assertEquals(Arrays.asList("Conan O'Brien"), find(search, "o"));
    }

    /** Types the keyword and returns the names the result list shows once the search is done. */
    private static List<String> find(SearchContactsActivity aSearch, String aKeyword) throws Exception {
        // A one-element array lets the anonymous observer set a flag that the enclosing method
        // reads.
        final boolean[] isShown = {false};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                isShown[0] = true;
            }
        };
        // mCardAdapter is static, so the observer attaches to whatever adapter that field holds at
        // this moment.
        SearchContactsActivity.mCardAdapter.registerAdapterDataObserver(observer);
        ((EditText) aSearch.findViewById(R.id.search_context)).setText(aKeyword);
        // Advances the main looper's clock by one second, so tasks posted with a delay of up to
        // that long run before the wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTesting.idleUntil(() -> isShown[0]);
        // Unregistering keeps observers from earlier keywords from staying attached to the shared
        // adapter.
        SearchContactsActivity.mCardAdapter.unregisterAdapterDataObserver(observer);
        shadowOf(Looper.getMainLooper()).idle();
        View list = aSearch.findViewById(R.id.recyclerView_CardList);
        List<String> names = AppTesting.shownTexts(list);
        List<String> cardNames = new ArrayList<String>();
        for (CardModel card : MainActivity.mGroupCardList) {
            cardNames.add(card.mDisplayName);
        }
        // retainAll keeps only the texts that equal some card's display name, dropping the list's
        // other labels and keeping the on-screen order.
        names.retainAll(cardNames);
        return names;
    }
}
