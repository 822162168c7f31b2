package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * A view found by its id (in the given root view, or else in the activity) as a tip's target.
 * A view that is not found gives an empty target at (0, 0).
 */
public class ViewTarget implements Target {

    private final int mViewId;
    private final Activity mActivity;
    private final View mRootView;
    private final Rect mRect = new Rect();

    public ViewTarget(int viewId, Activity activity) {
        this(viewId, activity, null);
    }

    public ViewTarget(int viewId, Activity activity, View root) {
        mViewId = viewId;
        mActivity = activity;
        mRootView = root;
        refreshTarget();
    }

    private View getView() {
        View view = (mRootView != null) ? mRootView.findViewById(mViewId) : null;
        return (view != null) ? view : mActivity.findViewById(mViewId);
    }

    @Override
    public void refreshTarget() {
        View view = getView();
        if (view == null) {
            mRect.setEmpty();
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    public Point getPoint() {
        return new Point(mRect.centerX(), mRect.centerY());
    }

    @Override
    public Rect getRect() {
        return new Rect(mRect);
    }

    @Override
    public int getWidth() {
        return mRect.width();
    }

    @Override
    public int getHeight() {
        return mRect.height();
    }
}
