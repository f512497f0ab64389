package app.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.operation.FileOperationTask;

/**
 * Runs the app's file operations one after another on a thread of their own, so two never work
 * on the same files at once and one progress window serves them.
 */
public class OperationManager {
    private static final OperationManager instance = new OperationManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static OperationManager getInstance() {
        return instance;
    }

    public void submit(FileOperationTask task) {
        executor.execute(task::run);
    }
}
