// Stand-in for an obfuscated AppCompat internal (a tooltip's hide runnable), named as
// app/runnables/TaskDispatcher uses it: a() hides the tooltip's view.
package androidx.appcompat.widget;

import android.view.View;

public class b4_2 {
    public final View view;

    public b4_2(View view) {
        this.view = view;
    }

    public void a() {
        view.setVisibility(View.GONE);
    }
}
