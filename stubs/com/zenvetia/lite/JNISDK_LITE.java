/*
 * Stand-in for com.zenvetia.lite.JNISDK_LITE, the maker's native lite-version and licence helper.
 * The lite limits stay in force: the free cards (kind 1) and imports (kind 2) left are kept in
 * lite_count.properties under the path given, and each new card id that Protection sees uses one;
 * at 0 a new card id is refused.
 * Field data passes through unchanged. Payment files are written plainly and accepted only for the
 * same account; the licence server's answer is always refused.
 */
package com.zenvetia.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import com.zenvetia.bcr.NativeBuffers;

public class JNISDK_LITE {

    private static final int FREE_CARDS = 10;
    private static final int FREE_IMPORTS = 10;
    private static final String COUNT_FILE = "lite_count.properties";
    private static final String PAYMENT_FILE = "payment.properties";

    /** Free cards (kind 1) or imports (kind 2) left. */
    public static synchronized int GetCount(byte[] aPath, int aKind) {
        if (aKind != 1 && aKind != 2) {
            return 0;
        }
        return remaining(load(file(aPath, COUNT_FILE)), aKind);
    }

    /** Ends the trial: nothing is left of either kind. */
    public static synchronized void OverTrialTimes(byte[] aPath, char[] aID, int aTimes) {
        File file = file(aPath, COUNT_FILE);
        Properties counts = load(file);
        counts.setProperty("remain.1", "0");
        counts.setProperty("remain.2", "0");
        save(file, counts);
    }

    public static void EncodeID(char[] aID, int aLength, char[] aOut) {
        System.arraycopy(aID, 0, aOut, 0, Math.min(Math.min(aLength, aID.length), aOut.length));
    }

    /**
     * Copies aIn to aOut[1..aLength] and sets aOut[0] = 0 (passed). A card id (as EncodeID wrote it
     * or plain) not seen before for this kind (aMode: 1 card, 2 import) uses one of the kind's free
     * count; at 0 it is refused (aOut[0] = 2) and the field is not stored.
     */
    public static synchronized int Protection(byte[] aPath, byte[] aAccount, int aLanguage, char[] aIn, int aLength,
                                              char[] aID, int aIDLength, char[] aOut, int aMode) {
        System.arraycopy(aIn, 0, aOut, 1, Math.min(Math.min(aLength, aIn.length), aOut.length - 1));
        aOut[0] = 0;
        File file = file(aPath, COUNT_FILE);
        Properties counts = load(file);
        String key = "id." + aMode + "." + NativeBuffers.text(Arrays.copyOf(aID, Math.min(aIDLength, aID.length)));
        if (counts.getProperty(key) == null && remaining(counts, aMode) == 0) {
            aOut[0] = 2;
        } else if (counts.getProperty(key) == null) {
            counts.setProperty("remain." + aMode, String.valueOf(Math.max(0, remaining(counts, aMode) - 1)));
            counts.setProperty(key, "1");
            save(file, counts);
        }
        return 0;
    }

    /** Copies aIn to aOut[1..]; aOut[0] = 0. */
    public static int ExportFieldEx2(byte[] aPath, char[] aHwID, char[] aIn, char[] aOut, int aLanguage) {
        System.arraycopy(aIn, 0, aOut, 1, Math.min(aIn.length, aOut.length - 1));
        aOut[0] = 0;
        return 0;
    }

    public static int GeneratePaymentFile(byte[] aDir, byte[] aPackage, byte[] aSku, byte[] aAccount) {
        Properties payment = new Properties();
        payment.setProperty("package", new String(aPackage));
        payment.setProperty("sku", new String(aSku));
        payment.setProperty("account", new String(aAccount));
        payment.setProperty("check", check(payment));
        return save(file(aDir, PAYMENT_FILE), payment) ? 0 : -1;
    }

    /** 0 only for a file that GeneratePaymentFile wrote for this account, else -1. */
    public static int VerifyPaymentFile(byte[] aDir, byte[] aAccount, int aLanguage) {
        File file = file(aDir, PAYMENT_FILE);
        if (!file.exists()) {
            return -1;
        }
        Properties payment = load(file);
        if (new String(aAccount).equals(payment.getProperty("account")) && check(payment).equals(payment.getProperty("check"))) {
            return 0;
        }
        return -1;
    }

    /**
     * Encodes aIn plainly as URL-safe Base64 without padding (safe in a form body); returns the
     * encoded length, or -1 if aOut is too small.
     */
    public static int UrlEasyEncodeEx_Bin(byte[] aIn, int aLength, byte[] aOut, int aLanguage) {
        byte[] encoded = Base64.getUrlEncoder().withoutPadding().encode(Arrays.copyOf(aIn, aLength));
        if (encoded.length > aOut.length) {
            return -1;
        }
        System.arraycopy(encoded, 0, aOut, 0, encoded.length);
        return encoded.length;
    }

    /** The licence server stand-in refuses: -3 (licence code error), never 1 or 3. */
    public static int ServerEasyDecodeEx_Bin(byte[] aPath, byte[] aData, int aLength, char[] aKey, int aLanguage) {
        return -3;
    }

    private static int remaining(Properties aCounts, int aKind) {
        String initial = String.valueOf(aKind == 1 ? FREE_CARDS : FREE_IMPORTS);
        try {
            return Integer.parseInt(aCounts.getProperty("remain." + aKind, initial));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String check(Properties aPayment) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((aPayment.getProperty("package") + "\n" + aPayment.getProperty("sku") + "\n"
                    + aPayment.getProperty("account")).getBytes("UTF-8"));
            StringBuilder text = new StringBuilder();
            for (byte b : hash) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static File file(byte[] aDir, String aName) {
        return new File(new String(aDir), aName);
    }

    private static Properties load(File aFile) {
        Properties properties = new Properties();
        if (aFile.exists()) {
            try {
                InputStream in = new FileInputStream(aFile);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private static boolean save(File aFile, Properties aProperties) {
        try {
            aFile.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(aFile);
            try {
                aProperties.store(out, null);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
