/*
 * Base for gallery pages that own a selection bar (cancel icon, select-all icon, count text), a
 * toolbar view and a content view, and that follow the app theme. attach registers with
 * ThemeManager and applies the current theme straight away, and detach unregisters, so the two
 * calls must be paired. Subclasses fill the protected view fields and override the empty hooks for
 * menus, clicks and refresh.
 */
package app.gallery.page;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import app.album.AdController;

import theme.ThemeConfig;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import util.ColorStateUtils;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

public abstract class BaseGalleryPresenter extends BasePage implements View.OnClickListener, ThemeListener {
    protected ImageView cancelIcon;
    protected ImageView selectAllIcon;
    protected TextView countText;
    protected View tipView;
    protected View toolbarView;
    protected View contentView;
    protected boolean editable;

    public BaseGalleryPresenter(BaseActivity appCompatActivity) {
        super(appCompatActivity);
    }

    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
        contentView = getContentView();
        ThemeManager.getInstance().addListener(this);
        // Applying the current theme right after registering tints the select-all icon even if no
        // theme change ever arrives.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void detach() {
        super.detach();
        ThemeManager.getInstance().removeListener(this);
    }

    public void onRefreshed() {
    }

    public boolean isEditable() {
        return false;
    }

    public List getMenuItems() {
        return null;
    }

    public void onMenuItemSelected(MenuItem menuItem) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Nothing happens until a subclass has set selectAllIcon. The theme is cast to
        // ThemeConfig, so any Theme passed here must be one, and the tint list is built from its
        // icon and accent colors.
        if (selectAllIcon != null) {
            ThemeConfig themeConfig = (ThemeConfig) theme;
            ImageViewCompat.setImageTintList(selectAllIcon, ColorStateUtils.createColorStateList(themeConfig.getIconColor(), themeConfig.getAccentColor()));
        }
    }

    public void updateTipVisibility() {
        if (tipView != null) {
            tipView.setVisibility(AdController.enabled ? View.VISIBLE : View.GONE);
        }
    }

    protected void applyWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Only the bottom system inset becomes padding, and the other sides are set to zero.
            // The insets are returned unconsumed.
            v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
    }

    public View getToolbarView() {
        return toolbarView;
    }

    public View getContentView() {
        return contentView;
    }
}
