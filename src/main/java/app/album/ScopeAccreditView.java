/*
 * Builds the bottom-anchored permission sheet for ActivityScopeAccredit. createView inflates the
 * layout, places the content panel at the bottom with no bottom margin, and connects confirm and
 * cancel to the given callbacks. The panel is kept in contentView, which updateLayout uses to
 * restore the same placement and applyTheme uses to set its background. applyTheme therefore needs
 * createView to have run first, while updateLayout does nothing before it.
 */
package app.album;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.dialog.DialogHelper;

import theme.ThemeManager;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import app.util.ActivityUiHelper;
import util.StatusBarUtils;

import theme.ThemeConfig;

import app.filedialog.ScopeAccreditCallback;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

public class ScopeAccreditView implements ScopeAccreditCallback {
    /**
     * Set by createView; read by updateLayout with a null check and by applyTheme without one.
     */
    private View contentView;

    @Override
    public View createView(ActivityScopeAccredit activity, Runnable onCancel, Runnable onAccept) {
        View rootView = LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.scopeAccreditLayout, null);
        contentView = rootView.findViewById(ResourceIds.scopeAccreditContent);

        // 设置布局参数
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Bottom gravity only takes effect for CoordinatorLayout or FrameLayout parents, and
        // CoordinatorLayout is tested first.
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        } else if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        }
        contentView.setLayoutParams(lp);
        // 设置底部边距
        if (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Re-read after setLayoutParams so the margin is cleared on the params the view now
            // holds; plain fallback params skip this step.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            mlp.bottomMargin = 0;
            contentView.setLayoutParams(mlp);
        }

        TextView confirmBtn = rootView.findViewById(ResourceIds.scopeAccreditConfirm);
        TextView cancelBtn = rootView.findViewById(ResourceIds.scopeAccreditCancel);

        confirmBtn.setOnClickListener(v -> onAccept.run());
        cancelBtn.setOnClickListener(v -> onCancel.run());

        return rootView;
    }

    @Override
    public void updateLayout(ActivityScopeAccredit activity, boolean isLandscape) {
        // Uses the same placement steps as createView; orientation does not change the outcome.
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

    @Override
    public void applyTheme(ActivityScopeAccredit activity, OperationParam param) {
        ActivityUiHelper.setupActivity(activity);
        StatusBarUtils.initStatusBar(activity);
        StatusBarUtils.setStatusBarStyle(activity, false, 0, false, 0);

        // 设置背景
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getThemeConfig();
        // The background is chosen again on every call, so a theme change shows once applyTheme
        // runs again.
        int bgResId = theme.isDarkTheme() ? DrawableIds.drawableBgDark : DrawableIds.drawableBgLight;
        contentView.setBackgroundResource(bgResId);

        // Dark theme passes no colour with the last flag true; light theme passes the dark
        // background colour with the flag false.
        int navColor = theme.isDarkTheme() ? DialogHelper.noColor : DialogHelper.darkBackgroundColor;
        StatusBarUtils.setNavigationBarColor(activity, navColor, theme.isDarkTheme());
    }
}
