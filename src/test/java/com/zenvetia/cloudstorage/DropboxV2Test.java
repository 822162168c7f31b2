/*
 * Runs the cloud scenarios shared from GoogleDriveTest against DropboxV2, with its client pointed
 * at a local cloud server through a system property. Two tests store a token directly, then run
 * the export-import round trip and the storage rules. The third starts signed out and plays the
 * Dropbox SDK's browser sign-in inside the sign-in screen before backing up.
 */
package com.zenvetia.cloudstorage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.ExchangeFixture;
import com.zenvetia.device.CloudServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DropboxV2Test {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private CloudServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new CloudServerStandIn();
        // Set before any Dropbox call, so the client DropboxV2 builds sends its requests to the
        // local server.
        System.setProperty(DropboxV2.PROPERTY_SERVER_URL, mServer.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Drops the client DropboxV2 keeps, so that no later test reaches this server.
        DropboxV2.getInstance().mApi = null;
        System.clearProperty(DropboxV2.PROPERTY_SERVER_URL);
        mServer.stop();
        AppTesting.reset();
    }

    @Test
    public void cardsExportedToDropboxImportBackThroughTheScreens() throws Exception {
        // The token the Dropbox sign-in would have stored.
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setAccessTokenManually(mContext, "token-2");

        // The row id picks the Dropbox entry on both the export screen and the import screen.
        GoogleDriveTest.exportThenImport(mContext, R.id.linearLayout_Dropbox);
    }

    @Test
    public void signedOutTheRowSignsInAndBacksUp() throws Exception {
        // The start sets up the app's Dropbox key.
        AppTesting.startMain();

        GoogleDriveTest.signInThenBackUp(mContext, R.id.linearLayout_Dropbox, signIn -> {
            // The Dropbox SDK's AuthActivity, which it started, opens Dropbox's sign-in page in the browser; the
            // browser answers with the app's db-<key> URI and the token, and the sign-in screen comes back.
            signIn.pause();
            // The sign-in screen is paused first, as it would be when the browser covers it.
            // AuthActivity is built from the intent the screen started.
            ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class,
                    shadowOf(signIn.get()).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // AuthActivity's next started activity carries the sign-in page URI. Its k and state
            // query parameters are needed to build a callback the SDK will take.
            Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
            // The state is sent back unchanged and the token arrives as oauth_token_secret, so the
            // stored token becomes token-2.
            auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + page.getQueryParameter("k")
                    + "://1/connect?oauth_token=oauth2:&oauth_token_secret=token-2&uid=1&state=" + page.getQueryParameter("state"))));
            // AuthActivity is closed before the sign-in screen resumes, as happens when the
            // browser hands control back.
            auth.pause().stop().destroy();
            signIn.resume();
        });
    }

    @Test
    public void filesAreReplacedListedOverPagesByExtensionFetchedAndDeleted() throws Exception {
        // Provider 6 and token-2, as in the round-trip test, before the direct storage calls.
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setAccessTokenManually(mContext, "token-2");

        GoogleDriveTest.storageRules(mContext);
    }
}
