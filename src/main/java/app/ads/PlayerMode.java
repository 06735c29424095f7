package app.ads;

import enums.EnumEntries;
import enumsupport.EnumEntriesHelper;

public enum PlayerMode {
   PLAYER,
   READER;

   /**
    * Cached entry list, built once from values() when the class loads.
    */
   private static final EnumEntries entries = EnumEntriesHelper.enumEntries((Enum[])values());

   public static EnumEntries getEntries() {
      return entries;
   }
}
