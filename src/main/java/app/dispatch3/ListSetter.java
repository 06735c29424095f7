/*
 * Calls sc3.a with the stored owner and list when a runs; the list is kept as passed, not copied
 * here.
 */
package app.dispatch3;

import java.util.List;

import yads.ld3;
import yads.sc3;

public final class ListSetter implements ld3 {
    public final sc3 owner;
    public final List items;

    public ListSetter(sc3 owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void a() {
        sc3.a(owner, items);
    }
}
