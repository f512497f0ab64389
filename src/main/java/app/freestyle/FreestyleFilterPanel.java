/*
 * Shows a two-level filter picker for the freestyle editor: a row of filter groups, a row of
 * filters and a seek bar for filter strength. The two rows are kept in step through
 * dataSource.getStartPosition. Tapping a group scrolls the filter row to that group's first
 * filter, and scrolling the filter row highlights the group that holds the first visible filter.
 * Choosing a filter, finishing a seek bar drag or tapping the none button each pass the selected
 * filter and intensity to the FreeStyleView. refresh reloads both values from the selected item,
 * or from the view when nothing is selected.
 */
package app.freestyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import decoration.GridSpaceDecoration;
import manager.FilterManager;
import item.ItemSelection;
import editor.ActivityNavigator;
import filter.Filter;
import panel.BasePanel2;
import util.DensityUtils;
import listener.SeekBarListener;

public class FreestyleFilterPanel extends BasePanel2 implements View.OnClickListener {
    private FreeStyleView freeStyleView;
    private RecyclerView styleRecycler;
    private RecyclerView centerRecycler;
    private CenterLayoutManager centerLayoutManager;
    private LinearLayoutManager styleLayoutManager;

    private OptionAdapter2 centerAdapter;

    private DownloadAdapter styleAdapter;
    /**
     * Index of the highlighted group. Both group taps and filter-row scrolling write it.
     */
    private int position;
    private FreestyleActivity activity;
    private Filter selected;
    /**
     * Sent with selected to setFilter. refresh reads it from getFilterPosition, and the none
     * button sets it to -1.
     */
    private int intensity;

    private LinearLayout seekBarContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private FilterManager dataSource;

    public FreestyleFilterPanel(FreestyleActivity activity,FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.dataSource = ActivityNavigator.getInstance().getFilterManager();
        initViews();
        refresh();
    }

