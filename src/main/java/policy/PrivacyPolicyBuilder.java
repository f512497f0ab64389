package policy;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * What PrivacyPolicyActivity shows and how: a title, the page (a file of the app's assets when one
 * is given, else a url; the "Cn" variants for Chinese locales) and the colours of the page and its
 * bar. Colours left at 0 keep the page's defaults.
 */
public class PrivacyPolicyBuilder {
    private String title;
    private String url;
    private String urlCn;
    private String assetFile;
    private String assetFileCn;
    private Drawable background;
    private Drawable toolbarBackground;
    private int toolbarColor;
    private int titleColor;
    private int textColor;
    private int secondaryTextColor;
    private int dividerColor;
    private int accentColor;
    private boolean darkMode;

    public PrivacyPolicyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public PrivacyPolicyBuilder setUrlCn(String urlCn) {
        this.urlCn = urlCn;
        return this;
    }

    public PrivacyPolicyBuilder setAssetFile(String assetFile) {
        this.assetFile = assetFile;
        return this;
    }

    public PrivacyPolicyBuilder setAssetFileCn(String assetFileCn) {
        this.assetFileCn = assetFileCn;
        return this;
    }

    /** The page's background. */
    public PrivacyPolicyBuilder setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    /** The bar's background; without it the bar takes toolbarColor. */
    public PrivacyPolicyBuilder setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
        return this;
    }

    public PrivacyPolicyBuilder setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        return this;
    }

    /** The bar's title and back arrow; overrides textColor. */
    public PrivacyPolicyBuilder setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /** The bar's title and back arrow. */
    public PrivacyPolicyBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** The loading and error message. */
    public PrivacyPolicyBuilder setSecondaryTextColor(int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
        return this;
    }

    /** The line under the bar. */
    public PrivacyPolicyBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /** The loading progress bar. */
    public PrivacyPolicyBuilder setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    /** A dark page: light status bar icons. */
    public PrivacyPolicyBuilder setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground != null ? toolbarBackground : new ColorDrawable(toolbarColor);
    }

    public int getTitleColor() {
        return titleColor != 0 ? titleColor : textColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    /** The asset file for the current locale if the app holds it, else the url. */
    public String getPageUrl(Context context) {
        boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
        String asset = chinese && assetFileCn != null ? assetFileCn : assetFile;
        if (asset != null) {
            try (InputStream in = context.getAssets().open(asset)) {
                return "file:///android_asset/" + asset;
            } catch (IOException e) {
                // Not packaged with the app: the url serves the page.
            }
        }
        return chinese && urlCn != null ? urlCn : url;
    }
}
