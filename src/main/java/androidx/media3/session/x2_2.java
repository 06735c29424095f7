/*
 * Holds an i0_2 reference plus two mutable flags, b and c.
 */
package androidx.media3.session;

public final class x2_2 {
  public boolean b;
  public boolean c;
  public final i0_2 a;

  public x2_2(i0_2 a) {
    this.a = a;
  }
}
