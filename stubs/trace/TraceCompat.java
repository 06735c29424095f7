// Stand-in for androidx.core's TraceCompat, under the name that the optimizer-merged
// app/runnables/TaskDispatcher uses: begins a platform trace section (ended by android.os.Trace).
package trace;

import android.os.Trace;
import tracing.TraceState;

public final class TraceCompat {
    private TraceCompat() {
    }

    public static void beginSection(String sectionName) {
        TraceState.value++;
        Trace.beginSection(sectionName);
    }
}
