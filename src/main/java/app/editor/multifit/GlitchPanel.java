/*
 * Lets the user pick one glitch effect from a horizontal list and set its level with a seek bar
 * found in the host activity's layout. The picked effect is held in currentEffect, written to
 * configure with setGlitchFilter, and announced through activity.onFilterChanged. refresh reloads
 * it from configure, falling back to the first entry of the glitch list. Only effects that
 * implement AdjustableItem take a level or show the seek bar.
 */
package app.editor.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.GlitchAdapter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.FilterSeekBar;
import editor.ActivityNavigator;
import decoration.GridSpaceDecoration;
import effect.AdjustableItem;
import listener.SeekBarListener;
import filter.Filter;
import base.BasePagePanel;
import util.DensityUtils;

import java.util.List;

public class GlitchPanel extends BasePagePanel {

    private MultiFitActivity activity;
    private MultiFitConfigure configure;

    private Filter currentEffect;

    private RecyclerView effectRecycler;
    private GlitchAdapter effectAdapter;
    private FilterSeekBar intensitySeekBar;
    private LinearLayout seekBarLayout;
    private TextView valueText;
    /**
     * Raw list from the filter manager whose entries are cast to Filter. Entry 0 is the fallback
     * when configure holds no glitch filter, so the list must not be empty.
     */
    private List effectList;


    public GlitchPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        effectList = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        initViews();
        refresh();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.multiFitGlitchLayout, null);
        // As in the filter panel, child 0 of this row must be the seek bar and child 1 the value
        // label.
        seekBarLayout = activity.findViewById(ResourceIds.glitchSeekBarLayout);
        valueText = (TextView) seekBarLayout.getChildAt(1);
        intensitySeekBar = (FilterSeekBar) seekBarLayout.getChildAt(0);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(com.lfj.common.view.seekbar.SeekBar seekBar, int progress, boolean fromUser) {
                // Effects that are not adjustable ignore progress entirely, and the label is not
                // updated for them.
                if (currentEffect instanceof AdjustableItem) {
                    ((AdjustableItem) currentEffect).setLevel(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {
                // The effect is stored and the activity notified only when the drag ends, not on
                // every step.
                configure.setGlitchFilter(currentEffect);
                activity.onFilterChanged();
            }
        });

        int spacing = DensityUtils.dp2px(activity, 2.0f);
        effectRecycler = (RecyclerView) rootView.findViewById(ResourceIds.glitchRecycler);
        effectRecycler.addItemDecoration(new GridSpaceDecoration(spacing, true, false, spacing, spacing));
        effectRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        effectAdapter = new GlitchAdapter(activity, effectList, new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return currentEffect;
            }

            @Override
            public void onSelect(int selectIndex, Filter filter) {
                currentEffect = filter;
                // Position 0 skips level syncing. Every other position is cast to AdjustableItem
                // without a check, so every list entry after the first must implement it.
                if (selectIndex != 0) {
                    ((AdjustableItem) currentEffect).setLevel(((AdjustableItem) currentEffect).getLevel());
                    intensitySeekBar.setProgress(((AdjustableItem) currentEffect).getLevel());
                    valueText.setText(String.valueOf(((AdjustableItem) currentEffect).getLevel()));
                }
                configure.setGlitchFilter(currentEffect);
                activity.onFilterChanged();
                // Runs after the change is announced. The bar becomes visible only when the new
                // effect is adjustable.
                updateVisibility(true);
            }
        });
        effectRecycler.setAdapter(effectAdapter);
    }

    @Override
    public void refresh() {
        currentEffect = configure.getGlitchFilter() == null ? (Filter) effectList.get(0) : configure.getGlitchFilter();
        effectAdapter.refreshAll();
        // Only the label and progress are synced here, and only for adjustable effects. Visibility
        // is not changed by refresh.
        if (currentEffect instanceof AdjustableItem) {
            valueText.setText(String.valueOf(((AdjustableItem) currentEffect).getLevel()));
            intensitySeekBar.setProgress(((AdjustableItem) currentEffect).getLevel());
        }
    }

    public void updateVisibility(boolean show) {
        if (show && (currentEffect instanceof AdjustableItem)) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }
}
