// Stand-in for an SDK-internal type (Firebase Performance's PerfMetric) merged into app/dispatch/ActionRunnable: one of trace, request or gauge.
package metrics;

public class MetricRecord {
    public TraceEntry trace;
    public RequestEntry request;
    public GaugeEntry gauge;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void setTrace(MetricRecord record, TraceEntry trace) {
        record.trace = trace;
    }

    public static void setRequest(MetricRecord record, RequestEntry request) {
        record.request = request;
    }

    public static void setGauge(MetricRecord record, GaugeEntry gauge) {
        record.gauge = gauge;
    }

    public static class Builder {
        public final MetricRecord instance = new MetricRecord();

        public void prepareWrite() {
        }
    }
}
