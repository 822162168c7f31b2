package com.zenvetia.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.cardviewer.CommonUtility;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers of the image-process and camera screens; the copy and the action bar height
 * are the card viewer's (CommonUtility).
 */
public class PPUtility {

    private PPUtility() {
    }

    /**
     * Decodes the file at 1/aSampleSize of its size; null when it cannot be read.
     */
    public static Bitmap loadBitmap(String aPath, int aSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = aSampleSize;
        try {
            return BitmapFactory.decodeFile(aPath, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * {width, height} of the picture, or null when it cannot be read.
     */
    public static int[] getBitmapWH(String aPath) {
        BitmapFactory.Options options = BitmapUtils.getSizeOptions(aPath);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static boolean copyFile(InputStream aIn, OutputStream aOut) {
        return CommonUtility.copyFile(aIn, aOut);
    }

    public static int getActionBarHeight(Context aContext) {
        return CommonUtility.getActionBarHeight(aContext);
    }
}
