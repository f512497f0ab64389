package base;

import androidx.appcompat.app.AppCompatActivity;

import executor.BackgroundExecutor;

/**
 * A panel of an editor screen that fills itself from data loaded off the main thread: startLoad
 * runs loadInBackground on the background executor and hands its result to onLoadFinished on the
 * main thread, unless the screen has gone by then.
 */
public abstract class BasePanel {
    protected final AppCompatActivity hostActivity;

    public BasePanel(AppCompatActivity activity) {
        this.hostActivity = activity;
    }

    public void startLoad() {
        startLoad(null);
    }

    public void startLoad(final Object target) {
        BackgroundExecutor.getInstance().execute(() -> {
            final Object result = loadInBackground(target);
            hostActivity.runOnUiThread(() -> {
                if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
                    onLoadFinished(target, result);
                }
            });
        });
    }

    /** Runs off the main thread; the result goes to onLoadFinished. */
    protected Object loadInBackground(Object target) {
        return null;
    }

    protected void onLoadFinished(Object target, Object result) {
    }
}
