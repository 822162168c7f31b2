/*
 * Robolectric tests feed MyHandler.onReceive a push Bundle whose "message" string carries webUrl
 * and title keys, then read the notification it posted under MyHandler.NOTIFICATION_ID. With
 * MainActivity stopped, the tests expect a notification whose content intent reopens MainActivity
 * with the link. With MainActivity in front, they expect the link to open at once and no
 * notification to be posted.
 */
package com.zenvetia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyHandlerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mMain;

    @After
    public void tearDown() throws Exception {
        AppTesting.reset(mMain);
    }

    /**
     * Returns what the shadow NotificationManager holds for NOTIFICATION_ID after the push, or
     * null when nothing was posted; as the id is fixed, each call reads what the latest push left
     * there.
     */
    private Notification receive(String aMessage) {
        Bundle push = new Bundle();
        push.putString("message", aMessage);
        new MyHandler().onReceive(mApp, push);
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MyHandler.NOTIFICATION_ID);
    }

    @Test
    public void pushWhileTheAppIsAwayPostsANotificationThatOpensItsLink() throws Exception {
        // Pausing and stopping MainActivity before any push makes the pushes below arrive while
        // the app is away.
        mMain = AppTesting.startMain().pause().stop();
        // Only web links are carried; a message without the keys is shown as it is.
        assertEquals("", shadowOf(receive("webUrl:file:///sdcard/x,title:Hi").contentIntent).getSavedIntent()
                .getStringExtra(MyHandler.NOTIFICATION_URL));
        assertEquals("Plain news", shadowOf(receive("Plain news")).getContentText().toString());

        // Each push replaces the notification, with its own link.
        Notification notification = receive("webUrl:https://news.example/item?id=7,title:New cards, new look");
        assertEquals("New cards, new look", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://news.example/item?id=7", open.getStringExtra(MyHandler.NOTIFICATION_URL));

        // The tap starts MainActivity, which opens the link.
        mMain.newIntent(open).start().resume();
        // Resuming may start other activities too, so started intents are skipped until the first
        // ACTION_VIEW one, whose data must be the pushed link.
        Intent browser = shadowOf(mApp).getNextStartedActivity();
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals("https://news.example/item?id=7", browser.getDataString());
    }

    @Test
    public void pushWhileTheAppIsInFrontOpensTheLinkWithoutANotification() throws Exception {
        mMain = AppTesting.startMain();
        // Drops the activities started by the launch, so the next started activity read below is
        // the one the push caused.
        shadowOf(mApp).clearNextStartedActivities();
        assertNull(receive("webUrl:http://news.example/,title:Hello"));
        assertEquals("http://news.example/", shadowOf(mApp).getNextStartedActivity().getDataString());
    }
}
