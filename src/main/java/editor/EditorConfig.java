package editor;

import app.collage.EditorConfigProvider;
import app.collage.MainMenuProvider;
import app.ids.DrawableIds;
import app.ids.StringRes;
import media.album.photo.gallery.R;
import com.prisario.photoeditor.manager.IGoHomeDelegate;
import model.BackgroundItem;
import provider.ArtConfigSource;
import provider.ConfigFile;
import provider.MenuSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the editors are set up for this app: where their resource configs are, their menus and
 * tabs, and which optional parts show. Of the resource shop this build has the frames page.
 */
public class EditorConfig {
    /** Tools of the single-photo editor, by BackgroundItem type. */
    public static final int TOOL_CROP = 0, TOOL_FILTER = 1, TOOL_ADJUST = 2, TOOL_MOSAIC = 3, TOOL_BLUR = 4,
            TOOL_FRAME = 5, TOOL_CANVAS = 6, TOOL_POSTER = 7, TOOL_ADD_PHOTO = 8, TOOL_BEAUTY = 9;
    private final ArtConfigSource artConfig = new EditorConfigProvider();
    private final MenuSource menuSource = new MainMenuProvider();
    private IGoHomeDelegate goHomeDelegate;

    public ArtConfigSource getArtConfig() {
        return artConfig;
    }

    public MenuSource getMenuSource() {
        return menuSource;
    }

    /** The single-photo editor's tool bar. */
    public List<BackgroundItem> getEditorTools() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(TOOL_CROP, DrawableIds.menuCrop, StringRes.menuCrop),
                new BackgroundItem(TOOL_FILTER, DrawableIds.menuFilter, StringRes.menuFilter),
                new BackgroundItem(TOOL_ADJUST, DrawableIds.menuAdjust, StringRes.menuAdjust),
                new BackgroundItem(TOOL_BEAUTY, DrawableIds.menuBeauty, StringRes.menuBeauty),
                new BackgroundItem(TOOL_MOSAIC, DrawableIds.menuMosaic, StringRes.menuMosaic),
                new BackgroundItem(TOOL_BLUR, DrawableIds.menuBlur, StringRes.menuBlur),
                new BackgroundItem(TOOL_FRAME, DrawableIds.menuFrame, StringRes.menuFrame),
                new BackgroundItem(TOOL_CANVAS, DrawableIds.menuBackground, R.string.e2c_canvas),
                new BackgroundItem(TOOL_POSTER, DrawableIds.menuLayout, StringRes.menuLayout),
                new BackgroundItem(TOOL_ADD_PHOTO, DrawableIds.menuSticker, StringRes.menuSticker)));
    }

    /** Tabs of the canvas tool, by panel: 0 text, 1 background, 2 blend, 3 filter, 4 blur; it opens on the second. */
    public List<BackgroundItem> getNavigationItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(1, DrawableIds.menuBackground, StringRes.menuBackground),
                new BackgroundItem(2, DrawableIds.menuAdjust, StringRes.menuAdjust),
                new BackgroundItem(0, DrawableIds.menuText, StringRes.menuText),
                new BackgroundItem(3, DrawableIds.menuFilter, StringRes.menuFilter),
                new BackgroundItem(4, DrawableIds.menuBlur, StringRes.menuBlur)));
    }

    /** Tabs of the photo-layer tools: 0 filter, 1 eraser brush, 2 effects. */
    public List<BackgroundItem> getTabItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuFilter, StringRes.menuFilter),
                new BackgroundItem(1, DrawableIds.menuDraw, R.string.e1_eraser),
                new BackgroundItem(2, DrawableIds.menuAdjust, StringRes.menuAdjust)));
    }

    /** Extra background entries: 0 colour, 1 frame, 2 shape. */
    public List<BackgroundItem> getBackgroundItems() {
        return new ArrayList<>(Arrays.asList(
                new BackgroundItem(0, DrawableIds.menuColor, StringRes.menuColor),
                new BackgroundItem(1, DrawableIds.menuFrame, StringRes.menuFrame)));
    }

    /** The bundled list of sticker groups. */
    public ConfigFile getStickerConfig() {
        return artConfig.getLocalStickerConfig();
    }

    /** The frame tool's way to the shop's frames. */
    public boolean isShopEnabled() {
        return true;
    }

    /** The shop-backed background entry (the shop's backgrounds page is not in this build). */
    public boolean isConditionalBackgroundEnabled() {
        return false;
    }

    /** The frame tool's list of downloadable frames under its colour swatches. */
    public boolean isFrameExtraEnabled() {
        return true;
    }

    /** Frame lists start with a "no frame" entry only when this is off. */
    public boolean isEnabled() {
        return false;
    }

    public IGoHomeDelegate getGoHomeDelegate() {
        return goHomeDelegate;
    }

    public void setGoHomeDelegate(IGoHomeDelegate goHomeDelegate) {
        this.goHomeDelegate = goHomeDelegate;
    }
}
