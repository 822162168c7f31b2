package com.zenvetia.tipsmanager;

import android.content.Context;

/**
 * Called by {@link BackgroundView} at the start of each draw.
 */
public interface BeforeOnDrawInterface {
    void OnBeforeDraw(Context context);
}
