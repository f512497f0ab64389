/*
 * Sets up the remote and local locations for story music, downloads single tracks, and loads the
 * playlist. play fetches a URL in the background and saves it at the local path MusicManager
 * derives from that URL, reporting no progress. loadMusic runs a story_music data request, and a
 * successful result becomes MusicManager's custom playlist. The static block fixes the story base
 * URL and the local music folder when the class first loads.
 */
package app.story;

import app.cache.CachePolicy;
import app.download.DownloadTask;
import app.download.PathResolver;
import download.DownloadListener;
import download.DownloadManager;
import executor.BackgroundExecutor;
import app.format.MusicManager;
import app.loader.DataLoader;
import app.loader.DataRequest;
import app.music.StoryMusicParser;
import app.music.StoryMusicSource;
import app.common.AppConfig;
import app.util.AppHolder;
import app.util.FileUtils;
import app.util.PackageUtils;

import java.util.List;

public abstract class StoryMusic {

    public static void play(String url) {
        // The URL doubles as the download key, so the resolver maps it straight to its local file.
        DownloadTask task = new DownloadTask()
                .setUrl(url)
                .setKey(url)
                .setPathResolver(new StoryUrlResolver())
                .setListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String key) {

                    }

                    @Override
                    public void onDownloadFinished(String key, int status) {

                    }

                    @Override
                    public void onDownloadProgress(String key, long current, long total) {

                    }
                })
                .setExecutor(BackgroundExecutor.getDownloadExecutor());
        DownloadManager.start(task);
    }

    public static class StoryUrlResolver implements PathResolver {
        @Override
        public String resolve(String key) {
            return MusicManager.getInstance().toLocalPath(key);
        }
    }

    public static String musicBaseUrl;
    public static final String storyBaseUrl;

    public static String buildStoryBaseUrl(boolean isTest) {
        return isTest ? "http://192.168.1.172:9090/files/gallery/story/"
                : "https://cdn.example/desk/story/";
    }

    static {
        // A gallery.story.url system property overrides the base; otherwise AppConfig.debug picks
        // the test or the production server.
        storyBaseUrl = System.getProperty("gallery.story.url", buildStoryBaseUrl(AppConfig.debug));
        initMusicUrl();
    }

    /**
     * Recomputes the local folder from FileUtils' current root; the static block calls it once.
     */
    public static void initMusicUrl() {
        musicBaseUrl = FileUtils.getRootPath().concat("gallery/story/music/");
    }

    public static void loadMusic() {
        DataRequest.Builder builder = new DataRequest.Builder();
        // The app's version code goes into the cache policy, and only result code 1 updates the
        // playlist; any other code leaves it unchanged.
        builder.setKey("story_music").setSource(new StoryMusicSource()).setParser(new StoryMusicParser())
                .setCachePolicy(new CachePolicy(PackageUtils.getVersionCode(AppHolder.getInstance().getApplication())))
                .setCallback(result -> {
                    if (result.getCode() == 1) {
                        List webUrls = (List) result.getData();
                        MusicManager.getInstance().setCustomPlaylist(webUrls);
                    }
                });
        DataLoader.getInstance().load(builder.build());
    }
}
