package app.cache;

/**
 * How long a loaded text may stand in for the source: a copy saved under another version (for
 * example another app version code) is not used.
 */
public class CachePolicy {
    private final int version;

    public CachePolicy(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
