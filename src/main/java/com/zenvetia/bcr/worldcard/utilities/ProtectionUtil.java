package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.lite.JNISDK_LITE;

import java.io.File;

/**
 * The licence check behind the lite limits.
 */
public class ProtectionUtil {

    /**
     * True only when the app was activated (activation mode 1 serial code, 3 Hami, 4 in-app
     * purchase) and the payment file in the app data directory verifies for the activation's
     * account: the serial code's hardware ID for mode 1, else the buying account (the IAP account
     * on Amazon). No activation, no account or a file that does not verify gives false.
     */
    public static boolean checkLicense(Context aContext) {
        if (aContext == null) {
            return false;
        }

        AppPreferenceManager preferences = AppPreferenceManager.getInstance();
        int mode = preferences.getActivationMode(aContext);
        String account;

        if (mode == 1) {
            account = preferences.getActivationAccount(aContext);
        } else if (mode == 3 || mode == 4) {
            if (VersionManager.isAmazonMarket(aContext)) {
                account = preferences.getIAPAccount(aContext);
            } else {
                account = VersionManager.getBuyAccount(aContext);
            }
        } else {
            return false;
        }

        if (account == null || account.length() == 0) {
            return false;
        }

        String path = aContext.getApplicationInfo().dataDir + File.separator;
        return JNISDK_LITE.VerifyPaymentFile(path.getBytes(), account.getBytes(), VersionManager.getLiteLanguage(aContext)) == 0;
    }
}
