/*
 * Comparator that fixes one ordering per instance through kind, casting both arguments to the type
 * that ordering expects. Kinds 0 to 10 defer to static compare methods, while kinds 11 to 14 and
 * the default order by file modification time, by a(), by a nested int, by a long field, or by two
 * keys. Using a kind on the wrong element type throws ClassCastException inside compare.
 */
package app.dispatch3;

import android.net.wifi.ScanResult;

import com.my.target.o8;
import com.my.target.w8_2;
import com.my.target.za_2;

import java.io.File;
import java.util.Comparator;

import app.expression.d_2;

import yads.gj0;
import yads.jj0;
import yads.jt;
import yads.lo3;
import yads.mo3;
import yads.mx0;
import yads.to;
import yads.to3;
import yads.uo;
import yads.vo;

public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        switch (kind) {
            case 0:
                return jj0.a((gj0) lhs, (gj0) rhs);
            case 1:
                return jt.a((jt) lhs, (jt) rhs);
            case 2:
                return mo3.a((mo3) lhs, (mo3) rhs);
            case 3:
                return to.a((mx0) lhs, (mx0) rhs);
            case 4:
                return to3.a((lo3) lhs, (lo3) rhs);
            case 5:
                return vo.a((uo) lhs, (uo) rhs);
            case 6:
                return com.my.target.w1_2.a((File) lhs, (File) rhs);
            case 7:
                return com.my.target.z1_2.f_2.a((ScanResult) lhs, (ScanResult) rhs);
            case 8:
                return za_2.a((o8) lhs, (o8) rhs);
            case 9:
                return za_2.b((w8_2) lhs, (w8_2) rhs);
            case 10:
                return za_2.a((w8_2) lhs, (w8_2) rhs);
            case 11: {
                // Newest file first.
                File left = (File) lhs;
                File right = (File) rhs;
                // Swapping the arguments reverses the order: left at 200 and right at 100 gives
                // Long.compare(100, 200) = -1, so left comes first; missing files report 0 and
                // sort last.
                return Long.compare(right.lastModified(), left.lastModified());
            }
            case 12: {
                xb.e1_2.c_2 left = (xb.e1_2.c_2) lhs;
                xb.e1_2.c_2 right = (xb.e1_2.c_2) rhs;
                return left.a().compareTo(right.a());
            }
            case 13: {
                w3.f_2 left = (w3.f_2) lhs;
                w3.f_2 right = (w3.f_2) rhs;
                // Integer.compare avoids the overflow that subtracting two ints could cause.
                return Integer.compare(left.a.b, right.a.b);
            }
            case 14: {
                d_2 left = (d_2) lhs;
                d_2 right = (d_2) rhs;
                return Long.compare(left.b, right.b);
            }
            default: {
                z1.b_2 left = (z1.b_2) lhs;
                z1.b_2 right = (z1.b_2) rhs;
                // Orders by c ascending, then by b's natural order on ties: c values 1 and 2 give
                // -1 whatever b holds.
                int compared = Integer.compare(left.c, right.c);
                return compared == 0 ? left.b.compareTo(right.b) : compared;
            }
        }
    }
}
