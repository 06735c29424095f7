// Stand-in for an SDK-internal type of AppsFlyer merged into app/dispatch/ActionRunnable: the version the
// code was built on named it AFd1wSDK, a name the served version gives another class.
package com.appsflyer.internal;

import android.util.Log;

public class AFd1wSDK_2 {
    public static void d(AFd1wSDK_2 sdk, Throwable error, String message) {
        Log.w("AppsFlyer", message, error);
    }
}
