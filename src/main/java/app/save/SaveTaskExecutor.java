/*
 * Keeps the most recently submitted save task and runs it on the shared background executor; the
 * query, callback and cancel methods all act on that task. With no task yet, progress is 0,
 * isFinished is true and results are null.
 */
package app.save;

import java.util.List;

import executor.BackgroundExecutor;

/**
 * 保存图片任务执行器，线程安全的单例：双重检查锁保证单例
 */
public class SaveTaskExecutor {
    private static volatile SaveTaskExecutor instance;
    private SaveTask task;

    private SaveTaskExecutor() {
    }

    public static SaveTaskExecutor getInstance() {
        if (instance == null) {
            synchronized (SaveTaskExecutor.class) {
                if (instance == null) {
                    instance = new SaveTaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(SaveTask task) {
        // Replaces any earlier task, so later queries report only the newest one.
        this.task = task;
        BackgroundExecutor.getInstance().execute(task);
    }

    public int getProgress() {
        return task == null ? 0 : task.getProgress();
    }

    public boolean isFinished() {
        return task == null || task.getProgress() == 100;
    }

    public List getResults() {
        return task == null ? null : task.getResults();
    }

    public void setCallback(SaveCallback callback) {
        if (task != null) {
            task.setCallback(callback);
        }
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }
}
