/*
 * Five trigger constants, with a Kotlin enum entries list cached from values().
 */
package app.billing;

public enum AdTrigger {
    PLAY_BUTTON, REWARDED_ADS, HOUR_LISTENED, DOWNLOAD_BUTTON, BOOK_ENDED;

    private static final kotlin.enums.EnumEntries<AdTrigger> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
