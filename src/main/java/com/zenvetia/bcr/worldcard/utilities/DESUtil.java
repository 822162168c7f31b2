package com.zenvetia.bcr.worldcard.utilities;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption for the Hami licence request.
 */
public class DESUtil {

    /**
     * Encrypts the UTF-8 bytes of aText with DES (ECB, PKCS5 padding) under the first 8 bytes of
     * aKey and returns the result as one line of base64.
     */
    public static String encryptDES(String aText, String aKey) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(aKey.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(aText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
