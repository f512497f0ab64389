/*
 * Builds the editor's built-in colour filters once, in the constructor. Each row of LOOKS becomes
 * a ColorMatrixFilter whose matrix comes from matrix() and whose thumbnail is the resource at the
 * same index. Every three rows in a row form one group. loadItems flattens all groups into a new
 * list. The per-tool getters each return one group by a fixed index, so the tool order must match
 * the group order of LOOKS.
 */
package data;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import filter.ColorMatrixFilter;
import filter.Filter;
import media.album.photo.gallery.R;

/**
 * The built-in filters, three colour looks per group in EditorToolProvider's group order. Each
 * look is a colour matrix made of saturation, contrast, brightness and channel gains. The lists
 * are built once and keep their instances, so a filter stays equal to itself across calls.
 */
public class ToolDataStore {
    /** name, saturation, contrast, brightness, red, green and blue gain, per look. */
    private static final Object[][] LOOKS = {
            {"Soft", 0.9f, 0.95f, 10f, 1.02f, 1f, 0.98f}, {"Rosy", 1.05f, 1f, 5f, 1.08f, 0.98f, 1f}, {"Glow", 1.1f, 0.9f, 18f, 1f, 1f, 1f},
            {"Pop", 1.4f, 1.15f, 0f, 1f, 1f, 1f}, {"Punch", 1.25f, 1.3f, -8f, 1f, 1f, 1f}, {"Neon", 1.6f, 1.1f, 0f, 1f, 0.95f, 1.1f},
            {"Classic", 0.8f, 1.1f, 0f, 1.05f, 1f, 0.9f}, {"Retro", 0.7f, 0.9f, 12f, 1.1f, 1f, 0.85f}, {"Faded", 0.6f, 0.8f, 25f, 1f, 1f, 1f},
            {"Fresh", 1.2f, 1.05f, 5f, 0.95f, 1.08f, 1f}, {"Forest", 1.1f, 1.1f, -5f, 0.9f, 1.1f, 0.9f}, {"Meadow", 1.3f, 1f, 8f, 1f, 1.05f, 0.9f},
            {"Tasty", 1.3f, 1.1f, 5f, 1.08f, 1f, 0.92f}, {"Honey", 1.1f, 1f, 8f, 1.1f, 1.02f, 0.85f}, {"Cocoa", 0.9f, 1.15f, -10f, 1.05f, 0.95f, 0.85f},
            {"Cinema", 0.85f, 1.2f, -10f, 0.95f, 1f, 1.08f}, {"Noir", 0f, 1.3f, -5f, 1f, 1f, 1f}, {"Teal", 1f, 1.1f, 0f, 0.9f, 1.02f, 1.1f},
            {"Art", 1.5f, 1.2f, 0f, 1.1f, 0.9f, 1.1f}, {"Dream", 1.2f, 0.85f, 20f, 1.05f, 0.95f, 1.1f}, {"Pastel", 0.7f, 0.8f, 30f, 1f, 1f, 1.02f},
            {"Street", 0.75f, 1.25f, -5f, 1f, 1f, 1.02f}, {"Urban", 0.6f, 1.15f, 0f, 0.97f, 1f, 1.05f}, {"Chrome", 1.2f, 1.2f, 5f, 1f, 1f, 1f},
            {"Dusk", 1.1f, 1.05f, -10f, 1.1f, 0.9f, 1f}, {"Amber", 1.05f, 1f, 0f, 1.15f, 1f, 0.8f}, {"Night", 0.8f, 1.1f, -20f, 0.9f, 0.95f, 1.1f},
            {"Mono", 0f, 1f, 0f, 1f, 1f, 1f}, {"Silver", 0f, 0.85f, 15f, 1f, 1f, 1f}, {"Sepia", 0f, 1f, 0f, 1.2f, 1f, 0.8f},
            {"Summer", 1.2f, 1.05f, 10f, 1.1f, 1.05f, 0.9f}, {"Winter", 0.9f, 1.05f, 10f, 0.92f, 1f, 1.12f}, {"Autumn", 1.1f, 1.1f, 0f, 1.12f, 0.98f, 0.8f},
    };
    /**
     * One list per group of three looks, filled only by the constructor; the getters return these
     * lists themselves, not copies.
     */
    private final List<List<Filter>> groups = new ArrayList<>();
    /**
     * Created once, so getDefaultItem always returns the same instance.
     */
    private final Filter defaultItem = new Filter();

