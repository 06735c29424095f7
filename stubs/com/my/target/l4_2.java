// Stand-in for an obfuscated myTarget internal (not served) that the merged
// app/callbacks/PairClickListener hands to w4_2 with a click: only passed along.
package com.my.target;

public class l4_2 {
}
