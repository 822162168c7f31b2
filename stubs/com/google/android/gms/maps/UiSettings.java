/*
 * Stand-in for com.google.android.gms.maps.UiSettings of the Google Maps Android API
 * (play-services-maps is built on AndroidX). The stand-in map has no gestures beyond taps.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
