/*
 * Picks a colour filter for the selected sticker from two linked horizontal lists: a row of filter
 * groups and a row of presets holding every group's presets in sequence. Choosing a group scrolls
 * the preset row to that group's first preset, and scrolling the preset row moves the group
 * highlight to the group containing the first visible preset, with styleSource.getStartPosition as
 * the boundary both ways. Choosing a preset sets its intensity to 100 and applies it through
 * stickerView.applyFilter; the slider then changes intensity and reapplies on release. The none
 * button and loadFromSticker reset or restore currentOption and selectedStyle, which the preset
 * adapter reads back through its callback.
 */
package collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DownloadAdapter;
import adapter.OptionAdapter2;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import panel.BasePanel2;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import decoration.GridSpaceDecoration;
import editor.view.DoodleLayer;
import manager.FilterManager;
import listener.SeekBarListener;
import editor.ActivityNavigator;
import filter.Filter;
import util.DensityUtils;

public class StickerFilterPanel extends BasePanel2 implements View.OnClickListener {
    private CollageActivity activity;
    private StickerView stickerView;

    private RecyclerView filterList;
    private CenterLayoutManager filterLayoutManager;
    private OptionAdapter2 filterAdapter;

    private RecyclerView presetList;
    private LinearLayoutManager presetLayoutManager;
    private DownloadAdapter presetAdapter;

    private LinearLayout seekBarContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;

    /**
     * Shared filter manager from ActivityNavigator; it feeds both adapters and supplies the
     * default item and each group's start position in the preset row.
     */
    private FilterManager styleSource;
    private Filter currentOption;
    /**
     * Index of the chosen preset, passed to applyFilter along with the filter; -1 after the none
     * button.
     */
    private int selectedStyle;
    /**
     * Highlighted group index, kept in step with the preset row's scroll position.
     */
    private int selectedIndex;

    public StickerFilterPanel(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.stickerView = stickerView;
        styleSource = ActivityNavigator.getInstance().getFilterManager();

        initViews();
    }

    private void initViews() {
        rootView = this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.stickerFilterPanel, null);
        rootView.findViewById(ResourceIds.filterNone).setOnClickListener(this);

        // Looked up on the activity's layout, with the seek bar expected as child 0 and the value
        // label as child 1.
        seekBarContainer = activity.findViewById(ResourceIds.stickerFilterSeekBarLayout);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        filterSeekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int mProgress, boolean fromUser) {
                valueText.setText(String.valueOf(mProgress));
                // The label follows every change, but intensity is written only for user drags, so
                // progress set from code, with fromUser false, leaves the filter's intensity
                // alone.
                if (fromUser) {
                    currentOption.setIntensity(mProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is applied once when the drag ends rather than at every progress
                // step.
                stickerView.applyFilter(activity, stickerView.getCurrentSticker(), currentOption, selectedStyle);
            }
        });

        filterList = rootView.findViewById(ResourceIds.filterGroupList);
        // 8 dp in pixels, used as the group row's spacing.
        int size = DensityUtils.dp2px(activity, 8);
        GridSpaceDecoration decoration = new GridSpaceDecoration(0, true, false,
                size, size);

        filterList.addItemDecoration(decoration);
        filterLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);
        filterAdapter = new OptionAdapter2(activity, styleSource, new OptionAdapter2.Callback() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onSelect(int position) {
                selectedIndex = position;
                // Scrolls the group row to the tapped group, then jumps the preset row so that
                // group's first preset sits at the start edge with zero offset.
                filterLayoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(),
                        selectedIndex);
                presetLayoutManager.scrollToPositionWithOffset(styleSource.getStartPosition(position), 0);
            }
        });
        filterList.setAdapter(filterAdapter);

        presetList = rootView.findViewById(ResourceIds.filterList);
        int spacing = DensityUtils.dp2px(activity, 2);
        decoration = new GridSpaceDecoration(spacing, true, false,
                spacing, spacing);
        presetList.addItemDecoration(decoration);
        presetLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                false);
        presetList.setLayoutManager(presetLayoutManager);
        presetAdapter = new DownloadAdapter(activity, styleSource, new DownloadAdapter.Callback() {
            @Override
            public Filter getSelected() {
                return currentOption;
            }

            @Override
            public void clearSelection() {
                updateVisibility(true);
            }

            @Override
            public void select(Filter option, int index) {
                selectedStyle = index;
                currentOption = option;
                // Each newly chosen preset starts at intensity 100, dropping whatever level it had
                // before.
                currentOption.setIntensity(100);

                // Shows the slider at that intensity before applying the filter to the current
                // sticker.
                updateVisibility(true);
                stickerView.applyFilter(activity, stickerView.getCurrentSticker(), currentOption,
                        selectedStyle);
            }

            @Override
            public int getSelectedIndex() {
                return selectedStyle;
            }
        });
        presetList.setAdapter(presetAdapter);
        // Keep the selected group in step with the first visible preset
        presetList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Finds the last group whose start position is at or before the first visible
                // preset. Example: starts 0, 5 and 12 with first visible 7 set index to 0, then 1,
                // and break at 12, so group 1 is highlighted.
                int mFirstVisiblePosition = presetLayoutManager.findFirstVisibleItemPosition();
                int index = 0;
                for (int i = 0; i < filterAdapter.getItemCount(); i++) {
                    if (mFirstVisiblePosition < styleSource.getStartPosition(i)) {
                        break;
                    } else {
                        index = i;
                    }
                }
                // Only a change of group refreshes and scrolls the group row, so scrolling within
                // one group does no extra work.
                if (selectedIndex != index) {
                    selectedIndex = index;
                    filterAdapter.refreshSelection();
                    filterLayoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(),
                            selectedIndex);
                }
            }
        });
    }

    public void updateVisibility(boolean visible) {
        // The slider is hidden for the default item, which the none button selects, and when shown
        // it takes its progress from the option's intensity.
        if (visible && !currentOption.equals(styleSource.getDefaultItem())) {
            seekBarContainer.setVisibility(View.VISIBLE);
            filterSeekBar.setProgress(currentOption.getIntensity());
        } else {
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        updateVisibility(false);

        // Clears the preset index to -1, switches to the default item, refreshes the preset
        // highlight and applies the default to the sticker.
        selectedStyle = -1;
        currentOption = styleSource.getDefaultItem();
        presetAdapter.refreshAll();
        stickerView.applyFilter(activity, stickerView.getCurrentSticker(), currentOption, selectedStyle);
    }

    @Override
    public void loadFromSticker() {
        DoodleLayer currentLayer = stickerView.getCurrentSticker();
        // Expects a selected sticker; its secondary parameters and param index give the filter and
        // preset index it carries, with the default item when none is stored. The group row and
        // slider are not updated here.
        currentOption = currentLayer.getSecondaryParams() == null ? styleSource.getDefaultItem() : currentLayer.getSecondaryParams();
        selectedStyle = currentLayer.getParamIndex();
        presetAdapter.refreshAll();
    }
}
