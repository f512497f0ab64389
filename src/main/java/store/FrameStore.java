package store;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.event.BackgroundUpdateEvent;
import app.event.FrameUpdateEvent;
import app.event.MainThreadEventBus;
import app.event.TemplateUpdateEvent;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.TemplateBean;
import download.DownloadListener;
import editor.ActivityNavigator;
import provider.ArtConfigSource;
import provider.ConfigFile;
import resource.DownloadHelper;
import resource.LibraryPaths;
import util.JsonUtil;

/**
 * The editor's downloadable resource lists (frames, poster templates, backgrounds). Each list
 * lives on the resource server under its config path beside a version file; a copy is kept in
 * the config's library path. checkUpdate fetches the lists whose server version is newer than
 * the kept one and then posts that list's update event.
 */
public final class FrameStore {
    private FrameStore() {
    }

    private static ArtConfigSource config() {
        return ActivityNavigator.getConfig().getArtConfig();
    }

    /** The kept frames list; null until it was downloaded. */
    public static FrameBean loadFrames() {
        return read(config().getFrameConfig(false), FrameBean.class);
    }

    /** The kept poster templates list; null until it was downloaded. */
    public static TemplateBean loadTemplates() {
        return read(config().getTemplateConfig(false), TemplateBean.class);
    }

    public static void checkUpdate() {
        update(config().getFrameConfig(false), new FrameUpdateEvent());
        update(config().getTemplateConfig(false), new TemplateUpdateEvent());
        update(config().getBgConfig(false), new BackgroundUpdateEvent());
    }

    private static <T> T read(ConfigFile file, Class<T> type) {
        String text = readText(new File(file.getLibraryPath()));
        return text == null ? null : JsonUtil.fromJson(text, type);
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The version in a version file; -1 when missing or unreadable. */
    private static int version(File file) {
        String text = readText(file);
        try {
            return text == null ? -1 : new JSONObject(text).getInt("version");
        } catch (Exception e) {
            return -1;
        }
    }

    private static void update(final ConfigFile file, final Object event) {
        final File kept = new File(file.getLibraryVersionPath());
        final File fetched = new File(file.getLibraryVersionPath() + ".new");
        DownloadHelper.download(LibraryPaths.RESOURCE_URL + file.getAssetVersionPath(), fetched.getPath(), false,
                new Finished() {
                    @Override
                    public void onDownloadFinished(String key, int status) {
                        if (status != 0 || (version(fetched) <= version(kept) && new File(file.getLibraryPath()).exists())) {
                            fetched.delete();
                            return;
                        }
                        DownloadHelper.download(LibraryPaths.RESOURCE_URL + file.getAssetPath(), file.getLibraryPath(), false,
                                new Finished() {
                                    @Override
                                    public void onDownloadFinished(String key, int status) {
                                        if (status == 0 && fetched.renameTo(kept)) {
                                            MainThreadEventBus.getInstance().post(event);
                                        } else {
                                            fetched.delete();
                                        }
                                    }
                                });
                    }
                });
    }

    /** Hears only the end of a download. */
    private abstract static class Finished implements DownloadListener {
        @Override
        public void onDownloadStart(String key) {
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long total) {
        }
    }
}
