/*
 * EventBus singleton whose underlying post always runs on the main thread. A post from any other
 * thread is handed to a Handler bound to the main looper, which posts the event again once it is
 * on the main thread.
 */
package app.event;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class MainThreadEventBus extends EventBus {
  private static MainThreadEventBus instance;

  private final Handler handler;

  private MainThreadEventBus() {
    handler = new Handler(Looper.getMainLooper());
  }

  public static MainThreadEventBus getInstance() {
    if (instance == null) {
      synchronized (MainThreadEventBus.class) {
        if (instance == null) {
          instance = new MainThreadEventBus();
        }
      }
    }
    return instance;
  }

  /**
   * Screens register whether or not they handle an event; one without any handler receives
   * nothing, where EventBus itself would refuse it.
   */
  @Override
  public void register(Object subscriber) {
    try {
      super.register(subscriber);
    } catch (EventBusException ignored) {
    }
  }

  @Override
  public void post(final Object event) {
    // A post from another thread returns before delivery. Subscribers get the event later, when
    // the main looper runs the queued runnable.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          MainThreadEventBus.getInstance().post(event);
        }
      });
    } else {
      super.post(event);
    }
  }
}
