package com.zenvetia.bcr.worldcard.interfaces.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowFragmentTest {
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        DatabaseBase.closeDatabase();
        Field preferences = AppPreferenceManager.class.getDeclaredField("mPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMainScreenShowsTheCardsInTheCoverFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        FileManager.initDir(app);
        DatabaseBase.openDatabase(app);
        insertCard(app, "Alice Brown");
        insertCard(app, "Bob Carter");

        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();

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

    private static void insertCard(Application aApp, String aName) {
        CardModel card = new CardModel();
        card.mID = CardModelManager.createUniqueID(10);
        CardFieldModel name = new CardFieldModel();
        name.mType = 1;
        name.mValue = aName;
        name.mData[1] = aName.split(" ")[0];
        name.mData[3] = aName.split(" ")[1];
        card.mNormalizedFields.get(0).add(name);
        assertTrue(Card.insertCompletedCard(aApp, card, false, true, false));
    }
}
