// Stand-in for an SDK-internal type of AppsFlyer (not in the served version) merged into app/dispatch/ActionRunnable: runs the task.
package com.appsflyer.internal;

public class AFj1sSDK {
    public static void d(AFj1sSDK sdk, AFi1aSDK event, Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
