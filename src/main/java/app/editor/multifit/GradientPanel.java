/*
 * Builds a fixed set of two-colour gradients and offers them as multi-fit backgrounds under entry
 * -8 of BgPanel. A tap stores the colours and angle in the configure object and asks the activity
 * to redraw the background. The marked item is found again on each query by matching the stored
 * gradient colours.
 */
package app.editor.multifit;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.ColorAdapter;
import gradient.ColorInfo;
import media.album.photo.gallery.R;

/** Gradient backgrounds (entry -8 of BgPanel). */
public class GradientPanel extends BgSubPanel {
    /** Pairs of colours with the angle they run at. */
    private static final int[][] GRADIENTS = {{0xFFFF9A9E, 0xFFFECFEF, 0}, {0xFFA18CD1, 0xFFFBC2EB, 90},
            {0xFF84FAB0, 0xFF8FD3F4, 45}, {0xFFF6D365, 0xFFFDA085, 270}, {0xFF30CFD0, 0xFF330867, 90},
            {0xFF43E97B, 0xFF38F9D7, 0}, {0xFFFA709A, 0xFFFEE140, 135}, {0xFF000000, 0xFF434343, 90}};

    public GradientPanel(MultiFitActivity activity, final MultiFitConfigure configure, BgPanel bgPanel) {
        super(activity, configure, bgPanel, -8, activity.getString(R.string.e2b_gradient));
        final List<ColorInfo> items = new ArrayList<>();
        // Each row holds two ARGB colours followed by an angle in degrees, so g[2] becomes the
        // orientation and the first two values become the colour pair.
        for (int[] g : GRADIENTS) {
            items.add(new ColorInfo(0, g[2], new int[]{g[0], g[1]}));
        }
        list.setAdapter(new ColorAdapter(activity, items, new ColorAdapter.ColorSelectListener() {
            @Override
            public void onSelect(int position, ColorInfo selected) {
                configure.setGradientBg(selected.getColors(), selected.getOrientation());
                activity.updateBackground();
            }

            @Override
            public ColorInfo getSelected() {
                for (ColorInfo item : items) {
                    // Matching compares colours only, so the angle plays no part and the first row
                    // with equal colours wins.
                    if (Arrays.equals(item.getColors(), configure.getGradientColors())) {
                        return item;
                    }
                }
                // Null when the stored gradient colours match no row, for example while no
                // gradient is the background.
                return null;
            }
        }));
    }
}
