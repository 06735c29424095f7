// Stand-in for an obfuscated Yandex mobile ads internal (not served), named as the merged
// app/dispatch3/ContextSupplier uses it: values made from a context; here each is the
// application context.
package yads;

import android.content.Context;

public class rn0 {
    public static Object a(Context context) {
        return context.getApplicationContext();
    }

    public static Object b(Context context) {
        return context.getApplicationContext();
    }

    public static Object c(Context context) {
        return context.getApplicationContext();
    }

    public static Object d(Context context) {
        return context.getApplicationContext();
    }

    public static Object e(Context context) {
        return context.getApplicationContext();
    }
}
