// Stand-in for an SDK-internal type (Firebase Performance's RequestEntry) merged into app/dispatch/ActionRunnable.
package metrics;

public class RequestEntry {
}
