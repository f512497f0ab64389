package app.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.AppConfig;

/**
 * Turns the content a picker returned (the Intent's data Uri) into a file of the app's own: a copy
 * in folder, or in the app's external cache when folder is null. Runs off the main thread.
 */
public final class IntentFileResolver {
    private IntentFileResolver() {
    }

    public static Result resolve(Context context, Intent data, String folder) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return new Result(null);
        }
        File dir = folder != null ? new File(folder) : new File(context.getExternalCacheDir(), "picked");
        File file = new File(dir, "picked_" + System.currentTimeMillis() + ".jpg");
        dir.mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new Result(file.getPath());
        } catch (Exception e) {
            AppConfig.logError("IntentFileResolver", e);
            file.delete();
            return new Result(null);
        }
    }

    public static class Result {
        private final String path;

        Result(String path) {
            this.path = path;
        }

        public boolean isSuccess() {
            return path != null;
        }

        public String getPath() {
            return path;
        }
    }
}
