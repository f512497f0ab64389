package helper;

import com.prisario.gallery.base.BaseGalleryActivity;

/**
 * Keeps a screen's toolbar in the theme's tint; refresh() again after the toolbar changed (menu
 * action views are added after the first tint).
 */
public class ToolHelper {
    private final BaseGalleryActivity activity;

    public ToolHelper(BaseGalleryActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        activity.tintToolbarChildren();
    }
}
