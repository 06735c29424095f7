/*
 * Lookup from AdProvider ordinal to the case numbers 1 to 3 used by switches over that enum.
 */
package app.chapters;

import app.ads.AdProvider;

// Maps ad networks to switch case indices.
public abstract class AdsNetworkSwitchMap {
    public static final int[] $SwitchMap$app$ads$AdsNetwork;

    static {
        // Unlisted constants, and any constant missing at run time (its NoSuchFieldError is
        // caught), keep 0.
        int[] mapping = new int[AdProvider.values().length];
        try {
            mapping[AdProvider.ADMOB.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdProvider.YANDEX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AdProvider.CUSTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ads$AdsNetwork = mapping;
    }
}
