/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android API
 * (play-services-maps is built on AndroidX): the camera position to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }
}
