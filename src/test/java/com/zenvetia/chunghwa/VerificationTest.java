/*
 * Drives the carrier licence path for a SIM that has no licence. MainActivity's start runs
 * Payment; once Payment's result is handed back, MainActivity launches Verification with the
 * carrier request code. The license server set up in setUp answers with a refusal, and the test
 * checks the shown error, the cancelled result and that no licence or activation mode was stored.
 * Results are forwarded by hand with receiveResult, because each activity is built separately by
 * Robolectric.
 */
package com.zenvetia.chunghwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.device.LicenseServerStandIn;
import com.zenvetia.iap.Payment;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * Local server whose URL is put in the system property that HamiLicenseChecker's auth URL is
     * read from.
     */
    private LicenseServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new LicenseServerStandIn();
        System.setProperty(HamiLicenseChecker.PROPERTY_AUTH_URL, mServer.getHamiUrl());
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared before the server stops, so no later test is sent to a stopped
        // server.
        System.clearProperty(HamiLicenseChecker.PROPERTY_AUTH_URL);
        mServer.stop();
        AppTesting.reset();
    }

    @Test
    public void carrierSimWithoutLicenceIsCheckedWithTheCarrierAndStaysUnlicensed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Both SIM values are set before startMain, so they are already in place when the start's
        // licence check runs.
        telephony.setSimOperatorName("\u4e2d\u83ef\u96fb\u4fe1");
        telephony.setSubscriberId("466920123456789");
        MainActivity main = AppTesting.startMain().get();

        // The start's licence check (Payment) finds none, so the carrier is asked.
        ShadowActivity.IntentForResult payment = shadowOf(main).getNextStartedActivityForResult();
        Payment paymentActivity = Robolectric.buildActivity(Payment.class, payment.intent).setup().get();
        // Payment finishes by itself. Waiting for isFinishing makes its result code and intent
        // final before they are forwarded to MainActivity.
        AppTesting.idleUntil(paymentActivity::isFinishing);
        shadowOf(main).receiveResult(payment.intent, shadowOf(paymentActivity).getResultCode(), shadowOf(paymentActivity).getResultIntent());
        ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Verification.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(AppDefs.CHUNGHWA_INTENT_REQUESTCODE, check.requestCode);

        // The carrier's server refuses; the refusal is shown and Exit hands it back.
        Verification verification = Robolectric.buildActivity(Verification.class, check.intent).setup().get();
        // A ProgressDialog is itself an AlertDialog, so the wait skips the progress shown during
        // the server call and stops at the refusal dialog.
        AppTesting.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // The message must be the carrier error string filled with 014.
        assertEquals(app.getString(R.string.Prot_chunghwa_error_1, "014"), shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verification).getResultCode());
        shadowOf(main).receiveResult(check.intent, shadowOf(verification).getResultCode(), shadowOf(verification).getResultIntent());

        // Three checks show the refusal left the app unlicensed: the lite purchase flag is unset,
        // the activation mode is 0 and the licence check fails.
        assertFalse(MainActivity.mIsLitePurchased);
        assertEquals(0, AppPreferenceManager.getInstance().getActivationMode(app));
        assertFalse(ProtectionUtil.checkLicense(app));
    }
}
