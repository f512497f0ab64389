package repository;

import java.util.ArrayList;
import java.util.List;

import model.BlendItem;
import resource.LibraryPaths;

/**
 * The blend overlays the resource server offers: blend/NAME.zip (overlay.png and mask.png) with
 * the thumbnail blend/NAME/cover.png, saved under the download folder's blend/.
 */
public final class TextureRepository {
    private static final String[] NAMES = {"Light"};
    private static TextureRepository instance;

    public static synchronized TextureRepository getInstance() {
        if (instance == null) {
            instance = new TextureRepository();
        }
        return instance;
    }

    public List<BlendItem> getTextures() {
        List<BlendItem> items = new ArrayList<>();
        for (String name : NAMES) {
            String dir = LibraryPaths.DOWNLOAD_DIR + "blend/" + name;
            items.add(new BlendItem("blend/" + name + ".zip", dir + ".zip", dir, LibraryPaths.RESOURCE_URL + "blend/" + name + "/cover.png"));
        }
        return items;
    }
}
