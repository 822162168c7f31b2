package com.zenvetia.camera;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small camera helpers.
 */
public class Util {

    private Util() {
    }

    /**
     * Turns the preview so it stands upright on the current display rotation.
     */
    public static void setCameraDisplayOrientation(Activity aActivity, int aCameraId,
            android.hardware.Camera aCamera) {
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(aCameraId, info);
        int degrees = 0;
        switch (aActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        aCamera.setDisplayOrientation(result);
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
