/*
 * Edits the shadow of the multi-fit view with a size seek bar, an opacity seek bar and a
 * horizontal list of colour swatches. Each change is written to configure and announced through
 * activity.onShadowChanged right away, including every step of a drag. The colour adapter reads
 * the highlighted swatch back from configure.getShadowColor, so configure is the only record of
 * the chosen colour. The menu attaches the view once and later only brings it to front.
 */
package app.editor.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import palette.ColorAdapter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import palette.ColorProvider;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import decoration.GridSpaceDecoration;
import listener.SeekBarListener;
import util.DensityUtils;

public class ShadowPanel {
    private MultiFitActivity activity;
    private ColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private MultiFitConfigure configure;
    private CustomSeekBar shadowOpacitySeekBar;
    private CustomSeekBar shadowSizeSeekBar;
    private View rootView;
    private TextView shadowOpacityText;
    private TextView shadowSizeText;

    public ShadowPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        this.activity = activity;
        this.configure = configure;
        rootView = this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.multiFitShadowLayout, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        shadowSizeSeekBar = (CustomSeekBar) rootView.findViewById(ResourceIds.shadowSizeSeekBar);
        shadowOpacitySeekBar = (CustomSeekBar) rootView.findViewById(ResourceIds.shadowOpacitySeekBar);
        shadowSizeText = (TextView) rootView.findViewById(ResourceIds.shadowSizeText);
        shadowOpacityText = (TextView) rootView.findViewById(ResourceIds.shadowOpacityText);
        shadowSizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowSizeText.setText(String.valueOf(progress));
                // Raw progress is passed as the shadow size with no scaling, unlike the mapped
                // value in the scale panel.
                configure.setShadowSize(progress);
                ShadowPanel.this.activity.onShadowChanged();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        shadowOpacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadowOpacityText.setText(String.valueOf(progress));
                // Opacity is likewise the raw progress value.
                configure.setShadowOpacity(progress);
                ShadowPanel.this.activity.onShadowChanged();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int spacing = DensityUtils.dp2px(activity, 16.0f);
        colorRecycler = (RecyclerView) rootView.findViewById(ResourceIds.shadowColorRecycler);
        colorRecycler.setHasFixedSize(true);
        // Swatches are separated by 16dp, converted to pixels above.
        colorRecycler.addItemDecoration(new GridSpaceDecoration(0, true, false, spacing, spacing));
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The colour list comes from the shared ColorProvider instance.
        colorAdapter = new ColorAdapter(activity, ColorProvider.getInstance(activity).getColors(), new ColorAdapter.ColorListener() {
            @Override
            public void onColorSelect(int index, int color) {
                // configure is updated before refreshSelection, so that when the adapter redraws,
                // getSelectedColor already returns the new colour.
                configure.setShadowColor(color);
                activity.onShadowChanged();
                colorAdapter.refreshSelection();
            }

            @Override
            public int getSelectedColor() {
                return configure.getShadowColor();
            }
        });
        colorRecycler.setAdapter(colorAdapter);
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
