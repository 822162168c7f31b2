/*
 * Stand-in for com.google.android.gms.auth.GoogleAuthException of Google Play services: a token
 * could not be had (GoogleAuthUtil's stand-in throws it for an account not on the device).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
