/*
 * Adapts an in1 to zm1 by passing both callback arguments, unchanged and in the same order, to the
 * delegate.
 */
package app.dispatch3;

import yads.in1;
import yads.mo;
import yads.s63;
import yads.zm1;

public final class DelegatingConsumer implements zm1 {
    public final in1 delegate;

    public DelegatingConsumer(in1 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void a(mo target, s63 info) {
        delegate.a(target, info);
    }
}
