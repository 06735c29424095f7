// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ClickDispatcher2 uses it: a click on one of its ad views, which opens nothing here.
package yads;

import android.view.View;

public class mr1 {
    public View lastClicked;

    public static void a(mr1 owner, y90 listener, View view) {
        owner.lastClicked = view;
    }

    public static void b(mr1 owner, y90 listener, View view) {
        owner.lastClicked = view;
    }
}
