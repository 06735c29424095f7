/*
 * Holds no state; the public int constructor ignores its value and defers to the private
 * no-argument one.
 */
package app.browse;

public final class ResourceConstants {
   public ResourceConstants(int i) {
      this();
   }

   private ResourceConstants() {
   }
}
