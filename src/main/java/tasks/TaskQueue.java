/*
 * Runs CallbackTask instances in order. enqueue makes the queue the task's listener and adds the
 * task to a FIFO deque, and each completion starts the next task. current tracks the one running
 * task, and a new task starts directly only when current is null.
 */
package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs the queued tasks one after another on a single worker thread.
public final class TaskQueue implements CallbackTask.CompletionListener {
    private final ArrayDeque<CallbackTask> pending = new ArrayDeque<>();
    private CallbackTask current = null;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    /**
     * There is one core and one maximum thread, and the 1-second keep-alive applies only to
     * threads beyond the core, so the single worker thread is kept.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);
    private void startNext() {
        current = pending.poll();
         if (current != null)
             current.executeOn(executor);
    }

    @Override
    public final void onFinished() {
        // current is cleared before startNext, so if the deque is empty the next enqueue sees null
        // and starts its task at once.
        current = null;
        startNext();
    }

    public final void enqueue(CallbackTask task) {
        // The listener must be set before the task can start, or its completion would never
        // advance the queue.
        task.setListener(this);
        pending.add(task);
        if (current == null)
            startNext();
    }
}
