/*
 * Shared constants for the app: the log tag, the action and extra keys of update intents, request
 * and message codes, file extensions and network type codes.
 */
package com.zenvetia.bcr.worldcard.defs;

public class AppDefs {
    /*  Version of google api that this application contain. */
    public static final int GOOGLE_API_VERSION = 1;
    
    /**
     * A compile-time constant, so its value is inlined into the classes that read it, and changing
     * it requires recompiling them.
     */
    public static final boolean ENABLE_DEBUG = false;
    
    public static final String LOGO_TAG = "CardApp";

    public static final String GMAIL_TYPE = "com.google";
    
    /**
     * Action of the update intent; the strings below are the keys of its extras, so the sender and
     * the receiver must use the same constants.
     */
    public static final String INTENT_UPDATE_ACTION = "com.zenvetia.update";
    public static final String INTENT_UPDATE_NOTIFY = "notify_update";
    public static final String INTENT_UPDATE_CATEGORY = "update_category";    
    public static final String INTENT_UPDATE_CARD_CATEGORY = "card_category";
    public static final String INTENT_UPDATE_CARD_MODIFIED = "card_modified";
    public static final String INTENT_UPDATE_CARD_DELETED = "card_deleted";
    public static final String INTENT_UPDATE_CARD = "card_id";
    public static final String INTENT_UPDATE_GROUP = "group_id";
    public static final String INTENT_UPDATE_CARD_NUMBER = "card_number";
    public static final String INTENT_UPDATE_SETTING = "setting_update";

    /**
     * The codes 1001 to 1004 are all distinct, so results and messages carrying them can be told
     * apart.
     */
    public static final int ACTIVE_CODE_MESSAGE = 1003;
    public static final int LVL_MESSAGE = 1004;
    
    // Google play billing related actions
    public static final int INAPPBILLING_INTENT_REQUESTCODE = 1001;
    
    public static final int CHUNGHWA_INTENT_REQUESTCODE = 1002;
    
    public static final String CHUNGHWA_CHS_NAME        = "\u4e2d\u534e"; // "中华"
    public static final String CHUNGHWA_CHT_NAME        = "\u4e2d\u83ef"; // "中華"
    public static final String CHUNGHWA_EN_NAME         = "Chunghwa";

    public static final String INTENT_BATCH_RECOGNIZE = "batch_recognize";
    public static final String INTENT_IMPORT_DATA = "import_data";

    // Programmatically define which language can be selected from the card input language preferences.
    public static final boolean LANG_UNLIMITED = true;

    // For file ext name
    // WCXF file
    public static final String WCXF_TAG = ".wcxf";

    public static final String VCARD_VCF_TAG = ".vcf";

    /**
     * Codes rise with the network generation, starting from NONE at 0.
     */
    public static final class NETWORK_TYPE {
        public static final int NONE   = 0; 
        public static final int MOBILE_2G = 1;
        public static final int MOBILE_3G = 2;
        public static final int MOBILE_4G = 3;                
    }

}
