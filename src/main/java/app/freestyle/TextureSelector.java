/*
 * Collects texture images when it is built. For each background group of the stored resource, the
 * paths NavigationBinder builds are kept only if the file exists on disk. A tap loads the image,
 * hands bitmap and path to setBackgroundTexture, and marks the texture entry. An image shows as
 * selected when the background is a texture with that path. The list is not rebuilt later.
 */
package app.freestyle;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import helper.NavigationBinder;
import media.album.photo.gallery.R;
import store.FrameStore;

/**
 * Texture backgrounds: the images of the downloaded background groups, repeated at their own size
 * over the canvas; a choice selects the texture entry (-9) of the menu.
 */
public class TextureSelector extends BackgroundSelector {
    public TextureSelector(FreestyleActivity activity, final FreestyleParentView parentView, final FreestyleBackgroundPanel panel) {
        super(activity, parentView, panel, activity.getString(R.string.k4_texture));
        List<String> paths = new ArrayList<>();
        ResourceBean resource = FrameStore.getBackgroundResource();
        // With no stored resource the list is simply empty.
        if (resource != null) {
            for (ResourceBean.GroupBean group : resource.getBackgrounds()) {
                for (String path : NavigationBinder.buildList(group.getDataList(), group.getGroup_name(), 0)) {
                    // Paths whose file is not on disk are skipped, so only files already present
                    // are offered.
                    if (new File(path).exists()) {
                        paths.add(path);
                    }
                }
            }
        }
        list.setAdapter(images(activity, paths, path -> parentView.isTextureBackground() && path.equals(parentView.getBackgroundPath()),
                path -> load(path, bitmap -> {
                    parentView.setBackgroundTexture(bitmap, path);
                    panel.setSelectedType(-9);
                })));
    }
}
