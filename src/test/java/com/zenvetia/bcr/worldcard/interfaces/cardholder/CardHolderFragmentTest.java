/*
 * Tests three behaviours of the card holder screen in MainActivity: the free-card count and the
 * camera button, the pull-down sync header, and closing a failed sync while no sync service is
 * bound. Each test starts MainActivity through AppTesting. tearDown clears the spinner property
 * that one test sets and resets the controller, so state does not carry over to the next test.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.camera.Camera;
import com.zenvetia.lite.JNISDK_LITE;

@RunWith(RobolectricTestRunner.class)
public class CardHolderFragmentTest {
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppTesting.reset(mController);
    }

    @Test
    public void eachNewCardUsesOneFreeCardAndTheCameraIsRefusedAtZero() throws Exception {
        mController = AppTesting.startMain();
        MainActivity activity = mController.get();
        shadowOf(activity).clearNextStartedActivities(); // the start's licence check (Payment)

        // With free cards left, the add-by-camera button opens the camera (type 0, into IMAGES_PATH).
        activity.findViewById(R.id.floatingActionButton_Camera).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Camera.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getSerializableExtra("CAMERA_PREF"));

        // Each new card uses one free card.
        int free = JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1);
        assertTrue(free > 0);
        // Cards are inserted straight through Card rather than the UI; each insert should lower
        // the count by one.
        assertTrue(Card.insertCompletedCard(activity, newCard(), false, true, false));
        assertEquals(free - 1, JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1));
        // The loop starts at 1 because one card is already in. With 5 free: 1 insert plus 4 more
        // brings the count to 0.
        for (int i = 1; i < free; i++) {
            assertTrue(Card.insertCompletedCard(activity, newCard(), false, true, false));
        }
        assertEquals(0, JNISDK_LITE.GetCount(FileManager.PRIVATE_ROOT_PATH.getBytes(), 1));

        // At zero the camera is refused with the lite warning.
        activity.findViewById(R.id.floatingActionButton_Camera).performClick();
        // Idling lets the warning dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        // null means no activity was started for the camera.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.Prot_lite_warning), message.getText().toString());
    }

    @Test
    public void pullingTheListDownOpensTheSyncHeaderUntilTheRefreshEnds() throws Exception {
        mController = AppTesting.startMain();
        MainActivity activity = mController.get();
        View refresh = activity.findViewById(R.id.swipe_refresh_widget);
        View header = ((ViewGroup) refresh).getChildAt(0);
        // A negative top padding keeps the header hidden above the list.
        assertTrue(header.getPaddingTop() < 0);

        // A finger pulls the list down from its top and lets go: with no account the header
        // offers the login.
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and is dragged to 600 in two moves, a pull far longer than
        // the header, with x held at 100.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A top padding of 0 means the header is fully shown.
        assertEquals(0, header.getPaddingTop());
        assertTrue(AppTesting.shownTexts(header).contains(activity.getString(R.string.Sync_Login)));

        // Without an account the refresh ends by itself and the header closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(header.getPaddingTop() < 0);
    }

    @Test
    public void closingAFailedSyncWhileNoServiceIsBoundClosesTheHeader() throws Exception {
        // Robolectric's real spinner selection is set before the activity starts and cleared in
        // tearDown.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Storage is opened first so the account can be written before MainActivity reads it on
        // start.
        AppTesting.openStorage(RuntimeEnvironment.getApplication());
        MySetting.init();
        MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "someone@example.com");
        AppPreferenceManager.getInstance().setSyncMethod(RuntimeEnvironment.getApplication(), 1);
        mController = AppTesting.startMain();
        MainActivity activity = mController.get();
        // No service is bound, which is the case this test covers.
        assertNull(MainActivity.mSyncService);

        // The failure's Close button, with an account and a sync method set.
        Button close = activity.findViewById(R.id.btn_sync_status);
        close.performClick();
        // The button hides itself when the failed sync is closed.
        assertEquals(View.GONE, close.getVisibility());
    }

    /**
     * A card with only an ID is enough to use up one free card.
     */
    private static CardModel newCard() {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        return card;
    }
}
