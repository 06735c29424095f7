// Stand-in for Yandex's Mintegral mediation helper (not served), named as the merged
// app/dispatch3/ClickDispatcher uses it: a click on the AdChoices view, which has no page to open here.
package com.yandex.mobile.ads.mediation.mintegral;

import android.view.View;
import com.mbridge.msdk.widget.MBAdChoice;

public final class mio {
    private mio() {
    }

    public static void a(MBAdChoice adChoice, View view) {
        adChoice.setPressed(false);
    }
}
