/*
 * Supplies the view and updates for the DialogProgress file-operation dialog. createView inflates
 * the layout, themes and sizes the background panel, titles it by operation type, and keeps the
 * content, loading, bar and text views in fields. showLoading, showContent and updateProgress act
 * on those fields and change nothing before createView has run. updateProgress also ends the
 * dialog, either on a -1/-1 signal or once progress reaches max. prepareDialog sets the status bar
 * and, for immersive operations, hides the navigation bar.
 */
package app.album;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.ViewUtils;

import theme.ThemeManager;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

import app.util.DisplayUtils;
import util.StatusBarUtils;

import theme.ThemeConfig;

import app.filedialog.ProgressDialogCallback;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import java.text.NumberFormat;

public class ProgressDialogView implements ProgressDialogCallback {

    // 百分比格式化
    private final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    // 背景View
    private View backgroundView;
    // 内容View
    private View contentView;
    // 加载View
    private View loadingView;
    // 进度条
    private ProgressBar progressBar;
    // 百分比文字
    private TextView percentText;
    // 计数文字
    private TextView countText;

    public ProgressDialogView() {
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public void updateProgress(DialogProgress dialog, int progress, int max) {
        // -1 for both values is a finish signal, and no views are touched.
        if (progress == -1 && max == -1) {
            dialog.finish();
        } else if (max != 0 && progressBar != null) {
            // Reaching max finishes the dialog, but the bar and texts below are still updated with
            // the final values.
            if (progress >= max) {
                dialog.finish();
            }
            progressBar.setProgress(progress);
            progressBar.setMax(max);
            // Example: progress 3 and max 4 give the text 3/4 and the fraction 0.75, which the
            // formatter shows as a whole percent.
            countText.setText(String.format("%1$d/%2$d", progress, max));
            if (percentFormat != null) {
                percentText.setText(percentFormat.format(progress / (double) max));
            } else {
                percentText.setText("");
            }
        }
    }

    @Override
    public void updateDialogWidth(DialogProgress dialog, boolean isLandscape) {
        if (backgroundView != null) {
            ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
            // Width is recomputed from the current screen width: 70% on tablets, 95% otherwise;
            // for example, a 1080 px wide phone gives (int)(1080 * 0.95) = 1026 px.
            if (DisplayUtils.isTablet(dialog)) {
                params.width = (int) (DisplayUtils.getScreenWidth(dialog) * 0.7f);
            } else {
                params.width = (int) (DisplayUtils.getScreenWidth(dialog) * 0.95f);
            }
            backgroundView.setLayoutParams(params);
        }
    }

    @Override
    public void showLoading() {
        // loadingView is used unchecked because createView assigns it together with contentView.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareDialog(DialogProgress dialog, OperationParam param) {
        StatusBarUtils.initStatusBar(dialog);
        StatusBarUtils.setStatusBarStyle(dialog, false, 0, false, 0);

        // Sticky immersive flags hide the navigation bar only for immersive operations; if the
        // window is null, nothing changes.
        if (param.isImmersive()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public void showContent() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(DialogProgress dialog, OperationParam param, Runnable posAction, Runnable negAction) {
        View rootView = LayoutInflater.from(dialog).inflate(ResourceIdsGroupOne.progressDialogLayout, null);
        backgroundView = rootView.findViewById(ResourceIds.progressBackground);

        // 设置背景
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getThemeConfig();
        backgroundView.setBackground(theme.getBackgroundDrawable());

        // 设置宽度
        ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
        if (DisplayUtils.isTablet(dialog)) {
            lp.width = (int) (DisplayUtils.getScreenWidth(dialog) * 0.7f);
        } else {
            lp.width = (int) (DisplayUtils.getScreenWidth(dialog) * 0.95f);
        }
        backgroundView.setLayoutParams(lp);

        // 操作标题
        TextView titleView = rootView.findViewById(ResourceIds.progressTitle);
        int opType = param.getOperationType();
        // Operation types outside this chain leave the title text from the layout unchanged.
        if (opType == OperationParam.TYPE_PROCESS || opType == OperationParam.TYPE_PROCESS_EXTRA) {
            titleView.setText(StringRes.stringProcessing);
        } else if (opType == OperationParam.TYPE_MOVE) {
            titleView.setText(StringRes.stringMoving);
        } else if (opType == OperationParam.TYPE_COPY) {
            titleView.setText(StringRes.stringCopying);
        } else if (opType == OperationParam.TYPE_DELETE) {
            titleView.setText(StringRes.stringDeleting);
        } else if (opType == OperationParam.TYPE_RENAME) {
            titleView.setText(StringRes.stringRenaming);
        } else if (opType == OperationParam.TYPE_COMPRESS) {
            titleView.setText(StringRes.stringCompressing);
        }

        contentView = rootView.findViewById(ResourceIds.progressContent);
        loadingView = rootView.findViewById(ResourceIds.progressLoading);
        progressBar = rootView.findViewById(ResourceIds.progressBar);
        percentText = rootView.findViewById(ResourceIds.progressPercent);
        countText = rootView.findViewById(ResourceIds.progressCount);

        // 按钮事件
        rootView.findViewById(ResourceIds.progressPositiveButton).setOnClickListener(v -> posAction.run());
        rootView.findViewById(ResourceIds.progressNegativeButton).setOnClickListener(v -> negAction.run());
        // The extra positive button runs the same action as the main positive button.
        rootView.findViewById(ResourceIds.progressExtraPositiveButton).setOnClickListener(v -> posAction.run());

        // 进度条样式
        Drawable progressDrawable = ViewUtils.createDefaultProgressDrawable(dialog);
        progressBar.setProgressDrawable(progressDrawable);

        return rootView;
    }
}
