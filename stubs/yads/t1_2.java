// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/HelperClickDispatcher uses it: a click on one of its ad views, which opens nothing here.
package yads;

import android.view.View;

public class t1_2 {
    public View lastClicked;

    public static void a(t1_2 helper, View view) {
        helper.lastClicked = view;
    }

    public static void b(t1_2 helper, View view) {
        helper.lastClicked = view;
    }
}
