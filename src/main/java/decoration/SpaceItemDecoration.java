package decoration;

import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

/** The editor's name for SpacingItemDecoration: a gap of space px between neighbouring items. */
public class SpaceItemDecoration extends SpacingItemDecoration {
    public SpaceItemDecoration(int space) {
        super(space);
    }
}
