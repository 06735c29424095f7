/*
 * Supplies a value on demand by passing config to one of three fe0 static factories, or to an fe0
 * instance, as chosen by kind at construction.
 */
package app.dispatch3;

import yads.fe0;
import yads.o30;
import yads.y43;

public final class ClassSupplier implements y43 {
    public final int kind;
    public final Object target;
    public final o30 config;

    public ClassSupplier(Object target, o30 config, int kind) {
        this.kind = kind;
        this.target = target;
        this.config = config;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: return fe0.c((Class) target, config);
            case 1: return fe0.b((Class) target, config);
            case 2: return fe0.a((Class) target, config);
            // Any kind other than 0 to 2 requires target to be an fe0 instance, else get throws
            // ClassCastException.
            default: return ((fe0) target).a(config);
        }
    }
}
