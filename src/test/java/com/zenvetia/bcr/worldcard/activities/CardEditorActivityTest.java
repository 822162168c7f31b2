/*
 * Follows CardEditorActivity from MainActivity's card holder to a stored card. The add menu's
 * manual-input button is found by its label and clicked, and the intent it recorded is used to
 * build the editor. A field is found by the hint string that CardModelManager returns, then text
 * is typed into it and the card is saved. The checks follow the card into the database, the
 * free-card count from JNISDK_LITE, and MainActivity's static group card list and window. Every
 * test starts MainActivity first, and AppTesting.reset runs after each test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.clans.fab.FloatingActionButton;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.lite.JNISDK_LITE;

@RunWith(RobolectricTestRunner.class)
public class CardEditorActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void cardTypedIntoTheEditorShowsUpInTheCardHolder() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        // The free-card count is read before the save, so a drop of exactly one can be checked.
        int freeCards = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);

        clickAddByHand(main);
        // Robolectric only records the start; the intent and request code are checked and then
        // used to build the editor by hand.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CardEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CardEditorActivity.REQUEST_CODE_EDITOR, started.requestCode);

        final CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned string is matched against field hints, and the typed name goes into the
        // first field that matches.
        String firstNameHint = CardModelManager.getCardFieldDataString(editor, 1, 1, null);
        EditText firstName = findByHint(editor.getWindow().getDecorView(), firstNameHint).get(0);
        firstName.setText("Zelda");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        // The editor finishes after the save has run, so the looper is idled until isFinishing
        // turns true.
        AppTesting.idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Stored, one free card used, and listed by the card holder after the update broadcast.
        String cardID = CardEditorActivity.mCard.mID;
        assertTrue(Card.queryCardExist(cardID, 1));
        assertEquals(freeCards - 1, JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1));
        // The holder reloads after an update broadcast, so the list is polled until it holds
        // exactly this card.
        AppTesting.idleUntil(() -> MainActivity.mGroupCardList.size() == 1);
        CardModel listed = MainActivity.mGroupCardList.get(0);
        assertEquals(cardID, listed.mID);
        assertTrue(listed.mDisplayName.contains("Zelda"));
        AppTesting.idleUntil(() -> AppTesting.shownTexts(main.getWindow().getDecorView()).contains(listed.mDisplayName));
    }

    @Test
    public void saveIsRefusedForAnEmptyCardAndWhenNoFreeCardsAreLeft() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        Intent intent = new Intent(main, CardEditorActivity.class).putExtra(CardEditorActivity.INTENT_ID_NEW_MODE, 2);
        CardEditorActivity editor = Robolectric.buildActivity(CardEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        // With no field filled in, the save is refused before anything is stored.
        assertEquals(editor.getString(R.string.Tip_CanNotSaveWithoutContent), shownMessage());

        // The free cards are used up: neither the editor's save nor the add menu lets a card in.
        JNISDK_LITE.OverTrialTimes(FileManager.PRIVATE_ROOT_PATH.getBytes(), new char[0], 0);
        findByHint(editor.getWindow().getDecorView(), CardModelManager.getCardFieldDataString(editor, 1, 1, null))
                .get(0).setText("Zelda");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        // Idling lets the refusal dialog appear before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(editor.getString(R.string.Prot_lite_warning), shownMessage());
        assertFalse(editor.isFinishing());
        // The editor stays open and the card count is 0, so the refusal comes before any write.
        assertEquals(0, Card.queryCardCount(editor));

        // After the reset, shownMessage reads the dialog that the add menu shows, not the editor's
        // earlier dialog.
        ShadowAlertDialog.reset();
        clickAddByHand(main);
        // clickAddByHand cleared the earlier starts, so null means this click opened no editor.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.Prot_lite_warning), shownMessage());
    }

    @Test
    public void fieldsTypedBeforeTheScreenTurnsAreSaved() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        Intent intent = new Intent(main, CardEditorActivity.class).putExtra(CardEditorActivity.INTENT_ID_NEW_MODE, 2);
        ActivityController<CardEditorActivity> controller = Robolectric.buildActivity(CardEditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CardEditorActivity editor = controller.get();
        findByHint(editor.getWindow().getDecorView(), CardModelManager.getCardFieldDataString(editor, 1, 1, null))
                .get(0).setText("Zelda");

        // recreate destroys the editor and creates it again with its saved state; the typed name
        // has to survive into the save.
        editor = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        AppTesting.idleUntil(editor::isFinishing);
        AppTesting.idleUntil(() -> MainActivity.mGroupCardList.size() == 1);
        assertTrue(MainActivity.mGroupCardList.get(0).mDisplayName.contains("Zelda"));
    }

    /**
     * Asserts that the latest alert dialog is showing and returns its message. String.valueOf
     * turns a null message into the text "null", so the equality check fails instead of throwing.
     */
    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The card holder's add menu: "manual input". */
    private static void clickAddByHand(MainActivity aMain) {
        // Clearing the queue means the caller's next read sees only what this click started.
        shadowOf(aMain).clearNextStartedActivities();
        // Every button whose label matches is clicked; if none matches, nothing happens and the
        // caller's checks fail.
        ViewGroup addMenu = aMain.mMainFragmentPagerAdapter.mCardHolderFragment.mFabAdd;
        String label = aMain.getString(R.string.Data_AddFromManuallyInput);
        for (int i = 0; i < addMenu.getChildCount(); i++) {
            View child = addMenu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
    }

    /**
     * Collects each EditText under aView whose hint equals aHint, depth-first in child order. A
     * missing hint becomes the text "null" rather than throwing. The list is empty when nothing
     * matches, so the callers' get(0) throws.
     */
    private static List<EditText> findByHint(View aView, String aHint) {
        List<EditText> found = new ArrayList<EditText>();
        if (aView instanceof EditText && aHint.equals(String.valueOf(((EditText) aView).getHint()))) {
            found.add((EditText) aView);
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                found.addAll(findByHint(((ViewGroup) aView).getChildAt(i), aHint));
            }
        }
        return found;
    }
}
