package editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import app.collage.EditorToolProvider;
import app.common.AppConfig;
import app.util.AppHolder;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import manager.FilterManager;

/**
 * Entry to the photo editors and their shared setup (config, filters). navigate opens the editor
 * of a type with its parameters, which travel in the intent under the parameters' TAG. Editors
 * other than the single-photo one are started by class name, and only when they are part of the
 * build; otherwise the call does nothing.
 */
public class ActivityNavigator {
    public static final int TYPE_COLLAGE = 0;
    public static final int TYPE_FREESTYLE = 1;
    public static final int TYPE_STITCH = 2;
    public static final int TYPE_EDITOR = 3;
    public static final int TYPE_MULTI_FIT = 4;
    private static final String PACKAGE = "com.prisario.photoeditor.activity.";
    /** Ask before downloading a resource; off, a tap downloads at once. */
    public static boolean showDownloadDialog = true;
    private static ActivityNavigator instance;
    private final EditorConfig config = new EditorConfig();
    private FilterManager filterManager;
    private final StitchConfig stitchConfig = new StitchConfig();
    private final MultiFitOptions multiFitOptions = new MultiFitOptions();
    private final MenuConfig menuConfig = new MenuConfig();

    public static synchronized ActivityNavigator getInstance() {
        if (instance == null) {
            instance = new ActivityNavigator();
        }
        return instance;
    }

    public static EditorConfig getConfig() {
        return getInstance().config;
    }

    public synchronized FilterManager getFilterManager() {
        if (filterManager == null) {
            filterManager = new EditorToolProvider(AppHolder.getInstance().getContext());
        }
        return filterManager;
    }

    /** The multi-fit editor's menus. */
    public MultiFitOptions getNavigationManager() {
        return multiFitOptions;
    }

    /** The template editor's menu. */
    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    /** The stitch editor's menus. */
    public StitchConfig getStitchConfig() {
        return stitchConfig;
    }

    /** Opens the editor of the given TYPE_ with its parameters, no result expected. */
    public static void navigate(Activity activity, int type, Parcelable params) {
        open(activity, type, params, -1);
    }

    public static void openEditor(Activity activity, int requestCode, EditorParams params) {
        open(activity, TYPE_EDITOR, params, requestCode);
    }

    public static void openCollage(Activity activity, int requestCode, CollageParams params) {
        open(activity, TYPE_COLLAGE, params, requestCode);
    }

    public static void openFreestyle(Activity activity, int requestCode, FreestyleParams params) {
        open(activity, TYPE_FREESTYLE, params, requestCode);
    }

    public static void openStitch(Activity activity, int requestCode, StitchParams params) {
        open(activity, TYPE_STITCH, params, requestCode);
    }

    public static void openMultiFit(Activity activity, int requestCode, MultiFitParams params) {
        open(activity, TYPE_MULTI_FIT, params, requestCode);
    }

    private static void open(Activity activity, int type, Parcelable params, int requestCode) {
        Class<?> target;
        String key;
        if (type == TYPE_EDITOR) {
            target = PhotoEditorActivity.class;
            key = EditorParams.TAG;
        } else {
            String[] names = {"CollageActivity", "FreestyleActivity", "StitchActivity", null, "MultiFitActivity"};
            String[] keys = {CollageParams.TAG, FreestyleParams.TAG, StitchParams.TAG, null, MultiFitParams.TAG};
            if (type < 0 || type >= names.length || names[type] == null) {
                return;
            }
            try {
                target = Class.forName(PACKAGE + names[type]);
            } catch (ClassNotFoundException e) {
                AppConfig.log("ActivityNavigator", names[type] + " is not part of this build");
                return;
            }
            key = keys[type];
        }
        Intent intent = new Intent(activity, target).putExtra(key, params);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
