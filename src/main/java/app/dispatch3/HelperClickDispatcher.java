/*
 * Click listener that passes the stored t1_2 helper and the clicked view to t1_2.a for kind 0, or
 * to t1_2.b for any other kind.
 */
package app.dispatch3;

import android.view.View;

import yads.t1_2;

public final class HelperClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final t1_2 helper;

    public HelperClickDispatcher(t1_2 helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                t1_2.a(helper, view);
                return;
            default:
                t1_2.b(helper, view);
                return;
        }
    }
}
