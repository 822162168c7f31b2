/*
 * Tests the Payment activity's licence check and purchase flow in Robolectric, with the static
 * IInAppBillingService.sOwnedSku deciding what the account owns. Two tests start MainActivity,
 * take the Payment intent it starts for a result, run Payment until it finishes and hand the
 * result back to MainActivity. Each then checks the result code, the BCR_LICENSE extra,
 * MainActivity.mIsLitePurchased, the activation mode and ProtectionUtil.checkLicense. The third
 * test starts Payment directly with CLEAR_TOP, once unpaid and once with the SKU owned. tearDown
 * clears the static SKU and purchase flag and calls AppTesting.reset.
 */
package com.zenvetia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Permissions are granted before each test, ahead of any activity start.
        AppTesting.grantPermissions();
    }

    @After
    public void tearDown() throws Exception {
        // Both statics outlive the test, so they are cleared before the next one reads them.
        IInAppBillingService.sOwnedSku = null;
        MainActivity.mIsLitePurchased = false;
        AppTesting.reset();
    }

    /** Runs Payment until it finishes; the inventory query answers on its own thread. */
    private Payment runPayment(Intent aIntent) throws Exception {
        Payment payment = Robolectric.buildActivity(Payment.class, aIntent).setup().get();
        // Polls at most 500 times at 10 ms, about 5 seconds, idling the main looper each round so
        // answers posted from the query thread are delivered.
        for (int i = 0; i < 500 && !payment.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if Payment never calls finish within the polling budget.
        assertTrue(payment.isFinishing());
        return payment;
    }

    /** MainActivity's start check: Payment with VERIFY_ENABLE, its answer handed back to MainActivity. */
    private Payment verifyFromMainActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting MainActivity must itself have requested Payment for a result with VERIFY_ENABLE
        // set.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Payment.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra(Payment.VERIFY_ENABLE, false));

        Payment payment = runPayment(started.intent);
        Intent relaunch = shadowOf(payment).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The defaults differ (true against false), so a BCR_LICENSE missing from both intents
        // fails the check instead of matching.
        assertEquals(relaunch.getBooleanExtra("BCR_LICENSE", true),
                shadowOf(payment).getResultIntent().getBooleanExtra("BCR_LICENSE", false));
        // Delivers Payment's code and intent to MainActivity as its activity result, so
        // MainActivity's own handling of the answer also runs.
        shadowOf(main).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return payment;
    }

    @Test
    public void startCheckReportsNotPurchasedWithTheBillingServiceUnpaid() throws Exception {
        // An account is added so the check does not stop for lack of one.
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("buyer@example.com", "com.google"));
        // Starting from true shows that the check itself clears the flag when nothing is owned.
        MainActivity.mIsLitePurchased = true;

        Payment payment = verifyFromMainActivity();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertFalse(shadowOf(payment).getResultIntent().getBooleanExtra("BCR_LICENSE", true));
        assertFalse(MainActivity.mIsLitePurchased);
        // The unpaid answer must leave no licence behind after MainActivity handles it.
        assertFalse(ProtectionUtil.checkLicense(mApp));
    }

    @Test
    public void startCheckReportsPurchasedWhenTheAccountOwnsTheLicence() throws Exception {
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("buyer@example.com", "com.google"));
        // The owned SKU is the only difference from the unpaid test.
        IInAppBillingService.sOwnedSku = "bcr_license";

        Payment payment = verifyFromMainActivity();

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertTrue(MainActivity.mIsLitePurchased);
        // The owned licence must have been recorded as activation mode 4.
        assertEquals(4, AppPreferenceManager.getInstance().getActivationMode(mApp));
        assertTrue(ProtectionUtil.checkLicense(mApp));
    }

    @Test
    public void getButtonPurchaseEndsWithoutALicence() throws Exception {
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("buyer@example.com", "com.google"));
        // As VersionManager.startActivity starts it from the lite dialog's "Get" button.
        Intent get = new Intent(mApp, Payment.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Payment unpaid = runPayment(get);
        // The unpaid purchase starts no other activity.
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertFalse(ProtectionUtil.checkLicense(mApp));

        // Owned already: the service offers no buy intent, so the purchase flow ends in failure.
        IInAppBillingService.sOwnedSku = "bcr_license";
        Payment owned = runPayment(get);
        // The owned case sets no result intent, and the activation mode stays 0.
        assertNull(shadowOf(owned).getResultIntent());
        assertEquals(0, AppPreferenceManager.getInstance().getActivationMode(mApp));
        assertFalse(ProtectionUtil.checkLicense(mApp));
    }
}
