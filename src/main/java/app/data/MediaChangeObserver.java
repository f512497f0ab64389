/*
 * Turns bursts of content-change notifications into one delayed MediaRepository.reload() on the
 * main thread. Each delay is timed from when the previous reload ran.
 */
package app.data;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import data.MediaRepository;

public class MediaChangeObserver extends ContentObserver {
    private final Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MediaRepository.getInstance().reload();
            MediaChangeObserver.this.lastChangeTime = System.currentTimeMillis();
        }
    };
    private long lastChangeTime;

    public MediaChangeObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!selfChange) {
            // Reload at most once every 6 seconds, and no sooner than 100 ms after a change
            this.delayHandler.removeMessages(1);
            // Removing the pending message first means only the latest change in a burst fires.
            // Example: a reload ran 2 s ago, so the delay is max(100, 4000) = 4000 ms.
            // lastChangeTime starts at 0, so the first change waits only 100 ms.
            this.delayHandler.sendEmptyMessageDelayed(1,
                    Math.max(100, 6000 - (System.currentTimeMillis() - this.lastChangeTime)) );
        }
    }
}
