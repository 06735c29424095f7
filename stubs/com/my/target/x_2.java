// Stand-in for an obfuscated myTarget click handler (not served), named as the merged
// app/dispatch3/ClickDispatcher uses it: a click on its ad view, which opens nothing here.
package com.my.target;

import android.view.View;

public class x_2 {
    public View lastClicked;

    public void a(View view) {
        lastClicked = view;
    }
}
