package com.zenvetia.camera;

import android.util.Log;

/**
 * Holds the one open android.hardware.Camera of the process.
 */
public class CameraHolder {
    private static CameraHolder sHolder;

    private android.hardware.Camera mCameraDevice;
    private int mCameraId = -1;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    public synchronized android.hardware.Camera open(int aCameraId) throws CameraHardwareException {
        if (mCameraDevice != null && mCameraId != aCameraId) {
            release();
        }
        if (mCameraDevice == null) {
            try {
                mCameraDevice = android.hardware.Camera.open(aCameraId);
                mCameraId = aCameraId;
            } catch (RuntimeException e) {
                Log.e("CameraHolder", "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
        } else {
            try {
                mCameraDevice.reconnect();
            } catch (Exception e) {
                Log.e("CameraHolder", "reconnect failed.");
                throw new CameraHardwareException(e);
            }
        }
        if (mCameraDevice == null) {
            throw new CameraHardwareException(new RuntimeException("no camera " + aCameraId));
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
    }
}
