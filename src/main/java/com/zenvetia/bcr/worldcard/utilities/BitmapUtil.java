package com.zenvetia.bcr.worldcard.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.zenvetia.cardviewer.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers that cardviewer/BitmapUtils lacks (size options, the two-side sample size and
 * sampled loading are there).
 */
public class BitmapUtil {

    /**
     * The largest power of two that still leaves the image at least aReqW x aReqH, so a later
     * resize only has to shrink. Example: 4000x3000 for 1600x1200 gives 2 (2000x1500). Unknown
     * sizes give 1.
     */
    public static int computeSampleSize(int aImgW, int aImgH, int aReqW, int aReqH) {
        int sample = 1;

        if (aImgW <= 0 || aImgH <= 0 || aReqW <= 0 || aReqH <= 0)
            return sample;

        while (aImgW / (sample * 2) >= aReqW && aImgH / (sample * 2) >= aReqH) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Decodes in full colour, sampled down as far as the size allows, then scales to fit inside
     * aWidth x aHeight with the aspect ratio kept. Null if the file does not decode.
     */
    public static Bitmap loadClearBitmapForLayout(String aFilename, int aWidth, int aHeight) {
        Bitmap bitmap = decodeSampled(aFilename, aWidth, aHeight);
        if (bitmap == null || aWidth <= 0 || aHeight <= 0)
            return bitmap;

        float scale = Math.min((float) aWidth / bitmap.getWidth(), (float) aHeight / bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /**
     * Decodes in full colour and scales to exactly aWidth x aHeight, the cover size. Null if the
     * file does not decode.
     */
    public static Bitmap loadClearBitmapForCoverFlow(String aFilename, int aWidth, int aHeight) {
        Bitmap bitmap = decodeSampled(aFilename, aWidth, aHeight);
        if (bitmap == null || aWidth <= 0 || aHeight <= 0)
            return bitmap;
        return scaleBitmap(bitmap, aWidth, aHeight);
    }

    /**
     * Writes the bitmap as a JPEG file aName in aDirectory (created if needed). True on success.
     */
    public static boolean saveBitmapToJPG(Bitmap aBitmap, String aDirectory, String aName) {
        if (aBitmap == null)
            return false;

        File directory = new File(aDirectory);
        if (!directory.exists())
            directory.mkdirs();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(directory, aName));
            return aBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lays the view out at exactly aWidth x aHeight and draws it into a new bitmap.
     */
    public static Bitmap createBitmapFromView(View aView, int aWidth, int aHeight) {
        aView.measure(View.MeasureSpec.makeMeasureSpec(aWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(aHeight, View.MeasureSpec.EXACTLY));
        aView.layout(0, 0, aWidth, aHeight);

        Bitmap bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap decodeSampled(String aFilename, int aWidth, int aHeight) {
        BitmapFactory.Options sizeOptions = BitmapUtils.getSizeOptions(aFilename);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize(sizeOptions.outWidth, sizeOptions.outHeight, aWidth, aHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(aFilename, options);
    }

    private static Bitmap scaleBitmap(Bitmap aBitmap, int aWidth, int aHeight) {
        if (aBitmap.getWidth() == aWidth && aBitmap.getHeight() == aHeight)
            return aBitmap;

        Bitmap scaled = Bitmap.createScaledBitmap(aBitmap, aWidth, aHeight, true);
        if (scaled != aBitmap)
            aBitmap.recycle();
        return scaled;
    }
}
