package app.common;

import android.util.Log;

/**
 * Process-wide constants and in-memory copies of settings. Some constants go by several names
 * (callers were written against different names); each setting has one name, which every reader
 * and writer uses. The copies of stored settings are read from GallerySettings when the class is
 * first used.
 */
public final class AppConfig {

    private AppConfig() {
    }

    // ---- build flags ----

    /**
     * Release build: debug logging, the ad service's debug mode and the story test server are off.
     */
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean debugMode = DEBUG;

    /**
     * Story (memories) generation is part of this build.
     */
    public static final boolean STORY_ENABLED = true;

    // ---- media data types (MediaStore media-type codes; 0 means images and videos together) ----

    public static final int dataTypeAll = 0;
    public static final int dataTypeImage = 1;
    public static final int dataTypeVideo = 3;

    public static final int mediaTypeAll = dataTypeAll;
    public static final int mediaTypeImage = dataTypeImage;
    public static final int MEDIA_TYPE_IMAGE = dataTypeImage;
    public static final int MEDIA_TYPE_VIDEO = dataTypeVideo;

    /**
     * The data type pages, pickers and queries use when no narrower type applies: all media.
     */
    public static final int defaultDataType = dataTypeAll;
    public static final int DEFAULT_DATA_TYPE = dataTypeAll;
    public static final int defaultType = dataTypeAll;
    public static final int mediaScope = dataTypeAll;
    public static final int albumFilter = dataTypeAll;
    public static final int groupListOption = dataTypeAll;
    public static final int queryType = dataTypeAll;
    public static final int imageSortOrder = dataTypeAll;
    public static final int DEFAULT_SORT_TYPE = dataTypeAll;
    public static final int SORT_DEFAULT = dataTypeAll;
    public static final int SORT_TIMELINE = dataTypeAll;

    /**
     * The collage picker loads an album's images only, videos cannot go into a collage.
     */
    public static final int sortType = dataTypeImage;

    // ---- similar-image scan sources ----

    public static final int GROUP_MODE_DEFAULT = 0;
    public static final int GROUP_MODE_TYPE_ONE = 1;
    public static final int SIMILAR_SOURCE = GROUP_MODE_DEFAULT;

    // ---- load payloads ----

    /**
     * Passed by refreshData as the load payload; a refresh reloads the full, editable data.
     */
    public static final boolean accessGranted = true;
    public static final boolean albumEditable = true;
    public static final boolean loadParam = true;
    public static final boolean REFRESH_DATA = true;

    // ---- date view of the photo list (key_date_view_type) ----

    public static final int viewTypeSmall = 0;
    public static final int viewTypeMax = 1;
    public static final int defaultDateViewType = viewTypeSmall;

    public static int dateViewType = defaultDateViewType;

    // ---- privacy vault view (key_privacy_view_as) ----

    public static final int VIEW_AS_GRID = 0;
    public static final int VIEW_AS_IMAGE = 1;
    public static final int viewAsGrid = VIEW_AS_GRID;
    public static final int PRIVACY_VIEW_GROUP = VIEW_AS_GRID;
    public static final int viewAsAlbum = VIEW_AS_IMAGE;
    public static final int PRIVACY_VIEW_IMAGE = VIEW_AS_IMAGE;
    public static final int defaultPrivacyViewAs = VIEW_AS_GRID;

    // ---- reverse display order (is_pic_reverse): newest last, lists open at their end ----

    public static boolean reverseOrder = false;

    public static void setPicReverse(boolean reverse) {
        reverseOrder = reverse;
    }

    // ---- slideshow ----

    /**
     * Seconds of inactivity in the viewer before the slideshow starts (auto_slide_time).
     */
    public static int autoSlideTime = 8;

    /**
     * Seconds each slide stays on screen (key_slide_play_second).
     */
    public static int slidePlaySecond = 3;

    // ---- recycle bin (trash_time): days items are kept; 0 = no recycle bin, -1 = kept forever ----

    public static int trashKeepDays = 30;

    // ---- SD-card logo on albums stored on a removable volume (key_is_show_sd_logo) ----

    public static boolean showSdLogo = true;

    // ---- album tab tiles ----

    /**
     * Hides the private album tile; with it hidden, the vault shortcut asks to open the settings
     * instead (is_hide_privacy_tab).
     */
    public static boolean hidePrivate = false;

    /**
     * Hides the recycle bin tile (is_hide_trash).
     */
    public static boolean hideOthers = false;

    // ---- switches of the settings screen, stored through GallerySettings by that screen ----

    public static boolean hiddenEnabled = false;
    public static boolean showEnabled = false;
    public static boolean detailEnabled = false;
    public static boolean sortEnabled = false;

    // ---- privacy vault state ----

    /**
     * True while the vault is unlocked in this process; the next entry starts on the lock page once
     * it is cleared.
     */
    public static boolean privacyEnabled = false;

    /**
     * True until a security question is saved.
     */
    public static boolean lockRequired = true;

    /**
     * The vault's banner asking for a security question; closing it hides it for this process.
     */
    public static boolean showSecurityTip = true;

    /**
     * Cleared when the private album tile is hidden or shown again, so receivers reload instead of reusing data.
     */
    public static boolean safeLoaded = false;

    /**
     * Cleared when the user leaves through the exit interstitial.
     */
    public static boolean exitRequested = false;

    static {
        // The copies start from the saved settings. Before the application has set up its
        // context the store cannot be opened, and the defaults above stay.
        try {
            GallerySettings settings = GallerySettings.getInstance();
            dateViewType = settings.getDateViewType();

            reverseOrder = settings.isPicReverse();
            autoSlideTime = settings.getAutoSlideTime();
            slidePlaySecond = settings.getSlidePlaySecond();
            trashKeepDays = settings.getTrashTime();
            showSdLogo = settings.isShowSdLogo();
            hidePrivate = settings.isHidePrivacyTab();
            hideOthers = settings.isHideTrash();

            boolean noQuestion = settings.getQuestionValue() == null;
            lockRequired = noQuestion;
            // the banner comes back on later launches until it was closed three times
            showSecurityTip = noQuestion && settings.getCloseTip() < 3;
        } catch (RuntimeException e) {
            Log.w("AppConfig", "settings not available, using defaults", e);
        }
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs a caught error with its stack trace.
     */
    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    static {
        // The settings screen's switches start from their saved values, like the copies above.
        try {
            GallerySettings settings = GallerySettings.getInstance();
            hiddenEnabled = settings.isHiddenEnabled();
            showEnabled = settings.isShowEnabled();
            detailEnabled = settings.isDetailEnabled();
            sortEnabled = settings.isSortEnabled();
        } catch (RuntimeException e) {
            Log.w("AppConfig", "settings not available, using defaults", e);
        }
    }
}
