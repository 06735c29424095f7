// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler and
// app/dispatch/ActionRunnable (not served): the holder of Crashlytics' core (d is its controller), or of
// Remote Config's personalization logger (c the lazy analytics connector, d the logged variants).
package com.google.android.gms.internal.ads;

public class ux2 {
    public Object c;
    public Object d;
}
