// Stand-in for an SDK-internal type (the analytics connector) merged into app/dispatch/ActionRunnable: events go to the log.
package analytics;

import android.os.Bundle;
import android.util.Log;

public class DefaultAnalyticsSink implements AnalyticsSink {
    public void logEvent(String origin, Bundle params, String name) {
        Log.i("AnalyticsSink", origin + " " + name + " " + params);
    }
}
