/*
 * A single shared holder for the drawable and colours of loading indicators. Each setter stores
 * one value and returns the same instance so calls can be chained. Unset values stay null or 0,
 * and a later call replaces the value for every user of the instance.
 */
package app.style;

import android.graphics.drawable.Drawable;

/** The look of the app's loading indicators, set from the current theme. */
public final class LoadingStyle {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final LoadingStyle instance = new LoadingStyle();
    private Drawable progressDrawable;
    private int backgroundColor;
    private int textColor;
    private int iconColor;
    private int accentColor;

    private LoadingStyle() {
    }

    public static LoadingStyle getInstance() {
        return instance;
    }

    public LoadingStyle setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        return this;
    }

    public LoadingStyle setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public LoadingStyle setTextColor(int color) {
        textColor = color;
        return this;
    }

    public LoadingStyle setIconColor(int color) {
        iconColor = color;
        return this;
    }

    public LoadingStyle setAccentColor(int color) {
        accentColor = color;
        return this;
    }
}
