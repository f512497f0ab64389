package helper;

import android.content.Context;

import com.prisario.photoeditor.entity.RatioEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.album.photo.gallery.R;

/** The editors' fixed choices: the aspect ratios, and the adjust panel's rows (icon and label). */
public final class RatioProvider {
    private RatioProvider() {
    }

    /**
     * Original (the photo's own, width -1), free (0:0), then the usual ratios; position is the
     * index.
     */
    public static List getRatios(Context context) {
        float[][] sizes = {{1, 1}, {4, 5}, {5, 4}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}};
        List ratios = new ArrayList();
        ratios.add(new RatioEntity(0, -1, 1, context.getString(R.string.e1_ratio_original)));
        ratios.add(new RatioEntity(1, 0, 0, context.getString(R.string.e1_ratio_free)));
        for (float[] size : sizes) {
            ratios.add(new RatioEntity(ratios.size(), size[0], size[1], (int) size[0] + ":" + (int) size[1]));
        }
        return ratios;
    }

    /**
     * The collage editors' layout ratios: the custom one first (position 0, 1:1 until the user
     * sets its sides), then the usual ratios.
     */
    public static List getRatioList(Context context) {
        float[][] sizes = {{1, 1}, {4, 5}, {5, 4}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}};
        List ratios = new ArrayList();
        ratios.add(new RatioEntity(0, 1, 1, context.getString(R.string.e1b_ratio_custom)));
        for (float[] size : sizes) {
            ratios.add(new RatioEntity(ratios.size(), size[0], size[1], (int) size[0] + ":" + (int) size[1]));
        }
        return ratios;
    }

    /** The adjust panel's rows: the tone curve first, then one per slider (see getLabels). */
    public static List getIcons(boolean withCurve) {
        List icons = new ArrayList(Arrays.asList(R.drawable.e1_adjust_curve, R.drawable.e1_adjust_brightness,
                R.drawable.e1_adjust_contrast, R.drawable.e1_adjust_saturation, R.drawable.e1_adjust_warmth,
                R.drawable.e1_adjust_tint, R.drawable.e1_adjust_sharpen, R.drawable.e1_adjust_vignette));
        return withCurve ? icons : icons.subList(1, icons.size());
    }

    public static List getLabels(boolean withCurve) {
        List labels = new ArrayList(Arrays.asList(R.string.e1_adjust_curve, R.string.e1_adjust_brightness,
                R.string.e1_adjust_contrast, R.string.e1_adjust_saturation, R.string.e1_adjust_warmth,
                R.string.e1_adjust_tint, R.string.e1_adjust_sharpen, R.string.e1_adjust_vignette));
        return withCurve ? labels : labels.subList(1, labels.size());
    }

    /** The patterns a background can tile (small images, repeated). */
    public static final int[] BACKGROUNDS = {R.drawable.e2b_pattern_1, R.drawable.e2b_pattern_2,
            R.drawable.e2b_pattern_3, R.drawable.e2b_pattern_4};
    /** The drawables behind the pattern entries, by position. */
    public static final int[] shaderIds = BACKGROUNDS;
}
