/*
 * Runnable that applies one tk2 static step to the stored owner: a for kind 0, c for kind 1, b for
 * anything else.
 */
package app.dispatch3;

import yads.tk2;

public final class OwnerTask implements Runnable {
    public final int kind;
    public final tk2 owner;

    public OwnerTask(tk2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                tk2.a(owner);
                return;
            case 1:
                tk2.c(owner);
                return;
            default:
                tk2.b(owner);
                return;
        }
    }
}
