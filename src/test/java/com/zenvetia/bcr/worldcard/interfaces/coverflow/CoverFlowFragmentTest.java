package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import android.view.View;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;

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
}
