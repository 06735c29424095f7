// Stand-in for the crash-reporting SDK's custom-keys map (internal), under the name that
// app/runnables/TaskDispatcher uses.
package analytics.event;

import java.util.HashMap;
import java.util.Map;

public final class EventBatch {
    private final Map<String, String> values = new HashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized Map<String, String> toMap() {
        return new HashMap<>(values);
    }
}
