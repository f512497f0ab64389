/*
 * Supplies one ConfigFile per editor resource kind. Nine getters take no argument. The six taking
 * pro let a caller choose between two configs of the same kind.
 */
package provider;

/** The paths of the editor's resource configs; pro selects the pro (beta) copies. */
public interface ArtConfigSource {
    ConfigFile getFreestyleConfig();

    ConfigFile getMosaicConfig();

    ConfigFile getCutoutBgConfig();

    ConfigFile getMirrorConfig();

    ConfigFile getDrawConfig();

    ConfigFile getFitBorderConfig();

    ConfigFile getLocalStickerConfig();

    ConfigFile getCollageConfig();

    ConfigFile getColorsConfig();

    ConfigFile getTemplateConfig(boolean pro);

    ConfigFile getDecorateConfig(boolean pro);

    ConfigFile getFrameConfig(boolean pro);

    ConfigFile getBgConfig(boolean pro);

    ConfigFile getFontConfig(boolean pro);

    ConfigFile getStickerConfig(boolean pro);
}
