/*
 * Tests Google Drive storage against a local cloud server and holds the scenarios that
 * DropboxV2Test reuses. storageRules calls CloudStorageManager directly. signInThenBackUp goes
 * through BackupRestoreActivity and the sign-in screen, and exportThenImport round-trips a card
 * through ExportActivity and ImportActivity. CloudStorageManager answers through a listener, so
 * call waits on ExchangeFixture.waitFor until a return code arrives. The helpers expect the
 * provider and token, or a way to sign in, to be in place already, and they register free space
 * with ShadowStatFs before any download.
 */
package com.zenvetia.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.BackupRestoreActivity;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    @Rule
    public final TestRule mStorage = ExchangeFixture.storage();
    private final Context mContext = RuntimeEnvironment.getApplication();
    private CloudServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new CloudServerStandIn();
        // Set before any Drive call so requests reach the local server. The root URL ends with a
        // slash.
        System.setProperty(GoogleDrive.PROPERTY_ROOT_URL, mServer.getUrl() + "/");
    }

    @After
    public void tearDown() {
        System.clearProperty(GoogleDrive.PROPERTY_ROOT_URL);
        mServer.stop();
    }

    @Test
    public void cardsExportedToDriveImportBackThroughTheScreens() throws Exception {
        // A session saved earlier, which the screens restore with setAccessTokenManually.
        AppPreferenceManager.getInstance().setAccountGoogleDrive(mContext, "user@example.com");
        AppPreferenceManager.getInstance().setTokenGoogleDrive(mContext, "token-1");

        exportThenImport(mContext, R.id.linearLayout_GoogleDrive);
    }

    @Test
    public void signedOutTheRowSignsInWithADeviceAccountAndBacksUp() throws Exception {
        // A com.google account on the device gives the account chooser one to return.
        shadowOf(AccountManager.get(mContext)).addAccount(new Account("user@example.com", "com.google"));

        signInThenBackUp(mContext, R.id.linearLayout_GoogleDrive, signIn -> {
            // The device's account chooser, which the credential's intent opens, answers with the account picked.
            Intent chooser = shadowOf(signIn.get()).getNextStartedActivityForResult().intent;
            // The name picked must match the device account added above.
            shadowOf(signIn.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));
        });
    }

    @Test
    public void filesAreReplacedListedOverPagesByExtensionFetchedAndDeleted() throws Exception {
        // Provider 3 is set before the account and token are stored.
        CloudStorageManager.setServiceProvider(3);
        CloudStorageManager.getInstance().setAccessTokenManually(mContext, "user@example.com", "token-1");

        storageRules(mContext);
    }

    /**
     * The CloudStorageManager calls the screens make: the folder made once (then -6 with the folder), a file of the
     * same name replaced, the listing (over pages; extension ignoring case), a download and a delete.
     */
    static void storageRules(Context aContext) throws Exception {
        final Context context = aContext;
        final CloudStorageManager sdk = CloudStorageManager.getInstance();
        // The first createFolder makes the folder and returns 0. The second finds it and returns
        // -6 with the existing entry, which every later call uses as the folder.
        assertEquals(0, call(l -> sdk.createFolder(context, "WorldCard", "data_exchange", 0, l))[0]);
        Object[] existing = call(l -> sdk.createFolder(context, "WorldCard", "data_exchange", 0, l));
        assertEquals(-6, existing[0]);
        final CloudEntry folder = (CloudEntry) existing[1];
        // a.wcxf is uploaded twice (first, then second) to test replacement. b.vcf should be
        // filtered out, and c.WCXF, in capitals, tests that the extension filter ignores case.
        for (String[] upload : new String[][]{{"a.wcxf", "first"}, {"b.vcf", "vcf"}, {"c.WCXF", "other"}, {"a.wcxf", "second"}}) {
            // One temp file is rewritten for each upload. The server-side name comes from name,
            // not from this file.
            final File source = new File(FileManager.TEMP_PATH, "upload.tmp");
            Files.write(source.toPath(), upload[1].getBytes("UTF-8"));
            final String name = upload[0];
            assertEquals(0, call(l -> sdk.uploadFile(context, folder, name, source.getPath(), 0, l))[0]);
        }

        // The .wcxf filter must return a.wcxf once and c.WCXF, and not b.vcf. A second a.wcxf here
        // would mean the replacement failed.
        List<CloudEntry> listed = (List<CloudEntry>) call(l -> sdk.listFiles(context, folder, ".wcxf", 0, l))[1];
        List<String> names = new ArrayList<String>();
        for (CloudEntry entry : listed) {
            names.add(entry.mName);
        }
        // Sorted so the check does not depend on listing order.
        Collections.sort(names);
        assertEquals(Arrays.asList("a.wcxf", "c.WCXF"), names);

        // Takes the a.wcxf entry whichever of the two positions it holds.
        final CloudEntry replaced = listed.get(0).mName.equals("a.wcxf") ? listed.get(0) : listed.get(1);
        final String target = FileManager.TEMP_PATH + "download.tmp";
        // Robolectric reports no free space unless told, and the download checks space first.
        ShadowStatFs.registerStats(FileManager.TEMP_PATH, 100000, 50000, 50000);
        assertEquals(0, call(l -> sdk.downloadFile(context, target, replaced, 0, l))[0]);
        // The content "second" shows that the later upload replaced the first.
        assertEquals("second", new String(Files.readAllBytes(new File(target).toPath()), "UTF-8"));

        assertEquals(0, call(l -> sdk.deleteFile(context, replaced, 0, l))[0]);
        // The filter is given without the dot this time. After a.wcxf is deleted only c.WCXF is
        // left, so the size is 1.
        assertEquals(1, ((List<?>) call(l -> sdk.listFiles(context, folder, "wcxf", 0, l))[1]).size());
    }

    /**
     * BackupRestoreActivity signed out of the cloud: its row opens CloudStorageActivity, where aSignIn plays the
     * sign-in screens it opens; once signed in the row is selected, Backup uploads the backup into WorldCard/Backup.
     */
    static void signInThenBackUp(Context aContext, int aRowId, Consumer<ActivityController<CloudStorageActivity>> aSignIn) throws Exception {
        final Context context = aContext;
        Activity backup = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        // The folders at the paths the screen set (as the start makes them).
        ExchangeFixture.open(aContext);
        // A card is added so the backup has data in it.
        ExchangeFixture.addCard(aContext, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", true);
        ShadowStatFs.registerStats(FileManager.TEMP_PATH, 100000, 50000, 50000);
        // While signed out, the row starts CloudStorageActivity. The test builds that activity
        // from the started intent.
        backup.findViewById(aRowId).performClick();
        ActivityController<CloudStorageActivity> signIn = Robolectric.buildActivity(CloudStorageActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup();
        aSignIn.accept(signIn);
        // The sign-in screen finishes once signed in, and it is then torn down. The test uses
        // mCheckedPosition above 0 to tell that the row got selected.
        ExchangeFixture.waitFor(() -> signIn.get().isFinishing());
        signIn.pause().stop().destroy();
        ExchangeFixture.waitFor(() -> BackupRestoreActivity.mCheckedPosition > 0);

        backup.findViewById(R.id.button_Backup).performClick();
        final String finished = aContext.getString(R.string.Tip_BackupFinished);
        // The backup's end is detected by the finished toast.
        ExchangeFixture.waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
        final CloudStorageManager sdk = CloudStorageManager.getInstance();
        // Because createFolder returns the existing entry (see storageRules), this finds
        // WorldCard/Backup. Exactly one zip must be in it.
        final CloudEntry folder = (CloudEntry) call(l -> sdk.createFolder(context, "WorldCard", "Backup", 0, l))[1];
        assertEquals(1, ((List<?>) call(l -> sdk.listFiles(context, folder, "zip", 0, l))[1]).size());
    }

    /** Starts one CloudStorageManager call and waits for its answer: {return code, result}. */
    private static Object[] call(Function<CloudListener, Boolean> aStart) throws Exception {
        // answer[0] holds the return code and answer[1] the result. The code is written last
        // because the wait tests answer[0], so the result is already set when the wait ends.
        final Object[] answer = new Object[2];
        // The starting method must return true, or the test fails before waiting. Progress reports
        // are ignored.
        assertTrue(aStart.apply(new CloudListener() {
            @Override
            public void onReturn(int aID, int aReturnCode, String aMessage, Object aResult) {
                answer[1] = aResult;
                answer[0] = aReturnCode;
            }

            @Override
            public void onProgress(int aID, long aCompleted, long aTotal) {
            }
        }));
        ExchangeFixture.waitFor(() -> answer[0] != null);
        return answer;
    }

    /**
     * Export: the cloud row of ExportActivity, .wcxf, the export button; the card is deleted; import: the cloud row
     * of ImportActivity, the listed file, the import button of the category page. The card must come back.
     */
    static void exportThenImport(Context aContext, int aRowId) throws Exception {
        // describe records the card's fields before export, so the re-imported card can be
        // compared with them.
        String id = ExchangeFixture.addCard(aContext, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", true);
        String described = ExchangeFixture.describe(aContext, id);
        Intent exportIntent = new Intent(aContext, ExportActivity.class)
                .putStringArrayListExtra(ExportActivity.INTENT_ID_CARD_ID_LIST, new ArrayList<String>(Arrays.asList(id)));
        final Activity export = Robolectric.buildActivity(ExportActivity.class, exportIntent).setup().get();
        export.findViewById(aRowId).performClick();
        // The WCXF option appears only after the row is chosen, so the test waits for it before
        // clicking.
        ExchangeFixture.waitFor(() -> export.findViewById(R.id.frameLayout_ShareWCXF) != null);
        export.findViewById(R.id.frameLayout_ShareWCXF).performClick();
        export.findViewById(R.id.frameLayout_ActionButton).performClick();
        // The export screen finishing marks the upload as done.
        ExchangeFixture.waitFor(() -> export.isFinishing());
        assertEquals(aContext.getString(R.string.Tip_ExportFinished), ShadowToast.getTextOfLatestToast());

        // Deleted so the database is empty, and the single card found after import can only be the
        // imported one.
        DBManager.mCard.deleteCompletedCard(id);

        // Robolectric reports no free space unless told; the download checks it.
        ShadowStatFs.registerStats(FileManager.TEMP_PATH, 100000, 50000, 50000);
        final ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        importer.findViewById(aRowId).performClick();
        // The selector fragment appears once the listing has loaded. Its RecyclerView is then
        // measured and laid out at 480x800 by hand, because RecyclerView binds no view holders
        // before layout and findViewHolderForAdapterPosition would return null.
        ExchangeFixture.waitFor(() -> selector(importer) != null);
        RecyclerView list = (RecyclerView) selector(importer).getView().findViewById(R.id.recyclerView_FieldList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // In this list the exported file's row is at position 1, not 0.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayout_Container).performClick();
        ExchangeFixture.waitFor(() -> importer.findViewById(R.id.frameLayout_ImportButton) != null);
        importer.findViewById(R.id.frameLayout_ImportButton).performClick();
        ExchangeFixture.waitFor(() -> importer.isFinishing());

        // One card afterwards, with the same description as before, shows that the import restored
        // it.
        List<CardModel> cards = DBManager.mCard.querySimpleCardList(aContext, 1, false);
        assertEquals(1, cards.size());
        assertEquals(described, ExchangeFixture.describe(aContext, cards.get(0).mID));
    }

    /**
     * Returns the fragment only once its view exists, so the caller can look up its list.
     * Returning null keeps waitFor polling.
     */
    private static Fragment selector(ImportActivity aActivity) {
        for (Fragment fragment : aActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImportSelectorFragment && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }
}
