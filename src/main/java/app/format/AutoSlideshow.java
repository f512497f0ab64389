/*
 * Pages a MyViewPager forward by itself, one page per step, with a randomly chosen page
 * transformer for each step. The instance is also the Runnable posted to a main-looper Handler.
 * start schedules the first step one second out, and each run advances one page and reposts itself
 * until the last item is reached. At that point the Listener gets onFinished and stop hands
 * swiping back to the user. items is used only for its size, which sets where the show ends.
 */
package app.format;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import app.transition.BaseTransformer;
import app.transition.CubeTransformer;
import app.transition.DefaultTransformer;
import app.transition.DepthTransformer;
import app.transition.RotateTransformer;
import app.transition.SlideScroller;
import app.transition.ZoomOutTransformer;

import com.prisario.gallery.view.viewpager.MyViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AutoSlideshow implements Runnable {
    /**
     * Five transformers built on first use; random picks may repeat the same one.
     */
    private List transitions;
    private Random random;
    /**
     * The transformer that stop restores; created as a DefaultTransformer on the first
     * nextTransition call and not changed afterwards.
     */
    private BaseTransformer currentTransition;
    private final Handler handler;
    private boolean isRunning;
    private final List items = new ArrayList();
    private final Listener listener;
    private final SlideScroller scroller;
    private final MyViewPager viewPager;

    public AutoSlideshow(MyViewPager viewPager, Listener listener) {
        this.listener = listener;
        this.viewPager = viewPager;
        scroller = new SlideScroller(viewPager.getContext(), new AccelerateDecelerateInterpolator());
        handler = new Handler(Looper.getMainLooper());
        // Done once here so the pager uses SlideScroller for every later setCurrentItem.
        replaceScroller();
    }

    private BaseTransformer nextTransition() {
        if (random == null) {
            random = new Random();
        }
        if (currentTransition == null) {
            currentTransition = new DefaultTransformer();
        }
        if (transitions == null) {
            transitions = new ArrayList();
            transitions.add(new DepthTransformer());
            transitions.add(new DefaultTransformer());
            transitions.add(new ZoomOutTransformer());
            transitions.add(new CubeTransformer());
            transitions.add(new RotateTransformer());
        }
        return (BaseTransformer) transitions.get(random.nextInt(transitions.size()));
    }

    private void replaceScroller() {
        try {
            // Swaps the pager's private scroller field, mScroller, so SlideScroller animates page
            // changes. Any failure is ignored and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void cancelScheduled() {
        handler.removeCallbacks(this);
    }

    /**
     * Restarts the one-second wait without touching isRunning, so the posted run only steps if the
     * show is running.
     */
    public void scheduleNext() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
    }

    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void start() {
        viewPager.setPageTransformer(true, nextTransition());
        viewPager.setScrollable(false);
        // The transformer and scroll lock are applied on every call, but this guard keeps a second
        // start from posting a second chain of runs.
        if (!isRunning) {
            isRunning = true;
            scroller.setAutoScroll(true);
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
        }
    }

    public void stop() {
        viewPager.setScrollable(true);
        viewPager.setPageTransformer(true, currentTransition);
        scroller.setAutoScroll(false);
        if (isRunning) {
            isRunning = false;
            handler.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        if (isRunning) {
            // Example: with five items on page 3, the next index is 4 and the pager advances; on
            // page 4 it is 5, so onFinished fires and the show stops. With no items it finishes on
            // the first step.
            int nextIndex = viewPager.getCurrentItem() + 1;
            if (nextIndex >= items.size()) {
                if (listener != null) {
                    listener.onFinished();
                }
                stop();
            } else if (nextIndex >= 0) {
                viewPager.setPageTransformer(true, nextTransition());
                viewPager.setCurrentItem(nextIndex, true);
                // Two seconds between later steps; this repost keeps the chain going while
                // isRunning stays true.
                handler.postDelayed(this, 2000);
            } else {
                stop();
            }
        }
    }

    public interface Listener {
        void onFinished();
    }
}
