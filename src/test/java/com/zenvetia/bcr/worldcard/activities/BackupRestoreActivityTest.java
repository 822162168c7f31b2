/*
 * Runs BackupRestoreActivity through backup-and-restore round trips on cards that ExchangeFixture
 * puts in place. Each test builds the activity, opens the fixture and adds cards. It then clicks
 * the storage and format rows and the Backup button, waits for the finished toast and picks up the
 * file written under FileManager.BACKUP_PATH. Cards are then deleted or settings changed, and a
 * restore starts, either through the static Restore method or by tapping a row in the selector
 * list. The checks run once the activity is finishing.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.ExchangeFixture;
import com.zenvetia.bcr.worldcard.interfaces.backuprestore.BackupRestoreSelectorFragment;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {
    @After
    public void tearDown() {
        // The fixture is opened inside each test body, so it is closed here even when a test
        // fails.
        ExchangeFixture.close();
    }

    @Test
    public void localBackupThenRestoreBringsBackADeletedCardAndItsImage() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        ExchangeFixture.open(context);
        String kept = ExchangeFixture.addCard(context, "John", "Smith", "+1 555 0100", "john@example.com", "Acme", "Manager", false);
        String deleted = ExchangeFixture.addCard(context, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", true);
        // The description is captured before the backup, so the restored card can be compared with
        // it as a whole string.
        String described = ExchangeFixture.describe(context, deleted);

        // Local storage, zip format (0, the default), Backup.
        activity.findViewById(R.id.linearLayout_LocalStorage).performClick();
        // The test can't see the backup run, so waitFor polls until the latest toast is the
        // finished tip.
        activity.findViewById(R.id.button_Backup).performClick();
        final String finished = context.getString(R.string.Tip_BackupFinished);
        ExchangeFixture.waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
        // Only .zip files are counted, and exactly one is expected in the backup folder.
        File[] backups = new File(FileManager.BACKUP_PATH).listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, backups.length);

        // Both the database row and the image file are removed, so the restore has to bring back
        // each of them; asserting on delete() also proves the image existed.
        DBManager.mCard.deleteCompletedCard(deleted);
        assertTrue(new File(ImageManager.getCardImagePath(deleted, true)).delete());
        assertFalse(DBManager.mCard.queryCardExist(deleted, 1));

        // As onActivityResult does with the zip picked in the file explorer.
        BackupRestoreActivity.Restore(activity, backups[0].getPath(), backups[0].getName());
        // The restore ends by finishing the activity, and that is the signal waited for.
        ExchangeFixture.waitFor(() -> activity.isFinishing());

        assertEquals(context.getString(R.string.Tip_RestoreFinished), ShadowToast.getTextOfLatestToast());
        assertTrue(DBManager.mCard.queryCardExist(kept, 1));
        // Equal descriptions show that the restored card matches the backed-up one field for
        // field.
        assertEquals(described, ExchangeFixture.describe(context, deleted));
        assertTrue(new File(ImageManager.getCardImagePath(deleted, true)).exists());
    }

    @Test
    public void restoreFromTheListRestoresThePickedZipNotANewerExchangeBackup() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        ExchangeFixture.open(context);
        ExchangeFixture.addCard(context, "John", "Smith", "+1 555 0100", "john@example.com", "Acme", "Manager", false);
        // Unlike the first test, both cards here are added with false as the last argument.
        String deleted = ExchangeFixture.addCard(context, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", false);
        final String finished = context.getString(R.string.Tip_BackupFinished);

        // A zip backup with both cards, then, a minute later, an exchange backup without Mary.
        activity.findViewById(R.id.linearLayout_LocalStorage).performClick();
        activity.findViewById(R.id.button_Backup).performClick();
        ExchangeFixture.waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 relies on the zip backup being the only zip in the folder.
        File zip = new File(FileManager.BACKUP_PATH).listFiles((dir, name) -> name.endsWith(".zip"))[0];
        // Dating the zip a minute earlier makes the exchange backup clearly the newer file.
        // Picking the newest file would therefore restore the backup without Mary, and the final
        // check would fail.
        assertTrue(zip.setLastModified(zip.lastModified() - 60000));
        DBManager.mCard.deleteCompletedCard(deleted);
        // Clearing the toasts keeps the first backup's finished toast from satisfying the second
        // wait at once.
        ShadowToast.reset();
        activity.findViewById(R.id.linearLayout_Exchange_Format).performClick();
        activity.findViewById(R.id.button_Backup).performClick();
        ExchangeFixture.waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.linearLayout_Local_Format).performClick();

        // Restore lists the zip section first; its only row is picked.
        activity.findViewById(R.id.button_Restore).performClick();
        // The selector fills its list after the click, so the rows are polled until one shows the
        // zip's name.
        ExchangeFixture.waitFor(() -> row(activity, zip.getName()) != null);
        row(activity, zip.getName()).performClick();
        ExchangeFixture.waitFor(() -> activity.isFinishing());

        // Mary exists again only if the zip, not the exchange backup, was restored.
        assertTrue(DBManager.mCard.queryCardExist(deleted, 1));
    }

    @Test
    public void restoreFromAnExchangeBackupKeepsTheSignedInAccount() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        ExchangeFixture.open(context);
        ExchangeFixture.addCard(context, "John", "Smith", "+1 555 0100", "john@example.com", "Acme", "Manager", false);
        MySetting.init();
        // The account is stored before the backup is made, and it must read the same once the
        // restore has finished.
        MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "someone@example.com");

        activity.findViewById(R.id.linearLayout_LocalStorage).performClick();
        activity.findViewById(R.id.linearLayout_Exchange_Format).performClick();
        activity.findViewById(R.id.button_Backup).performClick();
        final String finished = context.getString(R.string.Tip_BackupFinished);
        ExchangeFixture.waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
        // With the exchange format chosen, the backup file is looked up by its .wcbk ending.
        File backup = new File(FileManager.BACKUP_PATH).listFiles((dir, name) -> name.endsWith(".wcbk"))[0];

        BackupRestoreActivity.Restore(activity, backup.getPath(), backup.getName());
        ExchangeFixture.waitFor(() -> activity.isFinishing());

        assertEquals("someone@example.com", MySetting.queryData(MySetting.GOOGLE_ACCOUNT));
    }

    /** The container of the listed backup named aName, once the selector shows it. */
    private static View row(BackupRestoreActivity aActivity, String aName) {
        // Looks through every fragment for the selector fragment that has a view, then scans the
        // recycler's attached children for a file-name text equal to aName. Only rows that are
        // laid out are children, so a row outside the visible area is not found.
        for (Fragment fragment : aActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackupRestoreSelectorFragment && fragment.getView() != null) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_FieldList);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView fileName = list.getChildAt(i).findViewById(R.id.textView_FileName);
                    if (fileName != null && aName.equals(fileName.getText().toString())) {
                        return list.getChildAt(i).findViewById(R.id.frameLayout_Container);
                    }
                }
            }
        }
        // Null while nothing matches, which keeps waitFor polling.
        return null;
    }
}
