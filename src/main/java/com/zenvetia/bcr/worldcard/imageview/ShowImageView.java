package com.zenvetia.bcr.worldcard.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The old image screen's picture: the card image, fitted to the view and turned by its angle.
 */
public class ShowImageView extends ImageView {

	public ShowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fits the picture to the space the screen's layout gives the view.
	 */
	public void setActivityLayout() {
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Shows aBitmap turned by aDegree; aIsReset is kept for the caller's signature.
	 */
	public void setImage(Bitmap aBitmap, boolean aIsReset, int aDegree) {
		setImageBitmap(aBitmap);
		setRotation(aDegree);
	}

	/**
	 * Drops the picture, whose bitmap the screen recycles.
	 */
	public void release() {
		setImageDrawable(null);
	}
}
