// Stand-in for an SDK-internal type (a transition's view-bounds step) merged into app/dispatch/ActionRunnable: the view's bounds into rect.
package androidx.fragment.app;

import android.graphics.Rect;
import android.view.View;

public final class w1_2 {
    public static void j(View view, Rect rect) {
        if (view != null) {
            view.getGlobalVisibleRect(rect);
        }
    }
}
