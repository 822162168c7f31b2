/*
 * Checks that launching MainActivity starts RegistrationIntentService, and that handling that
 * service's intent under Robolectric, where no push service answers, leaves no REGISTER_ID in the
 * default shared preferences.
 */
package com.zenvetia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvetia.bcr.worldcard.AppTesting;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void registrationAtStartFailsWithoutAPushServiceAndNothingIsStored() throws Exception {
        AppTesting.startMain();
        Application app = RuntimeEnvironment.getApplication();
        // The launch may start other services too, so started intents are walked until one names
        // RegistrationIntentService as its component.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !RegistrationIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, started).create().get();
        // onHandleIntent is called directly with the same intent rather than on a worker thread,
        // so it has finished when the preference check runs.
        service.onHandleIntent(started);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("REGISTER_ID"));
    }
}
