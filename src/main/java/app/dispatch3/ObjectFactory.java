/*
 * Supplier that returns oe0.a() for kind 0 and, for any other kind, a new zd0 on every call.
 */
package app.dispatch3;

import yads.oe0;
import yads.y43;
import yads.zd0;

public final class ObjectFactory implements y43 {
    public final int kind;

    public ObjectFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return oe0.a();
            default:
                return new zd0();
        }
    }
}
