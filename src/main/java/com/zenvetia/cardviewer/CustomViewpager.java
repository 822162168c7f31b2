/*
 * A ViewPager that ignores swipes while paging is off. Exceptions thrown by the base touch
 * handling are printed and treated as not handled.
 */
package com.zenvetia.cardviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewpager extends ViewPager {

	private boolean isPagingEnabled = true;
	
	public CustomViewpager(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
				
		// Returning false here and in onInterceptTouchEvent makes the pager neither consume nor
		// intercept the gesture.
		if(this.isPagingEnabled) {
			try {
				return super.onTouchEvent(aEvent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
        return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEvent) {
				
		if(this.isPagingEnabled) {
			try {
				return super.onInterceptTouchEvent(aEvent);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
        return false;
	}
}
