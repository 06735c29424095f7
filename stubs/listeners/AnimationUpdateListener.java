// Stand-in for androidx.dynamicanimation's end/update listener, under the name that
// app/runnables/TaskDispatcher uses: told the final value when a spring animation settles.
package listeners;

public interface AnimationUpdateListener {
    void onAnimationUpdate(float value);
}
