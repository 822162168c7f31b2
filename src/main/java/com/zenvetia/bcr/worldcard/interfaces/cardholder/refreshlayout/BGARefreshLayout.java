/*
 * A vertical layout that shows a pull-to-refresh header above its content. The header from
 * BGARefreshViewHolder is added as child 0 and hidden by a top padding equal to minus its measured
 * height; setHeaderTop moves it by changing that padding. onInterceptTouchEvent takes over a
 * downward drag only when the status is IDLE and no content view can scroll up. onTouchEvent then
 * moves the header and moves through PULL_DOWN, RELEASE_REFRESH and REFRESHING, calling the holder
 * at each change. Refreshing calls the delegate and lasts until endRefreshing, or until
 * setRefreshStatus sets another status.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: a vertical layout whose first child is the holder's header, hidden
 * above the content until the content (its child from XML) is pulled down from its top. Pulling
 * past the header's height and releasing starts refreshing, which is reported to the delegate; the
 * header stays open until endRefreshing.
 */
public class BGARefreshLayout extends LinearLayout {

    public enum RefreshStatus {
        IDLE, PULL_DOWN, RELEASE_REFRESH, REFRESHING, ERROR
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mRefreshHeaderView;
    private int mRefreshHeaderViewHeight;
    private RefreshStatus mCurrentRefreshStatus = RefreshStatus.IDLE;
    private final int mTouchSlop;
    /**
     * The y of the last ACTION_DOWN; -1 means no gesture is being tracked.
     */
    private float mDownY = -1;
    /**
     * True from the move that intercepted the drag until the finger lifts or the gesture is
     * cancelled; onTouchEvent handles touches itself only while it is set.
     */
    private boolean mIsPulling = false;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        // Calling this again replaces the previous header instead of stacking a second one.
        if (mRefreshHeaderView != null) {
            removeView(mRefreshHeaderView);
        }
        mRefreshViewHolder = refreshViewHolder;
        mRefreshViewHolder.mRefreshLayout = this;
        mRefreshHeaderView = mRefreshViewHolder.getRefreshHeaderView();
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Measured with no limits to get the header's natural height, which sets both the
            // hidden offset and the pull distance needed to trigger a refresh.
            mRefreshHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mRefreshHeaderViewHeight = mRefreshHeaderView.getMeasuredHeight();
            setHeaderTop(-mRefreshHeaderViewHeight);
            addView(mRefreshHeaderView, 0);
        }
    }

    /**
     * Opens the header and starts refreshing, as a pull and release would.
     */
    public void beginRefreshing() {
        if (mCurrentRefreshStatus != RefreshStatus.REFRESHING && mRefreshViewHolder != null) {
            // Nothing happens while already refreshing or before a holder is set.
            changeToRefreshing();
        }
    }

    /**
     * Closes the header and goes back to idle, when refreshing or showing an error.
     */
    public void endRefreshing() {
        if (mRefreshViewHolder == null
                || (mCurrentRefreshStatus != RefreshStatus.REFRESHING && mCurrentRefreshStatus != RefreshStatus.ERROR)) {
            return;
        }
        mIsPulling = false;
        mCurrentRefreshStatus = RefreshStatus.IDLE;
        setHeaderTop(-mRefreshHeaderViewHeight);
        mRefreshViewHolder.onEndRefreshing();
    }

    /**
     * Sets the status without calling the holder; REFRESHING and ERROR keep the header open.
     */
    public void setRefreshStatus(RefreshStatus refreshStatus) {
        mCurrentRefreshStatus = refreshStatus;
        if (refreshStatus == RefreshStatus.REFRESHING || refreshStatus == RefreshStatus.ERROR) {
            // Other statuses leave the header where it is.
            setHeaderTop(0);
        }
    }

    private void changeToRefreshing() {
        mCurrentRefreshStatus = RefreshStatus.REFRESHING;
        // A top padding of 0 shows the whole header. The holder is updated before the delegate
        // starts its work.
        setHeaderTop(0);
        mRefreshViewHolder.changeToRefreshing();
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    private void setHeaderTop(int top) {
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.setPadding(0, top, 0, 0);
        }
    }

    private boolean canChildScrollUp(View view) {
        // Hidden or gone views are ignored, so they never block a pull.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // A container can also block the pull through any visible descendant that can scroll up,
        // found by searching all the way down.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canChildScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canPull() {
        // A pull can start only from IDLE, so no new pull begins while refreshing, showing an
        // error or during another pull.
        if (mRefreshViewHolder == null || mCurrentRefreshStatus != RefreshStatus.IDLE) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header itself is skipped; only content that is scrolled away from its top blocks
            // the pull.
            if (child != mRefreshHeaderView && canChildScrollUp(child)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag must go downward by more than the touch slop, so taps and sideways
                // moves still reach the children.
                if (mDownY >= 0 && ev.getY() - mDownY > mTouchSlop && canPull()) {
                    mIsPulling = true;
                    return true;
                }
                break;
            default:
                // Any other action, such as an up, a cancel or a second pointer, ends tracking for
                // this gesture.
                mDownY = -1;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsPulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header follows at half the finger's distance.
                int distance = (int) Math.max(0, (ev.getY() - mDownY) / 2);
                setHeaderTop(distance - mRefreshHeaderViewHeight);
                mRefreshViewHolder.handleScale(mRefreshHeaderViewHeight > 0 ? Math.min(1f, distance / (float) mRefreshHeaderViewHeight) : 1f, distance);
                // At distance 100 or more in that example the header is fully shown and a release
                // will refresh. The holder is called only when the status changes, not on every
                // move.
                RefreshStatus status = distance >= mRefreshHeaderViewHeight ? RefreshStatus.RELEASE_REFRESH : RefreshStatus.PULL_DOWN;
                if (status != mCurrentRefreshStatus) {
                    mCurrentRefreshStatus = status;
                    if (status == RefreshStatus.RELEASE_REFRESH) {
                        mRefreshViewHolder.changeToReleaseRefresh();
                    } else {
                        mRefreshViewHolder.changeToPullDown();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsPulling = false;
                mDownY = -1;
                if (mCurrentRefreshStatus == RefreshStatus.RELEASE_REFRESH) {
                    // A release below the header's height goes back to idle and hides the header.
                    changeToRefreshing();
                } else {
                    mCurrentRefreshStatus = RefreshStatus.IDLE;
                    setHeaderTop(-mRefreshHeaderViewHeight);
                    mRefreshViewHolder.changeToIdle();
                }
                break;
            default:
                break;
        }
        // The whole gesture is consumed while pulling, so the content gets none of these events.
        return true;
    }
}
