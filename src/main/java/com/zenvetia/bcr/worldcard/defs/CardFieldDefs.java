/*
 * Defines the integer codes that describe card fields: their types, subtypes, sources, preferred
 * actions, value types, the slot positions of their data, and the most fields of each type a card
 * may hold. TYPE and NORMALIZED_FIELDS_ORDINAL number the same kinds of field in two ways, one as
 * stored codes and one as a dense ordering from 0 to 15. For six types the SUBTYPE codes sit in
 * the hundred block of the type code. DATA_INDEX positions fall within the NUMBER_OF_DATA slots of
 * a record.
 */
package com.zenvetia.bcr.worldcard.defs;

public class CardFieldDefs {
    /*
     * 型別
     */
    public static final class TYPE {
        /**
         * Codes 1 to 14 are consecutive; the later kinds use 100 to 105, declared out of numeric
         * order, so the range 1 to 14 does not include them.
         */
        public static final int NONE = 0;
        
        public static final int NAME                     = 1;
        public static final int COMPANY                  = 2;
        public static final int ADDRESS                  = 3;
        public static final int DEPARTMENT               = 4;
        public static final int JOB_TITLE                = 5;
        public static final int PHONE                    = 6;
        public static final int EMAIL                    = 7;
        public static final int WEB                      = 8;
        public static final int INSTANT_MESSAGE          = 9;
        public static final int DATE                     = 10;
        public static final int NOTE                     = 11;
        public static final int SEX                      = 12;
        public static final int OTHER                    = 13;
        public static final int COMPANY_REGISTRATION_NUMBER = 14;
        public static final int PP_ACCOUNT              = 103;
        public static final int BIRTHDAY                = 104;
        public static final int NICKNAME                = 105;
        public static final int CUSTOM_FIELD            = 101; 
        public static final int HIDE_FIELD  = 102; 
                
        /**
         * ORGANIZATION groups company, department and job title, whose own codes are 2, 4 and 5;
         * DATA_INDEX.ORGANIZATION holds slots for each of the three.
         */
        public static final int ORGANIZATION = 100;
    }
    
    /**
     * A dense numbering from 0 to 15 that can index a 16-entry array; its numbers differ from
     * TYPE, so PHONE is 1 here but 6 in TYPE, and mixing the two picks the wrong kind.
     */
    public static final class NORMALIZED_FIELDS_ORDINAL {
        public static final int NAME = 0;
        public static final int PHONE = 1;
        public static final int EMAIL = 2;
        public static final int ORGANIZATION = 3;
        public static final int ADDRESS = 4;
        public static final int WEB = 5;
        public static final int INSTANT_MESSAGE = 6;
        public static final int BIRTHDAY = 7;
        public static final int DATE = 8;
        public static final int NICKNAME = 9;
        public static final int COMPANY_REGISTRATION_NUMBER = 10;
        public static final int NOTE = 11;
        public static final int CUSTOM_FIELD = 12;
        public static final int PP_ACCOUNT = 13;
        public static final int SEX = 14;
        public static final int HIDE_FIELD = 15;
    }
    
    /**
     * For address, phone, email, web, instant message and date, each subtype is the TYPE code
     * times 100 plus a small number, with NONE at the round hundred: PHONE is type 6, its subtypes
     * start at 600, and 603 / 100 gives 6 back.
     */
    public static final class SUBTYPE {
        public static final int NONE = 0;
        public static final class WEB {
            public static final int NONE = 800;
            
            public static final int HOMEPAGE = 801;
            public static final int WORK = 802;
            public static final int HOME = 803;
            public static final int OTHER = 804;
            public static final int FACEBOOK = 805;
            public static final int TWITTER = 806;
            public static final int PLURK = 807;
            public static final int LINKEDIN = 808;
            public static final int BLOG = 809;
            public static final int PROFILE = 810;
        }
        
        public static final class EMAIL {
            public static final int NONE = 700;
            
            public static final int WORK = 701;
            public static final int HOME = 702;
            public static final int OTHER = 703;
        }
        
        public static final class PHONE {
            public static final int NONE = 600;
            
            public static final int WORK = 601;
            public static final int HOME = 602;
            public static final int MOBILE = 603;
            public static final int MAIN = 604;
            public static final int IPHONE = 605;
            public static final int PAGER = 606;
            public static final int WORK_FAX = 607;
            public static final int HOME_FAX = 608;
            public static final int OTHER = 609;
            /**
             * Code 610 is not used, so the phone subtypes are not contiguous.
             */
            public static final int GOOGLE_VOICE = 611;
        }
        
        public static final class INSTANT_MESSAGE {
            public static final int NONE = 900;
            public static final int SKYPE = 901;
            public static final int MSN = 902;
            public static final int YAHOO = 903;
            public static final int ICQ = 904;
            public static final int QQ = 905;
            public static final int JABBER = 906;
            public static final int GOOGLE_TALK = 907;
            public static final int AIM = 908;            
            public static final int OTHER = 909;
        }

        public static final class DATE {
            public static final int NONE = 1000;
            public static final int BIRTHDAY = 1001;
            public static final int ANNIVERSARY = 1002;
            public static final int OTHER = 1003;
        }
        
        public static final class ADDRESS {
            public static final int NONE = 300;
            
            public static final int WORK = 301;
            public static final int HOME = 302;
            public static final int OTHER = 303;
        }
    }
    
