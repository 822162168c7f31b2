package com.zenvetia.camera;

/**
 * The camera device could not be opened or started.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable aCause) {
        super(aCause);
    }
}
