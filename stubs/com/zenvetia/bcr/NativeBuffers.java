/*
 * Part of the stand-ins for the maker's native SDK (bcr.JNISDKStandIn, JNISDK_ADDR, JNISDK_CPN,
 * JNISDK_PHONETIC, JNISDK_QRCODE, JNISDK_LITE), not outside code itself: the char buffers those natives read
 * and write, as the callers fill and read them ('\0'-padded, read back up to the padding).
 */
package com.zenvetia.bcr;

public class NativeBuffers {

    /** The text of a char buffer up to its first '\0', trimmed; "" for null. */
    public static String text(char[] aChars) {
        if (aChars == null) {
            return "";
        }
        String text = String.valueOf(aChars);
        int end = text.indexOf('\0');
        return (end >= 0 ? text.substring(0, end) : text).trim();
    }

    /** Writes aText into aOut (cut to its length); returns the length written. */
    public static int put(CharSequence aText, char[] aOut) {
        int length = Math.min(aText.length(), aOut.length);
        aText.toString().getChars(0, length, aOut, 0);
        return length;
    }
}
