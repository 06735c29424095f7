// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.common.AdError), not served. The app
// implements it (app/ads/YandexLoadListener), so it is an interface.
package com.yandex.mobile.ads.common;

public interface AdError {
    String getDescription();
}
