package provider;

/**
 * Where one resource config lives: always a bundled asset; downloadable ones also have an online
 * copy and a downloaded (library) copy, each with a version file beside it.
 */
public class ConfigFile {
    private final String assetPath;
    private final String onlinePath;
    private final String libraryPath;
    private final String assetVersionPath;
    private final String onlineVersionPath;
    private final String libraryVersionPath;

    public ConfigFile(String assetPath) {
        this(assetPath, null, null, null, null, null);
    }

    public ConfigFile(String assetPath, String onlinePath, String libraryPath, String assetVersionPath,
                      String onlineVersionPath, String libraryVersionPath) {
        this.assetPath = assetPath;
        this.onlinePath = onlinePath;
        this.libraryPath = libraryPath;
        this.assetVersionPath = assetVersionPath;
        this.onlineVersionPath = onlineVersionPath;
        this.libraryVersionPath = libraryVersionPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getOnlinePath() {
        return onlinePath;
    }

    public String getLibraryPath() {
        return libraryPath;
    }

    public String getAssetVersionPath() {
        return assetVersionPath;
    }

    public String getOnlineVersionPath() {
        return onlineVersionPath;
    }

    public String getLibraryVersionPath() {
        return libraryVersionPath;
    }
}
