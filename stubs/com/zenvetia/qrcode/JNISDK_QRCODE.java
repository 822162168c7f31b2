/*
 * Stand-in for com.zenvetia.qrcode.JNISDK_QRCODE, the maker's native QR decoder: decodes the
 * camera's NV21 preview frame with ZXing (com.google.zxing:core).
 */
package com.zenvetia.qrcode;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvetia.bcr.NativeBuffers;

public class JNISDK_QRCODE {

    /**
     * Decodes the frame's luminance plane. On success writes the text into aOut (cut to its length,
     * the rest left '\0') and returns 0; returns -1 when no QR code is found.
     */
    public static int deQRCode_Unicode_YUV(byte[] aNV21, int aWidth, int aHeight, boolean aTryHarder, int aMode,
                                           char[] aOut) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(aNV21, aWidth, aHeight, 0, 0,
                    aWidth, aHeight, false);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            if (aTryHarder) {
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            }
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            Arrays.fill(aOut, '\0');
            NativeBuffers.put(result.getText(), aOut);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
