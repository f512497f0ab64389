package app.download;

/**
 * Gives the local file a download with the given key is saved to.
 */
public interface PathResolver {
    String resolve(String key);
}
