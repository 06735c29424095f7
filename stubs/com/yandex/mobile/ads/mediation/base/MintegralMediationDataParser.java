// Stand-in for the Yandex Mintegral mediation adapter's data parser (not served), as
// MintegralAdSizeConfigurator reads it: the banner size the network's server and the local settings ask for
// (null where not given), held as it was handed in.
package com.yandex.mobile.ads.mediation.base;

public class MintegralMediationDataParser {
    private final Integer serverAdWidth;
    private final Integer serverAdHeight;
    private final Integer localAdWidth;
    private final Integer localAdHeight;

    public MintegralMediationDataParser(Integer serverAdWidth, Integer serverAdHeight, Integer localAdWidth, Integer localAdHeight) {
        this.serverAdWidth = serverAdWidth;
        this.serverAdHeight = serverAdHeight;
        this.localAdWidth = localAdWidth;
        this.localAdHeight = localAdHeight;
    }

    public Integer parseServerAdWidth() {
        return serverAdWidth;
    }

    public Integer parseServerAdHeight() {
        return serverAdHeight;
    }

    public Integer parseLocalAdWidth() {
        return localAdWidth;
    }

    public Integer parseLocalAdHeight() {
        return localAdHeight;
    }
}
