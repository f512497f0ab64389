package lang;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** Facts about the current display language. */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** True when the language is written right to left. */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
