// Stand-in for an SDK-internal type (Guava's directExecutor) merged into app/dispatch/ActionRunnable.
package futures;

import java.util.concurrent.Executor;

public enum InlineExecutor implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
