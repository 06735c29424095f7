/*
 * Single callback that receives an l5_2 source and a d3_2 value.
 */
package androidx.media3.session;

public interface a5_2 {
    void e(l5_2 source, d3_2 info);
}