    /*
     * 來源
     */
    public static final class SOURCE {
        public static final int USER_CREATED = 0;
        public static final int FRONT_RECOGNITION = 1;
        public static final int REAR_RECOGNITION = 2;                    // 背面識別
    }
    
    //  For Preference -> Contact Information Display
    //  Contact Information Display : 0=none 1=Phone Call 2=SMS 3=Email 4=Map 5=Website
    public static final class PREF_ACTION {   
        public static final int NONE = 0;   
        public static final int PHONE_CALL = 1;   
        public static final int SMS = 2;
        public static final int EMAIL = 3; 
        public static final int MAP = 4; 
        public static final int WEBSITE = 5;
        /**
         * FACE_TIME, HANGOUTS and SKYPE extend the list in the comment above with 6 to 8.
         */
        public static final int FACE_TIME = 6;
        public static final int HANGOUTS = 7;
        public static final int SKYPE = 8;
    }

    /**
     * Kind of value that a field stores, with NONE at 0.
     */
    public static final class VALUE_TYPE {
        public static final int NONE = 0;
        public static final int STRING = 1;
        public static final int INTEGER = 2;
        public static final int DATETIME = 3;
        public static final int DICTIONARY = 4;
    }
    
    /**
     * Position of each part within a field's data slots; with NUMBER_OF_DATA at 13 the valid
     * positions are 0 to 12, and every PREF_ACTION_ID uses the last one, 12.
     */
    public static final class DATA_INDEX {
        public static final class NAME {
            public static final int PREFIX_NAME = 0;
            public static final int FIRST_NAME = 1;
            public static final int MIDDLE_NAME = 2;
            public static final int LAST_NAME = 3;
            public static final int SUFFIX_NAME = 4;
            public static final int FIRST_PHONETIC_NAME = 5;
            /**
             * NAME leaves position 6 unused, so LAST_PHONETIC_NAME follows at 7.
             */
            public static final int LAST_PHONETIC_NAME = 7;
            public static final int NICKNAME = 8;
        }
        
        public static final class COMPANY {
            public static final int COMPANY_PHONETIC_NAME = 0;
            /**
             * COMBINATION_ID is 10 for company, department, job title and organization alike.
             */
            public static final int COMBINATION_ID = 10;
        }
        
        public static final class ADDRESS {
            public static final int STREET = 0;
            public static final int CITY = 1;
            public static final int STATE = 2;
            public static final int POSTAL_CODE = 3;
            public static final int COUNTRY = 4;
            public static final int COUNTRY_CODE = 5;
            public static final int GPS = 6;
            public static final int FORMAT_ID = 7;
            public static final int BAIDU_GPS = 8;
            public static final int PREF_ACTION_ID = 12;
        }
        
        public static final class DEPARTMENT {
            public static final int COMBINATION_ID = 10;
        }
        
        public static final class JOB_TITLE {
            public static final int COMBINATION_ID = 10;
        }
        
        public static final class PHONE {
            public static final int PREF_ACTION_ID = 12;
        }
        
        public static final class EMAIL {
            public static final int PREF_ACTION_ID = 12;
        }
        
        public static final class WEB {
            public static final int PREF_ACTION_ID = 12;
        }
        
        public static final class INSTANT_MESSAGE {
            public static final int PREF_ACTION_ID = 12;
        }
        
        public static final class ORGANIZATION {
            /*
             * Organization 各欄位索引
             */
            public static final int FIELD_ID_COMPANY = 0;
            /**
             * Each part's value follows its field-id slot: company id at 0 with name at 1 and
             * phonetic name at 2, department id at 3 with its value at 4, job title id at 5 with
             * its value at 6.
             */
            public static final int COMPANY_NAME = 1;
            public static final int COMPANY_PHONETIC_NAME = 2;
            public static final int FIELD_ID_DEPARTMENT = 3;
            public static final int DEPARTMENT = 4;
            public static final int FIELD_ID_JOB_TITLE = 5;
            public static final int JOB_TITLE = 6;
            public static final int COMBINATION_ID = 10;
        }
        
        public static final class CUSTOM_FIELD {
            public static final int LABEL = 0;        //標籤
        };
        
        public static final class HIDE_FIELD {
            public static final int LABEL = 0;
        }
    }
    
    /**
     * Limits on how many fields of each type a card holds; phone and custom fields allow the most,
     * 16 each, and the single-value kinds allow 1.
     */
    public static final class MAX_NUMBER_OF_FIELD {
        public static final int NAME = 4;
        public static final int JOB_TITLE = 6;
        public static final int ORGANIZATION = 6;
        public static final int COMPANY = 6;
        public static final int DEPARTMENT = 6;
        public static final int PHONE = 16;
        public static final int EMAIL = 6;
        public static final int WEB = 6;
        public static final int ADDRESS = 6;
        public static final int INSTANT_MESSAGE = 10;
        public static final int DATE = 4;
        public static final int BIRTHDAY = 1;
        // max 1
        public static final int NICKNAME = 1;
        // max 1
        public static final int NOTE = 1;
        
        public static final int COMPANY_REGISTRATION_NUMBER = 1;
        // max 1
        public static final int SEX = 1;
        public static final int CUSTOM_FIELD = 16;
    }
    
    /* Number of data in each record (块) */
    public static final int NUMBER_OF_DATA = 13;
    public static final int NUMBER_OF_SYNC_DATA = 4;
    
}
