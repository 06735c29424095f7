// Stand-in for an SDK-internal type (media3 session's controller-keyed handler) merged into app/dispatch/ActionRunnable: runs the task at once.
package androidx.media3.session;

import androidx.media3.session.legacy.f1_2;

public class e4_2 {
    public void H(int what, Runnable task, f1_2 remoteUser, boolean notify) {
        task.run();
    }
}
