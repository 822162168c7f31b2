/*
 * Fills in the activation preferences, adds a matching account and asserts
 * ProtectionUtil.checkLicense stays false for each activation mode from 0 to 4. It then writes a
 * payment file for a different account and checks modes 4 and 1 again. tearDown resets the app
 * state so the stored preferences and the file don't reach other tests.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.lite.JNISDK_LITE;

/** The licence check is false without a genuine payment file; PaymentTest covers the file Payment writes. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionUtilTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void licenceStaysOffWithoutAPaymentFileForTheAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferenceManager preferences = AppPreferenceManager.getInstance();
        // Fresh state: nothing is stored, so the check is false.
        assertFalse(ProtectionUtil.checkLicense(app));

        // This account matches the activation account set below, so only the payment file is
        // missing.
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));
        preferences.setActivationDate(app, "2020/01/01");
        preferences.setActivationCode(app, "ABCD-EFGH-IJKL");
        preferences.setActivationAccount(app, "buyer@example.com");
        // The check time is now, so a stale check time plays no part in the result.
        preferences.setLicenseCheckTime(app, DateTimeUtil.getCurrentUnixTime());
        // Each mode is checked with all other preferences filled.
        for (int mode = 0; mode <= 4; mode++) {
            preferences.setActivationMode(app, mode);
            assertFalse("mode " + mode, ProtectionUtil.checkLicense(app));
        }

        // A payment file written for another account does not license this one.
        String dir = app.getApplicationInfo().dataDir + File.separator;
        // Generated for this package but for a different account than the activation one; each
        // string is passed as bytes in the platform default charset.
        JNISDK_LITE.GeneratePaymentFile(dir.getBytes(), app.getPackageName().getBytes(), "bcr_license".getBytes(),
                "other@example.com".getBytes());
        // Modes 4 and 1 are checked again now that a file exists.
        preferences.setActivationMode(app, 4);
        assertFalse(ProtectionUtil.checkLicense(app));
        preferences.setActivationMode(app, 1);
        assertFalse(ProtectionUtil.checkLicense(app));
    }
}
