/*
 * Lets the user choose a colour filter and its strength for the whole template or for the selected
 * photo. Two horizontal lists work together: the group list (filterRecycler) and the filter list
 * (filterSetRecycler), with filterManager mapping each group to its first position in the filter
 * list. Tapping a group scrolls the filter list to that group, and scrolling the filter list moves
 * the group highlight. State is shared through currentFilter, filterIndex and filterSetPosition. A
 * chosen filter goes to templateView at once, while seek bar changes reach it only when the drag
 * ends.
 */
package app.photoeditor.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import decoration.GridSpaceDecoration;

import util.DensityUtils;

import listener.SeekBarListener;

import panel.BasePanel2;

import editor.ActivityNavigator;

import manager.FilterManager;

import filter.Filter;

public class FilterPanel extends BasePanel2 implements View.OnClickListener {

    /**
     * Filter in use; the seek bar changes its intensity in place, and it must be non-null before
     * updateVisibility or a slider move runs.
     */
    private Filter currentFilter;
    /**
     * Index of the highlighted group, set by a group tap or by the group lookup in the scroll
     * listener.
     */
    private int filterIndex;
    /**
     * Position of currentFilter in the filter list, or -1 after the none action.
     */
    private int filterSetPosition;

    private FilterManager filterManager;
    private DownloadAdapter filterSetAdapter;
    private OptionAdapter2 filterAdapter;
    private LinearLayoutManager linearLayoutManager;
    private CenterLayoutManager centerLayoutManager;
    private LinearLayout seekBarLayout;
    private TextView valueText;
    private FilterSeekBar seekBar;
    private RecyclerView filterSetRecycler;
    private RecyclerView filterRecycler;
    private TemplateActivity activity;
    private TemplateViewGroup templateView;

    public FilterPanel(final TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity);
        this.activity = activity;
        this.templateView = templateView;
        filterManager = ActivityNavigator.getInstance().getFilterManager();
        initViews();
        // Runs after initViews because it uses filterSetAdapter and the seek bar views.
        refreshSelection();
    }

    private void initViews() {
        contentView = hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.templateFilterLayout, null);
        contentView.findViewById(ResourceIds.filterNone).setOnClickListener(this);

        // The seek bar row comes from the activity's layout, not from contentView; child 0 must be
        // the seek bar and child 1 the value label, or the casts fail.
        seekBarLayout = hostActivity.findViewById(ResourceIds.filterSeekBarLayout);
        valueText = (TextView) seekBarLayout.getChildAt(1);
        seekBar = (FilterSeekBar) seekBarLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Only the filter object changes while dragging; the template sees the new
                // intensity in onStopTrackingTouch.
                currentFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                templateView.setFilter(currentFilter, filterSetPosition);
            }
        });

        filterRecycler = contentView.findViewById(ResourceIds.filterRecyclerView);
        int dpV = DensityUtils.dp2px(hostActivity, 8);
        int dpH = DensityUtils.dp2px(hostActivity, 8);
        GridSpaceDecoration spaceDecoration = new GridSpaceDecoration(0, true, false, dpH, dpV);
        filterRecycler.addItemDecoration(spaceDecoration);
        centerLayoutManager = new CenterLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(centerLayoutManager);
        filterAdapter = new OptionAdapter2(hostActivity, filterManager, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return filterIndex;
            }

            @Override
            public void onSelect(int index) {
                filterIndex = index;
                // Brings the tapped group into view in the group list.
                centerLayoutManager.smoothScrollToPosition(filterRecycler, new RecyclerView.State(), filterIndex);
                // Puts the group's first filter at the left edge of the filter list, and the
                // scroll listener then repeats its own group lookup.
                linearLayoutManager.scrollToPositionWithOffset(filterManager.getStartPosition(index), 0);
            }
        });
        filterRecycler.setAdapter(filterAdapter);

        filterSetRecycler = contentView.findViewById(ResourceIds.filterSetRecyclerView);
        int dp = DensityUtils.dp2px(hostActivity, 2);
        GridSpaceDecoration gridSpaceDecoration = new GridSpaceDecoration(dp, true, false, dp, dp);
        filterSetRecycler.addItemDecoration(gridSpaceDecoration);
        linearLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        filterSetRecycler.setLayoutManager(linearLayoutManager);
        filterSetAdapter = new DownloadAdapter(hostActivity, filterManager, new DownloadAdapter.Callback() {
            @Override
            public Filter getSelected() {
                return currentFilter;
            }

            @Override
            public void clearSelection() {
                updateVisibility(true);
            }

            @Override
            public void select(Filter filter, int position) {
                filterSetPosition = position;
                currentFilter = filter;
                // A newly picked filter always starts at intensity 100, which updateVisibility
                // then copies into the seek bar.
                currentFilter.setIntensity(100);

                updateVisibility(true);
                templateView.setFilter(currentFilter, filterSetPosition);
            }

            @Override
            public int getSelectedIndex() {
                return filterSetPosition;
            }
        });
        filterSetRecycler.setAdapter(filterSetAdapter);
        filterSetRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // last group whose start position is not past the first visible item
                int index = 0;
                // For example, with group start positions 0, 5 and 12 and first visible item 7,
                // i=0 and i=1 pass and i=2 breaks, so index is 1.
                for (int i = 0; i < filterAdapter.getItemCount(); i++) {
                    if (firstCompletelyVisibleItemPosition < filterManager.getStartPosition(i)) {
                        break;
                    }
                    index = i;
                }
                // Refreshing and centring happen only when the group changes, not on every scroll
                // step.
                if (filterIndex != index) {
                    filterIndex = index;
                    filterAdapter.refreshSelection();
                    centerLayoutManager.smoothScrollToPosition(filterRecycler, new RecyclerView.State(), filterIndex);
                }
            }
        });
    }

    /**
     * Shows the bar with the filter's intensity only when updateProgress is true and the filter is
     * not the default item; INVISIBLE keeps the row's layout space.
     */
    public void updateVisibility(boolean updateProgress) {
        if (updateProgress && !currentFilter.equals(filterManager.getDefaultItem())) {
            seekBarLayout.setVisibility(View.VISIBLE);
            seekBar.setProgress(currentFilter.getIntensity());
        } else {
            seekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registered only on the none view: it hides the bar, clears the list position to -1 and
     * applies the default item.
     */
    @Override
    public void onClick(View v) {
        updateVisibility(false);
        filterSetPosition = -1;
        currentFilter = filterManager.getDefaultItem();
        filterSetAdapter.refreshAll();
        templateView.setFilter(currentFilter, filterSetPosition);
    }

    @Override
    public void refreshSelection() {
        TemplatePhoto templatePhoto = templateView.getSelectedPhoto();
        if (templatePhoto == null) {
            // With no photo selected the template-wide filter is shown; a null filter falls back
            // to the default item.
            currentFilter = templateView.getFilter() == null ? filterManager.getDefaultItem() : templateView.getFilter();
            filterSetPosition = templateView.getFilterSetPosition();
        } else {
            currentFilter = templatePhoto.getFilter() == null ? filterManager.getDefaultItem() : templatePhoto.getFilter();
            filterSetPosition = templatePhoto.getFilterSetPosition();
        }
        filterSetAdapter.refreshAll();
        updateVisibility(true);
    }
}
