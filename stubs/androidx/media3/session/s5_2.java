// Stand-in for an SDK-internal type (media3's SessionCommands) merged into app/dispatch/ActionRunnable: b is the empty set.
package androidx.media3.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class s5_2 {
    public static final s5_2 b = new s5_2();
    public final Commands a = new Commands();

    public static class Commands {
        public final List<q5_2> commands = new ArrayList<>();

        public Iterator<q5_2> elementIterator() {
            return commands.iterator();
        }
    }
}
