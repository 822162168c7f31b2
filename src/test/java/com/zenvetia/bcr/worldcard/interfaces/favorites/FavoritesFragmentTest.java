/*
 * Drives MainActivity under Robolectric to check the favourites tab. One test marks a card as
 * favourite from the card viewer and expects it to appear in the favourites fragment. The other
 * holds the favourites holder's action button past the long-press timeout and expects no action
 * toast. Each test starts the main activity through AppTesting, adds a card and reloads the card
 * holders before it touches any view.
 */
package com.zenvetia.bcr.worldcard.interfaces.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.database.Card;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, so the next test starts from whatever state
        // AppTesting.reset leaves.
        AppTesting.reset();
    }

    @Test
    public void cardMarkedFavouriteInTheViewerShowsInFavourites() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppTesting.addCard(main, "Grace", "Hopper", "Navy");
        // Reloads the card holders so the new card can be shown; the idleUntil below waits for its
        // row instead of assuming the reload finishes at once.
        main.reloadCardHolders(true, true, false, true);
        View screen = main.getWindow().getDecorView();
        AppTesting.idleUntil(() -> AppTesting.shownTexts(screen).contains("Grace Hopper"));
        View favourites = main.mMainFragmentPagerAdapter.mFavoritesFragment.getView();
        // Before it is marked, the card must be absent from the favourites fragment, so the last
        // assertion shows a change rather than a leftover.
        assertFalse(AppTesting.shownTexts(favourites).contains("Grace Hopper"));

        // Tap the card in the card holder: the viewer opens on it.
        shadowOf(main).clearNextStartedActivities();
        // The started-activity queue was just cleared, so getNextStartedActivity returns the
        // intent this click launches.
        AppTesting.row(screen, "Grace Hopper").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CardViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the activity from the captured intent by itself, so the
        // viewer is built and set up here with that intent and its extras.
        CardViewerActivity viewer = Robolectric.buildActivity(CardViewerActivity.class, intent).setup().get();
        AppTesting.idleUntil(() -> viewer.findViewById(R.id.frameLayout_FavoritesButton).isShown());
        viewer.findViewById(R.id.frameLayout_FavoritesButton).performClick();
        // Marking happens after looper work; this waits until the static favourites list holds
        // exactly one entry.
        AppTesting.idleUntil(() -> MainActivity.mFavoritesList.size() == 1);

        // The stored favourites must agree with the in-memory list: one card.
        assertEquals(1, Card.queryFavoritesInOrder(main).size());
        AppTesting.clickAndAnimate(screen, main.findViewById(R.id.imageView_TabFavorites));
        // After the favourites tab icon is tapped, the sliding tab position reads 1.
        assertEquals(1, main.mSlidingTabPosition);
        assertTrue(AppTesting.shownTexts(favourites).contains("Grace Hopper"));
    }

    @Test
    public void holdingTheActionButtonDoesNotAlsoRunTheAction() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        AppTesting.addCard(main, "Grace", "Hopper", "Navy", 100, 2);
        main.reloadCardHolders(true, true, false, true);
        View screen = main.getWindow().getDecorView();
        AppTesting.clickAndAnimate(screen, main.findViewById(R.id.imageView_TabFavorites));
        View button = main.mMainFragmentPagerAdapter.mFavoritesFragment.getView().findViewById(R.id.tips_favoritesholder_action_button);

        // Held past the long-press time, then let go: the card has no phone, so a call would show its toast.
        long down = SystemClock.uptimeMillis();
        // A down event at (1,1) with no release yet; idling for twice the long-press timeout lets
        // the long-press callback fire before the up event arrives.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No toast means the release after the long press ran no call action.
        assertNull(ShadowToast.getLatestToast());
    }
}
