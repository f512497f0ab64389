/*
 * Built once, on the first getInstance call, from the context passed then; later calls return that
 * instance, and their contexts are ignored.
 */
package color;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import gradient.ColorInfo;
import palette.ColorProvider;

/** The editor's solid colours (ColorProvider's) as ColorInfo entries, for lists of ItemAdapter. */
public final class ColorRepository {
    private static ColorRepository instance;
    private final List<ColorInfo> colors = new ArrayList<>();

    private ColorRepository(Context context) {
        for (int color : ColorProvider.getInstance(context).getColors()) {
            colors.add(new ColorInfo(0, color));
        }
    }

    /**
     * Synchronized so that two first calls arriving together still build only one list.
     */
    public static synchronized ColorRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ColorRepository(context);
        }
        return instance;
    }

    /**
     * Hands out the stored list itself, so callers share the same entries.
     */
    public List<ColorInfo> getColors() {
        return colors;
    }
}
