/*
 * Lets the user pick a filter for the collage from two linked horizontal lists: a row of groups
 * and a row of filters. Picking a group scrolls the filter row to that group's first filter, and
 * scrolling the filter row moves the group highlight to match. Picking a filter sets its intensity
 * to 100, shows the intensity seek bar and applies the filter to the collage view with its list
 * position. The seek bar changes intensity while dragged and reapplies the filter on release.
 * selectedFilter and filterPosition are shared state that the adapters read back through their
 * callbacks, and refresh loads them from the selected photo or, with none selected, from the
 * collage as a whole.
 */
package collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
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

public class CollageFilterPanel extends BasePanel2 implements View.OnClickListener {
    private OptionAdapter2 effectAdapter;
    private CenterLayoutManager effectLayoutManager;
    private RecyclerView effectRecycler;
    private DownloadAdapter filterAdapter;
    private LinearLayoutManager filterLayoutManager;
    private FilterManager filterList;
    private RecyclerView filterRecycler;
    private CollageActivity activity;
    private CollageView collageView;
    private int filterPosition;
    private FilterSeekBar seekBar;
    private LinearLayout seekBarLayout;
    private int scrollIndex;
    private Filter selectedFilter;
    private TextView valueText;

    public CollageFilterPanel(CollageActivity collageActivity, CollageView collageView2) {
        super(collageActivity);
        this.activity = collageActivity;
        this.collageView = collageView2;
        // The filter manager must be fetched before initViews, since both adapters are built from
        // it.
        this.filterList = ActivityNavigator.getInstance().getFilterManager();
        initViews();
        // refresh runs after initViews because it calls filterAdapter.refreshAll.
        refresh();
    }

