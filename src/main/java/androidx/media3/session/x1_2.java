/*
 * Carries one command set to a controller-side holder. a() stores the set on a connected holder
 * and recomputes the state derived from it, notifying listeners only on real changes. f() sends
 * the set to a c3_2 callback along with a sequence number.
 */
package androidx.media3.session;

import android.os.Looper;
import android.os.RemoteException;

import java.util.Objects;

public final class x1_2 implements z1_2, m3_2 {

  public final playback.CommandSet b;

  public x1_2(playback.CommandSet commands) {
    this.b = commands;
  }

  @Override
  public final void a(k1_2 holder) {
    boolean playlistChanged = false;
    playback.CommandSet commands = this.b;
    g0_2 controller = holder.a;
    if (holder.isConnected()) {
        playback.CommandSet wrapper = holder.y;
        // Nothing happens when the holder is disconnected or when the set equals the current y;
        // Objects.equals also counts two nulls as equal.
        if (!Objects.equals(wrapper, commands)) {
            holder.y = commands;
            playback.CommandSet latestPlayerInfo = holder.z;
            // z is rebuilt from x and the new set. Only if z differs are u and v rebuilt and event
            // 13 sent to the listeners in i.
            holder.z= k1_2.K(holder.x, commands);
            boolean playerInfoChanged = !holder.z.equals(latestPlayerInfo);
            boolean timelineChanged = false;
            if (playerInfoChanged) {
                com.google.common.collect.t_2 prevPlaylist = holder.u;
                com.google.common.collect.t_2 prevTimeline = holder.v;
                holder.u=k1_2.b0(holder.t, holder.s, holder.w, holder.z, holder.J);
                holder.v=k1_2.a0(holder.u, holder.s, holder.J, holder.w, holder.z);
                // Comparing with the previous u and v ensures the steps below run only when those
                // values actually changed.
                playlistChanged = !holder.u.equals(prevPlaylist);
                timelineChanged = !holder.v.equals(prevTimeline);
                holder.i.f(13, new k0_2(holder, 14));
            }
            if (timelineChanged) {
              controller.getClass();
              // Both branches require the current thread to own the looper of controller.f and
              // throw otherwise.
              base.Checks.requireState(Looper.myLooper() == controller.f.getLooper());
                controller.e.getClass();
            }
            if (playlistChanged) {
              controller.getClass();
              base.Checks.requireState(Looper.myLooper() == controller.f.getLooper());
              // A changed u is reported to controller.e through b().
              controller.e.b();
            }
        }
    }
  }

  @Override
  public final void f(c3_2 callback, int seq) throws RemoteException {
    // Passes seq and the held set to the callback; a RemoteException propagates to the caller.
    callback.u(seq, b);
  }
}
