/*
 * Checks the right drawer's Feedback row. Clicking it must start a chooser that wraps a SENDTO
 * mail intent to the app's feedback address. The mail's body must begin with the prompt line and
 * carry report lines in "KEY = value" form, including a stored setting. tearDown resets the app
 * state after each run.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.nearbycontacts.NearbyContactsActivityTest;

/**
 * The right drawer's Feedback row mails the device report. The log file (LogCollector) needs the
 * device's logcat, which the host lacks, so the mail carries the report only, as Camera's fallback does.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void feedbackRowMailsTheDeviceReportToTheFeedbackAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppTesting.startMain().get();
        // Setting 101 appears in the report as SYNC_FINISH_TIME, as asserted below; its stored
        // text is echoed unchanged.
        MySetting.updateData(101, "2026-12-01 10:00");
        // Cleared so the next started activity is the one the Feedback click starts.
        shadowOf(app).clearNextStartedActivities();

        // Finds the drawer row by its shown text and clicks it.
        NearbyContactsActivityTest.clickRow(main, main.getString(R.string.Com_Feedback));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.Com_app_feedback_email_address), mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message, so a failed check prints the whole report.
        assertTrue(body, body.startsWith(app.getString(R.string.Tip_app_feedback_email_prompt) + "\n"));
        assertTrue(body, body.contains("PACKAGE_NAME = " + app.getPackageName() + "\n"));
        assertTrue(body, body.contains("SYNC_FINISH_TIME = 2026-12-01 10:00\n"));
        // Only the subject's start is fixed; the rest of the subject may vary.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.Com_app_feedback_email_subject)));
    }
}
