// Stand-in for an SDK-internal type of AppsFlyer (not in the served version) merged into app/dispatch/ActionRunnable.
package com.appsflyer.internal;

public class AFi1aSDK {
}