    private void initViews() {
        this.contentView= hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.freestyle_filter_panel, null);
        View cancelFilterButton=contentView.findViewById(ResourceIds.filter_none);
        cancelFilterButton.setOnClickListener(this);
        // The seek bar row is looked up in the host activity, not in this panel's inflated
        // content.
        this.seekBarContainer = (LinearLayout) hostActivity.findViewById(ResourceIds.filter_seek_bar_layout);
        // Relies on the row's child order: the seek bar is at index 0 and its value label at index
        // 1.
        this.valueText = (TextView) this.seekBarContainer.getChildAt(1);
        this.filterSeekBar = (FilterSeekBar) this.seekBarContainer.getChildAt(0);
        this.filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is applied only when the drag ends, so the view is not re-rendered on
                // every progress step. The new strength reaches the view inside selected, through
                // setIntensity.
                FreestyleFilterPanel.this.freeStyleView.setFilter(selected, intensity);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Writes each progress value straight into the selected filter object and mirrors
                // it in the label.
                selected.setIntensity(progress);
            }
        });

        this.centerRecycler = (RecyclerView) contentView.findViewById(ResourceIds.filter_group_recycler);
        int space = DensityUtils.dp2px(hostActivity, 8.0F);
        this.centerRecycler.addItemDecoration(new GridSpaceDecoration(0, true, false, space, space));
        this.centerLayoutManager = new CenterLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        this.centerRecycler.setLayoutManager(this.centerLayoutManager);
        this.centerAdapter = new OptionAdapter2(hostActivity, dataSource, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return FreestyleFilterPanel.this.position;
            }

            @Override
            public void onSelect(int position) {
                FreestyleFilterPanel.this.position = position;
                // A fresh RecyclerView.State is passed only to satisfy smoothScrollToPosition.
                FreestyleFilterPanel.this.centerLayoutManager.smoothScrollToPosition(FreestyleFilterPanel.this.centerRecycler, new RecyclerView.State(), FreestyleFilterPanel.this.position);
                // Offset 0 puts the group's first filter at the left edge. For example, if group 2
                // starts at item 14, item 14 becomes the first visible filter.
                FreestyleFilterPanel.this.styleLayoutManager.scrollToPositionWithOffset(FreestyleFilterPanel.this.dataSource.getStartPosition(position), 0);
            }
        });
        this.centerRecycler.setAdapter(this.centerAdapter);
        this.styleRecycler = (RecyclerView) contentView.findViewById(ResourceIds.filter_recycler);
        int i2 = DensityUtils.dp2px(hostActivity, 2.0F);
        this.styleRecycler.addItemDecoration(new GridSpaceDecoration(i2, true, false, i2, i2));
        this.styleLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        this.styleRecycler.setLayoutManager(this.styleLayoutManager);
        this.styleAdapter = new DownloadAdapter(hostActivity, this.dataSource, new DownloadAdapter.Callback() {
            @Override
            public Filter getSelected() {
                return FreestyleFilterPanel.this.selected;
            }

            @Override
            public void clearSelection() {
                FreestyleFilterPanel.this.updateVisibility(true);
            }

            @Override
            public void select(Filter filter, int intensity) {
                FreestyleFilterPanel.this.intensity = intensity;
                FreestyleFilterPanel.this.selected = filter;
                // The filter object's own intensity is reset to 100 on every selection, while the
                // adapter's intensity argument is kept in the field. updateVisibility then sets
                // the seek bar to 100.
                FreestyleFilterPanel.this.selected.setIntensity(100);
                FreestyleFilterPanel.this.updateVisibility(true);
                FreestyleFilterPanel.this.freeStyleView.setFilter(FreestyleFilterPanel.this.selected, FreestyleFilterPanel.this.intensity);
            }

            @Override
            public int getSelectedIndex() {
                return FreestyleFilterPanel.this.intensity;
            }
        });
        this.styleRecycler.setAdapter(this.styleAdapter);
        this.styleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps the selected group in step with the first visible filter.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Walks the groups in order and keeps the last group whose start position is at or
                // before the first visible item. Example: with group starts 0, 10 and 25 and item
                // 12 first visible, index becomes 1, and the loop stops at group 2 because 12 <
                // 25.
                int position = styleLayoutManager.findFirstVisibleItemPosition();
                int index = 0;
                for (int i = 0; i < centerAdapter.getItemCount(); i++) {
                    if (position < dataSource.getStartPosition(i)) {
                        break;
                    }
                    index = i;
                }
                // Updates only when the group changes, so continuous scrolling does not restart
                // the smooth scroll on every frame.
                if (FreestyleFilterPanel.this.position != index) {
                    FreestyleFilterPanel.this.position = index;
                    centerAdapter.refreshSelection();
                    centerLayoutManager.smoothScrollToPosition(centerRecycler, new RecyclerView.State(), FreestyleFilterPanel.this.position);
                }
            }
        });
    }

    public void updateVisibility(boolean show) {
        // show false always hides the seek bar. With show true it stays hidden for the default
        // item, which has no strength to adjust. Either way selected must be non-null when show is
        // true.
        if (!show || this.selected.equals(this.dataSource.getDefaultItem())) {
            this.seekBarContainer.setVisibility(View.GONE);
        }else {
            this.seekBarContainer.setVisibility(View.VISIBLE);
            this.filterSeekBar.setProgress(this.selected.getIntensity());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the none button. updateVisibility(false) hides the row without reading selected.
        // Then the default item with intensity -1 is sent to the view, and the adapter is
        // refreshed so no filter stays highlighted.
        updateVisibility(false);
        this.intensity = -1;
        this.selected = this.dataSource.getDefaultItem();
        this.styleAdapter.refreshAll();
        this.freeStyleView.setFilter(this.selected, this.intensity);
    }

    @Override
    public void refresh() {
        // The selected item's filter takes precedence over the view-wide filter. A null filter on
        // either side is replaced by the default item, so selected is set from the data source.
        ItemSelection selection = this.freeStyleView.getSelection();
        if (selection == null) {
            this.selected = this.freeStyleView.getFilter() == null ? this.dataSource.getDefaultItem() : this.freeStyleView.getFilter();
            this.intensity = this.freeStyleView.getFilterPosition();
        } else {
            this.selected = selection.getFilter() == null ? this.dataSource.getDefaultItem() : selection.getFilter();
            this.intensity = selection.getFilterPosition();
        }
        this.styleAdapter.refreshAll();
    }
}
