/*
 * Tabs for a ViewPager's pages, with a line under the selected tab. setViewPager builds one tab
 * per adapter page in the inner SlidingTabStrip and registers InternalViewPagerListener on the
 * pager. During a swipe that listener gives the strip the page and offset, and the strip blends
 * the line between the current tab and the next. It also scrolls this HorizontalScrollView to keep
 * the tab in view. Taps on a tab go back to the pager through setCurrentItem.
 */
package com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.interfaces.duplicatedContacts.DuplicatedFragmentPagerAdapter;

/**
 * A row of tabs, one per page of a ViewPager, with a line under the selected tab that follows the
 * pager's scrolling. Tabs are filled equally across the width; a tap on a tab selects its page.
 * Tab texts come from DuplicatedFragmentPagerAdapter's title ids, else from getPageTitle.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * 0 means no custom layout, and each tab is a plain TextView.
     */
    private int mTabViewLayoutId = 0;
    private int mTabViewTextViewId = 0;
    private ViewPager mViewPager;
    private final SlidingTabStrip mTabStrip;
    private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs fit, so the weighted
        // tabs share that width equally.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the layout inflated for each tab and the id of its TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The colours are used in turn by tab position; see onDraw.
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs are rebuilt from scratch, and the old pager loses the listener so it no longer
        // moves this strip. A null pager leaves an empty strip.
        mTabStrip.removeAllViews();
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter, since getCount is called on it directly.
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // If the custom layout has no view with that id, the tab is shown without a title.
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = new TextView(getContext());
                tabTitleView.setGravity(Gravity.CENTER);
                // Default tabs get 16dp padding on every side, scaled to the screen density.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                tabTitleView.setPadding(padding, padding, padding, padding);
                tabView = tabTitleView;
            }
            if (tabTitleView != null) {
                if (adapter instanceof DuplicatedFragmentPagerAdapter) {
                    DuplicatedFragmentPagerAdapter duplicatedAdapter = (DuplicatedFragmentPagerAdapter) adapter;
                    tabTitleView.setText(duplicatedAdapter.getTabTitleID(i));
                    // The colour state list follows the selected state, set below and in
                    // onPageSelected, so the current tab's text changes colour.
                    tabTitleView.setTextColor(getResources().getColorStateList(duplicatedAdapter.getTabSelectorID()));
                } else {
                    tabTitleView.setText(adapter.getPageTitle(i));
                }
            }
            // Zero width with weight 1 gives every tab the same share of the strip's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // A copy of the loop index that the click listener can capture.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView, params);
        }
        // Draws the line under the current page before any scrolling happens.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The target moves from the tab's left edge by the swipe fraction of its width.
            // Example: a tab at left 200 and width 200, at offset 0.5, scrolls to 300.
            int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions without a tab, which can occur if the adapter's count differs from
            // the tabs built.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Updates every tab's selected state, so each text colour selector follows the
                // selected page.
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            mTabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
        }
    }

    /**
     * The tabs' row; draws the selected indicator under the current tab and dividers between tabs.
     */
    private static class SlidingTabStrip extends LinearLayout {

        /**
         * Defaults used until setSelectedIndicatorColors or setDividerColors replace them.
         */
        private int[] mIndicatorColors = {0xFF33B5E5};
        private int[] mDividerColors = {0x20000000};
        private final Paint mPaint = new Paint();
        private final int mIndicatorThickness;
        private final int mDividerThickness;
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // A LinearLayout with no background skips onDraw; this turns drawing back on so the
            // line and dividers appear.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorThickness = (int) (3 * density);
            // At least one pixel, so dividers stay visible on low-density screens.
            mDividerThickness = Math.max(1, (int) density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTab = getChildAt(mSelectedPosition);
                float left = selectedTab.getLeft();
                float right = selectedTab.getRight();
                // During a swipe the line blends linearly toward the next tab. Example: tab 0
                // spans 0 to 200, tab 1 spans 200 to 400, and offset 0.25 gives left 50 and right
                // 250.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    View nextTab = getChildAt(mSelectedPosition + 1);
                    left = mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left;
                    right = mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right;
                }
                mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
            }
            // Dividers are inset by a quarter of the height at the top and at the bottom.
            int dividerMargin = height / 4;
            // Only gaps are drawn, so n tabs get n-1 dividers, each at a tab's right edge.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawRect(child.getRight(), dividerMargin, child.getRight() + mDividerThickness, height - dividerMargin, mPaint);
            }
        }
    }
}
