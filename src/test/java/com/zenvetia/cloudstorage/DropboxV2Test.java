package com.zenvetia.cloudstorage;

import android.content.Context;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.ExchangeFixture;
import com.zenvetia.device.CloudServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DropboxV2Test {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private CloudServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new CloudServerStandIn();
        System.setProperty(DropboxV2.PROPERTY_SERVER_URL, mServer.getUrl());
    }

    @After
    public void tearDown() {
        // Drops the client DropboxV2 keeps, so that no later test reaches this server.
        DropboxV2.getInstance().mApi = null;
        System.clearProperty(DropboxV2.PROPERTY_SERVER_URL);
        mServer.stop();
    }

    @Test
    public void cardsExportedToDropboxImportBackThroughTheScreens() throws Exception {
        // The token the Dropbox sign-in would have stored.
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setAccessTokenManually(mContext, "token-2");

        GoogleDriveTest.exportThenImport(mContext, R.id.linearLayout_Dropbox);
    }

    @Test
    public void filesAreReplacedListedOverPagesByExtensionFetchedAndDeleted() throws Exception {
        CloudStorageManager.setServiceProvider(6);
        CloudStorageManager.getInstance().setAccessTokenManually(mContext, "token-2");

        GoogleDriveTest.storageRules(mContext);
    }
}
