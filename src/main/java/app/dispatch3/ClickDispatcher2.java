/*
 * Click listener that forwards the clicked view, together with the stored owner and listener, to
 * mr1.a when kind is 0 and to mr1.b for any other kind.
 */
package app.dispatch3;

import android.view.View;

import yads.mr1;
import yads.y90;

public final class ClickDispatcher2 implements View.OnClickListener {
    public final int kind;
    public final mr1 owner;
    public final y90 listener;

    public ClickDispatcher2(mr1 owner, y90 listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                mr1.a(owner, listener, view);
                return;
            default:
                mr1.b(owner, listener, view);
                return;
        }
    }
}
