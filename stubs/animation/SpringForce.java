// Stand-in for androidx.dynamicanimation's SpringForce internals, under the name that
// app/runnables/TaskDispatcher uses: a damped spring towards finalPosition.
package animation;

public class SpringForce {
    public double finalPosition;
    public double stiffness = 1500.0;
    public double dampingRatio = 0.5;
    public float velocityThreshold = 1.0f;
    public float valueThreshold = 0.01f;

    public SpringForce(double finalPosition) {
        this.finalPosition = finalPosition;
    }

    /** Advances the spring by deltaMs from (value, velocity in units per second). */
    public MotionState solve(float value, float velocity, long deltaMs) {
        double x = value - finalPosition;
        double v = velocity;
        double steps = Math.max(1, Math.min(deltaMs, 10_000L));
        double dt = (deltaMs / 1000.0) / steps;
        double damping = 2.0 * dampingRatio * Math.sqrt(stiffness);
        for (int i = 0; i < steps; i++) {
            v += (-stiffness * x - damping * v) * dt;
            x += v * dt;
        }
        return new MotionState((float) (x + finalPosition), (float) v);
    }
}
