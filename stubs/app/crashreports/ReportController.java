// Stand-in for an SDK-internal type (Crashlytics' report controller) merged into app/injection/DispatchHandler: no report is kept
// here (crashes go to the log), so there is nothing to submit or send.
package app.crashreports;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportController {
    public final ReportManager reportManager = new ReportManager();
    public final Worker worker = new Worker();

    public static Task<?> submitAllReports(ReportController controller) {
        return Tasks.forResult(null);
    }

    public static class ReportManager {
        public Task<?> sendReports(Object settings, Executor executor) {
            return Tasks.call(executor, () -> null);
        }
    }

    public static class Worker {
        public final Executor executor = Executors.newSingleThreadExecutor();
    }
}
