package com.zenvetia.chunghwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void hamiCheckWithoutItsServerIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTesting.grantPermissions();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("466920123456789");
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));

        Verification verification = Robolectric.buildActivity(Verification.class).setup().get();
        for (int i = 0; i < 1000 && !verification.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(verification.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verification).getResultCode());
        assertEquals(0, AppPreferenceManager.getInstance().getActivationMode(app));
        assertFalse(ProtectionUtil.checkLicense(app));
    }
}
