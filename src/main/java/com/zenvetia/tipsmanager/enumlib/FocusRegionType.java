package com.zenvetia.tipsmanager.enumlib;

/**
 * The shape of the hole cut over a tip's target.
 */
public enum FocusRegionType {
    CIRCLE, ROUND_RECT, RECT
}
