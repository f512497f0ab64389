/*
 * Installs an outline provider sized from the view itself and turns on clipping to it.
 */
package app.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a rounded rectangle of its own size.
 */
public final class RoundCornerHelper {
    private RoundCornerHelper() {
    }

    public static void setCorner(View view, int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline shapes only the shadow, not what the view draws.
        view.setClipToOutline(true);
    }
}
