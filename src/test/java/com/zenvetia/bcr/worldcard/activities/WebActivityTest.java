/*
 * Follows the help entry in settings to the web screen and checks the address its web view loads.
 * loadedUrl builds a WebActivity from an intent and reads the last URL requested from the WebView
 * placed first in web_container. The help and privacy use types are both expected to load the
 * MANUAL address.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String MANUAL = "http://ftp.manuals.example/public/Download/manual/WCM/WCM_ENG_v520a.htm";

    @After
    public void tearDown() throws Exception {
        AppTesting.reset();
    }

    private String loadedUrl(Intent aIntent) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, aIntent).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.web_container);
        // The WebView is found by position rather than by a layout id, so it must be the
        // container's first child.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void helpInSettingsLoadsTheOnlineManual() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.frameLayout_SettingFragment);
        Preference help = fragment.findPreference("app_help_key");
        // Invokes the listener the settings screen set on the help preference, as a tap on it
        // would.
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WebActivity.HELP_TYPE, started.getIntExtra(WebActivity.USE_TYPE, 0));

        assertEquals(MANUAL, loadedUrl(started));
        // The copied intent keeps every extra of the started one; putExtra replaces only USE_TYPE.
        assertEquals(MANUAL, loadedUrl(new Intent(started).putExtra(WebActivity.USE_TYPE, WebActivity.PRIVACY_TYPE)));
    }
}
