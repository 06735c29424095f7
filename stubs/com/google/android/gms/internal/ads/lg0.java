// Stand-in for an internal of Google Mobile Ads (not served), as the merged oo0 extends it: an empty base.
package com.google.android.gms.internal.ads;

public abstract class lg0 {
}
