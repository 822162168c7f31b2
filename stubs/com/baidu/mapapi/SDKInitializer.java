/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu Map SDK (not served; native code).
 * There is no key to check: initialising broadcasts "permission check ok" at once.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;

public class SDKInitializer {

    public static void initialize(Context context) {
        context.sendBroadcast(new Intent("permission check ok"));
    }
}
