package app.download;

import android.app.Activity;

import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import app.subtitle.SubtitleCallback;
import executor.BackgroundExecutor;
import subtitle.SubtitleSearcher;

/**
 * Downloads a found subtitle into a folder under its file name, unpacking it when the site sends
 * it gzipped, in the background; the saved path (null on failure) reaches the callback on the UI
 * thread.
 */
public final class SubtitleDownloader {
    private SubtitleDownloader() {
    }

    public static void download(Activity activity, SubtitleRequest request, SubtitleInfo subtitle, String dir, SubtitleCallback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            String path = null;
            try {
                byte[] data = SubtitleSearcher.get(subtitle.getDownloadUrl(), request.getUserAgent());
                File file = new File(dir, new File(subtitle.getName()).getName());
                file.getParentFile().mkdirs();
                boolean gzip = data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b;
                try (InputStream in = gzip ? new GZIPInputStream(new ByteArrayInputStream(data)) : new ByteArrayInputStream(data);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                path = file.getAbsolutePath();
            } catch (Exception ignored) {
                // path stays null: the download failed.
            }
            String result = path;
            activity.runOnUiThread(() -> callback.onDownloadResult(request, subtitle, result));
        });
    }
}
