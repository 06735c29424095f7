/*
 * Dialog dismiss listener holding only a kind: 0 sends the dialog to id_2.a and any other value to
 * vh0.a, so instances sharing a kind behave identically.
 */
package app.dispatch3;

import android.content.DialogInterface;

import yads.id_2;
import yads.vh0;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;

    public DismissDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                id_2.a(dialog);
                return;
            default:
                vh0.a(dialog);
                return;
        }
    }
}
