// Stand-in for an obfuscated myTarget internal (not served), named as the merged
// app/callbacks/RunnableRouter uses it: its two steps, which have nothing to do here but count.
package com.my.target;

public class s9_2 {
    public int runs;

    public void a() {
        runs++;
    }

    public void b() {
        runs++;
    }
}
