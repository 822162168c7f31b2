package com.zenvetia.bcr.worldcard.interfaces.cardholder.refreshlayout;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * The header of a {@link BGARefreshLayout}: supplies the header view and shows each refresh state.
 */
public abstract class BGARefreshViewHolder {
    protected Context mContext;
    /**
     * Set by the layout in setRefreshViewHolder.
     */
    protected BGARefreshLayout mRefreshLayout;
    protected View mRefreshHeaderView;
    /**
     * -1 means no resource is set.
     */
    protected int mRefreshViewBackgroundColorRes = -1;
    protected int mRefreshViewBackgroundDrawableRes = -1;
    /**
     * Left to the subclass to create.
     */
    protected Handler mHandler;

    public BGARefreshViewHolder(Context aContext) {
        mContext = aContext;
    }

    /**
     * Called while the header is pulled; aScale goes from 0 (hidden) to 1 (fully shown).
     */
    public abstract void handleScale(float aScale, int aMoveYDistance);

    public abstract void changeToIdle();

    public abstract void changeToPullDown();

    public abstract void changeToReleaseRefresh();

    public abstract void changeToRefreshing();

    public abstract void onEndRefreshing();

    public abstract View getRefreshHeaderView();
}
