/*
 * Stand-in for com.microsoft.windowsazure.notifications.NotificationsHandler of the Azure
 * notifications handler library (not served). Subclasses override onReceive, which the
 * NotificationsBroadcastReceiver stand-in calls with a push's extras.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
