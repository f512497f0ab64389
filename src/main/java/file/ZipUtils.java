package file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util.FileUtils;
import executor.BackgroundExecutor;

/** Unpacks downloaded archives (fonts, frames, templates, overlays) into their folders. */
public final class ZipUtils {
    private ZipUtils() {
    }

    public interface Callback {
        /** Called on the background thread once unpacking ends, whether or not it succeeded. */
        void onComplete();
    }

    /** Unpacks zipPath into destDir; on failure the partial folder is removed. */
    public static synchronized boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, buffer);
                }
            }
            return true;
        } catch (IOException e) {
            FileUtils.deleteFile(dest);
            return false;
        }
    }

    public static void unzipAsync(String zipPath, String destDir, Callback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            unzip(zipPath, destDir);
            callback.onComplete();
        });
    }

    /** True when destDir is there, unpacking the archive first if it is not. */
    public static boolean ensureUnzipped(String zipPath, String destDir) {
        return new File(destDir).exists() || (new File(zipPath).exists() && unzip(zipPath, destDir));
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
