/*
 * A ScrollView that passes each scroll position change, with its old and new offsets, to one
 * listener so other views can follow the scrolling.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener.
 */
public class ScrollViewExt extends ScrollView {

    /**
     * Only one listener is kept; setting another replaces it, and null stops the calls.
     */
    private ScrollViewListener mScrollViewListener = null;

    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
    }

    public ScrollViewExt(Context aContext) {
        super(aContext);
    }

    public ScrollViewExt(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setScrollViewListener(ScrollViewListener aScrollViewListener) {
        mScrollViewListener = aScrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so the view's state is already updated when the listener is
        // called.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
