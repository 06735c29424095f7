// Stand-in for androidx.dynamicanimation's AnimationHandler (internal), under the name that
// app/runnables/TaskDispatcher uses: the running animations, their start delays and the frame
// scheduler. Case 3 of TaskDispatcher is its per-frame step, posted through dispatcher.
package animation;

import android.view.Choreographer;
import androidx.collection.SimpleArrayMap;
import java.util.ArrayList;

public class AnimationHandler {
    /** Told when the last animation has finished. */
    public interface IdleHook {
        void onIdle();
    }

    /** Posts frame callbacks on the current thread's choreographer. */
    public static final class Scheduler {
        public final Choreographer choreographer = Choreographer.getInstance();
    }

    public final ArrayList<DynamicAnimation> animations = new ArrayList<>();
    public final SimpleArrayMap<Object, Long> timestamps = new SimpleArrayMap<>();
    public final Scheduler scheduler = new Scheduler();
    public boolean needsCleanup;
    public float timeScale = 1.0f;
    public IdleHook sdkHook = () -> { };
    /** The per-frame step to run (TaskDispatcher case 3 over this handler's dispatcher object). */
    public Runnable dispatcher;
    /** The object that owns this handler, and the handler it reaches. */
    public AnimationHandler owner = this;
    public Object handler = this;
}
