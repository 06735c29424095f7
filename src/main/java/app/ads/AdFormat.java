/*
 * Lists the five ad formats and keeps their entries in a static list built from values().
 */
package app.ads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdFormat {
   INTERSTITIAL,
   REWARDED,
   REWARDED_INTERSTITIAL,
   CUSTOM_REWARDED,
   APP_OPEN;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
