/*
 * Runs the blur background. The list's first entry is a null path that opens the single-photo
 * picker. It is followed by photos added so far, then each collage item's image. Choosing a photo
 * loads it as the background at the shared seek bar's level. show() syncs the bar to the parent's
 * level and reveals it, user drags re-apply the level live, and the bar hides again when the
 * panel's root view detaches. A photo picked outside this list comes in through setImage.
 */
package app.freestyle;

import android.view.View;

import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import listener.SeekBarListener;
import media.album.photo.gallery.R;
import res.Ids;

/**
 * The blurred-photo background: an entry to pick another photo (REQUEST_PHOTO), then the photos
 * picked so far and the collage's own; the level slider (Ids.level_seek_bar) sets the blur.
 */
public class ResourceController extends BackgroundSelector {
    /**
     * Request code passed to the picker; the activity-result handling must use the same value.
     */
    public static final int REQUEST_PHOTO = 51;
    /**
     * Index 0 stays null as the picker entry, since nothing else inserts there. Photos start at
     * index 1, with the newest additions first.
     */
    private final List<String> paths = new ArrayList<>();
    private final SeekBar seekBar;
    private final String defaultPath;

    public ResourceController(final FreestyleActivity activity, final FreestyleParentView parentView, FreestyleBackgroundPanel panel) {
        super(activity, parentView, panel, activity.getString(R.string.e2b_blur));
        // The null placeholder must come first, because the click handler treats a null path as
        // "open the picker".
        paths.add(null);
        for (FreeStyleView.Item item : activity.getFreeStyleView().getItems()) {
            paths.add(item.getImage().getPath());
        }
        // Read before any photo is added, so it is always the collage's first image. It needs at
        // least one collage item, or get(1) throws.
        defaultPath = paths.get(1);
        seekBar = activity.findViewById(Ids.level_seek_bar);
        // The listeners are bound once, here; show() only resets the bar's position and
        // visibility.
        bindSlider(seekBar, rootView, parentView::setBackgroundLevel);
        list.setAdapter(images(activity, paths, path -> parentView.isBitmapBackground() && !parentView.isTextureBackground()
                && path.equals(parentView.getBackgroundPath()), path -> {
            if (path == null) {
                PhotoSelectActivity.open(activity, REQUEST_PHOTO, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
            } else {
                setImage(path);
            }
        }));
    }

    /** The slider applies its level as the user moves it and hides when the panel goes. */
    public static void bindSlider(final SeekBar seekBar, View panel, final IntConsumer onLevel) {
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only changes flagged as user-made reach onLevel, so code can set the bar without
                // re-applying the level.
                if (fromUser) {
                    onLevel.accept(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        panel.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The bar is found through the activity rather than inside the panel, so it has to
                // be hidden explicitly when the panel leaves the window.
                seekBar.setVisibility(View.GONE);
            }
        });
    }

    /** The photo blurred when none was chosen: the collage's first. */
    public String getDefaultPath() {
        return defaultPath;
    }

    /** Blurs this photo behind the collage at the slider's level; a new one joins the list. */
    public void setImage(final String path) {
        // contains uses equals, so reopening a listed photo adds no duplicate. A new one goes to
        // index 1, right after the picker entry.
        if (!paths.contains(path)) {
            paths.add(1, path);
        }
        load(path, bitmap -> {
            parentView.setBackgroundBitmap(bitmap);
            // The bar's current level is used, so a newly chosen photo keeps the blur the user
            // already set.
            parentView.setBackgroundLevel(seekBar.getProgress());
            parentView.setBackgroundPath(path);
            panel.setSelectedType(-3);
        });
    }

    @Override
    public void show(StylePanel stylePanel) {
        super.show(stylePanel);
        // Syncs the shared bar to the parent's current level before it becomes visible.
        seekBar.setProgress(parentView.getBackgroundLevel());
        seekBar.setVisibility(View.VISIBLE);
    }
}
