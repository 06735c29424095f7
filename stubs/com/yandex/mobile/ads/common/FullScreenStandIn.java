// Part of the Yandex Mobile Ads stand-in (not served; no such class in the SDK): what the stand-in
// full-screen ads share. Loads succeed on the main thread; show displays a plain placeholder
// dialog and fires onAdShown, onAdImpression, then the reward (rewarded ads), and onAdDismissed
// when the placeholder is closed. An ad shows once; a second show fails.
package com.yandex.mobile.ads.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class FullScreenStandIn {
    /** The show events the stand-in ads fire, in order. */
    public interface Events {
        void shown();

        void impression();

        void rewarded();

        void failedToShow(AdError error);

        void dismissed();
    }

    private boolean used;

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    protected static ImpressionData impressionData(String adUnitId) {
        return () -> "{\"ad_unit_id\":\"" + adUnitId + "\"}";
    }

    protected void showPlaceholder(Activity activity, Events events) {
        if (used) {
            events.failedToShow(() -> "The ad has already been shown");
            return;
        }
        used = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(label);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> events.dismissed());
        dialog.show();
        events.shown();
        events.impression();
        events.rewarded();
    }
}
