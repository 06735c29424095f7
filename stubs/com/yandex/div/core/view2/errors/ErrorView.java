// Stand-in for Yandex DivKit's error view (not served), named as the merged
// app/dispatch3/ClickDispatcher uses it: a click on its close button hides it.
package com.yandex.div.core.view2.errors;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ErrorView extends FrameLayout {
    public ErrorView(Context context) {
        super(context);
    }

    public static void a(ErrorView errorView, View view) {
        errorView.setVisibility(View.GONE);
    }
}
