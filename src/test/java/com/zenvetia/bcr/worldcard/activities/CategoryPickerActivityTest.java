/*
 * Drives the category picker in its save-when-Done mode and then reads the card's groups back from
 * the database to see what was stored. Each test sets the static card list before building the
 * activity and passes the card's current group IDs in the intent, so the picker starts from the
 * card's real state. The second test recreates the activity between the tap and Done, so a checked
 * row has to survive the rebuild. tearDown resets the app and clears the static list so no card
 * carries over into the next test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

@RunWith(RobolectricTestRunner.class)
public class CategoryPickerActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
        // mCardList is static, so it outlives the activity; left set, this test's card would still
        // be in it when the next test starts.
        CategoryPickerActivity.mCardList = null;
    }

    @Test
    public void pickedCategoriesReplaceUnfiledAndKeepTheFavourite() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        GroupModel clients = AppTesting.addCategory(main, "Clients");
        GroupModel partners = AppTesting.addCategory(main, "Partners");
        // The card starts in groups 100 and 2. The final assertion expects 2 to remain and 100 to
        // be gone, which matches the test name's unfiled and favourite.
        CardModel card = AppTesting.addCard(main, "Grace", "Hopper", null, 100, 2);

        // As the card viewer's category button starts it.
        CategoryPickerActivity.mCardList = new ArrayList<CardModel>(Arrays.asList(card));
        Intent intent = new Intent(main, CategoryPickerActivity.class)
                .putExtra(CategoryPickerActivity.INTENT_ID_MODE, CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE)
                .putExtra(CategoryPickerActivity.INTENT_ID_CATEGORY_ID_LIST, new ArrayList<Integer>(Arrays.asList(100, 2)));
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, intent).setup().get();
        View root = picker.getWindow().getDecorView();
        AppTesting.row(root, "Clients").performClick();
        AppTesting.row(root, "Partners").performClick();
        picker.findViewById(R.id.frameLayout_DoneButton).performClick();
        // The database is read only once the picker is finishing, so the save started by Done has
        // had time to run.
        AppTesting.idleUntil(picker::isFinishing);

        // A TreeSet makes the comparison ignore the order queryGroupsOfCard returns and any
        // repeated IDs.
        TreeSet<Integer> groupIDs = new TreeSet<Integer>();
        for (GroupModel group : Card.queryGroupsOfCard(card.mID)) {
            groupIDs.add(group.mID);
        }
        // Expected: the favourite 2 plus both picked categories, and no 100.
        assertEquals(new TreeSet<Integer>(Arrays.asList(2, clients.mID, partners.mID)), groupIDs);
    }

    @Test
    public void aCategoryCheckedBeforeTheScreenTurnsIsSaved() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        GroupModel clients = AppTesting.addCategory(main, "Clients");
        CardModel card = AppTesting.addCard(main, "Grace", "Hopper", null, 100);

        CategoryPickerActivity.mCardList = new ArrayList<CardModel>(Arrays.asList(card));
        Intent intent = new Intent(main, CategoryPickerActivity.class)
                .putExtra(CategoryPickerActivity.INTENT_ID_MODE, CategoryPickerActivity.MODE.SAVE_TO_DB_AFTER_PRESS_DONE)
                .putExtra(CategoryPickerActivity.INTENT_ID_CATEGORY_ID_LIST, new ArrayList<Integer>(Arrays.asList(100)));
        ActivityController<CategoryPickerActivity> controller = Robolectric.buildActivity(CategoryPickerActivity.class, intent).setup();
        AppTesting.row(controller.get().getWindow().getDecorView(), "Clients").performClick();
        // recreate() destroys and rebuilds the activity as a screen turn does. Clients was tapped
        // on the old instance, so Done on the new one only saves it if the checked state was
        // carried over.
        CategoryPickerActivity picker = controller.recreate().get();
        picker.findViewById(R.id.frameLayout_DoneButton).performClick();
        AppTesting.idleUntil(picker::isFinishing);

        TreeSet<Integer> groupIDs = new TreeSet<Integer>();
        for (GroupModel group : Card.queryGroupsOfCard(card.mID)) {
            groupIDs.add(group.mID);
        }
        // Only Clients is left, because the card's starting group 100 has been replaced.
        assertEquals(new TreeSet<Integer>(Arrays.asList(clients.mID)), groupIDs);
    }
}
