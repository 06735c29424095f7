/*
 * Receives a boolean result through the a3_2.b_2 callback and forwards it to one of two methods on
 * the stored r7_2.
 */
package app.callbacks;

import com.my.target.a3_2;
import com.my.target.r7_2;

public final class BooleanRouter implements a3_2.b_2 {
    final public r7_2 target;
    final public int selector;

    public BooleanRouter(r7_2 target, int selector) {
        this.target = target;
        this.selector = selector;
    }

    @Override
    public final void a(boolean result) {
        // Selector 0 calls c, and any other value calls b.
        switch (selector) {
            case 0:
                target.c(result);
                break;
            default:
                target.b(result);
                break;

        }
    }

}
