package com.zenvetia.fileexplorer;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Static helpers for two-finger gestures; every method reads pointer indices 0 and 1 of a
 * MotionEvent.
 */
public class FECommonUtility
{
	/**
	 * get the distance between two point when ACTION_POINTER_DOWN
	 * 
	 * @param aEvent
	 *            MotionEvent
	 */
	public static float getSpacing(MotionEvent aEvent)
	{
		// get two point
		float getX = aEvent.getX();
		float getY = aEvent.getY();

		// With a single pointer the result is that pointer's distance from the view origin, not a
		// spacing between two fingers.
		if (aEvent.getPointerCount() > 1)
		{
			// get the difference between two points
			getX = aEvent.getX(0) - aEvent.getX(1);
			getY = aEvent.getY(0) - aEvent.getY(1);
		}

		// get the distance between two points
		return (float) Math.sqrt(getX * getX + getY * getY);
	}

	/**
	 * set the middle point between two point when ACTION_POINTER_DOWN
	 * 
	 * @param aPoint
	 *            PointF
	 * @param aEvent
	 *            MotionEvent
	 * 
	 */
	public static void getMidPoint(PointF aPoint, MotionEvent aEvent)
	{
		// get two point
		float getX = aEvent.getX(0) + aEvent.getX(1);
		float getY = aEvent.getY(0) + aEvent.getY(1);

		// get the middle point between two points
		aPoint.set(getX / 2, getY / 2);
	}
}
