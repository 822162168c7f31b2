/*
 * Stand-in for com.microsoft.windowsazure.messaging.NotificationHub of the Azure Notification
 * Hubs SDK (not served). No hub is reachable: registering and unregistering fail with an
 * exception, as the real ones do without a connection.
 */
package com.microsoft.windowsazure.messaging;

import android.content.Context;

public class NotificationHub {
    private final String mNotificationHubPath;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        mNotificationHubPath = notificationHubPath;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        throw new Exception("Notification hub " + mNotificationHubPath + " is not reachable");
    }

    public void unregister() throws Exception {
        throw new Exception("Notification hub " + mNotificationHubPath + " is not reachable");
    }
}
