/*
 * Debounces requests to run a background job. schedulePending posts a message that fires 500 ms
 * later on the constructing thread's Looper, restarting the wait on each call. That message starts
 * a Task on BackgroundExecutor, which calls Callback.onTaskReady. A request that arrives while the
 * task runs is only flagged, and the finishing task turns the flag into one more delayed run, so
 * runs from this class never overlap.
 */
package app.album;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import executor.BackgroundExecutor;

public class DelayedRunner {
    private Task task;
    private boolean pending;
    private final Handler handler;
    private final Callback callback;

    public DelayedRunner(Callback callback) {
        this.callback = callback;

        // 创建Handler，在当前线程处理延迟消息
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                runOrQueue();
            }
        };
    }

    private synchronized void runOrQueue() {
        // A Task still waiting to start (state 0) absorbs the request, since its callback has not
        // run yet.
        if (task == null || task.state == 2) {
            task = new Task();
            BackgroundExecutor.getInstance().execute(task);
        } else if (task.getState() == 1) {
            pending = true;
        }
    }

    public synchronized boolean consumePending() {
        if (pending) {
            schedulePending();
            pending = false;
            return true;
        }
        return false;
    }

    // 半秒后执行任务，重复调用会重新计时
    public void schedulePending() {
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500L);
        }
    }

    // 回调接口
    public interface Callback {
        void onTaskReady();
    }

    // 任务状态：0-未开始，1-运行中，2-已完成
    public class Task implements Runnable {
        private volatile int state = 0;

        /**
         * 获取当前状态
         */
        public int getState() {
            return state;
        }

        @Override
        public void run() {
            state = 1;
            callback.onTaskReady();
            synchronized (DelayedRunner.this) {
                state = 2;
                consumePending();
            }
        }
    }
}
