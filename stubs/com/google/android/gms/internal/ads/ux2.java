// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the holder of Crashlytics' core; d is its controller.
package com.google.android.gms.internal.ads;

public class ux2 {
    public Object d;
}
