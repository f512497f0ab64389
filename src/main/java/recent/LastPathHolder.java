package recent;

/**
 * Path of the file the editor saved last; the viewer shows that file first when it arrives in a
 * batch of new items of the album being viewed.
 */
public final class LastPathHolder {
    private static final LastPathHolder instance = new LastPathHolder();
    private volatile String path;

    public static LastPathHolder getInstance() {
        return instance;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
