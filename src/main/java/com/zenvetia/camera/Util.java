package com.zenvetia.camera;

import android.app.Activity;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small camera helpers.
 */
public class Util {

    private Util() {
    }

    /**
     * Turns the preview so it stands upright on the current display rotation, by the camera
     * screen's own reckoning (getCorrectCameraOrientation).
     */
    public static void setCameraDisplayOrientation(Activity aActivity, int aCameraId,
            android.hardware.Camera aCamera) {
        aCamera.setDisplayOrientation(((Camera) aActivity).getCorrectCameraOrientation());
    }

    public static void closeSilently(Closeable aCloseable) {
        if (aCloseable == null) {
            return;
        }
        try {
            aCloseable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
