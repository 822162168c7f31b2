/*
 * Keeps a daily reminder check running at 09:00 device time, using a Timer plus a main-thread
 * Handler that re-arms the Timer after each run. Each PeriodicTask run deletes old Notify rows. It
 * then reads three reminder modes from AppPreferenceManager, records backup, date-field and
 * new-card reminders through Notify, and posts one summary notification when anything was
 * recorded. It ends by broadcasting "com.zenvetia.update". onStartCommand and onBind each replace
 * the Timer and arm the first run, while the static mServiceID marks whether the one-time
 * first-start work has already happened. A clock or zone change stops the service, and onDestroy
 * starts it again so the wait is recomputed.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.CardDefs;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Notify;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a daily check at 09:00 device time. It records backup, birthday/anniversary and new-card
 * reminders through Notify, posts one summary notification and broadcasts "com.zenvetia.update".
 * It starts itself again when destroyed.
 */
public class NotifyService extends Service {
    /**
     * Starts with a space because getWaitTime appends it directly to a "yyyy-MM-dd" date string.
     */
    private static final String DEFAULT_TIME = " 09:00:00";

    /**
     * Extra key, set to true on the MainActivity intent that the summary notification opens.
     */
    public static final String NOTIFY_INTENT = "notify_intent";

    /**
     * Every summary is posted with this same id, so a newer summary replaces the one already shown
     * instead of adding another.
     */
    public static final int BASIC_ID = 0;

    /**
     * -1 means neither started nor bound; onStartCommand sets it to the start id and onBind sets
     * it to 1. Any other value sends later starts to the START_NOT_STICKY branch. Static, so it
     * outlives a single service instance and is reset in onUnbind and onDestroy.
     */
    public static int mServiceID = -1;
    private final MyIBinder mIBinder = new MyIBinder();
    /**
     * Replaced, never reused, after cancel(), because a cancelled java.util.Timer refuses further
     * schedule calls.
     */
    private Timer mTimer = new Timer();
    private IntentFilter mIntentFilter = new IntentFilter();

    public class MyIBinder extends Binder {
        public Service getService() {
            return NotifyService.this;
        }
    }

