// Stand-in for an obfuscated myTarget ad view controller (not served), named as the merged
// app/callbacks/IndexedClickListener and BooleanRouter use it: clicks that open nothing here, and a
// reported flag it keeps.
package com.my.target;

import android.view.View;

public class r7_2 {
    public View lastClicked;
    public boolean lastResult;

    public void a(View view) {
        lastClicked = view;
    }

    public void b(View view) {
        lastClicked = view;
    }

    public void c(View view) {
        lastClicked = view;
    }

    public void d(View view) {
        lastClicked = view;
    }

    public void e(View view) {
        lastClicked = view;
    }

    public void b(boolean result) {
        lastResult = result;
    }

    public void c(boolean result) {
        lastResult = result;
    }
}
