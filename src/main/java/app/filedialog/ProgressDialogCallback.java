package app.filedialog;

import android.view.View;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;

/** The app's look of the file operation progress window (DialogProgress). */
public interface ProgressDialogCallback {
    /** The window's content; posAction sends the window away while the work goes on, negAction cancels the work. */
    View createView(DialogProgress dialog, OperationParam param, Runnable posAction, Runnable negAction);

    void prepareDialog(DialogProgress dialog, OperationParam param);

    void updateDialogWidth(DialogProgress dialog, boolean isLandscape);

    /** progress of max items done; -1 of -1 closes the window. */
    void updateProgress(DialogProgress dialog, int progress, int max);

    void showLoading();

    void showContent();
}
