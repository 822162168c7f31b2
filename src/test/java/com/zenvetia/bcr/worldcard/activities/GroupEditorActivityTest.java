/*
 * Walks the category editor through adding, renaming, deleting and reordering categories, opened
 * from the left drawer's category button. After each step it checks the group table rather than
 * the screen. Dialog steps go through answerDialog, which types text, confirms and idles the main
 * looper, so each assertion sees the finished work. rowOf, idOf and orderOf map a shown name to a
 * list position, a group ID and a stored order, and each returns -1 when the name is not found.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

@RunWith(RobolectricTestRunner.class)
public class GroupEditorActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void categoriesAreAddedRenamedDeletedAndReordered() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        GroupModel clients = AppTesting.addCategory(main, "Clients");
        GroupModel partners = AppTesting.addCategory(main, "Partners");
        CardModel card = AppTesting.addCard(main, "Grace", "Hopper", null, clients.mID);

        // The left drawer's category settings button opens the editor.
        View screen = main.getWindow().getDecorView();
        // The drawer is opened with its animation run so that the button inside it can be clicked.
        AppTesting.clickAndAnimate(screen, main.findViewById(R.id.frameLayout_LeftDrawerButton));
        // Clears earlier started intents so the next one is the editor's.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.tips_leftdrawer_categoryeditor_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupEditorActivity.class.getName(), intent.getComponent().getClassName());
        GroupEditorActivity editor = Robolectric.buildActivity(GroupEditorActivity.class, intent).setup().get();
        View root = editor.getWindow().getDecorView();

        // Add "Suppliers".
        editor.findViewById(R.id.frameLayout_AddButton).performClick();
        answerDialog("Suppliers");
        // A newly added category takes the largest group ID.
        assertEquals(Group.getMaxGroupID(), idOf("Suppliers"));

        // Rename "Clients"; the name "Partners" is taken and refused.
        AppTesting.row(root, "Clients").performClick();
        answerDialog("Partners");
        // A taken name leaves the rename dialog open, so answerDialog answers that same dialog
        // again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerDialog("Customers");
        assertEquals("Customers", Group.queryGroup(clients.mID).mNameExt);

        // Delete it: its card falls back to Unfiled.
        View customersRow = AppTesting.row(root, "Customers");
        // Climbs from the matched text view to the first ancestor that contains the remove button,
        // which is the whole list row.
        while (customersRow.findViewById(R.id.click_remove) == null) {
            customersRow = (View) customersRow.getParent();
        }
        customersRow.findViewById(R.id.click_remove).performClick();
        // button1 is the dialog's positive button, which confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppTesting.idleUntil(() -> !Group.queryGroupExist(clients.mID));
        ArrayList<GroupModel> groupsOfCard = Card.queryGroupsOfCard(card.mID);
        // The card belonged only to Clients, so after the deletion it sits in group 100 alone.
        assertEquals(1, groupsOfCard.size());
        assertEquals(100, groupsOfCard.get(0).mID);

        // Drag "Suppliers" above "Partners"; leaving the editor saves the order.
        AppTesting.idleUntil(() -> AppTesting.shownTexts(root).contains("Suppliers") && !AppTesting.shownTexts(root).contains("Customers"));
        ListView list = (ListView) editor.findViewById(R.id.listView_ItemList);
        List<String> names = AppTesting.shownTexts(list);
        // Precondition for the drag: Partners is listed above Suppliers.
        assertTrue(names.indexOf("Partners") < names.indexOf("Suppliers"));
        AppTesting.drag(list, rowOf(list, "Suppliers"), rowOf(list, "Partners"));
        // Back both finishes the editor and saves the order. A lower mOrder means a higher place
        // in the list.
        editor.findViewById(R.id.frameLayout_BackButton).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(orderOf(idOf("Suppliers")) < orderOf(partners.mID));
    }

    /**
     * Uses the most recent dialog, which is why callers answer right after the dialog opens.
     */
    private static void answerDialog(String aText) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTesting.editText(dialog.getWindow().getDecorView()).setText(aText);
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns a visible child index into an adapter position by adding the first visible position.
     * Example: with the first visible position at 3 and the match in child 1, the result is 4.
     * Names scrolled out of view give -1.
     */
    private static int rowOf(ListView aList, String aName) {
        for (int i = 0; i < aList.getChildCount(); i++) {
            if (AppTesting.shownTexts(aList.getChildAt(i)).contains(aName)) {
                return aList.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * Searches all groups by display name and returns the ID of the first match.
     */
    private static int idOf(String aName) {
        for (GroupModel group : Group.queryGroups(true)) {
            if (aName.equals(group.mNameExt)) {
                return group.mID;
            }
        }
        return -1;
    }

    /**
     * Reads a group's stored order from the database, not its place on the screen.
     */
    private static int orderOf(int aGroupID) {
        for (GroupModel group : Group.queryGroups(true)) {
            if (group.mID == aGroupID) {
                return group.mOrder;
            }
        }
        return -1;
    }
}
