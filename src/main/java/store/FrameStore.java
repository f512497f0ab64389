package store;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.event.BackgroundUpdateEvent;
import app.event.DecorateUpdateEvent;
import app.event.FrameUpdateEvent;
import app.event.MainThreadEventBus;
import app.event.StickerUpdateEvent;
import app.event.TemplateUpdateEvent;
import com.prisario.photoeditor.entity.FontEntityGroup;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.ResourceBean;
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
 * the kept one and then posts that list's update event. The shop's lists (stickers, decorations,
 * fonts) are fetched when their page opens.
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
        update(file, event, null);
    }

    /** Fetches file's list when the server's version is newer; posts event if so; then runs done (if any). */
    private static void update(final ConfigFile file, final Object event, final Runnable done) {
        final File kept = new File(file.getLibraryVersionPath());
        final File fetched = new File(file.getLibraryVersionPath() + ".new");
        DownloadHelper.download(LibraryPaths.RESOURCE_URL + file.getAssetVersionPath(), fetched.getPath(), false,
                new Finished() {
                    @Override
                    public void onDownloadFinished(String key, int status) {
                        if (status != 0 || (version(fetched) <= version(kept) && new File(file.getLibraryPath()).exists())) {
                            fetched.delete();
                            finish(done);
                            return;
                        }
                        DownloadHelper.download(LibraryPaths.RESOURCE_URL + file.getAssetPath(), file.getLibraryPath(), false,
                                new Finished() {
                                    @Override
                                    public void onDownloadFinished(String key, int status) {
                                        if (status == 0 && fetched.renameTo(kept)) {
                                            if (event != null) {
                                                MainThreadEventBus.getInstance().post(event);
                                            }
                                        } else {
                                            fetched.delete();
                                        }
                                        finish(done);
                                    }
                                });
                    }
                });
    }

    private static void finish(Runnable done) {
        if (done != null) {
            done.run();
        }
    }

    /** The kept backgrounds list; null until it was downloaded. */
    public static ResourceBean getBackgroundResource() {
        return read(config().getBgConfig(false), ResourceBean.class);
    }

    /** The kept stickers list; null until it was downloaded. */
    public static ResourceBean getStickerResource() {
        return read(config().getStickerConfig(false), ResourceBean.class);
    }

    /** The kept decorations list; null until it was downloaded. */
    public static ResourceBean getDecorateResource() {
        return read(config().getDecorateConfig(false), ResourceBean.class);
    }

    public static void updateBackgrounds() {
        update(config().getBgConfig(false), new BackgroundUpdateEvent());
    }

    public static void updateStickers() {
        update(config().getStickerConfig(false), new StickerUpdateEvent());
    }

    public static void updateDecorates() {
        update(config().getDecorateConfig(false), new DecorateUpdateEvent());
    }

    /** A font list load: status 1 with the groups (data), or 0 when no list could be had. */
    public static final class FontResult {
        private final int status;
        private final Object data;

        FontResult(int status, Object data) {
            this.status = status;
            this.data = data;
        }

        public int getStatus() {
            return status;
        }

        public Object getData() {
            return data;
        }
    }

    public interface FontCallback {
        void onResult(FontResult result);
    }

    private static FontCallback fontCallback;

    /**
     * Hands the font groups to callback on the main thread: the kept list after the server's list
     * was fetched when newer (or first), else the kept one; only the last callback given is called.
     */
    public static void loadFontGroups(boolean pro, FontCallback callback) {
        fontCallback = callback;
        final ConfigFile file = config().getFontConfig(pro);
        update(file, null, () -> {
            String text = readText(new File(file.getLibraryPath()));
            List<FontEntityGroup> groups = text == null ? null : JsonUtil.fromJsonList(text, FontEntityGroup.class);
            if (fontCallback != null) {
                fontCallback.onResult(groups == null ? new FontResult(0, null) : new FontResult(1, groups));
            }
        });
    }

    /** Drops the callback of loadFontGroups. */
    public static void clearFontCallback() {
        fontCallback = null;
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
