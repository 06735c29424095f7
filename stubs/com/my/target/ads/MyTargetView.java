// Stand-in for myTarget's banner view (com.my.target.ads.MyTargetView, not served), as the Yandex myTarget
// adapter's MyTargetAdSizeConfigurator uses it: only its banner sizes, the three fixed ones and one fitted
// to a given width and height.
package com.my.target.ads;

import android.content.Context;

public class MyTargetView {
    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);

        private final int width;
        private final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static AdSize getAdSizeForCurrentOrientation(int width, int height, Context context) {
            return new AdSize(width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
