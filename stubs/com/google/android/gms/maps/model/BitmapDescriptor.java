/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps Android API
 * (play-services-maps is built on AndroidX): a marker image given by a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int mResourceId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Stand-in only: the image, for the stand-in MapView to draw; null if it is not a bitmap.
     */
    public Bitmap getBitmap(Resources resources) {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(resources, mResourceId);
        }
        return mBitmap;
    }
}
