// Stand-in for myTarget's rating view (not served), named as app/runnables/TaskDispatcher uses it:
// a() redraws it.
package com.my.target.common.views;

import android.content.Context;
import android.view.View;

public class StarsRatingView extends View {
    public StarsRatingView(Context context) {
        super(context);
    }

    public void a() {
        invalidate();
    }
}
