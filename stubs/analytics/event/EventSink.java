// Stand-in for the crash-reporting SDK's metadata store (internal), under the name that
// app/runnables/TaskDispatcher uses: where a flushed batch of keys is recorded, under its key.
package analytics.event;

import java.util.Map;

public final class EventSink {
    /** Records a batch of values. */
    public interface Delegate {
        void record(String key, Map values, Object payload);
    }

    public final Delegate delegate;
    public final String key;

    public EventSink(Delegate delegate, String key) {
        this.delegate = delegate;
        this.key = key;
    }
}
