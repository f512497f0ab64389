package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** The app's main-thread handler: posts work (now or later) to the UI thread from anywhere. */
public final class PeriodicRefresher extends Handler implements Executor {
    private static final PeriodicRefresher instance = new PeriodicRefresher();

    private PeriodicRefresher() {
        super(Looper.getMainLooper());
    }

    public static PeriodicRefresher getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        post(command);
    }
}
