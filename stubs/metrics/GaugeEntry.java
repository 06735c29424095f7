// Stand-in for an SDK-internal type (Firebase Performance's GaugeEntry) merged into app/dispatch/ActionRunnable.
package metrics;

public class GaugeEntry {
}
