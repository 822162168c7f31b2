/*
 * Starts NotifyService after the device finishes booting, but only when the notify-service
 * preference is on.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.services.NotifyService;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		// Only ACTION_BOOT_COMPLETED is handled; any other action does nothing.
		if (aIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.i("ZenveTia", "ACTION_BOOT_COMPLETED=" + AppPreferenceManager.getInstance().isNotifyService(aContext));
			if (AppPreferenceManager.getInstance().isNotifyService(aContext)) {
				Intent notifyIntent = new Intent(aContext, NotifyService.class);
				aContext.startService(notifyIntent);
			}
		}
	}
}
