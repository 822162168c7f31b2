/*
 * Groups integer codes for card settings, such as name order, backup format, input and export
 * languages, notification intervals, sort order and card side, together with date patterns for
 * records, birthdays and display. Each nested class is a namespace of codes compared as plain
 * ints. The patterns use Java date-pattern letters, where quoted text is copied literally.
 */
package com.zenvetia.bcr.worldcard.defs;

public class CardDefs {    
    public static final class NAME_ORDER {
        public static final int FIRST_LAST = 0;
        public static final int LAST_FIRST = 1;
    }
    
    public static final class BACKUP_FORMAT {
        public static final int LOCAL = 0;    /* Local format, the database in a .zip */
        public static final int EXCHANGE = 1;   /* Exchange format, a WCXF file (.wcbk) */
    }

    /**
     * Codes run from 0 to 12 without gaps, so they can index a 13-entry table.
     */
    public static final class SUPPORT_LANG {
        public static final int ENGLISH = 0;    
        public static final int CHINESE_TRAD = 1;   /* Chinese Traditional */
        public static final int CHINESE_SIMP = 2;   /* Chinese Simplified */
        public static final int WEST_EUP = 3;   /* Western European */
        public static final int EAST_EUP = 4;   /* Eastern European */
        public static final int NORTH_EUP = 5;   /* Northern European */
        public static final int AME = 6;   /* American*/
        public static final int RUSSIA = 7;   /* Russian */
        public static final int GREEK = 8;   /* Greek */
        public static final int JAPAN = 9;   /* Japanese */
        public static final int KOREAN = 10;   /* Korean */
        public static final int TURKEY = 11;   /* Turkish */
        public static final int ARAb = 12;   /* Arabic */
    }

    public static final class EXPORT_LANG {
        public static final int SAME = 0;
        public static final int SIMPLIFIED_CHINESE = 1;
        public static final int TRADITIONAL_CHINESE = 2;
    }
    
    public static final class NOTIFY_MODE {
        public static final int BACKUP = 0;
        public static final int CONTACT = 1;
        public static final int DATE = 2;
    }
    
    public static final class NEARBY_CONTACTS_DISTANCE_UNIT {
        public static final int MILES = 0;
        public static final int KILO_METERS = 1;
    }
        
    /**
     * These codes are positions, not day counts: SEVEN_DAYS is 1 and THIRTY_DAYS is 3.
     */
    public static final class BACKUP_NOTIFY {
        public static final int NEVER = 0;
        public static final int SEVEN_DAYS = 1;
        public static final int FOURTEEN_DAYS = 2;
        public static final int THIRTY_DAYS = 3;
    }
    
    /**
     * Uses the same positions as DATE_NOTIFY, with 1, 2 and 3 meaning one, two and seven days;
     * here code 1 means one day, while in BACKUP_NOTIFY it means seven.
     */
    public static final class CONTACT_NOTIFY {
        public static final int NEVER = 0;
        public static final int ONE_DAY = 1;
        public static final int TWO_DAYS = 2;
        public static final int SEVEN_DAYS = 3;
    }
    
    public static final class DATE_NOTIFY {
        public static final int NEVER = 0;
        public static final int ONE_DAY = 1;
        public static final int TWO_DAYS = 2;
        public static final int SEVEN_DAYS = 3;
    }
    
    public static final class CARD_SORT_ORDER {
        public static final int NAME = 0;
        public static final int COMPANY = 1;
        public static final int DATE_NEW2OLD = 2;
        public static final int DATE_OLD2NEW = 3;
    }
    
    public static final class CARD_SIDE {
        public static final int NONE = 0;
        public static final int FRONT = 1;
        public static final int REAR = 2;
    }


    public static final int ID_LENGTH = 10;
    public static final String SYSTEM_CONTACTS_PATTERN = "yyyy-MM-dd";

    /**
     * Holds no year, so a birthday formatted with it starts with a dash, such as -07-15.
     */
    public static final String BIRTHDAY_DATE_FORMAT = "-MM-dd";
    /**
     * yy gives a two-digit year, while PATTERN2 gives four digits.
     */
    public static final String DISPLAY_TAIWAN_DATE_PATTERN1 = "yy-MM-dd";
    public static final String DISPLAY_TAIWAN_DATE_PATTERN2 = "yyyy-MM-dd";

    public static final String DISPLAY_DATE_PATTERN = "MM-dd";

    /**
     * The time part is quoted text, so every formatted value ends in T00:00:00Z whatever the time
     * of day.
     */
    public static final String RECORD_DATE_PATTERN = "yyyy-MM-dd'T00:00:00Z'";

    /**
     * 'Z' is a literal letter, not a zone field, so the digits are those of the formatter's own
     * time zone, whatever zone that is.
     */
    public static final String RECORD_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String RECORD_YMD_DASH_PATTERN = "yyyy-MM-dd";
    
    public static final String RECORD_YMD_PATTERN = "yyyyMMdd";
    public static final String RECORD_YMD_SLASH_PATTERN = "yyyy/MM/dd";

    public static final String RECORD_YEAR_PATTERN = "yyyy";
    public static final String RECORD_MONTH_PATTERN = "MM";
    public static final String RECORD_DAY_PATTERN = "dd";

    public static final String RECORD_YMD_HMS_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * SSS adds milliseconds, so a time prints as 12:30:05.042.
     */
    public static final String RECORD_YMD_HMS_SSS_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String TAIWAN_PATTERN = "yy-MM-dd HH:mm:ss";

    public static final int NOTIFY_OVER_DAYS = 7;
}
