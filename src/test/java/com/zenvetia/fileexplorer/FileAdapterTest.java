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

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.AppTesting;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
    private final FileExplorerMainActivity mExplorer = Robolectric.buildActivity(FileExplorerMainActivity.class).get();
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
        check.setDaemon(true);
        check.start();
        check.join(10000);

        assertFalse(check.isAlive());
        assertFalse(mItems.get(0).setCheck);
        assertFalse(mItems.get(1).setCheck);
    }

    @Test
    public void aRowRecycledForAFolderKeepsTheFolderIcon() throws Exception {
        FileExplorerMainActivity.mGlobalDirIconDrawable = R.drawable.directory_icon;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        mItems.add(mExplorer.new fileItem(picture.getPath(), "a.jpg", "2024/01/01", null, 0, "image", false));
        mItems.add(dir("/sdcard/b"));
        FileAdapter adapter = adapter();
        View row = adapter.getView(0, null, null);
        Field tasks = FileAdapter.class.getDeclaredField("mTasks");
        tasks.setAccessible(true);
        AsyncTask<?, ?, ?> thumbnail = ((ArrayList<FERecordTask>) tasks.get(adapter)).get(0).asyncTask;

        // Scrolling hands the image row's view to the folder before its thumbnail is decoded.
        adapter.getView(1, row, null);
        AppTesting.idleUntil(() -> thumbnail.getStatus() == AsyncTask.Status.FINISHED);

        ImageView icon = (ImageView) row.findViewById(R.id.imageView_show_pic);
        assertEquals(R.drawable.directory_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private FileAdapter adapter() {
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = R.drawable.pic_icon;
        return new FileAdapter(RuntimeEnvironment.getApplication(), mItems, null,
                new ArrayList<FileExplorerMainActivity.chooseFilePath>(), 0, 0, false);
    }

    private FileExplorerMainActivity.fileItem dir(String aPath) {
        return mExplorer.new fileItem(aPath, new File(aPath).getName(), "2024/01/01", null, 0, "dir", false);
    }
}
