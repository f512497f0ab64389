package app.save;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes the FileSaver for an image to save into folder (null: the default editor folder), named
 * after name (null: "IMG") and the time.
 */
public final class SaveFactory {
    private SaveFactory() {
    }

    public static FileSaver create(Context context, Bitmap bitmap, String folder, String extension, String name) {
        return new FileSaver(folder, extension, name);
    }
}
