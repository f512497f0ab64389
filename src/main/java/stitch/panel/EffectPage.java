/*
 * Lets the user pick a filter set for a photo strip and tune how strong it is. A tap in the
 * horizontal list takes the set's first filter from the shared FilterManager and applies it to the
 * StitchView. The host activity's slider then changes the held filter's intensity. refresh reads
 * the filter back from the selected photo, or from the strip when no photo is selected.
 */
package stitch.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.stitch.StitchView;

import adapter.OptionAdapter2;
import editor.ActivityNavigator;
import filter.Filter;
import listener.SeekBarListener;
import manager.FilterManager;
import media.album.photo.gallery.R;
import panel.BasePanel2;

/**
 * The filter sets as whole looks: a tap gives the strip (or the selected photo) the set's first
 * filter, whose strength the host's effect slider sets (applied on release).
 */
public class EffectPage extends BasePanel2 {
    private final StitchView stitchView;
    private final FilterManager filterSets;
    private final OptionAdapter2 setAdapter;
    private final LinearLayout effectPanel;
    private final FilterSeekBar effectSeekBar;
    private final TextView valueText;
    private Filter filter;
    /**
     * Index of the chosen set in the list, or -1 for none; getSelectedIndex hands it to the
     * adapter so it can highlight that set.
     */
    private int selectedSet = -1;

    public EffectPage(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.stitchView = stitchView;
        this.filterSets = ActivityNavigator.getInstance().getFilterManager();
        contentView = activity.getLayoutInflater().inflate(R.layout.e3b_stitch_effect_page, null);
        // The slider panel is looked up in the activity's layout, not in this page's inflated
        // content; its first child must be the FilterSeekBar and its second the value label.
        effectPanel = activity.findViewById(R.id.e3bEffectSeekLayout);
        effectSeekBar = (FilterSeekBar) effectPanel.getChildAt(0);
        valueText = (TextView) effectPanel.getChildAt(1);
        effectSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging to 40 shows "40" and sets the held filter's intensity to 40 at once,
                // but the view is not told until the finger lifts.
                valueText.setText(String.valueOf(progress));
                if (filter != null) {
                    filter.setIntensity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-applies the filter with the chosen set's start index, so a drag ends in one
                // setFilter call instead of one per step.
                stitchView.setFilter(filter, filterSets.getStartPosition(selectedSet));
            }
        });
        RecyclerView list = contentView.findViewById(R.id.e3bEffectList);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        setAdapter = new OptionAdapter2(activity, filterSets, new OptionAdapter2.Callback() {
            @Override
            public void onSelect(int position) {
                selectedSet = position;
                int start = filterSets.getStartPosition(position);
                filter = (Filter) filterSets.getAllItems().get(start);
                // Each tap restarts the set at full strength, whatever the slider last showed.
                filter.setIntensity(100);
                stitchView.setFilter(filter, start);
                setPanelVisible(true);
                setAdapter.refreshSelection();
            }

            @Override
            public int getSelectedIndex() {
                return selectedSet;
            }
        });
        list.setAdapter(setAdapter);
    }

    /** Shows the strength slider while a set is chosen. */
    public void setPanelVisible(boolean visible) {
        // The panel stays hidden when there is no filter or the filter is the none one; INVISIBLE
        // keeps the panel's space in the layout.
        if (visible && filter != null && !filter.isNone()) {
            effectPanel.setVisibility(View.VISIBLE);
            effectSeekBar.setProgress(filter.getIntensity());
            valueText.setText(String.valueOf(filter.getIntensity()));
        } else {
            effectPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refresh() {
        StitchPhoto photo = stitchView.getCurrentPhoto();
        // A selected photo shows its own filter; with none selected, the strip-wide filter is
        // read.
        filter = photo == null ? stitchView.getFilter() : photo.getFilter();
        int position = photo == null ? stitchView.getFilterSetPosition() : photo.getFilterSetPosition();
        // Maps the stored filter and its set start back to a list index; refresh leaves the
        // panel's visibility as it is.
        selectedSet = filter == null || position < 0 ? -1 : filterSets.getToolIndex(filter, position);
        setAdapter.refreshSelection();
    }
}
