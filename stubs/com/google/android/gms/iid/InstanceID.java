/*
 * Stand-in for com.google.android.gms.iid.InstanceID of Google Cloud Messaging
 * (play-services-iid, not served). There is no push service: getting a token fails with the
 * IOException the real one throws when the service is unavailable.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
