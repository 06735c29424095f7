package app.ads;

import app.billing.SdkAdProvider;
import enums.EnumEntries;
import enumsupport.EnumEntriesHelper;

public enum AdProvider {
   ADMOB,
   YANDEX,
   CUSTOM;

   private static final EnumEntries entries = EnumEntriesHelper.enumEntries((Enum[])values());

   public static EnumEntries getEntries() {
      return entries;
   }

   /**
    * Maps by ordinal, so reordering the constants changes the mapping. With three constants the
    * default branch is never reached.
    */
   public final SdkAdProvider toSdkProvider() {
      switch(this.ordinal()) {
      case 0:
         return SdkAdProvider.ADMOB;
      case 1:
         return SdkAdProvider.YANDEX;
      case 2:
         return SdkAdProvider.CUSTOM;
      default:
         throw new RuntimeException("Unsupported provider");
      }
   }
}
