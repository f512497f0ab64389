/*
 * Lets the user pick a glitch effect for the collage from a horizontal list taken from the filter
 * manager, with entry 0 used as the fallback when nothing is set. Picking any entry other than 0
 * resets its level to its default and syncs the seek bar and label. The choice is then applied to
 * the collage view, and the seek bar is shown when the effect is adjustable. Dragging the seek bar
 * changes the level of an AdjustableItem only, and the collage view gets the glitch again on
 * release. refresh reads the current glitch from the selected photo, or from the collage when none
 * is selected.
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
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.List;

import adapter.GlitchAdapter;
import effect.AdjustableItem;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import listener.SeekBarListener;
import panel.BasePanel2;
import editor.ActivityNavigator;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import filter.Filter;

public class CollageGlitchPanel extends BasePanel2 {
    private GlitchAdapter glitchAdapter;
    private RecyclerView glitchRecycler;
    private List glitchList;
    private CollageActivity activity;
    private CollageView collageView;
    private Filter selectedGlitch;
    private FilterSeekBar seekBar;
    private LinearLayout seekBarLayout;
    private TextView valueText;

    public CollageGlitchPanel(CollageActivity collageActivity, CollageView collageView2) {
        super(collageActivity);
        this.activity = collageActivity;
        this.collageView = collageView2;
        // The glitch list is read before initViews because the adapter is built from it and
        // refresh falls back to its first entry.
        this.glitchList = ActivityNavigator.getInstance().getFilterManager().getGlitchFilters();
        initViews();
        refresh();
    }

    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsGroupOne.collageGlitchPanelLayout, null);
        // The seek bar row lives in the activity's layout. Child 0 is the bar and child 1 is the
        // value label.
        this.seekBarLayout = (LinearLayout) this.activity.findViewById(ResourceIds.glitchSeekBarLayout);
        this.valueText = (TextView) this.seekBarLayout.getChildAt(1);
        this.seekBar = (FilterSeekBar) this.seekBarLayout.getChildAt(0);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Glitches that are not an AdjustableItem ignore the bar entirely.
                if (CollageGlitchPanel.this.selectedGlitch instanceof AdjustableItem) {
                    ((AdjustableItem) CollageGlitchPanel.this.selectedGlitch).setLevel(i);
                    CollageGlitchPanel.this.valueText.setText(String.valueOf(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applying on release rather than at every progress step keeps the collage from
                // being updated for each value.
                CollageGlitchPanel.this.collageView.setGlitchFilter(CollageGlitchPanel.this.selectedGlitch);
            }
        });
        int a2 = DensityUtils.dp2px(this.activity, 2.0f);
        this.glitchRecycler = (RecyclerView) this.rootView.findViewById(ResourceIds.glitchRecycler);
        this.glitchRecycler.addItemDecoration(new GridSpaceDecoration(a2, true, false, a2, a2));
        this.glitchRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.glitchAdapter = new GlitchAdapter(this.activity, this.glitchList, new GlitchAdapter.GlitchListener() {
            @Override
            public Filter getSelected() {
                return CollageGlitchPanel.this.selectedGlitch;
            }

            @Override
            public void onSelect(int i, Filter filter) {
                CollageGlitchPanel.this.selectedGlitch = filter;
                // Entry 0 skips the level setup. Every other entry is cast to AdjustableItem, so
                // the list must hold only adjustable effects after index 0.
                if (i != 0) {
                    ((AdjustableItem) CollageGlitchPanel.this.selectedGlitch).setLevel(((AdjustableItem) CollageGlitchPanel.this.selectedGlitch).getDefaultLevel());
                    CollageGlitchPanel.this.seekBar.setProgress(((AdjustableItem) CollageGlitchPanel.this.selectedGlitch).getDefaultLevel());
                    CollageGlitchPanel.this.valueText.setText(String.valueOf(((AdjustableItem) CollageGlitchPanel.this.selectedGlitch).getDefaultLevel()));
                }
                CollageGlitchPanel.this.collageView.setGlitchFilter(CollageGlitchPanel.this.selectedGlitch);
                CollageGlitchPanel.this.setSeekBarVisible(true);
            }
        });
        this.glitchRecycler.setAdapter(this.glitchAdapter);
    }

    @Override
    public void refresh() {
        CollagePhoto photo = this.collageView.getSelectedPhoto();
        if (photo == null) {
            // With no glitch set, the first list entry is used, so the list must not be empty.
            this.selectedGlitch = this.collageView.getGlitchFilter() == null ? (Filter) this.glitchList.get(0) : this.collageView.getGlitchFilter();
        } else {
            this.selectedGlitch = photo.getGlitchFilter() == null ? (Filter) this.glitchList.get(0) : photo.getGlitchFilter();
        }
        this.glitchAdapter.refreshAll();
        // Only an adjustable glitch copies its stored level into the label and bar. Otherwise they
        // keep their last values.
        if (this.selectedGlitch instanceof AdjustableItem) {
            this.valueText.setText(String.valueOf(((AdjustableItem) this.selectedGlitch).getLevel()));
            this.seekBar.setProgress(((AdjustableItem) this.selectedGlitch).getLevel());
        }
    }

    public void setSeekBarVisible(boolean z) {
        // The bar shows only when it is asked to and the selected glitch is adjustable.
        if (!z || !(this.selectedGlitch instanceof AdjustableItem)) {
            // INVISIBLE hides the bar but keeps its space.
            this.seekBarLayout.setVisibility(View.INVISIBLE);
        } else {
            this.seekBarLayout.setVisibility(View.VISIBLE);
        }
    }
}
