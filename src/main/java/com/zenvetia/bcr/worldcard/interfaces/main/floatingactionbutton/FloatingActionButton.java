package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's copy of the Clans floating action button, backed by com.github.clans:fab.
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
