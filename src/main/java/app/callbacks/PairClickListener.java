/*
 * Click listener that calls one of two w4_2 methods with a stored l4_2 companion and the clicked
 * view, picked by the selector.
 */
package app.callbacks;

import android.view.View;

import com.my.target.l4_2;
import com.my.target.w4_2;

public final class PairClickListener implements View.OnClickListener {
    final public int selector;
    final public w4_2 target;
    final public l4_2 secondary;

    @Override
    public final void onClick(View view) {
        int selector = this.selector;
        // Selector 0 uses a and any other value uses b. Both get the same secondary object given
        // at construction.
        switch (selector) {
            case 0:
                target.a(secondary, view);
                break;
            default:
                target.b(secondary, view);
                break;
        }

    }

    public PairClickListener(w4_2  target,l4_2   secondary, int selector) {
        this.selector = selector;
        this.secondary = secondary;
        this.target = target;
    }
}
