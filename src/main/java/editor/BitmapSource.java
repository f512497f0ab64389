package editor;

import android.graphics.Bitmap;

/** Produces the image to save; called on the saving thread. */
public interface BitmapSource {
    Bitmap getBitmap();
}
