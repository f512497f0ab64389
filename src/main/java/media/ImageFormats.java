package media;

/** File extensions the editors save in: the first two are JPEG, the rest PNG. */
public final class ImageFormats {
    public static final String[] formats = {"jpg", "jpeg", "png"};

    private ImageFormats() {
    }
}
