package app.ads;

import enums.EnumEntries;
import enumsupport.EnumEntriesHelper;

public enum FabPlacement {
   PLAYER_FAB,
   APP_SCREEN;

   /**
    * Cached entry list, built once from values() when the class loads.
    */
   private static final EnumEntries entries = EnumEntriesHelper.enumEntries((Enum[])values());
}
