/*
 * Builds and styles the bottom-anchored consent sheet for ActivityAccredit. createView inflates
 * the layout, pins its content panel to the bottom with no bottom margin, picks a dark or default
 * background from the current theme, and wires the cancel and confirm buttons to the given
 * callbacks. The panel is kept in contentView so that updateLayout can re-apply the same bottom
 * placement later. Until createView has run, updateLayout does nothing. applyTheme handles the
 * window side: activity setup, status bar style, and a navigation bar colour chosen by theme.
 */
package app.album;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.dialog.DialogHelper;

import theme.ThemeManager;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

import app.util.ActivityUiHelper;
import util.StatusBarUtils;

import theme.ThemeConfig;

import app.filedialog.AccreditCallback;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class AccreditView implements AccreditCallback {
    /**
     * Content panel found in createView and reused by updateLayout; it is null until createView
     * runs.
     */
    private View contentView;

    @Override
    public View createView(ActivityAccredit activity, Runnable onCancel, Runnable onAccept) {
        // Inflated with no parent, so the root gets no layout params here, while the content child
        // keeps the params from its parent in the layout.
        View rootView = LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.accreditLayout, null);
        contentView = rootView.findViewById(ResourceIds.accreditContent);

        // 设置布局参数
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // The fallback plain params are not margin params, so the bottom-margin step below is
        // skipped in that case.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Gravity is set only when the parent is a CoordinatorLayout or FrameLayout; under any
        // other parent the panel keeps its layout position.
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        }
        contentView.setLayoutParams(lp);
        // 移除底部边距
        if (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Params are read again after setLayoutParams so the margin change lands on the object
            // the view now holds.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            mlp.bottomMargin = 0;
            contentView.setLayoutParams(mlp);
        }

        // 设置背景
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getThemeConfig();
        if (theme.isDarkTheme()) {
            contentView.setBackgroundResource(DrawableIds.drawableBgDark);
        } else {
            contentView.setBackgroundResource(DrawableIds.drawableBgDefault);
        }

        rootView.findViewById(ResourceIds.accreditCancel).setOnClickListener(v -> onCancel.run());
        rootView.findViewById(ResourceIds.accreditConfirm).setOnClickListener(v -> onAccept.run());

        return rootView;
    }

    @Override
    public void applyTheme(ActivityAccredit activity, OperationParam param) {
        ActivityUiHelper.setupActivity(activity);
        StatusBarUtils.initStatusBar(activity);
        StatusBarUtils.setStatusBarStyle(activity, false, 0, false, 0);

        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getThemeConfig();
        // Dark theme uses DialogHelper.noColor; otherwise a fixed colour int is passed, with the
        // last argument true in both cases.
        int navColor = theme.isDarkTheme() ? DialogHelper.noColor : -14408409;
        StatusBarUtils.setNavigationBarColor(activity, navColor, true);
    }

    @Override
    public void updateLayout(ActivityAccredit activity, boolean isLandscape) {
        // Runs again on orientation change with the same steps as createView; isLandscape does not
        // change the result.
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // 设置底部对齐
            if (lp instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
            } else if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
            }
            contentView.setLayoutParams(lp);

            // 移除底部边距
            if (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                mlp.bottomMargin = 0;
                contentView.setLayoutParams(mlp);
            }
        }
    }
}
