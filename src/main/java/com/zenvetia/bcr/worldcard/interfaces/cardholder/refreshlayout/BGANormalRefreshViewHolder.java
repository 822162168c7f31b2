/*
 * Drives the pull-to-refresh header that sits on top of a Google-account sync. Each state callback
 * from the refresh layout first checks the stored Google account. With an account it shows the
 * pull, release or syncing text, the arrow rotation, a spinner and the last sync time; without one
 * it shows a login prompt and a button instead. changeToRefreshing starts a sync through the
 * service held by MainActivity and passes it mHandler, which then receives progress, completion
 * and error codes and rewrites the header. getRefreshHeaderView must run before the state
 * callbacks, because it inflates the layout and binds every view they touch, and the context must
 * be a MainActivity for the casts to hold.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.picasa.OAuthTask;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.setting.AccountFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.services.SyncService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;

/**
 * The fields used here but not declared in this class (mContext, mRefreshLayout, mHandler,
 * mRefreshHeaderView and the background resource ids) come from the base class.
 */
public class BGANormalRefreshViewHolder extends BGARefreshViewHolder {
    private RotateAnimation mUpAnim;
    private RotateAnimation mDownAnim;
    /**
     * All four texts are replaced in the constructor; mLastSyncTimeText is a format pattern that
     * receives the converted sync time.
     */
    private String mPullDownRefreshText = "";
    private String mReleaseRefreshText = "";
    private String mRefreshingText = "";
    private String mLastSyncTimeText = "";
    /**
     * Is 0 when no error is pending; the handler sets the failing message code (-1 to -7), or 3
     * after a successful OAuth fetch. The button's click handler reads it back.
     */
    private int mSyncErrorType = 0;

    private ImageView mHeaderArrowIv;
    private ImageView mHeaderChrysanthemumIv;
    private AnimationDrawable mHeaderChrysanthemumAd;
    private TextView mHeaderStatusTv;
    private TextView mSyncTimeTv;

    private FrameLayout mSyncStatusLayout;
    private FrameLayout mSyncButtonLayout;
    private Button mSyncStatusButton;

    /**
     * Loads the header texts from resources and builds the arrow animations once, so the state
     * callbacks only reuse them.
     */
    public BGANormalRefreshViewHolder(Context aContext) {
        super(aContext);
        mRefreshingText = aContext.getResources().getString(R.string.Sync_refresh_message_syncing);
        mPullDownRefreshText = aContext.getResources().getString(R.string.Sync_refresh_message_pulling);
        mReleaseRefreshText = aContext.getResources().getString(R.string.Sync_refresh_message_release);
        mLastSyncTimeText = aContext.getResources().getString(R.string.Sync_refresh_message_last_sync_time);
        initAnimation();
    }

    private void initAnimation() {
        // Rotates the arrow half a turn around its own centre; with fillAfter set, it stays
        // flipped after the 150 ms run.
        mUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mUpAnim.setDuration(150);
        mUpAnim.setFillAfter(true);

        // No duration is set here because the two callers set their own: 150 ms when pulling down,
        // and 0 in onEndRefreshing to snap the arrow back at once.
        mDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mDownAnim.setFillAfter(true);
    }

    /**
     * Header scaling is ignored, so the header does not change while the user drags.
     */
    @Override
    public void handleScale(float aScale, int aMoveYDistance) {
    }

    /**
     * Idle leaves the header as the last state left it.
     */
    @Override
    public void changeToIdle() {
    }

