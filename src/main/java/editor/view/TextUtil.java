/*
 * Static helpers for text layers: preset colour styles, tests of whether a layer's background,
 * outline, glow or text style differs from the default, case conversion, line measuring, and
 * building spans and StaticLayouts. The tests take ColorInfo(0, 0) as the default colour.
 * applyColorGradient changes the given SpannableString in place, while the other helpers return
 * new values.
 */
package editor.view;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;

import com.prisario.photoeditor.entity.TextColorConfig;

import app.ids.DrawableIds;

import ab.ColorInfo;

import helper.RatioProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class TextUtil {
    /**
     * Colours cycled per character by applyColorGradient.
     */
    private static int[] colorPalette = new int[]{-8696341, -13771400, -42939, -5996809, -6400, -1554853, -13910559, -31476};

    public static List getTextColorConfigs() {
        List colors = new ArrayList();
        // Fifteen presets, each a preview drawable id plus three ints passed to TextColorConfig.
        colors.add(new TextColorConfig(DrawableIds.text_color_style_0, 0, -1, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_1, 0, -1, 1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_2, 1, -1, 0));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_3, 37, -1, 0));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_4, 32, -1, 1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_5, 13, -1, 0));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_6, 10, -1, 0));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_7, 20, -1, 22));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_8, 1, 0, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_9, 0, 1, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_10, 1, 32, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_11, 0, 37, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_12, 0, 13, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_13, 10, 0, -1));
        colors.add(new TextColorConfig(DrawableIds.text_color_style_14, 12, 1, -1));
        return colors;
    }

    public static boolean hasBackgroundChanged(TextLayer layer) {
        ColorInfo defaultColorInfo = new ColorInfo(0, 0);
        ColorInfo currentColorInfo = layer.getBackgroundColorInfo();
        // Counts as changed if the effect is on, its colour differs from ColorInfo(0, 0) by
        // equals, or its style is nonzero; any one suffices.
        return layer.isBackgroundEnabled() || !currentColorInfo.equals(defaultColorInfo) || layer.getBackgroundStyle() != 0;
    }

    public static boolean hasOutlineChanged(TextLayer layer) {
        ColorInfo defaultColorInfo = new ColorInfo(0, 0);
        ColorInfo currentColorInfo = layer.getOutlineColorInfo();
        return layer.isOutlineEnabled() || !currentColorInfo.equals(defaultColorInfo) || layer.getOutlineStyle() != 0;
    }

    public static boolean hasGlowChanged(TextLayer layer) {
        ColorInfo defaultColorInfo = new ColorInfo(0, 0);
        ColorInfo currentColorInfo = layer.getGlowColorInfo();
        return layer.isGlowEnabled() || !currentColorInfo.equals(defaultColorInfo) || layer.getGlowStyle() != 0;
    }

    public static boolean hasTextStyleChanged(TextLayer layer) {
        ColorInfo defaultColorInfo = new ColorInfo(0, 0);
        ColorInfo currentColorInfo = layer.getTextStyleColorInfo();
        // Same test as the others, except that a non-default text style alone also counts as a
        // change.
        return !layer.isTextStyleDefault() || layer.isTextStyleEnabled() || !currentColorInfo.equals(defaultColorInfo) || layer.getTextStyleValue() != 0;
    }

    public static float measureMaxLineWidth(Paint textPaint, String text) {
        // split drops trailing empty strings, and an empty text yields one empty line of width 0.
        String[] lines = text.split("\n");
        float maxWidth = 0;
        for (String line : lines) {
            float lineWidth = textPaint.measureText(line);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Case 0 keeps the text, 1 and 2 use String's default-locale upper and lower case, 3 is
     * sentence style, and an unknown type gives an empty string.
     */
    public static String applyCase(int caseType, String text, boolean ignoreNewlines) {
        switch (caseType) {
            case 0:
                break;
            case 1:
                text = text.toUpperCase();
                break;
            case 2:
                text = text.toLowerCase();
                break;
            case 3:
                char[] letters = text.toCharArray();
                // Only ASCII letters change: the first char goes upper and all others lower, even
                // after a newline. Example: "hELLO\nWORLD" becomes "Hello\nworld".
                for (int i = 0; i < letters.length; ++i) {
                    if (i == 0) {
                        if (letters[i] >= 97 && letters[i] <= 122) {
                            letters[i] = (char) (letters[i] - 32);
                        }
                    } else if (letters[i] >= 65 && letters[i] <= 90) {
                        letters[i] = (char) (letters[i] + 32);
                    }
                }
                text = String.valueOf(letters);
                break;
            default:
                text = "";
                break;
        }
        // Newlines are removed after the case change when ignoreNewlines is set.
        return ignoreNewlines ? text.replace("\n", "") : text;
    }

    public static String changeCase(int caseType, String text) {
        return applyCase(caseType, text, false);
    }

    public static SpannableString createBlurredText(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // An OUTER blur of radius 5 draws a halo outside the glyphs across the whole text.
        spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.OUTER)), 0, spannable.length(), 18);
        return spannable;
    }

    public static int indexOfColor(int color) {
        for (int i = 0; i < RatioProvider.COLORS.length; ++i) {
            if (color == RatioProvider.COLORS[i]) {
                return i;
            }
        }
        // A colour not in the table gives 0, which cannot be told apart from a match at the first
        // entry.
        return 0;
    }

    public static void applyColorGradient(SpannableString spannable, int baseColor) {
        for (int i = 0; i < spannable.length(); ++i) {
            // The palette repeats every eight characters, and each entry is passed with baseColor
            // to d_2.o. Example: character 9 uses colorPalette[1].
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(androidx.core.graphics.d_2.o(colorPalette[i % colorPalette.length], baseColor));
            spannable.setSpan(colorSpan, i, i + 1, 17);
        }
    }

    public static StaticLayout createStaticLayout(CharSequence text, TextPaint paint, int width, Layout.Alignment alignment, float lineSpacing) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width);
        builder.setAlignment(alignment).setLineSpacing(0.0F, lineSpacing + 1.0F);
        return builder.build();
    }
}
