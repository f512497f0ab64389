/*
 * Shows filter categories and filter items in two horizontal lists kept in step, plus a strength
 * slider for the chosen filter. Picking a category jumps the item list to that category's first
 * item, and scrolling the item list moves the highlighted category to match. Choosing an item
 * resets its intensity to 100, shows the slider and hands the filter to the host. Slider moves
 * change the intensity and request a render. The none button returns to the manager's default
 * filter, for which the slider is never shown.
 */
package app.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;

import app.crop.rotate.EditorHost;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import decoration.GridSpaceDecoration;

import util.DensityUtils;

import listener.SeekBarListener;

import panel.BasePanel2;

import editor.ActivityNavigator;

import manager.FilterManager;
import filter.Filter;

public class FilterPanel extends BasePanel2 implements View.OnClickListener {
    private EditorHost host;
    private RecyclerView categoryRecycler;
    private CenterLayoutManager categoryLayoutManager;
    private OptionAdapter2 categoryAdapter;
    private RecyclerView itemRecycler;
    private LinearLayoutManager itemLayoutManager;
    private DownloadAdapter itemAdapter;
    private LinearLayout controlLayout;
    private TextView valueText;
    private FilterSeekBar strengthSeekBar;

    private FilterManager filterManager;
    private Filter selectedFilter;
    /**
     * Becomes -1 after the none button is pressed; the item adapter reads it through the callback
     * to mark the selected item.
     */
    private int selectedIndex;
    /**
     * The highlighted category, changed both by category taps and by scrolling the item list.
     */
    private int categoryIndex;


    public FilterPanel(AppCompatActivity activity, EditorHost host) {
        super(activity);
        this.host = host;
        this.filterManager = ActivityNavigator.getInstance().getFilterManager();
        this.selectedFilter = filterManager.getDefaultItem();
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.filterPanel, null);

        // This panel is the click listener only for the none button, so onClick does not check the
        // view id.
        rootView.findViewById(ResourceIds.filterNone).setOnClickListener(this);

        categoryRecycler = rootView.findViewById(ResourceIds.filterCategoryRecycler);
        int spanSpace = DensityUtils.dp2px(activity, 8F);
        categoryRecycler.addItemDecoration(new GridSpaceDecoration(0, true, false, spanSpace, spanSpace));
        categoryLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new OptionAdapter2(activity, filterManager, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return categoryIndex;
            }

            @Override
            public void onSelect(int index) {
                categoryIndex = index;
                categoryLayoutManager.smoothScrollToPosition(categoryRecycler, new RecyclerView.State(),
                    categoryIndex);
                // Puts the category's first item at the list's leading edge with offset 0, rather
                // than just scrolling it into view.
                itemLayoutManager.scrollToPositionWithOffset(filterManager.getStartPosition(index), 0);
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);

        itemRecycler = rootView.findViewById(ResourceIds.filterRecycler);
        int itemSpace = DensityUtils.dp2px(activity, 2F);
        itemRecycler.addItemDecoration(new GridSpaceDecoration(itemSpace, true, false, itemSpace,
            itemSpace));
        itemLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        itemRecycler.setLayoutManager(itemLayoutManager);
        itemAdapter = new DownloadAdapter(activity, filterManager, new DownloadAdapter.Callback() {
            @Override
            public void select(Filter resource, int pos) {
                selectedIndex = pos;
                selectedFilter = resource;
                // Intensity is reset to full on every pick, so a filter that is picked again
                // starts back at 100.
                selectedFilter.setIntensity(100);
                setControlsVisible(true);
                host.applyFilter(selectedFilter);
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public Filter getSelected() {
                return selectedFilter;
            }

            @Override
            public void clearSelection() {
                // setControlsVisible(true) still hides the slider when the current filter is the
                // default.
                setControlsVisible(true);
            }
        });
        itemRecycler.setAdapter(itemAdapter);
        itemRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Picks the last category whose start position is at or before the first visible
                // item. The loop stops at the first later start, so start positions must ascend.
                // With starts 0, 12 and 30, a first visible item of 15 gives category 1.
                int itemPosition = itemLayoutManager.findFirstVisibleItemPosition();
                int position = 0;
                for (int i = 0; i < categoryAdapter.getItemCount(); i++) {
                    if (itemPosition >= filterManager.getStartPosition(i)) {
                        position = i;
                    } else {
                        break;
                    }
                }
                // Acts only on a real change, so continuous scrolling does not restart the
                // category animation on every scroll callback.
                if (categoryIndex != position) {
                    categoryIndex = position;
                    categoryAdapter.refreshSelection();
                    categoryLayoutManager.smoothScrollToPosition(categoryRecycler, new RecyclerView.State(),
                        categoryIndex);
                }
            }
        });

        controlLayout = host.getRootLayout().findViewById(ResourceIds.filterSeekBarLayout);
        // In this row the child order is slider first and value text second.
        valueText = (TextView) controlLayout.getChildAt(1);
        strengthSeekBar = (FilterSeekBar) controlLayout.getChildAt(0);
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the raw progress number, and the same number becomes the
                // filter's intensity.
                valueText.setText(String.valueOf(progress));
                selectedFilter.setIntensity(progress);
                host.requestRender();
            }
        });
    }

    public void setControlsVisible(boolean z) {
        // Shown only when requested and the current filter is not the manager's default. The
        // slider is then loaded with the filter's stored intensity.
        if (z && !selectedFilter.equals(filterManager.getDefaultItem())) {
            controlLayout.setVisibility(View.VISIBLE);
            strengthSeekBar.setProgress(selectedFilter.getIntensity());
        } else {
            controlLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        setControlsVisible(false);
        // Clears the selection, repaints all items and applies the default filter through the
        // host.
        selectedIndex = -1;
        selectedFilter = filterManager.getDefaultItem();
        itemAdapter.refreshAll();
        host.applyFilter(selectedFilter);
    }
}
