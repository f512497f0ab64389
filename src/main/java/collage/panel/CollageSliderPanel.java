/*
 * Each subclass maps the slider to one collage setting through read and write. The panel builds
 * its own padded layout with the slider centred vertically, then sets it as the base panel's view.
 * The listener writes every progress change straight to the collage, so setValue and refresh move
 * the slider and leave the applying to that listener.
 */
package collage.panel;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;

import listener.SeekBarListener;
import panel.BasePanel2;
import util.DensityUtils;

/** A page of the collage's effect menu: one slider (0..100) for a level of the whole collage, applied as it moves. */
abstract class CollageSliderPanel extends BasePanel2 {
    protected final CollageView collageView;
    private final CustomSeekBar seekBar;

    CollageSliderPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.collageView = collageView;
        FrameLayout layout = new FrameLayout(activity);
        int padding = DensityUtils.dp2px(activity, 24f);
        layout.setPadding(padding, 0, padding, 0);
        seekBar = new CustomSeekBar(activity);
        seekBar.setMax(100);
        // Called while the object is still being built, so a subclass's read may rely only on
        // collageView, which is already set by this point.
        seekBar.setProgress(read());
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs on every change, not only at a drag's end, so the collage follows the
                // slider live.
                write(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(seekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        rootView = layout;
    }

    /** The level the collage has now. */
    protected abstract int read();

    /**
     * Receives the slider's 0..100 value and stores it on the collage in the subclass's own units.
     */
    protected abstract void write(int value);

    /** Shows and applies value. */
    public void setValue(int value) {
        seekBar.setProgress(value);
    }

    @Override
    public void refresh() {
        seekBar.setProgress(read());
    }
}
