/*
 * One final class implements many callback interfaces; each method either forwards to a fixed
 * static or instance call or switches on kind. Only five methods read kind, so an instance's kind
 * matters only through the interface it is used by, and the remaining methods behave the same for
 * every kind.
 */
package app.dispatch3;

import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import yads.af_2;
import yads.dw0;
import yads.e73;
import yads.fm1;
import yads.h73;
import yads.i73;
import yads.ik1;
import yads.iv1;
import yads.iz;
import yads.jm1;
import yads.k33;
import yads.kb0;
import yads.ks2;
import yads.kv1;
import yads.kz;
import yads.md0;
import yads.me2;
import yads.mf1;
import yads.mn0;
import yads.ms2;
import yads.mx;
import yads.mx0;
import yads.n83;
import yads.nf1;
import yads.o20;
import yads.od0;
import yads.p63;
import yads.ql2;
import yads.qs0;
import yads.r63;
import yads.rk0;
import yads.s21;
import yads.tl1;
import yads.u21;
import yads.uc_2;
import yads.v01;
import yads.vk1;
import yads.wk1;
import yads.wq;
import yads.wy0;
import yads.xq;
import yads.xv;

public final class ServiceDispatcher implements wq, s21, nf1, wy0, iz, md0, kz, rk0, g0.b0_2, vk1, mf1, mn0 {
    public final int kind;

    public ServiceDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 26 uses wk1.a and every other kind uses wk1.b; input must be an ik1.
     */
    @Override
    public final int a(Object input) {
        int kind = this.kind;
        ik1 value = (ik1) input;
        switch (kind) {
            case 26:
                return wk1.a(value);
            default:
                return wk1.b(value);
        }
    }

    @Override
    public final void accept(Object input) {
        ms2.a((ks2) input);
    }

    /**
     * Kind 7 maps an e73 through kv1.a; any other kind wraps an xv in a fresh kb0 on each call.
     */
    @Override
    public final Object apply_2(Object input) {
        switch (kind) {
            case 7:
                return kv1.a((e73) input);
            default:
                return new kb0((xv) input);
        }
    }

    @Override
    public final void e() {
        qs0.a();
    }

    /**
     * Kind 5 uses k33.b rather than an a method; kinds with no case, such as 3 or 23, decode
     * through v01.b.
     */
    @Override
    public final xq fromBundle(Bundle bundle) {
        switch (kind) {
            case 0: return fm1.a(bundle);
            case 1: return h73.a(bundle);
            case 2: return i73.a(bundle);
            case 4: return jm1.a(bundle);
            case 5: return k33.b(bundle);
            case 9: return mx.a(bundle);
            case 10: return mx0.a(bundle);
            case 11: return n83.a(bundle);
            case 12: return o20.a(bundle);
            case 16: return p63.a(bundle);
            case 17: return ql2.a(bundle);
            case 19: return r63.a(bundle);
            case 22: return tl1.a(bundle);
            default: return v01.b(bundle);
        }
    }

    /**
     * Casts input to me2, so any other type throws ClassCastException.
     */
    @Override
    public final void invoke(Object input) {
        ((me2) input).onRenderedFirstFrame();
    }

    /**
     * Returns uc_2.a's result unchanged for the given view and insets.
     */
    @Override
    public final g0.i2_2 p(View view, g0.i2_2 insets) {
        return uc_2.a(view, insets);
    }

    @Override
    public final void release() {
        TrackingUtils.release();
    }

    /**
     * Kind 13 uses od0.a and other kinds use od0.b; the declared reflection exceptions propagate
     * to the caller unhandled.
     */
    @Override
    public final Constructor a() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (kind) {
            case 13:
                return od0.a();
            default:
                return od0.b();
        }
    }

    @Override
    public final void a(Object target, dw0 mapper) {
        kb0.a((af_2) target, mapper);
    }

    /**
     * Kind 3 uses iv1.a and other kinds use u21.b, passing the five ints in the same order.
     */
    @Override
    public final boolean a(int flags1, int flags2, int flags3, int flags4, int flags5) {
        switch (kind) {
            case 3:
                return iv1.a(flags1, flags2, flags3, flags4, flags5);
            default:
                return u21.b(flags1, flags2, flags3, flags4, flags5);
        }
    }
}
