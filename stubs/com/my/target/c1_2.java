// Stand-in for an obfuscated myTarget click handler (not served), named as the merged
// app/callbacks/ClickRouter uses it: clicks on its ad views, which open nothing here.
package com.my.target;

import android.view.View;

public class c1_2 {
    public View lastClicked;

    public void a(View view) {
        lastClicked = view;
    }

    public void b(View view) {
        lastClicked = view;
    }
}
