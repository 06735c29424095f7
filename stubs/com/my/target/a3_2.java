// Stand-in for an obfuscated myTarget internal (not served), named as the merged
// app/callbacks/BooleanRouter uses it: b_2 is the listener that is told a yes/no result.
package com.my.target;

public class a3_2 {
    public interface b_2 {
        void a(boolean result);
    }
}
