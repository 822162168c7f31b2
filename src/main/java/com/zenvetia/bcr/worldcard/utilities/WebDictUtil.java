/*
 * Looks up words through two public web translation services, Google Translate and Baidu, and
 * turns their replies into plain text or HTML for display. Language codes come in three forms: a
 * one-byte ID, recognition codes with -Ver/-Hor orientation suffixes, and ISO-style translation
 * codes. The query and Mapping methods convert these into each service's codes before they go into
 * a request URL. The Google methods fetch a page and cut the translation out of its markup with
 * findHtmlStringByTag and htmlStringReplace. The Baidu path fetches JSON through
 * getWebSearchResult and hands it to BaiDuParser, whose public fields hold results only after
 * parse() has run. Each network method blocks under the shared 15-second timeouts, prints the
 * stack trace on I/O failures and timeouts, and returns an empty string for them instead of
 * throwing.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.zenvetia.bcr.worldcard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDictUtil {

    /**
     * Target-language codes in the form the Google requests use. Each of these values passes
     * through MappingLangForGoogle unchanged, "en" by way of that method's fallback. Many values
     * equal RECOG_LANG_ values (both ENGLISH constants are "en"), so a code string alone does not
     * show which group it came from.
     */
    public final static String TRANS_LANG_AFRIKAANS = "af";
    public final static String TRANS_LANG_ALBANIAN = "sq";
    public final static String TRANS_LANG_ARABIC = "ar";
    public final static String TRANS_LANG_ARMENIAN = "hy";
    public final static String TRANS_LANG_AZERBAIJANI = "az";
    public final static String TRANS_LANG_BASQUE = "eu";
    public final static String TRANS_LANG_BELARUSIAN = "be";
    public final static String TRANS_LANG_BENGALI = "bn";
    public final static String TRANS_LANG_BOSNIAN = "bs";
    public final static String TRANS_LANG_BULGARIAN = "bg";
    public final static String TRANS_LANG_CATALAN = "ca";
    public final static String TRANS_LANG_CROATIAN = "hr";
    public final static String TRANS_LANG_CZECH = "cs";
    public final static String TRANS_LANG_DANISH = "da";
    public final static String TRANS_LANG_DUTCH = "nl";
    public final static String TRANS_LANG_ENGLISH = "en";
    public final static String TRANS_LANG_ESTONIAN = "et";
    public final static String TRANS_LANG_FILIPINO = "tl";
    public final static String TRANS_LANG_FINNISH = "fi";
    public final static String TRANS_LANG_FRENCH = "fr";
    public final static String TRANS_LANG_GALICIAN = "gl";
    public final static String TRANS_LANG_GEORGIAN = "ka";
    public final static String TRANS_LANG_GERMAN = "de";
    public final static String TRANS_LANG_GREEK = "el";
    public final static String TRANS_LANG_GUJARATI = "gu";
    public final static String TRANS_LANG_HAITIANCREOLE = "ht";
    public final static String TRANS_LANG_HEBREW = "iw";
    public final static String TRANS_LANG_HINDI = "hi";
    public final static String TRANS_LANG_HUNGARIAN = "hu";
    public final static String TRANS_LANG_ICELANDIC = "is";
    public final static String TRANS_LANG_INDONESIAN = "id";
    public final static String TRANS_LANG_IRISH = "ga";
    public final static String TRANS_LANG_ITALIAN = "it";
    public final static String TRANS_LANG_JAP = "ja";
    public final static String TRANS_LANG_KANNADA = "kn";
    public final static String TRANS_LANG_KOREAN = "ko";
    public final static String TRANS_LANG_LATIN = "la";
    public final static String TRANS_LANG_LATVIAN = "lv";
    public final static String TRANS_LANG_LITHUANIAN = "lt";
    public final static String TRANS_LANG_MACEDONIAN = "mk";
    public final static String TRANS_LANG_MALAY = "ms";
    public final static String TRANS_LANG_MALAYALAM = "ml";
    public final static String TRANS_LANG_MALTESE = "mt";
    public final static String TRANS_LANG_MARATHI = "mr";
    public final static String TRANS_LANG_NORWEGIAN = "no";
    public final static String TRANS_LANG_PERSIAN = "fa";
    public final static String TRANS_LANG_POLISH = "pl";
    public final static String TRANS_LANG_PORTUGUESE = "pt";
    public final static String TRANS_LANG_ROMANIAN = "ro";
    public final static String TRANS_LANG_RUSSIAN = "ru";
    public final static String TRANS_LANG_SERBIAN = "sr";
    public final static String TRANS_LANG_SIMP_CHINESE = "zh-CN";
    public final static String TRANS_LANG_SLOVAK = "sk";
    public final static String TRANS_LANG_SLOVENIAN = "sl";
    public final static String TRANS_LANG_SPANISH = "es";
    public final static String TRANS_LANG_SWAHILI = "sw";
    public final static String TRANS_LANG_SWEDISH = "sv";
    public final static String TRANS_LANG_TAMIL = "ta";
    public final static String TRANS_LANG_TELUGU = "te";
    public final static String TRANS_LANG_THAI = "th";
    public final static String TRANS_LANG_TRAD_CHINESE = "zh-TW";
    public final static String TRANS_LANG_TURKISH = "tr";
    public final static String TRANS_LANG_UKRAINIAN = "uk";
    public final static String TRANS_LANG_URDU = "ur";
    public final static String TRANS_LANG_VIETNAMESE = "vi";
    public final static String TRANS_LANG_WELSH = "cy";
    public final static String TRANS_LANG_YIDDISH = "yi";
    public final static String TRANS_LANG_INTERLINGUA = "eo";
    public final static String TRANS_LANG_JAVANESE = "jw";
    public final static String TRANS_LANG_KHMER = "km";
    public final static String TRANS_LANG_LAO = "lo";
    public final static String TRANS_LANG_BASA_SUNDA = "su";
    public final static String TRANS_LANG_CHICHEWA = "ny";
    public final static String TRANS_LANG_ISIZULU = "zu";
    public final static String TRANS_LANG_KAZAKH = "kk";
    public final static String TRANS_LANG_PANJABI = "pa";
    public final static String TRANS_LANG_UZBEK = "uz";
    public final static String TRANS_LANG_SOMALI = "so";
    public final static String TRANS_LANG_MALAGASY = "mg";
    public final static String TRANS_LANG_TAJIK = "tg";
    public final static String TRANS_LANG_SESOTHO = "st";
    public final static String TRANS_LANG_MOGOLIAN = "mn";
    public final static String TRANS_LANG_HAUSA = "ha";
    public final static String TRANS_LANG_CEBUANO = "ceb";
    public final static String TRANS_LANG_HMONG = "hmn";
    public final static String TRANS_LANG_MAORI = "mi";
    public final static String TRANS_LANG_NEPALESE = "ne";
    public final static String TRANS_LANG_IGBO = "ig";
    public final static String TRANS_LANG_MYANMAR = "my";
    public final static String TRANS_LANG_YORUBA = "yo";
    public final static String TRANS_LANG_SINHALA = "si";

    ////////////////////////////////////////////////////////////////
    // language define
    ////////////////////////////////////////////////////////////////
    public final static String RECOG_LANG_ENGLISH = "en";
    public final static String RECOG_LANG_GERMAN = "de";
    public final static String RECOG_LANG_GREEK = "el";
    public final static String RECOG_LANG_FRENCH = "fr";
    public final static String RECOG_LANG_ITALIAN = "it";
    public final static String RECOG_LANG_SPANISH = "es";
    public final static String RECOG_LANG_NORWEGIAN = "no";
    public final static String RECOG_LANG_HUNGARIAN = "hu";
    public final static String RECOG_LANG_POLISH = "pl";
    public final static String RECOG_LANG_SWEDISH = "sv";
    public final static String RECOG_LANG_DUTCH = "nl";
    public final static String RECOG_LANG_TURKISH = "tr";
    public final static String RECOG_LANG_RUSSIAN = "ru";
    /**
     * Only the Japanese and Chinese recognition codes carry a -Ver or -Hor suffix.
     * MappingLangForBaidu folds "ja-Ver" and "ja-Hor" to "jp" and every zh-TW/zh-CN variant to
     * "zh". MappingLangForGoogle matches none of the suffixed forms and returns "en" for them.
     */
    public final static String RECOG_LANG_JAP_VER = "ja-Ver";
    public final static String RECOG_LANG_JAP_HOR = "ja-Hor";
    public final static String RECOG_LANG_KOREAN = "ko";
    public final static String RECOG_LANG_DANISH = "da";
    public final static String RECOG_LANG_FINNISH = "fi";
    public final static String RECOG_LANG_PORTUGUESE = "pt";
    public final static String RECOG_LANG_TRAD_CHINESE_VER = "zh-TW-Ver";
    public final static String RECOG_LANG_TRAD_CHINESE_HOR = "zh-TW-Hor";
    public final static String RECOG_LANG_SIMP_CHINESE_VER = "zh-CN-Ver";
    public final static String RECOG_LANG_SIMP_CHINESE_HOR = "zh-CN-Hor";
    public final static String RECOG_LANG_ARABIC = "ar";
    public final static String RECOG_LANG_CROATIAN = "hr";
    public final static String RECOG_LANG_CZECH = "cs";
    public final static String RECOG_LANG_INDONESIAN = "id";
    public final static String RECOG_LANG_ROMANIAN = "ro";
    public final static String RECOG_LANG_SLOVAK = "sk";
    public final static String RECOG_LANG_SLOVENIAN = "sl";
    public final static String RECOG_LANG_VIETNAMESE = "vi";
    /**
     * These are the plain forms of the suffixed codes above. They equal the TRANS_LANG_ values, so
     * both Mapping methods handle them directly.
     */
    public final static String RECOG_LANG_JAP = "ja";
    public final static String RECOG_LANG_TRAD_CHINESE = "zh-TW";
    public final static String RECOG_LANG_SIMP_CHINESE = "zh-CN";


    /**
     * Returns the string resource that names a language, given a Google-style code. Matching
     * ignores case, so "ZH-tw" and "zh-TW" both give Lang_B5. The branches are tested top to
     * bottom and the first match wins. Any code not listed falls to Lang_EN, including "en" itself
     * and the suffixed recognition forms. A null argument throws NullPointerException at the first
     * equalsIgnoreCase call.
     */
    public static int queryLangResourceIDByGoogle(String aLangCode) {
        if (aLangCode.equalsIgnoreCase("zh-TW")) //B5
            return R.string.Lang_B5;
        else if (aLangCode.equalsIgnoreCase("zh-CN")) //GB
            return R.string.Lang_GB;
        else if (aLangCode.equalsIgnoreCase("de")) //German
            return R.string.Lang_DE;
        else if (aLangCode.equalsIgnoreCase("fr")) //French
            return R.string.Lang_FR;
        else if (aLangCode.equalsIgnoreCase("it")) //Italian
            return R.string.Lang_IT;
        else if (aLangCode.equalsIgnoreCase("es")) //Spanish
            return R.string.Lang_ES;
        else if (aLangCode.equalsIgnoreCase("no")) //Norwegian
            return R.string.Lang_NO;
        else if (aLangCode.equalsIgnoreCase("hu")) //Hungarian
            return R.string.Lang_HU;
        else if (aLangCode.equalsIgnoreCase("pl")) //Polish
            return R.string.Lang_PL;
        else if (aLangCode.equalsIgnoreCase("sv")) //Swedish
            return R.string.Lang_SE;
        else if (aLangCode.equalsIgnoreCase("nl")) //Dutch
            return R.string.Lang_NL;
        else if (aLangCode.equalsIgnoreCase("tr")) //Turkish
            return R.string.Lang_TR;
        else if (aLangCode.equalsIgnoreCase("ru")) //Russian
            return R.string.Lang_RU;
        else if (aLangCode.equalsIgnoreCase("ja")) //Japanese
            return R.string.Lang_JP;
        else if (aLangCode.equalsIgnoreCase("ko")) //Korean
            return R.string.Lang_KS;
        else if (aLangCode.equalsIgnoreCase("da")) //Danish
            return R.string.Lang_DK;
        else if (aLangCode.equalsIgnoreCase("fi")) //Finnish
            return R.string.Lang_FI;
        else if (aLangCode.equalsIgnoreCase("pt")) //Portuguese
            return R.string.Lang_PT;
        else if (aLangCode.equalsIgnoreCase("el")) //Greek
            return R.string.Lang_GR;
        else if (aLangCode.equalsIgnoreCase("pt")) //Brazillian
            return R.string.Lang_BR;
        else if (aLangCode.equalsIgnoreCase("es")) //Mexician
            return R.string.Lang_MX;
        else if (aLangCode.equalsIgnoreCase("cs")) //Czech
            return R.string.Lang_CZ;
        else if (aLangCode.equalsIgnoreCase("sk")) //Slovakian
            return R.string.Lang_SK;
        else if (aLangCode.equalsIgnoreCase("ar")) //Arabic
            return R.string.Lang_AR;
        else
            return R.string.Lang_EN;
    }

    /**
     * Resource lookup for the smaller language set used with Baidu. Both Chinese codes collapse to
     * the single Lang_ZH name, and any other unlisted code, such as "nl" or "el", reads as
     * Lang_EN. The input is the ISO-style code ("ja"), not Baidu's own. A Baidu code such as "jp"
     * or "kor" matches nothing here and also yields Lang_EN.
     */
    public static int queryLangResourceIDByBaidu(String aLangCode) {
        if (aLangCode.equalsIgnoreCase("zh-TW") || aLangCode.equalsIgnoreCase("zh-CN")) //Chinese
            return R.string.Lang_ZH;
        else if (aLangCode.equalsIgnoreCase("de")) //German
            return R.string.Lang_DE;
        else if (aLangCode.equalsIgnoreCase("es")) //Spanish
            return R.string.Lang_ES;
        else if (aLangCode.equalsIgnoreCase("ja")) //Japanese
            return R.string.Lang_JP;
        else if (aLangCode.equalsIgnoreCase("ko")) //Korean
            return R.string.Lang_KS;
        else if (aLangCode.equalsIgnoreCase("fr")) //French
            return R.string.Lang_FR;
        else if (aLangCode.equalsIgnoreCase("pt")) //Portuguese
            return R.string.Lang_PT;
        else if (aLangCode.equalsIgnoreCase("it")) //Italian
            return R.string.Lang_IT;
        else if (aLangCode.equalsIgnoreCase("ru")) //Russian
            return R.string.Lang_RU;
        else if (aLangCode.equalsIgnoreCase("ar")) //Arabic
            return R.string.Lang_AR;
        else
            return R.string.Lang_EN;
    }

    /////////////////////////////////////////////////////////////////////////////
    // map windows OCR Langcode to Baidu
    /////////////////////////////////////////////////////////////////////////////
    public static String queryLangByBaidu(Byte aLangID) {
        // The value starts empty, but every path through the switch, default included, overwrites
        // it, so the returned code is never empty.
        String langCode = "";
        // Switching on the boxed Byte unboxes it, so a null ID throws NullPointerException. Every
        // value above 0x19 goes to the default "auto". For example, 0x0F gives "jp" and 0x11 gives
        // "auto", while queryLangByGoogle gives "ja" and "da" for the same IDs.
        switch (aLangID) {
            case 0x00:
            case 0x01:
            case 0x02:
                // IDs 0x00 to 0x02 fall through to one case because this mapping has a single
                // Chinese code. queryLangByGoogle keeps 0x02 apart as "zh-CN".
                langCode = "zh"; //Trad.zh-TW), Simp.(zh-CN)
                break;
            case 0x03:
                langCode = "en";//英文
                break;
            case 0x04:
                langCode = "de";//德文
                break;//德語
            case 0x05:
                // For several languages the Baidu codes differ from ISO ones: "fra", "spa", "jp",
                // "kor" and "ara" here. These match what MappingLangForBaidu produces from "fr",
                // "es", "ja", "ko" and "ar".
                langCode = "fra";//フランス語
                break;
            case 0x06:
                langCode = "it";//イタリア語
                break;
            case 0x07:
                langCode = "spa";//スペイン語
                break;
            case 0x08:
                // IDs 0x08 to 0x0D, and several later ones, get the literal "auto" instead of a
                // language code. Their display names are therefore lost on this path.
                langCode = "auto";
                break;//ノルウェー語
            case 0x09:
                langCode = "auto";
                break;//ハンガリー語
            case 0x0A:
                langCode = "auto";
                break;//ポーランド語
            case 0x0B:
                langCode = "auto";
                break;//スウェーデン語
            case 0x0C:
                langCode = "auto";
                break;//オランダ語
            case 0x0D:
                langCode = "auto";
                break;//トルコ語
            case 0x0E:
                langCode = "ru";//ロシア語
                break;
            case 0x0F:
                langCode = "jp";//日本語
                break;
            case 0x10:
                langCode = "kor";//韓国語
                break;
            case 0x11:
                langCode = "auto";
                break;//デンマーク語
            case 0x12:
                langCode = "auto";
                break;//フィンランド語
            case 0x13:
                langCode = "pt";//ポルトガル語
                break;
            case 0x14:
                langCode = "auto";//ギリシャ語
                break;
            case 0x15:
                // 0x15 shares "pt" with 0x13, so the two IDs cannot be told apart after
                // conversion.
                langCode = "pt";//ブラジル
                break;
            case 0x16:
                langCode = "auto";//メキシコ
                break;
            case 0x17:
                langCode = "auto";//チェコ語
                break;
            case 0x18:
                langCode = "auto";//スロバキア語
                break;
            case 0x19:
                langCode = "ara";//アラビア語
                break;
            default:
                langCode = "auto";
                break;
        }
        return langCode;
    }

    /**
     * Converts an ISO-style or recognition language code into the code Baidu uses. Comparison uses
     * case-sensitive equals, unlike MappingLangForGoogle, so "JA" is not matched. An unmatched
     * code is returned exactly as given: "nl" stays "nl" and "" stays "". A null input throws
     * NullPointerException.
     */
    public static String MappingLangForBaidu(String inputLang) {
        // Because the default is the input itself, only the listed codes are rewritten. A code
        // already in Baidu form, such as "jp" or "kor", passes straight through.
        String mappedLang = inputLang;
        // Orientation variants fold into one code: "ja", "ja-Hor" and "ja-Ver" all become "jp".
        if (inputLang.equals("ja") || inputLang.equals("ja-Hor") || inputLang.equals("ja-Ver") || inputLang.equals("ja")) {
            mappedLang = "jp";
        } else if (inputLang.equals("zh-TW") || inputLang.equals("zh-TW-Hor") || inputLang.equals("zh-TW-Ver") || inputLang.equals("zh-TW") ||
                inputLang.equals("zh-CN") || inputLang.equals("zh-CN-Hor") || inputLang.equals("zh-CN-Ver") || inputLang.equals("zh-CN")) {
            // All six Chinese forms (traditional or simplified, horizontal or vertical) become
            // "zh". From here on the traditional/simplified distinction is gone from the request.
            mappedLang = "zh";
        } else if (inputLang.equals("ar") || inputLang.equals("ar")) {
            mappedLang = "ara";
        } else if (inputLang.equals("es") || inputLang.equals("es")) {
            mappedLang = "spa";
        } else if (inputLang.equals("ko") || inputLang.equals("ko")) {
            mappedLang = "kor";
        } else if (inputLang.equals("fr") || inputLang.equals("fr")) {
            mappedLang = "fra";
        } else if (inputLang.equals("ru") || inputLang.equals("ru")) {
            // Russian, German, Portuguese, Italian, English and Thai use the same code in both
            // schemes. These branches assign the value the default would already return.
            mappedLang = "ru";
        } else if (inputLang.equals("de") || inputLang.equals("de")) {
            mappedLang = "de";
        } else if (inputLang.equals("pt") || inputLang.equals("pt")) {
            mappedLang = "pt";
        } else if (inputLang.equals("it") || inputLang.equals("it")) {
            mappedLang = "it";
        } else if (inputLang.equals("en") || inputLang.equals("en")) {
            mappedLang = "en";
        } else if (inputLang.equals("th")) {
            mappedLang = "th";
        }

        return mappedLang;
    }

    /**
     * Normalises a language code for the Google request. Matching ignores case and accepts the
     * underscore forms "zh_TW" and "zh_CN", so "ZH_tw" yields "zh-TW" and "JA" yields "ja".
     * Anything not listed falls back to "en": an empty string, suffixed recognition forms such as
     * "ja-Hor", and Baidu codes such as "jp". A null input throws NullPointerException.
     */
    public static String MappingLangForGoogle(String inputLang) {
        // Every branch, including the final else, assigns a value, so this initial empty string is
        // never returned.
        String mappedLang = "";
        if (inputLang.equalsIgnoreCase("zh-TW") || inputLang.equalsIgnoreCase("zh_TW")) {
            // The output always uses the canonical spelling shown, hyphen and uppercase region,
            // and never echoes the caller's casing or underscore.
            mappedLang = "zh-TW";
        } else if (inputLang.equalsIgnoreCase("zh-CN") || inputLang.equalsIgnoreCase("zh_CN")) {
            mappedLang = "zh-CN";
        } else if (inputLang.equalsIgnoreCase("ja")) {
            mappedLang = "ja";
        } else if (inputLang.equalsIgnoreCase("ko")) {
            mappedLang = "ko";
        } else if (inputLang.equalsIgnoreCase("fr")) {
            mappedLang = "fr";
        } else if (inputLang.equalsIgnoreCase("de")) {
            mappedLang = "de";
        } else if (inputLang.equalsIgnoreCase("it")) {
            mappedLang = "it";
        } else if (inputLang.equalsIgnoreCase("es")) {
            mappedLang = "es";
        } else if (inputLang.equalsIgnoreCase("pt")) {
            mappedLang = "pt";
        } else if (inputLang.equalsIgnoreCase("no")) {
            mappedLang = "no";
        } else if (inputLang.equalsIgnoreCase("fi")) {
            mappedLang = "fi";
        } else if (inputLang.equalsIgnoreCase("cs")) {
            mappedLang = "cs";
        } else if (inputLang.equalsIgnoreCase("sv")) {
            mappedLang = "sv";
        } else if (inputLang.equalsIgnoreCase("af")) {
            mappedLang = "af";
        } else if (inputLang.equalsIgnoreCase("sq")) {
            mappedLang = "sq";
        } else if (inputLang.equalsIgnoreCase("ar")) {
            mappedLang = "ar";
        } else if (inputLang.equalsIgnoreCase("hy")) {
            mappedLang = "hy";
        } else if (inputLang.equalsIgnoreCase("az")) {
            mappedLang = "az";
        } else if (inputLang.equalsIgnoreCase("eu")) {
            mappedLang = "eu";
        } else if (inputLang.equalsIgnoreCase("be")) {
            mappedLang = "be";
        } else if (inputLang.equalsIgnoreCase("bn")) {
            mappedLang = "bn";
        } else if (inputLang.equalsIgnoreCase("bg")) {
            mappedLang = "bg";
        } else if (inputLang.equalsIgnoreCase("ca")) {
            mappedLang = "ca";
        } else if (inputLang.equalsIgnoreCase("hr")) {
            mappedLang = "hr";
        } else if (inputLang.equalsIgnoreCase("da")) {
            mappedLang = "da";
        } else if (inputLang.equalsIgnoreCase("nl")) {
            mappedLang = "nl";
        } else if (inputLang.equalsIgnoreCase("et")) {
            mappedLang = "et";
        } else if (inputLang.equalsIgnoreCase("tl")) {
            mappedLang = "tl";
        } else if (inputLang.equalsIgnoreCase("gl")) {
            mappedLang = "gl";
        } else if (inputLang.equalsIgnoreCase("ka")) {
            mappedLang = "ka";
        } else if (inputLang.equalsIgnoreCase("el")) {
            mappedLang = "el";
        } else if (inputLang.equalsIgnoreCase("gu")) {
            mappedLang = "gu";
        } else if (inputLang.equalsIgnoreCase("ht")) {
            mappedLang = "ht";
        } else if (inputLang.equalsIgnoreCase("iw")) {
            mappedLang = "iw";
        } else if (inputLang.equalsIgnoreCase("hi")) {
            mappedLang = "hi";
        } else if (inputLang.equalsIgnoreCase("hu")) {
            mappedLang = "hu";
        } else if (inputLang.equalsIgnoreCase("is")) {
            mappedLang = "is";
        } else if (inputLang.equalsIgnoreCase("id")) {
            mappedLang = "id";
        } else if (inputLang.equalsIgnoreCase("ga")) {
            mappedLang = "ga";
        } else if (inputLang.equalsIgnoreCase("kn")) {
            mappedLang = "kn";
        } else if (inputLang.equalsIgnoreCase("la")) {
            mappedLang = "la";
        } else if (inputLang.equalsIgnoreCase("lv")) {
            mappedLang = "lv";
        } else if (inputLang.equalsIgnoreCase("lt")) {
            mappedLang = "lt";
        } else if (inputLang.equalsIgnoreCase("mk")) {
            mappedLang = "mk";
        } else if (inputLang.equalsIgnoreCase("ms")) {
            mappedLang = "ms";
        } else if (inputLang.equalsIgnoreCase("ml")) {
            mappedLang = "ml";
        } else if (inputLang.equalsIgnoreCase("mt")) {
            mappedLang = "mt";
        } else if (inputLang.equalsIgnoreCase("mr")) {
            mappedLang = "mr";
        } else if (inputLang.equalsIgnoreCase("fa")) {
            mappedLang = "fa";
        } else if (inputLang.equalsIgnoreCase("pl")) {
            mappedLang = "pl";
        } else if (inputLang.equalsIgnoreCase("ro")) {
            mappedLang = "ro";
        } else if (inputLang.equalsIgnoreCase("ru")) {
            mappedLang = "ru";
        } else if (inputLang.equalsIgnoreCase("sr")) {
            mappedLang = "sr";
        } else if (inputLang.equalsIgnoreCase("sk")) {
            mappedLang = "sk";
        } else if (inputLang.equalsIgnoreCase("sl")) {
            mappedLang = "sl";
        } else if (inputLang.equalsIgnoreCase("sw")) {
            mappedLang = "sw";
        } else if (inputLang.equalsIgnoreCase("ta")) {
            mappedLang = "ta";
        } else if (inputLang.equalsIgnoreCase("te")) {
            mappedLang = "te";
        } else if (inputLang.equalsIgnoreCase("th")) {
            mappedLang = "th";
        } else if (inputLang.equalsIgnoreCase("tr")) {
            mappedLang = "tr";
        } else if (inputLang.equalsIgnoreCase("uk")) {
            mappedLang = "uk";
        } else if (inputLang.equalsIgnoreCase("ur")) {
            mappedLang = "ur";
        } else if (inputLang.equalsIgnoreCase("vi")) {
            mappedLang = "vi";
        } else if (inputLang.equalsIgnoreCase("cy")) {
            mappedLang = "cy";
        } else if (inputLang.equalsIgnoreCase("yi")) {
            mappedLang = "yi";
        } else if (inputLang.equalsIgnoreCase("eo")) {
            mappedLang = "eo";
        } else if (inputLang.equalsIgnoreCase("jw")) {
            mappedLang = "jw";
        } else if (inputLang.equalsIgnoreCase("km")) {
            mappedLang = "km";
        } else if (inputLang.equalsIgnoreCase("lo")) {
            mappedLang = "lo";
        } else if (inputLang.equalsIgnoreCase("bs")) {
            mappedLang = "bs";
        } else if (inputLang.equalsIgnoreCase("ceb")) {
            mappedLang = "ceb";
        } else if (inputLang.equalsIgnoreCase("hmn")) {
            mappedLang = "hmn";
        } else if (inputLang.equalsIgnoreCase("mi")) {
            mappedLang = "mi";
        } else if (inputLang.equalsIgnoreCase("ne")) {
            mappedLang = "ne";
        } else if (inputLang.equalsIgnoreCase("ne")) {
            mappedLang = "ne";
        } else if (inputLang.equalsIgnoreCase("ig")) {
            mappedLang = "ig";
        } else if (inputLang.equalsIgnoreCase("su")) {
            mappedLang = "su";
        } else if (inputLang.equalsIgnoreCase("ny")) {
            mappedLang = "ny";
        } else if (inputLang.equalsIgnoreCase("zu")) {
            mappedLang = "zu";
        } else if (inputLang.equalsIgnoreCase("kk")) {
            mappedLang = "kk";
        } else if (inputLang.equalsIgnoreCase("pa")) {
            mappedLang = "pa";
        } else if (inputLang.equalsIgnoreCase("uz")) {
            mappedLang = "uz";
        } else if (inputLang.equalsIgnoreCase("so")) {
            mappedLang = "so";
        } else if (inputLang.equalsIgnoreCase("mg")) {
            mappedLang = "mg";
        } else if (inputLang.equalsIgnoreCase("tg")) {
            mappedLang = "tg";
        } else if (inputLang.equalsIgnoreCase("st")) {
            mappedLang = "st";
        } else if (inputLang.equalsIgnoreCase("mn")) {
            mappedLang = "mn";
        } else if (inputLang.equalsIgnoreCase("ha")) {
            mappedLang = "ha";
        } else if (inputLang.equalsIgnoreCase("my")) {
            mappedLang = "my";
        } else if (inputLang.equalsIgnoreCase("si")) {
            mappedLang = "si";
        } else if (inputLang.equalsIgnoreCase("yo")) {
            mappedLang = "yo";
        } else {
            // Unrecognised codes make English the destination instead of leaving the URL parameter
            // empty.
            mappedLang = "en";
        }

        return mappedLang;
    }



    /////////////////////////////////////////////////////////////////////////////
    // map windows OCR Langcode to Google
    // Default google translate language
    /////////////////////////////////////////////////////////////////////////////
    public static String queryLangByGoogle(Byte aLangID) {
        // Converts the one-byte language ID into a Google code, using the same ID table as
        // queryLangByBaidu. Every ID from 0x00 to 0x19 gets a real ISO-style code, and only IDs
        // outside that range give "auto". A null ID throws NullPointerException when the switch
        // unboxes it.
        String langCode = "";
        switch (aLangID) {
            // 0x00 and 0x01 both give traditional Chinese "zh-TW"; only 0x02 gives "zh-CN".
            case 0x00:
            case 0x01:
                langCode = "zh-TW"; //Trad.
                break;
            case 0x02:
                langCode = "zh-CN"; //Simp.
                break;
            case 0x03:
                langCode = "en"; //英文
                break;
            case 0x04:
                langCode = "de"; //德文
                break; //德語
            case 0x05:
                langCode = "fr"; //フランス語
                break;
            case 0x06:
                langCode = "it"; //イタリア語
                break;
            case 0x07:
                langCode = "es"; //スペイン語
                break;
            case 0x08:
                langCode = "no"; //ノルウェー語
                break;
            case 0x09:
                langCode = "hu"; //ハンガリー語
                break;
            case 0x0A:
                langCode = "pl"; //ポーランド語
                break;
            case 0x0B:
                langCode = "sv"; //スウェーデン語
                break;
            case 0x0C:
                langCode = "nl"; //オランダ語
                break;
            case 0x0D:
                langCode = "tr"; //トルコ語
                break;
            case 0x0E:
                langCode = "ru"; //ロシア語
                break;
            case 0x0F:
                langCode = "ja"; //日本語
                break;
            case 0x10:
                langCode = "ko"; //韓国語
                break;
            case 0x11:
                langCode = "da"; //デンマーク語
                break;
            case 0x12:
                langCode = "fi"; //フィンランド語
                break;
            case 0x13:
                langCode = "pt"; //ポルトガル語
                break;
            case 0x14:
                langCode = "el"; //ギリシャ語
                break;
            case 0x15:
                // Some IDs share a code: 0x15 with 0x13 ("pt") and 0x16 with 0x07 ("es"). The code
                // therefore cannot be mapped back to a single ID.
                langCode = "pt"; //ブラジル
                break;
            case 0x16:
                langCode = "es"; //メキシコ
                break;
            case 0x17:
                langCode = "cs"; //チェコ語
                break;
            case 0x18:
                langCode = "sk"; //スロバキア語
                break;
            case 0x19:
                langCode = "ar"; //アラビア語
                break;
            default:
                langCode = "auto";
                break;
        }
        return langCode;
    }

    /**
     * Builds the mobile Google translate URL. The destination language fills both hl and tl, so
     * the page is also requested with its interface in the target language; the source fills sl.
     * Only the word is URL-encoded. The language codes are inserted raw, which works for the
     * letter-and-hyphen codes produced by MappingLangForGoogle.
     */
    private static String getSearchGooglePath(String aSrcLang, String aDestLang, String aWord) {
        String ret = "";
        String tsl = aSrcLang;
        String tdl = aDestLang;
        // URLEncoder.encode(String) uses the platform default charset and turns spaces into "+".
        // For example, ("en", "ja", "good day") gives the query string
        // hl=ja&sl=en&tl=ja&ie=UTF-8&q=good+day.
        ret = String.format(
                "https://translate.google.com/m?hl=%s&sl=%s&tl=%s&ie=UTF-8&q=%s"
                , aDestLang,
                tsl,
                tdl,
                URLEncoder.encode(aWord)
        );
        return ret;
    }

    /**
     * Fetches the translate page for one word and returns the translated text. It returns "" on an
     * I/O failure, on a timeout, on an HTTP error status (getInputStream throws IOException for
     * those), or when the page lacks the expected marker. The connect and each read can block for
     * up to NETWORK_CONNECT_TIMEOUT. The whole page is read into memory first, because the marker
     * search needs the complete text.
     */
    public static String searchGoogleDic(String aSrcLang, String aDestLang, String aWord) {
        URL url;
        String result = "";

        String urlstring = getSearchGooglePath(aSrcLang, aDestLang, aWord);
        HttpURLConnection conn = null;

        try {
            url = new URL(urlstring);
            // openConnection does not contact the server yet. The timeouts, method and header
            // below must be set before connect(), because HttpURLConnection refuses request
            // changes once it is connected.
            conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                conn.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
                conn.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
                conn.connect();

                InputStream is = conn.getInputStream();
                if (is != null) {
                    StringBuffer html = new StringBuffer();
                    BufferedReader reader =
                            new BufferedReader(new InputStreamReader(is));

                    if (reader != null) {
                        // extract html text
                        String line;
                        // readLine strips line terminators and the lines are appended with nothing
                        // between them. A marker split across lines is still found, but text such
                        // as "a\nb" becomes "ab".
                        while ((line = reader.readLine()) != null) {
                            html.append(line);
                        }
                        reader.close();
                    }

                    is.close();
                    // Cuts out the text between the first <div dir="ltr" class="t0"> and the next
                    // </div>, without the tags. If either is missing the helper returns "", and so
                    // does this method. Example: ...<div dir="ltr" class="t0">oui &amp;
                    // non</div>... gives "oui &amp; non", which htmlStringReplace turns into "oui
                    // & non".
                    StringBuilder stringBuilder =
                            new StringBuilder(findHtmlStringByTag(html.toString(), "<div dir=\"ltr\" class=\"t0\">", "</div>", true));
                    String getString = stringBuilder.toString();
                    getString = getString.replaceAll("</div>", "");
                    if (null != getString) {
                        // Only the four entities handled by htmlStringReplace are decoded. Any
                        // other entity inside the cut-out text is returned unchanged.
                        result = htmlStringReplace(getString);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, the exception paths included, so each call releases
            // its own connection.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Builds the Baidu request URL. Only the destination goes through MappingLangForBaidu; the
     * source is inserted exactly as given. A source of "ja" therefore stays "ja", while a
     * destination of "ja" becomes "jp".
     */
    private static String getSearchBaiduPath(String aSrcLang, String aDestLang, String aWord) {
        String ret = "";
        String tsl = aSrcLang;
        String tdl = aDestLang;
        // Example: ("en", "zh-TW", "apple pie") gives
        // from=en&to=zh&query=apple+pie&translatetype=realtime. The word is encoded with the
        // platform default charset, as in getSearchGooglePath.
        ret = String.format(
                "https://fanyi.baidu.com/v2transapi?from=%s&to=%s&query=%s&translatetype=realtime"
                , tsl,
                MappingLangForBaidu(tdl),
                URLEncoder.encode(aWord));
        return ret;
    }

    /**
     * Sends one Baidu request and returns the dictionary HTML built by BaiDuParser. On a network
     * failure getWebSearchResult yields an empty builder, parse() sees an empty string and sets
     * dictionaryString to "", so this method returns "" rather than null. The parser's
     * translatedString is not returned separately. When the reply has no usable dict_result,
     * dictionaryString already holds the HTML-escaped translation instead.
     */
    public static String searchBaiduDic(String aSrcLang, String aDestLang, String aWord) {
        String urlstring = getSearchBaiduPath(aSrcLang, aDestLang, aWord);

        // getWebSearchResult always returns a builder, possibly empty, so no null check is needed
        // before toString.
        StringBuilder html = getWebSearchResult(urlstring);
        String StrHtml = html.toString();

        BaiDuParser parser = new BaiDuParser(StrHtml);
        // parse() must run before dictionaryString is read; until then the field holds its initial
        // "". It is private to the nested class, but Java lets the enclosing class call it.
        parser.parse();

        String result = parser.dictionaryString;

        return result;
    }

    /**
     * 15 * 1000 = 15000 milliseconds, applied separately to connecting and to each blocking read.
     * A slow request can therefore wait up to 15 s to connect and then up to another 15 s on every
     * read that stalls.
     */
    private static final int NETWORK_CONNECT_TIMEOUT = 15 * 1000;

    /**
     * search target translation result by web
     *
     * @param aUrl url to search
     * @return html result
     */
    private static StringBuilder getWebSearchResult(String aUrl) {
        URL url;
        HttpURLConnection conn = null; //URL連線
        // The builder is created before the try and returned after it. Content read before a
        // failure is kept, and a failure before any read gives an empty builder, never null.
        StringBuilder html = new StringBuilder();
        try {
            url = new URL(aUrl);
            conn = (HttpURLConnection) url.openConnection();

            // openConnection on an http or https URL returns an HttpURLConnection. Any other
            // scheme fails the cast, and the final catch (Exception) absorbs that failure too.
            conn.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            conn.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
            conn.setRequestMethod("GET");
            //Firefox 3.5.2 user agent
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
            conn.connect();

            // The reader decodes with the platform default charset (UTF-8 on Android), not a
            // charset taken from the response headers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line;
            // Lines are joined with no separator. Valid JSON has no raw line breaks inside string
            // values, so dropping the terminators still leaves a Baidu reply parseable.
            while ((line = reader.readLine()) != null) {
                html.append(line);
            }
            reader.close();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return html;
    }

    /**
     * Returns the text between the first occurrence of FirstTag and the first occurrence of SecTag
     * at or after it, or "" when either is missing. With DeleteTag true the tags are left out. For
     * html "a<x>hi</y>b", FirstTag "<x>" and SecTag "</y>": FirstTagIndex is 1, SecTagIndex is 6,
     * and the result is substring(4, 6) = "hi". Later occurrences are ignored.
     */
    private static String findHtmlStringByTag(String html,
                                              String FirstTag,
                                              String SecTag,
                                              boolean DeleteTag) {
        //find string between tag
        String ResultString = "";
        int FirstTagIndex = html.indexOf(FirstTag);
        if (FirstTagIndex != -1) {
            int SecTagIndex = html.indexOf(SecTag, FirstTagIndex);
            // SecTagIndex equals FirstTagIndex only when SecTag starts at the same position as
            // FirstTag. That case is rejected like a miss and gives "".
            if (SecTagIndex > FirstTagIndex) {
                if (DeleteTag) {
                    //delete tag
                    ResultString = html.substring(FirstTagIndex
                                    + FirstTag.length(),
                            SecTagIndex); //字串切割
                } else {
                    ResultString = html.substring(FirstTagIndex,
                            SecTagIndex + SecTag.length() - 1); //字串切割
                }
            }
        }
        return ResultString;
    }

    /**
     * Scrapes the full translate page for a phrase and returns the text of the first result span.
     * It returns "" when no marker is found, or after a timeout or other IOException. Here hl is
     * fixed to zh-tw, and both language codes go into the URL as given; only the key is
     * URL-encoded.
     */
    public static String searchGoogleTran(Context aContext, String aSrc, String aDest, String aKey) {
        //<span title="Play Coft"><span id=result_box>詛咒</span></span>
        String tsl = aSrc;
        String tdl = aDest;
        String urlstring = "https://translate.google.com/?hl=zh-tw&oe=UTF8&sl=" + tsl + "&tl=" + tdl
                + "&q=" + URLEncoder.encode(aKey);
        String result = "";

        URL url;

        HttpURLConnection conn = null; //URL連線
        try {
            url = new URL(urlstring);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(NETWORK_CONNECT_TIMEOUT);
            conn.setReadTimeout(NETWORK_CONNECT_TIMEOUT);
            conn.setRequestMethod("GET");
            //Firefox 3.5.2 user agent
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(is));

            // extract html text
            StringBuffer html = new StringBuffer();
            String line;

            // SecTagIdx stays -1 when the title span is found. That value later selects the
            // title-span branch.
            int SecTagIdx = -1;
            int ThirdTagIdx;
            int FourthTagIdx;

            if (reader != null) {
                // As in searchGoogleDic, lines are concatenated without separators, so markers
                // split across lines are still found.
                while ((line = reader.readLine()) != null) {
                    html.append(line);
                }
                reader.close();
            }

            // Two markers are tried in order: first a span with a title attribute, then, only if
            // none exists, the span with id=result_box. If neither is present the method returns
            // "" at once.
            int FirstTagIdx = html.indexOf("<span title=");
            if (FirstTagIdx == -1) {
                SecTagIdx = html.indexOf("<span id=result_box");
                if (SecTagIdx == -1) {
                    // Returning inside the try still runs the finally block, so these early exits
                    // also disconnect the connection.
                    return result;
                }
            }

            // The content starts after the first ">" following the marker that was found, which
            // ends that marker's opening tag.
            if (SecTagIdx != -1) {
                //id=result_box
                ThirdTagIdx = html.indexOf(">", SecTagIdx);
            } else {
                //title=
                ThirdTagIdx = html.indexOf(">", FirstTagIdx);
            }

            if (ThirdTagIdx == -1) {
                return result;
            } else {//find out </span>
                // The content ends at the first "</span>" after that point. A missing ">" or
                // "</span>" returns "".
                FourthTagIdx = html.indexOf("</span>", ThirdTagIdx);
                if (FourthTagIdx == -1) {
                    return result;
                } else {
                    // Example: for ...<span id=result_box>hola &amp; adi&#39;os</span>..., the
                    // text between ">" and "</span>" is "hola &amp; adi&#39;os", which is decoded
                    // to "hola & adi'os".
                    String temp = html.substring(ThirdTagIdx + 1, FourthTagIdx);
                    html.delete(0, html.length()); //delete content of html

                    //convert html string to utf8 string
                    result = String.valueOf(htmlStringReplace(temp).toCharArray());
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 結束後關閉HTTP連線
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Turns one Baidu JSON reply into two results. translatedString holds the first translation in
     * trans_result.data. dictionaryString holds an HTML fragment with headword, pronunciations,
     * meanings and word forms from dict_result, or an error block when the reply has an "error"
     * key. Construct it with the raw reply, call parse() once, then read the fields; the helpers
     * only build strings from their arguments, so only parse() writes them.
     */
    public static class BaiDuParser {

        /**
         * Raw reply text; parse() treats null or empty text as no data.
         */
        private String jsonString = "";

        /**
         * Plain text of the first translation. It stays "" when the reply has no readable
         * trans_result.data[0].dst or cannot be parsed.
         */
        public String translatedString = "";

        /**
         * HTML for display. After parse() it is never null, because a null or empty dictionary
         * result falls back to the escaped translation.
         */
        public String dictionaryString = "";

        public BaiDuParser(String aJsonString) {
            this.jsonString = aJsonString;
        }

        //MARK: parse out pronounciation and meaning
        private String zhPhoneticHtmlBySimpleMeansSymbol(JSONObject symbol) {
            // Builds the pronunciation block for one simple_means symbol: an optional bracketed
            // word_symbol, then a labelled entry for each of ph_en and ph_am the symbol carries.
            // Returns null, not "", when none of the three keys yields text; stringBySimpleMeans
            // turns that null into "".
            String allPhonetic = "";

            String word_symbol = null; //[ɑːfə]
            // zh simple dict: [ɑːfə]
            if (symbol.has("word_symbol")) {
                try {
                    word_symbol = symbol.getString("word_symbol");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (word_symbol != null) {
                // Every value taken from the reply is HTML-escaped with TextUtils.htmlEncode
                // before going into markup; the fixed labels go in unescaped. A word_symbol "ɑːfə"
                // becomes <span class="phonetic-transcription"><span>[ɑːfə]</span></span>.
                allPhonetic += "<span class=\"phonetic-transcription\"><span>" + "[" + TextUtils.htmlEncode(word_symbol) + "]" + "</span></span>";

            }

            // The label loop runs only if at least one of the two keys exists. For a key the
            // symbol lacks, getString throws, subPhonetic stays null and the continue skips that
            // label. A symbol with only ph_am therefore gives one labelled span.
            if (symbol.has("ph_en") || symbol.has("ph_am")) {
                JSONObject phoneticLabels = new JSONObject();
                try {
                    phoneticLabels.put("ph_en", "英"); //英[ɑːfə]
                    phoneticLabels.put("ph_am", "美"); //美[ɑːfɚ]
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Iterator<String> keys = phoneticLabels.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String subPhonetic = null;
                    try {
                        subPhonetic = symbol.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (subPhonetic == null) continue;

                    String value = null;
                    try {
                        value = phoneticLabels.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Label and value are each bracketed, with the value in bold. A ph_en of
                    // "ɑːfə" gives the plain label span [英] followed by <b>[ɑːfə]</b>.
                    allPhonetic += "<span class=\"phonetic-transcription\"><span>" + "[" + value + "]" + "</span><b>" + "[" + TextUtils.htmlEncode(subPhonetic) + "]" + "</b></span>";
                }
            }

            // The dictionary-spell wrapper is added only when something was produced, so it is
            // never emitted empty.
            if (allPhonetic.length() > 0) {
                allPhonetic = "<div class=\"dictionary-spell\">" + allPhonetic + "</div>";
                return allPhonetic;
            }

            return null;
        }

        private String meaningHtmlBySimpleMeansSymbol(JSONObject symbol) {

            // Renders the "parts" array of one symbol as one paragraph per part: the part name in
            // bold, then each meaning in a span followed by ";&nbsp;". For
            // {"parts":[{"part":"n.","means":["apple","fruit"]}]} the result is <div
            // class="dictionary-comment"><p><b>n.</b><span>apple</span>;&nbsp;<span>fruit</span>;&nbsp;</p></div>.
            // A missing or unreadable parts array gives "", never null.
            String dictionaryComment = "";

            String part = "";

            JSONArray partElements = null;
            try {
                partElements = symbol.getJSONArray("parts");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // lens stays 0 when parts is missing, so the loop is skipped instead of dereferencing
            // null.
            int lens = 0;
            if (partElements != null) {
                lens = partElements.length();
            }

            for (int i = 0; i < lens; i++) {
                JSONObject partElement = null;
                try {
                    partElement = partElements.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (partElement == null) continue;

                part += "<p>";

                String part_name = null;
                // The name comes from "part" first and from "part_name" only when that yields
                // nothing. A part carrying both keys therefore shows the "part" value.
                if (partElement.has("part")) {
                    try {
                        part_name = partElement.getString("part");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (part_name == null) {
                    if (partElement.has("part_name")) {
                        try {
                            part_name = partElement.getString("part_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (part_name != null) {
                    part += "<b>" + TextUtils.htmlEncode(part_name) + "</b>";
                }

                JSONArray means = null;
                try {
                    means = partElement.getJSONArray("means");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each element of means may be an object holding the text under word_mean, or a
                // bare string; any other type is skipped. A read error on an element ends the loop
                // for this part, keeping the meanings already appended.
                if (means != null) {
                    for (int ii = 0; ii < means.length(); ii++) {
                        Object meanItem;
                        try {
                            meanItem = means.get(ii);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }

                        String meanString = null;
                        if (meanItem instanceof JSONObject) {
                            try {
                                meanItem = (JSONObject) meanItem;
                                meanString = ((JSONObject) meanItem).getString("word_mean");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        } else if (meanItem instanceof String) {
                            meanString = (String) meanItem;
                        }

                        if (meanString != null) {
                            part += "<span>" + TextUtils.htmlEncode(meanString) + "</span>;&nbsp;";
                        }
                    }

                    part += "</p>";
                }
            }

            // The container div is added only when at least one paragraph was started, so an empty
            // parts array yields "".
            if (part.length() > 0) {
                dictionaryComment += "<div class=\"dictionary-comment\">";
                dictionaryComment += part;
                dictionaryComment += "</div>";
            }
            return dictionaryComment;
        }

        private String stringBySimpleMeansExchanges(JSONObject exchanges) {

            // Maps each known word-form key of the exchange object to a fixed Chinese caption. The
            // caption is placed before every word listed under that key.
            JSONObject exchangeLabels = new JSONObject(); // exchange words
            try {
                exchangeLabels.put("word_third", "第三人称单数：");
                exchangeLabels.put("word_done", "过去分词：");
                exchangeLabels.put("word_pl", "复数：");
                exchangeLabels.put("word_est", "最高级：");
                exchangeLabels.put("word_ing", "现在进行时：");
                exchangeLabels.put("word_er", "比较级：");
                exchangeLabels.put("word_past", "过去式：");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Produces a dictionary-exchange div with one span per word. For
            // {"word_pl":["apples"]} the span holds the caption for word_pl followed by "apples".
            // A null exchanges argument returns "".
            String exchangeString = "";
            if (exchanges != null) {
                exchangeString += "<div class=\"dictionary-exchange\">";

                Iterator<String> keys = exchanges.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object exchangeItem = null;
                    try {
                        exchangeItem = exchanges.get(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only array values are rendered; plain string values are skipped. A key
                    // missing from the caption table gets an empty caption, and an unreadable
                    // element leaves the word "", but each element still produces a span.
                    if (exchangeItem instanceof JSONArray) { //words
                        JSONArray exchangeWords = (JSONArray) exchangeItem;
                        int lens = exchangeWords.length();
                        for (int i = 0; i < lens; i++) {
                            String exchangeWord = "";

                            try {
                                exchangeWord = exchangeWords.getString(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String value = "";
                            try {
                                value = exchangeLabels.getString(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only the word is escaped; the caption comes from the fixed table
                            // above.
                            exchangeString += "<span>" + value + TextUtils.htmlEncode(exchangeWord) + "</span>";
                        }
                    }
                }
            }

            return exchangeString;
        }

        private String stringBySimpleMeans(JSONObject simpleMeans) {
            // Assembles the simple-dictionary block from simple_means: a title with headword and
            // phonetics, the meanings, then the word forms, inside fixed wrapper divs that end
            // with a source credit. Returns "" when simple_means is null or has no non-empty
            // "symbols" array. A reply with word_name but no symbols therefore produces nothing
            // here.
            String simpleMeanString = "";

            if (simpleMeans != null) {
                JSONArray symbols = null;
                try {
                    symbols = simpleMeans.getJSONArray("symbols");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (symbols != null && symbols.length() > 0) {
                    String word_name = null;
                    try {
                        word_name = simpleMeans.getString("word_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String dictionaryComment = "";
                    String allPhonetic = "";
                    String title = "";

                    int lens = symbols.length();
                    // Each pass assigns rather than appends. After the loop, allPhonetic and
                    // dictionaryComment hold what the last symbol in the array produced.
                    for (int i = 0; i < lens; i++) {
                        JSONObject symbol = null;
                        try {
                            symbol = symbols.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        allPhonetic = zhPhoneticHtmlBySimpleMeansSymbol(symbol);
                        dictionaryComment = meaningHtmlBySimpleMeansSymbol(symbol);
                    }

                    // A title is emitted when either the headword or a phonetic block exists, with
                    // the missing one replaced by "". allPhonetic can be null here because the
                    // phonetic builder returns null for an empty result.
                    if (word_name != null || allPhonetic != null) {
                        if (word_name == null) {
                            word_name = "";
                        }
                        if (allPhonetic == null) {
                            allPhonetic = "";
                        }

                        title = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">" + TextUtils.htmlEncode(word_name) + "</h3>" + allPhonetic + "</div>";
                    }

                    String exchangeString = null;
                    // The exchange key is optional. Without it the word-forms part is ""; with it,
                    // its object is rendered by stringBySimpleMeansExchanges.
                    if (simpleMeans.has("exchange")) {
                        try {
                            JSONObject param = simpleMeans.getJSONObject("exchange");
                            exchangeString = stringBySimpleMeansExchanges(param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        exchangeString = "";
                    }

                    // Fixed layout: wrapper divs, then title and meanings inside
                    // dictionary-output, then the exchange block, then a header area with the
                    // source credit.
                    simpleMeanString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">" + title + dictionaryComment + "</div>" + exchangeString + "</div><div class=\"output-hd clearfix\"><div class=\"output-tip\">以上结果来自<a href=\"http://cp.iciba.com/\">金山词霸</a></div></div></div></div>";
                }
            }

            return simpleMeanString;
        }

        //MARK: parse out pronounciation and meaning
        private String jpPhoneticHtmlByDictResultVoice(JSONArray voice) {
            // Builds the pronunciation block from the "voice" array used on the Japanese path,
            // walking each object key by key. The "phonic" key gives an unlabelled span; any other
            // key gives a bracketed label from the table plus the bold value. An unknown key or
            // unreadable value is shown as "" rather than dropped. Returns null for a null array
            // or when no span was produced.
            if (voice != null) {

                String allPhonetic = "";

                JSONObject phoneticLables = new JSONObject();
                try {
                    phoneticLables.put("phonic", ""); //[ɑːfə]
                    phoneticLables.put("en_phonic", "英"); //英[ɑːfə]
                    phoneticLables.put("us_phonic", "美"); //美[ɑːfɚ]
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int lens = voice.length();
                for (int i = 0; i < lens; i++) {
                    JSONObject phoneticDict = null;
                    try {
                        phoneticDict = voice.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (phoneticDict == null) continue;

                    Iterator<String> keys = phoneticDict.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();

                        if (key.equals("phonic")) {
                            String value = null;
                            try {
                                value = phoneticDict.getString(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (value == null) {
                                value = "";
                            }

                            // Example: {"phonic":"ringo"} gives <span
                            // class="phonetic-transcription"><span>ringo</span></span>, without
                            // the brackets used by the labelled forms.
                            allPhonetic += "<span class=\"phonetic-transcription\">" + "<span>" + TextUtils.htmlEncode(value) + "</span>" + "</span>";
                        } else {
                            String phoneticLabel = null;
                            try {
                                phoneticLabel = phoneticLables.getString(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String phoneticValue = null;
                            try {
                                phoneticValue = phoneticDict.getString(key);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (phoneticLabel == null) {
                                phoneticLabel = "";
                            }
                            if (phoneticValue == null) {
                                phoneticValue = "";
                            }
                            allPhonetic += "<span class=\"phonetic-transcription\">" + "<span>" + "[" + phoneticLabel + "]" + "</span><b>" + TextUtils.htmlEncode(phoneticValue) + "</b></span>";
                        }
                    }
                }

                if (allPhonetic.length() > 0) {
                    allPhonetic = "<div class=\"dictionary-spell\">" + allPhonetic + "</div>";

                    return allPhonetic;
                }
            }

            return null;
        }

        private String meaningHtmlByDictResultContent(JSONArray content) {
            // Renders the "content" array on the Japanese path. Each item's "mean" array gives one
            // paragraph per mean object: the "pre" text in bold, then the keys, not the values, of
            // its "cont" object, each in a span followed by "; &nbsp;". For
            // {"pre":"n","cont":{"x":0,"y":0}} the paragraph is <p><b>n</b><span>x</span>;
            // &nbsp;<span>y</span>; &nbsp;</p>. A null content array or nothing produced gives "".
            String dictionaryComment = "";

            String part = "";

            if (content != null) {
                int lens = content.length();
                for (int i = 0; i < lens; i++) {
                    JSONObject contentItem = null;
                    try {
                        contentItem = content.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (contentItem == null) continue;

                    JSONArray means = null;
                    try {
                        means = contentItem.getJSONArray("mean");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // lengs stays 0 when mean is missing, so means is never dereferenced while
                    // null.
                    int lengs = 0;
                    if (means != null) {
                        lengs = means.length();
                    }

                    for (int j = 0; j < lengs; j++) {
                        JSONObject meanItem = null;
                        try {
                            meanItem = means.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (meanItem == null) continue;

                        part += "<p>";

                        String preString = null;
                        try {
                            preString = meanItem.getString("pre");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A missing "pre" makes getString throw; the trace is printed and the
                        // paragraph starts without a bold prefix.
                        if (preString != null) {
                            part += "<b>" + TextUtils.htmlEncode(preString) + "</b>";
                        }

                        JSONObject contItem = null;
                        try {
                            contItem = meanItem.getJSONObject("cont");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (contItem != null) {
                            Iterator<String> keys = contItem.keys();
                            if (keys != null) {
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    part += "<span>" + TextUtils.htmlEncode(key) + "</span>; &nbsp;";
                                }
                            }

                            part += "</p>";
                        }
                    }
                }
            }

            if (part.length() > 0) {
                dictionaryComment = "<div class=\"dictionary-comment\">" + part + "</div>";
            }

            return dictionaryComment;
        }

        //MARK: parse out japanese meanings
        private String jpStringByDictResult(JSONObject dictResult) {
            // Builds the Japanese-path dictionary block: headword from "src", phonetics from
            // "voice", meanings from "content". Returns null for a null or empty object; otherwise
            // it always returns a wrapped block, even if every part is empty. Since parse() falls
            // back only on null or "", an object holding none of these keys yields an empty
            // wrapper.
            String dictString = null;

            if (dictResult != null && dictResult.length() > 0) {
                String title = "";

                String word_name = null;
                try {
                    word_name = dictResult.getString("src");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray param = null;
                try {
                    param = dictResult.getJSONArray("voice");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String phonetic = null;
                if (param != null) {
                    phonetic = jpPhoneticHtmlByDictResultVoice(param);
                }

                JSONArray param2 = null;
                try {
                    param2 = dictResult.getJSONArray("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String dictionaryComment = "";

                dictionaryComment = meaningHtmlByDictResultContent(param2);

                // As in stringBySimpleMeans, the title appears when the headword or the phonetics
                // exist, with the absent one replaced by "".
                if (word_name != null || phonetic != null) {
                    if (word_name == null) {
                        word_name = "";
                    }
                    if (phonetic == null) {
                        phonetic = "";
                    }
                    title = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">" + TextUtils.htmlEncode(word_name) + "</h3>" + phonetic + "</div>";
                }

                dictString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">" + title + dictionaryComment + "</div></div><div class=\"output-hd clearfix\"></div></div></div>";
            }

            return dictString;
        }

        private String stringByDictResult(JSONObject dictResult, String fromLanguage, String toLanguage) {
            // Picks the dictionary layout by language. When either side is "jp" (ignoring case)
            // the voice/content format is read; otherwise the simple_means format is. The codes
            // come from trans_result and are "" when it lacks them, which selects the simple_means
            // path. Without a readable simple_means object the result is "".
            String s = "";

            // Neither language is null here: parse() starts both at "" and only replaces them with
            // strings read from the reply.
            if (fromLanguage.equalsIgnoreCase("jp") || toLanguage.equalsIgnoreCase("jp")) {
                s = jpStringByDictResult(dictResult);
            } else {
                // check key
                JSONObject param = null;
                if (dictResult.has("simple_means")) {
                    try {
                        param = dictResult.getJSONObject("simple_means");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                s = "";
                if (param == null) {
                    s = "";
                } else {
                    s = stringBySimpleMeans(param);
                }
            }

            return s;
        }

        private void parse() {
            // Fills translatedString and dictionaryString from jsonString in one pass. Text that
            // is null, empty or not a JSON object leaves both fields "". A reply with an "error"
            // key produces an error block and no translation. Any other reply takes the
            // translation from trans_result and the dictionary from dict_result, falling back to
            // the escaped translation when no dictionary markup results.
            JSONObject jsobj = null;
            if (jsonString != null && !jsonString.isEmpty()) {
                try {
                    jsobj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Invalid JSON is not reported beyond the printed trace. The fields come out empty,
            // just as for the empty text that a failed fetch produces.
            if (jsobj == null) {
                translatedString = "";

                dictionaryString = "";
                // error with erroneious data
            } else {
                String err_code = null;
                String err_msg = null;
                String fromLanguage = "";
                String toLanguage = "";

                // The presence of "error" alone decides this branch. If its value cannot be read,
                // err_code stays null and only an empty wrapper block is produced.
                if (jsobj.has("error")) {
                    try {
                        err_code = jsobj.getString("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // msg is read only in the error branch. When it is missing, err_msg becomes ""
                    // and the reason text is dropped with it.
                    if (jsobj.has("msg")) {
                        try {
                            err_msg = jsobj.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    if (err_code != null) {
                        fromLanguage = "";

                        if (jsobj.has("from")) {
                            try {
                                fromLanguage = jsobj.getString("from");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        toLanguage = "";

                        if (jsobj.has("to")) {
                            try {
                                toLanguage = jsobj.getString("to");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        String queryWord = "";

                        if (jsobj.has("query")) {
                            try {
                                queryWord = jsobj.getString("query");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        String reason = "";
                        // Only the codes 52001, 52002, 52003 and 999 have a fixed reason text. Any
                        // other code gives an empty reason, so the line ends in " : ".
                        if (err_code.equalsIgnoreCase("52001")) {
                            reason = "逾時, 請調整文本字符長度";

                        } else if (err_code.equalsIgnoreCase("52002")) {
                            reason = "翻譯系統錯誤";

                        } else if (err_code.equalsIgnoreCase("52003")) {
                            reason = "未授權的用戶【請檢查是否將 api key 輸入錯誤】";
                        } else if (err_code.equalsIgnoreCase("999")){
                            String noInternet = "Missing Internet Service";
                            reason = noInternet;
                        }

                        // Example: {"error":"52001","msg":"TIMEOUT"} gives the heading "error code
                        // : 52001" and the line "TIMEOUT : " followed by the fixed reason for that
                        // code. Both are HTML-escaped before insertion.
                        err_code = "error code : " + err_code;

                        if (err_msg != null) {
                            err_msg = err_msg + " : " + reason;
                        } else {
                            err_msg = "";
                        }

                        translatedString = "";

                        String title = "<div class=\"dictionary-title clearfix\"><h3 class=\"strong\">" + TextUtils.htmlEncode(err_code) + "</h3>" + TextUtils.htmlEncode(err_msg) + "</div>";

                        dictionaryString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">" + title + "</div></div></div></div>";
                    } else {
                        // When the error value could not be read, the block is an empty wrapper
                        // and translatedString keeps its earlier value.
                        dictionaryString = "<div class=\"output-mod dictionary-wrap\"><div class=\"simple-dict\"><div class=\"output-bd\"><div class=\"dictionary-output\">" + "" + "</div></div></div></div>";
                    }
                } else {
                    // On the success path, trans_result supplies the language pair that picks the
                    // dictionary layout, plus the translated text. A missing trans_result leaves
                    // both languages "" and translatedString unchanged.
                    JSONObject trans_result = null;
                    if (jsobj.has("trans_result")) {
                        try {
                            trans_result = jsobj.getJSONObject("trans_result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (trans_result != null) {
                        fromLanguage = "";

                        if (trans_result.has("from")) {
                            try {
                                fromLanguage = trans_result.getString("from");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        toLanguage = "";

                        if (trans_result.has("to")) {
                            try {
                                toLanguage = trans_result.getString("to");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // extract new translation
                        if (trans_result.has("data")) {
                            JSONArray data = null;
                            try {
                                data = trans_result.getJSONArray("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only the first entry of data is used. For data
                            // [{"dst":"pomme"},{"dst":"fruit"}], translatedString becomes "pomme".
                            if (data != null && data.length() > 0) {
                                JSONObject obj = null;
                                try {
                                    obj = data.getJSONObject(0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (obj != null && obj.has("dst")) {
                                    try {
                                        translatedString = obj.getString("dst");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // dict_result may be an object or an array; for an array only its first
                    // element is used, and only if that element is an object. Any other shape
                    // leaves dictionaryString null for the fallback below, including an absent key
                    // or an empty array.
                    Object obj = null;
                    if (jsobj.has("dict_result")) {
                        try {
                            obj = jsobj.get("dict_result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // parse out sematic
                    if (obj != null && obj instanceof JSONObject) {
                        dictionaryString = stringByDictResult((JSONObject) obj, fromLanguage, toLanguage);

                    } else if (obj != null && obj instanceof JSONArray) {
                        Object element0 = null;

                        if (((JSONArray) obj).length() > 0) {
                            try {
                                element0 = ((JSONArray) obj).get(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (element0 != null && element0 instanceof JSONObject) {
                            dictionaryString = stringByDictResult((JSONObject) element0, fromLanguage, toLanguage);
                        } else if (element0 != null) {
                            dictionaryString = null;
                        } else {
                            dictionaryString = null;
                        }
                    } else {
                        dictionaryString = null;
                    }

                    // When no dictionary markup was produced, the translation itself is
                    // HTML-escaped and shown, so "a < b" becomes "a &lt; b". With no translation
                    // either, dictionaryString ends as "".
                    if (dictionaryString == null || dictionaryString.isEmpty()) {
                        dictionaryString = TextUtils.htmlEncode(translatedString);
                    }
                }
            }
        }
    }

    // decode the html entities &amp; &apos; &#39; &nbsp;
    private static String htmlStringReplace(String aHtml) {
        // Literal replacements for exactly these four entities, not a general HTML decoder. "Tom
        // &amp; Jerry&#39;s" becomes "Tom & Jerry's". Because "&amp;" is replaced first, its
        // output can be caught by a later replacement, so "&amp;#39;" ends as "'". Any other
        // entity, such as "&lt;", is left unchanged.
        String replace = aHtml;

        replace = replace.replace("&amp;", "&");
        replace = replace.replace("&apos;", "\'");
        replace = replace.replace("&#39;", "\'");
        // &nbsp; becomes an ordinary space (U+0020), not the non-breaking space character.
        replace = replace.replace("&nbsp;", " ");
        return replace;
    }
}
