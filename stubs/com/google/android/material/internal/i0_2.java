// Stand-in for an SDK-internal type (a wrapped call's holder) merged into app/dispatch/ActionRunnable: c is the call.
package com.google.android.material.internal;

public class i0_2 {
    public Object c;
}
