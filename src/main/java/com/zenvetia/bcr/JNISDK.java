/*
 * Declares the Java bindings for the native library icard_sdk, which a static initializer loads
 * once when the class is first used, together with the byte and short constants that callers pass
 * as arguments. Every method is static and native with no Java body, so the class itself holds no
 * state beyond its constants. Any state shared between calls therefore lives in the loaded
 * library, and the Java side enforces no call order.
 */
package com.zenvetia.bcr;

public class JNISDK {

    /**
     * The language codes run from 0 to 25 with one byte value each and no gaps, so a new entry
     * would take 26.
     */
    public static final byte B5_LANG = 0;
    public static final byte HK_LANG = 1;
    public static final byte GB_LANG = 2;
    public static final byte EN_LANG = 3;
    public static final byte DE_LANG = 4;
    public static final byte FR_LANG = 5;
    public static final byte IT_LANG = 6;
    public static final byte ES_LANG = 7;
    public static final byte NO_LANG = 8;
    public static final byte HU_LANG = 9;
    public static final byte PL_LANG = 10;
    public static final byte SE_LANG = 11;
    public static final byte NL_LANG = 12;
    public static final byte TR_LANG = 13;
    public static final byte RU_LANG = 14;
    public static final byte JP_LANG = 15;
    public static final byte KS_LANG = 16;
    public static final byte DK_LANG = 17;
    public static final byte FI_LANG = 18;
    public static final byte PT_LANG = 19;
    public static final byte GR_LANG = 20;
    public static final byte BR_LANG = 21; // Brazilian Portuguese
    public static final byte MX_LANG = 22; // Mexico Spanish
    public static final byte CZ_LANG = 23; // Czech
    public static final byte SK_LANG = 24; // Slovakian
    public static final byte AR_LANG = 25; // Arabic

    /**
     * The three values 0 to 2 are plain bytes, and nothing in this class checks that a caller
     * passes one of them.
     */
    public static final byte TRANSLATE_SAME = 0;
    public static final byte TRANSLATE_TRAD2SIMP = 1;
    public static final byte TRANSLATE_SIMP2TRAD = 2;

    /**
     * The IDs are shorts from 0x13BB to 0x13DA, but the range has holes: 0x13C6, 0x13CC, 0x13D1
     * and 0x13D6 to 0x13D8 have no constant, so code must not assume every value in between has a
     * name.
     */
    public static final short ID_BCR_NAME = 0x13BB;
    public static final short ID_BCR_POSITION = 0x13BC;
    public static final short ID_BCR_COMPANY = 0x13BD;
    public static final short ID_BCR_ADDRESS = 0x13BE;
    public static final short ID_BCR_PHONE = 0x13BF;
    public static final short ID_BCR_FAX = 0x13C0;
    public static final short ID_BCR_BBCALL = 0x13C1;
    public static final short ID_BCR_MOBIL = 0x13C2;
    public static final short ID_BCR_EMAIL = 0x13C3;
    public static final short ID_BCR_COMPANYNO = 0x13C4;
    public static final short ID_BCR_HOMEPAGE = 0x13C5;
    public static final short ID_BCR_ENG_NAME = 0x13C7;
    public static final short ID_BCR_ENG_POSITION = 0x13C8;
    public static final short ID_BCR_ENG_COMPANY = 0x13C9;
    public static final short ID_BCR_ENG_ADDRESS = 0x13CA;
    public static final short ID_BCR_TELEX = 0x13CB;
    public static final short ID_BCR_SKYPE = 0x13CD;
    public static final short ID_BCR_MESSENGER = 0x13CE;
    public static final short ID_BCR_DEPARTMENT = 0x13CF;
    public static final short ID_BCR_ENG_DEPARTMENT = 0x13D0;
    public static final short ID_BCR_POL_NIP = 0x13D2;
    public static final short ID_BCR_POL_REGON = 0x13D3;
    public static final short ID_BCR_ENG_SURNAME = 0x13D4;
    public static final short ID_BCR_ENG_1STNAME = 0x13D5;
    public static final short ID_BCR_SURNAME = 0x13D9;
    public static final short ID_BCR_1STNAME = 0x13DA;

    static {
        // This runs once at class initialization; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown there, before any native method can be reached.
        System.loadLibrary("icard_sdk");
    }

    /**
     * This method, like every method below, is native with no Java body, so argument checks and
     * the meaning of the int results come from the loaded library; array arguments are Java arrays
     * that the caller allocates.
     */
    public static native int CreateBinarize(byte name[], byte big5flag,
                                            int nWidth);

    public static native void DeleteBinarize();

    public static native int RotateBinarize(byte degree);

    /**
     * The destination array comes before the source here, while JpegBufferRotation takes the
     * source first, so arguments must be ordered per method.
     */
    public static native int RotateBinaryData(byte pDstBinData[], byte degree,
                                              byte pSrcBinData[]);

    public static native void Connect(byte name[]);

    public static native void Disconnect();

    public static native int getClipBitmapBufferSize(int l, int t, int w, int h,
                                                     int nTransparentColor[]);

    public static native int getClipBitmapBuffer(short pShortData[]);

    public static native int LoadBinaryBitmap(byte pDstBinData[]);

    public static native int FreeBinaryBitmap();

    /**
     * The language parameter is a char, so a byte constant such as EN_LANG needs an explicit cast,
     * because Java does not convert byte to char implicitly.
     */
    public static native int ScanEye_BizCard(char pUnicode[], byte doCrop,
                                             byte doBrightness, byte doRotate, char lang, int recog_percent,
                                             int nMestListCount, int nModelSwitch, int nVertX);

    public static native int Understanding_BizCard(char pUnicode[],
                                                   byte doConvertAlpha0, byte doConvertAlpha1, byte doConvertAlpha2,
                                                   byte strName[]);

    /**
     * The counts FiledNoCount and CardCount are passed apart from the arrays, and nothing on the
     * Java side checks them against the array lengths.
     */
    public static native int Understanding_BizCard_Batch(
            byte pCardFiledNoArray[], byte pCardListArray[],
            int FiledNoCount, int CardCount, char pUnicode[],
            byte doConvertAlpha0, byte doConvertAlpha1, byte doConvertAlpha2,
            byte strName[]);

    /**
     * File names are char arrays here but byte arrays in the Jpeg methods, so callers convert
     * paths with toCharArray for one and getBytes for the other.
     */
    public static native int ParsingSignature(char pFileName[],
                                              char pOutPutFileName[]);

    public static native int JpegFileResize(byte pFileName[], int width,
                                            int height, byte pOutPutFileName[]);

    public static native int JpegFileRotation(byte pFileName[], int angle,
                                              byte pOutPutFileName[]);

    public static native int JpegBufferRotation(byte pSrcBuffer[], int angle,
                                                byte pDstBuffer[]);

}
