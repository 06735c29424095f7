/*
 * Names the three ad networks and maps each one by ordinal to the matching app.billing.AdProvider
 * constant.
 */
package app.ads;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdProvider {
   ADMOB,
   YANDEX,
   CUSTOM;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return entries;
   }

   public final app.billing.AdProvider toSdkProvider() {
      switch(this.ordinal()) {
      case 0:
         return app.billing.AdProvider.ADMOB;
      case 1:
         return app.billing.AdProvider.YANDEX;
      case 2:
         return app.billing.AdProvider.CUSTOM;
      // This branch is unreachable for the three declared constants, since ordinals only run from
      // 0 to 2.
      default:
         throw new RuntimeException("Unsupported provider");
      }
   }
}
