/*
 * Starts the promotion screen directly and waits until its web view has been asked to load a page.
 * It then checks the address and which views are shown. With the store check refused, the screen
 * is expected to show the page-based advert: the web view is visible and the other info layout is
 * gone.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;

/** The super-store server (SERVER_URL_EZ, on this machine) is not running, so its check is refused. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAdActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    @Test
    public void refusedStoreCheckShowsTheWebAd() throws Exception {
        // As the right drawer's Com_Promotion row starts it.
        PromotionAdActivity activity = Robolectric.buildActivity(PromotionAdActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.ad_webView);
        // getLastLoadedUrl stays null until the activity calls loadUrl, so this waits for that
        // request.
        AppTesting.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        String url = shadowOf(web).getLastLoadedUrl();
        // The address is checked only by its prefix and one query parameter, so other parameters
        // may vary.
        assertTrue(url, url.startsWith("http://mobile.vendor.example/index.asp?OSType=Android&"));
        assertTrue(url, url.contains("&Product=worldcardmobile&"));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_viatalk_info_layout).getVisibility());
    }
}
