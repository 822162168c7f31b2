package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.os.Build;

import com.zenvetia.bcr.worldcard.activities.PromotionAdActivity;

/**
 * Region and advertisement helpers for the promotion pages.
 */
public class PromotionUtil {

    /**
     * The region (country) code of a time-zone ID, such as "TW" for "Asia/Taipei". IDs with no
     * country, such as "UTC", and unknown IDs give "" (so does Android before 7.0, which has no
     * ICU time-zone regions; the app supports 5.0). Never null.
     */
    public static String convertIDToCode(String aTimeZoneID) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "";
        }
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
