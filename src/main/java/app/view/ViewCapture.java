package app.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** What a view shows, drawn into a bitmap of its size (at least 1x1); attach makes a view capture the touches that reach it. */
public final class ViewCapture {
    private ViewCapture() {
    }

    public static Bitmap capture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Touches that reach view itself (not taken by its children) stop there instead of falling to the views beneath. */
    public static void attach(View view) {
        view.setOnTouchListener((v, event) -> true);
    }
}
