/*
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services: a service a
 * GoogleApiClient is built for (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
