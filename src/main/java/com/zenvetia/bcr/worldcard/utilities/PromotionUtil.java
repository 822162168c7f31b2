package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;

/**
 * Region and advertisement helpers for the promotion pages.
 */
public class PromotionUtil {

    /**
     * The region (country) code of a time-zone ID, such as "TW" for "Asia/Taipei". IDs with no
     * country, such as "UTC", and unknown IDs give "". Never null.
     */
    public static String convertIDToCode(String aTimeZoneID) {
        try {
            String region = android.icu.util.TimeZone.getRegion(aTimeZoneID);
            if (region != null && region.length() == 2) {
                return region;
            }
        } catch (IllegalArgumentException e) {
            // Unknown time-zone ID.
        }
        return "";
    }

    /**
     * The advertisement page URL; aIsPhoneKit selects the phonekit page.
     */
    public static String getAdUrl(Context aContext, boolean aIsPhoneKit) {
        return PromotionAdActivity.getAdUrl(aContext, aIsPhoneKit);
    }
}
