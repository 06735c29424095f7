// Stand-in for androidx.dynamicanimation's SpringAnimation state, under the name that
// app/runnables/TaskDispatcher uses (its case 3 advances these on each frame).
package animation;

import java.util.ArrayList;

public class DynamicAnimation {
    private static AnimationHandler instance;

    public final SpringForce spring;
    public final ArrayList<Object> listeners = new ArrayList<>();
    public float value;
    public float velocity;
    public float pendingFinal = Float.MAX_VALUE;
    public float minValue = -Float.MAX_VALUE;
    public float maxValue = Float.MAX_VALUE;
    public long lastUpdate;
    public boolean needsInit;
    public boolean pendingRemoval;
    public boolean active;

    public DynamicAnimation(SpringForce spring) {
        this.spring = spring;
    }

    /** The handler of the current thread's animations. */
    public static synchronized AnimationHandler getInstance() {
        if (instance == null) instance = new AnimationHandler();
        return instance;
    }

    /** Applies a new value; subclasses set it on their target. */
    public void update(float value) {
        this.value = value;
    }
}
