/*
 * Runs file downloads on each task's own executor. It reports start, progress and finish to the
 * task's listener and to a shared list of listeners, always posted to the main thread. The running
 * set keeps one key from downloading twice at once, and generation lets cancelAll stop every
 * download begun before it. Data flows from the HTTP stream into a .tmp file beside the target,
 * which is renamed onto the target only after a full read, so a cut-off download leaves no partial
 * target.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import app.download.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches files over HTTP into a temporary file, renamed onto the target once complete. A key
 * already downloading is not started again. The task's own listener and the registered ones hear
 * every event, on the main thread.
 */
public final class DownloadManager {
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_CANCELLED = 1;
    private static final int STATUS_FAILED = 2;

    /**
     * Copy-on-write, so post can iterate on the main thread while listeners are added or removed.
     */
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Synchronized because start adds keys on the caller's thread while the worker removes them.
     */
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<>());
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** Raised by cancelAll; a download started under an older value stops. */
    private static volatile int generation;

    private DownloadManager() {
    }

    public static void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public static void cancelAll() {
        generation++;
    }

    /** Stops running downloads and drops every registered listener. */
    public static void release() {
        cancelAll();
        listeners.clear();
    }

    public static void start(DownloadTask task) {
        // add returns false when the key is already running; the second request is then ignored,
        // and its task's own listener hears nothing.
        if (!running.add(task.getKey())) {
            return;
        }
        // Read before queuing, so a cancelAll made while the task still waits on the executor also
        // stops it.
        int startGeneration = generation;
        task.getExecutor().execute(() -> {
            post(task, l -> l.onDownloadStart(task.getKey()));
            int status = download(task, startGeneration);
            // Removed before the finish event is posted, so a listener may start the same key
            // again from onDownloadFinished.
            running.remove(task.getKey());
            post(task, l -> l.onDownloadFinished(task.getKey(), status));
        });
    }

    private static int download(DownloadTask task, int startGeneration) {
        File target = new File(task.getPathResolver().resolve(task.getKey()));
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATUS_FAILED;
            }
            // getContentLength returns -1 when the server sends no length, and that value is
            // passed on to listeners as total.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked once per chunk of up to 8192 bytes, so a read that blocks delays
                    // cancellation until data arrives or the 15-second read timeout fires.
                    if (generation != startGeneration) {
                        return STATUS_CANCELLED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // A final copy of done for the lambda; progress is posted once per chunk.
                    long current = done;
                    post(task, l -> l.onDownloadProgress(task.getKey(), current, total));
                }
            }
            // Runs after try-with-resources has closed both streams, so the file being renamed is
            // complete.
            return temp.renameTo(target) ? STATUS_SUCCESS : STATUS_FAILED;
        } catch (Exception e) {
            return STATUS_FAILED;
        } finally {
            // Removes the partial file after a failure or cancel; after a successful rename temp
            // no longer exists.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private static void post(DownloadTask task, Event event) {
        handler.post(() -> {
            // The task's own listener hears each event before the registered ones; every event
            // goes through the one main-thread handler, so events arrive in the order they were
            // posted.
            if (task.getListener() != null) {
                event.send(task.getListener());
            }
            for (DownloadListener listener : listeners) {
                event.send(listener);
            }
        });
    }
}
