package com.zenvetia.camera;

import android.content.SharedPreferences;

/**
 * Keys and set-up of the camera preferences (see ComboPreferences).
 */
public class CameraSettings {
    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final String KEY_CAMERA_ID = "pref_camera_id_key";

    public static final int CURRENT_VERSION = 1;
    public static final int CURRENT_LOCAL_VERSION = 1;

    private CameraSettings() {
    }

    /**
     * Stamps the global preferences with the current version; there is no older layout to move.
     */
    public static void upgradeGlobalPreferences(SharedPreferences aPref) {
        if (aPref.getInt(KEY_VERSION, 0) != CURRENT_VERSION) {
            aPref.edit().putInt(KEY_VERSION, CURRENT_VERSION).apply();
        }
    }

    public static void upgradeLocalPreferences(SharedPreferences aPref) {
        if (aPref.getInt(KEY_LOCAL_VERSION, 0) != CURRENT_LOCAL_VERSION) {
            aPref.edit().putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION).apply();
        }
    }

    /**
     * The camera chosen last, or camera 0 (the first back camera) when none was chosen.
     */
    public static int readPreferredCameraId(SharedPreferences aPref) {
        try {
            return Integer.parseInt(aPref.getString(KEY_CAMERA_ID, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
