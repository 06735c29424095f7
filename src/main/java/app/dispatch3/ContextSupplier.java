/*
 * Supplier that passes the stored Context to one rn0 static method picked by kind, returning that
 * method's result on each get call.
 */
package app.dispatch3;

import android.content.Context;

import yads.rn0;
import yads.y43;

public final class ContextSupplier implements y43 {
    public final int kind;
    public final Context context;

    public ContextSupplier(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: return rn0.e(context);
            case 1: return rn0.a(context);
            case 2: return rn0.b(context);
            case 3: return rn0.c(context);
            // Kinds 4 and up, and negative kinds, fall here to rn0.d.
            default: return rn0.d(context);
        }
    }
}
