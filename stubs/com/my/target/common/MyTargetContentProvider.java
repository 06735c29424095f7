// Stand-in for myTarget's content provider (not served), named as app/runnables/TaskDispatcher uses
// it: a() is its deferred start step, which has nothing to start here.
package com.my.target.common;

public class MyTargetContentProvider {
    public boolean started;

    public void a() {
        started = true;
    }
}
