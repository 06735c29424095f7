/*
 * Three ad source constants, with Kotlin enum entries cached from values().
 */
package app.billing;

public enum AdProvider {
    ADMOB, YANDEX, CUSTOM;

    private static final kotlin.enums.EnumEntries<AdProvider> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
