package com.zenvetia.bcr.worldcard.interfaces.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.defs.AppDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.service.SyncServices;

/**
 * Sync sign-in: lists the device's Google accounts; the picked one is authorised through
 * OAuthTask. On success the account is stored (setting 100, sync times cleared) and the handler
 * gets a copy of the OAuthTask answer (what 9102, arg1 0, "account_key" in the data). A Google+
 * failure is sent as what -2; other failures as what 9102 with the failing arg1 and no account.
 * When Google asks for consent, OAuthTask opens it for request 9101, which MainActivity hands to
 * the left drawer.
 */
public class AccountFragment extends DialogFragment {
	private Handler mHandler = null;

	public void setHandler(Handler aHandler) {
		mHandler = aHandler;
	}

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState) {
		final Account[] accounts = AccountManager.get(getActivity()).getAccountsByType(AppDefs.GMAIL_TYPE);
		if (accounts == null || accounts.length == 0) {
			return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.Sync_GoogleContactsSync)
					.setMessage(R.string.Sync_sentence_LoginFailed)
					.setPositiveButton(R.string.Com_Button_OK, null)
					.create();
		}
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Sync_GoogleContactsSync)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						doAuth(getActivity(), accounts[aWhich].name);
						aDialog.dismiss();
					}
				})
				.setNegativeButton(R.string.Com_Button_Cancel, null)
				.create();
	}

	private void doAuth(final Activity aActivity, final String aAccount) {
		final Handler replyHandler = mHandler;
		final ProgressDialog waitDialog = new ProgressDialog(aActivity);
		waitDialog.setMessage(aActivity.getString(R.string.Sync_auth_wait));
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(false);
		waitDialog.show();

		@SuppressLint("HandlerLeak")
		Handler authHandler = new Handler() {
			@Override
			public void handleMessage(Message aMessage) {
				if (waitDialog.isShowing())
					waitDialog.dismiss();
				if (aMessage.what != OAuthTask.FETCH_OAUTH_FINISH)
					return;
				Message reply = Message.obtain();
				reply.what = OAuthTask.FETCH_OAUTH_FINISH;
				reply.arg1 = aMessage.arg1;
				if (aMessage.arg1 == OAuthTask.STATUS.SUCCESS) {
					MySetting.updateData(MySetting.GOOGLE_ACCOUNT, aAccount);
					MySetting.updateData(MySetting.SYNC_FINISH_TIME, "");
					MySetting.updateData(MySetting.SYNC_START_TIME, "");
					AppPreferenceManager.setLoginSyncValue(aActivity, true);
					MainActivity.reloadCategoriesAdapter(aActivity);
					Bundle data = new Bundle();
					data.putString(OAuthTask.ACCOUNT_NAME, aAccount);
					reply.setData(data);
				} else if (aMessage.arg1 == OAuthTask.STATUS.NOT_PLUS) {
					reply.what = -2;
				} else if (aMessage.arg1 == OAuthTask.STATUS.NO_PERMISSION) {
					// The consent screen is open; its answer (9101) finishes the sign-in.
					return;
				}
				if (replyHandler != null)
					replyHandler.sendMessage(reply);
			}
		};

		String oldAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
		SyncServices syncServices = (MainActivity.mSyncService != null) ? MainActivity.mSyncService.mSyncServices : new SyncServices();
		new OAuthTask(aActivity, syncServices, authHandler, oldAccount, aAccount, OAuthTask.OAUTH_REQUEST_CODE).execute();
	}
}
