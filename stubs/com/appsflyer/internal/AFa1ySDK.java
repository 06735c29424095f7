// Stand-in for an SDK-internal type of AppsFlyer (not in the served version) merged into app/dispatch/ActionRunnable.
package com.appsflyer.internal;

import android.content.Context;
import android.content.Intent;

public class AFa1ySDK {
    public static void h(AFa1ySDK sdk, Context context, Intent intent) {
    }
}
