/*
 * Stand-in for com.microsoft.windowsazure.notifications.NotificationsManager of the Azure
 * notifications handler library (not served). handleNotifications keeps the app's handler class
 * (in the app's preferences, so a push that starts the app anew finds it too); the
 * NotificationsBroadcastReceiver stand-in hands each push to it. No push service is registered with.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    static final String HANDLER_CLASS = "handler_class";

    public static void handleNotifications(Context context, String senderId,
                                           Class<? extends NotificationsHandler> notificationsHandlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER_CLASS, notificationsHandlerClass.getName()).apply();
    }
}
