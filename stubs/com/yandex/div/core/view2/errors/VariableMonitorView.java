// Stand-in for Yandex DivKit's variable monitor view (not served), named as
// app/runnables/TaskDispatcher uses it: a(view) refreshes it.
package com.yandex.div.core.view2.errors;

import android.content.Context;
import android.view.View;

public class VariableMonitorView extends View {
    public VariableMonitorView(Context context) {
        super(context);
    }

    public static void a(VariableMonitorView view) {
        view.invalidate();
    }
}
