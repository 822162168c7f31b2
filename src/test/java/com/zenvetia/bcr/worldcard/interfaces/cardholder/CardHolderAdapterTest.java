/*
 * Checks the order and section headers that the main card list adapter builds. Six cards are added
 * through the running MainActivity, the holders are reloaded, and rows() flattens the adapter into
 * strings, with headers in brackets, so the whole list is checked in one assertion. The sort field
 * is then switched to company and the list checked again. AppTesting.reset in tearDown puts shared
 * state back for the next test.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class CardHolderAdapterTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void cardsAreSectionedByIndexLetterAndSortedWithinIgnoringCase() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // Names and companies mix upper and lower case, one name starts with a digit and one card
        // has no company, so each rule gets exercised.
        AppTesting.addCard(main, "grace", "Hopper", "navy");
        AppTesting.addCard(main, "Zed", "Shaw", "Books Inc");
        AppTesting.addCard(main, "alan", "Turing", "Bletchley");
        AppTesting.addCard(main, "Anna", "Karenina", "bletchley park");
        AppTesting.addCard(main, "42", "Support", "Acme");
        AppTesting.addCard(main, "Ada", "Lovelace", null);

        // By name (the default): letters in order, digits under "#" at the end.
        main.reloadCardHolders(true, true, false, true);
        // "alan" falls between "Ada" and "Anna", so case is ignored within a section, and "42
        // Support" sits under "#" after Z.
        assertEquals(Arrays.asList("[A]", "Ada Lovelace", "alan Turing", "Anna Karenina", "[G]", "grace Hopper",
                "[Z]", "Zed Shaw", "[#]", "42 Support"), rows());

        // By company, as the setting changes it: no company goes under "#".
        AppPreferenceManager.setSortField(main, 1);
        // The preference alone does not change the list; the holders must be reloaded.
        main.reloadCardHolders(true, true, false, true);
        // By company, "Bletchley", "bletchley park" and "Books Inc" share B in that order,
        // ignoring case, and rows still show the person's name.
        assertEquals(Arrays.asList("[A]", "42 Support", "[B]", "alan Turing", "Anna Karenina", "Zed Shaw",
                "[N]", "grace Hopper", "[#]", "Ada Lovelace"), rows());
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // The rows come from MainActivity's static adapter field, not from a view.
        CardHolderAdapter adapter = MainActivity.mGroupCardAdapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items that are neither a section nor an entry are skipped.
            CardHolderAdapter.Item item = adapter.getItem(i);
            if (item instanceof CardHolderAdapter.SectionItem) {
                rows.add("[" + ((CardHolderAdapter.SectionItem) item).mText + "]");
            } else if (item instanceof CardHolderAdapter.EntryItem) {
                rows.add(((CardHolderAdapter.EntryItem) item).mPrimaryText);
            }
        }
        return rows;
    }
}
