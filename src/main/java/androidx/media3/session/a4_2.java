/*
 * Implements c3_2 with every callback left empty, so an instance only carries a legacy f1_2 value.
 * Equality and hashing depend only on that value, so two instances wrapping equal values are
 * interchangeable as map keys or in sets.
 */
package androidx.media3.session;

import android.app.PendingIntent;

import java.util.Objects;

import player.PlayerCommands;

public final class a4_2 implements c3_2 {
    public final androidx.media3.session.legacy.f1_2 b;

    public a4_2(androidx.media3.session.legacy.f1_2 legacyInfo) {
        this.b = legacyInfo;
    }

    /**
     * This and every other callback ignore all their arguments.
     */
    @Override
    public final void e(int i, c2_2 payload, String text) {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Matches the exact class only; a null b on either side is handled by Objects.equals.
        if (obj == null || obj.getClass() != a4_2.class) {
            return false;
        }
        return Objects.equals(this.b, ((a4_2) obj).b);
    }

    @Override
    public final void h(int i, q5_2 state) {
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array of b, which agrees with equals comparing only b.
        return Objects.hash(new Object[]{this.b});
    }

    @Override
    public final void i() {
    }

    @Override
    public final void l(int i, PendingIntent pendingIntent) {
    }

    @Override
    public final void m(int i, u5_2 update, boolean flag, boolean otherFlag, int value) {
    }

    @Override
    public final void p(int i) {
    }

    @Override
    public final void q(int i, j5_2 info, PlayerCommands commands, boolean flag, boolean otherFlag) {
    }

    @Override
    public final void s(int i, int first, int second) {
    }

    @Override
    public final void u(int i, PlayerCommands commands) {
    }

    @Override
    public final void v(int i, int code, c2_2 payload, String text) {
    }

    @Override
    public final void w(int i, c0_2 value) {
    }

    @Override
    public final void z(int i, v5_2 value) {
    }
}
