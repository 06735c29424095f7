// Stand-in for an internal of Google Mobile Ads (not served), as the merged oo0's e() returns it: an empty type.
package com.google.android.gms.internal.ads;

public class ro0 {
}
