/*
 * Checks BitmapUtility's loaders on a picked image: a content Uri whose row comes from the
 * PickedImages provider and whose stream gives at most 100 bytes a read. The JPEG must land byte
 * for byte in the first entry of CardInfoList, as jpegPhoto or jpegCard. A second pick must
 * replace the first. A row without a file path must make each call return false. tearDown clears
 * the shared list and the static path so one test's state does not reach the next.
 */
package com.zenvetia.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.zenvetia.bcr.worldcard.model.CardInfoList;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilityTest {
    private static final String AUTHORITY = "com.zenvetia.test.picked";
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up activity and
     * cache directory.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        CardInfoList.getInstance().clear();
        PickedImages.sPath = null;
    }

    @Test
    public void aPickedPhotoOrCardDeliveredInSeveralReadsIsStoredWhole() throws Exception {
        // The stored bytes are compared with the exact JPEG written, so data delivered over many
        // 100-byte reads must all arrive for the arrays to match.
        byte[] photo = pick("photo.jpg", 200, 150);
        assertTrue(BitmapUtility.doLoadPhotoJpgFile(mActivity, new Intent().setData(Uri.parse("content://" + AUTHORITY + "/photo.jpg"))));
        assertArrayEquals(photo, CardInfoList.getInstance().get(0).jpegPhoto);

        CardInfoList.getInstance().clear();
        byte[] card = pick("card.jpg", 700, 700);
        assertTrue(BitmapUtility.doLoadJpgFile(mActivity, new Intent().setData(Uri.parse("content://" + AUTHORITY + "/card.jpg"))));
        assertArrayEquals(card, CardInfoList.getInstance().get(0).jpegCard);
    }

    @Test
    public void aSecondPickedPhotoIsStoredWhole() throws Exception {
        pick("first.jpg", 100, 100);
        assertTrue(BitmapUtility.doLoadPhotoJpgFile(mActivity, new Intent().setData(Uri.parse("content://" + AUTHORITY + "/first.jpg"))));

        // The user picks another, larger photo in the same edit.
        byte[] second = pick("second.jpg", 800, 600);
        assertTrue(BitmapUtility.doLoadPhotoJpgFile(mActivity, new Intent().setData(Uri.parse("content://" + AUTHORITY + "/second.jpg"))));
        assertArrayEquals(second, CardInfoList.getInstance().get(0).jpegPhoto);
    }

    @Test
    public void aPickedImageWithoutAFilePathIsRefusedNotACrash() throws Exception {
        pick("cloud.jpg", 700, 700);
        // pick() set the path; clearing it leaves the provider's _data value null while the stream
        // stays registered, so only the missing path can make the three calls answer false.
        PickedImages.sPath = null;
        Uri uri = Uri.parse("content://" + AUTHORITY + "/cloud.jpg");
        assertFalse(BitmapUtility.doLoadPhotoJpgFile(mActivity, new Intent().setData(uri)));
        assertFalse(BitmapUtility.doLoadJpgFile(mActivity, new Intent().setData(uri)));
        assertFalse(BitmapUtility.IsJpgFormat(mActivity.getContentResolver(), uri));
    }

    /** A JPEG the gallery hands over: its row gives the file path, its stream 100 bytes a read. */
    private byte[] pick(String aName, int aWidth, int aHeight) throws Exception {
        // A green ARGB_8888 bitmap compressed at quality 90 gives a real JPEG. It is written to a
        // cache file, whose path goes to PickedImages.sPath, and is also served by the registered
        // stream.
        Bitmap bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File file = new File(mActivity.getCacheDir(), aName);
        Files.write(file.toPath(), jpeg.toByteArray());
        PickedImages.sPath = file.getPath();
        // Registered anew on each call; every query returns the path that the latest pick()
        // stored.
        Robolectric.setupContentProvider(PickedImages.class, AUTHORITY);
        shadowOf(mActivity.getContentResolver()).registerInputStream(Uri.parse("content://" + AUTHORITY + "/" + aName),
                new ByteArrayInputStream(jpeg.toByteArray()) {
                    @Override
                    public synchronized int read(byte[] aBuffer, int aOffset, int aLength) {
                        // Caps each read at 100 bytes, so a reader gets the image in pieces and
                        // must loop until the stream ends.
                        return super.read(aBuffer, aOffset, Math.min(aLength, 100));
                    }
                });
        return jpeg.toByteArray();
    }

    /** The media provider's part: the _data column of the picked image. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the path pick() sets; it is
         * shared by every query, whatever the Uri.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri aUri, String[] aProjection, String aSelection, String[] aArgs, String aSortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {sPath});
            return cursor;
        }

        @Override
        public String getType(Uri aUri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri aUri, ContentValues aValues) {
            return null;
        }

        @Override
        public int delete(Uri aUri, String aSelection, String[] aArgs) {
            return 0;
        }

        @Override
        public int update(Uri aUri, ContentValues aValues, String aSelection, String[] aArgs) {
            return 0;
        }
    }
}
