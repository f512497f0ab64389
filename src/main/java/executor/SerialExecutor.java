package executor;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Runs its tasks one at a time in the order given, on the background pool. A task replaces the
 * tasks of the same type still waiting, so only the latest request of a kind runs.
 */
public class SerialExecutor {
    private final ArrayDeque<Task> queue = new ArrayDeque<>();
    private boolean running;

    public synchronized void execute(Task task) {
        Iterator<Task> it = queue.iterator();
        while (it.hasNext()) {
            if (it.next().type == task.type) {
                it.remove();
            }
        }
        queue.offer(task);
        if (!running) {
            running = true;
            BackgroundExecutor.getPoolExecutor().execute(this::drain);
        }
    }

    private void drain() {
        while (true) {
            Task task;
            synchronized (this) {
                task = queue.poll();
                if (task == null) {
                    running = false;
                    return;
                }
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                BackgroundExecutor.getPoolExecutor().execute(this::drain);
                throw e;
            }
        }
    }

    public static class Task {
        final int type;
        final Runnable runnable;

        public Task(int type, Runnable runnable) {
            this.type = type;
            this.runnable = runnable;
        }
    }
}
