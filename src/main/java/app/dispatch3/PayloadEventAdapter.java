/*
 * zm1 callback that prepends the payload fixed at construction to the two callback arguments and
 * hands all three to the handler.
 */
package app.dispatch3;

import yads.mo;
import yads.ry;
import yads.s63;
import yads.zm1;

public final class PayloadEventAdapter implements zm1 {
    public final ry handler;
    public final Object payload;

    public PayloadEventAdapter(ry handler, Object payload) {
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void a(mo target, s63 info) {
        handler.a(payload, target, info);
    }
}
