package app.billing;

public enum AdProvider {
    ADMOB, YANDEX, CUSTOM;

    /**
     * ENTRIES is built once from values(), in declaration order.
     */
    private static final ji.a_2<AdProvider> ENTRIES = hb.b_2.m(values());
}
