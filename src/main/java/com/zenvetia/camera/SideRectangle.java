package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Card outline over the preview; its drawable shows which side (front or back) to shoot.
 */
public class SideRectangle extends View {

    public SideRectangle(Context aContext) {
        super(aContext);
    }

    public SideRectangle(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setDrawable(int aResId) {
        setBackgroundResource(aResId);
    }
}
