/*
 * Lets the user pick a glitch filter from the filter manager's list and, for adjustable filters,
 * set its level with a slider in the activity's layout. Choosing any entry except the first resets
 * it to its default level and syncs the slider and label. Every choice is applied to the view at
 * once. Slider moves change the level live and apply it on release. refresh reloads the filter
 * from the selected photo, or from the view, and falls back to the first list entry. The
 * constructor runs initViews before refresh because refresh uses the adapter, the slider and the
 * label.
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
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import adapter.GlitchAdapter;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import effect.AdjustableItem;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import listener.SeekBarListener;
import panel.BasePanel2;
import editor.ActivityNavigator;
import filter.Filter;

import java.util.List;

/**
 * 故障效果面板
 */
public class GlitchPage extends BasePanel2 {

    private StitchView stitchView;
    private Filter glitchFilter;
    private List<Filter> glitchFilters;
    private RecyclerView glitchRecycler;
    private GlitchAdapter glitchAdapter;
    private LinearLayout glitchPanel;
    private FilterSeekBar glitchSeekBar;
    private TextView valueText;

    /**
     * 故障效果面板
     */
    public GlitchPage(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.hostActivity = activity;
        this.stitchView = stitchView;
        // The glitch list is fetched once here. refresh indexes it at 0 as the fallback entry.
        this.glitchFilters = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        initViews();
        refresh();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        contentView = hostActivity.getLayoutInflater().inflate(ResourceIdsGroupOne.stitchGlitchPage, null);
        // The row is found in the activity's hierarchy. Child 0 must be the seek bar and child 1
        // the value label.
        glitchPanel = (LinearLayout) hostActivity.findViewById(ResourceIds.glitchSeekLayout);
        valueText = (TextView) glitchPanel.getChildAt(1);
        glitchSeekBar = (FilterSeekBar) glitchPanel.getChildAt(0);
        glitchSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only adjustable filters take a level. For other filters, slider moves change
                // nothing.
                if (glitchFilter instanceof AdjustableItem) {
                    ((AdjustableItem) glitchFilter).setLevel(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The view gets the filter only when the drag ends.
                stitchView.setGlitchFilter(glitchFilter);
            }

        });
        glitchRecycler = (RecyclerView) contentView.findViewById(ResourceIds.glitchList);
        int padding = DensityUtils.dp2px(hostActivity, 2);
        glitchRecycler.addItemDecoration(new GridSpaceDecoration(padding, true, false, padding, padding));
        glitchRecycler.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(hostActivity, glitchFilters, new GlitchAdapter.GlitchListener() {
            @Override
            public void onSelect(int position, Filter filter2) {
                glitchFilter = filter2;
                // Position 0 is treated as having no level, so both the default-level reset and
                // the cast are skipped for it.
                if (position != 0) {
                    ((AdjustableItem) glitchFilter).setLevel(((AdjustableItem) glitchFilter).getDefaultLevel());
                    glitchSeekBar.setProgress(((AdjustableItem) glitchFilter).getDefaultLevel());
                    valueText.setText(String.valueOf(((AdjustableItem) glitchFilter).getDefaultLevel()));
                }
                stitchView.setGlitchFilter(glitchFilter);
                setPanelVisible(true);
            }

            @Override
            public Filter getSelected() {
                return glitchFilter;
            }
        });
        glitchRecycler.setAdapter(glitchAdapter);
    }

    /**
     * 显示或隐藏面板
     *
     * @param visible 可见性
     */
    public void setPanelVisible(boolean visible) {
        // The slider row appears only when the selected filter is adjustable.
        if (visible && (glitchFilter instanceof AdjustableItem)) {
            glitchPanel.setVisibility(View.VISIBLE);
        } else {
            glitchPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refresh() {
        StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
        if (currentPhoto == null) {
            // With no photo selected, the view-wide glitch filter is used. A null filter falls
            // back to the first list entry.
            glitchFilter = stitchView.getGlitchFilter() == null ? glitchFilters.get(0) : stitchView.getGlitchFilter();
        } else {
            glitchFilter = currentPhoto.getGlitchFilter() == null ? glitchFilters.get(0) : currentPhoto.getGlitchFilter();
        }
        glitchAdapter.refreshAll();
        // The slider and label take the filter's stored level, not its default, so reopening the
        // page shows the level already applied.
        if (glitchFilter instanceof AdjustableItem) {
            valueText.setText(String.valueOf(((AdjustableItem) glitchFilter).getLevel()));
            glitchSeekBar.setProgress(((AdjustableItem) glitchFilter).getLevel());
        }
    }

}
