/*
 * Holds the settings for one download in a builder whose setters return the task itself, so calls
 * chain. Nothing is checked here: any field left unset stays null for whatever reads the getters.
 */
package app.download;

import download.DownloadListener;

import java.util.concurrent.Executor;

/**
 * One file to fetch: the url, the key listeners know it by, where it goes and the executor it
 * runs on. Started with DownloadManager.start.
 */
public class DownloadTask {
    private String url;
    private String key;
    /**
     * Maps the key to the local file path the download is written to.
     */
    private PathResolver pathResolver;
    private DownloadListener listener;
    /**
     * Set per task, so different downloads can run on different executors.
     */
    private Executor executor;

    public String getUrl() {
        return url;
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getKey() {
        return key;
    }

    public DownloadTask setKey(String key) {
        this.key = key;
        return this;
    }

    public PathResolver getPathResolver() {
        return pathResolver;
    }

    public DownloadTask setPathResolver(PathResolver pathResolver) {
        this.pathResolver = pathResolver;
        return this;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public DownloadTask setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public Executor getExecutor() {
        return executor;
    }

    public DownloadTask setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }
}
