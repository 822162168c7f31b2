/*
 * Static helpers for pinch gestures, action-bar sizing and byte copying. The gesture methods read
 * pointers 0 and 1 of a MotionEvent. The stream and file helpers report failure by returning false
 * or null instead of throwing.
 */
package com.zenvetia.cardviewer;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtility {

	public CommonUtility() {
	}

	public static float getSpacing(MotionEvent aEvent) {
		// with a single pointer, the distance from the origin
		float x = aEvent.getX();
		float y = aEvent.getY();

		// With two or more pointers only the first two count; for example, pointers at (10,20) and
		// (7,16) give dx 3 and dy 4, so the result is 5.
		if (aEvent.getPointerCount() > 1) {
			x = aEvent.getX(0) - aEvent.getX(1);
			y = aEvent.getY(0) - aEvent.getY(1);
		}

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Needs at least two pointers and writes into the caller's PointF; for example, (0,0) and
	 * (10,20) give (5,10).
	 */
	public static void getMidPoint(PointF aPoint, MotionEvent aEvent) {
		float x = aEvent.getX(0) + aEvent.getX(1);
		float y = aEvent.getY(0) + aEvent.getY(1);
		aPoint.set(x / 2, y / 2);
	}

	/**
	 * Returns 0 when the theme does not resolve actionBarSize.
	 */
	public static int getActionBarHeight(final Context aContext) {
		int getHeight = 0;
		final TypedValue tv = new TypedValue();
		if (aContext.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			getHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					aContext.getResources().getDisplayMetrics());
		}
		return getHeight;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1 and leaves both streams open, so closing
	 * them stays with the caller.
	 */
	public static boolean copyFile(InputStream aIn, OutputStream aOut) {
		byte[] getBuffer;
		int getReadSize;

		try {
			getBuffer = new byte[1024];
			while (true) {
				getReadSize = aIn.read(getBuffer);
				if (getReadSize == -1) {
					break;
				}

				aOut.write(getBuffer, 0, getReadSize);
			}
		} catch (final OutOfMemoryError ofe) {
			return false;
		} catch (final Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the file does not exist or reading fails; the buffer is sized from
	 * available() and filled by one read.
	 */
	public static byte[] getJpegBuffer(final String aPath) {
		byte[] getBuffer = null;
		final File myFile = new File(aPath);

		if (myFile.exists()) {
			try {
				final FileInputStream in = new FileInputStream(myFile);
				try {
					getBuffer = new byte[in.available()];
					in.read(getBuffer);
				} finally {
					in.close();
				}
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return getBuffer;
	}
}
