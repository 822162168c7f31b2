package com.zenvetia.tipsmanager.targets;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a tip points at, in screen coordinates.
 */
public interface Target {
    Point getPoint();

    Rect getRect();

    int getWidth();

    int getHeight();

    /**
     * Reads the target's place again before it is drawn.
     */
    void refreshTarget();
}
