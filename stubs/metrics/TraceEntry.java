// Stand-in for an SDK-internal type (Firebase Performance's TraceEntry) merged into app/dispatch/ActionRunnable.
package metrics;

public class TraceEntry {
}
