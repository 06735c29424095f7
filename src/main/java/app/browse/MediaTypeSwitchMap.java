/*
 * Table from each ContentType ordinal to a switch case number: EBOOKS gets 1, AUDIOBOOKS gets 2,
 * and every other constant stays 0.
 */
package app.browse;

import app.billing.ContentType;

public abstract class MediaTypeSwitchMap {
   public static final int[] $SwitchMap$app$billing$ContentType;

   static {
      int[] ordinals = new int[ContentType.values().length];
      // Catching NoSuchFieldError keeps the table usable if a constant is absent at run time.
      try {
         ordinals[ContentType.EBOOKS.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[ContentType.AUDIOBOOKS.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$app$billing$ContentType = ordinals;
   }
}
