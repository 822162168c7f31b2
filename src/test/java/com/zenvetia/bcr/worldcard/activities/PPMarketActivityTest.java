/*
 * Drives the order screen under Robolectric: it fills in the customer name, the phone and a
 * product count, checks the total the screen computes, presses send and waits for a toast. The
 * store server refuses the order, so the test expects the network-unavailable message and expects
 * the screen to stay open. AppTesting.reset runs after the test to clear shared app state.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;

/** The super-store server (SERVER_URL_EZ, on this machine) is not running, so no order gets "ok:1". */
@RunWith(RobolectricTestRunner.class)
public class PPMarketActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void orderIsNotSentWhenTheStoreRefuses() throws Exception {
        PPMarketActivity activity = Robolectric.buildActivity(PPMarketActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_CustomerName)).setText("Lin");
        ((EditText) activity.findViewById(R.id.editText_CustomerPhone)).setText("0912345678");
        ((EditText) activity.findViewById(R.id.editText_ProductCount)).setText("2");
        assertEquals("NT$ 3180", ((TextView) activity.findViewById(R.id.textView_TotalPrice)).getText().toString());
        activity.findViewById(R.id.button_Send).performClick();
        // Idles until a toast exists; the assertion below then checks which message it was.
        AppTesting.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Net_network_error_unavailable),
                ShadowToast.getTextOfLatestToast());
        // Not finishing means a refused order leaves the form open for another try.
        assertFalse(activity.isFinishing());
    }
}
