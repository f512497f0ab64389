/*
 * Control runs setData, then start, then a repeating loop: start shows items[index] and posts this
 * Runnable on the main-thread handler, and each run moves index by the current mode and calls show
 * again, which posts the next run. The fields index and playing are shared by that loop, stop and
 * refreshLayout. Call setData before start, since start does nothing while the list is empty. The
 * loop ends when stop removes the pending run, when a single pass runs out, or when the activity
 * is destroyed and show posts nothing more.
 */
package slideshow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.common.AlbumNameHelper;
import app.common.GallerySettings;

/**
 * Plays a slideshow of images in a SlideTouchLayout, as the slideshow settings say: seconds per
 * image (getSlidePlaySecond), order (getSlideMode: 0 in order, 1 in order and again, 2 shuffled,
 * 3 backwards), transition (getSlideAnimType: 0 random, 1 fade, 2 slide, 3 zoom, 4 rotate, 5 flip)
 * and whether GIFs and videos are skipped. Stopping (or the end of a single pass) hides the layer
 * and hands the image last shown to the listener.
 */
public class SlideShowController implements Runnable {
    public interface Listener {
        void onStop(ImageEntity current);
    }

    private final Activity activity;
    private final SlideTouchLayout layout;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final List<ImageEntity> items = new ArrayList<>();
    private ImageView imageView;
    private int index;
    private boolean playing;

    public SlideShowController(Activity activity, SlideTouchLayout layout, Listener listener) {
        this.activity = activity;
        this.layout = layout;
        this.listener = listener;
    }

    /** The images to show, starting at current (or its nearest follower when it is skipped). */
    public void setData(List<ImageEntity> list, ImageEntity current) {
        GallerySettings settings = GallerySettings.getInstance();
        items.clear();
        int start = 0;
        for (ImageEntity entity : list) {
            // An entry that is not an image counts as a video here, so it is dropped when videos
            // are excluded; GIFs are dropped only when their own setting is on.
            boolean skip = (!entity.isImage() && settings.isSlideExcludeVideo())
                    || (AlbumNameHelper.isGif(entity) && settings.isSlideExcludeGif());
            // start is taken before the entry is added, so a skipped current points at the slot
            // the next kept entry will fill: for [a, video, b] with current the video and videos
            // excluded, start is 1, which is b.
            if (entity == current) {
                start = items.size();
            }
            if (!skip) {
                items.add(entity);
            }
        }
        if (settings.getSlideMode() == 2 && !items.isEmpty()) {
            // Math.min covers a skipped current that was last, where start equals items.size();
            // that image is moved to the front after the shuffle so the show still begins there.
            ImageEntity first = items.get(Math.min(start, items.size() - 1));
            Collections.shuffle(items, random);
            items.remove(first);
            items.add(0, first);
            start = 0;
        }
        // Clamps the same past-the-end case, and gives 0 for an empty list.
        index = Math.min(start, Math.max(items.size() - 1, 0));
    }

    public void start() {
        if (items.isEmpty()) {
            return;
        }
        // The ImageView is created and added once, then reused by later starts.
        if (imageView == null) {
            imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layout.setVisibility(View.VISIBLE);
        playing = true;
        show(false);
    }

    public void stop() {
        // Removing the pending run first keeps a queued step from showing an image after the layer
        // is hidden.
        handler.removeCallbacks(this);
        boolean was = playing;
        playing = false;
        layout.setVisibility(View.GONE);
        // Only a stop that ends a running show reports, so a second stop call does not notify
        // again.
        if (was && listener != null && !items.isEmpty()) {
            listener.onStop(items.get(index));
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Shows the current image again, e.g. after a rotation changed the layer's size. */
    public void refreshLayout() {
        if (playing) {
            // Without this removal the old pending run would stay and two steps would run per
            // interval.
            handler.removeCallbacks(this);
            show(false);
        }
    }

    @Override
    public void run() {
        if (!playing) {
            return;
        }
        // The mode is read on every step, so a change in the settings applies to the next image.
        int mode = GallerySettings.getInstance().getSlideMode();
        int next = mode == 3 ? index - 1 : index + 1;
        // For example, with 3 items at index 2 in mode 0, next is 3, so the show stops; mode 1
        // wraps to 0, and mode 3 stops after index 0.
        if (next < 0 || next >= items.size()) {
            if (mode != 1) {
                stop();
                return;
            }
            next = 0;
        }
        index = next;
        show(true);
    }

    private void show(boolean animate) {
        // When the activity is gone nothing is posted, so the loop ends here.
        if (activity.isDestroyed()) {
            return;
        }
        Glide.with(activity).load(items.get(index).getPath()).into(imageView);
        if (animate) {
            imageView.startAnimation(transition());
        }
        // A setting of 0 or less still waits 1000 ms, since the interval is at least one second.
        handler.postDelayed(this, Math.max(1, GallerySettings.getInstance().getSlidePlaySecond()) * 1000L);
    }

    private Animation transition() {
        int type = GallerySettings.getInstance().getSlideAnimType();
        if (type == 0) {
            // Random picks one of types 1 to 5.
            type = 1 + random.nextInt(5);
        }
        Animation animation;
        switch (type) {
            case 2:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case 3:
                animation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case 4:
                animation = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case 5:
                animation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            default:
                animation = new AlphaAnimation(0f, 1f);
                break;
        }
        // Every transition also fades from 0.3 to full alpha; setDuration on the set makes both
        // parts last 600 ms.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        set.addAnimation(new AlphaAnimation(0.3f, 1f));
        set.setDuration(600);
        return set;
    }
}
