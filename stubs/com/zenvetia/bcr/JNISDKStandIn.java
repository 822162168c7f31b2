/*
 * Stand-in for the recognition engine libicard_sdk behind com.zenvetia.bcr.JNISDK. The native
 * stand-in stubs/jni/icard_sdk.c hands every JNISDK native on to the static method of the same
 * name here. JPEG rotation and resizing are done for real with android.graphics; recognition
 * finds no fields (the editor opens empty for the user to fill); ParsingSignature picks out the
 * lines of a signature that are e-mail addresses, phone numbers or web addresses.
 */
package com.zenvetia.bcr;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class JNISDKStandIn {

    private static final Pattern EMAIL = Pattern.compile("[^\\s@:]+@[^\\s@]+\\.[^\\s@]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9 ()./-]*[0-9](\\s*(ext\\.?|x|#)\\s*[0-9]+)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern WEB = Pattern.compile("(https?://|www\\.)\\S+|[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,6}(/\\S*)?",
            Pattern.CASE_INSENSITIVE);
    // A short leading label such as "Tel:" or "E-mail:" that a signature line may carry.
    private static final Pattern LABEL = Pattern.compile("^[\\p{L} .-]{1,12}:\\s*");

    public static int CreateBinarize(byte[] aImage, byte aBig5Flag, int aWidth) {
        return 0;
    }

    public static void DeleteBinarize() {
    }

    public static int RotateBinarize(byte aDegree) {
        return 0;
    }

    public static void Connect(byte[] aDataDir) {
    }

    public static void Disconnect() {
    }

    // No binarized image is kept, so there is never a field region to clip.
    public static int getClipBitmapBufferSize(int aLeft, int aTop, int aRight, int aBottom, int[] aInfo) {
        return 0;
    }

    public static int getClipBitmapBuffer(short[] aData) {
        return 0;
    }

    public static int ScanEye_BizCard(char[] aOut, byte aAngle, byte aRecogLang, byte aTransLang, char aFieldId,
                                      int aLeft, int aTop, int aRight, int aBottom) {
        aOut[0] = 0;
        return 0;
    }

    // The old image screen's recognition of the binarized card.
    public static int Understanding_BizCard(char[] aOut, byte aAngle, byte aRecogLang, byte aExportLang, byte[] aSignature) {
        aOut[0] = 0;
        return 0;
    }

    public static int Understanding_BizCard_Batch(byte[] aDataDir, byte[] aImage, int aIsJpeg, int aZoom, char[] aOut,
                                                  byte aAngle, byte aRecogLang, byte aExportLang, byte[] aSignature) {
        aOut[0] = 0;
        return 0;
    }

    /**
     * Writes one field per line that is an e-mail address, a phone number or a web address, in the
     * e-signature layout of ParserUtil.parseKernelResult: aOut[0] = count, then per field its type,
     * its length and its chars. Returns the count.
     */
    public static int ParsingSignature(char[] aText, char[] aOut) {
        String text = NativeBuffers.text(aText);
        int count = 0;
        int index = 1;
        for (String line : text.split("\r\n|\r|\n")) {
            String value = line.trim();
            int type = fieldType(value);
            if (type == 0) {
                value = LABEL.matcher(value).replaceFirst("");
                type = fieldType(value);
            }
            if (type == 0 || index + 2 + value.length() > aOut.length) {
                continue;
            }
            aOut[index++] = (char) type;
            aOut[index++] = (char) value.length();
            value.getChars(0, value.length(), aOut, index);
            index += value.length();
            count++;
        }
        aOut[0] = (char) count;
        return count;
    }

    private static int fieldType(String aValue) {
        if (aValue.length() == 0) {
            return 0;
        }
        if (EMAIL.matcher(aValue).matches()) {
            return JNISDK.ID_BCR_EMAIL;
        }
        if (PHONE.matcher(aValue).matches() && aValue.replaceAll("[^0-9]", "").length() >= 6) {
            return JNISDK.ID_BCR_PHONE;
        }
        if (WEB.matcher(aValue).matches()) {
            return JNISDK.ID_BCR_HOMEPAGE;
        }
        return 0;
    }

    /**
     * As the callers use it: aSampleSize is the decoding sample size and aMaxSide the longest side
     * the result may have (every caller passes 1600). Returns 0, or -1 on failure.
     */
    public static int JpegFileResize(byte[] aSrc, int aSampleSize, int aMaxSide, byte[] aDst) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, aSampleSize);
            Bitmap bitmap = decode(readFile(aSrc), options);
            if (bitmap == null) {
                return -1;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (aMaxSide > 0 && longSide > aMaxSide) {
                float scale = (float) aMaxSide / longSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            return writeJpeg(bitmap, aDst);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int JpegFileRotation(byte[] aSrc, int aAngle, byte[] aDst) {
        try {
            return writeJpeg(rotate(decode(readFile(aSrc), null), aAngle), aDst);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static int JpegBufferRotation(byte[] aJpeg, int aAngle, byte[] aDst) {
        try {
            return writeJpeg(rotate(decode(aJpeg, null), aAngle), aDst);
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static byte[] readFile(byte[] aPath) throws Exception {
        return Files.readAllBytes(new File(new String(aPath)).toPath());
    }

    private static Bitmap decode(byte[] aJpeg, BitmapFactory.Options aOptions) {
        return BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length, aOptions);
    }

    private static Bitmap rotate(Bitmap aBitmap, int aAngle) {
        if (aBitmap == null || aAngle % 360 == 0) {
            return aBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(aAngle);
        return Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), matrix, true);
    }

    private static int writeJpeg(Bitmap aBitmap, byte[] aDst) throws Exception {
        if (aBitmap == null) {
            return -1;
        }
        FileOutputStream out = new FileOutputStream(new String(aDst));
        try {
            return aBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? 0 : -1;
        } finally {
            out.close();
        }
    }
}
