package app.ads;

import app.billing.AppStartupManager;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class ProviderChooser {
   public List ids;
   public String selectedId;

   // Ids in the list are served by Yandex, all others by AdMob.
   public final AdProvider selectProvider() {
      return CollectionsKt.contains((Iterable)this.ids, this.selectedId) ? AdProvider.YANDEX : AdProvider.ADMOB;
   }

   public ProviderChooser() {
      // Holds the restrictedCountries list by reference, so later changes to that list change what
      // selectProvider returns.
      this.ids = AppStartupManager.restrictedCountries;
   }
}
