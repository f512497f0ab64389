/*
 * Reports the end of a restore move: it tells the optional ActionCallback whether at least one
 * item succeeded, then shows the restore success or failure toast. On success it also posts an
 * ImageIndexEvent. restoreFromPrivacyWithCallback installs it as the task's result callback, with
 * the calling activity as the toast context.
 */
package app.common;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.ids.StringRes;
import app.operation.FileOperationTask;
import util.ToastUtils;

class ExportResultCallback extends FileOperationTask.ResultCallback {
    final ImageActions.ActionCallback callback;
    final BaseActivity activity;

    ExportResultCallback(ImageActions.ActionCallback callback, BaseActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onFinished(List list, int totalSize) {
        if (callback != null) {
            callback.onResult(totalSize > 0);
        }
        if (totalSize > 0) {
            ToastUtils.show(activity, StringRes.restore_success);
            MainThreadEventBus.getInstance().post(ImageIndexEvent.create(10));
        } else {
            ToastUtils.show(activity, StringRes.restore_failed);
        }
    }
}
