/*
 * Computes the destination path for a saved image: the constructor picks a fresh timestamped name,
 * and setImageEntity may later swap it for one based on an edited photo or for that photo's own
 * path; save strategies read getPath and getMimeType.
 */
package app.save;

import android.os.Environment;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Decides the file an image is saved to: a new file in the folder, named after the edited photo
 * (or "IMG") and the time; with mode 1 the edited photo itself is replaced.
 */
public class FileSaver {
    public static final int MODE_NEW_FILE = 0;
    public static final int MODE_REPLACE = 1;
    private final String folder;
    private final String extension;
    private String path;

    FileSaver(String folder, String extension, String baseName) {
        this.folder = folder != null ? folder
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEditor").getPath();
        this.extension = extension;
        this.path = newPath(baseName != null ? baseName : "IMG");
    }

    private String newPath(String base) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, base + "_" + time + "." + extension);
        // A counter is added until a free name turns up: base_time.ext, then base_time_1.ext,
        // base_time_2.ext and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "_" + time + "_" + i + "." + extension);
        }
        return file.getPath();
    }

    public void setImageEntity(int mode, ImageEntity entity) {
        if (entity == null || entity.getPath() == null) {
            return;
        }
        if (mode == MODE_REPLACE) {
            path = entity.getPath();
        } else {
            String name = new File(entity.getPath()).getName();
            // "beach.jpg" gives base "beach"; a name like ".nomedia" (dot at index 0) or one with
            // no dot is kept whole.
            int dot = name.lastIndexOf('.');
            path = newPath(dot > 0 ? name.substring(0, dot) : name);
        }
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        // Only the extension "png" gives PNG; every other extension, including "jpg" and null,
        // gives JPEG.
        return "png".equals(extension) ? "image/png" : "image/jpeg";
    }
}
