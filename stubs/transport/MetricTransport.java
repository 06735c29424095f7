// Stand-in for an SDK-internal type (Firebase Performance's TransportManager) merged into app/dispatch/ActionRunnable: records go to the log.
package transport;

import android.util.Log;
import metrics.AppState;
import metrics.MetricRecord;

public class MetricTransport {
    public void dispatch(MetricRecord.Builder builder, AppState appState) {
        Log.d("FirebasePerformance", "metric " + builder.instance);
    }
}
