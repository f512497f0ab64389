package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared background executor (a few threads, one queue), with a pool that grows as
 * needed for work that must not wait behind the queue, and a separate one for downloads.
 */
public final class BackgroundExecutor implements Executor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private static ExecutorService poolExecutor;
    private static ExecutorService downloadExecutor;
    private final ThreadPoolExecutor executor;

    private BackgroundExecutor() {
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    /** Drops the tasks still queued on the shared executor; running ones finish. */
    public static void cancelAll() {
        instance.executor.getQueue().clear();
    }

    public static synchronized Executor getPoolExecutor() {
        if (poolExecutor == null) {
            poolExecutor = Executors.newCachedThreadPool();
        }
        return poolExecutor;
    }

    public static synchronized Executor getDownloadExecutor() {
        if (downloadExecutor == null) {
            downloadExecutor = Executors.newFixedThreadPool(3);
        }
        return downloadExecutor;
    }
}
