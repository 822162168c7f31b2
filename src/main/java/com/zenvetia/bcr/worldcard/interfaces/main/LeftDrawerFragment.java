/*
 * Builds the navigation drawer's sync and category sections. These are a sync header with a manual
 * sync button, a login/logout entry, an auto-sync method spinner, a category header whose button
 * opens the group editor, and a list whose adapter comes from MainActivity. Whether an account is
 * signed in is decided by whether MySetting's stored account is non-empty; that choice shows or
 * hides the sync views and switches the entry between login and logout. Login results arrive
 * either through AccountFragment or through onActivityResult, doAuthTask and OAuthTask, which
 * report to mHandler; mHandler saves the account and forwards it to mAuthHandler, which updates
 * the views. The views sit in static fields so refreshUI and the nested dialogs can reach them,
 * which means they hold nothing until onCreateView has run.
 */
package com.zenvetia.bcr.worldcard.interfaces.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.GroupEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.setting.AccountFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

/**
 * The host activity must be a MainActivity, because every listener casts mActivity to it to reach
 * the sync service, drawer and pager adapter.
 */
public class LeftDrawerFragment extends Fragment {
	/**
	 * Passed to startActivityForResult on the activity itself, so the group editor's result is
	 * delivered to the activity rather than to this fragment.
	 */
	public static final int REQUEST_CODE_GROUP_EDITOR = 9004;
	/**
	 * Shared by doAuthTask, which shows it, and mHandler, which dismisses it on any message it
	 * receives.
	 */
	private static ProgressDialog mAuthenticateDialog = null;
	public static TextView mTextLoginLogoutLeft;
	private static TextView mTextLoginLogoutRight;
	private static LinearLayout mLoginSummary;
	private static TextView mTextLoginSummary;
	/**
	 * The latest OAuth task; doAuthTask cancels it first if it is still running, so only one
	 * authentication is active at a time.
	 */
	private static OAuthTask mAuthTask = null;
	private static FrameLayout mSyncFrameLayout;
	public static ImageView mSyncImageView;
	public static FrameLayout mButtonGroupSectionSettings;
	/**
	 * Set in onAttach and used by every listener and handler below.
	 */
	private Activity mActivity;
	private static FrameLayout mEntryLoginLogout, mEntryAutoSyncSetting;
	private ArrayAdapter<String> mListAdapter = null;
	private Spinner mSpinnerAutoSyncSettingRight;
	/**
	 * Lets the spinner listener skip its first callback, the one produced by the initial
	 * setSelection in onCreateView, so building the view neither rewrites the preference nor
	 * starts a sync.
	 */
	private boolean mIsFirst = true;
	private RecyclerView mRecyclerViewItemList = null;

