/*
 * Stand-in for com.google.android.gms.auth.api.Auth of Google Play services: the entry to Google
 * Sign-In, GoogleSignInApi.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
