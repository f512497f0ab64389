/*
 * Shows one seek bar that sets the multi-fit scale. Every progress step writes the new scale to
 * configure and calls activity.onScaleChanged at once, not only when the drag ends. The menu adds
 * the view once with attachTo and afterwards raises it with bringToFront.
 */
package app.editor.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import listener.SeekBarListener;

public class ScalePanel implements SeekBarListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private View rootView;
    private TextView scaleText;
    private CustomSeekBar scaleSeekBar;

    public ScalePanel(MultiFitActivity activity, MultiFitConfigure configure) {
        this.activity = activity;
        this.configure = configure;
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.multiFitScaleLayout, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        scaleText = rootView.findViewById(ResourceIds.scaleText);
        scaleSeekBar = rootView.findViewById(ResourceIds.scaleSeekBar);
        scaleSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows raw progress, not the derived scale.
        scaleText.setText(String.valueOf(progress));
        // Map progress 0..100 to a scale of 0.2..1.0
        configure.setScale(((progress / 100.0f) * 0.8f) + 0.2f);
        activity.onScaleChanged();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Call this only once per panel, because Android's addView throws if the view already has a
     * parent.
     */
    public void attachTo(FrameLayout container) {
        container.addView(rootView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(rootView);
    }
}
