// Stand-in for an SDK-internal type (the TaskCompletionSource a Play services remote call completes) merged into app/injection/DispatchHandler.
package app.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskSource extends TaskCompletionSource<Object> {
}
