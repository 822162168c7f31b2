package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button that turns with the device, like the other camera controls (View rotation).
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context aContext) {
        super(aContext);
    }

    public RotateImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public void setDegree(int aDegree) {
        setRotation(aDegree);
    }
}
