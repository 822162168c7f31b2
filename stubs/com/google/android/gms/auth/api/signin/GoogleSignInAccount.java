/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Play services:
 * the signed-in account a GoogleSignInResult carries (the stand-in's results carry none).
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;

    public GoogleSignInAccount(String email, String displayName, String idToken) {
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
