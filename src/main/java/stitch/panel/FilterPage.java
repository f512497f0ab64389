/*
 * Lets the user apply a filter to the stitch view from a horizontal filter list that is split into
 * sets. A second strip of set names follows the list's scroll position, and an intensity slider
 * sits in the host activity's layout. Picking a filter resets its intensity to 100, shows the
 * slider and applies the filter. Dragging the slider changes the intensity live and applies it
 * again on release. The reset control restores the default filter with position -1. refresh
 * reloads the filter from the selected photo, or from the view when no photo is selected, so
 * filter is set before any visibility check reads it.
 */
package stitch.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import listener.SeekBarListener;
import panel.BasePanel2;
import editor.ActivityNavigator;
import manager.FilterManager;
import filter.Filter;

/**
 * 滤镜面板
 */
public class FilterPage extends BasePanel2 implements View.OnClickListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private FilterManager filterSets;
    private Filter filter;
    /**
     * Index of the chosen filter in the filter list, passed with the filter to the view. It is -1
     * after a reset.
     */
    private int filterPosition;
    /**
     * Index of the set highlighted in the set strip. Both the strip's callback and the filter
     * list's scroll listener write it.
     */
    private int scrollIndex;
    private RecyclerView setRecycler;
    private LinearLayoutManager filterLayoutManager;
    private CenterLayoutManager setLayoutManager;
    private DownloadAdapter filterAdapter;
    private OptionAdapter2 setAdapter;
    private LinearLayout filterPanel;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private RecyclerView filterRecycler;

    /**
     * 滤镜面板
     */
    public FilterPage(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        this.filterSets = ActivityNavigator.getInstance().getFilterManager();
        initViews();
        // refresh comes after initViews because it calls filterAdapter, which initViews creates.
        refresh();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        contentView = hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.stitchFilterPage, null);
        View cancelView = contentView.findViewById(ResourceIds.filterReset);
        cancelView.setOnClickListener(this);
        // The slider row is found in the activity's hierarchy, not in contentView. Child 0 must be
        // the seek bar and child 1 the value label.
        filterPanel = hostActivity.findViewById(ResourceIds.filterSeekLayout);
        valueText = (TextView) filterPanel.getChildAt(1);
        filterSeekBar = (FilterSeekBar) filterPanel.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The view is updated only on release. While the user drags, only the filter
                // object's intensity changes.
                stitchView.setFilter(filter, filterPosition);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                filter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });
        setRecycler = contentView.findViewById(ResourceIds.filterSetList);
        int dp8 = DensityUtils.dp2px(hostActivity, 8);
        GridSpaceDecoration spaceDecoration = new GridSpaceDecoration(0, true, false, dp8, dp8);
        setRecycler.addItemDecoration(spaceDecoration);
        setLayoutManager = new CenterLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        setRecycler.setLayoutManager(setLayoutManager);
        setAdapter = new OptionAdapter2(hostActivity, filterSets, new OptionAdapter2.Callback() {
            @Override
            public void onSelect(int position) {
                // Choosing a set centers it in the strip and jumps the filter list so that the
                // set's first filter sits at the left edge, with offset 0.
                scrollIndex = position;
                setLayoutManager.smoothScrollToPosition(setRecycler, new RecyclerView.State(), scrollIndex);
                filterLayoutManager.scrollToPositionWithOffset(filterSets.getStartPosition(position), 0);
            }

            @Override
            public int getSelectedIndex() {
                return scrollIndex;
            }
        });
        setRecycler.setAdapter(setAdapter);

        filterRecycler = contentView.findViewById(ResourceIds.filterList);
        int padding = DensityUtils.dp2px(hostActivity, 2);
        filterRecycler.addItemDecoration(new GridSpaceDecoration(padding, true, false, padding, padding));
        filterLayoutManager = new LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterAdapter = new DownloadAdapter(hostActivity, filterSets, new DownloadAdapter.Callback() {
            @Override
            public void select(Filter newFilter, int position) {
                filterPosition = position;
                filter = newFilter;
                // A newly picked filter always starts at intensity 100. setPanelVisible then
                // copies that value to the slider.
                filter.setIntensity(100);
                setPanelVisible(true);
                stitchView.setFilter(filter, filterPosition);
            }

            @Override
            public void clearSelection() {
                // Visibility is checked again here, so the slider hides if the current filter is
                // the default one.
                setPanelVisible(true);
            }

            @Override
            public int getSelectedIndex() {
                return filterPosition;
            }

            @Override
            public Filter getSelected() {
                return filter;
            }
        });

        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible filter is mapped to the last set whose start position is at or
                // before it. The loop stops at the first set that starts later, so it assumes
                // start positions increase. Example: with starts 0, 5 and 12 and first visible
                // item 7, the result is set 1.
                int position = filterLayoutManager.findFirstVisibleItemPosition();
                int scrollIndex = 0;
                for (int i = 0; i < setAdapter.getItemCount(); i++) {
                    if (position >= filterSets.getStartPosition(i)) {
                        scrollIndex = i;
                    } else {
                        break;
                    }
                }
                // The strip is scrolled only when the set changes, so the smooth scroll is not
                // restarted on every scrolled pixel.
                if (FilterPage.this.scrollIndex != scrollIndex) {
                    FilterPage.this.scrollIndex = scrollIndex;
                    setAdapter.refreshSelection();
                    setLayoutManager.smoothScrollToPosition(setRecycler, new RecyclerView.State(), scrollIndex);
                }
            }
        });
    }

    /**
     * 显示或隐藏滤镜面板
     *
     * @param visible 可见性
     */
    public void setPanelVisible(boolean visible) {
        // The slider shows only for a non-default filter. The default filter keeps it hidden even
        // when visible is true.
        if (visible && !filter.equals(filterSets.getDefaultItem())) {
            filterPanel.setVisibility(View.VISIBLE);
            filterSeekBar.setProgress(filter.getIntensity());
        } else {
            filterPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        setPanelVisible(false);
        filterPosition = -1;
        filter = filterSets.getDefaultItem();
        filterAdapter.refreshAll();
        stitchView.setFilter(filter, filterPosition);
    }

    @Override
    public void refresh() {
        StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
        if (currentPhoto == null) {
            // With no photo selected, the view-wide filter is used. Otherwise the photo's own
            // filter is used. A null filter falls back to the default item.
            filter = stitchView.getFilter() == null ? filterSets.getDefaultItem() : stitchView.getFilter();
            filterPosition = stitchView.getFilterSetPosition();
        } else {
            filter = currentPhoto.getFilter() == null ? filterSets.getDefaultItem() : currentPhoto.getFilter();
            filterPosition = currentPhoto.getFilterSetPosition();
        }
        filterAdapter.refreshAll();
    }
}
