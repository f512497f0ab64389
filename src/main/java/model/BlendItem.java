package model;

/**
 * A blend overlay of the canvas tool: a zip on the resource server (key, its url) saved at
 * zipUrl and unpacked into directory, holding the overlay (first file) and its mask (second file).
 */
public class BlendItem {
    private final String key;
    private final String zipUrl;
    private final String directory;
    private final String thumbnailUrl;

    public BlendItem(String key, String zipUrl, String directory, String thumbnailUrl) {
        this.key = key;
        this.zipUrl = zipUrl;
        this.directory = directory;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getKey() {
        return key;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getDirectory() {
        return directory;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFirstFileName() {
        return "overlay.png";
    }

    public String getSecondFileName() {
        return "mask.png";
    }
}
