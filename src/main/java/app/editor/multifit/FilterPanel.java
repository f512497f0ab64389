/*
 * Shows a two-level filter picker: a horizontal strip of filter groups, a horizontal list of every
 * filter, and an intensity seek bar that lives in the host activity's layout rather than in this
 * panel's inflated view. Tapping a group scrolls the filter list to that group's first filter.
 * Scrolling the filter list moves the group highlight to whichever group holds the first visible
 * filter. The chosen filter and its list position are kept in currentFilter and filterSetPosition,
 * written to configure, and announced through activity.onFilterChanged. refresh reloads that pair
 * from configure, falling back to the manager's default item.
 */
package app.editor.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import editor.ActivityNavigator;
import decoration.GridSpaceDecoration;
import manager.FilterManager;
import listener.SeekBarListener;
import filter.Filter;
import base.BasePagePanel;
import util.DensityUtils;

public class FilterPanel extends BasePagePanel implements View.OnClickListener {

    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FilterManager filterList;

    /**
     * Index of the highlighted group in the group strip. OptionAdapter2 reads it through its
     * callback, and it changes both when a group is tapped and when the filter list is scrolled.
     */
    private int selectedIndex;
    private Filter currentFilter;
    /**
     * Adapter position of the chosen filter in the filter list. It is -1 after a reset and is
     * stored in configure together with the filter.
     */
    private int filterSetPosition;

    private CenterLayoutManager effectLayoutManager;
    private OptionAdapter2 effectAdapter;
    private DownloadAdapter filterAdapter;
    private LinearLayoutManager filterLayoutManager;
    private RecyclerView effectRecycler;
    private RecyclerView filterRecycler;
    private FilterSeekBar intensitySeekBar;
    private LinearLayout seekBarLayout;
    private TextView valueText;

    public FilterPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        filterList = ActivityNavigator.getInstance().getFilterManager();
        // initViews must run before refresh, because refresh calls filterAdapter.refreshAll on the
        // adapter that initViews creates.
        initViews();
        refresh();
    }

    private void initViews() {
        rootView = hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.multiFitFilterLayout, null);
        rootView.findViewById(ResourceIds.filterResetButton).setOnClickListener(this);
        // The seek bar row is looked up in the host activity, not in rootView. Child 0 must be the
        // FilterSeekBar and child 1 the value label, because the casts below rely on that order.
        seekBarLayout = hostActivity.findViewById(ResourceIds.filterSeekBarLayout);
        valueText = (TextView) seekBarLayout.getChildAt(1);
        intensitySeekBar = (FilterSeekBar) seekBarLayout.getChildAt(0);
        // Each progress step only updates the label and the current filter's intensity. The filter
        // is saved to configure and the activity is notified once, when the drag ends.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                currentFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                configure.setFilter(currentFilter, filterSetPosition);
                activity.onFilterChanged();
            }
        });
        effectRecycler = (RecyclerView) rootView.findViewById(ResourceIds.filterGroupRecycler);
        int spacing = DensityUtils.dp2px(hostActivity, 8.0f);
        effectRecycler.addItemDecoration(new GridSpaceDecoration(0, true, false, spacing, spacing));
        effectLayoutManager = new CenterLayoutManager(hostActivity, 0, false);
        effectRecycler.setLayoutManager(effectLayoutManager);
        effectAdapter = new OptionAdapter2(hostActivity, filterList, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onSelect(int position) {
                selectedIndex = position;
                // Centres the tapped group, then jumps the filter list so that the group's first
                // filter sits at the left edge with no offset. That jump fires the scroll
                // listener, which recomputes the same group index.
                effectLayoutManager.smoothScrollToPosition(effectRecycler, new RecyclerView.State(), selectedIndex);
                filterLayoutManager.scrollToPositionWithOffset(filterList.getStartPosition(position), 0);
            }
        });
        effectRecycler.setAdapter(effectAdapter);
        filterRecycler = (RecyclerView) rootView.findViewById(ResourceIds.filterRecycler);
        int spacing2 = DensityUtils.dp2px(hostActivity, 2.0f);
        filterRecycler.addItemDecoration(new GridSpaceDecoration(spacing2, true, false, spacing2, spacing2));
        filterLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterAdapter = new DownloadAdapter(hostActivity, filterList, new DownloadAdapter.Callback() {
            @Override
            public Filter getSelected() {
                return currentFilter;
            }

            @Override
            public void clearSelection() {
                // Re-checks visibility against the current filter, so the bar is hidden when that
                // filter is the default item.
                updateVisibility(true);
            }

            @Override
            public void select(Filter filter, int position) {
                filterSetPosition = position;
                currentFilter = filter;
                // A newly picked filter always starts at full intensity, 100, and updateVisibility
                // then moves the seek bar to that value before the choice is saved and announced.
                currentFilter.setIntensity(100);
                updateVisibility(true);
                configure.setFilter(currentFilter, filterSetPosition);
                activity.onFilterChanged();
            }

            @Override
            public int getSelectedIndex() {
                return filterSetPosition;
            }
        });
        filterRecycler.setAdapter(filterAdapter);
        // Keep the selected group in sync with the first visible filter
        filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Finds the last group whose start position is at or before the first visible
                // filter. With group starts 0, 5 and 12 and first visible position 7, indices 0
                // and 1 pass and index 2 stops the loop, giving group 1. This relies on start
                // positions rising with the group index.
                int position = filterLayoutManager.findFirstVisibleItemPosition();
                int newIndex = 0;
                for (int index = 0; index < effectAdapter.getItemCount()
                        && position >= filterList.getStartPosition(index); index++) {
                    newIndex = index;
                }
                // The highlight is refreshed and the strip scrolled only when the group actually
                // changes, not on every scroll step.
                if (selectedIndex != newIndex) {
                    selectedIndex = newIndex;
                    effectAdapter.refreshSelection();
                    effectLayoutManager.smoothScrollToPosition(effectRecycler, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    public void updateVisibility(boolean show) {
        // The bar is shown only when asked to and when the current filter is not the default item.
        // Its progress is then synced to that filter's intensity. INVISIBLE keeps the row's space
        // in the layout.
        if (show && !currentFilter.equals(filterList.getDefaultItem())) {
            seekBarLayout.setVisibility(View.VISIBLE);
            intensitySeekBar.setProgress(currentFilter.getIntensity());
            return;
        }
        seekBarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The reset button hides the bar, clears the position to -1 and selects the default item.
        // It redraws the filter list, then saves and announces the cleared state.
        updateVisibility(false);
        filterSetPosition = -1;
        currentFilter = filterList.getDefaultItem();
        filterAdapter.refreshAll();
        configure.setFilter(currentFilter, filterSetPosition);
        activity.onFilterChanged();
    }

    @Override
    public void refresh() {
        // A null filter in configure means none was chosen, so the default item stands in. The
        // seek bar's visibility is left unchanged here.
        currentFilter = configure.getFilter() == null ? filterList.getDefaultItem() : configure.getFilter();
        filterSetPosition = configure.getFilterSetPosition();
        filterAdapter.refreshAll();
    }
}
