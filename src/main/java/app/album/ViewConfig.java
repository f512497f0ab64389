/*
 * Lazily created singleton holding the album view mode and grid column count, read once from
 * GallerySettings; the setters change only these in-memory values.
 */
package app.album;

import app.common.GallerySettings;

public class ViewConfig {

    private static ViewConfig instance;
    private int viewMode;
    private int columnCount;

    private ViewConfig() {
        // A nonzero auto column count wins; otherwise the view size is capped at 5, so 7 gives 5.
        if (GallerySettings.getInstance().getImageAutoColumn() != 0) {
            columnCount = GallerySettings.getInstance().getImageAutoColumn();
        } else {
            columnCount = Math.min(GallerySettings.getInstance().getViewSize(), 5);
        }
        viewMode = GallerySettings.getInstance().getAlbumViewSize();
    }

    public static ViewConfig getInstance() {
        if (instance == null) {
            instance = new ViewConfig();
        }
        return instance;
    }

    public int getViewMode() {
        // A stored mode of 1 is reported as 3; other values pass through unchanged.
        if (viewMode == 1) {
            return 3;
        }
        return viewMode;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setColumnCount(int count) {
        columnCount = count;
    }
}
