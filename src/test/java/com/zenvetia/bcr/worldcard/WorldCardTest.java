package com.zenvetia.bcr.worldcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/** The old version's start screen, which nothing in the current app reaches, opened as its launcher did. */
@RunWith(RobolectricTestRunner.class)
public class WorldCardTest {
    private ActivityController<WorldCard> mController;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mController);
    }

    @Test
    public void opensFromAnExplicitIntentAndCopiesTheEngineData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: free memory, and the licence agreement the old version had the user accept.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WorldCard.class.getName());
        mController = Robolectric.buildActivity(WorldCard.class, launch).setup();
        WorldCard activity = mController.get();
        // The copy thread removes its wait dialog (9) once the engine's data files are in place.
        AppTesting.idleUntil(() -> shadowOf(activity).getDialogById(9) == null);

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.main_button_camera).isShown());
        assertTrue(new File(app.getApplicationInfo().dataDir, "eupdict.dat").exists());
    }
}
