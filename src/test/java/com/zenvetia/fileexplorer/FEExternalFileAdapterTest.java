/*
 * Tests FEExternalFileAdapter under Robolectric over rows that each test puts into mItems, which
 * the adapter is given as its own list. Each test fills the list, builds the adapter, and then
 * drives either the limited check-all or getView. Thumbnail decodes are found by reading the
 * adapter's private mTasks list, and the tests wait on them through AppTesting.idleUntil. The
 * static drawable ids on FileExplorerMainActivity are set here and in adapter(), and tearDown
 * clears them, so no test inherits another's values.
 */
package com.zenvetia.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.AppTesting;

@RunWith(RobolectricTestRunner.class)
public class FEExternalFileAdapterTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Built but never set up: the activity serves only as the outer instance that the inner
     * fileItem class needs.
     */
    private final FileExplorerMainActivity mExplorer = Robolectric.buildActivity(FileExplorerMainActivity.class).get();
    /**
     * The adapter receives this very list, so the setCheck flags it writes are read back here.
     */
    private final ArrayList<FileExplorerMainActivity.fileItem> mItems = new ArrayList<FileExplorerMainActivity.fileItem>();

    @After
    public void tearDown() {
        // Statics outlive a single test, so both ids go back to 0 whatever this test set.
        FileExplorerMainActivity.mGlobalDirIconDrawable = 0;
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = 0;
    }

    @Test
    public void checkAllWithALimitOverOnlyFoldersChecksNothing() throws Exception {
        mItems.add(item("dir", "/sdcard/a"));
        mItems.add(item("dir", "/sdcard/b"));
        FEExternalFileAdapter adapter = adapter();

        // Run aside so that a check that never ends fails the test instead of stopping the run.
        Thread check = new Thread(() -> adapter.setSearchCheckAllCheckListForLimit(1, 0));
        // A daemon thread cannot keep the JVM alive if the check never returns.
        check.setDaemon(true);
        check.start();
        // Waits at most 10000 ms, then goes on whether or not the thread has ended.
        check.join(10000);

        // With two folders and a limit of 1, the call must both return and leave each folder
        // unchecked.
        assertFalse(check.isAlive());
        assertFalse(mItems.get(0).setCheck);
        assertFalse(mItems.get(1).setCheck);
    }

    @Test
    public void aThumbnailFinishingAfterTheCacheIsDroppedIsNotKept() throws Exception {
        mItems.add(item("image", picture("a.jpg")));
        FEExternalFileAdapter adapter = adapter();
        // A null convertView makes the adapter inflate a new row; for an image item this starts
        // the decode that lastTask then reads from mTasks.
        adapter.getView(0, null, null);
        AsyncTask<?, ?, ?> thumbnail = lastTask(adapter);

        // As sorting does: the cache is dropped (and the list redrawn later) while the decode
        // runs; the late thumbnail must not be stored (here: into no cache at all).
        adapter.resetBitmap();
        // The test has no assert: it passes when the decode completes after resetBitmap without
        // throwing.
        AppTesting.idleUntil(() -> thumbnail.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void aRowRecycledForAFolderKeepsTheFolderIcon() throws Exception {
        // The folder row needs a known resource id so the icon can be compared after recycling.
        FileExplorerMainActivity.mGlobalDirIconDrawable = R.drawable.directory_icon;
        mItems.add(item("image", picture("a.jpg")));
        mItems.add(item("dir", "/sdcard/b"));
        FEExternalFileAdapter adapter = adapter();
        View row = adapter.getView(0, null, null);
        AsyncTask<?, ?, ?> thumbnail = lastTask(adapter);

        // Scrolling hands the image row's view to the folder before its thumbnail is decoded.
        adapter.getView(1, row, null);
        AppTesting.idleUntil(() -> thumbnail.getStatus() == AsyncTask.Status.FINISHED);

        ImageView icon = (ImageView) row.findViewById(R.id.imageView_show_pic);
        // getCreatedFromResId reports which resource the drawable was loaded from; a late
        // thumbnail written into the recycled view would show up here as a different id.
        assertEquals(R.drawable.directory_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private FEExternalFileAdapter adapter() {
        // Each adapter is built with a real drawable as the jpg background id; tearDown resets it
        // to 0.
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = R.drawable.pic_icon;
        return new FEExternalFileAdapter(mApp, mItems, null,
                new ArrayList<FileExplorerMainActivity.chooseFilePath>(), 1, 0, false);
    }

    private FileExplorerMainActivity.fileItem item(String aType, String aPath) {
        // The name is the last path component, so "/sdcard/a" gives "a"; the date, null, 0 and
        // false arguments are fixed for every row.
        return mExplorer.new fileItem(aPath, new File(aPath).getName(), "2024/01/01", null, 0, aType, false);
    }

    private String picture(String aName) throws Exception {
        // Writes a real 200×200 solid-blue JPEG at quality 90 into the cache directory, so the
        // decode has an actual file to read.
        File file = new File(mApp.getCacheDir(), aName);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The thumbnail decode the adapter started last. */
    private static AsyncTask<?, ?, ?> lastTask(FEExternalFileAdapter aAdapter) throws Exception {
        // getDeclaredField finds only fields declared on FEExternalFileAdapter itself.
        Field tasks = FEExternalFileAdapter.class.getDeclaredField("mTasks");
        tasks.setAccessible(true);
        ArrayList<?> started = (ArrayList<?>) tasks.get(aAdapter);
        // Takes the last entry, so it must follow a getView that started a decode; on an empty
        // list get(-1) throws.
        return ((FERecordTask) started.get(started.size() - 1)).asyncTask;
    }
}