    /**
     * Built with the no-argument Handler constructor during service construction, so it runs on
     * the main looper. PeriodicTask posts here after each run; by then the clock is past today's
     * 09:00, so getWaitTime returns the delay to tomorrow's 09:00.
     */
    private Handler mNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message aMessage) {
            mTimer.purge();
            mTimer.schedule(new PeriodicTask(), getWaitTime());
        }
    };

    /**
     * Runs on the Timer's background thread, so the database and preference calls below happen off
     * the main thread.
     */
    private class PeriodicTask extends TimerTask {
        @Override
        public void run() {
            //先刪除過時的資料
            String getDate = DateTimeUtil.getFutureDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), -604740000L);
            // The cutoff is a negative offset from now, written in the same UTC
            // "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form that the createDate values inserted below use.
            Notify.deleteNotifyByCreateDate(getDate);
            int backupCount = 0;
            int birthdayCount = 0;
            int anniversaryCount = 0;
            int contactCount = 0;
            // One variable serves all three sections and is reset to 0 before each; 0 means that
            // section is off.
            int period = 0;
            // 資料庫存 (1)
            int getBackupMode = AppPreferenceManager.getInstance().getBackupNotifyMode(NotifyService.this);
            // Any mode other than the three listed leaves period at 0, which skips the backup
            // check.
            switch (getBackupMode) {
                case CardDefs.BACKUP_NOTIFY.SEVEN_DAYS:
                    period = 7;
                    break;
                case CardDefs.BACKUP_NOTIFY.FOURTEEN_DAYS:
                    period = 14;
                    break;
                case CardDefs.BACKUP_NOTIFY.THIRTY_DAYS:
                    period = 30;
                    break;
                default:
                    break;
            }
            if (period > 0) {
                String lastBackupNotifyDate = AppPreferenceManager.getInstance().getLastBackupNotifyDate(NotifyService.this);
                // An empty stored date gives no baseline, so no backup reminder is raised;
                // onStartCommand writes the first baseline.
                if (lastBackupNotifyDate.length() > 0) {
                    long lastTime = DateTimeUtil.convertDateToLong(lastBackupNotifyDate);
                    String currentDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                    long currentTime = DateTimeUtil.convertDateToLong(currentDate);
                    // Both sides are "yyyy-MM-dd" UTC days converted by the same helper. With
                    // period 7 the gap must reach 7 × 86,400,000 = 604,800,000 ms.
                    if ((currentTime - lastTime) >= 86400000L * period) {
                        //建立備份
                        AppPreferenceManager.getInstance().setLastBackupNotifyDate(NotifyService.this, currentDate);
                        if (Card.queryCardCount(NotifyService.this) > 0) {
                            backupCount++;
                            // Backup reminders share one fixed id and carry the previous baseline
                            // date as their value, with type 0.
                            String notifyID = "BACKUP_NOTIFY_ID";
                            String createDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
                            //資料庫記錄: 通知類型 (備份)
                            Notify.insertNotify(notifyID, "", lastBackupNotifyDate, createDate, 0);
                        }
                    }
                }
            }
            //生日, 認識週年 (2)
            period = 0;
            int getDateMode = AppPreferenceManager.getInstance().getDateNotifyMode(NotifyService.this);
            switch (getDateMode) {
                case CardDefs.DATE_NOTIFY.ONE_DAY:
                    period = 1;
                    break;
                case CardDefs.DATE_NOTIFY.TWO_DAYS:
                    period = 2;
                    break;
                case CardDefs.DATE_NOTIFY.SEVEN_DAYS:
                    period = 7;
                    break;
            }
            if (period > 0) {
                //取得天數以後的生日, 認識週年名單
                String date = DateTimeUtil.getFutureDate("MM-dd", TimeZone.getDefault(), 86400000 * period);
                ArrayList<CardFieldModel> arrayList = Card.queryFieldByDate(NotifyService.this, CardFieldDefs.TYPE.DATE, date);
                if (arrayList != null && arrayList.size() > 0) {
                    int count = 0;
                    for (CardFieldModel fieldModel : arrayList) {
                        // Ids come from the running count, so each field in this run gets its own
                        // id.
                        String notifyID = DateTimeUtil.getNotifyID(count);
                        String createDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
                        //生日
                        if (fieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.BIRTHDAY) {
                            birthdayCount++;
                            Notify.insertNotify(notifyID, fieldModel.mCardID, fieldModel.mValue, createDate, 1);
                        }
                        //認識週年
                        else if (fieldModel.mSubtype == CardFieldDefs.SUBTYPE.DATE.ANNIVERSARY) {
                            anniversaryCount++;
                            Notify.insertNotify(notifyID, fieldModel.mCardID, fieldModel.mValue, createDate, 2);
                        }
                        count++;
                    }
                }
            }
            //新增名片 (3)
            period = 0;
            int getNewContactMode = AppPreferenceManager.getInstance().getContactNotifyMode(NotifyService.this);
            switch (getNewContactMode) {
                case CardDefs.CONTACT_NOTIFY.ONE_DAY:
                    period = 1;
                    break;
                case CardDefs.CONTACT_NOTIFY.TWO_DAYS:
                    period = 2;
                    break;
                case CardDefs.CONTACT_NOTIFY.SEVEN_DAYS:
                    period = 7;
                    break;
            }
            if (period > 0) {
                // Seconds precision is enough here because only the day survives the reformat
                // below. With period 1 the looked-up creation day is yesterday's UTC date.
                String currentDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"));
                long currentTime = DateTimeUtil.convertDateToLong(currentDate);
                currentTime -= 86400000 * period;
                String createTime = DateTimeUtil.convertUnixTimeToString(currentTime, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                ArrayList<CardModel> arrayList = Card.querySimpleCardByCreateTime(NotifyService.this, createTime);
                if (arrayList != null && arrayList.size() > 0) {
                    int count = 0;
                    // Each card the query returns counts once and gets one type-3 row with an
                    // empty value.
                    contactCount += arrayList.size();
                    for (CardModel cardModel : arrayList) {
                        String notifyID = DateTimeUtil.getNotifyID(count);
                        String createDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
                        //新增名片
                        Notify.insertNotify(notifyID, cardModel.mID, "", createDate, 3);
                        count++;
                    }
                }
            }
            // The same four counts feed notifyAction, which adds them again for the text.
            int notifyCount = backupCount + birthdayCount + anniversaryCount + contactCount;
            //發送通知
            if (notifyCount > 0) {
                notifyAction(backupCount, birthdayCount, anniversaryCount, contactCount);
            }
            // Re-arms through the handler one second later, even when nothing was recorded. At
            // exactly 09:00:00 the next wait would be 0, but at 09:00:01 it is -1,000 + 86,400,000
            // = 86,399,000 ms, landing on tomorrow's 09:00.
            mNotifyHandler.sendEmptyMessageDelayed(0, 1000);
            //發出更新
            Intent updateIntent = new Intent();
            // Receivers of this action treat the boolean extra as a signal to reload the stored
            // notifications.
            updateIntent.setAction("com.zenvetia.update");
            updateIntent.putExtra("notify_update", true);
            sendBroadcast(updateIntent);
        }
    }

    /**
     * Stopping is enough to reschedule: onDestroy restarts the service, and the new instance
     * measures the wait against the new clock or zone.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                mTimer.purge();
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        //接收時間改變
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Paired with unregisterReceiver in onDestroy; registration happens once per instance
        // here.
        registerReceiver(mTimeChangedReceiver, mIntentFilter);
    }

    @Override
    public IBinder onBind(Intent aIntent) {
        // Binding rearms the daily run on a fresh Timer. Setting mServiceID to 1 makes later
        // onStartCommand calls skip the first-start work.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new PeriodicTask(), getWaitTime());
        mServiceID = 1;
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent aIntent) {
        mServiceID = -1;
        // Returning false means the system will not call onRebind for later bindings.
        return false;
    }

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartID) {
        // Sticky only on the first-start path, so the system recreates the service after killing
        // it. Repeated starts while it is marked running return START_NOT_STICKY.
        int rResult = START_STICKY;
        // Opened before any Card query below or in PeriodicTask.
        Card.openDatabase(this); //確保Database是OK的
        //一開始判斷是否儲存有過手動/自動備份的記錄
        if (mServiceID == -1) {
            String lastBackupNotifyDate = AppPreferenceManager.getInstance().getLastBackupNotifyDate(this);
            // With no baseline yet, today's UTC date becomes the baseline. If cards exist, one
            // backup reminder is recorded and announced at once instead of waiting for the first
            // 09:00 run.
            if (lastBackupNotifyDate == null || lastBackupNotifyDate.length() == 0) {
                String currentDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd", TimeZone.getTimeZone("UTC"));
                AppPreferenceManager.getInstance().setLastBackupNotifyDate(this, currentDate);
                if (Card.queryCardCount(this) > 0) {
                    int backupCount = 1;
                    int birthdayCount = 0;
                    int anniversaryCount = 0;
                    int contactCount = 0;
                    String notifyID = "BACKUP_NOTIFY_ID";
                    String createDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
                    Notify.insertNotify(notifyID, "", lastBackupNotifyDate, createDate, 0);
                    //發送通知
                    notifyAction(backupCount, birthdayCount, anniversaryCount, contactCount);
                    //發出更新
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("com.zenvetia.update");
                    updateIntent.putExtra("notify_update", true);
                    sendBroadcast(updateIntent);
                }
            }
            // Marks the service as started, so later starts reach the else branch and keep the
            // current schedule.
            mServiceID = aStartID;
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new PeriodicTask(), getWaitTime());
        } else {
            rResult = START_NOT_STICKY;
        }
        return rResult;
    }

    /**
     * Measures the time from now to today's 09:00 in the device zone, or to tomorrow's if that has
     * passed. At 08:00 it returns 3,600,000. At 10:30 it gives -5,400,000 + 86,400,000 =
     * 81,000,000 ms.
     */
    private long getWaitTime() {
        String currentDate = DateTimeUtil.getCurrentDate("yyyy-MM-dd", TimeZone.getDefault());
        long getNineTime = DateTimeUtil.convertPhoneDateToLong(currentDate + DEFAULT_TIME);
        long getCurrentTime = DateTimeUtil.getPhoneTime();
        long waitTime = getNineTime - getCurrentTime;
        if (waitTime < 0) {
            waitTime = getNineTime - getCurrentTime + 86400000L;
        }
        Log.i("ZenveTia", "waitTime=" + waitTime);
        return waitTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the restarted instance below runs the first-start path again.
        mServiceID = -1;
        // Drops a queued re-arm message so it cannot schedule on the Timer cancelled next.
        mNotifyHandler.removeCallbacksAndMessages(null);
        mTimer.cancel();
        unregisterReceiver(mTimeChangedReceiver);
        // Starting the service from its own onDestroy brings up a fresh instance whenever this one
        // is destroyed.
        startService(new Intent(this, NotifyService.class));
    }

    /**
     * Builds and posts the summary notification, whose text shows only the total count. Tapping it
     * opens MainActivity with NOTIFY_INTENT set to true.
     */
    private void notifyAction(int aBackupCount, int aBirthdayCount, int aAnniversaryCount, int aContactCount) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(NOTIFY_INTENT, true);
        // The request code is the current time truncated to int, so calls made in different
        // milliseconds get distinct PendingIntents; flags are 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        //資料庫存,生日,認識周年,新增名片
        int notifyCount = aBackupCount + aBirthdayCount + aAnniversaryCount + aContactCount;
        String contentText = String.format(getResources().getString(R.string.Com_notify_total_count_format), String.valueOf(notifyCount));
        String TitleText = getResources().getString(R.string.Com_AppName_WorldCardMobile) + " - " + getResources().getString(R.string.Com_notify_title);
        builder.setWhen(System.currentTimeMillis()).setContentTitle(TitleText).setContentText(contentText);
        // Lollipop and later use one small icon resource, and older versions use the white
        // variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_wcm_notification);
        } else {
            builder.setSmallIcon(R.drawable.ic_wcm_notification_white);
        }
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(BASIC_ID, notification);
    }
}
