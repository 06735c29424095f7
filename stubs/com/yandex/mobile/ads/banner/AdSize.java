// Stand-in for Yandex Mobile Ads' banner size (com.yandex.mobile.ads.banner.AdSize), not served, as the
// Mintegral adapter's MintegralAdSizeConfigurator makes one: an inline banner of the given size in dp.
package com.yandex.mobile.ads.banner;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize inlineSize(int width, int height) {
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
