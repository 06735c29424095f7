// Stand-in for an obfuscated myTarget click handler (not served), named as the merged
// app/callbacks/ActionClickListener uses it: clicks on its ad views, which open nothing here.
package com.my.target;

import android.view.View;

public class d8_2 {
    public View lastClicked;

    public static void a(d8_2 target, View view) {
        target.lastClicked = view;
    }

    public static void b(d8_2 target, View view) {
        target.lastClicked = view;
    }
}