    public ToolDataStore(Context context) {
        // Thumbnail i of this array is paired with look i, so its entries must follow the order of
        // LOOKS.
        TypedArray thumbnails = context.getResources().obtainTypedArray(R.array.e1_filter_thumbs);
        // Integer division: 33 looks give 11 groups, indices 0 to 10, which the getters below use;
        // a trailing partial group would be dropped.
        for (int g = 0; g < LOOKS.length / 3; g++) {
            List<Filter> group = new ArrayList<>();
            for (int i = g * 3; i < g * 3 + 3; i++) {
                Object[] look = LOOKS[i];
                // Each value is cast from Object to Float, so every numeric entry of LOOKS must be
                // written as a float literal; an int or double there would throw
                // ClassCastException.
                group.add(new ColorMatrixFilter(thumbnails.getResourceId(i, 0), (String) look[0],
                        matrix((Float) look[1], (Float) look[2], (Float) look[3], (Float) look[4], (Float) look[5], (Float) look[6])));
            }
            groups.add(group);
        }
        // Releases the TypedArray once every id has been read; it must not be used afterwards.
        thumbnails.recycle();
    }

    /** Saturation, then contrast and brightness around mid grey, then per-channel gains. */
    public static float[] matrix(float saturation, float contrast, float brightness, float red, float green, float blue) {
        float s = saturation;
        // The weights 0.213, 0.715 and 0.072 sum to 1, so each saturation row sums to 1 and greys
        // stay grey; at s = 0 every row becomes those weights, which turns the image monochrome,
        // as in Mono, Noir, Silver and Sepia.
        float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
        float[][] sat = {{lr + s, lg, lb}, {lr, lg + s, lb}, {lr, lg, lb + s}};
        float[] gains = {red, green, blue};
        // Contrast pivots on 128, since c × 128 + 128 × (1 − c) = 128; for Noir the offset is 128
        // × (1 − 1.3) − 5 = −43.4.
        float offset = 128 * (1 - contrast) + brightness;
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Rows of 5 values: three colour coefficients, alpha, then offset. A row's gain
                // scales both its coefficients and its offset, so gains act after contrast and
                // brightness. For Noir's red row this gives 0.213 × 1.3 = 0.2769, 0.715 × 1.3 =
                // 0.9295 and 0.072 × 1.3 = 0.0936.
                m[row * 5 + col] = sat[row][col] * contrast * gains[row];
            }
            m[row * 5 + 4] = offset * gains[row];
        }
        // The alpha row keeps only its own scale of 1, with the rest left at 0, so alpha passes
        // through unchanged.
        m[18] = 1;
        return m;
    }

    /** Every filter, in group order. */
    public List loadItems(Context context) {
        // A new list on each call, holding the same shared filter instances; context is not used.
        List items = new ArrayList();
        for (List<Filter> group : groups) {
            items.addAll(group);
        }
        return items;
    }

    /** The group the filter list opens at; the same for every image kind. */
    public int getInitialTool(int imageMode) {
        return 0;
    }

    public Filter getDefaultItem() {
        return defaultItem;
    }

    public List getCollageItems() {
        return groups.get(0);
    }

    public List getFreestyleItems() {
        return groups.get(1);
    }

    public List getTemplateItems() {
        return groups.get(2);
    }

    public List getMosaicItems() {
        return groups.get(3);
    }

    public List getCutoutItems() {
        return groups.get(4);
    }

    public List getMirrorItems() {
        return groups.get(5);
    }

    public List getFrameItems() {
        return groups.get(6);
    }

    public List getLocalStickerItems() {
        return groups.get(7);
    }

    public List getDecorateItems() {
        return groups.get(8);
    }

    public List getBgItems() {
        return groups.get(9);
    }

    public List getFontItems() {
        return groups.get(10);
    }
}
