package resource;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.download.DownloadTask;
import download.DownloadListener;
import download.DownloadManager;
import executor.BackgroundExecutor;
import media.album.photo.gallery.R;
import util.ToastUtils;

/**
 * Downloads of the editor's resources, known by their url. A url without a save path goes to
 * DOWNLOAD_DIR under its path relative to the resource server. States: 0 not downloaded,
 * 1 waiting to start, 2 downloading, 3 downloaded. Listeners added for a url hear its events
 * until its download finishes. A finished download the user asked for stays tracked (its item is
 * picked once unpacked); a failed one is dropped.
 */
public final class DownloadHelper {
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;
    private static final Map<String, Integer> states = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Set<DownloadListener>> listeners = new HashMap<>();
    private static final DownloadListener dispatcher = new DownloadListener() {
        @Override
        public void onDownloadStart(String key) {
            states.put(key, STATE_DOWNLOADING);
            for (DownloadListener listener : listenersOf(key)) {
                listener.onDownloadStart(key);
            }
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long total) {
            for (DownloadListener listener : listenersOf(key)) {
                listener.onDownloadProgress(key, downloaded, total);
            }
        }

        @Override
        public void onDownloadFinished(String key, int status) {
            states.remove(key);
            for (DownloadListener listener : listenersOf(key)) {
                listener.onDownloadFinished(key, status);
            }
            if (status != 0) {
                DownloadTracker.getInstance().remove(key);
            }
            synchronized (DownloadHelper.class) {
                listeners.remove(key);
            }
        }
    };

    private DownloadHelper() {
    }

    private static synchronized Set<DownloadListener> listenersOf(String key) {
        Set<DownloadListener> set = listeners.get(key);
        return set == null ? Collections.emptySet() : set;
    }

    /** Where a url is saved when no path is given. */
    public static String getLocalPath(String url) {
        String relative = url.startsWith(LibraryPaths.RESOURCE_URL) ? url.substring(LibraryPaths.RESOURCE_URL.length())
                : url.replaceAll("^[a-z]+://[^/]*/", "");
        return LibraryPaths.DOWNLOAD_DIR + relative;
    }

    private static String fullUrl(String url) {
        return url.contains("://") ? url : LibraryPaths.RESOURCE_URL + url;
    }

    public static int getState(String url) {
        return getState(url, getLocalPath(url));
    }

    public static int getState(String url, String savePath) {
        Integer state = states.get(url);
        if (state != null) {
            return state;
        }
        return new File(savePath).exists() ? STATE_DONE : STATE_NONE;
    }

    public static int getFileState(String url, String savePath) {
        return getState(url, savePath);
    }

    /** 3 when every url of a group is downloaded under dir, 2 while any (or the group) is loading, else 0. */
    public static int getDownloadState(String group, String dir, List urls) {
        boolean loading = states.containsKey(group);
        for (Object url : urls) {
            int state = getState((String) url, new File(dir, new File((String) url).getName()).getPath());
            if (state == STATE_DOWNLOADING || state == STATE_WAITING) {
                loading = true;
            } else if (state != STATE_DONE) {
                return loading ? STATE_DOWNLOADING : STATE_NONE;
            }
        }
        return loading ? STATE_DOWNLOADING : STATE_DONE;
    }

    public static int getGroupState(String group, String dir, List urls) {
        return getDownloadState(group, dir, urls);
    }

    public static synchronized void addListener(String url, DownloadListener listener) {
        Set<DownloadListener> set = listeners.get(url);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(url, set);
        }
        set.add(listener);
    }

    public static synchronized void removeListener(String url, DownloadListener listener) {
        Set<DownloadListener> set = listeners.get(url);
        if (set != null) {
            set.remove(listener);
        }
    }

    /** Downloads a url the user asked for: its item is picked when it arrives. */
    public static void download(String url, DownloadListener listener) {
        download(url, getLocalPath(url), true, listener);
    }

    /** Downloads url to savePath; tracked downloads mark a user request (see DownloadTracker). */
    public static void download(String url, final String savePath, boolean tracked, DownloadListener listener) {
        if (tracked) {
            DownloadTracker.getInstance().add(url);
        }
        if (listener != null) {
            addListener(url, listener);
        }
        states.put(url, STATE_WAITING);
        DownloadManager.start(new DownloadTask().setKey(url).setUrl(fullUrl(url)).setPathResolver(key -> savePath)
                .setListener(dispatcher).setExecutor(BackgroundExecutor.getInstance()));
    }

    /**
     * Downloads every url of a group into dir (under its file name), one after another; the
     * group's listeners hear start, progress (files done of all) and the end under the group's
     * name: status 0 once all arrived, else the first failure's status.
     */
    public static void downloadGroup(final String group, final String dir, final List<String> urls, DownloadListener listener) {
        if (listener != null) {
            addListener(group, listener);
        }
        if (states.containsKey(group)) {
            return;
        }
        states.put(group, STATE_DOWNLOADING);
        dispatcher.onDownloadStart(group);
        downloadNext(group, dir, urls, 0);
    }

    private static void downloadNext(final String group, final String dir, final List<String> urls, final int index) {
        if (index == urls.size()) {
            dispatcher.onDownloadFinished(group, 0);
            return;
        }
        String url = urls.get(index);
        File file = new File(dir, new File(url).getName());
        if (file.exists()) {
            downloadNext(group, dir, urls, index + 1);
            return;
        }
        download(url, file.getPath(), false, new DownloadListener() {
            @Override
            public void onDownloadStart(String key) {
            }

            @Override
            public void onDownloadProgress(String key, long downloaded, long total) {
            }

            @Override
            public void onDownloadFinished(String key, int status) {
                if (status != 0) {
                    dispatcher.onDownloadFinished(group, status);
                    return;
                }
                dispatcher.onDownloadProgress(group, index + 1, urls.size());
                downloadNext(group, dir, urls, index + 1);
            }
        });
    }

    public static void startDownload(String url, String savePath, boolean tracked, DownloadListener listener) {
        download(url, savePath, tracked, listener);
    }

    public static void downloadFile(String url, String savePath, boolean tracked, DownloadListener listener) {
        download(url, savePath, tracked, listener);
    }

    public static void showDownloadFailed(Context context) {
        ToastUtils.show(context, R.string.e1_download_failed);
    }

    public static void notifyDownloadFailed(Context context) {
        showDownloadFailed(context);
    }

    public static void promptRetry(Context context) {
        showDownloadFailed(context);
    }
}
