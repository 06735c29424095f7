/*
 * Holds no state; the public int constructor ignores its argument and delegates to the private
 * one.
 */
package app.browse;

public final class LayoutConstants {
   public LayoutConstants(int i) {
      this();
   }

   private LayoutConstants() {
   }
}
