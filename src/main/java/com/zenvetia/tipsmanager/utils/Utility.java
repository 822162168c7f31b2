package com.zenvetia.tipsmanager.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.zenvetia.tipsmanager.targets.Target;

public class Utility {

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    private static int getSystemDimension(Activity activity, String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return (id > 0) ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The radius of the circle around the target's rectangle.
     */
    public static float caculateRadius(Target target) {
        float width = target.getWidth();
        float height = target.getHeight();
        // At least 1, so the highlight bitmap scaled from it is never empty.
        return Math.max(1f, (float) Math.sqrt(width * width + height * height) / 2);
    }
}
