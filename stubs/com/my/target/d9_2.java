// Stand-in for an obfuscated myTarget click handler (not served), named as the merged
// app/callbacks/MultiClickListener uses it: clicks on its ad views, which open nothing here.
package com.my.target;

import android.view.View;

public class d9_2 {
    public View lastClicked;

    public void a(View view) {
        lastClicked = view;
    }

    public void b(View view) {
        lastClicked = view;
    }

    public void c(View view) {
        lastClicked = view;
    }
}
