/*
 * Makes gradient backgrounds from the palette. Each colour tap builds a one-pixel-wide, 256-row
 * bitmap and gives it to the parent view at level 0 with a null path. The chosen colour is kept in
 * a field. The adapter highlights that colour only while the parent still holds a bitmap
 * background with no path, which is how a gradient is told apart from photo and texture
 * backgrounds.
 */
package app.freestyle;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import media.album.photo.gallery.R;
import palette.ColorAdapter;
import palette.ColorProvider;

/**
 * Gradient backgrounds: a palette colour at the top fading to white at the bottom; a choice
 * selects the gradient entry (-8) of the menu.
 */
public class ColorSelector extends BackgroundSelector {
    /**
     * The colour of the last gradient applied. It is reported as selected only while the
     * background still looks like a gradient.
     */
    private int selected;

    public ColorSelector(FreestyleActivity activity, final FreestyleParentView parentView, final FreestyleBackgroundPanel panel) {
        super(activity, parentView, panel, activity.getString(R.string.k4_gradient));
        list.setAdapter(new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelect(int index, int color) {
                selected = color;
                parentView.setBackgroundBitmap(gradient(color));
                // Level 0 and a null path mark the bitmap as a gradient. getSelectedColor relies
                // on the null path, and the photo-based selectors match by path, so none of their
                // images shows as chosen.
                parentView.setBackgroundLevel(0);
                parentView.setBackgroundPath(null);
                panel.setSelectedType(-8);
                refresh();
            }

            @Override
            public int getSelectedColor() {
                // The colour is reported only while the background is a pathless bitmap, and 0
                // otherwise, so an old gradient colour is not offered after a photo or texture
                // replaces it.
                return parentView.isBitmapBackground() && parentView.getBackgroundPath() == null ? selected : 0;
            }
        }));
    }

    /** One column of 256 rows from color to white. */
    static Bitmap gradient(int color) {
        // One pixel wide is enough because every row holds a single colour.
        Bitmap bitmap = Bitmap.createBitmap(1, 256, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 256; y++) {
            // Each channel is a linear blend from the colour at y=0 to 255 at y=255. For red 100
            // at y=128: 100 + 155*128/255 = 100 + 77 = 177, since integer division truncates.
            // Alpha is not carried over, because Color.rgb is opaque.
            int r = Color.red(color) + (255 - Color.red(color)) * y / 255;
            int g = Color.green(color) + (255 - Color.green(color)) * y / 255;
            int b = Color.blue(color) + (255 - Color.blue(color)) * y / 255;
            bitmap.setPixel(0, y, Color.rgb(r, g, b));
        }
        return bitmap;
    }
}
