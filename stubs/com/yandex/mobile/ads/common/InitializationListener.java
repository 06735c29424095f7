// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.common.InitializationListener), not served.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
