// Stand-in for the dynamic-animation library's frame callback (an internal of
// androidx.dynamicanimation), under the name that app/runnables/TaskDispatcher uses: on the next
// display frame it runs the animation handler's dispatcher.
package frames;

import android.view.Choreographer;

public final class FrameCallback implements Choreographer.FrameCallback {
    private final Runnable dispatcher;

    public FrameCallback(Runnable dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        dispatcher.run();
    }
}
