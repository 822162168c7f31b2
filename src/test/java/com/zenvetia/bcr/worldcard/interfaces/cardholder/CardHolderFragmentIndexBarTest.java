/*
 * Drives the index bar of the card holder fragment with synthetic taps and checks which card and
 * letter position MainActivity records as selected. A letter with no cards settles on the nearest
 * letter that has some, and moves forward when no earlier letter has any. Positions count from 0
 * at A, so G is 6, Z is 25 and "#", after Z, is 26.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

@RunWith(RobolectricTestRunner.class)
public class CardHolderFragmentIndexBarTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void indexBarLetterSelectsTheNearestSectionsFirstCard() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel grace = AppTesting.addCard(main, "Grace", "Hopper", null);
        CardModel zed = AppTesting.addCard(main, "Zed", "Shaw", null);
        main.reloadCardHolders(true, true, false, true);
        // Idling lets the reload's posted work run, so the bar and its labels are in place before
        // the taps.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bar = main.mMainFragmentPagerAdapter.mCardHolderFragment.mIndexBar;

        touch(bar, "Z");
        assertEquals(zed.mID, MainActivity.mSelectedGroupCardID);
        // Z is 25 with A counted as 0.
        assertEquals(25, MainActivity.mSelectedIndexLetterPosition);
        // No card under K: the lift settles back on G.
        touch(bar, "K");
        assertEquals(grace.mID, MainActivity.mSelectedGroupCardID);
        assertEquals(6, MainActivity.mSelectedIndexLetterPosition);
        // None under C nor before it: the lift settles forward on G.
        touch(bar, "Z");
        touch(bar, "C");
        assertEquals(grace.mID, MainActivity.mSelectedGroupCardID);
        assertEquals(6, MainActivity.mSelectedIndexLetterPosition);
    }

    @Test
    public void cardsOnlyUnderTheLastLabelAreSettledOn() throws Exception {
        MainActivity main = AppTesting.startMain().get();
        CardModel support = AppTesting.addCard(main, "42", "Support", null);
        main.reloadCardHolders(true, true, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        // None under C nor before it: the lift walks forward to "#", the last label.
        touch(main.mMainFragmentPagerAdapter.mCardHolderFragment.mIndexBar, "C");
        assertEquals(support.mID, MainActivity.mSelectedGroupCardID);
        // "#" comes right after Z, at 26.
        assertEquals(26, MainActivity.mSelectedIndexLetterPosition);
    }

    /** A tap (down and up) on a letter of the index bar. */
    private static void touch(LinearLayout aBar, String aLetter) {
        // The last child whose shown texts include the letter is used, and the letter must be
        // present, or label stays null.
        View label = null;
        for (int i = 0; i < aBar.getChildCount(); i++) {
            if (AppTesting.shownTexts(aBar.getChildAt(i)).contains(aLetter)) {
                label = aBar.getChildAt(i);
            }
        }
        // The tap lands at the label's vertical middle, 5 pixels from the bar's left edge.
        float y = label.getTop() + label.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        aBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Both events share the down time; the up comes 50 ms later.
        aBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // Idling runs any work the up posts, such as settling on a section, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
