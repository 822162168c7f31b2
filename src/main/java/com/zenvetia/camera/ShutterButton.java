/*
 * Turns RotateImageView into a clickable shutter that reports to a single listener.
 * drawableStateChanged turns each change of the pressed state into one focus report, and
 * performClick adds a click report after the normal click handling.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shutter button: pressing it reports focus, releasing reports the end of focus after the click.
 */
public class ShutterButton extends RotateImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton aShutterButton, boolean aPressed);

        void onShutterButtonClick(ShutterButton aShutterButton);
    }

    private OnShutterButtonListener mListener;
    /**
     * Last reported pressed state; drawableStateChanged runs for any drawable state change, so
     * this keeps it to one focus call per press and one per release.
     */
    private boolean mOldPressed;

    public ShutterButton(Context aContext) {
        super(aContext);
        // Clickable, so touches set the pressed state and end in performClick.
        setClickable(true);
    }

    public ShutterButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setClickable(true);
    }

    /**
     * Replaces any earlier listener; null stops all reports.
     */
    public void setOnShutterButtonListener(OnShutterButtonListener aListener) {
        mListener = aListener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (pressed) {
                callShutterButtonFocus(true);
            } else {
                // Posted, so the click of this release is reported before the focus ends.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callShutterButtonFocus(false);
                    }
                });
            }
        }
    }

    private void callShutterButtonFocus(boolean aPressed) {
        // With no listener the change is dropped; a listener set later gets no earlier events.
        if (mListener != null) {
            mListener.onShutterButtonFocus(this, aPressed);
        }
    }

    @Override
    public boolean performClick() {
        // The normal click handling runs first, then the listener; its result is returned
        // unchanged.
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }
}
