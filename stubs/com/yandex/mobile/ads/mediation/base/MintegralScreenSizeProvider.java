// Stand-in for the Yandex Mintegral mediation adapter's screen-size helper (not served), as
// MintegralAdSizeConfigurator asks it: the screen's width and height in dp.
package com.yandex.mobile.ads.mediation.base;

import android.content.Context;
import android.util.DisplayMetrics;

public class MintegralScreenSizeProvider {
    public int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }
}
