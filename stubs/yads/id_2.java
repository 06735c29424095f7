// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/DismissDispatcher uses it: a dismissed ad dialog, with nothing more to do here.
package yads;

import android.content.DialogInterface;

public class id_2 {
    public static void a(DialogInterface dialog) {
    }
}
