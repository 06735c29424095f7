/*
 * Declares two abstract accessors, d and e, for subclasses of lg0 to supply.
 */
package com.google.android.gms.internal.ads;

public abstract class oo0 extends lg0 {
   public abstract no0 d();

   public abstract ro0 e();
}