	public LeftDrawerFragment() {
	}

	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);
		mActivity = aActivity;
	}

	/**
	 * The selected position is stored as the sync method index, so the spinner order must match
	 * the values the preference expects. Any position other than 0 starts an auto sync, but only
	 * when the service exists and is idle.
	 */
	private AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView aAdapterView, View aView,
								   int aPosition, long aID) {
			if (!mIsFirst) {
				// Do the update data on here.
				AppPreferenceManager.getInstance().setSyncMethod(mActivity, aPosition);
				// Reads the stored value back so the spinner shows whatever the preference
				// actually kept; selecting the current position again does not fire another
				// callback.
				mSpinnerAutoSyncSettingRight.setSelection(AppPreferenceManager.getInstance().getSyncMethod(mActivity));
				if (aPosition != 0) {
					if (((MainActivity) mActivity).mSyncService != null && !((MainActivity) mActivity).mSyncService.isSyncing()) {
						((MainActivity) mActivity).mSyncService.setSkipDelete(false);
						((MainActivity) mActivity).mSyncService.doAutoSync(false);
					}
				}
			} else {
				mIsFirst = false;
			}
		}

		public void onNothingSelected(AdapterView aAdapterView) {
		}
	};

	/**
	 * Runs only while the first-login flag is set. The flag is cleared only when the tips manager
	 * reports a click_tips message, so a tip closed any other way shows again after the next
	 * login.
	 */
	private void  showLeftDrawerSyncTips(){
		if(AppPreferenceManager.getInstance().getIsFirstLoginGmail(mActivity)) {
			Handler mHandler = new Handler();
			// A zero delay still defers the tips until the current message finishes, so the sync
			// views made visible by mAuthHandler are laid out before the tip looks up its target.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Init the Tips Manager
					TipsManager mTipsManager = new TipsManager(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == R.id.click_tips) {
								AppPreferenceManager.getInstance().setIsFirstLoginGmail(mActivity, false);
							}
							super.handleMessage(msg);
						}
					});
					// The title, description and target arrays are parallel: index i of each forms
					// one tip. There is one tip now, using the same string for title and
					// description.
					String[] mTitle = {
							getString(R.string.Sync_click_sync),
					};
					String[] mValue = {
							getString(R.string.Sync_click_sync),
					};
					int[] mTargetId = {
							mSyncImageView.getId()
					};

					for (int i = 0; i < mTitle.length; i++) {
						TipsWindow mTipsWindow = new TipsWindow(mActivity);
						mTipsWindow.setTitle(mTitle[i]);
						mTipsWindow.setDescription(mValue[i]);
						mTipsWindow.setMainTarget(new ViewTarget(mTargetId[i],
								mActivity));
						mTipsWindow.setMainTargetVisible(true);
						mTipsWindow.setButtonDismiss(true);
						mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
						mTipsManager.add(mTipsWindow);
					}
					mTipsManager.play();
				}
			}, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cardholder_leftdrawer, container, false);

		LinearLayout layoutSyncSection = (LinearLayout) rootView.findViewById(R.id.linearLayout_SyncSection);

		// Inflating against a throwaway FrameLayout resolves the root's layout params without
		// attaching it; the section is added to layoutSyncSection explicitly below.
		FrameLayout sectionSync = (FrameLayout) inflater.inflate(R.layout.item_cardholder_drawer_section_start, new FrameLayout(mActivity), false);
		TextView textGoogleContactsSync = (TextView) sectionSync.findViewById(R.id.textView_Text);
		textGoogleContactsSync.setText(R.string.Sync_GoogleContactsSync);

		layoutSyncSection.addView(sectionSync);

		// Setting 100 holds the signed-in sync account
		String getSyncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);

		mEntryLoginLogout = (FrameLayout) inflater.inflate(R.layout.sync_cardholder_drawer_entry, new FrameLayout(mActivity), false);

		mTextLoginLogoutLeft = (TextView) mEntryLoginLogout.findViewById(R.id.textView_LeftText);
		// The new id lets tips target this view by R.id.tips_leftdrawer_login; afterwards it can
		// no longer be found by its layout id.
		mTextLoginLogoutLeft.setId(R.id.tips_leftdrawer_login);
		mTextLoginLogoutRight = (TextView) mEntryLoginLogout.findViewById(R.id.textView_RightText);
		mLoginSummary = (LinearLayout) mEntryLoginLogout.findViewById(R.id.frameLayout_summary);
		mTextLoginSummary = (TextView) mEntryLoginLogout.findViewById(R.id.textView_summary);
		// Null and empty both count as logged out; every account check in the class uses this same
		// test.
		if (getSyncAccount != null && getSyncAccount.length() > 0) {
			mTextLoginLogoutLeft.setText(R.string.Sync_Logout);
			mTextLoginLogoutRight.setVisibility(View.GONE);
			mLoginSummary.setVisibility(View.VISIBLE);
			mTextLoginSummary.setVisibility(View.VISIBLE);
			mTextLoginSummary.setText(getSyncAccount);
		} else {
			MySetting.init();
			mTextLoginLogoutLeft.setText(R.string.Sync_Login);
			mTextLoginLogoutRight.setVisibility(View.GONE);
			mTextLoginLogoutRight.setText("");
			mLoginSummary.setVisibility(View.GONE);
			mTextLoginSummary.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the button's space, so the header layout stays the same
		// whether or not an account is signed in.
		mSyncFrameLayout = (FrameLayout) sectionSync.findViewById(R.id.frameLayout_SettingsButton);
		if (mSyncFrameLayout != null) {
			if (getSyncAccount != null && getSyncAccount.length() > 0) {
				mSyncFrameLayout.setVisibility(View.VISIBLE);
			} else {
				mSyncFrameLayout.setVisibility(View.INVISIBLE);
			}
		}

		mSyncImageView = (ImageView) sectionSync.findViewById(R.id.imageView_SettingsButton);
		if (mSyncImageView != null) {
			mSyncImageView.setBackgroundResource(R.drawable.selector_toolbar_button_sync);
			((TextView) sectionSync.findViewById(R.id.textView_SettingsButton)).setText(R.string.Sync_click_sync);
			if (getSyncAccount != null && getSyncAccount.length() > 0) {
				mSyncImageView.setVisibility(View.VISIBLE);
			} else {
				mSyncImageView.setVisibility(View.INVISIBLE);
			}
			// Starts a manual sync only when the service exists and is idle, and first asks the
			// card holder page to refresh when it finishes. The drawer closes whether or not a
			// sync was started.
			mSyncImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View aView) {
					if (((MainActivity) mActivity).mSyncService != null && !((MainActivity) mActivity).mSyncService.isSyncing()) {
						if (((MainActivity) mActivity).mMainFragmentPagerAdapter != null && ((MainActivity) mActivity).mMainFragmentPagerAdapter.mCardHolderFragment != null) {
							((MainActivity) mActivity).mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(true);
						}
						((MainActivity) mActivity).mSyncService.setSkipDelete(false);
						((MainActivity) mActivity).mSyncService.doSync(true);
					}
					((MainActivity) mActivity).mDrawer.closeDrawer(((MainActivity) mActivity).mLeftFrame);
				}
			});
		}

		mEntryLoginLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View aView) {
				// Re-read at click time, because login or logout may have changed the account
				// since the view was built.
				String getSyncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
				if (getSyncAccount != null && getSyncAccount.length() > 0) {
					// A missing or busy sync service blocks the logout. A non-cancelable spinner
					// is shown while a worker thread stops the sync, so the logout dialog is
					// offered only after the sync has ended.
					if (((MainActivity) mActivity).mSyncService == null || ((MainActivity) mActivity).mSyncService.isSyncing()) {
						final ProgressDialog progressDialog = new ProgressDialog(mActivity);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage(getResources().getString(R.string.Tips_sync_can_not_operation));
						progressDialog.setCancelable(false);
						progressDialog.show();
						// Stop the running sync, wait for it to end, then offer the logout
						new Thread(new Runnable() {

							@Override
							public void run() {
								// If the service has become idle or null by the time the thread
								// runs, the else branch only dismisses the spinner and no logout
								// dialog appears.
								if (((MainActivity) mActivity).mSyncService != null && ((MainActivity) mActivity).mSyncService.isSyncing()) {
									((MainActivity) mActivity).mSyncService.setDestroy(true);
									// isSyncing is checked again inside the lock so the thread
									// does not wait if the sync ended between the two checks. wait
									// returns only when another thread notifies mSignal or this
									// thread is interrupted.
									synchronized (MainActivity.mSignal) {
										try {
											if (((MainActivity) mActivity).mSyncService.isSyncing()) {
												MainActivity.mSignal.wait();
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									((MainActivity) mActivity).mSyncService.setDestroy(false);
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									if (((MainActivity) mActivity).mSyncHandler != null) {
										((MainActivity) mActivity).mSyncHandler.obtainMessage(5).sendToTarget();
									}
									LogoutFragment logoutDialog = new LogoutFragment();
									// commitAllowingStateLoss does not throw if the activity saved
									// its state during the wait, where commit would.
									mActivity.getFragmentManager().beginTransaction().add(logoutDialog, "logout_fragment").commitAllowingStateLoss();
								} else {
									progressDialog.dismiss();
								}
							}
						}).start();
					} else {
						// An idle service allows logout to be offered at once.
						LogoutFragment logoutDialog = new LogoutFragment();
						logoutDialog.show(mActivity.getFragmentManager(), "logout_fragment");
					}
				} else {
					// With no account stored, the entry starts a login; AccountFragment reports to
					// mAuthHandler, the same handler that mHandler forwards successful logins to.
					AccountFragment accountDialog = new AccountFragment();
					accountDialog.setHandler(mAuthHandler);
					accountDialog.show(mActivity.getFragmentManager(), "account_fragment");
				}
			}
		});
		layoutSyncSection.addView(mEntryLoginLogout);

		mEntryAutoSyncSetting = (FrameLayout) inflater.inflate(R.layout.item_cardholder_drawer_entry_spinner, new FrameLayout(mActivity), false);
		TextView textViewAutoSyncSettingText = (TextView) mEntryAutoSyncSetting.findViewById(R.id.textView_LeftText);
		textViewAutoSyncSettingText.setText(R.string.Sync_AutoSyncSetting);

		// The spinner's position index is what the listener stores as the sync method, so this
		// array's order defines the stored values.
		String[] getSyncMethods = mActivity.getResources().getStringArray(R.array.SYNC_METHOD_ARRAY);
		mListAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_layout, getSyncMethods);
		mListAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
		mSpinnerAutoSyncSettingRight = (Spinner) mEntryAutoSyncSetting.findViewById(R.id.spinner_RightSpinner);
		mSpinnerAutoSyncSettingRight.setAdapter(mListAdapter);
		mSpinnerAutoSyncSettingRight.setOnItemSelectedListener(mSpinnerListener);
		// The listener is already set, so this selection produces the first callback, which
		// mIsFirst consumes.
		mSpinnerAutoSyncSettingRight.setSelection(AppPreferenceManager.getInstance().getSyncMethod(mActivity));
		// The auto-sync entry is removed from layout entirely (GONE) when logged out, unlike the
		// sync button, which keeps its space.
		if (getSyncAccount != null && getSyncAccount.length() > 0) {
			mEntryAutoSyncSetting.setVisibility(View.VISIBLE);
		} else {
			mEntryAutoSyncSetting.setVisibility(View.GONE);
		}
		layoutSyncSection.addView(mEntryAutoSyncSetting);


		FrameLayout sectionGroup = (FrameLayout) inflater.inflate(R.layout.item_cardholder_drawer_section_start, new FrameLayout(mActivity), false);
		TextView textViewCategoryText = (TextView) sectionGroup.findViewById(R.id.textView_Text);
		textViewCategoryText.setText(R.string.Com_Category);

		mButtonGroupSectionSettings = (FrameLayout) sectionGroup.findViewById(R.id.frameLayout_SettingsButton);
		// Renamed so the tips system can target the category editor button by this id.
		mButtonGroupSectionSettings.setId(R.id.tips_leftdrawer_categoryeditor_button);
		mButtonGroupSectionSettings.setVisibility(View.VISIBLE);
		mButtonGroupSectionSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startActivityForResult(new Intent(mActivity, GroupEditorActivity.class), REQUEST_CODE_GROUP_EDITOR);
			}
		});

		layoutSyncSection.addView(sectionGroup);



		// Only the layout manager is set here; the adapter is attached in onActivityCreated.
		mRecyclerViewItemList = (RecyclerView) rootView.findViewById(R.id.recyclerView_FieldList);
		mRecyclerViewItemList.setLayoutManager(new LinearLayoutManager(mActivity));



		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is shared through MainActivity's static field, and the list is scrolled back
		// to the top each time the activity is created.
		mRecyclerViewItemList.scrollToPosition(0);
		mRecyclerViewItemList.setAdapter(MainActivity.mLeftDrawerAdapter);
	}

	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		super.onActivityResult(aRequestCode, aResultCode, aIntent);
		// Only a RESULT_OK for OAUTH_REQUEST_CODE is handled. The new account is stored and the
		// login flag set before the auth task runs; mHandler then writes the account again on
		// success.
		switch (aResultCode) {
			case Activity.RESULT_OK:
				switch (aRequestCode) {
					case OAuthTask.OAUTH_REQUEST_CODE:
						String getOldAccount = aIntent.getStringExtra("old_account_key");
						String getSyncAccount = aIntent.getStringExtra("account_key");
						MySetting.updateData(MySetting.GOOGLE_ACCOUNT, getSyncAccount);
						AppPreferenceManager.getInstance().setLoginSyncValue(mActivity, true);
						Log.i("DrawerLog", "onActivityResult getSyncAccount=" + getSyncAccount);
						doAuthTask(mActivity, getOldAccount, getSyncAccount, true, aRequestCode);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Cancels any running task, optionally shows the wait dialog, then starts a new OAuthTask
	 * built from the sync service's activity and services. The task reports through mHandler,
	 * whose messages dismiss the dialog.
	 */
	private void doAuthTask(Activity aActivity, String aOldAccount, String aCurrentAccount, boolean aShowDialog, int aRequestCode) {
		if ((mAuthTask != null) && (!mAuthTask.isCancelled())) {
			mAuthTask.cancel(true);
		}
		if (aShowDialog) {
			mAuthenticateDialog = showProgressDialog(aActivity);
			if (mAuthenticateDialog != null) {
				mAuthenticateDialog.show();
			}
		}
		mAuthTask = new OAuthTask(MainActivity.mSyncService.getActivity(), MainActivity.mSyncService.mSyncServices, mHandler,
				aOldAccount, aCurrentAccount, aRequestCode);
		if (mAuthTask != null) {
			mAuthTask.execute();
		}
	}

	/**
	 * Only builds the dialog; the caller shows it. It is not cancelable, so only mHandler's
	 * dismiss removes it.
	 */
	private static ProgressDialog showProgressDialog(Activity aActivity) {
		ProgressDialog mDialog = null;
		mDialog = new ProgressDialog(aActivity);
		mDialog.setMessage(aActivity.getResources().getString(R.string.Sync_auth_wait));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		return mDialog;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			if (mAuthenticateDialog != null) {
				mAuthenticateDialog.dismiss();
			}

			// 9102: result of the authentication task
			if (aMessage.what == OAuthTask.FETCH_OAUTH_FINISH) {
				// On success the account is stored, the sync start and finish times are cleared
				// and categories are reloaded. The forwarded Message from Message.obtain has what
				// 0, so it reaches mAuthHandler's default branch.
				if (aMessage.arg1 == OAuthTask.STATUS.SUCCESS) {
					String getCurrentAccount = aMessage.getData().getString("account_key");
					AppPreferenceManager.getInstance().setLoginSyncValue(mActivity, true);
					MySetting.updateData(MySetting.GOOGLE_ACCOUNT, getCurrentAccount);
					MySetting.updateData(MySetting.SYNC_FINISH_TIME, "");
					MySetting.updateData(MySetting.SYNC_START_TIME, "");
					MainActivity.reloadCategoriesAdapter(mActivity);

					Bundle getBundle = new Bundle();
					getBundle.putString("account_key", getCurrentAccount);
					Message getMessage = Message.obtain();
					getMessage.setData(getBundle);
					mAuthHandler.sendMessage(getMessage);
				} else if (aMessage.arg1 == OAuthTask.STATUS.NOT_PLUS) {
					WarningFragment warningDialog = new WarningFragment();
					warningDialog.show(mActivity.getFragmentManager(), "google_plus");
				}
			}
		}
	};

	/**
	 * what -2 shows the warning dialog. Any other what is read as a login result carrying
	 * "account_key"; a null or empty account leaves the views unchanged.
	 */
	private Handler mAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message aMessage) {
			switch (aMessage.what) {
				case -2:
					WarningFragment warningDialog = new WarningFragment();
					warningDialog.show(mActivity.getFragmentManager(), "google_plus");
					break;
				default:
					String getCurrentAccount = aMessage.getData().getString("account_key");
					if (getCurrentAccount != null && getCurrentAccount.length() > 0) {
						if (mSyncFrameLayout != null) {
							mSyncFrameLayout.setVisibility(View.VISIBLE);
						}
						if (mSyncImageView != null) {
							mSyncImageView.setVisibility(View.VISIBLE);
						}

						// Shown before the remaining views are updated; the post in
						// showLeftDrawerSyncTips delays it until this handler returns.
						showLeftDrawerSyncTips();

						mEntryAutoSyncSetting.setVisibility(View.VISIBLE);
						mTextLoginLogoutLeft.setText(R.string.Sync_Logout);
						mTextLoginLogoutRight.setVisibility(View.GONE);
						mLoginSummary.setVisibility(View.VISIBLE);
						mTextLoginSummary.setVisibility(View.VISIBLE);
						mTextLoginSummary.setText(getCurrentAccount);
						MainActivity.reloadCategoriesAdapter(mActivity);
					}
					break;
			}
		}
	};

	/**
	 * Static, so it can be called without a fragment instance. Each view is null-checked because
	 * the static fields are unset until onCreateView has run; the logic matches onCreateView's
	 * logged-in and logged-out layouts.
	 */
	public static void refreshUI() {
		String getSyncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
		if (getSyncAccount != null && getSyncAccount.length() > 0) {
			if (mSyncFrameLayout != null) {
				mSyncFrameLayout.setVisibility(View.VISIBLE);
			}
			if (mSyncImageView != null) {
				mSyncImageView.setVisibility(View.VISIBLE);
			}
			if (mEntryAutoSyncSetting != null) {
				mEntryAutoSyncSetting.setVisibility(View.VISIBLE);
			}
			if (mTextLoginLogoutLeft != null) {
				mTextLoginLogoutLeft.setText(R.string.Sync_Logout);
			}
			if (mTextLoginLogoutRight != null) {
				mTextLoginLogoutRight.setVisibility(View.GONE);
			}
			if (mLoginSummary != null) {
				mLoginSummary.setVisibility(View.VISIBLE);
			}
			if (mTextLoginSummary != null) {
				mTextLoginSummary.setVisibility(View.VISIBLE);
				mTextLoginSummary.setText(getSyncAccount);
			}
		} else {
			if (mSyncFrameLayout != null) {
				// INVISIBLE again keeps the header's layout fixed when logged out.
				mSyncFrameLayout.setVisibility(View.INVISIBLE);
			}
			if (mSyncImageView != null) {
				mSyncImageView.setVisibility(View.INVISIBLE);
			}
			if (mEntryAutoSyncSetting != null) {
				mEntryAutoSyncSetting.setVisibility(View.GONE);
			}
			if (mTextLoginLogoutLeft != null) {
				mTextLoginLogoutLeft.setText(R.string.Sync_Login);
			}
			if (mTextLoginLogoutRight != null) {
				mTextLoginLogoutRight.setVisibility(View.GONE);
			}
			if (mLoginSummary != null) {
				mLoginSummary.setVisibility(View.GONE);
			}
			if (mTextLoginSummary != null) {
				mTextLoginSummary.setVisibility(View.GONE);
				mTextLoginSummary.setText("");
			}
		}
	}

	/**
	 * The message resource is chosen from the fragment tag, and only "google_plus" is mapped; both
	 * callers use that tag.
	 */
	public static class WarningFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			int resid = 0;
			if (getTag().equalsIgnoreCase("google_plus")) {
				resid = R.string.Sync_account_plus_error_message;
			}

			return new AlertDialog.Builder(getActivity())
					.setMessage(resid)
					.setPositiveButton(R.string.Com_Button_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog,
													int aWhich) {
									aDialog.dismiss();
								}
							})
					.setOnKeyListener(
							new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface aDialog,
													 int aKeyCode, KeyEvent aEvent) {
									boolean mIsConsumed = false;
									// Back dismisses the dialog; menu and search are consumed so
									// they don't reach the activity; any other key is left
									// unhandled.
									switch (aKeyCode) {
										case KeyEvent.KEYCODE_BACK:
											aDialog.dismiss();
											mIsConsumed = true;
											break;
										case KeyEvent.KEYCODE_MENU:
										case KeyEvent.KEYCODE_SEARCH:
											mIsConsumed = true;
											break;
										default:
											break;
									}
									return mIsConsumed;
								}
							}).create();


		}
	}

	public static class LogoutFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			// The account is read when the dialog is created, so the message names the account
			// signed in at that moment.
			String getSyncAccount = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
			String getMessage = getActivity().getResources().getString(R.string.Sync_Logout_message)
					+ "\n" + getSyncAccount;
			return new AlertDialog.Builder(getActivity())
					.setMessage(getMessage)
					.setPositiveButton(R.string.Sync_Logout,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog,
													int aWhich) {
									// Logout goes ahead only when the service exists and is idle;
									// otherwise the dialog just closes with nothing changed. The
									// card holder page is asked not to refresh.
									if (((MainActivity) getActivity()).mSyncService != null && !((MainActivity) getActivity()).mSyncService.isSyncing()) {
										if (((MainActivity) getActivity()).mMainFragmentPagerAdapter != null && ((MainActivity) getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment != null) {
											((MainActivity) getActivity()).mMainFragmentPagerAdapter.mCardHolderFragment.setRefreshUI(false);
										}
										final ProgressDialog progressDialog = new ProgressDialog(getActivity());
										progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressDialog.setMessage(getResources().getString(R.string.Tip_network_loading_data));
										progressDialog.setCancelable(false);
										progressDialog.show();
										// The provider is set before getInstance, and the cloud
										// logout result is ignored; the local reset below does not
										// wait for it.
										CloudStorageManager.setServiceProvider(CloudStorageManager.ServiceProvider.GOOGLE_DRIVE);
										CloudStorageManager.getInstance().logout(getActivity(),
												0, new CloudListener() {
													@Override
													public void onReturn(int aID, int aResultCode, String aMessage, Object aResult) {
													}

													@Override
													public void onProgress(int aID, long aNumerator, long aDenominator) {
													}
												});
										// Captured now because getActivity returns null once this
										// dialog is dismissed and detached, which happens before
										// the worker thread finishes.
										final Activity activity = getActivity();
										// Created on the main thread, so handleMessage runs there
										// and can touch views. It receives only message 0, sent
										// after the sync table rebuild, and then switches the
										// drawer to the logged-out state.
										Handler mHandler = new Handler() {
											public void handleMessage(Message aMessage) {
												if (progressDialog != null) {
													progressDialog.dismiss();
												}
												if (aMessage.what == 0) {
													if (mSyncFrameLayout != null) {
														mSyncFrameLayout.setVisibility(View.INVISIBLE);
													}
													if (mSyncImageView != null) {
														mSyncImageView.setVisibility(View.INVISIBLE);
													}
													AppPreferenceManager.getInstance().setIsGoogleDrive(activity, false);

													// Clearing the account to an empty string is what
													// every other account check reads as logged out.
													MySetting.updateData(MySetting.GOOGLE_ACCOUNT, "");
													MySetting.updateData(MySetting.SYNC_FINISH_TIME, "");
													MySetting.updateData(MySetting.SYNC_START_TIME, "");

													mEntryAutoSyncSetting.setVisibility(View.GONE);
													mTextLoginLogoutLeft.setText(R.string.Sync_Login);
													mTextLoginLogoutRight.setVisibility(View.GONE);
													mLoginSummary.setVisibility(View.GONE);
													mTextLoginSummary.setVisibility(View.GONE);
													mTextLoginSummary.setText("");
												}
											}
										};

										new Thread(new Runnable() {
											@Override
											public void run() {
												// The rebuild runs off the main thread, and the
												// progress dialog stays up until the handler runs.
												DBManager.mSync.rebuildSyncTable(activity);
												mHandler.sendEmptyMessage(0);
											}
										}).start();
									}
									// Closes the confirmation at once; the separate progress
									// dialog stays until the rebuild finishes.
									aDialog.dismiss();
								}
							})
					.setNegativeButton(R.string.Com_Button_Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface aDialog,
													int aWhich) {
									aDialog.dismiss();
								}
							})
					.setOnKeyListener(
							new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface aDialog,
													 int aKeyCode, KeyEvent aEvent) {
									boolean mIsConsumed = false;
									// Same key handling as WarningFragment: back dismisses, menu
									// and search are consumed, other keys pass through.
									switch (aKeyCode) {
										case KeyEvent.KEYCODE_BACK:
											aDialog.dismiss();
											mIsConsumed = true;
											break;
										case KeyEvent.KEYCODE_MENU:
										case KeyEvent.KEYCODE_SEARCH:
											mIsConsumed = true;
											break;
										default:
											break;
									}
									return mIsConsumed;
								}
							}).create();
		}
	}
}
