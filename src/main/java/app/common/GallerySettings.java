/*
 * Stores the gallery's user settings as typed key/value entries in one preference set named
 * "PhotoGallery_preference", reached only through the lazily created shared instance from
 * getInstance(). Each getter passes its own default, so an absent key yields that default without
 * anything being written. The one exception is the install-version entry, which initDefaults
 * writes once when the instance is first built. Setters write straight through to the store.
 * setViewSize and setAlbumViewSize also push the new value into the ViewConfig singleton first.
 * getThemeMode derives a value from the day/night flag when no mode was ever stored.
 */
package app.common;

import app.album.ViewConfig;
import app.preference.PreferenceStore;

public class GallerySettings extends PreferenceStore {

    /**
     * Declared volatile so that a thread reading a non-null reference outside the lock in
     * getInstance sees the reference published by the thread that built it; the double check
     * depends on this.
     */
    private static volatile GallerySettings instance;

    /**
     * The constructor is private and passes a fixed store name, so every caller of getInstance
     * reads and writes the same named preference set.
     */
    private GallerySettings() {
        super("PhotoGallery_preference");
    }

    public static GallerySettings getInstance() {
        // The outer check lets calls skip the lock once the instance exists. The inner check stops
        // two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (GallerySettings.class) {
                if (instance == null) {
                    instance = new GallerySettings();
                    // initDefaults runs only on the branch that creates the instance, so it runs
                    // at most once per process.
                    instance.initDefaults();
                }
            }
        }
        return instance;
    }

    private void initDefaults() {
        // The contains guard means an install version stored by an earlier run is never
        // overwritten; a key already holding 700, for example, keeps 700 and only an absent key
        // receives 658.
        if (!contains("key_install_version")) {
            putInt("key_install_version", 658);
        }
    }

    public void setType(int i) {
        putInt("type", i);
    }

    public int getType() {
        // Returns 0 when no type was ever stored.
        return getInt("type", 0);
    }

    public void setFirstSetSecurity(boolean z) {
        putBoolean("key_first_set_security", z);
    }

    public boolean isFirstSetSecurity() {
        // Defaults to true, so this reports true until false is explicitly stored.
        return getBoolean("key_first_set_security", true);
    }

    public void setHidePassword(String str) {
        putString("key_hide_password", str);
    }

    public String getHidePassword() {
        // Returns null, not a default string, when nothing was stored; the safe-number password,
        // question answer and question value getters below do the same, so callers must handle
        // null.
        return getString("key_hide_password", null);
    }

    public void setSafeNumberPassword(String str) {
        putString("key_safe_number_password", str);
    }

    public String getSafeNumberPassword() {
        return getString("key_safe_number_password", null);
    }

    public void setQuestionAnswer(String str) {
        putString("key_question_answer", str);
    }

    public String getQuestionAnswer() {
        return getString("key_question_answer", null);
    }

    public void setQuestionValue(String str) {
        putString("key_question_value", str);
    }

    public String getQuestionValue() {
        return getString("key_question_value", null);
    }

    public void setTrashTime(int i) {
        putInt("trash_time", i);
    }

    public int getTrashTime() {
        // Returns 30 when no trash time was stored.
        return getInt("trash_time", 30);
    }

    public boolean isDayNight() {
        return getBoolean("key_day_night", false);
    }

    public void setDayNight(boolean z) {
        putBoolean("key_day_night", z);
    }

    public void setThemeMode(int i) {
        putInt("theme_mode", i);
    }

    public int getThemeMode() {
        // -1 marks that no theme mode was ever stored. In that case the day/night flag decides:
        // true gives 2, and false (also its unset default) gives 1. A stored mode such as 0 is
        // returned unchanged and the flag is ignored.
        int d = getInt("theme_mode", -1);
        if (d == -1) {
            return isDayNight() ? 2 : 1;
        } else {
            return d;
        }
    }

    public int getThemeColor() {
        // Returns -1 when no color was stored; this getter does not translate that marker into a
        // color.
        return getInt("key_theme_color", -1);
    }

    public void setThemeColor(int i) {
        putInt("key_theme_color", i);
    }

    public boolean isHideVideo() {
        return getBoolean("is_hide_video", false);
    }

    public void setHideVideo(boolean z) {
        putBoolean("is_hide_video", z);
    }

    public boolean isHideTrash() {
        return getBoolean("is_hide_trash", false);
    }

    public void setHideTrash(boolean z) {
        putBoolean("is_hide_trash", z);
    }

    public void setAutoSlide(boolean z) {
        putBoolean("is_auto_slide", z);
    }

    public boolean isAutoSlide() {
        return getBoolean("is_auto_slide", false);
    }

    public int getAutoSlideTime() {
        // Returns 8 when no auto-slide time was stored.
        return getInt("auto_slide_time", 8);
    }

    public void setAutoSlideTime(int i) {
        putInt("auto_slide_time", i);
    }

    public boolean isPicReverse() {
        return getBoolean("is_pic_reverse", false);
    }

    public void setPicReverse(boolean z) {
        putBoolean("is_pic_reverse", z);
    }

    public int getAddressSortType() {
        // Sort-type defaults differ per screen: 1 here for addresses, 3 for album images, 0 for
        // main albums, 1 for other albums, 3 for recent and 3 for favorites.
        return getInt("key_address_sort_type", 1);
    }

    public void setAddressSortType(int i) {
        putInt("key_address_sort_type", i);
    }

    public int getAlbumImageSortType() {
        return getInt("key_album_image_sort_type", 3);
    }

    public void setAlbumImageSortType(int i) {
        putInt("key_album_image_sort_type", i);
    }

    public boolean isAlbumImageSortReverse() {
        // The album-image reverse flag and the timeline flag below both default to true, so a
        // fresh install reports both on.
        return getBoolean("key_album_image_sort_reverse", true);
    }

    public void setAlbumImageSortReverse(boolean z) {
        putBoolean("key_album_image_sort_reverse", z);
    }

    public boolean isAlbumImageTimeline() {
        return getBoolean("key_is_album_image_timeline", true);
    }

    public void setAlbumImageTimeline(boolean z) {
        putBoolean("key_is_album_image_timeline", z);
    }

    public String getSearchHistory() {
        return getString("key_search_history", "");
    }

    public void setSearchHistory(String str) {
        putString("key_search_history", str);
    }

    public int getLastTabIndex() {
        return getInt("key_last_tab_index", 0);
    }

    public int getHideToolbar() {
        return getInt("key_hide_toolbar", 0);
    }

    public boolean isRequestAddressFinish() {
        return getBoolean("key_request_address_finish", false);
    }

    public void setRequestAddressFinish(boolean z) {
        putBoolean("key_request_address_finish", z);
    }

    public boolean isCanParseAddressStory() {
        return getBoolean("key_can_parse_address_story", false);
    }

    public void setCanParseAddressStory(boolean z) {
        putBoolean("key_can_parse_address_story", z);
    }

    public boolean isShootTime() {
        // Shooting time and shooting address both default to true until false is stored.
        return getBoolean("key_is_shoot_time", true);
    }

    public void setShootTime(boolean z) {
        putBoolean("key_is_shoot_time", z);
    }

    public boolean isShootAddress() {
        return getBoolean("key_is_shoot_address", true);
    }

    public void setShootAddress(boolean z) {
        putBoolean("key_is_shoot_address", z);
    }

    public boolean isUseEnglish() {
        return getBoolean("key_is_use_english", false);
    }

    public void setUseEnglish(boolean z) {
        putBoolean("key_is_use_english", z);
    }

    public boolean isShowLocationAlbum() {
        // Defaults to true, so the location album is reported as shown until false is stored.
        return getBoolean("key_is_show_location_album", true);
    }

    public void setShowLocationAlbum(boolean z) {
        putBoolean("key_is_show_location_album", z);
    }

    public boolean isReplaceCollagePathVersion() {
        return getBoolean("key_replace_collage_path_version", false);
    }

    public void setReplaceCollagePathVersion(boolean z) {
        putBoolean("key_replace_collage_path_version", z);
    }

    public int getImageAutoColumn() {
        // Returns 0 when unset; setViewSize writes 0 here every time it runs.
        return getInt("key_image_auto_column", 0);
    }

    public void setImageAutoColumn(int i) {
        putInt("key_image_auto_column", i);
    }

    public int getViewSize() {
        // Returns 4 when no view size was stored.
        return getInt("key_view_size", 4);
    }

    public void setViewSize(int i) {
        // ViewConfig's column count is updated before the value is stored, and the auto-column
        // entry is then reset. For example, setViewSize(5) sets the ViewConfig column count to 5,
        // stores 5 under key_view_size and stores 0 under key_image_auto_column.
        ViewConfig.getInstance().setColumnCount(i);
        putInt("key_view_size", i);
        setImageAutoColumn(0);
    }

    public int getAlbumViewSize() {
        // Returns 3 when no album view size was stored.
        return getInt("key_album_view_size", 3);
    }

    public void setAlbumViewSize(int i) {
        // Pushes the value into ViewConfig's view mode before storing it. Unlike setViewSize, it
        // leaves the auto-column entry untouched.
        ViewConfig.getInstance().setViewMode(i);
        putInt("key_album_view_size", i);
    }

    public boolean isMiuiShortcutPermission() {
        return getBoolean("key_miui_shortcut_permission", false);
    }

    public void setMiuiShortcutPermission(boolean z) {
        putBoolean("key_miui_shortcut_permission", z);
    }

    public int getAlbumSortType() {
        return getInt("key_album_sort_type", 0);
    }

    public void setAlbumSortType(int i) {
        putInt("key_album_sort_type", i);
    }

    public boolean isMainAlbumSortReverse() {
        // The main-album, other-album, recent and favorite reverse flags all default to true.
        return getBoolean("key_main_album_sort_reverse", true);
    }

    public void setMainAlbumSortReverse(boolean z) {
        putBoolean("key_main_album_sort_reverse", z);
    }

    public int getOtherAlbumSortType() {
        return getInt("key_other_album_sort_type", 1);
    }

    public void setOtherAlbumSortType(int i) {
        putInt("key_other_album_sort_type", i);
    }

    public boolean isOtherAlbumSortReverse() {
        return getBoolean("key_other_album_sort_reverse", true);
    }

    public void setOtherAlbumSortReverse(boolean z) {
        putBoolean("key_other_album_sort_reverse", z);
    }

    public int getRecentSortType() {
        return getInt("key_recent_sort_type", 3);
    }

    public void setRecentSortType(int i) {
        putInt("key_recent_sort_type", i);
    }

    public boolean isRecentSortReverse() {
        return getBoolean("key_recent_sort_reverse", true);
    }

    public void setRecentSortReverse(boolean z) {
        putBoolean("key_recent_sort_reverse", z);
    }

    public void setFilter50k(boolean z) {
        putBoolean("key_is_filter_50k", z);
    }

    public boolean isFilter50k() {
        return getBoolean("key_is_filter_50k", false);
    }

    public int getDateViewType() {
        // The default is read from AppConfig.defaultDateViewType on every call, so a change to
        // that field changes the result for users who never stored a value.
        return getInt("key_date_view_type", AppConfig.defaultDateViewType);
    }

    public void setDateViewType(int i) {
        putInt("key_date_view_type", i);
    }

    public int getFavoriteSortType() {
        return getInt("key_favorite_sort_type", 3);
    }

    public void setFavoriteSortType(int i) {
        putInt("key_favorite_sort_type", i);
    }

    public boolean isFavoriteSortReverse() {
        return getBoolean("key_favorite_sort_reverse", true);
    }

    public void setFavoriteSortReverse(boolean z) {
        putBoolean("key_favorite_sort_reverse", z);
    }

    public void setAutoPlayGif(boolean z) {
        putBoolean("key_auto_play_gif", z);
    }

    public boolean isAutoPlayGif() {
        // GIF autoplay defaults to true, while video autoplay below defaults to false.
        return getBoolean("key_auto_play_gif", true);
    }

    public void setAutoPlayVideo(boolean z) {
        putBoolean("key_auto_play_video", z);
    }

    public boolean isAutoPlayVideo() {
        return getBoolean("key_auto_play_video", false);
    }

    public int getSlidePlaySecond() {
        // -1 serves both as the starting value and as the marker that sends the method to the
        // string path. If getInt throws, i stays -1; a stored int of -1 takes the same path.
        int i = -1;
        try {
            // Returns 3 when no value was stored, so the string path is skipped in that case.
            i = getInt("key_slide_play_second", 3);
        } catch (Exception ignored) {
        }
        // fall back to a value stored as a string
        return i == -1 ? Integer.parseInt(getString("key_slide_play_second", "3")) : i;
    }

    public void setSlidePlaySecond(int i) {
        putInt("key_slide_play_second", i);
    }

    public int getSlideMode() {
        // Returns 2 when no slide mode was stored; the animation type below defaults to 0.
        return getInt("key_slide_mode", 2);
    }

    public void setSlideMode(int i) {
        putInt("key_slide_mode", i);
    }

    public int getSlideAnimType() {
        return getInt("key_slide_anim_type", 0);
    }

    public void setSlideAnimType(int i) {
        putInt("key_slide_anim_type", i);
    }

    public boolean isSlideExcludeGif() {
        return getBoolean("key_slide_exclude_gif", false);
    }

    public void setSlideExcludeGif(boolean z) {
        putBoolean("key_slide_exclude_gif", z);
    }

    public boolean isSlideExcludeVideo() {
        return getBoolean("key_slide_exclude_video", false);
    }

    public void setSlideExcludeVideo(boolean z) {
        putBoolean("key_slide_exclude_video", z);
    }

    public void setDisplayFileName(boolean z) {
        putBoolean("key_display_file_name", z);
    }

    public int getCloseTip() {
        // Returns 0 when no close-tip value was stored.
        return getInt("key_close_tip", 0);
    }

    public void setCloseTip(int i) {
        putInt("key_close_tip", i);
    }

    public boolean isViewAsList() {
        return getBoolean("key_is_view_as_list", false);
    }

    public void setViewAsList(boolean z) {
        putBoolean("key_is_view_as_list", z);
    }

    public int getPrivateFolderSortType() {
        // Private sort-type defaults are 3 for folders, 2 for the grid and 2 overall. The two
        // private reverse flags default to false, unlike the true defaults used for the public
        // screens.
        return getInt("private_folder_sort_type", 3);
    }

    public void setPrivateFolderSortType(int i) {
        putInt("private_folder_sort_type", i);
    }

    public boolean isPrivacyFolderSortReverse() {
        return getBoolean("key_privacy_folder_sort_reverse", false);
    }

    public void togglePrivacyFolderSortReverse() {
        // Reads the current flag and stores its inverse, so two calls restore the original value;
        // from the unset default of false, the first call stores true.
        putBoolean("key_privacy_folder_sort_reverse", !isPrivacyFolderSortReverse());
    }

    public int getPrivateGridSortType() {
        return getInt("private_grid_sort_type", 2);
    }

    public void setPrivateGridSortType(int i) {
        putInt("private_grid_sort_type", i);
    }

    public boolean isPrivacyGridSortReverse() {
        return getBoolean("key_privacy_grid_sort_reverse", false);
    }

    public void togglePrivacyGridSortReverse() {
        // Works like the folder toggle, but on the grid reverse flag; it starts from false when
        // unset.
        putBoolean("key_privacy_grid_sort_reverse", !isPrivacyGridSortReverse());
    }

    public int getPrivateSortType() {
        return getInt("private_sort_type", 2);
    }

    public void setPrivateSortType(int i) {
        putInt("private_sort_type", i);
    }

    public void setLockStyle(int i) {
        // The setter and getLockStyle must use the identical key string; a stored style is found
        // only under "key_lock_sytle" exactly as written.
        putInt("key_lock_sytle", i);
    }

    public int getLockStyle() {
        return getInt("key_lock_sytle", 0);
    }

    public void setHidePrivacyTab(boolean z) {
        putBoolean("is_hide_privacy_tab", z);
    }

    public boolean isHidePrivacyTab() {
        return getBoolean("is_hide_privacy_tab", false);
    }

    public void setLockImmediately(boolean z) {
        putBoolean("key_lock_immediately", z);
    }

    public boolean isLockImmediately() {
        return getBoolean("key_lock_immediately", false);
    }

    public void setLockWhenLeaveFolder(boolean z) {
        putBoolean("key_lock_when_leave_folder", z);
    }

    public boolean isLockWhenLeaveFolder() {
        // Defaults to true, unlike the other lock switches here, which default to false.
        return getBoolean("key_lock_when_leave_folder", true);
    }

    public void setEnableFingerprint(boolean z) {
        putBoolean("key_enable_fingerprint", z);
    }

    public boolean isEnableFingerprint() {
        return getBoolean("key_enable_fingerprint", false);
    }

    public void setPrivacyViewAs(int i) {
        putInt("key_privacy_view_as", i);
    }

    public int getPrivacyViewAs() {
        // The default is read from AppConfig.defaultPrivacyViewAs on every call.
        return getInt("key_privacy_view_as", AppConfig.defaultPrivacyViewAs);
    }

    public void setPrivacyLockTime(long j) {
        putLong("key_privacy_lock_time", j);
    }

    public long getPrivacyLockTime() {
        // Stored as a long; returns 0 when no lock time was ever stored.
        return getLong("key_privacy_lock_time", 0L);
    }

    public void setPreviewMaxBrightness(boolean z) {
        putBoolean("key_preview_max_brightness", z);
    }

    public boolean isPreviewMaxBrightness() {
        return getBoolean("key_preview_max_brightness", false);
    }

    public void setShowSdLogo(boolean z) {
        putBoolean("key_is_show_sd_logo", z);
    }

    public boolean isShowSdLogo() {
        // The SD logo flag and the video-album show-type flag both default to true.
        return getBoolean("key_is_show_sd_logo", true);
    }

    public void setVideoAlbumShowType(boolean z) {
        putBoolean("key_video_album_show_type", z);
    }

    public boolean isVideoAlbumShowType() {
        return getBoolean("key_video_album_show_type", true);
    }

    // ---- switches of the settings screen (AppConfig holds their in-memory copies) ----

    public void setHiddenEnabled(boolean z) {
        // Each of the five switches in this group defaults to false, so a fresh install reports
        // all of them off.
        putBoolean("key_hidden_enabled", z);
    }

    public boolean isHiddenEnabled() {
        return getBoolean("key_hidden_enabled", false);
    }

    public void setShowEnabled(boolean z) {
        putBoolean("key_show_enabled", z);
    }

    public boolean isShowEnabled() {
        return getBoolean("key_show_enabled", false);
    }

    public void setSafeEnabled(boolean z) {
        putBoolean("key_safe_enabled", z);
    }

    public boolean isSafeEnabled() {
        return getBoolean("key_safe_enabled", false);
    }

    public void setDetailEnabled(boolean z) {
        putBoolean("key_detail_enabled", z);
    }

    public boolean isDetailEnabled() {
        return getBoolean("key_detail_enabled", false);
    }

    public void setSortEnabled(boolean z) {
        putBoolean("key_sort_enabled", z);
    }

    public boolean isSortEnabled() {
        return getBoolean("key_sort_enabled", false);
    }
}
