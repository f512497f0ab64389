package resource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The downloads the user asked for and still waits on: their item is picked once they finish. */
public final class DownloadTracker {
    private static final DownloadTracker instance = new DownloadTracker();
    private final Set<String> paths = Collections.synchronizedSet(new HashSet<>());

    private DownloadTracker() {
    }

    public static DownloadTracker getInstance() {
        return instance;
    }

    public void add(String path) {
        paths.add(path);
    }

    public boolean contains(String path) {
        return paths.contains(path);
    }

    public void remove(String path) {
        paths.remove(path);
    }
}
