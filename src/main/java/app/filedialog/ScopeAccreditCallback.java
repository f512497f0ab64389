package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

/** The app's look of the screen that asks to change other apps' media (ActivityScopeAccredit). */
public interface ScopeAccreditCallback {
    View createView(ActivityScopeAccredit activity, Runnable onCancel, Runnable onAccept);

    void applyTheme(ActivityScopeAccredit activity, OperationParam param);

    void updateLayout(ActivityScopeAccredit activity, boolean isLandscape);
}
