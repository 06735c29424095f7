/*
 * Click listener that routes the view to target.a for selector 0 and to target.b for any other
 * selector.
 */
package app.callbacks;

import android.view.View;

import com.my.target.c1_2;

public final class ClickRouter implements View.OnClickListener {
    final public int selector;
    final public c1_2 target;

    /**
     * The selector is fixed here, so one instance always takes the same branch.
     */
    public ClickRouter(c1_2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int selector = (this.selector);
        switch (selector) {
            case 0:
                target.a(view);
                break;
            default:
                target.b(view);
                break;
        }

    }
}
