/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi of Google Play services.
 * Google Sign-In is a Play services screen, which this host lacks, and the app starts none (its
 * sign-in provider, GoogleDriveSignIn, is never logged in): every result is a failed sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED */
    private static final int SIGN_IN_FAILED = 12500;

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
    }
}
