/*
 * Lets the user pick a glitch effect from the filter manager's glitch list and, for adjustable
 * effects, set its level. The adapter reads currentFilter to mark the selection and reports taps
 * through onSelect, which resets the level and applies the effect. Seek bar moves change the level
 * on the current filter, and templateView receives it when the drag ends. refreshSelection loads
 * the effect from the selected photo or, with none selected, from the template, using the list's
 * first entry when nothing is stored.
 */
package app.photoeditor.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.GlitchAdapter;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import decoration.GridSpaceDecoration;

import util.DensityUtils;

import listener.SeekBarListener;

import panel.BasePanel2;

import editor.ActivityNavigator;

import effect.AdjustableItem;

import filter.Filter;

import java.util.List;

public class GlitchPanel extends BasePanel2 {

    private Filter currentFilter;
    /**
     * Must hold at least one entry, since index 0 is the fallback when no glitch is stored.
     */
    private List<Filter> filters;
    private TextView valueText;
    private FilterSeekBar seekBar;
    private RecyclerView recycler;
    private LinearLayout seekBarLayout;
    private GlitchAdapter adapter;
    private TemplateViewGroup templateView;

    public GlitchPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity);
        this.hostActivity = activity;
        this.templateView = templateView;
        this.filters = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        initViews();
        refreshSelection();
    }

    private void initViews() {
        contentView = hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.templateGlitchLayout, null);
        seekBarLayout = hostActivity.findViewById(ResourceIds.glitchSeekBarLayout);
        valueText = (TextView) seekBarLayout.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Slider moves are ignored, label included, when the current effect has no level.
                if (currentFilter instanceof AdjustableItem) {
                    ((AdjustableItem) currentFilter).setLevel(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The template gets the effect only on release, not on every progress step.
                templateView.setGlitchFilter(currentFilter);
            }
        });

        recycler = contentView.findViewById(ResourceIds.glitchRecyclerView);
        int dp = DensityUtils.dp2px(hostActivity, 2);
        GridSpaceDecoration spaceDecoration = new GridSpaceDecoration(dp, true, false, dp, dp);
        recycler.addItemDecoration(spaceDecoration);
        recycler.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new GlitchAdapter(hostActivity, filters, new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return currentFilter;
            }

            @Override
            public void onSelect(int position, Filter filter) {
                // Position 0 keeps its stored state and no level is reset.
                currentFilter = filter;
                // every item but the first one is adjustable and starts at its default value
                if (position != 0) {
                    ((AdjustableItem) currentFilter).setLevel(((AdjustableItem) currentFilter).getDefaultLevel());
                    // Seek bar and label are set directly so they show the default level of the
                    // new effect at once.
                    seekBar.setProgress(((AdjustableItem) currentFilter).getDefaultLevel());
                    valueText.setText(String.valueOf(((AdjustableItem) currentFilter).getDefaultLevel()));
                }
                // The effect is applied before the bar visibility is updated, so the bar shows
                // only for adjustable effects.
                templateView.setGlitchFilter(currentFilter);
                updateVisibility(true);
            }
        });
        recycler.setAdapter(adapter);
    }

    @Override
    public void refreshSelection() {
        TemplatePhoto templatePhoto = templateView.getSelectedPhoto();
        if (templatePhoto == null) {
            currentFilter = templateView.getGlitchFilter() == null ? filters.get(0) : templateView.getGlitchFilter();
        } else {
            currentFilter = templatePhoto.getGlitchFilter() == null ? filters.get(0) : templatePhoto.getGlitchFilter();
        }
        // Redraws the list so it marks the restored effect.
        adapter.refreshAll();
        // For an effect without a level the seek bar and label keep their last values, and
        // visibility is not changed here.
        if (currentFilter instanceof AdjustableItem) {
            valueText.setText(String.valueOf(((AdjustableItem) currentFilter).getLevel()));
            seekBar.setProgress(((AdjustableItem) currentFilter).getLevel());
        }
    }

    public void updateVisibility(boolean updateProgress) {
        // INVISIBLE rather than GONE keeps the row's space in the layout.
        if (updateProgress && (currentFilter instanceof AdjustableItem)) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }
}
