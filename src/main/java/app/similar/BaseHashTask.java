package app.similar;

import android.content.Context;

import java.util.List;

/**
 * A scan over a list of images that reports through a ProgressListener. process may return
 * before the work is done and report from other threads; after cancel() it reports nothing more.
 */
public abstract class BaseHashTask {
    protected volatile boolean cancelled;

    public void start(Context context, List list, ProgressListener listener) {
        process(context, list, listener);
    }

    public void cancel() {
        cancelled = true;
    }

    public abstract void process(Context context, List list, ProgressListener listener);

    /**
     * Callbacks of a scan, from background threads: onProgress while images are read (count done
     * so far, total), onCount while results are compared (count compared so far), onResult once at the end.
     */
    public interface ProgressListener {
        void onProgress(int count, int total);

        void onCount(int count);

        void onResult(Object result);
    }
}
