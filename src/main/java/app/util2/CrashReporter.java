package app.util2;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.o_2;

public final class CrashReporter {
    public static void reportToDropBox(Context context, Throwable throwable) {
        try {
            o_2.h(context);
            o_2.h(throwable);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
    }
}
