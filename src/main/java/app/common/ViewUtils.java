/*
 * Static view helpers. Several builders assemble themed progress drawables, a header binder fills
 * in album titles and artwork, and small utilities hide the keyboard, guard against rapid repeat
 * clicks and push alpha or visibility down a view tree. Each progress drawable is a two-layer
 * LayerDrawable whose layers carry the platform background and progress ids. Its fill is tinted
 * with the theme accent through a LightingColorFilter. The click guard keeps one static timestamp,
 * so all callers share one 500 ms window.
 */
package app.common;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.StringRes;

import theme.ThemeManager;
import app.compat.DrawableLoader;
import theme.ThemeConfig;

// Shared lightweight view helpers for drawables, visibility, placeholders and double-click guards.
public abstract class ViewUtils {

    // Hides the soft keyboard for the current activity window when the input manager is available.
    public static void hideKeyboard(BaseActivity baseActivity) {
        InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The decor view's token identifies the window, and flag 0 requests no special hide
            // behaviour.
            inputMethodManager.hideSoftInputFromWindow(baseActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // Builds the progress drawable with the start background and a left-anchored fill.
    public static Drawable createDefaultProgressDrawable(Context context) {
        return buildProgressDrawable(context, true, true);
    }

    // Builds a progress drawable whose background is chosen by the flag, with a start-anchored fill.
    public static Drawable createProgressDrawable(Context context, boolean isLeft) {
        return buildProgressDrawable(context, isLeft, false);
    }

    // Assembles the shared background-and-fill layer drawable for progress indicators.
    public static Drawable buildProgressDrawable(Context context, boolean isLeft, boolean isDefault) {
        ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getConfig();

        // The flag picks the start or end background image; the fill image is the same for both.
        Drawable progress = DrawableLoader.getDrawable(context, isLeft ? DrawableIds.drawableProgressStart : DrawableIds.drawableProgressEnd);
        Drawable thumb = DrawableLoader.getDrawable(context, DrawableIds.drawableProgressFill);

        // LightingColorFilter multiplies the fill's colour channels by the accent's channels and
        // then adds 1, so the fill takes on the accent colour.
        thumb.setColorFilter(new LightingColorFilter(config.getAccentColor(), 1));
        // ClipDrawable shows a share of the fill set by its level, from 0 to 10000. LEFT stays on
        // the left in right-to-left layouts, while START flips to the right.
        ClipDrawable clipDrawable = new ClipDrawable(thumb, isDefault ? Gravity.LEFT : Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{progress, clipDrawable});
        // ProgressBar finds its layers by these ids and drives the level of the progress layer, so
        // both ids are needed for the fill to move.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    // Returns the placeholder drawable tinted with the theme accent color.
    public static Drawable getTintedPlaceholder(Context context) {
        ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getConfig();
        Drawable placeholder = getPlaceholderDrawable(context);
        // The drawable is tinted in place before it is returned.
        placeholder.setColorFilter(new LightingColorFilter(config.getAccentColor(), 1));
        return placeholder;
    }

    // Builds a progress drawable whose fill is clipped vertically from the bottom.
    public static Drawable getBottomProgressDrawable(Context context) {
        ThemeConfig config = (ThemeConfig) ThemeManager.getInstance().getConfig();

        Drawable progress = DrawableLoader.getDrawable(context, DrawableIds.drawableProgressStart);
        Drawable thumb = DrawableLoader.getDrawable(context, DrawableIds.drawableProgressFill);

        thumb.setColorFilter(new LightingColorFilter(config.getAccentColor(), 1));
        // The vertical clip grows upward from the bottom as the level rises.
        ClipDrawable clipDrawable = new ClipDrawable(thumb, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{progress, clipDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    // Loads the placeholder drawable from package resources.
    public static Drawable getPlaceholderDrawable(Context context) {
        return DrawableLoader.getDrawable(context, DrawableIds.drawablePlaceholder);
    }

    // Binds the group header title, subtitle and decorative top drawable for different album ids.
    public static void bindGroupHeader(View view, GroupEntity group) {
        TextView title = (TextView) view.findViewById(ResourceIds.groupTitle);
        TextView subtitle = (TextView) view.findViewById(ResourceIds.groupSubtitle);

        // A null group leaves the header unchanged.
        if (group != null) {
            Drawable topDrawable = null;

            // Ids 11 and 13 set only the subtitle and leave the title text as it was. Id 12 sets
            // no artwork, so it gets the default image below. Any unlisted id gets the default
            // title and subtitle.
            if (group.getAlbumId() == 3) {
                title.setText(view.getContext().getString(StringRes.stringAlbum3Title));
                subtitle.setText(view.getContext().getString(StringRes.stringAlbum3Subtitle));
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupAlbum3);
            } else if (group.getAlbumId() == 4) {
                title.setText(view.getContext().getString(StringRes.stringAlbum4Title));
                subtitle.setText(view.getContext().getString(StringRes.stringAlbum4Subtitle));
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupAlbum4);
            } else if (group.getAlbumId() == 2) {
                title.setText(view.getContext().getString(StringRes.stringAlbum2Title));
                subtitle.setText(view.getContext().getString(StringRes.stringAlbum2Subtitle));
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupAlbum2);
            } else if (group.getAlbumId() == 6) {
                title.setText(view.getContext().getString(StringRes.stringAlbum6Title));
                subtitle.setText(view.getContext().getString(StringRes.stringAlbum6Subtitle));
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupAlbum6);
            } else if (group.getAlbumId() == 12) {
                title.setText(view.getContext().getString(StringRes.stringAlbum12Title));
                subtitle.setText("");
                // Only this branch touches the indicator; other ids leave its visibility as it is.
                view.findViewById(ResourceIds.groupIndicator).setVisibility(View.VISIBLE);
            } else if (group.getAlbumId() == 9) {
                title.setText(view.getContext().getString(StringRes.stringAlbum9Title));
                subtitle.setText("");
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupAlbum9);
            } else if (group.getAlbumId() == 13) {
                subtitle.setText(view.getContext().getString(StringRes.stringAlbum13Subtitle));
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupAlbum13);
            } else {
                if (group.getAlbumId() == 11) {
                    subtitle.setText(view.getContext().getString(StringRes.stringAlbum11Subtitle));
                } else {
                    title.setText(view.getContext().getString(StringRes.stringDefaultTitle));
                    subtitle.setText(view.getContext().getString(StringRes.stringDefaultSubtitle));
                }
            }

            if (topDrawable == null) {
                topDrawable = DrawableLoader.getDrawable(view.getContext(), DrawableIds.drawableGroupDefault);
            }

            if (topDrawable != null) {
                if (ThemeManager.getInstance().getConfig().isDark()) {
                    // An alpha of 180 out of 255 dims the artwork on a dark theme.
                    topDrawable.setAlpha(180);
                }

                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                title.setCompoundDrawables(null, topDrawable, null, null);
            }
        }
    }

    /**
     * Starts at 0, so the first call returns false; it is shared by every caller in the process.
     */
    private static long lastClickTime;

    // Returns true when called again within 500 ms of the last accepted call.
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: with calls at 1000 and 1300 ms, the second returns true and leaves the stamp at
        // 1000, so a call at 1600 ms is 600 ms later and returns false. The absolute value also
        // counts a clock moved back by under 500 ms as a repeat.
        if (Math.abs(now - lastClickTime) < 500) {
            return true;
        }

        lastClickTime = now;
        return false;
    }

    // Applies the same alpha value to every leaf view of a subtree.
    public static void setAlphaRecursive(View view, float alpha) {
        // ViewGroups keep their own alpha; only non-group views are set, and an empty group
        // changes nothing.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                setAlphaRecursive(group.getChildAt(i), alpha);
            }
        } else {
            view.setAlpha(alpha);
        }
    }

    // Applies the same visibility state to every leaf view of a subtree.
    public static void setVisibilityRecursive(View view, int visibility) {
        // Containers keep their own visibility, so only the views inside them change.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                setVisibilityRecursive(group.getChildAt(i), visibility);
            }
        } else {
            view.setVisibility(visibility);
        }
    }
}
