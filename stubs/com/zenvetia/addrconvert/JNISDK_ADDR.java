/*
 * Stand-in for com.zenvetia.addrconvert.JNISDK_ADDR, the maker's native address formatter. The
 * format id comes from the country (code, else name); the address parts are joined in that
 * format's order. Format ids: 1 street first, "City, State ZIP" (USA, UK and the default);
 * 2 street first, "ZIP City" (continental Europe, Latin America); 3 largest part first
 * (China, Taiwan, Hong Kong, Japan, Korea).
 */
package com.zenvetia.addrconvert;

import java.util.Locale;

import static com.zenvetia.bcr.NativeBuffers.put;
import static com.zenvetia.bcr.NativeBuffers.text;

public class JNISDK_ADDR {

    private static final String EUROPE = " AT BE BG BR CH CY CZ DE DK EE ES FI FR GR HR HU IS IT LI LT LU LV MX NL NO PL PT RO RU SE SI SK TR UA BY KZ ";
    private static final String EAST_ASIA = " CN TW HK MO JP KR ";

    /**
     * aCountry may be a zeroed buffer when the country is unknown; it is left as it is. Returns the
     * format id (1 to 3).
     */
    public static int AddressFormatID(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountry,
                                      int aCacheState, char[] aCountryCode, int aRecogLang, int aSysLang) {
        String code = text(aCountryCode).toUpperCase(Locale.US);
        if (code.length() != 2) {
            code = codeOfCountry(text(aCountry));
        }
        if (EAST_ASIA.contains(" " + code + " ")) {
            return 3;
        }
        if (EUROPE.contains(" " + code + " ")) {
            return 2;
        }
        return 1;
    }

    /** Joins the parts in the order of aFormatID into aOut; returns the length written. */
    public static int FullAddress(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountry,
                                  int aFormatID, char[] aOut) {
        String street = text(aStreet);
        String city = text(aCity);
        String state = text(aState);
        String zip = text(aZip);
        String country = text(aCountry);
        String address;
        if (aFormatID == 3) {
            address = join(" ", country, zip, state, city, street);
        } else if (aFormatID == 2) {
            address = join(", ", street, join(" ", zip, city), state, country);
        } else {
            address = join(", ", street, city, join(" ", state, zip), country);
        }
        return put(address, aOut);
    }

    /** A one-line query for the map: street, city, state ZIP, country code. */
    public static int GoogleMapAddress(char[] aStreet, char[] aCity, char[] aState, char[] aZip, char[] aCountryCode,
                                       char[] aOut) {
        return put(join(", ", text(aStreet), text(aCity), join(" ", text(aState), text(aZip)), text(aCountryCode)), aOut);
    }

    private static String codeOfCountry(String aCountry) {
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            if (aCountry.equalsIgnoreCase(locale.getDisplayCountry(Locale.ENGLISH))
                    || aCountry.equalsIgnoreCase(locale.getDisplayCountry())) {
                return code;
            }
        }
        return "";
    }

    private static String join(String aSeparator, String... aParts) {
        StringBuilder text = new StringBuilder();
        for (String part : aParts) {
            if (part.length() > 0) {
                if (text.length() > 0) {
                    text.append(aSeparator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
