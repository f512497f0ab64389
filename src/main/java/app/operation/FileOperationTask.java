package app.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.prisario.file.dialog.ActivityAccredit;
import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.dialog.DialogProgress;
import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listener.OperationListener;
import app.validator.OperationValidator;

/**
 * File work on a list of gallery items, run by OperationManager on its thread while DialogProgress
 * shows how far it got. Per item: the listener's onItemPrepare, the validator's check (when
 * there is one), the item's work, the listener's onItemCompleted, and on failure the failure
 * listener. On Android 11+ without all files access the user is asked: when the task requests
 * permission, for all files access once an item's work fails (the item is then tried again);
 * otherwise, before the work, to let the app change (or delete) the other apps' media among the
 * items. A refusal, or the cancel button, cancels the task: the items left are skipped and the
 * cancel listener runs. The result callback then gets, on the main thread, the entities whose
 * work was done.
 */
public class FileOperationTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract static class ResultCallback {
        public abstract void onFinished(List list, int totalSize);
    }

    public interface FailureListener {
        void onFailure(OperationItem item);
    }

    private final Context context;
    private final List<OperationItem> items;
    private OperationValidator validator;
    private OperationListener itemListener;
    private FailureListener failureListener;
    private Runnable cancelListener;
    private ResultCallback resultCallback;
    private OperationParam param;
    private boolean optionChecked;
    private boolean requestPermission;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile int progress;
    private volatile DialogProgress dialog;

    /** items may still be filled after this. */
    public FileOperationTask(Context context, List<OperationItem> items) {
        this.context = context;
        this.items = items;
    }

    public FileOperationTask setValidator(OperationValidator validator) {
        this.validator = validator;
        return this;
    }

    /** True when the screen that starts the task is immersive (the dialog keeps the navigation bar hidden). */
    public void setOptionChecked(boolean optionChecked) {
        this.optionChecked = optionChecked;
    }

    /** True asks for all files access on Android 11+ when an item's work fails for want of it. */
    public void setRequestPermission(boolean requestPermission) {
        this.requestPermission = requestPermission;
    }

    public void setItemListener(OperationListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    /** Runs on the operation's thread when the task was cancelled, before the result callback. */
    public void setCancelListener(Runnable cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /** What the progress dialog names the work; without one the first item's kind. */
    public void setOperationParam(OperationParam param) {
        this.param = param;
    }

    /** Skips the items not started yet. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The progress window showing this task, or null once it closed. */
    public void setDialog(DialogProgress dialog) {
        this.dialog = dialog;
        if (dialog != null) {
            dialog.updateProgress(finished ? -1 : progress, finished ? -1 : items.size());
        }
    }

    /** Does the work on the calling thread (OperationManager's). */
    public void run() {
        int type = param != null ? param.getOperationType()
                : items.isEmpty() ? OperationParam.TYPE_PROCESS : items.get(0).getOperationType();
        OperationParam shown = new OperationParam(type, optionChecked);
        DialogProgress.show(context, this, shown);
        boolean limited = Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager();
        if (limited && !requestPermission) {
            askMediaAccess(shown);
        }
        List<Object> done = new ArrayList<>();
        for (int i = 0; i < items.size() && !cancelled; i++) {
            OperationItem item = items.get(i);
            if (itemListener != null) {
                itemListener.onItemPrepare(context, item);
            }
            boolean valid = validator == null || validator.validate(context, item);
            boolean success = valid && item.execute(context);
            if (valid && !success && limited && requestPermission) {
                // asked once per task: a refusal cancels, a grant lets the item try again
                limited = false;
                cancelled = !ActivityAccredit.request(context, shown);
                success = !cancelled && item.execute(context);
            }
            if (itemListener != null) {
                itemListener.onItemCompleted(context, item, success);
            }
            if (success) {
                done.add(item.getData());
            } else if (failureListener != null) {
                failureListener.onFailure(item);
            }
            progress = i + 1;
            DialogProgress shownDialog = dialog;
            if (shownDialog != null) {
                shownDialog.updateProgress(progress, items.size());
            }
        }
        if (cancelled && cancelListener != null) {
            cancelListener.run();
        }
        finished = true;
        DialogProgress shownDialog = dialog;
        if (shownDialog != null) {
            shownDialog.updateProgress(-1, -1);
        }
        MAIN.post(() -> {
            if (resultCallback != null) {
                resultCallback.onFinished(done, done.size());
            }
        });
    }

    private void askMediaAccess(OperationParam shown) {
        List<Uri> uris = new ArrayList<>();
        boolean delete = true;
        for (OperationItem item : items) {
            File file = new File(((ImageEntity) item.getData()).getPath());
            Uri uri = file.exists() && !file.canWrite() ? item.getMediaUri(context) : null;
            if (uri != null) {
                uris.add(uri);
                delete &= item instanceof DeleteItem;
            }
        }
        if (!uris.isEmpty()) {
            cancelled = !ActivityScopeAccredit.request(context, shown, uris, delete);
        }
    }
}
