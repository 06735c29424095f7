// Stand-in for androidx.dynamicanimation's MassState (internal), under the name that
// app/runnables/TaskDispatcher uses: a spring's position and velocity after a time step.
package animation;

public final class MotionState {
    public float position;
    public float velocity;

    public MotionState(float position, float velocity) {
        this.position = position;
        this.velocity = velocity;
    }
}
