/*
 * Holds one contact's name parts and joins first and last into a display name or a phonetic name,
 * choosing the order and whether to put a space between them. The choice depends on the requested
 * format and on whether the written name contains any character from the ranges checked by
 * isCJKString. The label and keyword constants are format patterns and tags for numbered name
 * fields.
 */
package com.google.api.services.contact;

public class ContactNameInfo
{
    /**
     * Each part starts as an empty string, so joining unset parts adds nothing rather than the
     * text "null".
     */
    public String mFirst                = "";
    public String mFirstPhonetic        = "";
    public String mMiddle               = "";
    public String mLast                 = "";
    public String mLastPhonetic         = "";
    public String mPrefix               = "";
    public String mSuffix               = "";
    public boolean mIsMain              = false;

    /**
     * Only values 1 and 2 have their own branches; any other int, including AUTO_FORMAT, takes the
     * automatic path.
     */
    public static final int AUTO_FORMAT = 0;
    public static final int CHINESE_FORMAT = 1;
    public static final int ENGLISH_FORMAT = 2;

    public ContactNameInfo() { }

    /**
     * Only first and last are joined. A name containing a matching character is joined with no
     * space; otherwise a single space is inserted. If both parts are empty, isCJKString("") is
     * false, so the result is " " rather than "".
     */
    public String getFullName(int aNameFormat) {
        String fullName;
        
        if(aNameFormat == CHINESE_FORMAT) {
            fullName = mLast + mFirst;
            
            if(!isCJKString(fullName)) {
                fullName = mLast + " " + mFirst;
            }
        }
        else if(aNameFormat == ENGLISH_FORMAT) {
            fullName = mFirst + mLast;
            
            if(!isCJKString(fullName)) {
                fullName = mFirst + " " + mLast;
            }
        }
        else {
            // Automatic mode puts last before first only for matching names. For other names it
            // switches to first-then-last, so first "John" and last "Smith" give "John Smith".
            fullName = mLast + mFirst;
            
            if(!isCJKString(fullName)) {
                fullName = mFirst + " " + mLast;
            }
        }

        return fullName;
    }

    /**
     * Phonetic parts are always joined without a space, whatever the format.
     */
    public String getFullNamePhonetic(int aNameFormat) {
        String fullNamePhonetic;
        
        if(aNameFormat == CHINESE_FORMAT) {
            fullNamePhonetic = mLastPhonetic + mFirstPhonetic;
        }
        else if(aNameFormat == ENGLISH_FORMAT) {
            fullNamePhonetic = mFirstPhonetic + mLastPhonetic;
        }
        else {
            // The order is decided from the written names, not the phonetic ones, so it matches
            // what getFullName chooses for the same contact.
            String fullName = mLast + mFirst;
            
            fullNamePhonetic = mLastPhonetic + mFirstPhonetic;
            
            if(!isCJKString(fullName)) {
                fullNamePhonetic = mFirstPhonetic + mLastPhonetic;
            }
        }

        return fullNamePhonetic;
    }

    /**
     * Tests each UTF-16 char on its own and returns true at the first one that falls in any listed
     * range. A single match among Latin letters is enough.
     */
    private static boolean isCJKString(String aFieldValue) {
        if(null == aFieldValue || aFieldValue.length() == 0) {
            return false;
        }

        for(int i = 0; i < aFieldValue.length(); i++) {
            char getChar = aFieldValue.charAt(i);

            if(getChar >= 0x3400 && getChar <= 0x4db5 ||
                (getChar >= 0x4e00 && getChar <= 0x9fbb ||
                getChar >= 0xf900 && getChar <= 0xfa2d ||
                getChar >= 0xfa30 && getChar <= 0xfa6a ||
                getChar >= 0xfa70 && getChar <= 0xfad9 ||
                getChar >= 0xff66 && getChar <= 0xff9d ||
                getChar >= 0xffa1 && getChar <= 0xffdc ||
                getChar >= 0x3100 && getChar <= 0x312f ||
                getChar >= 0x3040 && getChar <= 0x30ff ||
                getChar >= 0x31f0 && getChar <= 0x31ff ||
                getChar >= 0xac00 && getChar <= 0xd7af ||
                getChar >= 0x1100 && getChar <= 0x11ff ||
                getChar >= 0x3130 && getChar <= 0x318f))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Each pattern takes two %d values. For example, String.format(FIRST_NAME_LABEL, 2, 2) gives
     * "First Name2[fn2]", which contains FIRST_NAME2_KW.
     */
    public final static String FIRST_NAME_LABEL         = "First Name%d[fn%d]";
    public final static String MIDDLE_NAME_LABEL        = "Middle Name%d[mn%d]";
    public final static String LAST_NAME_LABEL          = "Last Name%d[ln%d]";
    public final static String PREFIX_NAME_LABEL        = "Prefix%d[pf%d]";
    public final static String SUFFIX_NAME_LABEL        = "Suffix%d[sf%d]";
    public final static String FIRST_NAME_YOMI_LABEL    = "Phonetic First%d[pfn%d]";
    public final static String LAST_NAME_YOMI_LABEL     = "Phonetic Last%d[pln%d]";

    /**
     * Bracketed tags for indices 2 to 4, matching the tag part that the label patterns above
     * produce.
     */
    public final static String  FIRST_NAME2_KW          = "[fn2]";
    public final static String  FIRST_NAME3_KW          = "[fn3]";
    public final static String  FIRST_NAME4_KW          = "[fn4]";

    public final static String  MIDDLE_NAME2_KW         = "[mn2]";
    public final static String  MIDDLE_NAME3_KW         = "[mn3]";
    public final static String  MIDDLE_NAME4_KW         = "[mn4]";

    public final static String  LAST_NAME2_KW           = "[ln2]";
    public final static String  LAST_NAME3_KW           = "[ln3]";
    public final static String  LAST_NAME4_KW           = "[ln4]";

    public final static String  PREFIX_NAME2_KW         = "[pf2]";
    public final static String  PREFIX_NAME3_KW         = "[pf3]";
    public final static String  PREFIX_NAME4_KW         = "[pf4]";

    public final static String  SUFFIX_NAME2_KW         = "[sf2]";
    public final static String  SUFFIX_NAME3_KW         = "[sf3]";
    public final static String  SUFFIX_NAME4_KW         = "[sf4]";

    public final static String  FIRST_NAME2_YOMI_KW     = "[pfn2]";
    public final static String  FIRST_NAME3_YOMI_KW     = "[pfn3]";
    public final static String  FIRST_NAME4_YOMI_KW     = "[pfn4]";

    public final static String  LAST_NAME2_YOMI_KW      = "[pln2]";
    public final static String  LAST_NAME3_YOMI_KW      = "[pln3]";
    public final static String  LAST_NAME4_YOMI_KW      = "[pln4]";
};
