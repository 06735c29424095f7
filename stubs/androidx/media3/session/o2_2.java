// Stand-in for an SDK-internal type (a media3 session's application-thread executor) merged into app/dispatch/ActionRunnable: runs at once.
package androidx.media3.session;

import java.util.concurrent.Executor;

public class o2_2 implements Executor {
    public o2_2(q2_2 session, int kind) {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
