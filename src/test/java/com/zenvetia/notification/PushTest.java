/*
 * Checks the route from a push broadcast to MyHandler. A push-service RECEIVE intent with the
 * app's package as its category is sent while MainActivity is stopped. The notification then found
 * under MyHandler.NOTIFICATION_ID must show the title as its text and carry the link in its
 * content intent.
 */
package com.zenvetia.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ActivityController<MainActivity> mMain;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mMain);
    }

    @Test
    public void pushBroadcastAfterTheStartReachesMyHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mMain = AppTesting.startMain().pause().stop();

        // A push as the push service delivers it to the app.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "webUrl:https://news.example/item?id=7,title:New cards"));
        // Idling the main looper runs the queued broadcast delivery before the notification is
        // read, so the receiver has posted it by then.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyHandler.NOTIFICATION_ID);
        assertEquals("New cards", shadowOf(notification).getContentText().toString());
        assertEquals("https://news.example/item?id=7",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(MyHandler.NOTIFICATION_URL));
    }
}
