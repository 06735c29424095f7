// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// Crashlytics' wait for a task: a(task) gives its result, or times out when it has not finished.
package ub;

import com.google.android.gms.tasks.Task;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public final class d0_2 {
    public static <T> T a(Task<T> task) throws ExecutionException, TimeoutException {
        if (!task.isComplete()) {
            throw new TimeoutException();
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
