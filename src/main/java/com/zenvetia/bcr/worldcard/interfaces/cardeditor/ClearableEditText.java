/*
 * An EditText with a clear icon at the right end while it has focus and text; a tap on the icon
 * empties the field. Focus and text changes both run updateClearIcon, which adds or removes the
 * right compound drawable. onTouchEvent treats an ACTION_UP over that drawable as a clear.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenvetia.bcr.worldcard.R;

/**
 * An EditText that shows a clear icon at its end while it has focus and text; a tap on the icon
 * empties it.
 */
public class ClearableEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearableEditText(Context aContext) {
        super(aContext);
        init();
    }

    public ClearableEditText(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        init();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_clear_material);
        if (mClearDrawable != null) {
            // Bounds are required because setCompoundDrawables, unlike its intrinsic-bounds
            // variant, does not size the drawable.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable; the left, top and bottom drawables are passed back
        // unchanged.
        Drawable end = (isFocused() && length() > 0) ? mClearDrawable : null;
        // The drawables are replaced only when the right one actually changes, so typing does not
        // reset them on every character.
        if (drawables[2] != end) {
            setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean aFocused, int aDirection, Rect aPreviouslyFocusedRect) {
        super.onFocusChanged(aFocused, aDirection, aPreviouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence aText, int aStart, int aLengthBefore, int aLengthAfter) {
        super.onTextChanged(aText, aStart, aLengthBefore, aLengthAfter);
        // Called from the EditText constructor, before init() has run.
        if (mClearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        // The hit area runs from the icon's left edge to the view's right edge, right padding
        // included, and only a finger lift counts. Emptying the text runs onTextChanged, which
        // hides the icon again.
        if (getCompoundDrawables()[2] != null && aEvent.getAction() == MotionEvent.ACTION_UP
                && aEvent.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(aEvent);
    }
}
