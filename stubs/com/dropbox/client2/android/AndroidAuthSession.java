/*
 * Stand-in for com.dropbox.client2.android.AndroidAuthSession of the Dropbox Core SDK v1 (not
 * served; the v1 service is shut down). It is never authenticated.
 */
package com.dropbox.client2.android;

public class AndroidAuthSession {

    public boolean authenticationSuccessful() {
        return false;
    }

    public void finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("Dropbox API v1 authentication is not available");
    }
}