    private void initViews() {
        this.rootView = this.hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.collageFilterPanelLayout, null);
        this.rootView.findViewById(ResourceIds.filterNoneButton).setOnClickListener(this);
        // The seek bar row is looked up in the host activity, not in this panel's own view. Child
        // 0 is the seek bar and child 1 is the value label.
        this.seekBarLayout = (LinearLayout) this.hostActivity.findViewById(ResourceIds.filterSeekBarLayout);
        this.valueText = (TextView) this.seekBarLayout.getChildAt(1);
        this.seekBar = (FilterSeekBar) this.seekBarLayout.getChildAt(0);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // While dragging, only the label and the filter's intensity change. The collage
                // view is updated once, on release.
                CollageFilterPanel.this.valueText.setText(String.valueOf(i));
                CollageFilterPanel.this.selectedFilter.setIntensity(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CollageFilterPanel.this.collageView.setFilter(CollageFilterPanel.this.selectedFilter, CollageFilterPanel.this.filterPosition);
            }
        });
        this.effectRecycler = (RecyclerView) this.rootView.findViewById(ResourceIds.filterGroupRecycler);
        int a2 = DensityUtils.dp2px(this.hostActivity, 8.0f);
        this.effectRecycler.addItemDecoration(new GridSpaceDecoration(0, true, false, a2, a2));
        // Orientation 0 is horizontal. This manager scrolls the group row.
        this.effectLayoutManager = new CenterLayoutManager(this.hostActivity, 0, false);
        this.effectRecycler.setLayoutManager(this.effectLayoutManager);
        this.effectAdapter = new OptionAdapter2(this.hostActivity, this.filterList, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return CollageFilterPanel.this.scrollIndex;
            }

            @Override
            public void onSelect(int i) {
                // Stores the group index before scrolling so getSelectedIndex reports it. It then
                // puts the group's first filter at the left edge of the filter row, with offset 0.
                CollageFilterPanel.this.scrollIndex = i;
                CollageFilterPanel.this.effectLayoutManager.smoothScrollToPosition(CollageFilterPanel.this.effectRecycler, new RecyclerView.State(), CollageFilterPanel.this.scrollIndex);
                CollageFilterPanel.this.filterLayoutManager.scrollToPositionWithOffset(CollageFilterPanel.this.filterList.getStartPosition(i), 0);
            }
        });
        this.effectRecycler.setAdapter(this.effectAdapter);
        this.filterRecycler = (RecyclerView) this.rootView.findViewById(ResourceIds.filterRecycler);
        int a3 = DensityUtils.dp2px(this.hostActivity, 2.0f);
        this.filterRecycler.addItemDecoration(new GridSpaceDecoration(a3, true, false, a3, a3));
        this.filterLayoutManager = new LinearLayoutManager(this.hostActivity, LinearLayoutManager.HORIZONTAL, false);
        this.filterRecycler.setLayoutManager(this.filterLayoutManager);
        this.filterAdapter = new DownloadAdapter(this.hostActivity, this.filterList, new DownloadAdapter.Callback() {
            @Override
            public Filter getSelected() {
                return CollageFilterPanel.this.selectedFilter;
            }

            @Override
            public void clearSelection() {
                // Shows the bar again for the current selection. setSeekBarVisible still hides it
                // if that selection is the default filter.
                CollageFilterPanel.this.setSeekBarVisible(true);
            }

            @Override
            public void select(Filter filter, int i) {
                CollageFilterPanel.this.filterPosition = i;
                CollageFilterPanel.this.selectedFilter = filter;
                // A newly picked filter always starts at intensity 100, whatever it was set to
                // before.
                CollageFilterPanel.this.selectedFilter.setIntensity(100);
                CollageFilterPanel.this.setSeekBarVisible(true);
                CollageFilterPanel.this.collageView.setFilter(CollageFilterPanel.this.selectedFilter, CollageFilterPanel.this.filterPosition);
            }

            @Override
            public int getSelectedIndex() {
                return CollageFilterPanel.this.filterPosition;
            }
        });
        this.filterRecycler.setAdapter(this.filterAdapter);
        // keep the group tab in sync with the first visible filter
        this.filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                // Finds the last group whose start position is at or before the first visible
                // filter, so start positions must rise with the group index. Example: with starts
                // 0, 10, 25 and first visible 12, groups 0 and 1 pass and the loop stops at 25, so
                // i3 ends as 1.
                int findFirstVisibleItemPosition = CollageFilterPanel.this.filterLayoutManager.findFirstVisibleItemPosition();
                int i3 = 0;
                for (int i4 = 0; i4 < CollageFilterPanel.this.effectAdapter.getItemCount() && findFirstVisibleItemPosition >= CollageFilterPanel.this.filterList.getStartPosition(i4); i4++) {
                    i3 = i4;
                }
                // The group row is redrawn and scrolled only when the group actually changes, not
                // on every scroll event.
                if (CollageFilterPanel.this.scrollIndex != i3) {
                    CollageFilterPanel.this.scrollIndex = i3;
                    CollageFilterPanel.this.effectAdapter.refreshSelection();
                    CollageFilterPanel.this.effectLayoutManager.smoothScrollToPosition(CollageFilterPanel.this.effectRecycler, new RecyclerView.State(), CollageFilterPanel.this.scrollIndex);
                }
            }
        });
    }

    public void setSeekBarVisible(boolean z) {
        // The default filter never shows a seek bar. INVISIBLE hides the bar but keeps its space.
        if (!z || this.selectedFilter.equals(this.filterList.getDefaultItem())) {
            this.seekBarLayout.setVisibility(View.INVISIBLE);
            return;
        }
        this.seekBarLayout.setVisibility(View.VISIBLE);
        this.seekBar.setProgress(this.selectedFilter.getIntensity());
    }

    @Override
    public void onClick(View view) {
        // Only the none button uses this listener. It hides the seek bar and selects the default
        // filter with position -1, so no list entry matches, then applies that to the collage.
        setSeekBarVisible(false);
        this.filterPosition = -1;
        this.selectedFilter = this.filterList.getDefaultItem();
        this.filterAdapter.refreshAll();
        this.collageView.setFilter(this.selectedFilter, this.filterPosition);
    }

    @Override
    public void refresh() {
        // A selected photo has its own filter and position. With no photo selected, the
        // collage-wide filter is used. A null filter falls back to the default item.
        CollagePhoto photo = this.collageView.getSelectedPhoto();
        if (photo == null) {
            this.selectedFilter = this.collageView.getFilter() == null ? this.filterList.getDefaultItem() : this.collageView.getFilter();
            this.filterPosition = this.collageView.getFilterSetPosition();
        } else {
            this.selectedFilter = photo.getFilter() == null ? this.filterList.getDefaultItem() : photo.getFilter();
            this.filterPosition = photo.getFilterSetPosition();
        }
        this.filterAdapter.refreshAll();
    }
}
