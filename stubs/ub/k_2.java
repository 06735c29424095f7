// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// the job that writes an uncaught exception's report; the report goes to the log here.
package ub;

import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.Callable;

public class k_2 implements Callable<Task<Void>> {
    private final Throwable ex;
    private final Thread thread;

    public k_2(m_2 controller, long timestamp, Throwable ex, Thread thread, cc.f_2 settingsProvider) {
        this.ex = ex;
        this.thread = thread;
    }

    @Override
    public Task<Void> call() {
        Log.e("FirebaseCrashlytics", "Uncaught exception on " + thread.getName(), ex);
        return Tasks.forResult(null);
    }
}
