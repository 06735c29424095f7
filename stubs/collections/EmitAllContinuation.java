// Stand-in for the dynamic-animation library's map of start delays (androidx.collection's
// SimpleArrayMap in the library), under the name that app/runnables/TaskDispatcher uses: animation
// to the uptime in ms before which it must not start.
package collections;

import java.util.HashMap;

public final class EmitAllContinuation extends HashMap<Object, Long> {
}
