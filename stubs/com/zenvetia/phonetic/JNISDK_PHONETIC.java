/*
 * Stand-in for com.zenvetia.phonetic.JNISDK_PHONETIC, the maker's native phonetic tables (Korean,
 * Japanese and Chinese readings used for sorting and index letters). Hangul is worked out by
 * Unicode arithmetic, kana by folding katakana onto hiragana, Chinese with pinyin4j (Pinyin
 * initial, and the Zhuyin symbol that spells the same sound). Everything else (Hanja and kanji
 * readings, stroke counts) answers "not found" as the callers define it.
 */
package com.zenvetia.phonetic;

import java.text.Normalizer;

import com.zenvetia.bcr.NativeBuffers;

import net.sourceforge.pinyin4j.PinyinHelper;

public class JNISDK_PHONETIC {

    private static final char NOT_FOUND = 0xFFFF;
    // The 19 leading consonants of a Hangul syllable, as compatibility jamo.
    private static final String HANGUL_INITIALS =
            "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314A\u314B\u314C\u314D\u314E";
    private static final String PINYIN_INITIALS = "bpmfdtnlgkhjqxrzcs";
    private static final String ZHUYIN_INITIALS =
            "\u3105\u3106\u3107\u3108\u3109\u310A\u310B\u310C\u310D\u310E\u310F\u3110\u3111\u3112\u3116\u3117\u3118\u3119";

    /**
     * Korean reading of one char: mode 0 gives the leading consonant (jamo), other modes the
     * syllable itself. 0xFFFF when aChar is not Hangul.
     */
    public static char KSFindVoice(char aChar, int aMode) {
        if (aChar >= 0xAC00 && aChar <= 0xD7A3) {
            return aMode == 0 ? HANGUL_INITIALS.charAt((aChar - 0xAC00) / 588) : aChar;
        }
        if (aChar >= 0x3131 && aChar <= 0x314E) {
            return aChar;
        }
        return NOT_FOUND;
    }

    /** Old callers: the Hangul reading of one char, '\0' if none. */
    public static char Hanja2Hangul(char aChar) {
        char voice = KSFindVoice(aChar, 1);
        return voice == NOT_FOUND ? '\0' : voice;
    }

    /**
     * Index letter of a Chinese char: table 1 the Zhuyin symbol its reading starts with, table 2
     * the upper-case Pinyin initial; table 3 (stroke count) and non-Chinese chars are not found.
     */
    public static char CHFindVoice(char aChar, int aTable) {
        if (aTable != 1 && aTable != 2) {
            return NOT_FOUND;
        }
        String[] readings = null;
        try {
            readings = PinyinHelper.toHanyuPinyinStringArray(aChar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (readings == null || readings.length == 0 || readings[0].length() == 0) {
            return NOT_FOUND;
        }
        String pinyin = readings[0].toLowerCase();
        if (aTable == 2) {
            return Character.toUpperCase(pinyin.charAt(0));
        }
        return zhuyin(pinyin);
    }

    /**
     * Japanese reading in hiragana of the text in aIn (up to the first '\0', trimmed): kana are
     * folded onto hiragana, inner spaces kept. Returns 1 with the reading in aOut, or 0 (not
     * found) if the text holds anything else, such as kanji.
     */
    public static int JPFindVoice(char[] aIn, char[] aOut, byte[] aDataDir, byte aMode) {
        String text = Normalizer.normalize(NativeBuffers.text(aIn), Normalizer.Form.NFKC);
        if (text.trim().length() == 0) {
            return 0;
        }
        StringBuilder reading = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x30A1 && c <= 0x30F6) {
                reading.append((char) (c - 0x60));
            } else if ((c >= 0x3041 && c <= 0x3096) || c == 0x30FC || Character.isWhitespace(c)) {
                reading.append(c);
            } else {
                return 0;
            }
        }
        NativeBuffers.put(reading, aOut);
        return 1;
    }

    /** Old callers: the same as JPFindVoice. */
    public static int PPFindVoice(char[] aIn, char[] aOut, byte[] aDataDir, byte aMode) {
        return JPFindVoice(aIn, aOut, aDataDir, aMode);
    }

    // The Zhuyin symbol that spells the start of a Pinyin syllable (tone digit ignored).
    private static char zhuyin(String aPinyin) {
        if (aPinyin.startsWith("zh")) {
            return '\u3113';
        }
        if (aPinyin.startsWith("ch")) {
            return '\u3114';
        }
        if (aPinyin.startsWith("sh")) {
            return '\u3115';
        }
        char first = aPinyin.charAt(0);
        int index = PINYIN_INITIALS.indexOf(first);
        if (index >= 0) {
            return ZHUYIN_INITIALS.charAt(index);
        }
        if (first == 'y') {
            return aPinyin.startsWith("yu") ? '\u3129' : '\u3127';
        }
        if (first == 'w') {
            return '\u3128';
        }
        String[] finals = {"ang", "eng", "ai", "ei", "ao", "ou", "an", "en", "er", "a", "o", "e"};
        String symbols = "\u3124\u3125\u311E\u311F\u3120\u3121\u3122\u3123\u3126\u311A\u311B\u311C";
        for (int i = 0; i < finals.length; i++) {
            if (aPinyin.startsWith(finals[i])) {
                return symbols.charAt(i);
            }
        }
        return NOT_FOUND;
    }
}
