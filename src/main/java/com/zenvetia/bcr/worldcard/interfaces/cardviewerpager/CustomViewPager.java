package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvetia.cardviewer.CustomViewpager;

/**
 * The card viewer's pager; its behaviour is that of {@link CustomViewpager}.
 */
public class CustomViewPager extends CustomViewpager {

    public CustomViewPager(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }
}
