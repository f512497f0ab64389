package media;

import data.MediaRepository;

/** Tells the gallery that files were added, so its lists pick them up. */
public final class GalleryRefresher {
    private static final GalleryRefresher instance = new GalleryRefresher();

    private GalleryRefresher() {
    }

    public static GalleryRefresher getInstance() {
        return instance;
    }

    public void refresh() {
        MediaRepository.getInstance().refresh();
    }
}
