// Stand-in for the crash-reporting SDK's keys writer (internal), under the name that
// app/runnables/TaskDispatcher uses (its case 12 flushes the marked batch to the sink).
package app.dispatch;

import analytics.event.EventBatch;
import analytics.event.EventSink;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class GenreViewModel {
    public final AtomicReference<Object> lock = new AtomicReference<>();
    public final AtomicMarkableReference<EventBatch> pending = new AtomicMarkableReference<>(new EventBatch(), false);
    public final EventSink sink;
    public final Object payload;

    public GenreViewModel(EventSink sink, Object payload) {
        this.sink = sink;
        this.payload = payload;
    }
}
