/*
 * Blends the chosen overlay and mask over the photo at a strength set on a 0..100 slider. The item
 * comes in through setItem, and show places the slider bar in a BlendContainer. Work happens only
 * when a drag ends: both images are decoded from the item's directory and blended with the
 * activity's current bitmap, and the result goes to the FitView.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.io.File;

import listener.SeekBarListener;
import media.album.photo.gallery.R;
import model.BlendItem;
import util.BitmapBlender;
import util.DensityUtils;

/** The strength of the chosen blend overlay: a slider (0..100) that blends the photo again at that strength. */
public class Adjuster implements SeekBarListener {
    private final PhotoEditorActivity activity;
    private final FitView fitView;
    private final CustomSeekBar seekBar;
    private final FrameLayout rootView;
    private BlendItem item;

    public Adjuster(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        rootView = new FrameLayout(activity);
        rootView.setBackgroundResource(R.color.e2b_bar);
        // Consuming every touch keeps taps on the bar from reaching views beneath it.
        rootView.setOnTouchListener((v, event) -> true);
        int padding = DensityUtils.dp2px(activity, 16f);
        rootView.setPadding(padding, padding, padding, padding);
        seekBar = new CustomSeekBar(activity);
        seekBar.setMax(100);
        seekBar.setProgress(100);
        seekBar.setOnSeekBarChangeListener(this);
        rootView.addView(seekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show(BlendContainer container) {
        container.show(rootView);
    }

    public void setItem(BlendItem item) {
        // A new item starts again at full strength, while setting the same item again keeps the
        // slider where it is.
        if (this.item != item) {
            seekBar.setProgress(100);
        }
        this.item = item;
    }

    /**
     * Moving the slider does nothing here; the blend is redone only in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Before any item is set, a drag changes the slider but draws nothing.
        if (item == null) {
            return;
        }
        // Both files are decoded again from disk on every drag end.
        Bitmap overlay = BitmapFactory.decodeFile(item.getDirectory() + File.separator + item.getFirstFileName());
        Bitmap mask = BitmapFactory.decodeFile(item.getDirectory() + File.separator + item.getSecondFileName());
        // Progress maps to a 0..1 strength, for example 40 becomes 0.4f.
        fitView.setBitmap(BitmapBlender.blend(activity.getCurrentBitmap(), overlay, mask, bar.getProgress() / 100f), true);
    }
}
