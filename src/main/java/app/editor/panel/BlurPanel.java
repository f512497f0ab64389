/*
 * Provides the canvas tool's blur tab: a slider from 0 to 5 that writes the FitView's background
 * mode while the user drags. attachTo adds the bar to a container once, and showIn then raises it
 * above the other tabs there.
 */
package app.editor.panel;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import listener.SeekBarListener;
import media.album.photo.gallery.R;
import util.DensityUtils;

/** The canvas tool's blur tab: a slider for how blurred the bitmap background is (its mode, 0 sharp). */
public class BlurPanel {
    private final FrameLayout rootView;

    public BlurPanel(PhotoEditorActivity activity, final FitView fitView) {
        rootView = new FrameLayout(activity);
        rootView.setBackgroundResource(R.color.e2b_bar);
        // Being clickable keeps taps on the bar from reaching the tabs beneath it.
        rootView.setClickable(true);
        int padding = DensityUtils.dp2px(activity, 16f);
        rootView.setPadding(padding, padding, padding, padding);
        CustomSeekBar seekBar = new CustomSeekBar(activity);
        // Six steps, 0 to 5, each one a background mode.
        seekBar.setMax(5);
        seekBar.setProgress(fitView.getBackgroundMode());
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags write the mode, so a programmatic setProgress never changes the
                // FitView.
                if (fromUser) {
                    fitView.setBackgroundMode(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        rootView.addView(seekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void attachTo(FrameLayout container) {
        container.addView(rootView);
    }

    /**
     * Only reorders children, so the bar must already have been added to this same container by
     * attachTo.
     */
    public void showIn(FrameLayout container) {
        container.bringChildToFront(rootView);
    }
}
