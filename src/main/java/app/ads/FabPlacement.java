/*
 * Names the two places where a floating action button can appear.
 */
package app.ads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FabPlacement {
   PLAYER_FAB,
   APP_SCREEN;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
