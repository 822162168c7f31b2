/*
 * Checks that TipsManager shows its queued TipsWindows one at a time on play(). The first tip is
 * set to close by its button, so it ignores taps on its content, and pressing the button brings up
 * the second tip. Dismissing the last tip sends R.id.click_tips to the handler given to the
 * manager, and a further play() shows nothing.
 */
package com.zenvetia.tipsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

@RunWith(RobolectricTestRunner.class)
public class TipsManagerTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    /** A tip over the left drawer's sync button, built as LeftDrawerFragment builds its first-run tip. */
    private TipsWindow tip(MainActivity aActivity, String aText, boolean aButtonDismiss) {
        // Title and description get the same text; aButtonDismiss chooses whether a tap on the
        // content closes the tip or only its button does.
        TipsWindow window = new TipsWindow(aActivity);
        window.setTitle(aText);
        window.setDescription(aText);
        window.setMainTarget(new ViewTarget(R.id.imageView_SettingsButton, aActivity));
        window.setMainTargetVisible(true);
        window.setButtonDismiss(aButtonDismiss);
        window.setDrawType(FocusRegionType.CIRCLE);
        return window;
    }

    /**
     * Depth-first search that returns aView itself if it is a Button, else the first Button among
     * its descendants, or null; the loop ends at once for views that are not groups.
     */
    private static Button findButton(View aView) {
        if (aView instanceof Button) {
            return (Button) aView;
        }
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) aView).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void tipsShowOneAfterAnotherAndTheLastDismissReportsTheClick() throws Exception {
        MainActivity activity = AppTesting.startMain().get();
        final List<Integer> messages = new ArrayList<Integer>();
        // The handler records each message's what, so the test can count what the manager reports;
        // it runs on the main looper, hence the idle() calls before each check.
        TipsManager manager = new TipsManager(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message aMessage) {
                messages.add(aMessage.what);
            }
        });
        TipsWindow first = tip(activity, "Tap to sync", true);
        TipsWindow second = tip(activity, "Pull to sync", false);
        manager.add(first);
        manager.add(second);

        manager.play();
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.getContentView().performClick();
        assertTrue("a tip with a button stays until the button is pressed", first.isShowing());
        findButton(first.getContentView()).performClick();
        // Runs what the button click posted, so the switch to the second tip is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // Passing from one tip to the next reports nothing; only the last dismiss sends a message.
        assertTrue(messages.isEmpty());

        second.getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertEquals(1, messages.size());
        assertEquals(R.id.click_tips, (int) messages.get(0));

        // The queue is spent, so playing again shows neither tip.
        manager.play();
        assertFalse(first.isShowing() || second.isShowing());
    }
}
