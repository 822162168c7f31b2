/*
 * Covers what MainActivity does at start: the Payment licence check, the card holder and both
 * drawers, and routing to settings. It also covers switching categories, falling back to All when
 * the shown category is deleted, and asking for a stored password at start, including after a
 * recreate. seedCardsInACategory writes cards straight to storage before the activity exists, so
 * the screen has to load them itself. Drawer taps go through AppTesting.clickAndAnimate so the
 * animations finish before rows are read. The password tests reset each controller they start
 * before starting another one.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.iap.Payment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context used for seeding and for preferences, available before any activity
     * is started.
     */
    private Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    /** Cards stored before the start, as a previous run of the app leaves them. */
    private GroupModel seedCardsInACategory() {
        // Storage is opened and the default groups are set up first, so the category and cards
        // below have somewhere to go.
        AppTesting.openStorage(mApp);
        Group.initGroupToDatabase(mApp);
        GroupModel clients = AppTesting.addCategory(mApp, "Clients");
        // Ada has no category and Grace goes into Clients. That gives All two cards and Clients
        // one, which the drawer counts below rely on.
        AppTesting.addCard(mApp, "Ada", "Lovelace", "Engines Ltd");
        AppTesting.addCard(mApp, "Grace", "Hopper", "Navy", clients.mID);
        return clients;
    }

    @Test
    public void startShowsCardsAndDrawerRowsAndRoutesSettings() throws Exception {
        seedCardsInACategory();
        MainActivity main = AppTesting.startMain().get();
        View screen = main.getWindow().getDecorView();

        // The licence check runs at the start, through Payment.
        ShadowActivity.IntentForResult payment = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Payment.class.getName(), payment.intent.getComponent().getClassName());
        // VERIFY_ENABLE is read with a false default, so true shows that MainActivity set it.
        assertTrue(payment.intent.getBooleanExtra(Payment.VERIFY_ENABLE, false));

        // The card holder lists every card under "All".
        List<String> texts = AppTesting.shownTexts(screen);
        assertTrue(texts.contains("Ada Lovelace"));
        assertTrue(texts.contains("Grace Hopper"));
        assertTrue(texts.contains(main.getString(R.string.Com_DefaultCategory_All)));

        AppTesting.clickAndAnimate(screen, main.findViewById(R.id.frameLayout_LeftDrawerButton));
        texts = AppTesting.shownTexts(main.mLeftFrame);
        assertTrue(texts.toString(), texts.contains("Clients"));
        // In the shown texts each count follows its category name. That is why the count sits at
        // the name's index plus one: (2) under All and (1) under Clients.
        assertEquals("(2)", texts.get(texts.indexOf(main.getString(R.string.Com_DefaultCategory_All)) + 1));
        assertEquals("(1)", texts.get(texts.indexOf("Clients") + 1));

        AppTesting.clickAndAnimate(screen, main.findViewById(R.id.frameLayout_RightDrawerButton));
        texts = AppTesting.shownTexts(main.mRightFrame);
        assertTrue(texts.containsAll(java.util.Arrays.asList(main.getString(R.string.Com_notify_title),
                main.getString(R.string.Com_DuplicateContacts), main.getString(R.string.Com_BackupRestore),
                main.getString(R.string.Com_Settings))));

        // Choosing Settings both starts SettingActivity for a result and closes the right drawer.
        AppTesting.clickAndAnimate(screen, AppTesting.row(main.mRightFrame, main.getString(R.string.Com_Settings)));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(main.mDrawer.isDrawerOpen(main.mRightFrame));
    }

    @Test
    public void pickedCategoryFillsTheCardHolder() throws Exception {
        GroupModel clients = seedCardsInACategory();
        MainActivity main = AppTesting.startMain().get();
        View screen = main.getWindow().getDecorView();

        AppTesting.clickAndAnimate(screen, main.findViewById(R.id.frameLayout_LeftDrawerButton));
        AppTesting.clickAndAnimate(screen, AppTesting.row(main.mLeftFrame, "Clients"));

        // mGroupID and mGroupCardList are static and hold the category now shown and its cards.
        assertEquals(clients.mID, MainActivity.mGroupID);
        assertEquals(1, MainActivity.mGroupCardList.size());
        assertEquals("Grace Hopper", MainActivity.mGroupCardList.get(0).mDisplayName);
        assertFalse(main.mDrawer.isDrawerOpen(main.mLeftFrame));
        List<String> texts = AppTesting.shownTexts(screen);
        assertTrue(texts.contains("Clients"));
        assertTrue(texts.contains("Grace Hopper"));
        assertFalse(texts.contains("Ada Lovelace"));

        // The shown category is deleted elsewhere: the card holder falls back to "All".
        Group.deleteGroup(clients.mID);
        // The broadcast names the deleted category by its ID as a string. MainActivity then
        // switches to group 1, the All category, which lists both cards again.
        main.sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_category", new String[]{String.valueOf(clients.mID)}));
        AppTesting.idleUntil(() -> MainActivity.mGroupID == 1);
        assertEquals(2, MainActivity.mGroupCardList.size());
    }

    @Test
    public void aSetPasswordIsAskedAtTheStart() throws Exception {
        AppPreferenceManager.setPasswordContent(mApp, "1234");
        ActivityController<MainActivity> first = AppTesting.startMain();
        MainActivity main = first.get();
        View content = main.findViewById(android.R.id.content);
        // The content stays hidden until the right password is entered.
        assertFalse(content.isShown());

        // A wrong password is refused and asked again; the right one shows the cards.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppTesting.editText(dialog.getWindow().getDecorView()).setText("0000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong entry shows the error toast and a new dialog, which is fetched again below.
        assertEquals(main.getString(R.string.Menu_setting_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(content.isShown());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        AppTesting.editText(dialog.getWindow().getDecorView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.isShown());
        assertFalse(main.isFinishing());
        // This ends the first activity before the second start. The stored password is kept, so
        // the second start asks again.
        AppTesting.reset(first);

        // Cancel leaves the app.
        ActivityController<MainActivity> second = AppTesting.startMain();
        // The negative button is Cancel, and it finishes MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get().isFinishing());
        AppTesting.reset(second);
    }

    @Test
    public void thePasswordIsStillAskedAfterTheScreenTurns() throws Exception {
        AppPreferenceManager.setPasswordContent(mApp, "1234");
        ActivityController<MainActivity> controller = AppTesting.startMain();
        // recreate() rebuilds the activity as a screen turn does; the rebuilt one must still hide
        // the content and show the dialog.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().findViewById(android.R.id.content).isShown());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppTesting.reset(controller);
    }
}
