// Stand-in for an internal of Google Mobile Ads (not served), as the merged ll1 extends it: a base
// whose f() drops what a subclass holds and whose g() describes it.
package com.google.android.gms.internal.ads;

public abstract class dy1 {
    public abstract void f();

    public abstract String g();
}
