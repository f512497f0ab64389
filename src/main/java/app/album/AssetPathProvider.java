/*
 * Maps each art and editing feature to the location of its configuration file. Configs built from
 * one path are bundled assets only. The frame, background, template, decorate, font and sticker
 * configs also carry a server path and a local path, both for the data file and for a separate
 * version file, all sharing the same relative name. The beta flag switches both roots:
 * getServerRoot adds a test/ folder, and getLocalRoot leaves the choice to LibraryPaths.
 * Subclasses may override either root method to move every remote config at once.
 */
package app.album;

import app.util.FileUtils;

import provider.ArtConfigSource;
import provider.ConfigFile;

import resource.LibraryPaths;

public class AssetPathProvider implements ArtConfigSource {

    @Override
    public ConfigFile getCollageConfig() {
        // The one-argument ConfigFile holds only the relative asset path, with no server or local
        // copy.
        return new ConfigFile("gallerydesk/collage.json");
    }

    @Override
    public ConfigFile getColorsConfig() {
        return new ConfigFile("gallerydesk/colors.xml");
    }

    @Override
    public ConfigFile getLocalStickerConfig() {
        return new ConfigFile("gallerydesk/local_sticker.json");
    }

    @Override
    public ConfigFile getFreestyleConfig() {
        return new ConfigFile("gallerydesk/freestyle.json");
    }

    @Override
    public ConfigFile getMosaicConfig() {
        return new ConfigFile("gallerydesk/mosaic.xml");
    }

    @Override
    public ConfigFile getFrameConfig(boolean beta) {
        // Example: with beta false, primary is the root path followed by
        // gallerydesk/frame_art.json; with beta true, test/ sits between the root and that name.
        String assetPath = "gallerydesk/frame_art.json";
        String primaryPath = getServerRoot(beta) + assetPath;
        String secondaryPath = getLocalRoot(beta) + assetPath;

        String versionAsset = "gallerydesk/frame_version_art.json";
        String versionPrimary = getServerRoot(beta) + versionAsset;
        String versionSecondary = getLocalRoot(beta) + versionAsset;

        // Argument order is data asset, server, local, then the version file in the same three
        // forms; every remote config here uses this order.
        return new ConfigFile(assetPath, primaryPath, secondaryPath, versionAsset, versionPrimary, versionSecondary);
    }

    @Override
    public ConfigFile getBgConfig(boolean beta) {
        String assetPath = "gallerydesk/bg_art.json";
        String primaryPath = getServerRoot(beta) + assetPath;
        String secondaryPath = getLocalRoot(beta) + assetPath;

        String versionAsset = "gallerydesk/bg_version_art.json";
        String versionPrimary = getServerRoot(beta) + versionAsset;
        String versionSecondary = getLocalRoot(beta) + versionAsset;

        return new ConfigFile(assetPath, primaryPath, secondaryPath, versionAsset, versionPrimary, versionSecondary);
    }

    @Override
    public ConfigFile getTemplateConfig(boolean beta) {
        String assetPath = "gallerydesk/template_new_art.json";
        String primaryPath = getServerRoot(beta) + assetPath;
        String secondaryPath = getLocalRoot(beta) + assetPath;

        String versionAsset = "gallerydesk/template_new_version_art.json";
        String versionPrimary = getServerRoot(beta) + versionAsset;
        String versionSecondary = getLocalRoot(beta) + versionAsset;

        return new ConfigFile(assetPath, primaryPath, secondaryPath, versionAsset, versionPrimary, versionSecondary);
    }

    @Override
    public ConfigFile getCutoutBgConfig() {
        return new ConfigFile("gallerydesk/cutout_bg.xml");
    }

    @Override
    public ConfigFile getMirrorConfig() {
        return new ConfigFile("gallerydesk/mirror.xml");
    }

    @Override
    public ConfigFile getDecorateConfig(boolean beta) {
        String assetPath = "gallerydesk/decorate.json";
        String primaryPath = getServerRoot(beta) + assetPath;
        String secondaryPath = getLocalRoot(beta) + assetPath;

        String versionAsset = "gallerydesk/decorate_version.json";
        String versionPrimary = getServerRoot(beta) + versionAsset;
        String versionSecondary = getLocalRoot(beta) + versionAsset;

        return new ConfigFile(assetPath, primaryPath, secondaryPath, versionAsset, versionPrimary, versionSecondary);
    }

    @Override
    public ConfigFile getFontConfig(boolean beta) {
        String assetPath = "gallerydesk/font_art.json";
        String primaryPath = getServerRoot(beta) + assetPath;
        String secondaryPath = getLocalRoot(beta) + assetPath;

        String versionAsset = "gallerydesk/font_version_art.json";
        String versionPrimary = getServerRoot(beta) + versionAsset;
        String versionSecondary = getLocalRoot(beta) + versionAsset;

        return new ConfigFile(assetPath, primaryPath, secondaryPath, versionAsset, versionPrimary, versionSecondary);
    }

    @Override
    public ConfigFile getDrawConfig() {
        return new ConfigFile("gallerydesk/draw.xml");
    }

    @Override
    public ConfigFile getFitBorderConfig() {
        return new ConfigFile("gallerydesk/fit_border.xml");
    }

    @Override
    public ConfigFile getStickerConfig(boolean beta) {
        String assetPath = "gallerydesk/sticker_art.json";
        String primaryPath = getServerRoot(beta) + assetPath;
        String secondaryPath = getLocalRoot(beta) + assetPath;

        String versionAsset = "gallerydesk/sticker_version_art.json";
        String versionPrimary = getServerRoot(beta) + versionAsset;
        String versionSecondary = getLocalRoot(beta) + versionAsset;

        return new ConfigFile(assetPath, primaryPath, secondaryPath, versionAsset, versionPrimary, versionSecondary);
    }

    /**
     * The local root comes from LibraryPaths for the same beta flag, so server and local beta
     * paths switch together.
     */
    protected String getLocalRoot(boolean beta) {
        return LibraryPaths.resolveRoot(beta);
    }

    protected String getServerRoot(boolean beta) {
        // Relative paths are appended with no separator added, so this root is used as a prefix
        // exactly as FileUtils returns it.
        if (beta) {
            return FileUtils.getRootPath().concat("test/");
        }
        return FileUtils.getRootPath();
    }
}
