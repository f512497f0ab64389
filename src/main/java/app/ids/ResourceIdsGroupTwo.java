/*
 * Holds static integer identifiers. Five are fixed numbers, and the rest copy menu resource
 * identifiers from the generated R.menu class when this class initializes.
 */
package app.ids;

import media.album.photo.gallery.R;

public abstract class ResourceIdsGroupTwo {
	public static int idTwoa = 2131558401;
	public static int idTwob = 2131558403;
	public static int idTwoc = 2131558404;
	public static int idTwod = 2131558405;
	public static int idTwoe = 2131558408;
	/**
	 * Reassigning one of these ints changes only this field, not R.menu.
	 */
	public static int privacyMenu = R.menu.privacy_menu;
	public static int toolbarMenu = R.menu.toolbar_menu;
	public static int settingMenu = R.menu.setting_menu;
	public static int securitySettingMenu = R.menu.security_setting_menu;
	public static int photosMenu = R.menu.main_photos;
	public static int albumsMenu = R.menu.main_albums;
	public static int defaultMenu = R.menu.main_default;
	/**
	 * Field names differ from resource names here: mainMenu holds menu_photos, and searchMenu
	 * holds menu_home.
	 */
	public static int mainMenu = R.menu.menu_photos;
	public static int albumToolbarMenu = R.menu.menu_albums;
	public static int searchMenu = R.menu.menu_home;
	public static int menuGroupList = R.menu.menu_group_list;
}
