/*
 * Keeps one shared, read-only copy of the fixed swatch colours for the editor.
 */
package palette;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The solid colours the editor offers for borders and shadows, white and black first.
 */
public final class ColorProvider {
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFF9800, 0xFF795548};
    private static ColorProvider instance;

    private final List<Integer> colors = new ArrayList<>();

    private ColorProvider() {
        for (int color : COLORS) {
            colors.add(color);
        }
    }

    /**
     * The context is not used, and the instance is created on the first call.
     */
    public static ColorProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ColorProvider();
        }
        return instance;
    }

    public List<Integer> getColors() {
        // Returns a read-only view of the shared list, so callers cannot change the colours others
        // see.
        return Collections.unmodifiableList(colors);
    }
}
