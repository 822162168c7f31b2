/*
 * Maps the running package name to Dropbox app key and secret strings. Both lookups compare the
 * name from the Context's ApplicationInfo against the same twelve package names in the same order.
 * Each returns a fixed string for the matching name, or an empty string when none matches. Because
 * the lists agree, the key and the secret for one package always carry the same suffix.
 */
package com.zenvetia.bcr.worldcard.defs;

import android.content.Context;

/**
 * Keys for cloud storage service providers.
 */

public class CloudStorageDefs {
    /**
     * System property with the Dropbox app key, which the code holds only by name; unset means
     * getDropboxKey's value. AuthActivity's scheme in the manifest is "db-" and the same key.
     */
    public static final String PROPERTY_DROPBOX_KEY = "zenvetia.dropbox.key";

    /**
     * Picks the value for the running package. Each test is a whole-string, case-insensitive
     * equality, so "com.zenvetia.bcr.worldcard" does not match
     * "com.zenvetia.bcr.worldcard.chinese.cn.lite", and the order of the tests does not change the
     * result.
     */
    public static String getDropboxKey(Context aContext) {
        // compareToIgnoreCase returns 0 only when the two strings are equal ignoring case; the
        // package name is fetched again for every test.
        int compare = 0;

        // For example, a package named com.zenvetia.bcr.worldcard.chinese.lite.x matches no test
        // and falls through to the empty string.
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.lite");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_CHINESE_LITE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.lite");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_JAPANESE_LITE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.lite");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_KOREAN_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.lite");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_CHINESE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_JAPANESE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_KOREAN";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard");
        if (compare == 0) {
            return "DROPBOX_APP_KEY";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.cn.lite");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_CHINESE_CN_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.amazon.lite");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_AMAZON_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.kddi");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_JAPANESE_KDDI";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.tstore");
        if (compare == 0) {
            return "DROPBOX_APP_KEY_KOREAN_TSTORE";
        }

        // Reached by any package not among the twelve names, so the caller gets an empty string
        // rather than null.
        return "";
    }

    /**
     * Uses the same package list in the same order as getDropboxKey, so one package yields
     * matching names from both, such as the KOREAN_TSTORE pair for
     * com.zenvetia.bcr.worldcard.korean.tstore. A name added to only one method leaves that
     * package with a key but an empty secret, or the reverse.
     */
    public static String getDropboxSecret(Context aContext) {
        int compare = 0;

        // Each test is an exact, case-insensitive match, so the order only affects how many
        // comparisons run before a match.
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.lite");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_CHINESE_LITE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.lite");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_JAPANESE_LITE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.lite");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_KOREAN_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.lite");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_CHINESE";
        }
        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_JAPANESE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_KOREAN";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.chinese.cn.lite");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_CHINESE_CN_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.amazon.lite");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_AMAZON_LITE";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.japanese.kddi");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_JAPANESE_KDDI";
        }

        compare = aContext.getApplicationInfo().packageName.compareToIgnoreCase("com.zenvetia.bcr.worldcard.korean.tstore");
        if (compare == 0) {
            return "DROPBOX_APP_SECRET_KOREAN_TSTORE";
        }

        // As in getDropboxKey, an unlisted package gets an empty string, not null.
        return "";
    }
}
