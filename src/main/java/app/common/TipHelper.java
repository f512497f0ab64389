/*
 * Shows short pill-shaped toasts in the accent color with white centered text, either near the
 * bottom or near the top of the screen. The resource-id versions resolve the string and delegate
 * to the text versions. Those build identical styles and differ only in vertical gravity. The
 * theme's accent color is read on every call, so a theme change applies to the next tip.
 */
package app.common;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Toast;

import com.prisario.gallery.base.BaseActivity;

import theme.ThemeManager;

import app.toast.ToastParams;
import app.toast.ToastPosition;
import app.toast.ToastStyle;
import app.toast.Toaster;

import util.DensityUtils;
import app.util.DisplayUtils;

public abstract class TipHelper {

    public static void showBottomTip(BaseActivity activity, int resId) {
        showBottomTipText(activity, activity.getString(resId));
    }

    public static void showBottomTipText(BaseActivity activity, String message) {
        GradientDrawable drawable = new GradientDrawable();
        // A 100dp corner radius is larger than half the height of a one-line toast, so the
        // background draws with fully round ends.
        drawable.setCornerRadius(DensityUtils.dp2px(activity, 100.0F));
        drawable.setColor(ThemeManager.getInstance().getTheme().getAccentColor());

        // For example, on a 2400 px tall screen the tip sits 480 px above the bottom edge. Padding
        // is 16dp horizontally and 6dp vertically.
        Toaster.show(new ToastParams(activity)
                .setText(message)
                .setDuration(Toast.LENGTH_SHORT)
                .setStyle(
                        new ToastStyle()
                                .setPaddingHorizontal(DensityUtils.dp2px(activity, 16.0F))
                                .setGravity(Gravity.CENTER)
                                .setPaddingVertical(DensityUtils.dp2px(activity, 6.0F))
                                .setBackground(drawable)
                                .setTextColor(Color.WHITE)
                )
                .setPosition(
                        new ToastPosition()
                                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                                .setYOffset(DisplayUtils.getScreenHeight(activity) / 5)
                )
        );
    }

    /**
     * Resolves the string from the activity's resources before delegating.
     */
    public static void showTopTip(BaseActivity activity, int resId) {
        showTopTipText(activity, activity.getString(resId));
    }

    public static void showTopTipText(BaseActivity activity, String message) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(activity, 100.0F));
        drawable.setColor(ThemeManager.getInstance().getTheme().getAccentColor());

        // Uses the same style as the bottom tip, but the one-fifth offset is measured down from
        // the top edge.
        Toaster.show(new ToastParams(activity)
                .setText(message)
                .setDuration(Toast.LENGTH_SHORT)
                .setStyle(
                        new ToastStyle()
                                .setPaddingHorizontal(DensityUtils.dp2px(activity, 16.0F))
                                .setGravity(Gravity.CENTER)
                                .setPaddingVertical(DensityUtils.dp2px(activity, 6.0F))
                                .setBackground(drawable)
                                .setTextColor(Color.WHITE)
                )
                .setPosition(
                        new ToastPosition()
                                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                                .setYOffset(DisplayUtils.getScreenHeight(activity) / 5)
                )
        );
    }
}
