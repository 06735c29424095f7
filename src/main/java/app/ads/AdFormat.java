package app.ads;

import enums.EnumEntries;
import enumsupport.EnumEntriesHelper;

public enum AdFormat {
   INTERSTITIAL,
   REWARDED,
   REWARDED_INTERSTITIAL,
   CUSTOM_REWARDED,
   APP_OPEN;

   /**
    * Cached entry list, built once from values() when the class loads.
    */
   private static final EnumEntries entries = EnumEntriesHelper.enumEntries((Enum[])values());
}
