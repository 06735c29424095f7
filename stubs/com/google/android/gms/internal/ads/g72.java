// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the app set ID client; d is the fallback client it retries through.
package com.google.android.gms.internal.ads;

public class g72 {
    public Object d;
}
