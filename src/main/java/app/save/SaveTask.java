package app.save;

import android.app.Activity;

import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A save run on a background thread. Progress goes from 0 to 100; the paths of the files written
 * collect in savedPaths. When it ends, finishAction runs on the activity (through the share
 * delegate when there is one).
 */
public abstract class SaveTask implements Runnable {
    protected volatile int progress;
    protected SaveCallback dialog;
    protected Activity activity;
    protected IGoShareDelegate shareDelegate;
    protected Runnable finishAction;
    protected IPhotoSaveListener saveListener;
    protected final Canceller canceller = new Canceller();
    protected final List<String> savedPaths = new ArrayList<>();

    public int getProgress() {
        return progress;
    }

    public List getResults() {
        return savedPaths;
    }

    public void setCallback(SaveCallback callback) {
        this.dialog = callback;
    }

    public void setSaveListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /** What runs on the activity's main thread once the save is over. */
    public void setFinishAction(Activity activity, IGoShareDelegate shareDelegate, Runnable finishAction) {
        this.activity = activity;
        this.shareDelegate = shareDelegate;
        this.finishAction = () -> activity.runOnUiThread(finishAction);
    }

    public void cancel() {
        canceller.cancelled = true;
    }

    protected static class Canceller {
        private volatile boolean cancelled;

        public boolean isCancelled() {
            return cancelled;
        }
    }
}
