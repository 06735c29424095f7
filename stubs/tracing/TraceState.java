// Stand-in for a tracing-library internal (the state flag of androidx.tracing's section bookkeeping),
// under the name that the optimizer-merged app/runnables/TaskDispatcher reads. Sections themselves go
// through android.os.Trace.
package tracing;

public final class TraceState {
    /** Nesting depth of the sections begun through TraceCompat and not yet ended. */
    public static int value;

    private TraceState() {
    }
}
