// Stand-in for an SDK-internal type (the analytics connector Remote Config logs through) merged into app/dispatch/ActionRunnable.
package analytics;

public interface AnalyticsSink {
}
