package app.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** What a view shows, drawn into a bitmap of its size (at least 1x1). */
public final class ViewCapture {
    private ViewCapture() {
    }

    public static Bitmap capture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
