package app.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Re-encodes an image at a lower quality: JPEG and WebP at quality 80, PNG (lossless) as is. The
 * result is written next to the source, named after the key, so it can be renamed over the source;
 * a JPEG keeps the source's orientation, date and place tags.
 */
public class ImageQuery {
    private static final String[] KEPT_TAGS = {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};
    private String path;
    private String key;

    private ImageQuery() {
    }

    public static ImageQuery with(Context context) {
        return new ImageQuery();
    }

    public ImageQuery load(String path) {
        this.path = path;
        return this;
    }

    public ImageQuery key(String key) {
        this.key = key;
        return this;
    }

    /** The re-encoded file, as a one-element list. */
    public List<File> submit() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        File source = new File(path);
        File out = new File(source.getParentFile(), "." + Integer.toHexString((key != null ? key : path).hashCode()) + ".tmp");
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(format, 80, stream)) {
                throw new IOException("Cannot encode " + path);
            }
        } finally {
            bitmap.recycle();
        }
        if (format == Bitmap.CompressFormat.JPEG) {
            ExifInterface from = new ExifInterface(path);
            ExifInterface to = new ExifInterface(out.getPath());
            for (String tag : KEPT_TAGS) {
                if (from.getAttribute(tag) != null) {
                    to.setAttribute(tag, from.getAttribute(tag));
                }
            }
            to.saveAttributes();
        }
        return Collections.singletonList(out);
    }
}
