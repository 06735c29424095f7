// Stand-in for an SDK-internal type (a fragment transition effect) merged into app/dispatch/ActionRunnable: c.a is the owner told when it ends.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    public final Operation c = new Operation();

    public static class Operation {
        public final Owner a = new Owner();
    }

    public static class Owner {
        public final List<d_2> ended = new ArrayList<>();

        public void c(d_2 effect) {
            ended.add(effect);
        }
    }
}
