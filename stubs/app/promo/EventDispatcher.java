// Stand-in for media3's DefaultAnalyticsCollector (internal), under the name that
// app/runnables/TaskDispatcher uses: events are queued with the session they belong to and handed
// to the listeners when the queue is flushed.
package app.promo;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    /** Told each event when the queue is flushed. */
    public interface Listener {
        void onEvent(Object session, int eventId, Object event);
    }

    /** The events not yet handed on. */
    public final class EventQueue {
        private final List<Object[]> pending = new ArrayList<>();

        public synchronized void add(Object session, int eventId, Object event) {
            pending.add(new Object[]{session, eventId, event});
        }

        public void flush() {
            List<Object[]> events;
            synchronized (this) {
                events = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object[] e : events) {
                for (Listener listener : listeners) listener.onEvent(e[0], (Integer) e[1], e[2]);
            }
        }
    }

    public final List<Listener> listeners = new ArrayList<>();
    public final EventQueue queue = new EventQueue();
    public Object session;

    public Object currentSession() {
        return session;
    }

    public void dispatch(Object session, int eventId, Object event) {
        queue.add(session, eventId, event);
    }
}
