/*
 * Predicate that tests an l12 item by asking one ny1 static check, selected by kind, together with
 * the stored owner.
 */
package app.dispatch3;

import yads.k22;
import yads.l12;
import yads.ny1;

public final class FilterPredicate implements k22 {
    public final int kind;
    public final ny1 owner;

    public FilterPredicate(ny1 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean a(l12 item) {
        switch (kind) {
            case 0:
                return ny1.a(owner, item);
            case 1:
                return ny1.b(owner, item);
            // Kind 2 maps to d and kind 3 to c; kinds above 3, or negative, use e.
            case 2:
                return ny1.d(owner, item);
            case 3:
                return ny1.c(owner, item);
            default:
                return ny1.e(owner, item);
        }
    }
}
