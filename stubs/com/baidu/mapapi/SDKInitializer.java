/*
 * Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu Map SDK (not served; native code).
 * There is no key to check: initialising broadcasts "permission check ok" on the main thread's next
 * turn (the real SDK answers after its check, so the caller registers its receiver first).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class SDKInitializer {

    public static void initialize(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent("permission check ok"));
            }
        });
    }
}
