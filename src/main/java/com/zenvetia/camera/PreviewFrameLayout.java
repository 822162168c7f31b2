/*
 * Sizes a FrameLayout to the largest box of the set aspect ratio that fits in the measured width
 * and height, and measures its children in that box.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of the camera preview, kept at the picture's aspect ratio (width / height) inside the
 * space it is given.
 */
public class PreviewFrameLayout extends FrameLayout {
    /**
     * Width over height; stays 0 until a positive ratio is set, and while it is 0 onMeasure leaves
     * sizing to FrameLayout.
     */
    private double mAspectRatio;

    public PreviewFrameLayout(Context aContext) {
        super(aContext);
    }

    public PreviewFrameLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setAspectRatio(double aRatio) {
        if (aRatio <= 0) {
            return;
        }
        // Relayout only when the ratio changes, so repeated calls with the same value cost
        // nothing.
        if (mAspectRatio != aRatio) {
            mAspectRatio = aRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        int width = MeasureSpec.getSize(aWidthSpec);
        int height = MeasureSpec.getSize(aHeightSpec);
        if (mAspectRatio > 0 && width > 0 && height > 0) {
            // Example: ratio 1.5 in 1000x600 gives 1000 > 900, so width becomes 900 and height
            // stays 600; in 800x600 the width is kept and height becomes 533.
            if (width > height * mAspectRatio) {
                width = (int) (height * mAspectRatio + 0.5);
            } else {
                height = (int) (width / mAspectRatio + 0.5);
            }
            // Both specs become EXACTLY, so the children are measured to the fitted box.
            aWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            aHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(aWidthSpec, aHeightSpec);
    }
}
