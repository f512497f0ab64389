/*
 * Screens an overlay onto a mutable ARGB_8888 copy of a photo and leaves the input untouched. The
 * overlay is stretched to the photo's size in a separate layer, the optional mask cuts that layer
 * down, and the layer is then drawn onto the copy in SCREEN mode at the given strength.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Lays a blend overlay over a photo: the overlay, stretched to the photo, is screened on where its
 * mask (stretched the same way) is opaque, at alpha (0..1) strength.
 */
public final class BitmapBlender {
    private BitmapBlender() {
    }

    public static Bitmap blend(Bitmap bitmap, Bitmap overlay, Bitmap mask) {
        return blend(bitmap, overlay, mask, 1f);
    }

    public static Bitmap blend(Bitmap bitmap, Bitmap overlay, Bitmap mask, float alpha) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Without an overlay the caller still gets a new copy, not the input bitmap.
        if (overlay == null) {
            return result;
        }
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(overlay, null, bounds, paint);
        if (mask != null) {
            // DST_IN keeps the layer's pixels scaled by the mask's alpha, so areas where the mask
            // is transparent drop out of the blend.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, bounds, paint);
        }
        Paint screen = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Maps 0..1 to 0..255, e.g. 0.5 becomes Math.round(127.5) = 128.
        screen.setAlpha(Math.round(alpha * 255));
        screen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        new Canvas(result).drawBitmap(layer, 0, 0, screen);
        return result;
    }
}