    @Override
    public void changeToPullDown() {
        // A new pull clears any error code from the previous sync.
        mSyncErrorType = 0;
        // A null or empty account counts as logged out; every state method and the click handler
        // repeat this same test.
        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        if (account!=null && account.length() > 0){
            mHeaderStatusTv.setText(mPullDownRefreshText);
            mHeaderArrowIv.setVisibility(View.VISIBLE);
            // The duration has to be restored here because onEndRefreshing sets it to 0 on the
            // same shared animation object.
            mDownAnim.setDuration(150);
            mHeaderArrowIv.startAnimation(mDownAnim);
            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.GONE);
            String lastSyncTime = MySetting.queryData(MySetting.SYNC_FINISH_TIME);
            if (lastSyncTime!=null && lastSyncTime.length() > 0){
                // The stored finish time goes through DateTimeUtil and is then placed into the
                // last-sync pattern; when no time is stored, the line is hidden instead of showing
                // an empty value.
                String s = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(lastSyncTime));
                mSyncTimeTv.setText(s);
                mSyncTimeTv.setVisibility(View.VISIBLE);
            }
            else{
                mSyncTimeTv.setVisibility(View.GONE);
            }
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.VISIBLE);
        }
        else{
            // Logged out: the arrow is cleared and hidden, the button becomes a login button, and
            // the status area is hidden so only the prompt and the button remain.
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.GONE);
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.GONE);
        }
        // The spinner stays off in every pull-down case; it runs only while refreshing.
        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
        mHeaderChrysanthemumAd.stop();
    }

    @Override
    public void changeToReleaseRefresh() {
        // Both branches set the visibility of the status layout; in the logged-in branch, the
        // button's visibility is left as changeToPullDown set it.
        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        if (account!=null && account.length() > 0) {
            mHeaderStatusTv.setText(mReleaseRefreshText);
            mHeaderArrowIv.setVisibility(View.VISIBLE);
            mHeaderArrowIv.startAnimation(mUpAnim);
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.VISIBLE);
        } else{
            // Besides the login prompt, the sync time is hidden here, because it has no meaning
            // without an account.
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.INVISIBLE);
            mSyncTimeTv.setVisibility(View.GONE);
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.GONE);
        }
        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
        mHeaderChrysanthemumAd.stop();
    }

    @Override
    public void changeToRefreshing() {
        Log.i("ZenveTia", "changeToRefreshing");
        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        // Logged in: the spinner replaces the arrow, and the last sync time is refreshed just as
        // it is on pull-down.
        if (account!=null && account.length() > 0){
            mHeaderStatusTv.setText(mRefreshingText);
            mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
            mHeaderChrysanthemumAd.start();
            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.GONE);

            String lastSyncTime = MySetting.queryData(MySetting.SYNC_FINISH_TIME);
            if (lastSyncTime!=null && lastSyncTime.length() > 0){
                String s = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(lastSyncTime));
                mSyncTimeTv.setText(s);
                mSyncTimeTv.setVisibility(View.VISIBLE);
            }
            else{
                mSyncTimeTv.setVisibility(View.GONE);
            }
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.VISIBLE);
            // When the service is not bound yet, a bind is requested. The next check reads the
            // field again, so a sync starts in this call only if the field is non-null by then.
            if (((MainActivity)mContext).mSyncService!=null){
                Log.i("ZenveTia", "changeToRefreshing isSyncing=" + ((MainActivity)mContext).mSyncService.isSyncing());
            }
            else{
                Log.i("ZenveTia", "changeToRefreshing mSyncService=" + ((MainActivity)mContext).mSyncService);
                ((MainActivity)mContext).doBindService();
            }
            // A sync starts only when none is running, so a repeated refresh does not launch a
            // second one. The activity's handler and this holder's mHandler are attached first, so
            // that progress and results reach the header.
            if (((MainActivity)mContext).mSyncService!=null && !((MainActivity)mContext).mSyncService.isSyncing()){
                if (mSyncStatusButton != null)
                    mSyncStatusButton.setVisibility(View.GONE);
                ((MainActivity) mContext).mSyncService.setHandler(((MainActivity) mContext).mSyncHandler);
                ((MainActivity) mContext).mSyncService.setRefreshHandler(mHandler);
                ((MainActivity) mContext).mSyncService.setSkipDelete(false);
                ((MainActivity) mContext).mSyncService.doSync(true);
            }
        }
        else{
            // Logged out: nothing is synced, the spinner is stopped and the login button is
            // offered instead.
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
            mHeaderChrysanthemumAd.stop();
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.VISIBLE);
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.GONE);
        }
        // The arrow is cleared in both branches, since it is never shown while refreshing.
        mHeaderArrowIv.clearAnimation();
        mHeaderArrowIv.setVisibility(View.GONE);
    }

    @Override
    public void onEndRefreshing() {
        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
        if (account!=null && account.length() > 0){
            // A zero-length run of mDownAnim resets the arrow's filled rotation at once before the
            // arrow is hidden, so the next pull starts from the downward pose.
            mDownAnim.setDuration(0);
            mHeaderArrowIv.startAnimation(mDownAnim);
            mHeaderArrowIv.setVisibility(View.GONE);
            mSyncStatusButton.setVisibility(View.GONE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.GONE);
        }
        else{
            // Logged out: the login prompt and button stay visible after the header collapses.
            mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
            mHeaderArrowIv.setVisibility(View.GONE);
            mSyncStatusButton.setText(R.string.Sync_Login);
            mSyncStatusButton.setVisibility(View.VISIBLE);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.VISIBLE);
        }
        mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
        mHeaderChrysanthemumAd.stop();
        if (mSyncStatusLayout != null)
            mSyncStatusLayout.setVisibility(View.GONE);
        // The handler saves a copy of each message here; clearing it marks that no sync result is
        // still pending for display.
        MainActivity.mLastSyncMessage = null;
    }

    @Override
    public View getRefreshHeaderView() {
        // The view is inflated only once; later calls return the cached view with its bound
        // children and the click listener.
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.view_refresh_header_normal, null);
            // The background starts transparent. A colour resource replaces it, and a drawable
            // resource set after that replaces the colour, so the drawable wins when both are
            // given.
            mRefreshHeaderView.setBackgroundColor(Color.TRANSPARENT);

            if (mRefreshViewBackgroundColorRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundColorRes);
            }

            if (mRefreshViewBackgroundDrawableRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundDrawableRes);
            }


            mHeaderArrowIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);
            mHeaderChrysanthemumIv = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
            // The chrysanthemum image has to hold an AnimationDrawable, or this cast fails.
            mHeaderChrysanthemumAd = (AnimationDrawable) mHeaderChrysanthemumIv.getDrawable();
            String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
            mHeaderStatusTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_refresh_status);
            if (account!=null && account.length() > 0){
                mHeaderStatusTv.setText(mPullDownRefreshText);
            }
            else {
                mHeaderStatusTv.setText(mContext.getResources().getString(R.string.Tip_title_leftdrawer_gmail_login));
                mHeaderArrowIv.setVisibility(View.GONE);
            }
            // The initial visibilities match what changeToPullDown would show, so the first pull
            // shows a consistent header.
            mSyncStatusLayout = (FrameLayout) mRefreshHeaderView.findViewById(R.id.header_status_layout);
            if (mSyncStatusLayout != null)
                mSyncStatusLayout.setVisibility(View.VISIBLE);
            mSyncButtonLayout = (FrameLayout) mRefreshHeaderView.findViewById(R.id.header_button_layout);
            if (mSyncButtonLayout != null)
                mSyncButtonLayout.setVisibility(View.GONE);
            // The button is looked up inside the button layout, not inside the whole header.
            mSyncStatusButton = (Button) mSyncButtonLayout.findViewById(R.id.btn_sync_status);
            if (mSyncStatusButton != null) {
                if (account == null || account.length() == 0){
                    mSyncStatusButton.setText(R.string.Sync_Login);
                    mSyncStatusButton.setVisibility(View.VISIBLE);
                    if (mSyncButtonLayout != null)
                        mSyncButtonLayout.setVisibility(View.VISIBLE);
                    if (mSyncStatusLayout != null)
                        mSyncStatusLayout.setVisibility(View.GONE);
                }
                else{
                    mSyncStatusButton.setVisibility(View.GONE);
                    if (mSyncButtonLayout != null)
                        mSyncButtonLayout.setVisibility(View.GONE);
                    if (mSyncStatusLayout != null)
                        mSyncStatusLayout.setVisibility(View.VISIBLE);
                }
                // The same button serves as Login when logged out and as Close after a failed
                // sync; which one applies is decided at click time.
                mSyncStatusButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The account is read again on each click, so a login made since the
                        // header was built is taken into account.
                        String account = MySetting.queryData(MySetting.GOOGLE_ACCOUNT);
                        if (account==null || account.length() == 0){
                            // mHandler is given to the dialog so that its OAuth result arrives as
                            // FETCH_OAUTH_FINISH and can start a sync.
                            AccountFragment accountDialog = new AccountFragment();
                            accountDialog.setHandler(mHandler);
                            accountDialog.show(((Activity)mContext).getFragmentManager(), "account_fragment");
                        }
                        else{
                            // Close: the service's running flag is cleared, and when the stored
                            // sync method is non-zero an automatic sync is requested.
                            if (((MainActivity) mContext).mSyncService != null)
                                ((MainActivity) mContext).mSyncService.setRunning(false);
                            int getMethod = AppPreferenceManager.getInstance().getSyncMethod(mContext);
                            LogUtil.writeToLogFile(mContext,"autoSync getMethod=" + getMethod + "\n");
                            if (getMethod != 0) {
                                if (((MainActivity) mContext).mSyncService != null) {
                                    LogUtil.writeToLogFile(mContext,"autoSync isSyncingxx=" + ((MainActivity) mContext).mSyncService.isSyncing() + "\n");
                                    ((MainActivity) mContext).mSyncService.setSkipDelete(false);
                                    ((MainActivity) mContext).mSyncService.autoSync();
                                }
                            }

                            // Error codes -1 to -6 are reset to 0 here; other values, such as -7
                            // or 3, are left as they are.
                            if (mSyncErrorType == -3) {
                                mSyncErrorType = 0;
                            } else if (mSyncErrorType == -2 || mSyncErrorType == -1 || mSyncErrorType == -4 || mSyncErrorType == -5 || mSyncErrorType == -6) {

                                mSyncErrorType = 0;
                            }
                            // Ends the refresh and puts the status area back in place of the
                            // button, ready for the next pull.
                            mRefreshLayout.endRefreshing();
                            mSyncStatusButton.setVisibility(View.GONE);
                            if (mSyncButtonLayout != null)
                                mSyncButtonLayout.setVisibility(View.GONE);
                            if (mSyncStatusLayout != null)
                                mSyncStatusLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // The sync time is shown only when there is an account and a stored finish time.
            mSyncTimeTv = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_sync_time);
            String lastSyncTime = MySetting.queryData(MySetting.SYNC_FINISH_TIME);
            if (account!=null && account.length() > 0 && lastSyncTime!=null && lastSyncTime.length() > 0){
                String s = String.format(mLastSyncTimeText, DateTimeUtil.convertSSSDateToString(lastSyncTime));
                mSyncTimeTv.setText(s);
                mSyncTimeTv.setVisibility(View.VISIBLE);
            }
            else{
                mSyncTimeTv.setVisibility(View.GONE);
            }
        }
        return mRefreshHeaderView;
    }

    // Receives sync progress and result messages and updates the header accordingly.
    {
    // Set in an instance initializer, so the handler exists as soon as the holder is constructed,
    // before any sync or dialog can be given it.
    mHandler = new Handler() {
        @Override
        public void handleMessage(Message aMessage) {
            Log.d("ZenveTia", String.format("BGANormalRefreshViewHolder mHandler: [%s] [%d] [%d] [%s]", aMessage.what, aMessage.arg1, aMessage.arg2, aMessage.obj));
            // A copy is stored because the Looper recycles the original message after dispatch;
            // MainActivity keeps this copy as the last sync message until onEndRefreshing clears
            // it.
            Message msg = new Message();
            msg.what = aMessage.what;
            msg.obj = aMessage.obj;
            msg.arg1 = aMessage.arg1;
            msg.arg2 = aMessage.arg2;
            MainActivity.mLastSyncMessage = msg;
            // Code 100 only collapses the header state; the refresh status is left unchanged.
            if (aMessage.what == 100){
                onEndRefreshing();
            }
            else if (aMessage.what == OAuthTask.FETCH_OAUTH_FINISH) {
                // OAuth fetch finished; arg1 == 0 means success
                Log.i("ZenveTia", "FETCH_OAUTH_FINISH");
                // On success (arg1 0) a sync starts right away. The layout is forced into
                // REFRESHING and the header is redrawn as in changeToRefreshing, since no pull
                // gesture led here.
                if (aMessage.arg1 == 0) {
                    ((MainActivity) mContext).mSyncService.setHandler(((MainActivity) mContext).mSyncHandler);
                    ((MainActivity) mContext).mSyncService.setRefreshHandler(mHandler);
                    ((MainActivity) mContext).mSyncService.setSkipDelete(false);
                    ((MainActivity) mContext).mSyncService.doSync(true);
                    mSyncErrorType = 3;
                    mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.REFRESHING);
                    mHeaderArrowIv.clearAnimation();
                    mHeaderArrowIv.setVisibility(View.GONE);
                    mSyncStatusButton.setVisibility(View.GONE);
                    if (mSyncButtonLayout != null)
                        mSyncButtonLayout.setVisibility(View.GONE);
                    mHeaderStatusTv.setText(mRefreshingText);
                    mHeaderChrysanthemumIv.setVisibility(View.VISIBLE);
                    mHeaderChrysanthemumAd.start();
                    if (mSyncStatusLayout != null)
                        mSyncStatusLayout.setVisibility(View.VISIBLE);
                }
                else{
                    // On OAuth failure the Close button is shown. The error status and code -1 are
                    // set only when the service is bound.
                    mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed);
                    mSyncStatusButton.setText(R.string.Sync_Close);
                    mSyncStatusButton.setVisibility(View.VISIBLE);
                    if (mSyncButtonLayout != null)
                        mSyncButtonLayout.setVisibility(View.VISIBLE);
                    if (((MainActivity) mContext).mSyncService != null) {
                        ((MainActivity) mContext).mSyncService.setRunning(false);
                        mSyncErrorType = -1;
                        mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);
                    }
                    mHeaderArrowIv.clearAnimation();
                    mHeaderArrowIv.setVisibility(View.GONE);
                    mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                    mHeaderChrysanthemumAd.stop();
                }
            }
            else if (aMessage.what == 1) {
                // Progress only updates the text while the button is hidden, so a login or error
                // message is not overwritten. For example, an obj of "42" goes into the progress
                // pattern and " %" is appended.
                if (mSyncStatusButton.getVisibility() == View.GONE) {
                    String s = (String) aMessage.obj;
                    s = String.format(mContext.getResources().getString(R.string.Sync_refresh_message_sync_progress), s) + " %";
                    mHeaderStatusTv.setText(s);
                }
            }
            else if (aMessage.what == 2) {
                // Code 2 marks a finished sync: the error code is cleared and the layout collapses
                // the header.
                mSyncErrorType = 0;
                mRefreshLayout.endRefreshing();
            }
            else if (aMessage.what == -3){
                // no network
                mSyncErrorType = -3;
                // No network gets its own text. The status area is hidden so only the message and
                // the Close button remain.
                mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed_no_network);
                mSyncStatusButton.setText(R.string.Sync_Close);
                mSyncStatusButton.setVisibility(View.VISIBLE);
                if (mSyncButtonLayout != null)
                    mSyncButtonLayout.setVisibility(View.VISIBLE);
                if (((MainActivity) mContext).mSyncService != null) {
                    ((MainActivity) mContext).mSyncService.setRunning(false);
                    mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);
                }
                mHeaderArrowIv.clearAnimation();
                mHeaderArrowIv.setVisibility(View.GONE);
                mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                mHeaderChrysanthemumAd.stop();
                if (mSyncStatusLayout != null)
                    mSyncStatusLayout.setVisibility(View.GONE);
            }
            else if (aMessage.what == -2 || aMessage.what == -1
                    || aMessage.what == -4 || aMessage.what == -5 || aMessage.what == -6){
                // These codes share one generic failure text; the code is kept so the Close click
                // can reset it.
                mSyncErrorType = aMessage.what;
                mHeaderStatusTv.setText(R.string.Sync_refresh_message_sync_failed);
                mSyncStatusButton.setText(R.string.Sync_Close);
                mSyncStatusButton.setVisibility(View.VISIBLE);
                if (mSyncButtonLayout != null)
                    mSyncButtonLayout.setVisibility(View.VISIBLE);
                if (((MainActivity) mContext).mSyncService != null) {
                    ((MainActivity) mContext).mSyncService.setRunning(false);
                    mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);
                }
                mHeaderArrowIv.clearAnimation();
                mHeaderArrowIv.setVisibility(View.GONE);
                mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                mHeaderChrysanthemumAd.stop();
                if (mSyncStatusLayout != null)
                    mSyncStatusLayout.setVisibility(View.GONE);
            }
            else if (aMessage.what == -7){
                // not enough storage
                mSyncErrorType = aMessage.what;
                // Low storage has its own text, but it is shown the same way as the other
                // failures.
                mHeaderStatusTv.setText(R.string.Sync_not_enough_storage_message_sync_failed);
                mSyncStatusButton.setText(R.string.Sync_Close);
                mSyncStatusButton.setVisibility(View.VISIBLE);
                if (mSyncButtonLayout != null)
                    mSyncButtonLayout.setVisibility(View.VISIBLE);
                if (((MainActivity) mContext).mSyncService != null) {
                    mRefreshLayout.setRefreshStatus(BGARefreshLayout.RefreshStatus.ERROR);
                    ((MainActivity) mContext).mSyncService.setRunning(false);
                }
                mHeaderArrowIv.clearAnimation();
                mHeaderArrowIv.setVisibility(View.GONE);
                mHeaderChrysanthemumIv.setVisibility(View.INVISIBLE);
                mHeaderChrysanthemumAd.stop();
                if (mSyncStatusLayout != null)
                    mSyncStatusLayout.setVisibility(View.GONE);
            }
        }
    };
    }
}
