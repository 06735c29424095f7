// Stand-in for an internal of Google Mobile Ads (not served), as the merged oo0's d() returns it: an empty type.
package com.google.android.gms.internal.ads;

public class no0 {
}
