/*
 * Click listener that passes its stored target and the tapped view to a static method on d8_2,
 * picked by the selector.
 */
package app.callbacks;

import android.view.View;

import com.my.target.d8_2;

public final class ActionClickListener implements View.OnClickListener {
    final public int selector;
    final public d8_2 target;

    public ActionClickListener(d8_2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {

        // Only 0 picks d8_2.a. Every other value, negatives included, goes to d8_2.b.
        switch (selector) {
            case 0:
                d8_2.a(target, v);
                break;
            default:
                d8_2.b(target, v);
                break;
        }
    }

}
