/*
 * Stand-in for com.google.android.gms.auth.UserRecoverableAuthException of Google Play services:
 * a token that needs the user's consent first, the intent being the consent screen. The stand-in
 * services ask no consent, so nothing throws it here.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
