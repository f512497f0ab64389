/*
 * Base screen for gallery activities that tints toolbars from the current theme. initView applies
 * the theme bars, looks up the toolbar and, in edge-to-edge mode, gives it a back icon that calls
 * onBackPressed. applyThemeBars re-tints the toolbar field after the base theming.
 * tintToolbarChildren and tintToolbar run the same walk over direct toolbar children, one on the
 * field and one on any given toolbar. onActivityResult posts a MergePermissionEvent when request
 * 2004 returns with all-files access granted.
 */
package com.prisario.gallery.base;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.event.MainThreadEventBus;
import app.event.MergePermissionEvent;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.storage.StorageAccess;
import theme.ThemeManager;

public abstract class BaseGalleryActivity extends BaseActivity {

    /**
     * Null when the layout has no view with the toolbar id; both tint methods and initView check
     * for that.
     */
    protected Toolbar toolbar;
    /**
     * Always returns false.
     */
    public static boolean isStatusBarTinted() {
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        applyThemeBars();
        toolbar = (Toolbar) contentView.findViewById(ResourceIds.toolbar);
        if (toolbar != null && isEdgeToEdge()) {
            toolbar.setNavigationIcon(DrawableIds.ICON_BACK);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2004, on API 30+ and with all-files access actually granted, posts the
        // event; other results pass through untouched.
        if (requestCode == 2004 && Build.VERSION.SDK_INT >= 30 && StorageAccess.hasAllFilesAccess()) {
            MainThreadEventBus.getInstance().post(new MergePermissionEvent());
        }
    }

    /**
     * Visits only direct toolbar children plus the items of an ActionMenuView; deeper views aren't
     * reached. LightingColorFilter multiplies each channel by the tint and adds 1. With tint
     * 0xFF2196F3, a white icon pixel becomes 0x2196F3 plus 0x000001, which is 0x2196F4, so white
     * icons take the tint color.
     */
    public void tintToolbarChildren() {
        if (this.toolbar != null) {
            int tintColor = ThemeManager.getInstance().getTheme().getTintColor();
            int childCount = this.toolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.toolbar.getChildAt(i);
                if (childAt instanceof AppCompatTextView) {
                    ((AppCompatTextView) childAt).setTextColor(tintColor);
                } else if (childAt instanceof AppCompatImageButton) {
                    ((AppCompatImageButton) childAt).setColorFilter(new LightingColorFilter(tintColor, 1));
                    childAt.setBackgroundResource(DrawableIds.ITEM_BACKGROUND);
                } else if (childAt instanceof ActionMenuView) {
                    ActionMenuView menuView = (ActionMenuView) childAt;
                    int menuChildCount = menuView.getChildCount();
                    for (int j = 0; j < menuChildCount; j++) {
                        View menuChild = menuView.getChildAt(j);
                        if (menuChild instanceof ActionMenuItemView) {
                            TextView actionMenuItemView = (ActionMenuItemView) menuChild;
                            actionMenuItemView.setTextColor(tintColor);
                            // Index 0 of getCompoundDrawables is the start (left) drawable, the
                            // icon of an action item; it is null for text-only items.
                            Drawable drawable = actionMenuItemView.getCompoundDrawables()[0];
                            if (drawable != null) {
                                drawable.setColorFilter(new LightingColorFilter(tintColor, 1));
                            }
                            menuChild.setBackgroundResource(DrawableIds.ITEM_BACKGROUND);
                        } else if (menuChild instanceof ActionMenuView.ActionMenuChildView) {
                            ((AppCompatImageView) menuChild).setColorFilter(new LightingColorFilter(tintColor, 1));
                            menuChild.setBackgroundResource(DrawableIds.ITEM_BACKGROUND);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as tintToolbarChildren, applied to the given toolbar instead of the field; a null
     * toolbar is ignored.
     */
    public void tintToolbar(Toolbar targetToolbar) {
        if (targetToolbar != null) {
            int tintColor = ThemeManager.getInstance().getTheme().getTintColor();
            int childCount = targetToolbar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = targetToolbar.getChildAt(i);
                if (childAt instanceof AppCompatTextView) {
                    ((AppCompatTextView) childAt).setTextColor(tintColor);
                } else if (childAt instanceof AppCompatImageButton) {
                    ((AppCompatImageButton) childAt).setColorFilter(new LightingColorFilter(tintColor, 1));
                    childAt.setBackgroundResource(DrawableIds.ITEM_BACKGROUND);
                } else if (childAt instanceof ActionMenuView) {
                    ActionMenuView menuView = (ActionMenuView) childAt;
                    int menuChildCount = menuView.getChildCount();
                    for (int j = 0; j < menuChildCount; j++) {
                        View menuChild = menuView.getChildAt(j);
                        if (menuChild instanceof ActionMenuItemView) {
                            TextView actionMenuItemView = (ActionMenuItemView) menuChild;
                            actionMenuItemView.setTextColor(tintColor);
                            Drawable drawable = actionMenuItemView.getCompoundDrawables()[0];
                            if (drawable != null) {
                                drawable.setColorFilter(new LightingColorFilter(tintColor, 1));
                            }
                            menuChild.setBackgroundResource(DrawableIds.ITEM_BACKGROUND);
                        } else if (menuChild instanceof ActionMenuView.ActionMenuChildView) {
                            ((AppCompatImageView) menuChild).setColorFilter(new LightingColorFilter(tintColor, 1));
                            menuChild.setBackgroundResource(DrawableIds.ITEM_BACKGROUND);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void applyThemeBars() {
        // The base theming runs first, then the toolbar children are re-tinted, so a theme change
        // also recolors the toolbar.
        super.applyThemeBars();
        tintToolbarChildren();
    }
}
