// Stand-in for an SDK-internal type (Crashlytics' task utilities) merged into app/injection/DispatchHandler: Tasks' forResult and whenAll.
package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collection;

public final class TaskUtils {
    public static Task<?> completed(Object value) {
        return Tasks.forResult(value);
    }

    public static Task<?> whenAll(Collection<? extends Task<?>> tasks) {
        return Tasks.whenAll(tasks);
    }
}
