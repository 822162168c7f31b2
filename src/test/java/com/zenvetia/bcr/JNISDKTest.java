/*
 * Runs the native JPEG rotation on a real file. A 40×20 white picture with a red 10×10 block at
 * its top-left is saved as JPEG and rotated 90 degrees into a second file. The decoded result must
 * be 20×40, with the block moved to the top-right.
 */
package com.zenvetia.bcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

@RunWith(RobolectricTestRunner.class)
public class JNISDKTest {

    @Test
    public void rotatesAJpegFileThroughTheNativeEngine() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 10, 10, paint);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "card.jpg");
        File dst = new File(dir, "card90.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // The paths go in as bytes in the default charset, and 0 is the expected return.
        assertEquals(0, JNISDK.JpegFileRotation(src.getPath().getBytes(), 90, dst.getPath().getBytes()));

        byte[] jpeg = Files.readAllBytes(dst.toPath());
        Bitmap rotated = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // Turned clockwise, the top-left block lands top-right.
        assertRed(rotated.getPixel(15, 4));
        // Turned clockwise, a pixel at (x, y) moves to (19 - y, x), so the block now covers x 10
        // to 19 and y 0 to 9; (4, 4) and (15, 35) lie outside it.
        assertWhite(rotated.getPixel(4, 4));
        assertWhite(rotated.getPixel(15, 35));
    }

    private static void assertRed(int aPixel) {
        // Loose colour bounds allow for JPEG loss; the pixel in hex is the failure message.
        assertTrue(Integer.toHexString(aPixel), Color.red(aPixel) > 200 && Color.green(aPixel) < 60 && Color.blue(aPixel) < 60);
    }

    private static void assertWhite(int aPixel) {
        assertTrue(Integer.toHexString(aPixel), Color.red(aPixel) > 200 && Color.green(aPixel) > 200 && Color.blue(aPixel) > 200);
    }
}
