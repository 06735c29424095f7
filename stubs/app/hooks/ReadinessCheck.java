// Stand-in for an SDK-internal type (Play services' SuccessContinuation, under the name the code gives it) merged into app/injection/DispatchHandler.
package app.hooks;

import com.google.android.gms.tasks.Task;

public interface ReadinessCheck {
    Task<?> descriptor(Object data);
}
