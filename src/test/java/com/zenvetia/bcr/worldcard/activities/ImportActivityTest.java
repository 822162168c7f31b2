/*
 * Follows a shared vCard file from MainActivity's VIEW intent through the Payment licence check
 * into ImportActivity, and checks the imported card. It then shows that once the lite trial is
 * used up, the same import is refused with a warning and nothing more is stored. Each stage is
 * built from the intent the previous activity actually started, found with nextStarted.
 * ExchangeFixture prepares storage before the start and is closed after each test.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.ExchangeFixture;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.iap.Payment;
import com.zenvetia.lite.JNISDK_LITE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
    @After
    public void tearDown() {
        ExchangeFixture.close();
    }

    @Test
    public void openedVcfGoesThroughTheLicenceCheckIntoTheImportAndTheLiteLimitHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted first, before the fixture opens and the file is written under
        // the app's temp path.
        AppTesting.grantPermissions();
        ExchangeFixture.open(app);
        File vcf = new File(FileManager.TEMP_PATH, "shared card.vcf");
        try (FileOutputStream out = new FileOutputStream(vcf)) {
            // A single vCard 3.0 with one name and one cell phone, so the import should give
            // exactly one card.
            out.write("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Anna;;;\r\nTEL;TYPE=CELL:0912 345 678\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(vcf));

        // MainActivity hands the file to the licence check, which (unlicensed, billing unpaid) opens ImportActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Intent toPayment = nextStarted(main, Payment.class);
        // The file's URI is passed on to Payment as the intent data.
        assertEquals(Uri.fromFile(vcf), toPayment.getData());
        Payment payment = Robolectric.buildActivity(Payment.class, toPayment).setup().get();
        ExchangeFixture.waitFor(() -> payment.isFinishing());
        Intent toImport = nextStarted(payment, ImportActivity.class);
        // The extra's default here is true, so reading false shows that Payment set it explicitly.
        assertFalse(toImport.getBooleanExtra("BCR_LICENSE", true));

        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, toImport).setup().get();
        importer.findViewById(R.id.frameLayout_ImportButton).performClick();
        ExchangeFixture.waitFor(() -> importer.isFinishing());
        List<CardModel> cards = DBManager.mCard.querySimpleCardList(app, 1, false);
        assertEquals(1, cards.size());
        // The description holds the vCard's name in given-then-family order and its phone,
        // followed by empty fields.
        assertEquals("Anna Lee|0912 345 678|||", ExchangeFixture.describe(app, cards.get(0).mID));

        // With no free import left, the same file is refused with the lite warning.
        JNISDK_LITE.OverTrialTimes(FileManager.PRIVATE_ROOT_PATH.getBytes(), "x".toCharArray(), 20);
        AppPreferenceManager.getInstance().setImportValue(app, true); // as MainActivity sets it for each file opened
        // The same intent builds a fresh ImportActivity, so only the trial state differs from the
        // first run.
        ImportActivity refused = Robolectric.buildActivity(ImportActivity.class, toImport).setup().get();
        refused.findViewById(R.id.frameLayout_ImportButton).performClick();
        // Idling the main looper lets the warning dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.Prot_lite_warning), shadowOf(warning).getMessage().toString());
        // Still one card, because the refused import stored nothing.
        assertEquals(1, DBManager.mCard.querySimpleCardList(app, 1, false).size());
    }

    /**
     * Takes the activity's started intents in order until one names aTarget. Intents before the
     * match are used up, and intents without a component are skipped. If nothing matches, an
     * AssertionError names the missing class.
     */
    private static Intent nextStarted(android.app.Activity aActivity, Class<?> aTarget) {
        Intent intent;
        while ((intent = shadowOf(aActivity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(aTarget.getName())) {
                return intent;
            }
        }
        throw new AssertionError(aTarget.getSimpleName() + " not started");
    }
}
