// Stand-in for an obfuscated myTarget click handler (not served), named as the merged
// app/callbacks/PairClickListener uses it: clicks on its views, each with an l4_2, which open nothing here.
package com.my.target;

import android.view.View;

public class w4_2 {
    public l4_2 lastSecondary;
    public View lastClicked;

    public void a(l4_2 secondary, View view) {
        lastSecondary = secondary;
        lastClicked = view;
    }

    public void b(l4_2 secondary, View view) {
        lastSecondary = secondary;
        lastClicked = view;
    }
}
