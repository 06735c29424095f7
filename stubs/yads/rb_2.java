// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ClickDispatcher uses it: a click on one of its ad views, which opens nothing here.
package yads;

import android.view.View;

public class rb_2 {
    public int clicks;

    public static void a(rb_2 target, View view) {
        target.clicks++;
    }
}
