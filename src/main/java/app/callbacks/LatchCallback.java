/*
 * Lets one object act as both an a3_2.b_2 result callback and a task-completion callback, with
 * both working on the latch given at construction.
 */
package app.callbacks;

import com.google.android.gms.tasks.Task;
import com.my.target.a3_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import executors.TaskExecutors;

import integrity.tasks.TaskCallback;

// Forwards results for the given latch and counts it down once the task completes.
public final class LatchCallback implements a3_2.b_2, TaskCallback {

   final public CountDownLatch latch;

    @Override
    public void a(boolean result) {
        a3_2.a(this.latch, result);
    }

    @Override
    public Object onTaskComplete(Task task) {
        ExecutorService executor = TaskExecutors.executor;
        // Each completion counts down once, so a latch built with count 1 releases its waiters
        // after the first task finishes.
        this.latch.countDown();
        return null;
    }

    public LatchCallback(CountDownLatch latch) {
        this.latch = latch;
    }
}
