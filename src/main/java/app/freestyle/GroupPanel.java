/*
 * Lists one downloaded background group. A tap loads that image and sets it as a sharp (level 0)
 * bitmap background that keeps its path, then marks the group's own index as the menu's selected
 * type. An image shows as selected only when the background is a non-texture bitmap whose path
 * equals it.
 */
package app.freestyle;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.util.List;

/** The images of one downloaded background group; a tap makes one the (sharp) background. */
public class GroupPanel extends BackgroundSelector {
    public GroupPanel(FreestyleActivity activity, final FreestyleParentView parentView, final FreestyleBackgroundPanel panel,
                      final int groupIndex, List paths, String title) {
        super(activity, parentView, panel, title);
        list.setAdapter(images(activity, paths, path -> parentView.isBitmapBackground() && !parentView.isTextureBackground()
                && path.equals(parentView.getBackgroundPath()), path -> load(path, bitmap -> {
            parentView.setBackgroundBitmap(bitmap);
            parentView.setBackgroundLevel(0);
            parentView.setBackgroundPath(path);
            panel.setSelectedType(groupIndex);
        })));
    }
}
