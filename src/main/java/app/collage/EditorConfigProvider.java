/*
 * Builds the ConfigFile descriptors that say where each editor feature's configuration lives. Nine
 * features get a single relative path under config/. Six catalogues (template, decorate, frame,
 * background, font, sticker) get six paths: the relative path, a copy under the online root and a
 * copy under the library folder, then the same three for a companion version file. The pro flag is
 * used only to pick the two roots, through getOnlineRoot and getLibRootPath, which each six-path
 * getter calls.
 */
package app.collage;

import app.util.FileUtils;

import resource.LibraryPaths;

import provider.ArtConfigSource;
import provider.ConfigFile;

public class EditorConfigProvider implements ArtConfigSource {

	/**
	 * Single-path getters pass a bare relative path with no root, and a new ConfigFile is built on
	 * each call.
	 */
	@Override
	public ConfigFile getFreestyleConfig() {
		return new ConfigFile("config/freestyle.json");
	}

	@Override
	public ConfigFile getMosaicConfig() {
		return new ConfigFile("config/mosaic.xml");
	}

	@Override
	public ConfigFile getCutoutBgConfig() {
		return new ConfigFile("config/cutout_bg.xml");
	}

	@Override
	public ConfigFile getMirrorConfig() {
		return new ConfigFile("config/mirror.xml");
	}

	@Override
	public ConfigFile getDrawConfig() {
		return new ConfigFile("config/draw.xml");
	}

	@Override
	public ConfigFile getFitBorderConfig() {
		return new ConfigFile("config/fit_border.xml");
	}

	@Override
	public ConfigFile getLocalStickerConfig() {
		return new ConfigFile("config/local_sticker.json");
	}

	@Override
	public ConfigFile getCollageConfig() {
		return new ConfigFile("config/collage.json");
	}

	@Override
	public ConfigFile getColorsConfig() {
		return new ConfigFile("config/colors.xml");
	}

	/**
	 * With pro=false the online data path is FileUtils.getRootPath() +
	 * "config/template_new_art.json". With pro=true a "test/" segment comes first, giving root +
	 * "test/config/template_new_art.json". The version file follows the same three-way pattern
	 * under its own name.
	 */
	@Override
	public ConfigFile getTemplateConfig(boolean pro) {
		String local = "config/template_new_art.json";
		String online = getOnlineRoot(pro) + "config/template_new_art.json";
		String lib = getLibRootPath(pro) + "config/template_new_art.json";

		String localVersion = "config/template_new_version_art.json";
		String onlineVersion = getOnlineRoot(pro) + "config/template_new_version_art.json";
		String libVersion = getLibRootPath(pro) + "config/template_new_version_art.json";

		// All six arguments are positional Strings: the data triple comes first and the version
		// triple second, each as local, online, library. The compiler will not catch a swapped
		// pair.
		return new ConfigFile(local, online, lib, localVersion, onlineVersion, libVersion);
	}

	@Override
	public ConfigFile getDecorateConfig(boolean pro) {
		String local = "config/decorate_art.json";
		String online = getOnlineRoot(pro) + "config/decorate_art.json";
		String lib = getLibRootPath(pro) + "config/decorate_art.json";

		String localVersion = "config/decorate_version_art.json";
		String onlineVersion = getOnlineRoot(pro) + "config/decorate_version_art.json";
		String libVersion = getLibRootPath(pro) + "config/decorate_version_art.json";
		return new ConfigFile(local, online, lib, localVersion, onlineVersion, libVersion);
	}

	@Override
	public ConfigFile getFrameConfig(boolean pro) {
		String local = "config/frame_art.json";
		String online = getOnlineRoot(pro) + "config/frame_art.json";
		String lib = getLibRootPath(pro) + "config/frame_art.json";
		
		String localVersion = "config/frame_version_art.json";
		String onlineVersion = getOnlineRoot(pro) + "config/frame_version_art.json";
		String libVersion = getLibRootPath(pro) + "config/frame_version_art.json";
		
		return new ConfigFile(local, online, lib, localVersion, onlineVersion, libVersion);
	}

	@Override
	public ConfigFile getBgConfig(boolean pro) {
		String local = "config/bg_art.json";
		String online = getOnlineRoot(pro) + "config/bg_art.json";
		String lib = getLibRootPath(pro) + "config/bg_art.json";
		
		String localVersion = "config/bg_version_art.json";
		String onlineVersion = getOnlineRoot(pro) + "config/bg_version_art.json";
		String libVersion = getLibRootPath(pro) + "config/bg_version_art.json";
		return new ConfigFile(local, online, lib, localVersion, onlineVersion, libVersion);
	}

	@Override
	public ConfigFile getFontConfig(boolean pro) {
		String local = "config/font_art.json";
		String online = getOnlineRoot(pro) + "config/font_art.json";
		String lib = getLibRootPath(pro) + "config/font_art.json";
		
		String localVersion = "config/font_version_art.json";
		String onlineVersion = getOnlineRoot(pro) + "config/font_version_art.json";
		String libVersion = getLibRootPath(pro) + "config/font_version_art.json";
		return new ConfigFile(local, online, lib, localVersion, onlineVersion, libVersion);
	}

	@Override
	public ConfigFile getStickerConfig(boolean pro) {
		String local = "config/sticker_art.json";
		String online = getOnlineRoot(pro) + "config/sticker_art.json";
		String lib = getLibRootPath(pro) + "config/sticker_art.json";
		
		String localVersion = "config/sticker_version_art.json";
		String onlineVersion = getOnlineRoot(pro) + "config/sticker_version_art.json";
		String libVersion = getLibRootPath(pro) + "config/sticker_version_art.json";
		return new ConfigFile(local, online, lib, localVersion, onlineVersion, libVersion);
	}
	/**
	 * Library path = LibraryPaths.getRootPath(pro) + "collagemakerartlib/", so the frame data file
	 * resolves to that root + "collagemakerartlib/config/frame_art.json". Because the method is
	 * protected, a subclass can override this root and all six catalogue getters pick it up.
	 */
	protected String getLibRootPath(boolean pro) {
    	return LibraryPaths.getRootPath(pro).concat("collagemakerartlib/");
    }
	/**
	 * With pro set, the online root gains a "test/" segment; without it the bare FileUtils root is
	 * used. The root is read again on every call rather than cached.
	 */
	protected String getOnlineRoot(boolean pro) {
    	return (pro ? FileUtils.getRootPath().concat("test/") : FileUtils.getRootPath());
    }
}
