package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.exchange.ExchangeFixture;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;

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
        ExchangeFixture.close();
    }

    @Test
    public void localBackupThenRestoreBringsBackADeletedCardAndItsImage() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        ExchangeFixture.open(context);
        String kept = ExchangeFixture.addCard(context, "John", "Smith", "+1 555 0100", "john@example.com", "Acme", "Manager", false);
        String deleted = ExchangeFixture.addCard(context, "Mary", "Major", "+44 20 7946 0000", "mary@example.org", "Globex", "CEO", true);
        String described = ExchangeFixture.describe(context, deleted);

        // Local storage, zip format (0, the default), Backup.
        activity.findViewById(R.id.linearLayout_LocalStorage).performClick();
        activity.findViewById(R.id.button_Backup).performClick();
        final String finished = context.getString(R.string.Tip_BackupFinished);
        ExchangeFixture.waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
        File[] backups = new File(FileManager.BACKUP_PATH).listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, backups.length);

        DBManager.mCard.deleteCompletedCard(deleted);
        assertTrue(new File(ImageManager.getCardImagePath(deleted, true)).delete());
        assertFalse(DBManager.mCard.queryCardExist(deleted, 1));

        // As onActivityResult does with the zip picked in the file explorer.
        BackupRestoreActivity.Restore(activity, backups[0].getPath(), backups[0].getName());
        ExchangeFixture.waitFor(() -> activity.isFinishing());

        assertEquals(context.getString(R.string.Tip_RestoreFinished), ShadowToast.getTextOfLatestToast());
        assertTrue(DBManager.mCard.queryCardExist(kept, 1));
        assertEquals(described, ExchangeFixture.describe(context, deleted));
        assertTrue(new File(ImageManager.getCardImagePath(deleted, true)).exists());
    }
}
