// Stand-in for an SDK-internal type merged into app/collection/CollectionActionsHandler (not served):
// Crashlytics' controller: e.a its worker, m its report sender, q the signal that cached reports were handled.
package ub;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class m_2 {
    public final Workers e = new Workers();
    public final Reports m = new Reports();
    public final Signal q = new Signal();
    public boolean started;

    public static void a(m_2 controller) {
        controller.started = true;
    }

    public static final class Workers {
        public final Worker a = new Worker();
    }

    public static final class Worker implements Executor {
        public <T> Task<T> b(Callable<Task<T>> job) {
            try {
                return job.call();
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }

    public static final class Reports {
        public int sends;

        public void g(String sessionId, Executor executor) {
            executor.execute(() -> sends++);
        }
    }

    public static final class Signal {
        public boolean handled;

        public void d(Object result) {
            handled = true;
        }
    }
}
