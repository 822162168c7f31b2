/*
 * Stand-in for com.zenvetia.enhance.JNISDK_ENHANCE, the maker's native image enhancer (card edge
 * detection, clipping, light correction and the dock camera's frame check). Edge detection
 * answers the corners of the whole image; clipping crops to the given quadrilateral's bounding
 * box with android.graphics; light correction copies; the dock check sees a steady frame with no
 * dock mark.
 */
package com.zenvetia.enhance;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class JNISDK_ENHANCE {

    public static boolean CreateCaptram() {
        return true;
    }

    public static void ResetCapRAM() {
    }

    /** 2: no dock mark found in the frame yet (Camera.doAction refocuses). */
    public static int ImgStableQR_YUV(byte[] aNV21, int aWidth, int aHeight, int aThreshold) {
        return 2;
    }

    /** The mark's row in the preview; -1, as no mark is ever found. */
    public static int getQRPosy() {
        return -1;
    }

    /**
     * Writes the corners of the whole image as x,y pairs: bottom-left, bottom-right, top-left,
     * top-right (the order the callers' defaults use). Returns 0, or -1 if the image is unreadable.
     */
    public static int HoughTrans_Color(byte[] aJpeg, int aZoom, int[] aQuad) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1;
        }
        int w = options.outWidth;
        int h = options.outHeight;
        int[] corners = {0, h, w, h, 0, 0, w, 0};
        System.arraycopy(corners, 0, aQuad, 0, 8);
        return 0;
    }

    /** Crops to the quad and writes the JPEG into aOut; returns its length, or -1. */
    public static int QuardToRect(byte[] aJpeg, int aZoom, int[] aQuad, byte[] aOut) {
        byte[] jpeg = crop(aJpeg, aQuad, aOut.length);
        if (jpeg == null) {
            return -1;
        }
        System.arraycopy(jpeg, 0, aOut, 0, jpeg.length);
        return jpeg.length;
    }

    /** Copies the JPEG into aOut; returns its length, or -1 if it does not fit. */
    public static int LightCorrect(byte[] aJpeg, int aZoom, byte[] aOut) {
        if (aJpeg == null || aJpeg.length > aOut.length) {
            return -1;
        }
        System.arraycopy(aJpeg, 0, aOut, 0, aJpeg.length);
        return aJpeg.length;
    }

    /**
     * Crops to aQuad (all -1: automatic, which keeps the whole image; light correction copies) and
     * writes the JPEG to both output paths, where the callers read it. Returns 0, or -1.
     */
    public static int AutoImageProcess(byte[] aJpeg, int aZoom, int aMode, int[] aQuad, byte[] aOutBinaryPath,
                                       byte[] aOutJpegPath, int aIsJpeg) {
        byte[] jpeg = aJpeg;
        if (aJpeg == null) {
            return -1;
        }
        if (aQuad != null && aQuad.length >= 8 && aQuad[0] >= 0) {
            jpeg = crop(aJpeg, aQuad, Integer.MAX_VALUE);
            if (jpeg == null) {
                return -1;
            }
        }
        try {
            write(aOutJpegPath, jpeg);
            write(aOutBinaryPath, jpeg);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    private static byte[] crop(byte[] aJpeg, int[] aQuad, int aMaxLength) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
            if (bitmap == null) {
                return null;
            }
            int left = Math.max(0, Math.min(Math.min(aQuad[0], aQuad[2]), Math.min(aQuad[4], aQuad[6])));
            int top = Math.max(0, Math.min(Math.min(aQuad[1], aQuad[3]), Math.min(aQuad[5], aQuad[7])));
            int right = Math.min(bitmap.getWidth(), Math.max(Math.max(aQuad[0], aQuad[2]), Math.max(aQuad[4], aQuad[6])));
            int bottom = Math.min(bitmap.getHeight(), Math.max(Math.max(aQuad[1], aQuad[3]), Math.max(aQuad[5], aQuad[7])));
            if (right - left > 0 && bottom - top > 0) {
                bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
            }
            // Lower the quality until the JPEG fits the caller's buffer.
            for (int quality = 95; quality > 0; quality -= 15) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= aMaxLength) {
                    return out.toByteArray();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void write(byte[] aPath, byte[] aData) throws Exception {
        if (aPath == null || aPath.length == 0) {
            return; // no output wanted (ImageEditTask passes "" for the binary path)
        }
        Files.write(Paths.get(new String(aPath)), aData);
    }
}
