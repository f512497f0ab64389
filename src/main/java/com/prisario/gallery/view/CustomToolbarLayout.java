package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.ids.DrawableIds;
import theme.ThemeManager;

/**
 * A screen's toolbar: a title in the theme's tint colour, a back button that acts as the system
 * Back, and its own menu (app:menu in the layout) whose taps go to the activity's
 * onOptionsItemSelected.
 */
public class CustomToolbarLayout extends Toolbar {

    public CustomToolbarLayout(Context context) {
        super(context);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Activity activity, int titleRes) {
        setup(activity, titleRes == 0 ? "" : activity.getString(titleRes));
    }

    public void setup(Activity activity, CharSequence title) {
        setTitle(title);
        setTitleTextColor(ThemeManager.getInstance().getTheme().getTintColor());
        setNavigationIcon(DrawableIds.ICON_BACK);
        setNavigationOnClickListener(v -> activity.onBackPressed());
        setOnMenuItemClickListener(activity::onOptionsItemSelected);
    }

    /** The view holding the menu's item views (findViewById with an item id finds its view). */
    public View getMenuView() {
        return this;
    }

    public void addCustomView(View view, ViewGroup.LayoutParams params) {
        addView(view, params instanceof Toolbar.LayoutParams ? params : new Toolbar.LayoutParams(params));
    }
}
