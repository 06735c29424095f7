// Stand-in for an internal of Google Mobile Ads (not served), named as app/runnables/TaskDispatcher
// uses it: an event queue of the SDK's player; f(index, action) records an action for the index.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class et0 {
    public final List<Object[]> events = new ArrayList<>();

    public void f(int index, Object action) {
        events.add(new Object[]{index, action});
    }
}
