/*
 * Runnable that carries two untyped objects and, when run, performs the single action selected by
 * kind, casting primary and secondary to the types that action needs. Most kinds forward the pair
 * to a static or instance method. A few do the work inline: swapping the surface of a spherical
 * video view, running an action under a given thread priority and StrictMode policy, delivering a
 * Callable's outcome to a handler, and finishing a scheduled job. A second constructor fixes kind
 * 7, taking its arguments in the order that case uses.
 */
package app.dispatch3;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.StrictMode;
import android.view.Surface;
import android.widget.ProgressBar;

import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.my.target.g7_2;
import com.my.target.h6_2;
import com.my.target.lb_2;
import com.my.target.q5_2;
import com.my.target.q6_2;
import com.my.target.r2_2;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import yads.bg_2;
import yads.co0;
import yads.dr2;
import yads.g9_2;
import yads.j5_2;
import yads.l4_2;
import yads.n7_2;
import yads.pq2;
import yads.sk2;
import yads.so;
import yads.tc1;
import yads.tk2;
import yads.uh_2;
import yads.uk2;
import yads.v02;
import yads.v22;
import yads.v4_2;
import yads.ve_2;
import yads.vk2;
import yads.w02;
import yads.wz1;
import yads.z4_2;
import yads.zn0;

public final class TaskRunner implements Runnable {
    public final int kind;
    /**
     * primary and secondary have no fixed type; a pair that does not match its kind's casts throws
     * ClassCastException in run.
     */
    public final Object primary;
    public final Object secondary;

    public TaskRunner(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 0:
                sk2.a((sk2) primary, (l4_2) secondary);
                return;
            case 1:
                so.a((so) primary, (g9_2) secondary);
                return;
            case 2:
                tc1.b((tc1) primary, (g9_2) secondary);
                return;
            case 3:
                tk2.a((tk2) primary, (j5_2) secondary);
                return;
            // Here primary is the n7_2 and secondary the tk2, the reverse of case 3's roles; case
            // 16 does the same for vk2.
            case 4:
                tk2.a((n7_2) primary, (tk2) secondary);
                return;
            case 5:
                uh_2.a((uh_2) primary, (Activity) secondary);
                return;
            case 6:
                uk2.a((uk2) primary, (dr2) secondary);
                return;
            // secondary is passed first here, matching the argument order of the kind 7
            // constructor.
            case 7:
                uk2.a((l4_2) secondary, (uk2) primary);
                return;
            case 8:
                v02.a((v02) primary, (v22) secondary);
                return;
            case 9:
                v02.a((v02) primary, (w02) secondary);
                return;
            case 10:
                v02.a((v02) primary, (l4_2) secondary);
                return;
            case 11:
                v02.a((v02) primary, (List) secondary);
                return;
            case 12:
                v4_2.a((v4_2) primary, (z4_2) secondary);
                return;
            case 13:
                ve_2.a((ve_2) primary, (bg_2) secondary);
                return;
            case 14:
                vk2.a((vk2) primary, (pq2) secondary);
                return;
            case 15:
                vk2.a((vk2) primary, (j5_2) secondary);
                return;
            case 16:
                vk2.a((n7_2) primary, (vk2) secondary);
                return;
            case 17:
                wz1.a((wz1) primary, (j5_2) secondary);
                return;
            case 18:
                ((zn0) primary).a((co0) secondary);
                return;
            case 19:
                // Swap in a surface for the new texture, notify listeners, then release the old pair.
                SphericalGLSurfaceView view = (SphericalGLSurfaceView) primary;
                SurfaceTexture texture = (SurfaceTexture) secondary;
                SurfaceTexture oldTexture = view.h;
                // Both old references are read before the fields are overwritten so they can be
                // released afterwards; on the first swap they are null.
                Surface oldSurface = view.i;
                Surface surface = new Surface(texture);
                view.h = texture;
                view.i = surface;
                // CopyOnWriteArrayList iterates a snapshot, so listeners added or removed during
                // notification do not throw ConcurrentModificationException.
                for (v1.s_2 holder : (CopyOnWriteArrayList<v1.s_2>) view.b) {
                    holder.b.n0(surface);
                }
                // The old texture and surface are released only after every holder has been given
                // the new surface.
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            case 20:
                pb.a_2 wrapper = (pb.a_2) primary;
                Runnable action = (Runnable) secondary;
                // Priority and policy change the thread running this task and stay in effect after
                // action returns; a null policy leaves the current one.
                android.os.Process.setThreadPriority(wrapper.c);
                StrictMode.ThreadPolicy policy = wrapper.d;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                action.run();
                return;
            case 21:
                Callable callable = (Callable) primary;
                t.a_2 taggedHandler = (pb.h_2) ((ea.a_2) secondary).c;
                try {
                    // The result of call goes to j; any Exception it throws goes to k instead,
                    // while Errors propagate out of run.
                    taggedHandler.j(callable.call());
                } catch (Exception e) {
                    taggedHandler.k(e);
                }
                return;
            case 22:
                JobService service = (JobInfoSchedulerService) primary;
                JobParameters params = (JobParameters) secondary;
                int i = JobInfoSchedulerService.b;
                // Passing false tells JobScheduler not to reschedule this job.
                service.jobFinished(params, false);
                return;
            case 23:
                com.yandex.mobile.ads.mediation.mintegral.k_2.a((com.yandex.mobile.ads.mediation.mintegral.k_2) primary, (Activity) secondary);
                return;
            case 24:
                ((g7_2) primary).a((ProgressBar) secondary);
                return;
            case 25:
                ((h6_2) primary).a((Context) secondary);
                return;
            case 26:
                ((lb_2) primary).f((String) secondary);
                return;
            case 27:
                ((q5_2) primary).a((Context) secondary);
                return;
            case 28:
                ((q6_2.d_2) primary).a((String) secondary);
                return;
            // Kinds 29 and above, and negative kinds, run r2_2.a with a Context.
            default:
                ((r2_2) primary).a((Context) secondary);
        }
    }

    /**
     * Fixes kind 7 and takes secondary before primary, the order in which case 7 passes them to
     * uk2.a.
     */
    public TaskRunner(l4_2 secondary, uk2 primary) {
        kind = 7;
        this.secondary = secondary;
        this.primary = primary;
    }
}
