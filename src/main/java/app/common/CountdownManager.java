/*
 * Runs a 30-second countdown that reports each second to registered listeners and survives
 * restarts through a start timestamp in GallerySettings. restart begins a full countdown and
 * stores its elapsedRealtime start. start reads that stamp and resumes only a countdown still in
 * progress. When a countdown ends, the stamp is cleared to zero. After that, start does not run
 * the timer and instead resets SecuritySp's key error count.
 */
package app.common;

import android.os.CountDownTimer;
import android.os.SystemClock;

import app.prefs.SecuritySp;

import java.util.ArrayList;
import java.util.List;

public class CountdownManager {

    private static CountdownManager instance;
    private List listeners;
    private Ticker timer;
    /**
     * This is the value sent to onSecondTick. It is decremented before each notification, so a
     * fresh restart reports 29 first.
     */
    private long secondsLeft = 30;
    private long remainingMillis;
    private boolean running = false;

    public static CountdownManager getInstance() {
        if (instance == null) {
            instance = new CountdownManager();
        }
        return instance;
    }

    public void addListener(CountdownListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(listener);
    }

    public void cancel() {
        if (this.timer != null) {
            this.running = false;
            this.timer.cancel();
        }
    }

    public void start() {
        long lockTime = GallerySettings.getInstance().getPrivacyLockTime();
        // Milliseconds since the stored start. For example, a stamp 12,500 ms ago leaves 17,500 ms
        // and sets secondsLeft to 29 - 12 = 17.
        long now = SystemClock.elapsedRealtime() - lockTime;
        // Any of these means no countdown is pending: a zero stamp, a gap of zero or less
        // (elapsedRealtime restarts after reboot), or a full 30 seconds already elapsed.
        if (lockTime == 0 || now <= 0 || now >= 30000) {
            this.remainingMillis = 30000L;
            SecuritySp.getInstance().setKeyErrorCount(0);
        } else {
            this.remainingMillis = 30000L - now;
        }

        this.timer = new Ticker(this.remainingMillis, 1000L);
        // A full 30,000 ms means nothing is pending, so the timer is built but not started until
        // restart.
        if (this.remainingMillis != 30000L) {
            this.secondsLeft = 29 - (now / 1000);
            this.running = true;
            this.timer.start();
        }
    }

    public void removeListener(CountdownListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public void restart() {
        // The existing timer is reused only when it was built for a full 30 seconds; a shorter
        // resumed timer is replaced.
        if (this.timer == null || this.remainingMillis != 30000L) {
            this.remainingMillis = 30000L;
            this.timer = new Ticker(this.remainingMillis, 1000L);
        }
        this.secondsLeft = 30L;
        this.running = true;
        this.timer.start();
        GallerySettings.getInstance().setPrivacyLockTime(SystemClock.elapsedRealtime());
    }

    public interface CountdownListener {
        void onCountdownFinished();

        void onSecondTick(long j);
    }

    class Ticker extends CountDownTimer {

        public Ticker(long j, long j2) {
            super(j, j2);
        }

        @Override
        public void onFinish() {
            GallerySettings.getInstance().setPrivacyLockTime(0);
            if (listeners != null) {
                for (CountdownListener listener : (List<CountdownListener>) listeners) {
                    listener.onCountdownFinished();
                }
                secondsLeft = 30L;
            }
        }

        @Override
        public void onTick(long j) {
            if (listeners != null) {
                secondsLeft--;
                for (CountdownListener listener : (List<CountdownListener>) listeners) {
                    listener.onSecondTick(secondsLeft);
                }
            }
        }
    }
}
