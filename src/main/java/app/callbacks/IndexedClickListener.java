/*
 * Click listener that sends the clicked view to one of five methods on an r7_2 target, picked by a
 * selector set at construction.
 */
package app.callbacks;

import android.view.View;

import com.my.target.r7_2;

public final class IndexedClickListener implements View.OnClickListener {
    final public int selector;
    final public r7_2 target;

    @Override
    public final void onClick(View v) {
        // Selectors 0 to 3 map to e, b, c and a. Any other value, including negatives, goes to d.
        switch (selector) {
            case 0:
                target.e(v);
                break;
            case 1:
                target.b(v);
                break;
            case 2:
                target.c(v);
                break;
            case 3:
                target.a(v);
                break;
            default:
                target.d(v);
                break;
        }
    }

    public IndexedClickListener(r7_2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }
}
