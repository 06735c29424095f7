// Stand-in for an SDK-internal type (Firebase Performance's AppState) merged into app/dispatch/ActionRunnable.
package metrics;

public class AppState {
}
