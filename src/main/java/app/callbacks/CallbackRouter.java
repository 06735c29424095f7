/*
 * Turns the two-argument l_2.b_2 callback into a four-argument call. It supplies a stored argument
 * and scale captured at construction and picks the receiver type by selector.
 */
package app.callbacks;

import com.my.target.c3_2;
import com.my.target.h3_2;
import com.my.target.l3_2;
import com.my.target.m_2;
import com.my.target.p3_2;
import com.my.target.t_2;
import com.my.target.v5_2;
import com.my.target.w3_2;

public final class CallbackRouter implements com.my.target.l_2.b_2 {
    final public int selector;
    /**
     * Typed as Object because its real type depends on selector: c3_2 for 0 and l3_2 otherwise. A
     * mismatch fails with ClassCastException only when the callback fires.
     */
    final public Object target;
    final public t_2 argument;
    final public float scale;

    @Override
    public final void a(t_2 banner, m_2 clickArea) {
        // The banner and argument are downcast as matching pairs, h3_2 with w3_2 or p3_2 with
        // v5_2, so each router must be built with consistent types.
        switch (selector) {
            case 0:
                c3_2 firstTarget = (c3_2)target;
                w3_2 firstArgument = (w3_2)argument;
                float firstScale = scale;

                h3_2 firstBanner = (h3_2)banner;
                firstTarget.a(firstArgument, firstScale, firstBanner, clickArea);
                break;
            default:
                l3_2 secondTarget = (l3_2)target;
                v5_2 secondArgument = (v5_2)argument;
                float secondScale = scale;
                p3_2 secondBanner = (p3_2)banner;
                secondTarget.a(secondArgument, secondScale, secondBanner, clickArea);
        }
    }

    public CallbackRouter(Object target, t_2 argument, float scale, int selector) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
        this.scale = scale;


    }
}
