/*
 * Stand-in for com.zenvetia.cpn.JNISDK_CPN, the maker's native phone-number splitter.
 * CutPhoneNumber groups the digits (North America 3-3-4, elsewhere area code then groups of four
 * from the end) and, when asked, puts the country code of the system country in front;
 * CutExtension splits an extension ("ext", "x", "#", ",", "分機", "轉") off the number.
 */
package com.zenvetia.cpn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zenvetia.bcr.NativeBuffers.put;
import static com.zenvetia.bcr.NativeBuffers.text;

public class JNISDK_CPN {

    // Dialling codes by the system country code of AddressUtil.getSystemCountryCode (1 TW ... 53 LT).
    private static final int[] DIAL_CODES = {0, 886, 1, 86, 852, 1, 44, 91, 65, 60, 62, 81, 82, 61, 49, 33, 39, 34,
            351, 31, 55, 43, 32, 41, 47, 36, 48, 46, 45, 358, 90, 7, 30, 52, 420, 421, 64, 63, 66, 84, 359, 357, 386,
            40, 385, 353, 423, 352, 375, 380, 372, 7, 371, 370};
    private static final Pattern EXTENSION = Pattern.compile("\\s*(ext\\.?|x|#|,|;|\u5206\u6a5f|\u8f49)\\s*([0-9]+)\\s*$",
            Pattern.CASE_INSENSITIVE);

    /** Writes the grouped number (and extension) into aOut; returns its length. */
    public static int CutPhoneNumber(char[] aIn, char[] aOut, byte aSysCountryCode, boolean aAddCountryCode) {
        String[] parts = split(text(aIn));
        String number = parts[0];
        String result = number;
        String digits = number.replaceAll("[^0-9]", "");
        // Only plain numbers are regrouped; anything with letters or too few digits stays as it is.
        if (number.matches("\\+?[0-9 ()./-]+") && digits.length() >= 7) {
            int dial = aSysCountryCode > 0 && aSysCountryCode < DIAL_CODES.length ? DIAL_CODES[aSysCountryCode] : 0;
            String prefix = "";
            if (number.startsWith("+")) {
                // Keep the country code that the number already has.
                String cc = dialCodeOf(digits);
                prefix = "+" + cc + " ";
                digits = digits.substring(cc.length());
                dial = Integer.parseInt(cc);
            } else if (aAddCountryCode && dial > 0) {
                prefix = "+" + dial + " ";
                if (dial != 1 && dial != 39 && digits.startsWith("0")) {
                    digits = digits.substring(1);
                }
                if (dial == 1 && digits.length() == 11 && digits.startsWith("1")) {
                    digits = digits.substring(1);
                }
            }
            result = prefix + group(digits, dial == 1);
        }
        if (parts[1].length() > 0) {
            result += " ext. " + parts[1];
        }
        return put(result, aOut);
    }

    /** Splits an extension off aIn: the number into aPhone, the extension digits into aExtension. */
    public static int CutExtension(char[] aIn, char[] aPhone, char[] aExtension) {
        String[] parts = split(text(aIn));
        put(parts[0], aPhone);
        return put(parts[1], aExtension);
    }

    private static String[] split(String aNumber) {
        Matcher matcher = EXTENSION.matcher(aNumber);
        if (matcher.find() && matcher.start() > 0) {
            return new String[] {aNumber.substring(0, matcher.start()).trim(), matcher.group(2)};
        }
        return new String[] {aNumber.trim(), ""};
    }

    private static String group(String aDigits, boolean aIsNorthAmerica) {
        int length = aDigits.length();
        if (aIsNorthAmerica && length == 10) {
            return aDigits.substring(0, 3) + "-" + aDigits.substring(3, 6) + "-" + aDigits.substring(6);
        }
        // Groups of four from the end; what is left in front is the area code.
        StringBuilder text = new StringBuilder(aDigits.substring(length - 4));
        int end = length - 4;
        if (end > 4) {
            text.insert(0, aDigits.substring(end - 4, end) + "-");
            end -= 4;
        }
        if (end > 0) {
            text.insert(0, aDigits.substring(0, end) + "-");
        }
        return text.toString();
    }

    // The dialling code at the start of an international number (longest known match).
    private static String dialCodeOf(String aDigits) {
        for (int length = 3; length >= 1; length--) {
            if (aDigits.length() > length) {
                String code = aDigits.substring(0, length);
                for (int dial : DIAL_CODES) {
                    if (String.valueOf(dial).equals(code)) {
                        return code;
                    }
                }
            }
        }
        return aDigits.substring(0, 1);
    }
}
