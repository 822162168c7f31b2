/*
 * Opens CardViewerActivity in two ways and checks what its ViewPager's current page shows. It is
 * opened either by tapping a card-holder row or directly with a click_position into the static
 * mCustomSimpleCardList. The checks cover paging, email and website rows that start an intent
 * carried in EXTRA_INTENT, the wait dialog of a reload closing when the viewer is torn down, and
 * the viewer finishing at once when its card is gone. Cards come from
 * DuplicatedContactsActivityTest.saveCard or AppTesting.addCard after MainActivity has started.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class CardViewerActivityTest {
    @After
    public void tearDown() throws Exception {
        // The list is static, so without clearing it one test's cards would still be there in the
        // next test.
        CardViewerActivity.mCustomSimpleCardList.clear();
        AppTesting.reset();
    }

    @Test
    public void showsTheTappedCardsFieldsAndPagesToTheNext() throws Exception {
        final MainActivity main = AppTesting.startMain().get();
        CardModel anna = DuplicatedContactsActivityTest.saveCard(main, "Anna", "Alder", "0211 555", "anna@acme.com");
        CardModel bert = DuplicatedContactsActivityTest.saveCard(main, "Bert", "Birch", "0311 666", "bert@birch.org");
        // The update broadcast with Anna's id makes the holder reload, and the wait polls until
        // her name is shown.
        main.sendBroadcast(new Intent("com.zenvetia.update").putExtra("card_modified", new String[]{anna.mID}));
        AppTesting.idleUntil(() -> AppTesting.shownTexts(main.getWindow().getDecorView()).contains(anna.mDisplayName));

        // A tap in the card holder opens the viewer over the holder's list at that card.
        AppTesting.row(main.getWindow().getDecorView(), anna.mDisplayName).performClick();
        // The tap only records the start for result; its intent is then used to build the viewer.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CardViewerActivity.REQUEST_CODE_CARD_VIEWER, started.requestCode);
        final CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class, started.intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager_CardViewer);
        // Pages fill after setup, so the texts are polled until Anna's email appears.
        AppTesting.idleUntil(() -> AppTesting.shownTexts(currentPage(pager)).contains("anna@acme.com"));
        List<String> shown = AppTesting.shownTexts(currentPage(pager));
        assertTrue(shown.toString(), shown.contains(anna.mDisplayName));
        assertTrue(shown.toString(), shown.contains("0211 555"));
        // Bert's page is laid out next to Anna's, so his email being absent shows that currentPage
        // picked only her page.
        assertFalse(shown.toString(), shown.contains("bert@birch.org"));

        // Swiping on shows Bert.
        pager.setCurrentItem(1, false);
        AppTesting.idleUntil(() -> AppTesting.shownTexts(currentPage(pager)).contains("bert@birch.org"));
        // The static position follows the page shown, here index 1.
        assertEquals(1, CardViewerActivity.mPagerPosition);
    }

    @Test
    public void tappingTheEmailStartsAMailAndMakesTheCardRecent() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = DuplicatedContactsActivityTest.saveCard(main, "Anna", "Alder", "0211 555", "anna@acme.com");
        CardViewerActivity.mCustomSimpleCardList.add(anna);
        // Position 0 indexes the card just added to the static list.
        Intent intent = new Intent(main, CardViewerActivity.class).putExtra("click_position", 0);
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager_CardViewer);
        AppTesting.idleUntil(() -> AppTesting.shownTexts(currentPage(pager)).contains("anna@acme.com"));

        AppTesting.row(currentPage(pager), "anna@acme.com").performClick();

        // The started intent wraps the mail intent in EXTRA_INTENT, and the mailto address is the
        // tapped email.
        Intent mail = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:anna@acme.com", mail.getDataString());
        List<CardModel> recent = Card.queryRecentContacts(main);
        // The tap records the card as the only recent contact.
        assertEquals(1, recent.size());
        assertEquals(anna.mID, recent.get(0).mID);
        assertEquals(3, recent.get(0).mLastAction);
    }

    @Test
    public void tappingAWebsiteThatHasItsSchemeOpensItAsWritten() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = DuplicatedContactsActivityTest.saveCard(main, "Anna", "Alder", "0211 555", "anna@acme.com");
        // Index 5 both creates the field and picks the list it joins; updateCompletedCard stores
        // it before the viewer reads the card.
        CardFieldModel web = CardModelManager.createDefaultNormalizedField(5);
        web.mValue = "https://acme.example";
        anna.mNormalizedFields.get(5).add(web);
        Card.updateCompletedCard(main, anna);
        CardViewerActivity.mCustomSimpleCardList.add(anna);
        Intent intent = new Intent(main, CardViewerActivity.class).putExtra("click_position", 0);
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager_CardViewer);
        AppTesting.idleUntil(() -> AppTesting.shownTexts(currentPage(pager)).contains("https://acme.example"));

        AppTesting.row(currentPage(pager), "https://acme.example").performClick();

        Intent view = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL already has its scheme, and it reaches the intent unchanged.
        assertEquals("https://acme.example", view.getDataString());
    }

    /** The page the pager shows (its neighbours are laid out beside it). */
    private static View currentPage(ViewPager aPager) {
        // The current page is the child whose left edge equals the pager's scroll offset. If none
        // lines up, for example before layout, the pager itself is returned and the callers search
        // all pages.
        for (int i = 0; i < aPager.getChildCount(); i++) {
            if (aPager.getChildAt(i).getLeft() == aPager.getScrollX()) {
                return aPager.getChildAt(i);
            }
        }
        return aPager;
    }

    @Test
    public void leavingTheViewerWhileItsListReloadsClosesTheWaitDialog() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null);
        CardViewerActivity.mCustomSimpleCardList.add(anna);
        Intent intent = new Intent(main, CardViewerActivity.class).putExtra("click_position", 0);
        ActivityController<CardViewerActivity> viewer = Robolectric.buildActivity(CardViewerActivity.class, intent).setup();
        final CardViewerPagerFragment pagerFragment = (CardViewerPagerFragment) viewer.get().getSupportFragmentManager()
                .findFragmentById(R.id.frameLayout_CardViewerFragment);
        // A non-null adapter shows that the first load has ended.
        AppTesting.idleUntil(() -> pagerFragment.mCardViewerPagerAdapter != null);
        // idleFor moves the looper clock on by 100 ms, so delayed messages due in that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first open's tips

        // A reload, as the hosts start one, then the viewer is left before it ends.
        pagerFragment.loadSimpleCardListTask(false);
        // The reload just started shows a dialog, and the latest dialog is the one checked.
        final Dialog wait = ShadowDialog.getLatestDialog();
        // The viewer is torn down while the reload is still running.
        viewer.pause().stop().destroy();
        // The dialog has to close even though its activity is already destroyed.
        AppTesting.idleUntil(() -> !wait.isShowing());
    }

    @Test
    public void closesAtOnceWhenTheCardIsGone() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel anna = AppTesting.addCard(main, "Anna", "Alder", null);
        CardViewerActivity.mCustomSimpleCardList.add(anna);
        // The card stays in the static list but is no longer in the database.
        Card.deleteCompletedCard(anna.mID);

        Intent intent = new Intent(main, CardViewerActivity.class).putExtra("click_position", 0);
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class, intent).setup().get();
        // setup() already ran create, so the viewer is finishing without any idling.
        assertTrue(viewer.isFinishing());
    }
}
