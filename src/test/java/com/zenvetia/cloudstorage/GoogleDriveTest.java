package com.zenvetia.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.activities.ImportActivity;
import com.zenvetia.bcr.worldcard.exchange.ExchangeFixture;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportSelectorFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.device.CloudServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    private CloudServerStandIn mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = new CloudServerStandIn();
        System.setProperty(GoogleDrive.PROPERTY_ROOT_URL, mServer.getUrl() + "/");
        mContext = RuntimeEnvironment.getApplication();
        ExchangeFixture.open(mContext);
    }

    @After
    public void tearDown() {
        System.clearProperty(GoogleDrive.PROPERTY_ROOT_URL);
        mServer.stop();
        ExchangeFixture.close();
    }

    @Test
    public void cardsExportedToDriveImportBackThroughTheScreens() throws Exception {
        // A session saved earlier, which the screens restore with setAccessTokenManually.
        AppPreferenceManager.getInstance().setAccountGoogleDrive(mContext, "user@example.com");
        AppPreferenceManager.getInstance().setTokenGoogleDrive(mContext, "token-1");

        exportThenImport(mContext, mServer, R.id.linearLayout_GoogleDrive, false);
    }

    /**
     * Export: the cloud row of ExportActivity, .wcxf, the export button; the card is deleted; import: the cloud row
     * of ImportActivity, the listed file, the import button of the category page. The card must come back.
     */
    static void exportThenImport(Context aContext, CloudServerStandIn aServer, int aRowId, boolean aDropbox) throws Exception {
        String id = ExchangeFixture.addCard(aContext, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", true);
        String described = ExchangeFixture.describe(aContext, id);
        Intent exportIntent = new Intent(aContext, ExportActivity.class)
                .putStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, new ArrayList<String>(Arrays.asList(id)));
        final Activity export = Robolectric.buildActivity(ExportActivity.class, exportIntent).setup().get();
        export.findViewById(aRowId).performClick();
        ExchangeFixture.waitFor(() -> export.findViewById(R.id.frameLayout_ShareWCXF) != null);
        export.findViewById(R.id.frameLayout_ShareWCXF).performClick();
        export.findViewById(R.id.frameLayout_ActionButton).performClick();
        ExchangeFixture.waitFor(() -> export.isFinishing());
        assertEquals(aContext.getString(R.string.Tip_ExportFinished), ShadowToast.getTextOfLatestToast());
        List<String> uploaded = aServer.listFileNames(aDropbox);
        assertEquals(1, uploaded.size());
        assertTrue(uploaded.get(0).endsWith(".wcxf"));

        DBManager.mCard.deleteCompletedCard(id);

        // Robolectric reports no free space unless told; the download checks it.
        ShadowStatFs.registerStats(FileManager.TEMP_PATH, 100000, 50000, 50000);
        final ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        importer.findViewById(aRowId).performClick();
        ExchangeFixture.waitFor(() -> selector(importer) != null);
        RecyclerView list = (RecyclerView) selector(importer).getView().findViewById(R.id.recyclerView_FieldList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayout_Container).performClick();
        ExchangeFixture.waitFor(() -> importer.findViewById(R.id.frameLayout_ImportButton) != null);
        importer.findViewById(R.id.frameLayout_ImportButton).performClick();
        ExchangeFixture.waitFor(() -> importer.isFinishing());

        List<CardModel> cards = DBManager.mCard.querySimpleCardList(aContext, 1, false);
        assertEquals(1, cards.size());
        assertEquals(described, ExchangeFixture.describe(aContext, cards.get(0).mID));
    }

    private static Fragment selector(ImportActivity aActivity) {
        for (Fragment fragment : aActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImportSelectorFragment && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }
}
