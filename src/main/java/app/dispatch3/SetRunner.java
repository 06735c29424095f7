/*
 * Runnable that hands a HashSet and a ua1 consumer to one of ten g81 static methods, chosen by
 * kind when run. The set is held by reference, so additions made between construction and run are
 * visible to the chosen method.
 */
package app.dispatch3;

import java.util.HashSet;

import yads.g81;
import yads.ua1;

public final class SetRunner implements Runnable {
    public final int kind;
    public final HashSet items;
    public final ua1 consumer;

    public SetRunner(HashSet items, ua1 consumer, int kind) {
        this.kind = kind;
        this.items = items;
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kinds 0 to 8 map to d, e, c, g, a, h, b, i, f in that order; anything else uses j.
            case 0:
                g81.d(items, consumer);
                return;
            case 1:
                g81.e(items, consumer);
                return;
            case 2:
                g81.c(items, consumer);
                return;
            case 3:
                g81.g(items, consumer);
                return;
            case 4:
                g81.a(items, consumer);
                return;
            case 5:
                g81.h(items, consumer);
                return;
            case 6:
                g81.b(items, consumer);
                return;
            case 7:
                g81.i(items, consumer);
                return;
            case 8:
                g81.f(items, consumer);
                return;
            default:
                g81.j(items, consumer);
                return;
        }
    }
}
