package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.CoverFlowViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowFragmentTest {
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mController);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMainScreenShowsTheCardsInTheCoverFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        AppTesting.addCard(app, "Alice", "Brown", null);
        AppTesting.addCard(app, "Bob", "Carter", null);

        mController = AppTesting.startMain();
        MainActivity activity = mController.get();

        assertEquals(View.GONE, activity.findViewById(R.id.viewPager_MainCards).getVisibility());
        CoverFlowFragment fragment = (CoverFlowFragment) activity.getSupportFragmentManager().findFragmentByTag("cover_flow");
        assertNotNull(fragment);
        FeatureCoverFlow coverFlow = (FeatureCoverFlow) fragment.getView().findViewById(R.id.coverFlow);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < coverFlow.getAdapter().getCount(); i++) {
            Object item = coverFlow.getAdapter().getItem(i);
            if (item instanceof CoverFlowAdapter.EntryItem) {
                names.add(((CoverFlowAdapter.EntryItem) item).mPrimaryText);
            }
        }
        assertEquals(2, names.size());
        assertTrue(names.toString(), names.contains("Alice Brown") && names.contains("Bob Carter"));
        assertTrue(coverFlow.getChildCount() > 0);
        String shown = ((TextView) fragment.getView().findViewById(R.id.textView_Name)).getText().toString();
        assertTrue(shown, names.contains(shown));
    }

    @Test
    @Config(qualifiers = "land")
    public void tappedCardOfTheShownTabOpensInTheCoverFlowViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.openStorage(app);
        CardModel alice = AppTesting.addCard(app, "Alice", "Brown", null);
        CardModel bob = AppTesting.addCard(app, "Bob", "Carter", null, 100, 2);

        mController = AppTesting.startMain();
        MainActivity activity = mController.get();
        shadowOf(activity).clearNextStartedActivities(); // the start's licence check (Payment)
        assertEquals(alice.mID, tapCentredCard(activity).getStringExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID));

        // The favourites tab: its cards and title in the cover flow.
        activity.findViewById(R.id.imageView_TabFavorites).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CoverFlowFragment fragment = (CoverFlowFragment) activity.getSupportFragmentManager().findFragmentByTag("cover_flow");
        assertEquals(1, fragment.mCoverFlow.getAdapter().getCount());
        GroupModel favourites = Group.queryGroup(2);
        GroupManager.updateGroupName(activity, favourites);
        assertEquals(favourites.mNameExt, ((TextView) fragment.getView().findViewById(R.id.textView_GroupName)).getText().toString());
        assertEquals(bob.mID, tapCentredCard(activity).getStringExtra(CoverFlowViewerActivity.INTENT_ID_CARD_ID));
    }

    /** Taps the card in the middle of the cover flow: the activity it starts. */
    private static Intent tapCentredCard(MainActivity aActivity) {
        CoverFlowFragment fragment = (CoverFlowFragment) aActivity.getSupportFragmentManager().findFragmentByTag("cover_flow");
        FeatureCoverFlow coverFlow = fragment.mCoverFlow;
        float x = coverFlow.getWidth() / 2f;
        float y = coverFlow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        coverFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(aActivity).getNextStartedActivity();
        assertEquals(CoverFlowViewerActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
