/*
 * Runnable that calls the no-argument method b on its s9_2 target for selector 0, and a for any
 * other selector.
 */
package app.callbacks;

import com.my.target.s9_2;

public final class RunnableRouter implements Runnable {
    final public int selector;
    final public s9_2 target;

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                target.b();
                break;
            default:
                target.a();
                break;
        }
    }

    public RunnableRouter(s9_2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }
}
