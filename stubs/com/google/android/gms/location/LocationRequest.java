/*
 * Stand-in for com.google.android.gms.location.LocationRequest of Google Play services: how the
 * fused location is asked for; high accuracy also takes the device's GPS.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }
}
