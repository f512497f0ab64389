package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.entity.OperationParam;

/** The app's look of the screen that asks for all files access (ActivityAccredit). */
public interface AccreditCallback {
    View createView(ActivityAccredit activity, Runnable onCancel, Runnable onAccept);

    void applyTheme(ActivityAccredit activity, OperationParam param);

    void updateLayout(ActivityAccredit activity, boolean isLandscape);
}
