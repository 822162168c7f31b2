/*
 * Stand-in for com.microsoft.windowsazure.notifications.NotificationsBroadcastReceiver of the Azure
 * notifications handler library (not served): the manifest's receiver for a push
 * (com.google.android.c2dm.intent.RECEIVE). It hands the push intent's extras to the handler that
 * NotificationsManager.handleNotifications registered; before that a push is dropped.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = context.getSharedPreferences(NotificationsManager.PREFERENCES, Context.MODE_PRIVATE)
                .getString(NotificationsManager.HANDLER_CLASS, null);
        if (handlerClass == null)
            return;
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
            handler.onReceive(context, intent.getExtras() != null ? intent.getExtras() : new Bundle());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Handler " + handlerClass + " not made", e);
        }
    }
}
