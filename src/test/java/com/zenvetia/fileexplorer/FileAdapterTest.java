package com.zenvetia.fileexplorer;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
    private final FileExplorerMainActivity mExplorer = Robolectric.buildActivity(FileExplorerMainActivity.class).get();
    private final ArrayList<FileExplorerMainActivity.fileItem> mItems = new ArrayList<FileExplorerMainActivity.fileItem>();

    @After
    public void tearDown() {
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = 0;
    }

    @Test
    public void checkAllWithALimitOverOnlyFoldersChecksNothing() throws Exception {
        mItems.add(dir("/sdcard/a"));
        mItems.add(dir("/sdcard/b"));
        FileExplorerMainActivity.mGlobalJpgBackgroundDrawable = R.drawable.pic_icon;
        FileAdapter adapter = new FileAdapter(RuntimeEnvironment.getApplication(), mItems, null,
                new ArrayList<FileExplorerMainActivity.chooseFilePath>(), 0, 0, false);

        // Run aside so that a check that never ends fails the test instead of stopping the run.
        Thread check = new Thread(() -> adapter.setSearchCheckAllCheckListForLimit(1, 0));
        check.setDaemon(true);
        check.start();
        check.join(10000);

        assertFalse(check.isAlive());
        assertFalse(mItems.get(0).setCheck);
        assertFalse(mItems.get(1).setCheck);
    }

    private FileExplorerMainActivity.fileItem dir(String aPath) {
        return mExplorer.new fileItem(aPath, new File(aPath).getName(), "2024/01/01", null, 0, "dir", false);
    }
}
