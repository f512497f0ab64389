package com.prisario.file.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.prisario.file.entity.OperationParam;

import app.album.ProgressDialogView;
import app.filedialog.ProgressDialogCallback;
import app.operation.FileOperationTask;

/**
 * The window that shows a running file operation: how many items are done, a button that sends
 * the window away while the work goes on, and one that cancels the work. One operation runs at a
 * time (OperationManager), so the window serves the one started last.
 */
public class DialogProgress extends Activity {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static FileOperationTask task;
    private static OperationParam param;
    private final ProgressDialogCallback view = new ProgressDialogView();
    private FileOperationTask operation;

    /** Opens the window for task; callable from any thread. */
    public static void show(Context context, FileOperationTask operation, OperationParam operationParam) {
        MAIN.post(() -> {
            task = operation;
            param = operationParam;
            Intent intent = new Intent(context, DialogProgress.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = task;
        if (operation == null || operation.isFinished()) {
            finish();
            return;
        }
        view.prepareDialog(this, param);
        setContentView(view.createView(this, param, this::finish, () -> {
            operation.cancel();
            finish();
        }));
        view.updateDialogWidth(this, isLandscape(getResources().getConfiguration()));
        view.showLoading();
        operation.setDialog(this);
    }

    /** progress of max items done; -1 of -1 closes the window. Callable from any thread. */
    public void updateProgress(int progress, int max) {
        runOnUiThread(() -> {
            if (progress >= 0) {
                view.showContent();
            }
            view.updateProgress(this, progress, max);
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        view.updateDialogWidth(this, isLandscape(newConfig));
    }

    @Override
    public void onBackPressed() {
        // back only hides the window, as its positive button does; the work goes on
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (operation != null) {
            operation.setDialog(null);
        }
    }

    static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
