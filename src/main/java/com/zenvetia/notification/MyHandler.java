/*
 * Turns an incoming push message into either a browser launch or a status-bar notification.
 * onReceive keeps the Context and passes the bundle's "message" text to sendNotification.
 * sendNotification looks for a webUrl: value that ends at the first comma, and a title: value that
 * runs to the end of the text. If MainActivity is active and both values are found, an http or
 * https URL opens in a browser. If MainActivity is not active, it posts a notification that opens
 * MainActivity with the URL as an extra.
 */
package com.zenvetia.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;

public class MyHandler extends NotificationsHandler {
	private Context mContext;

	public static final String NOTIFICATION_URL = "NOTIFICATION_URL";
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context aContext, Bundle aBundle) {
		mContext = aContext;

		sendNotification(aBundle.getString("message"));
	}

	private void sendNotification(String aMessage) {

		String extractedName = "";
		String mMessageTemp = aMessage;

		String extractUrl = "";
		String keyWebUrl = "webUrl:";
		String keyTitle_start = "title:";

		int start = aMessage.indexOf(keyWebUrl);
		// The first comma anywhere in the text ends the URL. For example, "webUrl:U,title:Hi"
		// gives URL text "U", which isWebUrl rejects because it has no http or https scheme, and
		// display text "Hi".
		int end = aMessage.indexOf(",");
		if ((start != -1) && (end != -1)) {
			extractUrl = aMessage.substring(start + keyWebUrl.length(), end);
			if (!isWebUrl(extractUrl)) {
				extractUrl = "";
			}

			start = aMessage.indexOf(keyTitle_start);
			if (start != -1) {
				// The title replaces the displayed text only when the webUrl: key and a comma were
				// both found; otherwise the whole message is shown.
				extractedName = aMessage.substring(start + keyTitle_start.length(), aMessage.length());
				mMessageTemp = extractedName;

				if (MainActivity.isActive() && extractUrl.length() > 0) {
					Uri uri = Uri.parse(extractUrl);
					Intent webintent = new Intent(Intent.ACTION_VIEW, uri);
					webintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(webintent);
				}
			}
		}

		// A notification is posted only when MainActivity is not active. The URL extra may be an
		// empty string.
		if (!MainActivity.isActive()) {
			Intent intent = new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(NOTIFICATION_URL, extractUrl);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.mipmap.ic_notification)
					.setContentTitle(mContext.getResources().getString(R.string.Com_AppName_WorldCardMobile))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessageTemp))
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setAutoCancel(true)
					.setContentText(mMessageTemp);

			// With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that already exists
			// gets the new URL extra instead of a second one being created.
			PendingIntent pIntent = PendingIntent
					.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(pIntent);

			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			if (mNotificationManager != null) {
				// Because NOTIFICATION_ID is fixed, each new notification replaces the previous
				// one.
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			}
		}
	}

	/**
	 * Accepts only the http and https schemes, ignoring case. Text with no scheme gives a null
	 * scheme, which fails both checks.
	 */
	private static boolean isWebUrl(String aUrl) {
		String scheme = Uri.parse(aUrl).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
