/*
 * Stand-in for com.dropbox.client2.DropboxAPI of the Dropbox Core SDK v1 (not served; the v1
 * service is shut down). It only holds its session; no call reaches Dropbox.
 */
package com.dropbox.client2;

public class DropboxAPI<SESS_T> {
    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }
}
