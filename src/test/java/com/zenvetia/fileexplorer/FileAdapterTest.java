/*
 * Tests FileAdapter in Robolectric by handing it the same mItems list the test fills and later
 * reorders, then calling getView and the limited check-all. Thumbnail loads are reached through
 * the private mTasks list, and the private mBitmap array is read to see what the adapter cached
 * per position. The sort test reverses the list and drops the cache while a decode is running,
 * then redraws and recycles row 0. This reproduces the order in which a late result could land in
 * the wrong slot. tearDown clears the two static drawable ids that the tests and adapter() set.
 */
package com.zenvetia.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.AppTesting;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
    /**
     * Only built, never set up; the activity is needed solely as the outer instance for fileItem.
     */
    private final FileExplorerMainActivity mExplorer = Robolectric.buildActivity(FileExplorerMainActivity.class).get();
    /**
     * Shared with the adapter, so reordering it here reorders the adapter's rows.
     */
    private final ArrayList<FileExplorerMainActivity.fileItem> mItems = new ArrayList<FileExplorerMainActivity.fileItem>();

    @After
    public void tearDown() {
        FileExplorerMainActivity.mGlobalDirIconDrawable = 0;
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = 0;
    }

    @Test
    public void checkAllWithALimitOverOnlyFoldersChecksNothing() throws Exception {
        mItems.add(dir("/sdcard/a"));
        mItems.add(dir("/sdcard/b"));
        FileAdapter adapter = adapter();

        // Run aside so that a check that never ends fails the test instead of stopping the run.
        Thread check = new Thread(() -> adapter.setSearchCheckAllCheckListForLimit(1, 0));
        // As a daemon, a check that loops forever cannot keep the test JVM running.
        check.setDaemon(true);
        check.start();
        // Gives the check 10 seconds; isAlive then tells whether it ever returned.
        check.join(10000);

        assertFalse(check.isAlive());
        assertFalse(mItems.get(0).setCheck);
        // Folders alone may not be checked, even though the limit of 1 allows one row.
        assertFalse(mItems.get(1).setCheck);
    }

    @Test
    public void aRowRecycledForAFolderKeepsTheFolderIcon() throws Exception {
        // A known resource id for folders makes the recycled row's icon checkable afterwards.
        FileExplorerMainActivity.mGlobalDirIconDrawable = R.drawable.directory_icon;
        mItems.add(image("a.jpg"));
        mItems.add(dir("/sdcard/b"));
        FileAdapter adapter = adapter();
        View row = adapter.getView(0, null, null);
        AsyncTask<?, ?, ?> thumbnail = lastTask(adapter);

        // Scrolling hands the image row's view to the folder before its thumbnail is decoded.
        adapter.getView(1, row, null);
        AppTesting.idleUntil(() -> thumbnail.getStatus() == AsyncTask.Status.FINISHED);

        ImageView icon = (ImageView) row.findViewById(R.id.imageView_show_pic);
        // If the decode of a.jpg, which finished after recycling, had set its bitmap, the drawable
        // would no longer come from directory_icon.
        assertEquals(R.drawable.directory_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aThumbnailFinishingAfterASortIsNotKeptForTheItemNowInItsPlace() throws Exception {
        mItems.add(image("a.jpg"));
        mItems.add(image("b.jpg"));
        FileAdapter adapter = adapter();
        adapter.getView(0, null, null);
        // The decode started for a.jpg at row 0, before the list is reordered.
        AsyncTask<?, ?, ?> first = lastTask(adapter);

        // As sorting does: the items change places and the cache is dropped while a.jpg decodes;
        // the list is redrawn and then scrolled, so b.jpg's own decode for row 0 is cancelled.
        Collections.reverse(mItems);
        adapter.resetBitmap();
        // Row 0 is drawn again, now for b.jpg, which starts its own decode.
        View row = adapter.getView(0, null, null);
        // The same view is reused for row 1 (a.jpg), so the decode last recorded is a.jpg's for
        // position 1.
        adapter.getView(1, row, null);
        AsyncTask<?, ?, ?> last = lastTask(adapter);
        // Both the stale decode and the newest one must end before the cache is inspected.
        AppTesting.idleUntil(() -> first.getStatus() == AsyncTask.Status.FINISHED
                && last.getStatus() == AsyncTask.Status.FINISHED);

        Field cache = FileAdapter.class.getDeclaredField("mBitmap");
        cache.setAccessible(true);
        // mBitmap is indexed by position; slot 0 now belongs to b.jpg and must stay empty, because
        // the result of a.jpg's first decode must not be stored there.
        assertNull(((Bitmap[]) cache.get(adapter))[0]);
    }

    private FileAdapter adapter() {
        // The jpg background id must hold a real drawable before the adapter is built; tearDown
        // clears it.
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = R.drawable.pic_icon;
        return new FileAdapter(RuntimeEnvironment.getApplication(), mItems, null,
                new ArrayList<FileExplorerMainActivity.chooseFilePath>(), 0, 0, false);
    }

    private FileExplorerMainActivity.fileItem image(String aName) throws Exception {
        // Each image is a real 200×200 blue JPEG at quality 90 in the cache directory, so decodes
        // read actual data.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), aName);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return mExplorer.new fileItem(picture.getPath(), aName, "2024/01/01", null, 0, "image", false);
    }

    /** The thumbnail load the adapter started last. */
    private static AsyncTask<?, ?, ?> lastTask(FileAdapter aAdapter) throws Exception {
        Field tasks = FileAdapter.class.getDeclaredField("mTasks");
        tasks.setAccessible(true);
        ArrayList<?> started = (ArrayList<?>) tasks.get(aAdapter);
        // Takes the last entry in mTasks, so it must run after a getView that started a load; an
        // empty list makes get(-1) throw.
        return ((FERecordTask) started.get(started.size() - 1)).asyncTask;
    }

    private FileExplorerMainActivity.fileItem dir(String aPath) {
        // The row name is the path's last component, for example "b" from "/sdcard/b".
        return mExplorer.new fileItem(aPath, new File(aPath).getName(), "2024/01/01", null, 0, "dir", false);
    }
}
