/*
 * Click listener that forwards the view to one of three methods on a d9_2 target, picked by a
 * selector fixed at construction.
 */
package app.callbacks;

import android.view.View;

import com.my.target.d9_2;

public final class MultiClickListener implements View.OnClickListener {

    final public int selector;
    final public d9_2 target;

    public MultiClickListener(d9_2 target, int selector) {
        this.selector = selector;
        this.target = target;

    }

    @Override
    public final void onClick(View v) {
        // 0 maps to b, 1 to c, and every other value to a.
        switch (selector) {
            case 0:
                target.b(v);
                break;
            case 1:
                target.c(v);
                break;
            default:
                target.a(v);
                break;
        }
    }
}
