package com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's copy of the Clans floating action menu, backed by com.github.clans:fab.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the icon of the menu's own button.
     */
    public void setMenuButtonResID(int resID) {
        getMenuIconView().setImageResource(resID);
    }
}
